package com.tellebex.sxtjc.utils

import java.net.Inet4Address
import java.net.NetworkInterface

object MacUtil {
    /** Wi-Fi 网卡（默认 wlan0，系统属性 sxtjc.wifi 可另指，测试用 lo）的 IPv4 地址，没有则为 "" */
    fun getLocalIPAddress(): String {
        val wifi = NetworkInterface.getByName(System.getProperty("sxtjc.wifi") ?: "wlan0") ?: return ""
        return wifi.inetAddresses.toList().firstOrNull { it is Inet4Address }?.hostAddress ?: ""
    }
}
