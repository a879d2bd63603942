/*
 * Tests registration under Robolectric against a fresh stub server per test. The codeSent helper
 * goes from the login screen to the register screen, picks an organisation and asks for a code for
 * PHONE, and each test continues from there. server.code(PHONE) reads the code the stub server
 * generated, and passTime moves the server's clock forward. Toast counts serve as progress
 * markers: codeSent ends with one toast, and each refused code adds one more.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.mine.BasicMsgActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	/**
	 * No user with this number is added in this class, so registration starts from an unknown
	 * account.
	 */
	private static final String PHONE = "13900000003";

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
	public void aNewUserRegistersWithAnInviteCodeAndLogsIn() throws Exception {
		RegisterActivity register = codeSent();
		register.findViewById(R.id.tv_writecode).performClick();
		// The invite code is typed into the latest dialog, the one the tv_writecode click opened.
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.edit_user_comment).setText("DP1001");
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// The invite code appears with its label prefix once the dialog is confirmed.
		TestApp.waitFor(() -> "邀请码-DP1001".equals(text(register, R.id.tv_code)));

		((EditText) register.findViewById(R.id.et_yzm)).setText(server.code(PHONE));
		// The code the server actually generated is entered, so it must be accepted and lead to
		// the password screen.
		register.findViewById(R.id.btn_next).performClick();
		TestApp.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		SetPasswordActivity setPassword = TestApp.next(register);
		((EditText) setPassword.findViewById(R.id.et_ps)).setText("newpass1");
		((EditText) setPassword.findViewById(R.id.et_reps)).setText("newpass1");
		setPassword.findViewById(R.id.btn_comfirm).performClick();
		TestApp.waitFor(() -> shadowOf(setPassword).peekNextStartedActivity() != null);

		// back at the login screen with the new account filled in; the new user has no name yet
		LoginActivity login = TestApp.next(setPassword);
		// The login screen comes back with the new number already filled in, so login is clicked
		// without typing it.
		assertEquals(PHONE, text(login, R.id.et_userName));
		login.findViewById(R.id.btn_login).performClick();
		TestApp.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Having no name, the new user is sent to the basic-details screen rather than home.
		BasicMsgActivity basic = TestApp.next(login);
		TestApp.waitFor(() -> PHONE.equals(text(basic, R.id.tv_phone)));
		// The invite code given at registration must show on the details screen.
		assertEquals("DP1001", text(basic, R.id.tv_yqm));
	}

	@Test
	public void theCodeButtonCountsDownAMinuteAndThenOffersToSendAgain() throws Exception {
		RegisterActivity register = codeSent();
		Button button = register.findViewById(R.id.btn_yzm);
		// The button text ends with the seconds unit once the countdown has started.
		TestApp.waitFor(() -> button.getText().toString().endsWith("秒"));
		assertFalse(button.isClickable());
		assertFalse(register.findViewById(R.id.et_phone).isEnabled());
		// 61 seconds of main-looper time covers the full minute and one more second, so the final
		// tick has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", button.getText().toString());
		assertTrue(button.isClickable());
		assertTrue(register.findViewById(R.id.et_phone).isEnabled());
	}

	@Test
	public void aWrongOrExpiredCodeIsRefused() throws Exception {
		RegisterActivity register = codeSent();
		String code = server.code(PHONE);
		EditText field = register.findViewById(R.id.et_yzm);
		// Picks a six-digit code certain to differ from the real one: 000001 if the real code is
		// 000000, otherwise 000000.
		field.setText(code.equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.btn_next).performClick();
		// The count reaches 2 because codeSent already showed one toast.
		TestApp.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

		// Eleven minutes on the server's clock must expire the code, so even the correct code is
		// now refused.
		server.passTime(11 * 60 * 1000);
		field.setText(code);
		register.findViewById(R.id.btn_next).performClick();
		TestApp.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		// Neither attempt may start another screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/** From the login screen: the register screen, organisation picked, a code sent to PHONE (one toast shown). */
	private RegisterActivity codeSent() throws Exception {
		// Clicking btn_refresh on the login screen opens the register screen.
		LoginActivity login = TestApp.loginScreen();
		login.findViewById(R.id.btn_refresh).performClick();
		RegisterActivity register = TestApp.next(login);
		ListView tenants = TestApp.tenants(register);
		// Position and id 0 pick the first organisation.
		tenants.performItemClick(tenants.getAdapter().getView(0, null, tenants), 0, 0);
		((EditText) register.findViewById(R.id.et_phone)).setText(PHONE);
		register.findViewById(R.id.btn_yzm).performClick();
		// Waits for both the server's code and the first toast, so the toast counts in the tests
		// start from one.
		TestApp.waitFor(() -> server.code(PHONE) != null && ShadowToast.shownToastCount() == 1);
		return register;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
