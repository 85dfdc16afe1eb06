package com.obrelor.utilmodule

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

/**
 * Dec
 * fun showSnackBar(view: View, msg: String, bgColor:Int? = null, msgColor:Int? = null, actionColor:Int? = null,
 *                  action: String? = null, isCenter: Boolean = false, duration: Int = 3000,
 *                  listener: ((View) -> Unit)? = null )
 * */

/**
 * @param view
 * @param msg 显示内容
 * @param bgColor 背景颜色
 * @param msgColor 内容文本颜色
 * @param actionColor 动作文本颜色
 * @param action 动作
 * @param isCenter 是否居中
 * @param duration 显示时长
 * @param listener 监听事件
 */
fun showSnackBar(
    view: View, msg: String, @ColorInt bgColor: Int? = null,
    @ColorInt msgColor: Int? = null, @ColorInt actionColor: Int? = null,
    action: String? = null, isCenter: Boolean = false, duration: Int = 3000,
    listener: ((View) -> Unit)? = null
) {
    val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
    // An action button is added only when both the label and the listener are given.
    if (action != null && listener != null) {
        snackbar.setAction(action) { v ->
            listener.invoke(v)
        }
    }


    val snackbarView = snackbar.view
    bgColor?.let {
        snackbarView.setBackgroundColor(bgColor)
    }

    msgColor?.let {
        // snackbar_text is the Material message view.
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(msgColor)
    }
    actionColor?.let {
        snackbar.setActionTextColor(actionColor)
    }

    if (isCenter) {
        // Only width and height carry over into the new params; any other settings from the old
        // layout params are dropped.
        val params = CoordinatorLayout.LayoutParams(
            snackbarView.layoutParams.width,
            snackbarView.layoutParams.height
        )
        params.gravity = Gravity.CENTER
        snackbarView.layoutParams = params
    }



    // This overrides the LENGTH_SHORT passed to make(), so the duration parameter decides display
    // time. The default 3000 is in milliseconds.
    snackbar.duration = duration
    snackbar.show()
}
