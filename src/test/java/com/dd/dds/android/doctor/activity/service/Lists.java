package com.dd.dds.android.doctor.activity.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.TestApp;

/** The rows of the screens' lists, found by the text they show. */
final class Lists {

	private Lists() {
	}

	/** The row of the list that shows this text, or null. */
	static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && holds(row, text))
				return row;
		}
		return null;
	}

	private static boolean holds(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (holds(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Waits for the list of the screen to show a row with this text, and returns it. */
	static View waitForRow(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		View[] found = new View[1];
		TestApp.waitFor(() -> (found[0] = row(list, text)) != null);
		return found[0];
	}

	/** Clicks the row of a picker's list that shows this text, and hands the picker's result back. */
	static void pick(Activity picker, int listId, String text, Activity to) {
		waitForRow(picker, listId, text).performClick();
		TestApp.back(picker, to);
	}
}
