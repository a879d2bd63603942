/*
 * Follows the forgotten-password path from the login screen. It enters a known phone on
 * FindPsActivity, reads the code the stub server issued for it and enters it to reach
 * ReEditPsActivity. It then sets a new password there and checks that the old password is refused
 * and the new one opens MainActivity.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindPsJobTest {

	private static final String PHONE = "13800000004";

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
	public void aForgottenPasswordIsResetWithACodeSentToTheKnownPhone() throws Exception {
		// The account must already exist, so the phone is one the server knows and will send a
		// code to.
		server.addUser(PHONE, "oldpass1", "李四");
		LoginActivity login = TestApp.loginScreen();
		login.findViewById(R.id.bt_forgetpws).performClick();
		FindPsActivity find = TestApp.next(login);
		((EditText) find.findViewById(R.id.et_phone)).setText(PHONE);
		find.findViewById(R.id.btn_yzm).performClick();
		// The code is read from the server instead of a message, once the request sent by the code
		// button has reached it.
		TestApp.waitFor(() -> server.code(PHONE) != null);
		((EditText) find.findViewById(R.id.et_yzm)).setText(server.code(PHONE));
		find.findViewById(R.id.btn_next).performClick();
		// The code is checked by the server off the main thread, so the next screen is only
		// started after its answer.
		TestApp.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);

		ReEditPsActivity reset = TestApp.next(find);
		((EditText) reset.findViewById(R.id.et_ps)).setText("newpass1");
		((EditText) reset.findViewById(R.id.et_reps)).setText("newpass1");
		reset.findViewById(R.id.btn_comfirm).performClick();
		// The reset screen finishes once the server has taken the new password.
		TestApp.waitFor(reset::isFinishing);

		// The text the login screen shows when the server refuses the account and password.
		assertEquals("用户名或密码错误", TestApp.loginRefused(PHONE, "oldpass1"));
		assertEquals(MainActivity.class, TestApp.login(PHONE, "newpass1").getClass());
	}
}
