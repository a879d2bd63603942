package com.dd.dds.android.doctor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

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
	public void aKnownUserWithANameReachesTheHomeScreen() throws Exception {
		server.addUser("13800000001", "secret1", "张三");
		Activity home = TestApp.login("13800000001", "secret1");
		assertEquals(MainActivity.class, home.getClass());
	}
}
