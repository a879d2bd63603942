/*
 * Opens the record screens directly with Robolectric, each with the intent extras its code reads,
 * against a stub server and a logged-in AppContext. Records and photos are set up through
 * AppContext calls. Each test works a screen through its views and pickers, waits for it to
 * finish, then reads the result back from the server. andWait covers the camera step, whose
 * processing runs on worker threads that must end before the grid is checked.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.activity.find.MyDialogActivity;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.VoPhotoPath;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The record screens of the other version that nothing starts, opened with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldRecordScreensJobTest {

	private StubServer server;
	private AppContext ac;

	@Before
	public void setUp() throws Exception {
		server = TestApp.start();
		server.addUser("13800000001", "secret1", "张三");
		// Logging in first lets the AppContext calls in save and records act for this user.
		TestApp.login("13800000001", "secret1");
		ac = AppContext.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		// The intent is given the screen's class, and setup() runs the lifecycle up to a resumed,
		// visible screen that has read those extras.
		return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Saves a record as the app does, with one uploaded photo of type 602 if asked; returns its id. */
	private long save(boolean withPhoto) throws Exception {
		VoBasicInfo info = new VoBasicInfo();
		info.setJztypeid(5071);
		info.setHospitalid(11L);
		info.setDepartmentid(111L);
		info.setDoctorid(501L);
		info.setContacter("张小三");
		List<List<VoHRPhoto>> groups = new ArrayList<List<VoHRPhoto>>();
		if (withPhoto) {
			// postPic uploads the file and returns the server's three paths, which the photo entry
			// copies one by one.
			VoPhotoPath uploaded = ac.postPic(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg")),
					(short) 2);
			VoHRPhoto photo = new VoHRPhoto();
			photo.setPath(uploaded.getPath());
			photo.setMinpath(uploaded.getMinpath());
			photo.setMaxpath(uploaded.getMaxpath());
			// A photo of type 602 is what the look screen counts as "检查报告(1)" in its type grid.
			photo.setDictionaryid(602L);
			List<VoHRPhoto> group = new ArrayList<VoHRPhoto>();
			group.add(photo);
			groups.add(group);
		}
		ac.addHealFile(-1L, "2024-05-06", "高血压", "头晕", info, groups);
		// Each test saves at most one record, so the first record of the first page is the one
		// just saved.
		return records().get(0).getHrid();
	}

	/** The user's records as the server holds them. */
	private List<VoHealthrecord> records() throws Exception {
		// The first page of up to 10 records, read from the server through AppContext.
		return ac.getHealthRecords(0, 10);
	}

	private static File jpeg(File file) throws Exception {
		// mkdirs makes sure the parent folder exists before the stream opens the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 by 30 bitmap compressed at quality 100. These bytes are later compared
			// with the downloaded copy.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/** Picks the item of the list dialog (the type spinner) shown last, once it shows. */
	private static void chooseInSpinner(int position) {
		// The dialog may appear only after a background step, so the wait covers no dialog yet, a
		// hidden one and one without its list.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, position, position);
	}

	/** Runs a step and waits for the worker threads it started to end, then for their replies. */
	private static void andWait(Runnable step) throws Exception {
		// Threads alive before the step are recorded, so those the step starts can be told apart.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		step.run();
		// Only new threads with Java's default "Thread-N" names are joined, each for at most 10
		// seconds.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-"))
				t.join(10000);
		TestApp.waitFor(() -> true);
	}

	@Test
	public void lookRecordLoadsTheRecordOfItsIdAndShowsItsBasicInfoReadOnly() throws Exception {
		// The record is saved with one photo so that the type grid has something to count.
		long hrid = save(true);
		LookRecordActiy look = open(LookRecordActiy.class, new Intent().putExtra("hrid", hrid));
		// The record loads in the background, and the hospital name appearing marks the end of
		// that load.
		TestApp.waitFor(() -> text(look, R.id.tv_hospitalname).equals("杭州市第一人民医院"));
		assertEquals("王建国", text(look, R.id.tv_doctor));
		assertEquals("高血压", text(look, R.id.tv_zdcontent));
		assertEquals("头晕", text(look, R.id.tv_basiccontent));
		GridView grid = (GridView) look.findViewById(R.id.gridview);
		assertEquals("检查报告(1)", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_typename))
				.getText().toString());

		look.findViewById(R.id.rl_patMsg).performClick();
		BasicInfoActivity info = TestApp.next(look);
		assertEquals("心内科", text(info, R.id.tv_department));
		assertEquals("张小三", text(info, R.id.et_contacts));
		// The basic info screen opened from here must not allow edits: its contacts field is
		// disabled.
		assertFalse(info.findViewById(R.id.et_contacts).isEnabled());
	}

	@Test
	public void buildNewRecordSavesTheBasicInfoPickedOnItsScreenAndTheDiagnosis() throws Exception {
		BuildnewRecordActivity build = open(BuildnewRecordActivity.class, new Intent());
		build.findViewById(R.id.rl_patMsg).performClick();
		BasicInfoActivity info = TestApp.next(build);
		info.findViewById(R.id.rl_leixing).performClick();
		// Spinner position 1 is expected to store the medical type name "住院", as the check on the
		// saved record shows.
		chooseInSpinner(1);
		info.findViewById(R.id.rl_hospital).performClick();
		// Each pick hands its result back to info before the next row is tapped, so the department
		// and doctor pickers open after the hospital is set.
		Lists.pick(TestApp.next(info), R.id.list_hos, "杭州市第一人民医院", info);
		info.findViewById(R.id.rl_department).performClick();
		Lists.pick(TestApp.next(info), R.id.depart_list, "心内科", info);
		info.findViewById(R.id.rl_jzdoctor).performClick();
		Lists.pick(TestApp.next(info), R.id.depart_list, "王建国", info);
		((EditText) info.findViewById(R.id.et_contacts)).setText("张小三");
		// The info screen's save produces the result that back delivers to the build screen, which
		// then shows the hospital name.
		info.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(info, build);
		assertEquals("杭州市第一人民医院", text(build, R.id.tv_hospitalname));

		build.findViewById(R.id.rl_zd).performClick();
		Activity diagnosis = TestApp.next(build);
		((EditText) diagnosis.findViewById(R.id.userName)).setText("冠心病");
		diagnosis.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(diagnosis, build);
		build.findViewById(R.id.btn_refresh).performClick();
		// The screen finishes after saving, and the wait uses that as the sign that the record has
		// reached the server.
		TestApp.waitFor(build::isFinishing);

		VoHealthrecord saved = records().get(0);
		assertEquals("冠心病", saved.getDiagnosis());
		assertEquals("住院", saved.getMedicalname());
		assertEquals("王建国", saved.getDoctorname());
		assertEquals("张小三", saved.getContacter());
	}

	@Test
	public void updateRecordActivityLoadsTheRecordAndSavesTheChangedDiagnosis() throws Exception {
		long hrid = save(false);
		UpdateRecordActivity update = open(UpdateRecordActivity.class, new Intent().putExtra("hrid", hrid));
		TestApp.waitFor(() -> text(update, R.id.tv_hospitalname).equals("杭州市第一人民医院"));
		update.findViewById(R.id.rl_zd).performClick();
		Activity diagnosis = TestApp.next(update);
		assertEquals("高血压", text(diagnosis, R.id.userName));
		((EditText) diagnosis.findViewById(R.id.userName)).setText("高血压2级");
		diagnosis.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(diagnosis, update);
		update.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(update::isFinishing);

		// Exactly one record remains, so the save changed the existing record instead of adding
		// one.
		assertEquals(1, records().size());
		assertEquals("高血压2级", records().get(0).getDiagnosis());
		assertEquals("杭州市第一人民医院", records().get(0).getHospital());
	}

	@Test
	public void addRecordActivitySavesItsPickedRecordWithATakenPhotoInTheOldForm() throws Exception {
		// This must come before the camera intent is built, so that the output uri becomes a media
		// content uri naming a file the test can write.
		DeviceMediaStore.install();
		AddRecordActivity add = open(AddRecordActivity.class, new Intent().putExtra("patientionId", 1L));
		add.findViewById(R.id.tv_jzhospital).performClick();
		// Dialog item 1 is expected to open the hospital list picker that the next line works.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Lists.pick(TestApp.next(add), R.id.list_hosptail, "杭州市中医院", add);
		add.findViewById(R.id.tv_jzkeshi).performClick();
		Lists.pick(TestApp.next(add), R.id.depart_list, "针灸科", add);
		add.findViewById(R.id.tv_jzdoctor).performClick();
		Lists.pick(TestApp.next(add), R.id.depart_list, "张明", add);
		((EditText) add.findViewById(R.id.et_diagnose)).setText("颈椎病");

		GridView grid = (GridView) add.findViewById(R.id.gridviews);
		// Cell 0 of the photo grid is tapped. Spinner item 1 then picks the type, and alert item 0
		// picks the camera, which starts the capture for result.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		chooseInSpinner(1);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The JPEG is written where the camera would leave it: at the file behind the output uri.
		jpeg(DeviceMediaStore.file((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)));
		// The result is handled on worker threads, so andWait runs before the grid count is read.
		// The grid goes from 1 cell to 2.
		andWait(() -> shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null));
		assertEquals(2, grid.getAdapter().getCount());

		add.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(add::isFinishing);
		VoHealthrecord saved = records().get(0);
		assertEquals("颈椎病", saved.getDiagnosis());
		assertEquals("杭州市中医院", saved.getHospital());
		assertEquals("张明", saved.getDoctorname());
		assertEquals(1, saved.getHrphotos().size());
		// The type picked at spinner position 1 is stored on the photo as 602.
		assertEquals(Long.valueOf(602), saved.getHrphotos().get(0).getDictionaryid());
		assertEquals(Long.valueOf(-1), saved.getDictionaryid()); // no medical type: the screen has none to pick
	}

	@Test
	public void updateRecordActityDownloadsTheRecordsPhotosAndSavesTheChangeInTheOldForm() throws Exception {
		long hrid = save(true);
		UpdateRecordActity update = open(UpdateRecordActity.class,
				new Intent().putExtra("healthrecordDetail", ac.getHealthRecords(hrid)));
		GridView grid = (GridView) update.findViewById(R.id.gridviews);
		// The photo downloads in the background, and the grid reaches 2 cells once it is in.
		TestApp.waitFor(() -> grid.getAdapter().getCount() == 2);
		String path = records().get(0).getHrphotos().get(0).getPath();
		// substring keeps the leading slash, and File treats the child as relative to IMAGE_PATH,
		// so the path is IMAGE_PATH plus the photo's last path segment.
		File downloaded = new File(AppContext.IMAGE_PATH, path.substring(path.lastIndexOf('/')));
		// The downloaded copy must equal, byte for byte, the JPEG that save uploaded.
		assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg")
				.toPath()), Files.readAllBytes(downloaded.toPath()));

		((EditText) update.findViewById(R.id.et_diagnose)).setText("高血压3级");
		update.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(update::isFinishing);
		assertEquals("高血压3级", records().get(0).getDiagnosis());
		// The re-save keeps the single photo, neither dropping it nor duplicating it.
		assertEquals(1, records().get(0).getHrphotos().size());
		// What the screen doesn't edit stays: the medical type, the description and the contact person.
		assertEquals("门诊", records().get(0).getMedicalname());
		assertEquals("头晕", records().get(0).getDiseasedescription());
		assertEquals("张小三", ac.getHealthRecords(hrid).getContacter());
	}

	@Test
	public void theGuideAndTheReminderDialogLeadToTheRecordList() throws Exception {
		GuideHealthActivity guide = open(GuideHealthActivity.class, new Intent());
		// Each guide view leads on to the next, as guide_2 turning visible shows, and tapping the
		// fourth starts the record list.
		guide.findViewById(R.id.guide_1).performClick();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_2).getVisibility());
		guide.findViewById(R.id.guide_2).performClick();
		guide.findViewById(R.id.guide_3).performClick();
		guide.findViewById(R.id.guide_4).performClick();
		assertEquals(HealthRecordsActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		MyDialogActivity dialog = open(MyDialogActivity.class, new Intent());
		// Tapping check and then weihu starts the record list and stores "3" as the reminder in
		// the user_info preferences.
		dialog.findViewById(R.id.check).performClick();
		dialog.findViewById(R.id.weihu).performClick();
		assertEquals(HealthRecordsActivity.class.getName(),
				shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3", dialog.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("reminder", null));
	}
}
