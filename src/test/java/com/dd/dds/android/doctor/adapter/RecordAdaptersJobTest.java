/*
 * Checks DateAdapter, MainDateAdapter and BuildRecordAdapter directly, without opening a screen.
 * setUp starts a stub server, adds a user and logs in first, so the AppContext calls that follow
 * come after a login. The test saves three records with addHealFile and only the first gets an
 * uploaded photo. It reads them back with getHealthRecords and hands the list to the timeline
 * adapters inside a bare Robolectric Activity, whose shadow records any activity they start.
 * BuildRecordAdapter is fed one local file and one uploaded path.
 */
package com.dd.dds.android.doctor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.VoPhotoPath;
import com.dd.dds.android.doctor.photoview.ImagePagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The timeline and picture adapters that no screen of this version uses, given the user's records. */
@RunWith(RobolectricTestRunner.class)
public class RecordAdaptersJobTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
		TestApp.login("13800000001", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static File jpeg(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 16x16 JPEG so that both the upload and the image decoding have a file
			// to read.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Saves a record as the app does, each photo in a group of its own. */
	private static void save(String day, String diagnosis, VoHRPhoto... photos) throws Exception {
		VoBasicInfo info = new VoBasicInfo();
		info.setJztypeid(5071);
		info.setHospitalid(11L);
		info.setDepartmentid(111L);
		info.setDoctorid(501L);
		List<List<VoHRPhoto>> groups = new ArrayList<List<VoHRPhoto>>();
		// Puts each photo in a list of its own; with no photos, groups stays empty, as for 冠心病.
		for (VoHRPhoto p : photos)
			groups.add(new ArrayList<VoHRPhoto>(Arrays.asList(p)));
		AppContext.getInstance().addHealFile(-1L, day, diagnosis, "", info, groups);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theTimelinesShowTheRecordsAndTheirPhotosAndThePictureGridItsFiles() throws Exception {
		// Only the 高血压 record gets this photo; the other two records have none.
		VoPhotoPath uploaded = AppContext.getInstance().postPic(jpeg("a.jpg"), (short) 2);
		VoHRPhoto photo = new VoHRPhoto();
		photo.setPath(uploaded.getPath());
		photo.setDictionaryid(602L);
		save("2024-05-06", "高血压", photo);
		save("2024-05-06", "冠心病");
		save("2024-04-01", "颈椎病");
		// Page 0 with room for 10 returns all three saved records.
		List<VoHealthrecord> records = AppContext.getInstance().getHealthRecords(0, 10);
		// A bare host activity gives the adapters a context for inflating rows and starting
		// activities.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(host);

		DateAdapter dates = new DateAdapter(host, records);
		assertEquals(3, dates.getCount());
		View first = dates.getView(0, null, parent);
		// The expected date line is the date, three spaces, then 初诊.
		assertEquals("2024-05-06   初诊", text(first, R.id.txt_date_time));
		assertEquals("高血压", text(first, R.id.tv_disease));
		assertEquals("王建国", text(first, R.id.tv_doctor));
		assertEquals("心内科", text(first, R.id.tv_keshi));
		assertEquals("杭州市第一人民医院", text(first, R.id.tv_hospital));
		GridView grid = (GridView) first.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// Clicking the only cell opens ImagePagerActivity, which gets the record's photos under
		// heal_image_urls.
		grid.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(host).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		List<?> shown = (List<?>) viewer.getSerializableExtra("heal_image_urls");
		assertEquals(uploaded.getPath(), ((VoHRPhoto) shown.get(0)).getPath());

		MainDateAdapter main = new MainDateAdapter(host, records, 0);
		assertEquals(View.VISIBLE, main.getView(0, null, parent).findViewById(R.id.rl_title).getVisibility());
		// The second record shares the first one's date and has no photos, so both its title row
		// and its grid are hidden.
		View sameDay = main.getView(1, null, parent);
		assertEquals(View.GONE, sameDay.findViewById(R.id.rl_title).getVisibility());
		assertEquals(View.GONE, sameDay.findViewById(R.id.gridview).getVisibility());
		// A new date, so the third row is checked for its own diagnosis.
		assertEquals("颈椎病", text(main.getView(2, null, parent), R.id.tv_disease));

		BuildRecordAdapter pictures = new BuildRecordAdapter(host);
		pictures.setmImageIds(new ArrayList<String>(Arrays.asList(jpeg("b.jpg").getPath(),
				AppContext.getInstance().getUploadfilepic() + uploaded.getPath())));
		pictures.createImgView(false);
		// Two images give a count of 3, and the extra last cell carries defaultImgID.
		assertEquals(3, pictures.getCount());
		// The local file at position 0 decodes into a drawable.
		assertNotNull(((ImageView) pictures.getView(0, null, parent)).getDrawable());
		assertEquals(BuildRecordAdapter.defaultImgID, pictures.getView(2, null, parent).getId());
	}
}
