/*
 * Callback contract for handing an implementer a mutable list of VideoInfoBean results.
 */
package com.evnedor.wificam.contract

import com.evnedor.wificam.bean.VideoInfoBean

interface HomeModel {
    fun  resultVideoInfoData(data:MutableList<VideoInfoBean>)
}
