/*
 * Base screen: onCreate prepares SaveUtil, inflates layoutId(), then calls initView, initData and
 * start in that order, and setTop fills the shared title bar.
 */
package com.tellebex.sxtjc.base

import android.app.Activity
import android.os.Bundle
import com.tellebex.sxtjc.utils.SaveUtil
import com.tellebex.sxtjc.utils.click
import kotlinx.android.synthetic.main.layout_title.*

abstract class BaseActivity : Activity() {

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SaveUtil's preferences are lateinit, so this must come before the subclass hooks, which
        // may read check flags.
        SaveUtil.init(this)
        setContentView(layoutId())
        initView()
        initData()
        start()
    }

    /** 标题栏：标题与返回键 */
    fun setTop(title: String?) {
        // These are the layout_title views, so a subclass layout without them fails here.
        toolbar_title.text = title
        toolbar_left_image_back.click { finish() }
    }
}
