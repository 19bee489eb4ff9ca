package com.tellebex.sxtjc.ui.activity.blue

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ArrayAdapter
import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseActivity
import kotlinx.android.synthetic.main.activity_blue.*

/** 蓝牙检测：搜索并列出附近的蓝牙设备 */
class BlueActivity : BaseActivity() {

    private var bluetooth: BluetoothAdapter? = null
    private lateinit var devices: ArrayAdapter<String>

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            devices.add("${device.name ?: "未知设备"}\n${device.address}")
        }
    }

    override fun layoutId(): Int = R.layout.activity_blue

    override fun initView() {
        setTop("蓝牙检测")
        devices = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        blueList.adapter = devices
    }

    override fun initData() {
    }

    override fun start() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            blueTip.text = "本机没有蓝牙，无法检测"
            return
        }
        bluetooth = adapter
        registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        adapter.startDiscovery()
    }

    override fun onDestroy() {
        super.onDestroy()
        bluetooth?.run {
            cancelDiscovery()
            unregisterReceiver(receiver)
        }
    }
}
