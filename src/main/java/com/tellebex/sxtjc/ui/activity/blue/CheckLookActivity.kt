/*
 * Shows one self-check item named by the "data" extra; pressing lookBtn sets that item's SaveUtil
 * flag to false, marking it checked, and closes the screen.
 */
package com.tellebex.sxtjc.ui.activity.blue

import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseActivity
import com.tellebex.sxtjc.utils.SaveUtil
import com.tellebex.sxtjc.utils.click
import kotlinx.android.synthetic.main.activity_check_look.*

/** 自查一项：标题为项名，按钮把该项标为已查 */
class CheckLookActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_check_look

    override fun initView() {
        val data = intent.getStringExtra("data")
        setTop(data)
        lookBtn.click {
            // e.g. "插座" sets check2 to false; a title matching no branch changes no flag but still
            // finishes.
            when (data) {
                "电视机" -> SaveUtil.check1 = false
                "插座" -> SaveUtil.check2 = false
                "照明" -> SaveUtil.check3 = false
                "感烟器" -> SaveUtil.check4 = false
                "淋浴头" -> SaveUtil.check5 = false
                "排气扇" -> SaveUtil.check6 = false
                "遥控器" -> SaveUtil.check7 = false
                "空调" -> SaveUtil.check9 = false
            }
            finish()
        }
    }

    override fun initData() {
    }

    override fun start() {
    }
}
