/*
 * One object acts as both HomeView and HomeModel, taking video results and loading calls; every
 * body is empty.
 */
package com.evnedor.wificam.presenter

import com.evnedor.wificam.bean.VideoInfoBean
import com.evnedor.wificam.contract.HomeModel
import com.evnedor.wificam.contract.HomeView

class HomePresenter : HomeView, HomeModel {
    override fun resultVideoInfoData(data: MutableList<VideoInfoBean>) {

    }

    /**
     * Comes through HomeView from IBaseView, as does hideLoading.
     */
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

}
