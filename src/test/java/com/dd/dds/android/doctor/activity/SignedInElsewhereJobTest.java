package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		server.loginElsewhere(id);
		// the home screen's watch on the account, run as the system would
		Intent watch = shadowOf(home).getNextStartedService();
		assertEquals(ListenOtherAcountService.class.getName(), watch.getComponent().getClassName());
		Robolectric.buildService(ListenOtherAcountService.class, watch).create().startCommand(0, 1);

		TestApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		LoginActivity login = TestApp.next(home);
		assertEquals(2, login.getIntent().getIntExtra("FromSettingActivity", -1));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("在其他设备登录"));
	}
}
