/*
 * Thread that sends a single one-byte datagram to ip on PORT and closes the socket.
 */
package com.tellebex.sxtjc.utils

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** 向 ip 发一个小 UDP 包，使系统的邻居表（ARP）记下它 */
class UDPThread(private val ip: String) : Thread() {

    override fun run() {
        // Any failure, such as an unresolvable host, is only logged rather than escaping run.
        try {
            DatagramSocket().use { it.send(DatagramPacket(ByteArray(1), 1, InetAddress.getByName(ip), PORT)) }
        } catch (e: Exception) {
            Logger.d("UDPThread", "$ip: $e")
        }
    }

    companion object {
        const val PORT = 137
    }
}
