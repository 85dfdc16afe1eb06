/*
 * Adds no members of its own; everything comes from IBaseView.
 */
package com.evnedor.wificam.contract

import com.obrelor.wankotlin.base.IBaseView

interface HomeView : IBaseView {
}
