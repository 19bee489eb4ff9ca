/*
 * Shows a live back-camera preview on surfaceView, titled by the intent's "data" extra. The
 * activity is the surface holder's callback, so the camera follows the surface: surfaceCreated
 * opens it and starts previewing, surfaceDestroyed stops and releases it.
 */
package com.tellebex.sxtjc.ui.activity.blue

import android.hardware.Camera
import android.view.SurfaceHolder
import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseActivity
import kotlinx.android.synthetic.main.activity_check_camera.*

/** 针孔 / 红外探测：后置摄像头实时预览 */
class CheckCameraActivity : BaseActivity(), SurfaceHolder.Callback {

    private var camera: Camera? = null

    override fun layoutId(): Int = R.layout.activity_check_camera

    override fun initView() {
        setTop(intent.getStringExtra("data"))
        surfaceView.holder.addCallback(this)
    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open() takes the first back-facing camera; the preview is rotated 90 degrees
        // clockwise.
        camera = Camera.open().apply {
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    // 离开页面时 surface 销毁，释放相机
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.run {
            stopPreview()
            release()
        }
        // Cleared so a later surfaceCreated opens a fresh camera and a repeated destroy does
        // nothing.
        camera = null
    }
}
