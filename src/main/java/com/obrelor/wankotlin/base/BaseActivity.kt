package com.obrelor.wankotlin.base

import android.os.Bundle
import com.evnedor.wificam.ui.activity.BasePermissionsActivity

/**
 * Lays out getLayoutId(), then calls initData, initView and initEvent in that order. getLayoutId
 * runs before the content is set, so a subclass may ask for window features there.
 */
abstract class BaseActivity : BasePermissionsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
        initView()
        initEvent()
    }

    abstract fun getLayoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun initEvent()
}
