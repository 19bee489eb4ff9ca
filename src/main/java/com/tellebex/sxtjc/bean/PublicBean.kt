/*
 * Immutable list row; both secondary constructors build a selected entry with img 0 and content
 * "ip mac".
 */
package com.tellebex.sxtjc.bean

/** 自查项（图片、名称、是否未查），或局域网邻居（content 为 "ip mac"） */
class PublicBean(val img: Int, val content: String, val isSelected: Boolean) {

    constructor(mac: String, ip: String, mask: String) : this(0, "$ip $mac", true)

    constructor(mac: String, ip: String, type: Int) : this(0, "$ip $mac", true)
}
