/*
 * Home screen with two tabs: each tab swaps Home1Fragment or Home2Fragment into homeContent and
 * marks which tab is selected; start opens the first tab.
 */
package com.tellebex.sxtjc.ui.activity.home

import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseActivity
import com.tellebex.sxtjc.utils.click
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_home

    override fun initView() {
        setTop(getString(R.string.app_name))
        tab1.click { showTab(true) }
        tab2.click { showTab(false) }
    }

    override fun initData() {
    }

    override fun start() {
        showTab(true)
    }

    // replace 换上新页面，使其 onResume 每次都重读自查标记
    private fun showTab(first: Boolean) {
        tab1.isSelected = first
        tab2.isSelected = !first
        // commit runs asynchronously, so the new page appears once the main looper processes the
        // transaction.
        fragmentManager.beginTransaction()
            .replace(R.id.homeContent, if (first) Home1Fragment.newInstance() else Home2Fragment.newInstance())
            .commit()
    }
}
