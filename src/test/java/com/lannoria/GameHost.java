package com.lannoria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lannoria.backend.BackendServer;
import com.lannoria.basic.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The host's part: the phone (SIM, storage), the backend stand-in on 127.0.0.1, and the activity's life. */
public class GameHost {
	/**
	 * This is also the number the gateway is told the texts come from.
	 */
	public static final String PHONE_NUMBER = "13800138000";
	public static BackendServer server;
	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	/**
	 * Port 18080 is fixed, so each test must call stop() before the next test starts a server.
	 * sdCard mounts storage and registers StatFs stats for FILE_ROOT, which DownloadService reads.
	 */
	public static GameHost start(boolean sdCard) throws Exception {
		server = new BackendServer("127.0.0.1", 18080);
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Tests change the operator later; an empty operator brings the no-SIM toast on pay.
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number(PHONE_NUMBER);
		if (sdCard) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			org.robolectric.shadows.ShadowStatFs.registerStats(com.lannoria.download.utils.StorageUtils.FILE_ROOT, 100000, 100000, 100000);
		}
		GameHost host = new GameHost();
		// The server is started first because MainActivity's init sends requests to it during
		// setup.
		host.controller = Robolectric.buildActivity(MainActivity.class).setup();
		host.activity = host.controller.get();
		return host;
	}

	public static void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** runs the main looper, its clock keeping pace, until the condition holds (10 s at most) */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is in real time. idleFor moves the looper clock 20 ms per round, and sleep
		// lets background threads run. Exceptions from the condition propagate.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** lets pending work (requests, delayed posts) run for a while */
	public static void settle(long ms) throws Exception {
		// Runs the looper for ms of real time, then moves its clock by ms at once. So settle(3000)
		// also fires posts delayed up to 3 s.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** the next started activity's intent, left in place */
	public static Intent nextStartedActivity() {
		// Peeking leaves the intent, so startNext can still take it.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** an account on the server and in the app's store, logged in automatically */
	public static void loginAs(String account, String password) throws Exception {
		// The account is stored on both sides so login(true) logs in with no screen. This does not
		// fail by itself if no onLoginBack(1 comes within 10 s.
		server.addAccount(account, password);
		com.lannoria.sdk.LoginHelper.saveAccounts(account, password);
		com.lannoria.sdk.AccountHelper.saveRecentLogin(account, password, false);
		com.lannoria.platform.LannoRiaPlatformJNI.login(true);
		waitFor(() -> GameShadow.last("onLoginBack(1") != null);
	}

	/** the dialog shown last */
	public static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** the text of a view in the dialog shown last */
	public static String dialogText(int id) {
		// This throws if no dialog was shown or the view is not a TextView.
		return ((android.widget.TextView) dialog().findViewById(id)).getText().toString();
	}

	/** the web view of the dialog shown last */
	public static android.webkit.WebView webView() {
		// A breadth-first search from the dialog's decor view; the first WebView found is
		// returned.
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
		views.add(dialog().getWindow().getDecorView());
		while (!views.isEmpty()) {
			android.view.View view = views.poll();
			if (view instanceof android.webkit.WebView) {
				return (android.webkit.WebView) view;
			}
			if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					views.add(((android.view.ViewGroup) view).getChildAt(i));
				}
			}
		}
		return null;
	}

	/** the page calls the web view's "dismiss" bridge */
	public static void bridge(String method, Object... args) throws Exception {
		bridge(webView(), method, args);
	}

	/** the page in this web view calls its "dismiss" bridge, on the bridge's own thread as a WebView does */
	public static void bridge(android.webkit.WebView web, String method, Object... args) throws Exception {
		// Every declared method with this name is invoked with args. The bridge thread is joined,
		// so posts it makes to the main looper run only at a later settle or waitFor.
		Object js = shadowOf(web).getJavascriptInterface("dismiss");
		Exception[] error = new Exception[1];
		Thread bridge = new Thread(() -> {
			for (java.lang.reflect.Method m : js.getClass().getDeclaredMethods()) {
				if (m.getName().equals(method)) {
					m.setAccessible(true);
					try {
						m.invoke(js, args);
					} catch (Exception e) {
						// Only the last failure is kept; a failing method comes back as an
						// InvocationTargetException.
						error[0] = e;
					}
				}
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (error[0] != null) {
			throw error[0];
		}
	}

	public static void setSimOperator(String operator) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(operator);
	}

	/** runs the download service that the app started last */
	public static void runStartedService() {
		// A new service instance is built for each intent; the download itself runs on the thread
		// that the service starts.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(com.lannoria.download.service.DownloadService.class, intent).create().startCommand(0, 1);
	}

	/** a listener that records what it is told */
	public static class Recorder implements com.lannoria.platform.common.RequestListener {
		public final java.util.List<String> completed = new java.util.ArrayList<String>();
		public final java.util.List<com.lannoria.platform.common.exception.ZenException> errors = new java.util.ArrayList<com.lannoria.platform.common.exception.ZenException>();

		@Override
		public void onComplete(String response) {
			completed.add(response);
		}

		@Override
		public void onError(com.lannoria.platform.common.exception.ZenException e) {
			errors.add(e);
		}
	}

	/** the game's login(false): the login screen */
	public static com.lannoria.sdk.LoginActivity openLoginScreen() throws Exception {
		com.lannoria.platform.LannoRiaPlatformJNI.login(false);
		// Waits for the login screen's intent, which startNext then takes.
		waitFor(() -> nextStartedActivity() != null);
		return startNext(com.lannoria.sdk.LoginActivity.class);
	}

	/** creates the activity started next */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
