/*
 * Robolectric job tests for the family-member screens, each starting from a logged-in home. Adding
 * a member chains three screens, which the helpers wrap. The family list opens the phone screen,
 * which takes an emergency contact and an optional verified mobile. The phone screen opens the
 * member form, which gets its relation, name and other fields from sub-screens. Saving finishes
 * the form and the old list, and a new list shows the member. Other tests cover refused input,
 * deleting a member, and switching the home to a member.
 */
package com.dd.dds.android.doctor.activity.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.MainActivity;
import com.dd.dds.android.doctor.dto.VoPatientfamily;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobTest {

	private StubServer server;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
		// Logging in during setup means every test starts from the home screen.
		home = TestApp.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Reads through the decor view, so an Activity can be passed where a view is expected.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Home, its family name; waits for the list (rows after the list's header). */
	private FamilyMemberActiy family() throws Exception {
		// The name on the home screen is the entry to the family list.
		home.findViewById(R.id.tv_relationship).performClick();
		FamilyMemberActiy family = TestApp.next(home);
		waitForRows(family, 1);
		return family;
	}

	private static void waitForRows(FamilyMemberActiy family, int n) {
		ListView list = family.findViewById(R.id.family_list);
		// The adapter holds two rows beyond the members, so one member means a count of 3.
		TestApp.waitFor(() -> list.getAdapter().getCount() == n + 2);
	}

	private static View row(FamilyMemberActiy family, int i) {
		ListView list = family.findViewById(R.id.family_list);
		// Member i sits at position i + 1, after the header row.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** The family screen's add, the contact (and a mobile, with its code); returns the form. */
	private ImproveMsgActiy addForm(FamilyMemberActiy family, String contact, String mobile) throws Exception {
		// rl_refresh on the family list starts the phone screen, the first step of an add.
		family.findViewById(R.id.rl_refresh).performClick();
		Activity phone = TestApp.next(family);
		((TextView) phone.findViewById(R.id.et_emergency)).setText(contact);
		// With a mobile, a code is requested first. The test waits until the server has issued it
		// and the code field is enabled, then types it in.
		if (mobile != null) {
			((TextView) phone.findViewById(R.id.et_phone)).setText(mobile);
			phone.findViewById(R.id.btn_yzm).performClick();
			TestApp.waitFor(() -> server.code(mobile) != null && phone.findViewById(R.id.et_yzm).isEnabled());
			((TextView) phone.findViewById(R.id.et_yzm)).setText(server.code(mobile));
		}
		phone.findViewById(R.id.btn_next).performClick();
		// The form starts asynchronously after next, so the test waits for a queued intent before
		// moving on.
		TestApp.waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
		return TestApp.next(phone);
	}

	/** On the form: the relation screen, the row of this relation; returns that screen. */
	private static Activity relation(ImproveMsgActiy form, int index) throws Exception {
		form.findViewById(R.id.rl_relation).performClick();
		Activity relation = TestApp.next(form);
		ListView list = relation.findViewById(R.id.lv_relationship);
		// The row view is passed along with its index, so the screen's item click handler gets a
		// real row.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		return relation;
	}

	/** Picks the relation and hands it back to the form once the server has found it free. */
	private static void pickRelation(ImproveMsgActiy form, int index) throws Exception {
		Activity relation = relation(form, index);
		// The relation screen only finishes once the server has found the relation free. A taken
		// relation keeps it open, as the second test shows.
		TestApp.waitFor(relation::isFinishing);
		TestApp.back(relation, form);
	}

	/** On the form: the name screen, the name, save. */
	private static void enterName(ImproveMsgActiy form, String name) throws Exception {
		form.findViewById(R.id.rl_name).performClick();
		Activity edit = TestApp.next(form);
		((TextView) edit.findViewById(R.id.userName)).setText(name);
		edit.findViewById(R.id.btn_refresh).performClick();
		// Saving the name returns it to the form through the sub-screen's result.
		TestApp.back(edit, form);
	}

	/** Adds a member with a relation (its row on the relation screen) and a name only. */
	private void addMember(int relation, String name) throws Exception {
		// The static family screen is used here because an earlier save may have replaced the list
		// the test holds.
		ImproveMsgActiy form = addForm(FamilyMemberActiy.familyMemberActiy, "13900000009", null);
		pickRelation(form, relation);
		enterName(form, name);
		form.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(form::isFinishing);
		// Consumes the new list screen started by saving, so later helpers see the current
		// instance.
		TestApp.next(form);
	}

	@Test
	public void addAMemberWithEveryField() throws Exception {
		FamilyMemberActiy family = family();
		assertEquals("张三", text(row(family, 0), R.id.tv_name));
		ImproveMsgActiy form = addForm(family, "13900000009", "13900000002");

		pickRelation(form, 1);
		assertEquals("母亲", text(form, R.id.tv_relations));
		enterName(form, "李梅");
		form.findViewById(R.id.rl_sex).performClick();
		Activity sex = TestApp.next(form);
		sex.findViewById(R.id.cb_woman).performClick();
		sex.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(sex, form);
		form.findViewById(R.id.rl_birth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0: 1960, month 4, day 5 is 5 May, shown as 1960-05-05.
		date.updateDate(1960, 4, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> text(form, R.id.tv_birth).equals("1960-05-05"));

		// A picture from the album, cropped (the crop writes the file the form names).
		form.findViewById(R.id.im_avatar).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_album).performClick();
		// The album pick result is delivered first. The screen then starts a crop, whose output
		// the test writes itself.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// The crop does not run under Robolectric, so the file named by form.IMAGE_NAME is written
		// in external storage before the crop result arrives.
		Environment.getExternalStorageDirectory().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
				form.IMAGE_NAME))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());

		form.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(form::isFinishing);
		// Saving finishes the old list as well, and a new one is started in its place.
		assertTrue(family.isFinishing());
		FamilyMemberActiy list = TestApp.next(form);
		waitForRows(list, 2);
		View member = row(list, 1);
		assertEquals("李梅", text(member, R.id.tv_name));
		assertEquals("母亲", text(member, R.id.tv_releaship));
		assertEquals("13900000002", text(member, R.id.tv_account));
		// Member 1 plus the header row gives adapter position 2.
		VoPatientfamily saved = (VoPatientfamily) ((ListView) list.findViewById(R.id.family_list)).getAdapter()
				.getItem(2);
		// Picking cb_woman is stored as gender 2, which the member page below shows as 女.
		assertEquals(2, saved.getGender().shortValue());
		assertEquals("1960-05-05", new SimpleDateFormat("yyyy-MM-dd").format(saved.getBirthday()));
		assertEquals("13900000009", saved.getContact());
		assertNotNull(saved.getPortrait());

		// The other version of the member's page shows the same member.
		FamilyMemberNextActiy view = org.robolectric.Robolectric.buildActivity(FamilyMemberNextActiy.class,
				new Intent().putExtra("patientfamily", saved)).setup().get();
		assertEquals("李梅", text(view, R.id.tv_names));
		assertEquals("女", text(view, R.id.tv_sexs));
		assertEquals("母亲", text(view, R.id.tv_relations));
	}

	@Test
	public void aMissingRequiredFieldOrATakenRelationIsRefused() throws Exception {
		FamilyMemberActiy family = family();
		family.findViewById(R.id.rl_refresh).performClick();
		Activity phone = TestApp.next(family);
		((TextView) phone.findViewById(R.id.et_phone)).setText("13900000002");
		phone.findViewById(R.id.btn_next).performClick();
		// Without an emergency contact, next stops with a toast and starts nothing.
		assertEquals("请填写紧急联系电话", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(phone).peekNextStartedActivity());

		ImproveMsgActiy form = addForm(family, "13900000009", null);
		enterName(form, "张父");
		form.findViewById(R.id.btn_refresh).performClick();
		// A name alone is not enough; saving without a relation is refused.
		assertEquals("请选择成员关系", ShadowToast.getTextOfLatestToast());
		pickRelation(form, 0);
		form.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(form::isFinishing);
		FamilyMemberActiy list = TestApp.next(form);
		waitForRows(list, 2);

		// A second father: the relation screen refuses it and stays.
		ImproveMsgActiy second = addForm(list, "13900000009", null);
		Activity relation = relation(second, 0);
		// The refusal comes from the server, so the test waits for the toast before checking that
		// the screen is still open.
		TestApp.waitFor(() -> "该关系的家庭成员已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(relation.isFinishing());
	}

	@Test
	public void deleteAMember() throws Exception {
		family();
		addMember(3, "张小明");
		FamilyMemberActiy family = FamilyMemberActiy.familyMemberActiy;
		waitForRows(family, 2);
		// A long press on the member row asks for confirmation before deleting.
		row(family, 1).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(family, 1);
		// Reopening the list from home shows the deletion held on the server, not just in the old
		// adapter.
		waitForRows(family(), 1);
	}

	@Test
	public void switchToAMemberAndTheHomeShowsTheirName() throws Exception {
		family();
		addMember(3, "张小明");
		FamilyMemberActiy family = FamilyMemberActiy.familyMemberActiy;
		waitForRows(family, 2);
		// btn_change on a member row switches the home to that member and finishes the list.
		row(family, 1).findViewById(R.id.btn_change).performClick();
		TestApp.waitFor(family::isFinishing);
		MainActivity main = TestApp.next(family);
		assertEquals("张小明", text(main, R.id.tv_relationship));
	}
}
