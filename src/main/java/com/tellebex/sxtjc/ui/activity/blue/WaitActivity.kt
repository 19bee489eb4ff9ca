/*
 * WaitActivity watches the Wi-Fi connection, scans the local subnet for other devices and shows a
 * counting animation before opening BlueActivity. getMyWifiInfo switches between the connected
 * panel (openLin) and the not-connected panel (closeLin), and it re-posts itself through handler
 * every five seconds. While connected, it sends UDP probes across the subnet and then refills
 * mList from the neighbour table. The start button shows waitLin, runs a five-second progress bar
 * and starts the imgHandler loop, which raises num toward mList.size. After five seconds, handler
 * message 10 opens BlueActivity.
 */
package com.tellebex.sxtjc.ui.activity.blue

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseActivity
import com.tellebex.sxtjc.bean.PublicBean
import com.tellebex.sxtjc.utils.MacUtil
import com.tellebex.sxtjc.utils.UDPThread
import com.tellebex.sxtjc.utils.click
import kotlinx.android.synthetic.main.activity_wait.*
import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.Locale

/**
 * 等待页面
 */

class WaitActivity : BaseActivity() {

    /**
     * Message 1 runs getMyWifiInfo again, and that call posts the next message 1, so the check
     * repeats every five seconds until onDestroy clears the queue.
     */
    var handler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                1 -> {
                    getMyWifiInfo()
                }

                10 -> {
                    // The counter loop is stopped before leaving, so it no longer posts updates to
                    // textNum once the activity is finishing.
                    imgHandler.removeCallbacksAndMessages(null)
                    startActivityForResult(Intent(this@WaitActivity, BlueActivity::class.java), 2)
                    this@WaitActivity.finish()
                }
            }
        }
    }

    /**
     * This loop cycles through messages 2, 3, 4, 5 and back to 2, with 500 ms between steps, so
     * one round takes 2 s. Within the 5 s wait, ticks 3 land at 0.5, 2.5 and 4.5 s, and ticks 5
     * land at 1.5 and 3.5 s. With 12 devices, num reaches 5; with 5 devices it reaches 3; with 2
     * it stays 0.
     */
    var imgHandler: Handler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                2 -> {
                    var message = Message()
                    message.what = 3
                    sendMessageDelayed(message, 500)
                }

                3 -> {
                    // num never passes the number of devices found, so the display cannot
                    // overshoot the list.
                    if (mList.size >= 3 && num < mList.size) {
                        num++
                        textNum.text = "$num"
                    }
                    var message = Message()
                    message.what = 4
                    sendMessageDelayed(message, 500)
                }

                4 -> {
                    var message = Message()
                    message.what = 5
                    sendMessageDelayed(message, 500)
                }

                5 -> {
                    if (mList.size > 10 && num < mList.size) {
                        num++
                        textNum.text = "$num"
                    }
                    var message = Message()
                    message.what = 2
                    sendMessageDelayed(message, 500)
                }
            }
        }
    }

    /**
     * Once the start button clears this flag, the repeating Wi-Fi check stops making openLin
     * visible again over waitLin.
     */
    private var notStarted: Boolean = true
    /**
     * num is the device count shown in textNum. readArp never resets it.
     */
    private var num: Int = 0
    /**
     * On Android 10 and later, this command replaces reading /proc/net/arp.
     */
    private var IP_CMD = "ip neighbor"
    /**
     * readArp refills this list on every Wi-Fi check.
     */
    private val mList: MutableList<PublicBean> = mutableListOf()

    override fun layoutId(): Int = R.layout.activity_wait

    override fun start() {
    }

    override fun initView() {
        setTop("一键检测")
        val typeface = Typeface.createFromAsset(assets, "fonts/douyu.ttf")
        text1.typeface = typeface
        text2.typeface = typeface
        text3.typeface = typeface
        textNum.typeface = typeface
        testingNo.typeface = typeface
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))

        click(home_close_bt) {
            getMyWifiInfo()
        }

        // This first call starts the five-second polling chain.
        getMyWifiInfo()

        click(home_bt) {
            getMyWifiInfo()
            notStarted = false
            openLin.visibility = View.GONE
            closeLin.visibility = View.GONE
            waitLin.visibility = View.VISIBLE
            textNum.text = "$num"
            // The 5000 ms duration matches the delay on message 10, so the bar fills just as
            // BlueActivity opens.
            progress.setProgressInTime(0, 100, 5000)
            var message = Message()
            message.what = 10
            handler.sendMessageDelayed(message, 5000)
            var message2 = Message()
            message2.what = 2
            imgHandler.sendMessage(message2)
        }
    }

    /**
     * 判断当前网络情况
     */
    @SuppressLint("WifiManagerLeak")
    private fun getMyWifiInfo() {
        var wifiManager: WifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager

        val wifiEnabled = wifiManager.isWifiEnabled //获取当前wifi开关状态


        if (wifiEnabled) {
            val wifiInfo = wifiManager.connectionInfo

            // connectionInfo is not null when unconnected, but carries placeholder values. Any
            // real field counts as connected. The tx/rx link speeds exist from Android 10 on.
            if (wifiInfo != null && (wifiInfo.ssid != "<unknown ssid>" || wifiInfo.ipAddress != 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (wifiInfo.txLinkSpeedMbps != WifiInfo.LINK_SPEED_UNKNOWN || wifiInfo.rxLinkSpeedMbps != WifiInfo.LINK_SPEED_UNKNOWN) || wifiInfo.frequency != -1)) {
                if (notStarted) {
                    openLin.visibility = View.VISIBLE
                    closeLin.visibility = View.GONE
                }

                // The probes are started first, and the neighbour table is read right after. Each
                // five-second repeat reads the table again.
                var ip = MacUtil.getLocalIPAddress()
                discover(ip)

                readArp()
            } else {
                closeLin.visibility = View.VISIBLE
                openLin.visibility = View.GONE
            }

        } else {
            closeLin.visibility = View.VISIBLE
            openLin.visibility = View.GONE
        }
        // The next check is scheduled in every branch, so polling continues while Wi-Fi is off or
        // disconnected.
        val message = Message()
        message.what = 1
        handler.sendMessageDelayed(message, 5000)
    }

    /**
     * 获取mac
     */
    private fun readArp() {
        mList.clear()
        // Below Android 10, the code parses /proc/net/arp by fixed character columns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val br = BufferedReader(FileReader("/proc/net/arp"))
            var line: String?
            while ((br.readLine().also { line = it }) != null) {
                try {
                    val line = line!!.trim { it <= ' ' }
                    // Lines shorter than 63 characters cannot reach the end of the MAC column.
                    // Lines containing "IP" in any case are dropped, which removes the column
                    // header.
                    if (line.length < 63) continue
                    if (line.uppercase(Locale.US).contains("IP")) continue
                    // Characters 0 to 17 give the address, characters 29 to 32 are passed as the
                    // bean's third value, and characters 41 to 63 give the MAC.
                    val ip = line.substring(0, 17).trim { it <= ' ' }
                    val mask = line.substring(29, 32).trim { it <= ' ' }
                    val mac = line.substring(41, 63).trim { it <= ' ' }
                    // Entries whose MAC is all zeros are skipped.
                    if (mac.contains("00:00:00:00:00:00")) continue
                    mList.add(
                        PublicBean(
                            mac, ip,
                            mask
                        )
                    )
                } catch (e: Exception) {
                }
            }
            br.close()
        } else try {
            // The process is waited on before its output is read. A non-zero exit throws, and the
            // outer catch swallows it, leaving mList empty.
            val p = Runtime.getRuntime().exec(IP_CMD)
            p.waitFor()
            if (p.exitValue() != 0) {
                throw Exception("Unable to access ARP entries")
            }
            var macString: String
            var ipString: String
            val br = BufferedReader(
                InputStreamReader(p.inputStream, "UTF-8")
            )
            var line: String?
            while ((br.readLine().also { line = it }) != null) {
                try {
                    val splitted = line!!.split(Regex("\\s+")).toTypedArray()
                    if (splitted.size > 4) {
                        ipString = splitted[0]
                        macString = splitted[4]
                        //Ignore link-local and loopback addresses
                        val addr = InetAddress.getByName(ipString)
                        if (addr.isLinkLocalAddress || addr.isLoopbackAddress) continue
                        mList.add(
                            PublicBean(
                                macString, ipString,
                                0
                            )
                        )
                    }
                } catch (e: java.lang.Exception) {
                }
            }
            br.close()
        } catch (e: java.lang.Exception) {
        }
    }

    private fun discover(ip: String) {
        val lastDot: Int
        if (ip != "") {
            lastDot = ip.lastIndexOf(".")
            val subnet = ip.substring(0, lastDot + 1)
            for (i in 0..255) {
                val thread = UDPThread(subnet + i)
                thread.start()
            }
        }
    }


    override fun initData() {
    }

    /**
     * Both handlers are cleared, which ends the polling loop and the counter loop.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        imgHandler.removeCallbacksAndMessages(null)
    }

}
