/*
 * Robolectric tests that walk the app as a user would: launch the home screen from the launcher
 * intent, tap cells and buttons, open each started intent as the next activity, and answer
 * permission dialogs by calling RequestFragment directly. Check flags live in SharedPreferences
 * through SaveUtil, so a second launch within a test sees earlier checks. Shadows fake the Wi-Fi
 * state, camera, Bluetooth adapter and package manager. The tapping helpers idle the main looper
 * so posted work such as fragment transactions has run before views are read.
 */
package com.tellebex.sxtjc;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.*;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.hjq.permissions.RequestFragment;
import com.tellebex.sxtjc.ui.activity.blue.*;
import com.tellebex.sxtjc.ui.activity.home.HomeActivity;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Each job from the start, as a user runs it; Robolectric's shadows stand in for the devices. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String CAMERA = Manifest.permission.CAMERA;
    static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Titles of the eight grid items in position order; check compares each pushed screen's title
     * with its entry here.
     */
    static final String[] NAMES = {"电视机", "插座", "照明", "感烟器", "淋浴头", "排气扇", "遥控器", "空调"};

    /** the screen that intent names, as Android builds it */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The class named in the intent's component is loaded by name, and setup() takes it
        // through create, start and resume to visible, so any started intent can be opened this
        // way.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** the README's start command: HomeActivity through the launcher intent */
    static ActivityController<HomeActivity> launch() throws Exception {
        // The launcher entry comes from the manifest, so this also checks which activity starts
        // the app.
        return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tellebex.sxtjc"));
    }

    static Intent next(Activity activity) {
        // Returns and removes the next intent the activity started, or null if none; each call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, such as a fragment commit, before the caller reads
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view also finds the title bar's views.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static View cell(Activity home, int position) {
        // Idle first so the RecyclerView has laid out; an unlaid position gives a null holder and
        // this line throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) home.findViewById(R.id.rvMine)).findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean marked(Activity home, int position) {
        // Both signs of a checked row from CheckAdapter must hold: alpha below 1 and the （已查）
        // suffix.
        return cell(home, position).getAlpha() < 1f && text(cell(home, position), R.id.itemName).endsWith("（已查）");
    }

    /** taps the item on the visible grid, presses the check screen's button, comes back */
    static void check(ActivityController<HomeActivity> home, int position) throws Exception {
        // The cell's click starts the check screen; its lookBtn clears the flag and finishes.
        cell(home.get(), position).performClick();
        Activity look = open(next(home.get())).get();
        assertEquals(NAMES[position], text(look, R.id.toolbar_title));
        click(look, R.id.lookBtn);
        assertTrue(look.isFinishing());
        // Pausing and resuming home mirrors returning from the finished screen, so the visible
        // page rereads the flags.
        home.pause().resume();
    }

    /** presses the button and answers the permission dialog; askAgain false is "don't ask again" */
    static void answer(HomeActivity home, int button, boolean askAgain, String[] permissions, int... results) {
        // shouldShowRequestPermissionRationale then returns askAgain, so false makes
        // RequestFragment report the denial with never true.
        for (String p : permissions) shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(p, askAgain);
        // The click must leave a RequestFragment under its tag; if the permissions were already
        // granted, XXPermissions calls back at once and the lookup below finds nothing.
        click(home, button);
        ((RequestFragment) home.getFragmentManager().findFragmentByTag(RequestFragment.TAG))
                .onRequestPermissionsResult(1, permissions, results);
        // Runs what the callback posted, like a toast or a started activity, and the fragment's
        // removal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wifi(boolean enabled, boolean connected) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(enabled);
        WifiInfo info = new WifiInfo();
        info.reset(); // what Android reports while not connected
        // Enabled and connected are set independently; e.g. wifi(false, true) reports the radio
        // off while the info still carries SSID hotel.
        if (connected) shadowOf(info).setSSID("hotel");
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void startsOnHome1ThenHome2() throws Exception {
        HomeActivity home = launch().get();
        // The title comes from setTop with app_name.
        assertEquals("防偷拍检测", text(home, R.id.toolbar_title));
        // Position 7 is the last entry of NAMES.
        assertEquals("空调", text(cell(home, 7), R.id.itemName));
        click(home, R.id.tab2);
        // Nothing is checked yet in a fresh test, so tab two shows the not-started text.
        assertEquals("未开始排查", text(home, R.id.checkNum));
    }

    @Test
    public void backIconClosesPushedScreen() throws Exception {
        HomeActivity home = launch().get();
        cell(home, 0).performClick();
        Activity look = open(next(home)).get();
        // setTop wired this icon to finish.
        click(look, R.id.toolbar_left_image_back);
        assertTrue(look.isFinishing());
    }

    @Test
    public void checkedItemShowsOnBothTabsAfterRestart() throws Exception {
        ActivityController<HomeActivity> home = launch();
        // Position 1 is 插座, which clears check2.
        check(home, 1);
        assertTrue(marked(home.get(), 1));
        // The neighbouring item stays unmarked, so only the tapped flag changed.
        assertFalse(marked(home.get(), 0));
        click(home.get(), R.id.tab2);
        assertTrue(marked(home.get(), 1));
        // A new HomeActivity still shows the mark, because the flag lives in SharedPreferences,
        // not in the activity.
        assertTrue(marked(launch().get(), 1));
    }

    @Test
    public void progressRuleAndReset() throws Exception {
        ActivityController<HomeActivity> home = launch();
        click(home.get(), R.id.tab2);
        for (int i = 0; i < 8; i++) {
            check(home, i);
            // e.g. three checks give 已排查33% (11 × 3); the eighth gives 已排查完成 rather than 88%.
            assertEquals(i < 7 ? "已排查" + 11 * (i + 1) + "%" : "已排查完成", text(home.get(), R.id.checkNum));
        }
        // btn is expected to reset every flag, so the count and item 7 return to unchecked.
        click(home.get(), R.id.btn);
        assertEquals("未开始排查", text(home.get(), R.id.checkNum));
        assertFalse(marked(home.get(), 7));
    }

    @Test
    public void cameraGrantedOpensLivePreview() throws Exception {
        // Granted before launch, so the request succeeds at once without a RequestFragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        HomeActivity home = launch().get();
        click(home, R.id.home_bt3);
        // Only the extra is checked for home_bt3; reading its intent here consumes it, so the next
        // one read belongs to home_bt2.
        assertEquals("红外探测", next(home).getStringExtra("data"));
        click(home, R.id.home_bt2);
        Activity screen = open(next(home)).get();
        assertEquals("针孔探测", text(screen, R.id.toolbar_title));
        SurfaceView surface = screen.findViewById(R.id.surfaceView);
        // The registered callbacks, the activity among them, are fired by hand so surfaceCreated
        // opens the camera.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        // camera is private, so reflection reads it.
        Field field = CheckCameraActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The shadow is kept because surfaceDestroyed nulls the field; isReleased is then read
        // through this reference.
        ShadowCamera camera = shadowOf((Camera) field.get(screen));
        assertTrue(camera.isPreviewing());
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(surface.getHolder());
        assertTrue(camera.isReleased());
    }

    @Test
    public void refusedToastsAndForGoodOpensSettings() throws Exception {
        HomeActivity home = launch().get();
        // Denied but askable again gives never false, so the app only toasts.
        answer(home, R.id.home_bt2, true, new String[]{CAMERA}, PERMISSION_DENIED);
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(next(home).getComponent()); // only the system's permission dialog opened
        // askAgain false means refused for good: the app opens its settings page, whose data is
        // "package:" plus the package name.
        answer(home, R.id.home_bt3, false, new String[]{CAMERA}, PERMISSION_DENIED);
        assertEquals("package:com.tellebex.sxtjc", next(home).getDataString());
        // One of the two location permissions refused still counts as a refusal: a toast and no
        // WaitActivity.
        answer(home, R.id.home_bt1, true, LOCATION, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals("请打开位置权限", ShadowToast.getTextOfLatestToast());
        assertNull(next(home).getComponent());
    }

    @Test
    public void locationGrantedOpensWait() throws Exception {
        HomeActivity home = launch().get();
        // Both location permissions granted lead straight to WaitActivity.
        answer(home, R.id.home_bt1, true, LOCATION, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(WaitActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void wifiOffUnconnectedConnected() throws Exception {
        // Wi-Fi reported off even though the info shows a connection.
        wifi(false, true);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        assertEquals("一键检测", text(wait, R.id.toolbar_title));
        assertTrue(shown(wait, R.id.closeLin));
        wifi(true, false);
        click(wait, R.id.home_close_bt);
        // Enabled but not connected keeps closeLin after home_close_bt; only enabled and connected
        // switch to openLin.
        assertTrue(shown(wait, R.id.closeLin));
        wifi(true, true);
        click(wait, R.id.home_close_bt);
        assertTrue(shown(wait, R.id.openLin) && !shown(wait, R.id.closeLin));
    }

    @Test
    public void connectedProbesTheSubnetOfLo() throws Exception {
        try (DatagramSocket neighbour = new DatagramSocket(137, InetAddress.getByName("127.0.0.77"))) {
            // receive then waits at most 10 s and throws SocketTimeoutException, failing the test
            // if nothing was sent to this address.
            neighbour.setSoTimeout(10000);
            wifi(true, true);
            Robolectric.buildActivity(WaitActivity.class).setup();
            // Any datagram counts; UDPThread's one byte fits the 16-byte buffer.
            neighbour.receive(new DatagramPacket(new byte[16], 16));
        }
    }

    @Test
    public void runCountsNeighboursThenOpensBluetooth() throws Exception {
        wifi(true, true);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        click(wait, R.id.home_bt);
        // While counting, waitLin replaces openLin.
        assertTrue(shown(wait, R.id.waitLin) && !shown(wait, R.id.openLin));
        // The run advances on main-looper time; by 4900 ms the count is shown and the bar is full.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("5", text(wait, R.id.textNum)); // twelve neighbours from src/test/bin/ip
        assertEquals(100, ((ProgressBar) wait.findViewById(R.id.progress)).getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms later WaitActivity has started BlueActivity and finished itself.
        assertEquals(BlueActivity.class.getName(), next(wait).getComponent().getClassName());
        assertTrue(wait.isFinishing());
    }

    @Test
    public void bluetoothListsFoundDevices() throws Exception {
        // Both granted, so start takes the startDiscovery branch without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<BlueActivity> controller = Robolectric.buildActivity(BlueActivity.class).setup();
        BlueActivity blue = controller.get();
        assertEquals("蓝牙检测", text(blue, R.id.toolbar_title));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        for (String address : new String[]{"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
            // charAt(16) is the address's last digit, so the names are cam1 and cam2.
            shadowOf(device).setName("cam" + address.charAt(16));
            // Each broadcast reaches the ACTION_FOUND receiver registered in start.
            blue.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // Broadcasts are delivered on the main looper, so idle before reading the list.
        shadowOf(Looper.getMainLooper()).idle();
        Adapter list = ((ListView) blue.findViewById(R.id.blueList)).getAdapter();
        assertEquals(2, list.getCount());
        // Items keep arrival order, so index 1 is the second device.
        assertEquals("cam2\n00:11:22:33:44:02", list.getItem(1));
        // destroy runs onDestroy, which cancels discovery.
        controller.destroy();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // With no adapter, start shows the tip and registers nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("本机没有蓝牙，无法检测", text(Robolectric.buildActivity(BlueActivity.class).setup().get(), R.id.blueTip));
    }
}
