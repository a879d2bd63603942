/*
 * Seeds one health record through AppContext.addHealFile, then edits it from the record list and
 * saves it again. The test first checks that the edit screen loads every field and the photo-type
 * grid, then changes the department, doctor and diagnosis through their picker screens. After the
 * save it waits for the list to show the new diagnosis and reads the stored record back from the
 * list adapter. Each test starts its own stub server and user, and stops the server afterwards.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.VoPhotoPath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Editing a record from the record list. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecordJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** An uploaded photo of the type 检查报告 (602), as the photo screen hands it back. */
	private static VoHRPhoto photo() throws Exception {
		// Each call rewrites report.jpg with a small 8x8 JPEG and uploads it again, so two calls
		// give two photo entries.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		VoPhotoPath uploaded = AppContext.getInstance().postPic(file, (short) 2);
		VoHRPhoto photo = new VoHRPhoto();
		// Copies the three paths the upload returned into the photo the record will hold.
		photo.setPath(uploaded.getPath());
		photo.setMinpath(uploaded.getMinpath());
		photo.setMaxpath(uploaded.getMaxpath());
		photo.setDictionaryid(602L);
		photo.setTag((short) 0);
		return photo;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void anEditedRecordLoadsItsFieldsAndSavesTheChanges() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		VoBasicInfo info = new VoBasicInfo();
		// The assertions later expect these ids to show as 杭州市第一人民医院, 心内科 and 王建国.
		info.setJztypeid(5071);
		info.setHospitalid(11L);
		info.setDepartmentid(111L);
		info.setDoctorid(501L);
		info.setContacter("张小三");
		VoHRPhoto head = photo();
		// The head photo carries itself plus a second upload in allPic, while only the head goes
		// into the single group. The grid's "检查报告(2)" label and the two saved photos come from
		// that allPic list.
		head.setAllPic(new ArrayList<VoHRPhoto>(Arrays.asList(head, photo())));
		List<List<VoHRPhoto>> photos = new ArrayList<List<VoHRPhoto>>();
		photos.add(new ArrayList<VoHRPhoto>(Arrays.asList(head)));
		AppContext.getInstance().addHealFile(-1L, "2024-05-06", "高血压", "头晕", info, photos);

		home.findViewById(R.id.r_healthrecord).performClick();
		HealthRecordsActivity records = TestApp.next(home);
		ListView list = (ListView) records.findViewById(R.id.lv_list);
		// Waits for the row showing 高血压, then clicks that row's edit button.
		Lists.waitForRow(records, R.id.lv_list, "高血压").findViewById(R.id.btn_edit).performClick();
		UpdateNewRecordActiy edit = TestApp.next(records);
		// The fields fill in after the edit screen loads, so the test waits on the hospital before
		// asserting the rest at once.
		TestApp.waitFor(() -> text(edit, R.id.tv_hospital).equals("杭州市第一人民医院"));
		assertEquals("2024-05-06", text(edit, R.id.tv_time));
		assertEquals("心内科", text(edit, R.id.tv_department));
		assertEquals("王建国", text(edit, R.id.tv_doctor));
		assertEquals("张小三", text(edit, R.id.tv_contact));
		assertEquals("头晕", text(edit, R.id.tv_bingqing));
		GridView grid = (GridView) edit.findViewById(R.id.my_gridview);
		// Builds the first grid cell straight from the adapter to read its type name and count.
		assertEquals("检查报告(2)", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_typename))
				.getText().toString());

		edit.findViewById(R.id.rl_department).performClick();
		// Picks the row with this text on the opened picker screen and returns to the edit screen.
		Lists.pick(TestApp.next(edit), R.id.depart_list, "内分泌科", edit);
		edit.findViewById(R.id.rl_jzdoctor).performClick();
		Lists.pick(TestApp.next(edit), R.id.depart_list, "李秀英", edit);
		edit.findViewById(R.id.rl_zhenduan).performClick();
		Activity diseases = TestApp.next(edit);
		((EditText) diseases.findViewById(R.id.et_msg_search)).setText("2型糖尿病");
		// Confirms the typed diagnosis before going back to the edit screen.
		diseases.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(diseases, edit);
		// On the edit screen this button saves; the screen finishes once the save is done.
		edit.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(edit::isFinishing);
		TestApp.back(edit, records);

		// Waiting for the new diagnosis confirms that the list has reloaded after the save.
		Lists.waitForRow(records, R.id.lv_list, "2型糖尿病");
		assertEquals(3, list.getAdapter().getCount());
		VoHealthrecord record = (VoHealthrecord) list.getAdapter().getItem(1);
		assertEquals("内分泌科", record.getDepartment());
		assertEquals("李秀英", record.getDoctorname());
		// The contact was never edited, so it must survive the save unchanged.
		assertEquals("张小三", record.getContacter());
		// Both photos from allPic are still there after editing the other fields.
		assertEquals(2, record.getHrphotos().size());
	}
}
