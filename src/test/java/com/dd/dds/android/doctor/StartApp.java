package com.dd.dds.android.doctor;


import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start example (README): runs the app under Robolectric against the stub server, starts the manifest's
 * launcher and prints what the login screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = TestApp.start();
		try {
			Activity screen = TestApp.launch();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "  ");
			// The tenant row opens the list once the server has answered.
			TestApp.waitFor(() -> {
				screen.findViewById(R.id.rl_tenant).performClick();
				return ShadowDialog.getLatestDialog() != null;
			});
			Dialog tenants = ShadowDialog.getLatestDialog();
			ListView list = (ListView) tenants.findViewById(R.id.list);
			System.out.println("Service organisations fetched from " + server.base() + ":");
			for (int i = 0; i < list.getCount(); i++)
				System.out.println("  - " + list.getItemAtPosition(i));
			tenants.dismiss();
		} finally {
			server.stop();
		}
	}

	/** Prints the shown texts, hints and buttons of a view tree. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText) {
			System.out.println(indent + "[field] " + ((EditText) v).getText() + " (" + ((EditText) v).getHint() + ")");
		} else if (v instanceof Button) {
			System.out.println(indent + "[button] " + ((Button) v).getText());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
