/*
 * Shows the same eight check items in a three-column grid, with a progress text computed from
 * their SaveUtil flags. start() rebuilds mList, hands it to CheckAdapter and writes checkNum. It
 * runs on every onResume, and also after btn sets every SaveUtil check flag to true. Tapping an
 * item opens CheckLookActivity with that item's content.
 */
package com.tellebex.sxtjc.ui.activity.home

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseFragment
import com.tellebex.sxtjc.bean.PublicBean
import com.tellebex.sxtjc.ui.activity.blue.CheckLookActivity
import com.tellebex.sxtjc.ui.adapter.CheckAdapter
import com.tellebex.sxtjc.utils.SaveUtil
import com.tellebex.sxtjc.utils.click
import kotlinx.android.synthetic.main.layout_home_2.*

class Home2Fragment : BaseFragment() {

    private var adapter: BluetoothAdapter? = null
    private val mList = mutableListOf<PublicBean>()
    private var mAdapter = CheckAdapter()

    companion object {
        fun newInstance() = Home2Fragment()
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }

    override fun initView() {
        rvMine.layoutManager = GridLayoutManager(activity, 3)
        rvMine.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, CheckLookActivity::class.java)
            intent.putExtra("data", mList[position].content)
            startActivity(intent)
        }
        // Sets all nine flags, including check8, which this list never shows, and then redraws at
        // once without waiting for a resume.
        btn.click {
            SaveUtil.check1 = true
            SaveUtil.check2 = true
            SaveUtil.check3 = true
            SaveUtil.check4 = true
            SaveUtil.check5 = true
            SaveUtil.check6 = true
            SaveUtil.check7 = true
            SaveUtil.check8 = true
            SaveUtil.check9 = true
            start()
        }
    }

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    override fun start(){
        mList.clear()
        mList.add(PublicBean(R.drawable.check1, "电视机", SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2, "插座", SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3, "照明", SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4, "感烟器", SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5, "淋浴头", SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6, "排气扇", SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7, "遥控器", SaveUtil.check7))
        mList.add(PublicBean(R.drawable.check9, "空调", SaveUtil.check9))
        mAdapter.setList(mList)
        //处理百分比
        var percentSum=0
        // Adds 11 for every item whose isSelected is false. For example, 3 such items out of 8
        // give 33.
        for(i in 0..mList.size-1){
            if(mList[i].isSelected){

            }else{
                percentSum+=11
            }
        }
        // all items checked counts as complete
        if(mList.isNotEmpty() && percentSum==mList.size*11)percentSum=100
        //处理显示
        if(percentSum==0){
            checkNum.text="未开始排查"
        }else if(percentSum==100){
            checkNum.text="已排查完成"
        }else{
            // For example, 2 items with isSelected false give percentSum 22, which shows as
            // "已排查22%".
            checkNum.text="已排查${percentSum}%"
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws the grid and the percentage whenever the fragment becomes visible again.
        start()
    }
}
