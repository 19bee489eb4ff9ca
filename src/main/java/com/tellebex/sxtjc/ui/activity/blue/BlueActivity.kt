/*
 * Searches for nearby Bluetooth devices and lists each one found. start looks up the default
 * adapter, registers a receiver for ACTION_FOUND, and either starts discovery or first asks for
 * the scan and connect permissions; onRequestPermissionsResult starts discovery once all are
 * granted. Each broadcast appends a line to the ArrayAdapter shown in blueList. bluetooth stays
 * null when the device has no adapter, and onDestroy uses that to skip cancelling and
 * unregistering.
 */
package com.tellebex.sxtjc.ui.activity.blue

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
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
            // A broadcast without a device extra is dropped.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
            // A nameless device shows 未知设备; e.g. name cam2 at 00:11:22:33:44:02 becomes
            // "cam2\n00:11:22:33:44:02". A device found twice is added twice.
            devices.add("${device.name ?: "未知设备"}\n${device.address}")
        }
    }

    override fun layoutId(): Int = R.layout.activity_blue

    override fun initView() {
        setTop("蓝牙检测")
        // Built in initView because start, which runs later, registers the receiver that adds to
        // it.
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
        // Set only after the null check, so a non-null bluetooth means the receiver is registered.
        bluetooth = adapter
        registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
        // Android 12 起搜索蓝牙要“附近设备”权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), 1)
        } else {
            adapter.startDiscovery()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any denial, or the empty result of a cancelled request, leaves discovery off and shows
        // the prompt instead.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) bluetooth?.startDiscovery() else blueTip.text = "请打开附近设备权限"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded by bluetooth so that when start returned early without an adapter, no
        // unregistered receiver is unregistered.
        bluetooth?.run {
            cancelDiscovery()
            unregisterReceiver(receiver)
        }
    }
}
