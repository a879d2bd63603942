package com.dd.dds.android.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dd.dds.android.doctor.api.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Shared test steps: the stub server, the app pointed at it, and waiting for the app's worker threads. */
public final class TestApp {

	private TestApp() {
	}

	public static final String IMEI = "860000000000001";

	/**
	 * Starts a stub server and points the app at it through AppContext's own setters; the device has a phone
	 * id and the permissions the manifest asks for.
	 */
	public static StubServer start() throws Exception {
		StubServer server = new StubServer().start();
		AppContext ac = AppContext.getInstance();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		shadowOf((TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ac.setDomain(server.domain());
		ac.setDomainCommon(server.domainCommon());
		ac.setUploadfilepic(server.base());
		ac.setDownapkurl(server.base());
		ac.setProperty("cookie", "");
		ApiClient.cleanCookie();
		dropBusSubscribers();
		return server;
	}

	/**
	 * The app's event bus is a static that outlives a test (Robolectric keeps the classes between tests), and
	 * the screens of an earlier test, never destroyed, would still get its events: drops them.
	 */
	private static void dropBusSubscribers() throws Exception {
		for (String name : new String[] { "handlersByType", "producersByType" }) {
			java.lang.reflect.Field f = com.squareup.otto.Bus.class.getDeclaredField(name);
			f.setAccessible(true);
			((java.util.Map<?, ?>) f.get(com.dd.dds.android.doctor.activity.chat.ParkAppBus.main)).clear();
		}
	}

	/** Idles the main looper until the condition holds, letting the app's worker threads answer. */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The request code each screen built by next was started with (below 0: not for a result). */
	private static final java.util.Map<Activity, Integer> requestCodes = new java.util.WeakHashMap<>();

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		if (started != null && started.intent == intent)
			requestCodes.put(screen, started.requestCode);
		return screen;
	}

	/**
	 * Hands the result of a finished screen (built by next) back to the screen that started it for a result; as the
	 * system, nothing goes back to a screen that started it without asking for one.
	 */
	public static void back(Activity finished, Activity caller) {
		Integer requestCode = requestCodes.get(finished);
		if (requestCode != null && requestCode < 0)
			throw new AssertionError(caller.getClass().getSimpleName() + " started "
					+ finished.getClass().getSimpleName() + " without asking for its result");
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/**
	 * From the app's start: picks the first service organisation on the login screen and logs in with this
	 * account and password; returns the screen the login screen opened.
	 */
	public static <T extends Activity> T login(String account, String password) throws Exception {
		Activity login = loginScreen();
		((android.widget.EditText) login.findViewById(R.id.et_userName)).setText(account);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/**
	 * From the app's start: logs in with an account and password the server refuses; returns the message the
	 * login screen shows (it stays: starts nothing).
	 */
	public static String loginRefused(String account, String password) {
		Activity login = loginScreen();
		((android.widget.EditText) login.findViewById(R.id.et_userName)).setText(account);
		((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
		if (shadowOf(login).getNextStartedActivity() != null)
			throw new AssertionError("the login screen let " + account + " in");
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Does this while the server can't be reached, and waits until the screen has handled the failure. */
	public static void offline(Runnable action, java.util.function.BooleanSupplier handled) {
		AppContext ac = AppContext.getInstance();
		String domain = ac.getDomain(), domainCommon = ac.getDomainCommon();
		ac.setDomain("http://localhost:1/");
		ac.setDomainCommon("http://localhost:1/");
		action.run();
		waitFor(handled);
		ac.setDomain(domain);
		ac.setDomainCommon(domainCommon);
	}

	/** A finger on the list: down at the first height, moving through the others, up at the last. */
	public static void drag(android.widget.ListView list, int... ys) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 50, action, 10, ys[i], 0));
		}
	}

	/** A finger dragging the rows of the list up, as the user scrolls it. */
	public static void scroll(android.widget.ListView list) {
		drag(list, 300, 280, 150, 20, 20);
	}

	/** The app's start: the activity of the manifest's launcher intent, as the system starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		try {
			Class<T> cls = (Class<T>) Class.forName(launch.getComponent().getClassName());
			return Robolectric.buildActivity(cls, launch).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** From the app's start: the login screen, with the first service organisation picked. */
	public static com.dd.dds.android.doctor.activity.LoginActivity loginScreen() {
		com.dd.dds.android.doctor.activity.LoginActivity login = launch();
		android.widget.ListView tenants = tenants(login);
		tenants.performItemClick(tenants.getAdapter().getView(0, null, tenants), 0, 0);
		return login;
	}

	/** Opens the list of service organisations on a screen with a tenant row, once the server has answered. */
	public static android.widget.ListView tenants(Activity screen) {
		waitFor(() -> {
			screen.findViewById(R.id.rl_tenant).performClick();
			return org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
					&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
		});
		return (android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}
}
