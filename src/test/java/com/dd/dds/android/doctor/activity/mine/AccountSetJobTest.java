/*
 * Covers the account settings screen: changing the password twice and binding a new phone with a
 * code the stub server sends to it. Each test reaches the screen with accountSettings, which logs
 * in and walks from home through the user's page and settings. Results are checked by logging in
 * again: the old credentials are refused and the new ones open MainActivity.
 */
package com.dd.dds.android.doctor.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.FindPsActivity;
import com.dd.dds.android.doctor.activity.MainActivity;
import com.dd.dds.android.doctor.activity.ReEditPsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSetJobTest {

	private static final String PHONE = "13800000007";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser(PHONE, "secret1", "孙七");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theUserChangesThePasswordWhileLoggedIn() throws Exception {
		AccountSetActivity account = accountSettings();
		changePassword(account, "secret1", "secret22");
		// A second change takes the new password as the old one.
		changePassword(account, "secret22", "secret33");

		// The first password no longer works after two changes, and the last one does.
		assertEquals("用户名或密码错误", TestApp.loginRefused(PHONE, "secret1"));
		assertEquals(MainActivity.class, TestApp.login(PHONE, "secret33").getClass());
	}

	@Test
	public void theUserBindsANewPhoneWithACodeSentToIt() throws Exception {
		String newPhone = "13700000009";
		AccountSetActivity account = accountSettings();
		account.findViewById(R.id.rl_reset_mob).performClick();
		FindPsActivity find = TestApp.next(account);
		((EditText) find.findViewById(R.id.et_phone)).setText(newPhone);
		find.findViewById(R.id.btn_yzm).performClick();
		// server.code stays null until the stub has sent a code to that number, so polling it
		// waits for the send.
		TestApp.waitFor(() -> server.code(newPhone) != null);
		((EditText) find.findViewById(R.id.et_yzm)).setText(server.code(newPhone));
		find.findViewById(R.id.btn_next).performClick();
		// The screen finishing is taken as the binding being accepted.
		TestApp.waitFor(find::isFinishing);

		// The old number is refused with an unchanged password, so the new number replaced it
		// rather than being added.
		assertEquals("用户名或密码错误", TestApp.loginRefused(PHONE, "secret1"));
		assertEquals(MainActivity.class, TestApp.login(newPhone, "secret1").getClass());
	}

	/** Changes the password on the account settings' password screen and waits until it closes. */
	private static void changePassword(AccountSetActivity account, String old, String password) throws Exception {
		account.findViewById(R.id.rl_reset_psw).performClick();
		// Opens a new password screen on each call, so the second change starts from an empty
		// form.
		ReEditPsActivity change = TestApp.next(account);
		((EditText) change.findViewById(R.id.old_ps)).setText(old);
		((EditText) change.findViewById(R.id.et_ps)).setText(password);
		((EditText) change.findViewById(R.id.et_reps)).setText(password);
		// The same value goes into both new-password fields so the two match.
		change.findViewById(R.id.btn_comfirm).performClick();
		TestApp.waitFor(change::isFinishing);
	}

	/** Logged in: home, then the user's page, settings, account settings. */
	private static AccountSetActivity accountSettings() throws Exception {
		MainActivity home = TestApp.login(PHONE, "secret1");
		home.findViewById(R.id.btn_index).performClick();
		MineActivity mine = TestApp.next(home);
		mine.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = TestApp.next(mine);
		setting.findViewById(R.id.rl_account_set).performClick();
		return TestApp.next(setting);
	}
}
