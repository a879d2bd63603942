/*
 * Drives a full logout through the UI against a stub server, which is started before each test and
 * stopped after it. A freshly added user logs in and goes from the home screen to the personal
 * screen, then to settings, where they press exit and confirm. The test then checks the login
 * screen that gets started and the stored user_info preferences. The password must be gone
 * everywhere, while a newly built login screen still fills in the user name.
 */
package com.dd.dds.android.doctor.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.LoginActivity;
import com.dd.dds.android.doctor.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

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
	public void loggingOutDropsTheStoredPasswordAndBringsBackTheLoginScreen() throws Exception {
		server.addUser("13800000008", "secret1", "周八");
		MainActivity home = TestApp.login("13800000008", "secret1");
		home.findViewById(R.id.btn_index).performClick();
		MineActivity mine = TestApp.next(home);
		mine.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = TestApp.next(mine);
		setting.findViewById(R.id.bt_exit).performClick();
		// The exit button only opens a confirmation dialog, and the logout runs from that dialog's
		// positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// peekNextStartedActivity leaves the intent queued, so TestApp.next on the following line
		// can still take it once the start has happened.
		TestApp.waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);

		LoginActivity login = TestApp.next(setting);
		assertEquals(1, login.getIntent().getIntExtra("FromSettingActivity", -1));
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		assertFalse(login.getSharedPreferences("user_info", Context.MODE_PRIVATE).contains("password"));
		// Built with no intent extras, this login screen shows only what it restores from storage:
		// the user name survives and the password does not.
		LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000008", ((EditText) later.findViewById(R.id.et_userName)).getText().toString());
		assertEquals("", ((EditText) later.findViewById(R.id.et_password)).getText().toString());
	}
}
