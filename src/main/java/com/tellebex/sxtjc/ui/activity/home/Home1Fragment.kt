/*
 * Shows a four-column grid of eight household check items and three buttons that open detection
 * screens. start() rebuilds mList from the SaveUtil flags and hands it to CheckAdapter, and
 * onResume calls it so that flags changed on other screens show up on return. Tapping a grid cell
 * sends that item's content to CheckLookActivity. Each button first asks XXPermissions for
 * location or camera access, and opens its screen only when every requested permission is granted.
 * A denial shows a toast, and a permanent denial also opens the app's permission settings page.
 */
package com.tellebex.sxtjc.ui.activity.home

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.base.BaseFragment
import com.tellebex.sxtjc.bean.PublicBean
import com.tellebex.sxtjc.ui.activity.blue.CheckCameraActivity
import com.tellebex.sxtjc.ui.activity.blue.CheckLookActivity
import com.tellebex.sxtjc.ui.activity.blue.WaitActivity
import com.tellebex.sxtjc.ui.adapter.CheckAdapter
import com.tellebex.sxtjc.utils.Logger
import com.tellebex.sxtjc.utils.SaveUtil
import com.tellebex.sxtjc.utils.click
import com.tellebex.sxtjc.utils.toast
import kotlinx.android.synthetic.main.layout_home_1.*

class Home1Fragment :BaseFragment(){
    // Backs the grid. The click handler reads it by adapter position, so it must keep the same
    // order as the list last given to mAdapter.
    private val mList = mutableListOf<PublicBean>()
    // Built once when the fragment is created and attached in initView. start() refills it through
    // setList.
    private var mAdapter = CheckAdapter()
    private var num=0

    companion object {
        fun newInstance() = Home1Fragment()
    }

    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    override fun initView() {
        // The grid has four columns, so the eight items fill two rows.
        rvMine.layoutManager = GridLayoutManager(activity, 4)
        rvMine.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, CheckLookActivity::class.java)
            // The index comes straight from the adapter's click position, so it relies on mList
            // matching the adapter's current data.
            intent.putExtra("data",mList[position].content)
            startActivity(intent)
        }
        // Asks for coarse and fine location together. Both must be granted before the wait screen
        // opens.
        home_bt1.click{
                    XXPermissions.with(this)
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .request(object : OnPermissionCallback {
                            override  fun onGranted(
                                permissions: MutableList<String>,
                                all: Boolean
                            ) {
                                // `all` is false when only some of the requested permissions were
                                // granted. In that case nothing opens and no message is shown.
                                if (all) {
                                    // Started for a result with request code 2, but this class has
                                    // no result handler.
                                    startActivityForResult(Intent(activity, WaitActivity::class.java), 2)
                                }
                            }
                            override  fun onDenied(
                                permissions: MutableList<String>,
                                never: Boolean
                            ) {
                                // `never` means the user chose not to be asked again, so the
                                // system dialog cannot appear. Sending the user to settings is the
                                // only way left to grant access.
                                if (never) {
                                    toast(this@Home1Fragment,"请打开位置权限")
                                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                    XXPermissions.startPermissionActivity(
                                        activity,
                                        permissions
                                    )
                                } else {
                                    // An ordinary denial only shows the toast, so the next tap on
                                    // the button asks again.
                                    toast(this@Home1Fragment,"请打开位置权限")
                                    Logger.d("TAG", "onDenied: +++++++++++1")
                                }
                            }
                        })
        }
        // Needs only the camera permission. It opens the same camera screen as home_bt3, and the
        // two differ only in the "data" extra.
        home_bt2.click{
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override  fun onGranted(
                        permissions: MutableList<String>,
                        all: Boolean
                    ) {
                        if (all) {
                            val intent = Intent(activity, CheckCameraActivity::class.java)
                            // The extra is the only thing that tells CheckCameraActivity which
                            // detection mode to run.
                            intent.putExtra("data", "针孔探测")
                            startActivity(intent)
                        }
                    }
                    override  fun onDenied(
                        permissions: MutableList<String>,
                        never: Boolean
                    ) {
                        if (never) {
                            toast(this@Home1Fragment,"请打开相机权限")
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(
                                activity,
                                permissions
                            )
                        } else {
                            toast(this@Home1Fragment,"请打开相机权限")
                            Logger.d("TAG", "onDenied: +++++++++++1")
                        }
                    }
                })
        }
        home_bt3.click{
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override  fun onGranted(
                        permissions: MutableList<String>,
                        all: Boolean
                    ) {
                        if (all) {
                            val intent = Intent(activity, CheckCameraActivity::class.java)
                            // Same flow as home_bt2 but with a different mode label.
                            intent.putExtra("data", "红外探测")
                            startActivity(intent)
                        }
                    }
                    override  fun onDenied(
                        permissions: MutableList<String>,
                        never: Boolean
                    ) {
                        if (never) {
                            toast(this@Home1Fragment,"请打开相机权限")
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(
                                activity,
                                permissions
                            )
                        } else {
                            toast(this@Home1Fragment,"请打开相机权限")
                            Logger.d("TAG", "onDenied: +++++++++++1")
                        }
                    }
                })
        }
    }
    override fun initData() {

    }
    override fun start() {
        // Clearing first keeps repeated calls, such as one on every resume, from adding a second
        // set of items.
        mList.clear()
        // Each bean pairs a drawable, a label and the item's current SaveUtil flag. The flags are
        // read on every call, so the grid shows their values at that moment.
        mList.add(PublicBean(R.drawable.check1,"电视机",SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2,"插座",SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3,"照明",SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4,"感烟器",SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5,"淋浴头",SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6,"排气扇",SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7,"遥控器",SaveUtil.check7))
        // This item uses the check9 drawable and flag, and check8 does not appear in the list.
        mList.add(PublicBean(R.drawable.check9,"空调",SaveUtil.check9))
        mAdapter.setList(mList)
    }

    override fun onResume() {
        super.onResume()
        // start() runs on every resume, which refreshes the grid after CheckLookActivity or
        // another screen has changed the SaveUtil flags.
        start()
    }
}
