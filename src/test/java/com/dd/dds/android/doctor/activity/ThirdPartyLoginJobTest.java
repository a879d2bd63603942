/*
 * Tests third-party login under Robolectric. Without an account set, the login fails with a toast.
 * With a QQ account set through ShareSDK.setAccount, the first login leads to binding a phone
 * number, and the second goes straight home. tearDown clears the QQ account so no account carries
 * over into another test.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginJobTest {

	/**
	 * The phone the QQ account is bound to; the user is added with it in the binding test.
	 */
	private static final String PHONE = "13800000005";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
	}

	@After
	public void tearDown() {
		// Clears the QQ account before the server stops, so the next test starts without one.
		ShareSDK.setAccount(QQ.NAME, null);
		server.stop();
	}

	@Test
	public void withoutAnAccountTheScreenSaysAuthorisationFailed() {
		LoginActivity login = TestApp.loginScreen();
		// No account has been set for this click, so authorisation must fail with a toast and
		// start nothing.
		login.findViewById(R.id.iv_sinaWb).performClick();
		TestApp.waitFor(() -> "授权失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anUnknownAccountIsBoundToAPhoneAndThenGoesStraightHome() throws Exception {
		// The phone belongs to an existing user, so binding links the QQ account to that user.
		server.addUser(PHONE, "secret1", "王五");
		ShareSDK.setAccount(QQ.NAME, "qq-42");
		LoginActivity login = TestApp.loginScreen();
		login.findViewById(R.id.iv_qq).performClick();
		TestApp.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		BindPhoneActivity bind = TestApp.next(login);
		// The bind screen receives the third-party account id set above.
		assertEquals("qq-42", bind.getIntent().getStringExtra("loginUserId"));

		((EditText) bind.findViewById(R.id.et_phone)).setText(PHONE);
		// Asks for a code; the wait below lasts until the stub server has one for the phone.
		bind.findViewById(R.id.btn_yzm).performClick();
		TestApp.waitFor(() -> server.code(PHONE) != null);
		((EditText) bind.findViewById(R.id.et_yzm)).setText(server.code(PHONE));
		bind.findViewById(R.id.btn_next).performClick();
		TestApp.waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, TestApp.next(bind).getClass());

		// A fresh login screen with the same QQ account must now go straight home, without the
		// bind screen.
		LoginActivity again = TestApp.loginScreen();
		again.findViewById(R.id.iv_qq).performClick();
		TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, TestApp.next(again).getClass());
	}
}
