/*
 * Tests the login flow under Robolectric, with a fresh stub server for each test and users added
 * through addUser. The tests cover several cases: the chosen service organisation is kept for the
 * next launch, and a user with a name reaches the home screen. A user without a name is sent to
 * the basic-details screen first, a wrong password is refused with the server's message, and the
 * login button enables only for valid input. The edit helper walks one field through its editor
 * screen and back, so a test can fill in details step by step.
 */
package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.mine.BasicMsgActivity;
import com.dd.dds.android.doctor.activity.mine.EditNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * Started in setUp and stopped in tearDown for each test.
	 */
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
	public void theChosenServiceOrganisationIsKeptForTheNextStart() throws Exception {
		server.addUser("13800000001", "secret1", "张三");
		LoginActivity first = TestApp.launch();
		ListView list = TestApp.tenants(first);
		JSONArray tenants = server.data.getJSONArray("tenants");
		assertEquals(tenants.size(), list.getAdapter().getCount());
		// Position 1 and id 1 pick the second organisation, the same index the expected name is
		// read from.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		String name = tenants.getJSONObject(1).getString("tenantName");
		assertEquals(name, text(first, R.id.tenantName));

		// A second launch must show the same name, which proves that the choice was stored and not
		// only displayed.
		LoginActivity again = TestApp.launch();
		assertEquals(name, text(again, R.id.tenantName));
		((EditText) again.findViewById(R.id.et_userName)).setText("13800000001");
		((EditText) again.findViewById(R.id.et_password)).setText("secret1");
		again.findViewById(R.id.btn_login).performClick();
		TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent, unlike the peek used in the wait.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aKnownUserWithANameReachesTheHomeScreen() throws Exception {
		server.addUser("13800000001", "secret1", "张三");
		Activity home = TestApp.login("13800000001", "secret1");
		assertEquals(MainActivity.class, home.getClass());
	}

	@Test
	public void aUserWithoutANameFillsItInAndThenReachesTheHomeScreen() throws Exception {
		// A null name makes this user one whose login stops at the basic-details screen instead of
		// home.
		server.addUser("13800000002", "secret2", null);
		BasicMsgActivity basic = TestApp.login("13800000002", "secret2");
		// The type extra is 1 when the basic-details screen is opened from login.
		assertEquals(1, basic.getIntent().getIntExtra("type", -1));
		// The phone field loads asynchronously, so it is awaited before the fields are edited.
		TestApp.waitFor(() -> "13800000002".equals(text(basic, R.id.tv_phone)));

		edit(basic, R.id.rl_accountname, "zhangsan2");
		edit(basic, R.id.rl_name, "张二");
		// The basic-details screen must show the value handed back by the editor.
		assertEquals("zhangsan2", text(basic, R.id.tv_accountname));
		basic.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(() -> shadowOf(basic).peekNextStartedActivity() != null);
		// Saving the details opens the home screen, which must then show the new name.
		MainActivity home = TestApp.next(basic);
		assertEquals("张二", text(home, R.id.tv_relationship));
		// the server keeps the name: the next login goes straight home
		assertEquals(MainActivity.class, TestApp.login("13800000002", "secret2").getClass());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
		server.addUser("13800000001", "secret1", "张三");
		// loginRefused returns the message that the login screen shows.
		assertEquals("用户名或密码错误", TestApp.loginRefused("13800000001", "wrong12"));
	}

	@Test
	public void theLoginButtonWaitsForAnAccountAndAPasswordOfSixCharacters() {
		LoginActivity login = TestApp.launch();
		EditText account = login.findViewById(R.id.et_userName);
		EditText password = login.findViewById(R.id.et_password);
		Button button = login.findViewById(R.id.btn_login);
		// The button stays disabled until both fields qualify: a six-character password alone is
		// not enough, and shortening it to five characters disables the button again.
		assertFalse(button.isEnabled());
		password.setText("123456");
		assertFalse(button.isEnabled());
		account.setText("13800000001");
		assertTrue(button.isEnabled());
		password.setText("12345");
		assertFalse(button.isEnabled());
	}

	/** Opens the field's editor from the basic-details screen, types the value, saves and hands the result back. */
	private static void edit(BasicMsgActivity basic, int row, String value) throws Exception {
		// row is the clickable row that opens the editor for one field.
		basic.findViewById(row).performClick();
		EditNameActivity editor = TestApp.next(basic);
		((EditText) editor.findViewById(R.id.userName)).setText(value);
		editor.findViewById(R.id.btn_refresh).performClick();
		// Saving is asynchronous, so the editor is awaited until it is finishing before its result
		// goes back.
		TestApp.waitFor(editor::isFinishing);
		TestApp.back(editor, basic);
	}

	/**
	 * Same cast as elsewhere: the id must name a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
