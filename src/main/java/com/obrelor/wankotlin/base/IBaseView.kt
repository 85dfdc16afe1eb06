/*
 * Lets a screen be told to show or hide its loading state.
 */
package com.obrelor.wankotlin.base

interface IBaseView {
    fun showLoading()

    fun hideLoading()
}
