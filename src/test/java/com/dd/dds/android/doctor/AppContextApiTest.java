/*
 * Calls AppContext's server methods directly, each test against a freshly started stub server: a
 * tenant list must parse into VoTenantInfo objects matching the server's data, a call without
 * login must fail with the HTTP 403 message, and a call to a stopped server must fail with the
 * network message.
 */
package com.dd.dds.android.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dd.dds.android.doctor.dto.VoTenantInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** AppContext's calls, as the screens make them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AppContextApiTest {

	private StubServer server;
	private AppContext ac;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		ac = AppContext.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void tenantListComesBackAsTenantInfos() throws Exception {
		List<VoTenantInfo> tenants = ac.retrieveTenantList();
		// Compared with the server's own data rather than fixed values, so the test holds for
		// whatever tenants the stub holds.
		assertEquals(server.data.getJSONArray("tenants").size(), tenants.size());
		assertEquals(server.data.getJSONArray("tenants").getJSONObject(0).getString("tenantName"),
				tenants.get(0).getTenantName());
	}

	@Test
	public void aCallWithoutSessionEndsInHttp403AndTheUnLoginMessage() {
		try {
			ac.getmDoctor(1, 10);
			fail();
		} catch (AppException e) {
			assertEquals(AppException.http(403).getHumanMsg(), e.getHumanMsg());
		}
		// Besides throwing, the refused call must leave a message of what 3 queued on the unlogin
		// handler.
		assertTrue(ac.getUnLoginHandler().hasMessages(3));
	}

	@Test
	public void aServerThatIsNotThereEndsInANetworkError() {
		server.stop();
		try {
			ac.retrieveTenantList();
			fail();
		} catch (AppException e) {
			assertEquals(AppException.network(new java.io.IOException()).getHumanMsg(), e.getHumanMsg());
		}
	}
}
