package com.dd.dds.android.doctor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain HTTP for tests: what a page or image a screen loads from the stub server answers. */
public final class Http {

	private Http() {
	}

	/** The HTTP status this URL answers. */
	public static int status(String url) throws IOException {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}
}
