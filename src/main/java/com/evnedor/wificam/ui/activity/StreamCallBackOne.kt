/*
 * Satisfies StreamView.CallBack with no-op handlers, so clicks, surfaces and destroys are ignored.
 */
package com.evnedor.wificam.ui.activity

import ChirdSdk.StreamView
import android.view.Surface

class StreamCallBackOne : StreamView.CallBack {
    override fun onClick() {
    }

    override fun callbackSurface(surface: Surface?) {
    }

    override fun callbackDestroy() {
    }

}
