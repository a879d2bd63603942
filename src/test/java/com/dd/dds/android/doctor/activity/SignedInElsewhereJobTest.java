/*
 * Tests that a login of the same account on another device ends the home session. The home
 * screen's account-state timer task is run directly through reflection. The home screen must then
 * finish, and the login screen it started must carry FromSettingActivity 2 and show a warning
 * dialog.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dd.dds.android.doctor.TestApp;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignedInElsewhereJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aLoginOnAnotherDeviceBringsBackTheLoginScreenWithAWarning() throws Exception {
		long id = server.addUser("13800000006", "secret1", "赵六");
		MainActivity home = TestApp.login("13800000006", "secret1");
		// From here on, the stub server treats the session as replaced by a login elsewhere.
		server.loginElsewhere(id);
		// the home screen's account timer fires (its period is ten minutes)
		Field task = MainActivity.class.getDeclaredField("acountstate");
		task.setAccessible(true);
		((TimerTask) task.get(home)).run();

		TestApp.waitFor(() -> home.isFinishing());
		// The started intent is read from the application's shadow rather than the home
		// activity's.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The login screen is built from that intent, so its extras and the dialog it shows on
		// start can be checked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals(2, login.getIntent().getIntExtra("FromSettingActivity", -1));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("在其他设备登录"));
	}
}
