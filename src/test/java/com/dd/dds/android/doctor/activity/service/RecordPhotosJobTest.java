/*
 * Follows a record's photos of one type from the add screen to the server and back. A photo is
 * taken with the camera and another picked from the gallery, with both results delivered by hand.
 * One photo is deleted in the viewer, and the record is saved. The saved photo is then fetched
 * from the server and compared with the compressed shot. Finally the saved record is reopened, and
 * its photo viewer must offer no delete.
 */
package com.dd.dds.android.doctor.activity.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.TestApp;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.photoview.ImagePagerActivity;
import com.dd.dds.android.doctor.photoview.ZgzsImagePagerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The photos of a new record, by type: taken or picked, compressed, uploaded, viewed, deleted, saved. */
@RunWith(RobolectricTestRunner.class)
public class RecordPhotosJobTest {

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

	/** A small JPEG, as a camera or the gallery would leave it. */
	private static byte[] jpeg(File file) throws Exception {
		// A 64 by 48 bitmap filled with one colour and compressed at quality 100. The screen's own
		// compression is expected to produce different bytes.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The bytes are returned so that the test can compare them with what the screen leaves in
		// the file.
		return Files.readAllBytes(file.toPath());
	}

	/** Taps the add cell (the last) of the photo grid and chooses camera (0) or gallery (1). */
	private static Intent addPhoto(Activity pics, int source) {
		GridView grid = (GridView) pics.findViewById(R.id.gridview);
		// The add cell is the last one, so its position is count - 1: 0 in an empty grid, 1 after
		// one photo.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, source, source);
		// The returned intent is the camera or gallery request, whose result the test then
		// delivers itself.
		return shadowOf(pics).getNextStartedActivityForResult().intent;
	}

	private static int cells(Activity a) {
		return ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount();
	}

	@Test
	public void photosTakenAndPickedAreUploadedViewedDeletedAndSavedWithTheRecord() throws Exception {
		Activity home = TestApp.login("13800000001", "secret1");
		home.findViewById(R.id.r_healthrecord).performClick();
		HealthRecordsActivity records = TestApp.next(home);
		records.findViewById(R.id.btn_refresh).performClick();
		AddHealthRecordActiy add = TestApp.next(records);
		// The visit type text filling in marks the end of the screen's initial load.
		TestApp.waitFor(() -> ((TextView) add.findViewById(R.id.tv_jztype)).getText().length() > 0);

		// Dialog item 1 opens the photo screen for the "检查报告" type, as its title shows.
		add.findViewById(R.id.rl_nopic).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
		RecordrDetailPicActiy pics = TestApp.next(add);
		assertEquals("添加检查报告", ((TextView) pics.findViewById(R.id.ll_title)).getText().toString());

		// This is installed before the camera intent is built, so the output uri names a file the
		// test can reach.
		DeviceMediaStore.install();
		Intent camera = addPhoto(pics, 0);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File shot = DeviceMediaStore.file(output);
		byte[] taken = jpeg(shot);
		shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, null);
		TestApp.waitFor(() -> cells(pics) == 2);
		byte[] compressed = Files.readAllBytes(shot.toPath());
		// The screen rewrites the shot in place when it compresses it, so the file's bytes now
		// differ from those written.
		assertFalse(java.util.Arrays.equals(taken, compressed));

		Intent gallery = addPhoto(pics, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		jpeg(picked);
		// The gallery's reply carries the picked image's file uri as its data.
		shadowOf(pics).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		TestApp.waitFor(() -> cells(pics) == 3);

		GridView grid = (GridView) pics.findViewById(R.id.gridview);
		// Cell 1 is the picked photo, second after the taken one, so the viewer's indicator reads
		// 2 of 2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ZgzsImagePagerActivity viewer = TestApp.next(pics);
		assertEquals("检查报告  2/2", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
		viewer.findViewById(R.id.btn_delete).performClick();
		TestApp.back(viewer, pics);
		// Deleting in the viewer and going back leaves 2 cells: the taken photo and the add cell.
		assertEquals(2, cells(pics));

		pics.findViewById(R.id.btn_refresh).performClick();
		TestApp.back(pics, add);
		View typeCell = ((GridView) add.findViewById(R.id.my_gridview)).getAdapter().getView(0, null, null);
		// The add screen's type grid now counts one photo for the type.
		assertEquals("检查报告(1)", ((TextView) typeCell.findViewById(R.id.tv_typename)).getText().toString());

		// Item 2 of the type dialog is picked. The hospital and department rows then open text
		// editors rather than pickers, and both are given the same text.
		add.findViewById(R.id.rl_leixing).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
		for (int row : new int[] { R.id.rl_hospital, R.id.rl_department }) {
			add.findViewById(row).performClick();
			Activity editor = TestApp.next(add);
			((EditText) editor.findViewById(R.id.userName)).setText("体检中心");
			editor.findViewById(R.id.btn_refresh).performClick();
			TestApp.back(editor, add);
		}
		add.findViewById(R.id.btn_refresh).performClick();
		TestApp.waitFor(add::isFinishing);
		TestApp.back(add, records);

		ListView list = (ListView) records.findViewById(R.id.lv_list);
		// Three adapter items are expected: the header, the new record and the footer, so the
		// record sits at position 1.
		TestApp.waitFor(() -> list.getAdapter().getCount() == 3);
		VoHealthrecord record = (VoHealthrecord) list.getAdapter().getItem(1);
		assertEquals(1, record.getHrphotos().size());
		// The uploaded photo is the compressed shot, byte for byte, not the bytes first written.
		assertArrayEquals(compressed, fetch(server.base() + record.getHrphotos().get(0).getPath()));

		View row = list.getAdapter().getView(1, null, list);
		GridView photos = (GridView) row.findViewById(R.id.gridview);
		// Tapping the row's photo opens the image pager with a single image, 1 of 1.
		photos.performItemClick(null, 0, 0);
		ImagePagerActivity image = TestApp.next(records);
		assertEquals("1/1", ((TextView) image.findViewById(R.id.indicator)).getText().toString());

		// Tapping the row itself reopens the add screen for the saved record, whose type grid
		// loads in the background.
		row.performClick();
		AddHealthRecordActiy look = TestApp.next(records);
		GridView types = (GridView) look.findViewById(R.id.my_gridview);
		TestApp.waitFor(() -> types.getAdapter().getCount() == 1);
		types.performItemClick(null, 0, 0);
		RecordrDetailPicActiy saved = TestApp.next(look);
		// The saved photo screen shows exactly one cell, and its viewer hides the delete button.
		TestApp.waitFor(() -> cells(saved) == 1);
		GridView savedGrid = (GridView) saved.findViewById(R.id.gridview);
		savedGrid.performItemClick(null, 0, 0);
		ZgzsImagePagerActivity savedViewer = TestApp.next(saved);
		assertEquals(View.GONE, savedViewer.findViewById(R.id.btn_delete).getVisibility());
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
			// 4096 bytes is appended as it arrives.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
