/*
 * Click and toast shortcuts: click adapts a lambda to setOnClickListener, and toast shows a short
 * message in the fragment's activity.
 */
package com.tellebex.sxtjc.utils

import android.app.Fragment
import android.view.View
import android.widget.Toast

fun View.click(block: (View) -> Unit) = setOnClickListener { block(it) }

/**
 * Same as View.click, for callers that ignore the clicked view.
 */
fun click(view: View, block: () -> Unit) = view.click { block() }

fun toast(fragment: Fragment, text: String) = Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show()
