/*
 * Nine persisted Boolean flags, check1 to check9, each stored under its own property name. Every
 * access goes through the Flag delegate straight to SharedPreferences, so values outlive the
 * process; init must run first.
 */
package com.tellebex.sxtjc.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** 自查项标记：true 为未查，false 为已查，存于 SharedPreferences */
object SaveUtil {
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        // applicationContext keeps the object from holding an activity; calling init again reopens
        // the same "save" file.
        sp = context.applicationContext.getSharedPreferences("save", Context.MODE_PRIVATE)
    }

    var check1 by Flag
    var check2 by Flag
    var check3 by Flag
    var check4 by Flag
    var check5 by Flag
    var check6 by Flag
    var check7 by Flag
    var check8 by Flag
    var check9 by Flag

    private object Flag : ReadWriteProperty<SaveUtil, Boolean> {
        /**
         * A key never written reads as true, so every item starts unchecked.
         */
        override fun getValue(thisRef: SaveUtil, property: KProperty<*>) = thisRef.sp.getBoolean(property.name, true)

        override fun setValue(thisRef: SaveUtil, property: KProperty<*>, value: Boolean) =
            thisRef.sp.edit().putBoolean(property.name, value).apply()
    }
}
