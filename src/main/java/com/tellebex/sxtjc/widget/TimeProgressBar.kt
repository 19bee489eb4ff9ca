/*
 * ProgressBar that can animate its progress over a given time.
 */
package com.tellebex.sxtjc.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class TimeProgressBar(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    /** 在 duration 毫秒内把进度从 startProgress 走到 progress */
    fun setProgressInTime(startProgress: Int, progress: Int, duration: Long) {
        // The animator calls setProgress each frame; e.g. 0 to 100 over 5000 ms reads 50 at 2500
        // ms with the default accelerate-decelerate curve.
        ObjectAnimator.ofInt(this, "progress", startProgress, progress).setDuration(duration).start()
    }
}
