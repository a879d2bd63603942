/*
 * Tests adding health records through the UI against a stub server. setUp logs in, opens the
 * record list, opens the add screen from it and waits for that screen's defaults, leaving records
 * and add shared by every helper and test. open, type and saveAndReturn chain the add screen with
 * the chooser and editor screens it launches and hand their results back. The tests cover a record
 * built from picked entries and one built from typed entries. A third checks that incomplete
 * records are refused, and that the examination type drops the doctor requirement.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Adding a health record from the record list, its fields picked on their screens or typed. */
@RunWith(RobolectricTestRunner.class)
public class AddHealthRecordJobTest {

	private StubServer server;
	private HealthRecordsActivity records;
	/**
	 * Each test starts on this screen, and open, type and saveAndReturn all act on it.
	 */
	private AddHealthRecordActiy add;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.r_healthrecord).performClick();
		records = TestApp.next(home);
		// On the list screen, btn_refresh opens the add screen rather than reloading the list.
		records.findViewById(R.id.btn_refresh).performClick();
		add = TestApp.next(records);
		// Tests begin only once the visit type row shows its default entry, so later text checks
		// do not race the screen's initial fill.
		TestApp.waitFor(() -> text(add, R.id.tv_jztype).equals("门诊"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the row of the add screen, follows the screen it opens, and returns it. */
	private <T extends Activity> T open(int row) throws Exception {
		add.findViewById(row).performClick();
		return TestApp.next(add);
	}

	/** Types into an edit screen and saves, handing its result back to the add screen. */
	private void type(Activity editor, int field, String value) {
		((EditText) editor.findViewById(field)).setText(value);
		editor.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(editor, add);
	}

	private void saveAndReturn() {
		add.findViewById(R.id.btn_refresh).performClick();
		// The add screen finishes only when a save is accepted, and handing back to the list
		// afterwards lets it show the new record.
		TestApp.waitFor(add::isFinishing);
		TestApp.back(add, records);
	}

	@Test
	public void aRecordWithPickedHospitalDepartmentDoctorAndDiseaseShowsInTheList() throws Exception {
		add.findViewById(R.id.rl_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument of updateDate is zero-based, so 2 appears as 03 in the text awaited
		// below.
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> text(add, R.id.tv_time).equals("2024-03-05"));
		add.findViewById(R.id.rl_leixing).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Position 1 picks the second entry of the type dialog, whose label the next line checks.
		types.performItemClick(null, 1, 1);
		assertEquals("住院", text(add, R.id.tv_jztype));

		Lists.pick(open(R.id.rl_hospital), R.id.list_hos, "杭州市第一人民医院", add);
		Lists.pick(open(R.id.rl_department), R.id.depart_list, "心内科", add);
		// The doctor chooser uses the same list id, depart_list, as the department chooser.
		Lists.pick(open(R.id.rl_jzdoctor), R.id.depart_list, "王建国", add);
		type(open(R.id.rl_contactway), R.id.userName, "13900000002");
		Activity diseases = open(R.id.rl_zhenduan);
		// A category row and then a disease row are clicked, and the add screen keeps only the
		// last, as the diagnosis assertion below shows.
		Lists.waitForRow(diseases, R.id.jibing_list, "心血管疾病").performClick();
		Lists.waitForRow(diseases, R.id.jibing_list, "高血压").performClick();
		TestApp.back(diseases, add);
		type(open(R.id.rl_bingqing), R.id.et_descript, "头晕两周");
		assertEquals("王建国", text(add, R.id.tv_doctor));
		assertEquals("高血压", text(add, R.id.tv_zhenduan));

		saveAndReturn();
		// The new row is found by its diagnosis text, then its content and date columns are
		// checked.
		View row = Lists.waitForRow(records, R.id.lv_list, "高血压");
		assertEquals("头晕两周", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("2024-03-05", ((TextView) row.findViewById(R.id.txt_date_time)).getText().toString());

		// A list row opens the same AddHealthRecordActiy class to show the record, so the test
		// waits for its hospital field to load before checking the rest.
		row.performClick();
		AddHealthRecordActiy look = TestApp.next(records);
		TestApp.waitFor(() -> text(look, R.id.tv_hospital).equals("杭州市第一人民医院"));
		assertEquals("住院", text(look, R.id.tv_jztype));
		assertEquals("心内科", text(look, R.id.tv_department));
		assertEquals("王建国", text(look, R.id.tv_doctor));
		assertEquals("13900000002", text(look, R.id.tv_contactway));
	}

	@Test
	public void aRecordWithTypedHospitalDepartmentDoctorAndDiagnosisShowsInTheList() throws Exception {
		Activity hospitals = open(R.id.rl_hospital);
		// Instead of picking a row, btn_refresh in the hospital chooser opens a free-text screen.
		// type is not used here because it hands back to add, while this screen was opened from
		// the chooser, yet its save still sets the hospital on add directly.
		hospitals.findViewById(R.id.btn_refresh).performClick();
		Activity hospital = TestApp.next(hospitals);
		((EditText) hospital.findViewById(R.id.userName)).setText("城北诊所");
		hospital.findViewById(R.id.btn_refresh).performClick();
		assertEquals("城北诊所", text(add, R.id.tv_hospital));
		type(open(R.id.rl_department), R.id.userName, "全科");
		type(open(R.id.rl_jzdoctor), R.id.userName, "赵医生");
		Activity diseases = open(R.id.rl_zhenduan);
		((EditText) diseases.findViewById(R.id.et_msg_search)).setText("偏头痛");
		diseases.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(diseases, add);

		saveAndReturn();
		Lists.waitForRow(records, R.id.lv_list, "偏头痛").performClick();
		AddHealthRecordActiy look = TestApp.next(records);
		TestApp.waitFor(() -> text(look, R.id.tv_hospital).equals("城北诊所"));
		assertEquals("全科", text(look, R.id.tv_department));
		assertEquals("赵医生", text(look, R.id.tv_doctor));
	}

	@Test
	public void aRecordLackingHospitalDepartmentOrDoctorIsRefusedButAnExaminationNeedsNoDoctor() throws Exception {
		// With nothing chosen yet, the save is refused with a toast.
		add.findViewById(R.id.btn_refresh).performClick();
		assertEquals("请完善基本信息！", ShadowToast.getTextOfLatestToast());
		Lists.pick(open(R.id.rl_hospital), R.id.list_hos, "杭州市第一人民医院", add);
		Lists.pick(open(R.id.rl_department), R.id.depart_list, "心内科", add);
		// The toast is reset so the next assertion can only pass on a new refusal, not on the
		// earlier toast.
		ShadowToast.reset();
		add.findViewById(R.id.btn_refresh).performClick();
		assertEquals("请完善基本信息！", ShadowToast.getTextOfLatestToast());
		// The add screen still not finishing shows the second save was refused too.
		assertFalse(add.isFinishing());

		add.findViewById(R.id.rl_leixing).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
		assertEquals(View.GONE, add.findViewById(R.id.rl_jzdoctor).getVisibility());
		type(open(R.id.rl_hospital), R.id.userName, "体检中心");
		type(open(R.id.rl_department), R.id.userName, "李主检");
		saveAndReturn();
		ListView list = (ListView) records.findViewById(R.id.lv_list);
		// This record has no diagnosis to find it by, so the test waits on the list's row count
		// instead.
		TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
	}
}
