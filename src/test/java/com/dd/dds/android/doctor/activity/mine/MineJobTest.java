/*
 * Covers the user's "mine" area against the stub server: routing from the mine and settings
 * screens, editing and saving the basic profile including a new picture, the checks
 * EditNameActivity makes for each kind of value, switches stored on the server and read back, the
 * about screen, feedback, and the list of followed doctors. setUp adds one user and keeps the
 * user's id, which the web page URLs and the feedback lookup use. mine(), edit and back take care
 * of navigation; back hands a finished screen's result to its caller. photo stands in for the
 * camera and the cropper by writing a real JPEG file where their intent asks.
 */
package com.dd.dds.android.doctor.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.Http;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.DateShowWebView;
import com.dd.dds.android.doctor.activity.alipay.MyAccountActiy;
import com.dd.dds.android.doctor.activity.FindPsActivity;
import com.dd.dds.android.doctor.activity.LoginActivity;
import com.dd.dds.android.doctor.activity.ReEditPsActivity;
import com.dd.dds.android.doctor.activity.UserAgrmentActity;
import com.dd.dds.android.doctor.activity.find.DoctorStationActivity;
import com.dd.dds.android.doctor.activity.guide.ViewPagerActivity;
import com.dd.dds.android.doctor.activity.service.ApplyFragActiy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

	private StubServer server;
	private long userId;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		userId = server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** From the home screen's "mine" button to the mine screen, once it shows the name from the server. */
	private MineActivity mine() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.btn_index).performClick();
		MineActivity mine = TestApp.next(home);
		// Waiting for the name means the profile has come from the server before a test goes on.
		TestApp.waitFor(() -> "张三".equals(text(mine, R.id.tv_name)));
		return mine;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the caller the result the finished screen set, as the system does. */
	private static void back(Activity caller, Activity done) {
		// Fails at once if the screen has not finished, instead of handing over a result that was
		// never set.
		assertTrue(done.isFinishing());
		TestApp.back(done, caller);
	}

	/** Plays the camera or the cropper: writes a size x size JPEG where the intent asks for its output. */
	private static void photo(Intent intent, int size) throws Exception {
		// The intent must carry EXTRA_OUTPUT as a file Uri; the folders are made first because the
		// target folder may not exist yet.
		File f = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		// Writes a size x size RGB image with javax.imageio, so for example 256 gives a
		// 256-pixel-wide picture that can be read back.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	@Test
	public void mineShowsMyNameAndEachEntryOpensItsScreen() throws Exception {
		MineActivity mine = mine();
		// Each row pairs an entry's view id with the screen it must start; taking each intent out
		// of the queue leaves the next check only the start that follows.
		Object[][] entries = { { R.id.rl_mine, BasicMsgActivity.class }, { R.id.rl_account, MyAccountActiy.class },
				{ R.id.rl_addnotes, ApplyFragActiy.class }, { R.id.rl_consult_history, ConsultHistoryActivity.class },
				{ R.id.rl_setting, SettingActivity.class }, { R.id.rl_collection, MycollectionActivity.class },
				{ R.id.rl_opinion, FeedBackActivity.class }, { R.id.rl_about, AboutActivity.class } };
		for (Object[] e : entries) {
			mine.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		mine.findViewById(R.id.rl_mine).performClick();
		// rl_mine and rl_consult_history pass different type extras, 0 and 1.
		assertEquals(0, shadowOf(mine).getNextStartedActivity().getIntExtra("type", -1));
		mine.findViewById(R.id.rl_consult_history).performClick();
		assertEquals(1, shadowOf(mine).getNextStartedActivity().getIntExtra("type", -1));
		// The web pages: medical records, health assessment, assessment report, on the server address.
		int[] pages = { R.id.rl_medicalrecords, R.id.rl_healthassessment, R.id.rl_pgbg };
		String[] urls = { "wx/physicalrecordslist.jsp", "wx/questionnairelist.jsp", "wx/assessreportlist.jsp" };
		for (int i = 0; i < pages.length; i++) {
			mine.findViewById(pages[i]).performClick();
			DateShowWebView web = TestApp.next(mine);
			// The URL is the server base plus the page, then the user's id and the percent-encoded
			// user name as accountid and accountname.
			assertEquals(server.base() + urls[i] + "?accountid=" + userId + "&accountname=%E5%BC%A0%E4%B8%89",
					shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
			// The stub serves each of the three pages with 200.
			assertEquals(200, Http.status(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()));
		}
		// The other version of the screen shows the same and opens the courses for its collection entry.
		com.dd.dds.android.doctor.activity.service.MineActivity other = Robolectric
				.buildActivity(com.dd.dds.android.doctor.activity.service.MineActivity.class).setup().get();
		TestApp.waitFor(() -> "张三".equals(text(other, R.id.tv_name)));
		other.findViewById(R.id.rl_collection).performClick();
		Intent courses = shadowOf(other).getNextStartedActivity();
		// The class is named by a string, matching the component of the started intent.
		assertEquals("com.dd.dds.android.doctor.activity.service.DoctorClassActivity", courses.getComponent().getClassName());
		assertEquals(1, courses.getIntExtra("type", -1));
	}

	private static void edit(BasicMsgActivity basic, int row, String value) throws Exception {
		basic.findViewById(row).performClick();
		// Each call opens a new edit screen; once it finishes, back passes its result to the basic
		// screen so the edited value shows.
		EditNameActivity edit = TestApp.next(basic);
		((EditText) edit.findViewById(R.id.userName)).setText(value);
		edit.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(edit::isFinishing);
		back(basic, edit);
	}

	@Test
	public void basicInformationIsEditedSavedAndReadBackWithTheNewPicture() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_mine).performClick();
		BasicMsgActivity basic = TestApp.next(mine);
		// The phone appearing shows the profile has loaded before any field is edited.
		TestApp.waitFor(() -> "13800000001".equals(text(basic, R.id.tv_phone)));
		edit(basic, R.id.rl_accountname, "zhangsan01");
		edit(basic, R.id.rl_name, "李四");
		edit(basic, R.id.rl_idcard, "11010519491231002X");
		edit(basic, R.id.rl_email, "lisi@example.com");
		basic.findViewById(R.id.rl_sex).performClick();
		ChoiseSexActiy sex = TestApp.next(basic);
		sex.findViewById(R.id.cb_woman).performClick();
		sex.findViewById(R.id.btn_refresh).performClick();
		back(basic, sex);
		// The choice shows on the basic screen only once back has passed the sex screen's result.
		assertEquals("女", text(basic, R.id.tv_sexs));

		// A new picture: taken, cropped, shown.
		basic.findViewById(R.id.iv_avatar).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_photo).performClick();
		Intent camera = shadowOf(basic).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		photo(camera, 400);
		// RESULT_OK for the camera makes the basic screen start the cropper next.
		shadowOf(basic).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(basic).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		photo(crop, 256);
		shadowOf(basic).receiveResult(crop, Activity.RESULT_OK, null);
		// The cropper's picture is 256 pixels wide and the camera's is 400, so a width of 256
		// shows the cropped file is the one on display.
		assertEquals(256, ((BitmapDrawable) ((ImageView) basic.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap()
				.getWidth());

		basic.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(basic::isFinishing);
		// getIntro can throw a checked exception, which the lambda turns into an AssertionError; a
		// portrait being set shows the save has reached the server.
		TestApp.waitFor(() -> {
			try {
				return AppContext.getInstance().getIntro().getPortrait() != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		back(mine, basic);
		TestApp.waitFor(() -> "李四".equals(text(mine, R.id.tv_name)));
		// The account name shows after a "用户名:" prefix on the mine screen.
		assertEquals("用户名:zhangsan01", text(mine, R.id.tv_acountname));
		TestApp.waitFor(() -> ((ImageView) mine.findViewById(R.id.iv_avatar)).getDrawable() instanceof BitmapDrawable);

		// A new basic screen loads everything from the server again, so each saved value is
		// checked as read back.
		mine.findViewById(R.id.rl_mine).performClick();
		BasicMsgActivity again = TestApp.next(mine);
		TestApp.waitFor(() -> "李四".equals(text(again, R.id.tv_name)));
		assertEquals("zhangsan01", text(again, R.id.tv_accountname));
		assertEquals("女", text(again, R.id.tv_sexs));
		assertEquals("11010519491231002X", text(again, R.id.tv_idcard));
		assertEquals("lisi@example.com", text(again, R.id.tv_email));
	}

	@Test
	public void editNameChecksEachKindOfValue() throws Exception {
		// The second user's phone number is the taken user name in the type 4 cases.
		server.addUser("13800000002", "secret2", "王五");
		TestApp.login("13800000001", "secret1");
		Object[][] cases = { // type, value, the message of a refusal (null: accepted), result code
				{ 0, "张", "姓名长度在2-12之间", 0 }, { 0, "张3", "只能输入中英文", 0 }, { 0, "张三丰", null, 16 },
				{ 4, "abc12", "用户名长度在6-20位", 0 }, { 4, "abc_123", "只能输入英文和数字", 0 },
				{ 4, "13800000002", "该用户名已存在", 0 }, { 4, "zhangsan01", null, 15 },
				{ 6, "110105194912310021", "您填写的身份证号码有误，请重新输入!", 0 }, { 6, "11010519491231002X", null, 19 },
				{ 7, "lisi@example", "邮箱格式不正确!", 0 }, { 7, "lisi@example.com", null, 20 },
				{ 9, "", "紧急联系电话不能为空", 0 }, { 9, "12345", "请填写正确的紧急联系电话或手机号", 0 },
				{ 9, "0571-88886666", null, 9 } };
		for (Object[] c : cases) {
			// A new screen for each case, so nothing typed in an earlier case is still there.
			EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), EditNameActivity.class).putExtra("type", (Integer) c[0]))
					.setup().get();
			// Resetting toasts makes the wait below see only this case's toast.
			ShadowToast.reset();
			((EditText) edit.findViewById(R.id.userName)).setText((String) c[1]);
			edit.findViewById(R.id.btn_refresh).performClick();
			if (c[2] != null) {
				TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
				assertEquals(c[2], ShadowToast.getTextOfLatestToast());
				// A refused value leaves the screen open.
				assertFalse(edit.isFinishing());
			} else {
				TestApp.waitFor(edit::isFinishing);
				assertEquals(c[3], shadowOf(edit).getResultCode());
			}
		}
	}

	@Test
	public void settingsEntriesOpenTheirScreens() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = TestApp.next(mine);
		setting.findViewById(R.id.rl_account_set).performClick();
		AccountSetActivity account = TestApp.next(setting);
		account.findViewById(R.id.rl_reset_psw).performClick();
		Intent password = shadowOf(account).getNextStartedActivity();
		assertEquals(ReEditPsActivity.class.getName(), password.getComponent().getClassName());
		// The two entries tell their screens how they were opened: accountSet 1 for the password
		// and bindphone 1 with tenantcode "1001" for the phone.
		assertEquals(1, password.getIntExtra("accountSet", -1));
		account.findViewById(R.id.rl_reset_mob).performClick();
		Intent phone = shadowOf(account).getNextStartedActivity();
		assertEquals(FindPsActivity.class.getName(), phone.getComponent().getClassName());
		assertEquals(1, phone.getIntExtra("bindphone", -1));
		assertEquals("1001", phone.getStringExtra("tenantcode"));
		Object[][] entries = { { R.id.rl_msg_set, MsgSetActivity.class }, { R.id.rl_record_set, RecordSetActivity.class },
				{ R.id.rl_about, AboutActivity.class } };
		for (Object[] e : entries) {
			setting.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}
		setting.findViewById(R.id.bt_exit).performClick();
		// Exit only shows a dialog here; the test does not confirm it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static CheckBox switchOf(Activity a, int row) {
		// The lookup is limited to the row, since every switch row holds a cb_switch with the same
		// id.
		return (CheckBox) a.findViewById(row).findViewById(R.id.cb_switch);
	}

	@Test
	public void switchesReadBackTheSameOnTheNextVisit() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_setting).performClick();
		SettingActivity setting = TestApp.next(mine);
		setting.findViewById(R.id.rl_msg_set).performClick();
		MsgSetActivity msg = TestApp.next(setting);
		// pt_msg being checked shows the switches have loaded from the server before one is
		// changed.
		TestApp.waitFor(() -> switchOf(msg, R.id.pt_msg).isChecked());
		assertTrue(switchOf(msg, R.id.ysxx_remind).isChecked());
		switchOf(msg, R.id.ysxx_remind).performClick();
		setting.findViewById(R.id.rl_record_set).performClick();
		RecordSetActivity record = TestApp.next(setting);
		TestApp.waitFor(() -> ((RadioButton) record.findViewById(R.id.rb_alldoctor)).isChecked());
		((RadioButton) record.findViewById(R.id.rb_minedoctor)).performClick();
		AppContext ac = AppContext.getInstance();
		TestApp.waitFor(() -> {
			try {
				// The wait passes once the stored states read back as 0 and 2, the two values the
				// test expects after turning off the reminder and choosing minedoctor.
				return ac.getCheckState((short) 1).get(1).getValue() == 0 && ac.getCheckState((short) 5).get(0).getValue() == 2;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		setting.findViewById(R.id.rl_msg_set).performClick();
		MsgSetActivity msgAgain = TestApp.next(setting);
		TestApp.waitFor(() -> switchOf(msgAgain, R.id.pt_msg).isChecked());
		// The reminder turned off stays off on the next visit, while jh_remind, left alone, is
		// still on.
		assertFalse(switchOf(msgAgain, R.id.ysxx_remind).isChecked());
		assertTrue(switchOf(msgAgain, R.id.jh_remind).isChecked());
		setting.findViewById(R.id.rl_record_set).performClick();
		RecordSetActivity recordAgain = TestApp.next(setting);
		TestApp.waitFor(() -> ((RadioButton) recordAgain.findViewById(R.id.rb_minedoctor)).isChecked());
		assertFalse(((RadioButton) recordAgain.findViewById(R.id.rb_alldoctor)).isChecked());
	}

	@Test
	public void aboutShowsTheVersionTheGuideTheAgreementHelpRatingAndUpdates() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_about).performClick();
		AboutActivity about = TestApp.next(mine);
		assertEquals("1.0", text(about, R.id.tv_version));

		about.findViewById(R.id.rl_welcome).performClick();
		ViewPagerActivity guide = TestApp.next(about);
		// The about extra tells the guide it was opened from the about screen.
		assertEquals(1, guide.getIntent().getIntExtra("about", -1));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_activity);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Running the main looper lets the move to the last page finish before tvInNew is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.tvInNew).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		about.findViewById(R.id.rl_yhxy).performClick();
		UserAgrmentActity agreement = TestApp.next(about);
		assertEquals("用户协议", text(agreement, R.id.ll_title));
		about.findViewById(R.id.rl_usehelp).performClick();
		UseHelpActivity help = TestApp.next(about);
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help.html").read() > 0);

		// Rating: no app store answers the market link here.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.rl_assess).performClick();
		assertEquals("本机暂未安装可以评价的应用市场！", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// The server's version 2 is newer than the package's 1: the download prompt.
		about.findViewById(R.id.rl_update).performClick();
		// The version check answers later, so the dialog is waited for.
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted, so the download intent has been started before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.base() + "app/patient-2.0.apk", download.getDataString());
		// Not newer: up to date.
		server.data.getJSONObject("version").put("versionCode", 1);
		ShadowToast.reset();
		about.findViewById(R.id.rl_update).performClick();
		TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentOnlyWithTextAndStoredOnTheServer() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_opinion).performClick();
		FeedBackActivity feedback = TestApp.next(mine);
		EditText text = (EditText) feedback.findViewById(R.id.et_feedback);
		View send = feedback.findViewById(R.id.btn_save);
		// The send button is enabled only while the text is not empty, and it is disabled again
		// when the text is cleared.
		assertFalse(send.isEnabled());
		text.setText("希望增加夜间模式");
		assertTrue(send.isEnabled());
		text.setText("");
		assertFalse(send.isEnabled());
		text.setText("希望增加夜间模式");
		send.performClick();
		TestApp.waitFor(feedback::isFinishing);
		// The server stores exactly one feedback entry for this user, the text sent.
		assertEquals(Arrays.asList("希望增加夜间模式"), server.feedback(userId));
	}

	@Test
	public void myDoctorsListsTheDoctorsIFollowEachOpeningItsStation() throws Exception {
		server.acceptAttention(userId, 501);
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.r_mydoctor).performClick();
		MyDoctorActivity doctors = TestApp.next(home);
		ListView list = (ListView) doctors.findViewById(R.id.doctor_list);
		// The wrapped adapter has no header, so index 0 is the first doctor with no offset.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestApp.waitFor(() -> rows.getCount() == 1);
		View row = rows.getView(0, null, list);
		assertEquals("王建国", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.performClick();
		Intent station = shadowOf(doctors).getNextStartedActivity();
		assertEquals(DoctorStationActivity.class.getName(), station.getComponent().getClassName());
		// The station is told it was opened from my doctors through jumpType 3, and which doctor
		// to load through doctorId and doctorName.
		assertEquals(3, station.getIntExtra("jumpType", -1));
		assertEquals(501L, station.getLongExtra("doctorId", -1));
		assertEquals("王建国", station.getStringExtra("doctorName"));
	}
}
