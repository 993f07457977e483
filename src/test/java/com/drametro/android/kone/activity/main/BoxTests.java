package com.drametro.android.kone.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.value.AppConfig;
import com.drametro.android.kone.service.UdpH3BroadcasterService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.higgses.ktv.zxing.camera.CameraManager;

import com.drametro.android.kone.stub.box.KtvBox;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Shared by the binding, room, Wi-Fi, USB and remote-control tests: the phone on a Wi-Fi network (loopback), waiting with the main looper running. */
public final class BoxTests {
	private BoxTests() {
	}

	/** Wi-Fi connected on 127.0.0.1/32 (gateway as given, 0 for none), so LAN broadcasts reach the box stand-in. */
	public static void onLoopbackWifi(int gateway) {
		Context app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0xffffffff;
		dhcp.gateway = gateway;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	public static void onLoopbackWifi() {
		onLoopbackWifi(0);
	}

	/** Binds to the box stand-in (a single-mode H5 box, room code 88888888) by scanning its QR code, as a user does. */
	public static KtvBox bindByScan() throws Exception {
		KtvBox box = KtvBox.start("88888888", null);
		onLoopbackWifi();
		scan(box.mac + "H5#" + KtvBox.HOST + "#QR1#BOX1");
		return box;
	}

	/** Runs the main looper, its clock keeping pace with real time, until cond holds or ms pass; returns cond. */
	public static boolean await(BooleanSupplier cond, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return cond.getAsBoolean();
	}

	/** Sends a command to the box as the phone would (prefixed with AppConfig.MD5). */
	public static void boxGets(String command) throws Exception {
		byte[] b = (AppConfig.MD5 + command).getBytes(Charset.forName("gb18030"));
		try (DatagramSocket s = new DatagramSocket()) {
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName(KtvBox.HOST), 7001));
		}
	}

	/** Waits for the toast with this text (the last one shown). */
	public static boolean awaitToast(int resId) throws InterruptedException {
		String want = RuntimeEnvironment.getApplication().getString(resId);
		return await(() -> want.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
	/** Opens the bind screen, the phone on silent: the scanner then gives no beep (the beep's MediaPlayer does not run here). */
	public static BindActivity bindScreen() {
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		return Robolectric.buildActivity(BindActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BindActivity.class)).setup().get();
	}

	/** Opens the scanner as the app does (the test class runs in NATIVE graphics mode) and holds a QR code with this text in front of the camera. */
	public static BindActivity scan(String code) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		int[] px = new int[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				px[y * 240 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		File frame = File.createTempFile("kone-qr", ".png");
		frame.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(frame)) {
			Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CameraManager.setFrameFile(frame);
		BindActivity a = bindScreen();
		Intent discovery = shadowOf(a).peekNextStartedService();
		if (discovery != null && discovery.getComponent().getClassName().equals(UdpH3BroadcasterService.class.getName())) {
			shadowOf(a).getNextStartedService(); // the screen's H3 discovery: not run here (H3Test runs it)
		}
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		BoxTests.await(() -> false, 200);
		return a;
	}

}
