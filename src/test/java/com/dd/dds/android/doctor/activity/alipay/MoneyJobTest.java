/*
 * Tests the money screens under Robolectric: balance, recharge, paying for a consultation, Alipay
 * binding and the money details. setUp starts a fresh stub server, adds a user and logs in, and
 * the helpers walk from home to the account screen, the recharge screen and the payment screen.
 * PayTask.setNextPaid and AuthTask.setNextAuthorized set whether the next payment or authorisation
 * succeeds, and tearDown sets both back to false. The tests expect doctor 501 to cost 20.0, so the
 * balances they check follow from that price.
 */
package com.dd.dds.android.doctor.activity.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.family.ServiceDetailActiy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobTest {

	/**
	 * Fresh per test; stopped in tearDown after the payment settings are reset.
	 */
	private StubServer server;
	/**
	 * The id of the logged-in user, needed when the server records that a doctor accepted this
	 * user.
	 */
	private long user;
	/**
	 * The home screen from setUp's login; every helper starts its navigation here.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		user = server.addUser("13800000001", "secret1", "张三");
		home = TestApp.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		PayTask.setNextPaid(false);
		AuthTask.setNextAuthorized(false);
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home, its header's left button (mine), "my account"; waits for the balance. */
	private MyAccountActiy account() throws Exception {
		home.findViewById(R.id.btn_index).performClick();
		Activity mine = TestApp.next(home);
		mine.findViewById(R.id.rl_account).performClick();
		MyAccountActiy account = TestApp.next(mine);
		// The balance loads asynchronously and is blank until it arrives.
		TestApp.waitFor(() -> !text(account, R.id.tv_money).isEmpty());
		return account;
	}

	/** From the account screen: recharge, enter the amount and pay; returns the recharge screen once answered. */
	private RechargeActiy recharge(MyAccountActiy account, String amount) throws Exception {
		account.findViewById(R.id.rl_recharge).performClick();
		RechargeActiy recharge = TestApp.next(account);
		((TextView) recharge.findViewById(R.id.et_money)).setText(amount);
		recharge.findViewById(R.id.btn_comfirm).performClick();
		// Waits for either outcome: a paid recharge finishes the screen, while an unpaid one stays
		// open and writes a tip.
		TestApp.waitFor(() -> recharge.isFinishing() || !text(recharge, R.id.tips).isEmpty());
		return recharge;
	}

	/**
	 * Home, find a doctor by name, the doctor's station (once its price has come), consult: the payment screen
	 * once it shows the balance. The doctor has accepted the user, as the station wants for a consultation.
	 */
	private PayMoenyActiy payScreen(long doctorId, String doctorName) throws Exception {
		// Without this acceptance the station would not allow a consultation.
		server.acceptAttention(user, doctorId);
		home.findViewById(R.id.r_find).performClick();
		Activity find = TestApp.next(home);
		((TextView) find.findViewById(R.id.et_find)).setText(doctorName);
		find.findViewById(R.id.bt_find).performClick();
		ListView doctors = find.findViewById(R.id.list_doctor);
		// Waits until the search list has at least three rows, then opens row index 1.
		TestApp.waitFor(() -> doctors.getAdapter().getCount() > 2);
		doctors.getAdapter().getView(1, null, doctors).performClick();
		Activity station = TestApp.next(find);
		// The station shows its consultation count, ending in the count unit, once the price data
		// has arrived.
		TestApp.waitFor(() -> text(station, R.id.tv_normalcount).endsWith("次"));
		station.findViewById(R.id.bt_chat).performClick();
		TestApp.waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
		PayMoenyActiy pay = TestApp.next(station);
		// The payment screen's balance is also loaded asynchronously.
		TestApp.waitFor(() -> !text(pay, R.id.tv_accountmoney).isEmpty());
		return pay;
	}

	@Test
	public void aBalanceAboveThePriceMakesTheOrderAndOpensTheChat() throws Exception {
		MyAccountActiy account = account();
		PayTask.setNextPaid(true);
		// A paid recharge of 50 gives a balance above the 20.0 price.
		TestApp.back(recharge(account, "50"), account);
		TestApp.waitFor(() -> text(account, R.id.tv_money).equals("50.00元"));

		PayMoenyActiy pay = payScreen(501, "王建国");
		assertEquals("王建国", text(pay, R.id.tv_doctorname));
		// The payment screen shows one decimal place ('50.0'), while the account screen shows two
		// places and a unit ('50.00元').
		assertEquals("50.0", text(pay, R.id.tv_accountmoney));
		assertEquals("20.0", text(pay, R.id.tv_realprice));
		// With 50.0 against a price of 20.0, the click orders instead of recharging.
		pay.findViewById(R.id.btn_paymoney).performClick();
		TestApp.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent chat = shadowOf(pay).getNextStartedActivity();
		assertEquals("com.dd.dds.android.doctor.activity.chat.ChatCloudActivity", chat.getComponent().getClassName());
		assertEquals("d3_501", chat.getStringExtra("toUserId"));
		assertEquals(501, chat.getLongExtra("doctorId", -1));
		// The order passes on commonid 1000 and the price as a string.
		assertEquals(1000, chat.getLongExtra("commonid", -1));
		assertEquals("20.0", chat.getStringExtra("commonPrice"));
		assertEquals("王建国", chat.getStringExtra("doctorName"));
		assertFalse(chat.getStringExtra("convid").isEmpty());
		// 50 minus 20 leaves 30.00元, read from a newly opened account screen.
		assertEquals("30.00元", text(account(), R.id.tv_money));
	}

	@Test
	public void aPaidRechargeAddsTheSumAndTheAccountReloadsIt() throws Exception {
		MyAccountActiy account = account();
		// A new user's balance starts at zero.
		assertEquals("0.00元", text(account, R.id.tv_money));
		PayTask.setNextPaid(true);
		RechargeActiy recharge = recharge(account, "50");
		assertTrue(recharge.isFinishing());
		// A paid recharge ends with result code 12, which the account screen receives.
		assertEquals(12, shadowOf(recharge).getResultCode());
		TestApp.back(recharge, account);
		TestApp.waitFor(() -> text(account, R.id.tv_money).equals("50.00元"));
	}

	@Test
	public void anUnpaidRechargeSaysSoAndLeavesTheBalance() throws Exception {
		MyAccountActiy account = account();
		PayTask.setNextPaid(true);
		TestApp.back(recharge(account, "30"), account);
		TestApp.waitFor(() -> text(account, R.id.tv_money).equals("30.00元"));

		// A preset amount, and the stand-in left as the app finds it: unpaid.
		account.findViewById(R.id.rl_recharge).performClick();
		RechargeActiy recharge = TestApp.next(account);
		// The preset button fills in 100 without typing.
		recharge.findViewById(R.id.btn_money100).performClick();
		assertEquals("100", text(recharge, R.id.et_money));
		recharge.findViewById(R.id.btn_comfirm).performClick();
		TestApp.waitFor(() -> !text(recharge, R.id.tips).isEmpty());
		assertEquals("支付未完成，余额未变", text(recharge, R.id.tips));
		// An unpaid recharge leaves the screen open with its tip.
		assertFalse(recharge.isFinishing());
		// The balance is still the 30 from the first recharge.
		assertEquals("30.00元", text(account(), R.id.tv_money));
	}

	@Test
	public void aBalanceBelowThePriceRechargesAndThePayScreenThenOrders() throws Exception {
		PayMoenyActiy pay = payScreen(501, "王建国");
		assertEquals("0.0", text(pay, R.id.tv_accountmoney));
		assertEquals("20.0", text(pay, R.id.tv_realprice));
		// A zero balance turns the pay button into a recharge button.
		assertEquals("立刻充值", text(pay, R.id.btn_paymoney));
		pay.findViewById(R.id.btn_paymoney).performClick();
		RechargeActiy recharge = TestApp.next(pay);
		((TextView) recharge.findViewById(R.id.et_money)).setText("20");
		PayTask.setNextPaid(true);
		recharge.findViewById(R.id.btn_comfirm).performClick();
		// A paid recharge finishes the screen; its result then goes back to the payment screen.
		TestApp.waitFor(recharge::isFinishing);

		// Back on the same pay screen: the balance is reloaded and an equal balance orders.
		TestApp.back(recharge, pay);
		// A recharge of 20 exactly matches the 20.0 price.
		TestApp.waitFor(() -> text(pay, R.id.tv_accountmoney).equals("20.0"));
		pay.findViewById(R.id.btn_paymoney).performClick();
		TestApp.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals("com.dd.dds.android.doctor.activity.chat.ChatCloudActivity",
				shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// 20 minus 20 leaves 0.00元.
		assertEquals("0.00元", text(account(), R.id.tv_money));
	}

	@Test
	public void bindingAnAlipayAccountFailsUnlessTheServiceAuthorizesIt() throws Exception {
		MyAccountActiy account = account();
		account.findViewById(R.id.rl_alipay).performClick();
		AlipayBindingActiy binding = TestApp.next(account);
		((TextView) binding.findViewById(R.id.et_zfb)).setText("zhangsan@example.com");
		binding.findViewById(R.id.btn_comfirm).performClick();
		TestApp.waitFor(() -> !text(binding, R.id.tips).isEmpty());
		// Without authorisation the binding fails and the screen stays open; the second click
		// repeats it with authorisation.
		assertEquals("绑定失败：支付宝绑定暂不可用", text(binding, R.id.tips));

		AuthTask.setNextAuthorized(true);
		binding.findViewById(R.id.btn_comfirm).performClick();
		TestApp.waitFor(() -> text(binding, R.id.tips).equals("绑定成功"));
	}

	@Test
	public void moneyDetailsListRechargesAndPaymentsAndOpenAnEntry() throws Exception {
		MyAccountActiy account = account();
		PayTask.setNextPaid(true);
		TestApp.back(recharge(account, "50"), account);
		TestApp.waitFor(() -> text(account, R.id.tv_money).equals("50.00元"));
		PayMoenyActiy pay = payScreen(501, "王建国");
		pay.findViewById(R.id.btn_paymoney).performClick();
		TestApp.waitFor(pay::isFinishing);

		account.findViewById(R.id.rl_cast).performClick();
		MoneyDetailActiy details = TestApp.next(account);
		ListView list = details.findViewById(R.id.lv_list);
		// The details first show the recharges, totalling 50.00元.
		TestApp.waitFor(() -> text(details, R.id.tv_totalmoney).equals("50.00元"));
		assertEquals(3, list.getAdapter().getCount()); // the list's header, one recharge, its footer
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("账户充值", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("50.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());

		// tv_srmx switches the list to payments, and the total becomes the 20.00元 paid.
		details.findViewById(R.id.tv_srmx).performClick();
		TestApp.waitFor(() -> text(details, R.id.tv_totalmoney).equals("20.00元"));
		assertEquals(3, list.getAdapter().getCount());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("图文咨询", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("王建国", ((TextView) row.findViewById(R.id.tv_patient)).getText().toString());
		// Opening the payment row shows the service detail, with the logged-in user as both buyer
		// and service object.
		row.performClick();
		ServiceDetailActiy detail = TestApp.next(details);
		assertEquals("图文咨询", text(detail, R.id.tv_services_name));
		assertEquals("20.00", text(detail, R.id.tv_sums));
		assertEquals("王建国", text(detail, R.id.tv_providers));
		assertEquals("张三", text(detail, R.id.tv_buyers));
		assertEquals("张三", text(detail, R.id.tv_service_objects));
	}
}
