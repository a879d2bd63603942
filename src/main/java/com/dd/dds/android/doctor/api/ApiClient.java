/*
 * Wraps the app's HTTP API as static calls that return parsed JSON results. Each public method
 * fills a HashMap of named parameters and picks an endpoint under AppContext's domain or common
 * domain. It then hands off to one of four private transports: _get and _getPager put the
 * parameters in the query string, while _post and _postPager send them as a multipart body. Every
 * transport sends the shared cookie and user agent, tries up to three times one second apart,
 * saves any cookies the response sets, and parses the body into DtoResult or Pager. Callers that
 * want typed data pass the parsed result field through getResultObjectStr and JsonUtils.
 */
package com.dd.dds.android.doctor.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppContext;
import com.dd.dds.android.doctor.AppException;
import com.dd.dds.android.doctor.commons.StringUtils;
import com.dd.dds.android.doctor.dto.DtoDadvertisement;
import com.dd.dds.android.doctor.dto.DtoDictionary;
import com.dd.dds.android.doctor.dto.DtoDoctor;
import com.dd.dds.android.doctor.dto.DtoDoctorClass;
import com.dd.dds.android.doctor.dto.DtoHospital;
import com.dd.dds.android.doctor.dto.DtoResult;
import com.dd.dds.android.doctor.dto.Pager;
import com.dd.dds.android.doctor.dto.VoAccountDetail;
import com.dd.dds.android.doctor.dto.VoBasicInfo;
import com.dd.dds.android.doctor.dto.VoChat;
import com.dd.dds.android.doctor.dto.VoChatList;
import com.dd.dds.android.doctor.dto.VoChatSetting;
import com.dd.dds.android.doctor.dto.VoClientDetail;
import com.dd.dds.android.doctor.dto.VoDepartment;
import com.dd.dds.android.doctor.dto.VoDictionary;
import com.dd.dds.android.doctor.dto.VoDiseaseList;
import com.dd.dds.android.doctor.dto.VoDoctor;
import com.dd.dds.android.doctor.dto.VoDoctorPracticepoint;
import com.dd.dds.android.doctor.dto.VoExtraregister;
import com.dd.dds.android.doctor.dto.VoHRPhoto;
import com.dd.dds.android.doctor.dto.VoHRSearchItem;
import com.dd.dds.android.doctor.dto.VoHealthrecord;
import com.dd.dds.android.doctor.dto.VoHealthrecordDetail;
import com.dd.dds.android.doctor.dto.VoMessage;
import com.dd.dds.android.doctor.dto.VoPatientExtChSetCount;
import com.dd.dds.android.doctor.dto.VoPatientfamily;
import com.dd.dds.android.doctor.dto.VoPhotoPath;
import com.dd.dds.android.doctor.dto.VoProfile;
import com.dd.dds.android.doctor.dto.VoShelf;
import com.dd.dds.android.doctor.dto.VoTenantInfo;
import com.dd.dds.android.doctor.entity.Update;
import com.dd.dds.android.doctor.utils.DateUtil;
import com.dd.dds.android.doctor.utils.JsonUtils;
import com.dd.dds.android.doctor.utils.NetWorkTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.NameValuePair;

/**
 * Holds no instance state: every member is static, so the cookie and user-agent caches below are
 * shared by all calls in the process.
 */
public class ApiClient {

	public final static String UTF_8 = "UTF-8";
	public final static String DESC = "descend";
	public final static String ASC = "ascend";

	/**
	 * Both timeouts are in milliseconds, so 20000 gives each connect and each socket read 20
	 * seconds before the library raises an IOException.
	 */
	private final static int TIMEOUT_CONNECTION = 20000;
	private final static int TIMEOUT_SOCKET = 20000;
	/**
	 * Counts attempts, not extra retries: with 3, a request that keeps failing runs three times,
	 * with a 1-second sleep after each of the first two failures.
	 */
	private final static int RETRY_TIME = 3;

	private static final String LOG_TAG = ApiClient.class.getSimpleName();

	private static List<NameValuePair> params;
	/**
	 * In-memory copy of the session cookie string sent as the raw Cookie header. It is loaded
	 * lazily from the "cookie" property and replaced by any response that sets cookies.
	 */
	private static String appCookie;
	/**
	 * Built on first use by getUserAgent and reused for the rest of the process.
	 */
	private static String appUserAgent;
	private static NetWorkTools netTools;

	/**
	 * Empties only the in-memory copy; the stored "cookie" property is left as it is, so the next
	 * getCookie call reads that property back in.
	 */
	public static void cleanCookie() {
		appCookie = "";
	}

	/**
	 * Returns the cached string when set; otherwise falls back to the stored property, which may
	 * be null if nothing was ever saved.
	 */
	private static String getCookie(AppContext appContext) {
		if (appCookie == null || appCookie == "") {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * Joins a fixed prefix, the package versionName and versionCode, the OS release, the device
	 * model and the app id with slashes, e.g. prefix/1.2_5/Android/<release>/<model>/<appId>; the
	 * value is built once and then cached.
	 */
	private static String getUserAgent(AppContext appContext) {
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("app.example");
			ua.append('/' + appContext.getPackageInfo().versionName + '_'
					+ appContext.getPackageInfo().versionCode);
			ua.append("/Android");
			ua.append("/" + Build.VERSION.RELEASE);
			ua.append("/" + Build.MODEL);
			ua.append("/" + appContext.getAppId());
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}

	/**
	 * A fresh client is made for each attempt, so nothing carries over between requests except
	 * what this class keeps in appCookie. Its parameters set browser-compatible cookie parsing,
	 * the library's default retry handler (which runs beneath this class's own retry loops),
	 * 20-second timeouts and UTF-8 content.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams()
				.setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(TIMEOUT_CONNECTION);
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(TIMEOUT_SOCKET);
		httpClient.getParams().setContentCharset(UTF_8);
		return httpClient;
	}

	/**
	 * Sets the socket timeout on the method as well as on the connection manager, and attaches the
	 * given cookie and user agent as plain headers.
	 */
	private static GetMethod getHttpGet(String url, String cookie,
			String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}

	/**
	 * POST counterpart of getHttpGet with the same headers and timeout; the caller attaches the
	 * request body.
	 */
	private static PostMethod getHttpPost(String url, String cookie,
			String userAgent) {
		PostMethod httpPost = new PostMethod(url);
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		httpPost.setRequestHeader("Cookie", cookie);
		httpPost.setRequestHeader("User-Agent", userAgent);
		return httpPost;
	}

	/**
	 * Returns p_url unchanged when there are no parameters; otherwise it appends each non-null
	 * entry as a URL-encoded name=value pair.
	 */
	private static String _MakeURL(String p_url, Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return p_url;
		}
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');

		for (String name : params.keySet()) {
			// Null-valued entries are left out of the URL entirely, whereas the POST helpers send
			// a null value as the text "null".
			if (null == params.get(name))
				continue;
			try {
				url.append('&').append(name).append('=')
						.append(URLEncoder.encode(String.valueOf(params.get(name)), UTF_8));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		// The '?' added above is always followed by '&', so this folds the pair back. For example,
		// base "x.do" with {a=1, b=2} becomes "x.do?&a=1&b=2" and then "x.do?a=1&b=2". If the base
		// URL already holds a '?', the first pair joins with '&'. Pairs follow HashMap order, names
		// go in as given, and values are String.valueOf renderings URL-encoded as UTF-8.
		p_url = url.toString().replace("?&", "?");
		return p_url;
	}

	/**
	 * Sends a GET to url with params in the query string and returns the body parsed as DtoResult.
	 * It throws AppException on a non-200 status, on the last transport failure, or when the
	 * server reports code "020004".
	 */
	private static DtoResult _get(AppContext appContext, String url,
			Map<String, Object> params) throws AppException {
		String urlString = _MakeURL(url, params);
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		String result = "";
		GetMethod httpGet = null;
		// Counts failed attempts; the loop stops after a success breaks out, or once this reaches
		// RETRY_TIME.
		int time = 0;
		try {
			do {
				try {
					HttpClient httpClient = null;
					// A new client per attempt means its cookie state below holds only the cookies
					// set by this one response.
					httpClient = getHttpClient();
					httpGet = getHttpGet(urlString, cookie, userAgent);
					int statusCode = httpClient.executeMethod(httpGet);
					// Any non-200 status is turned into AppException.http with that status.
					if (statusCode != HttpStatus.SC_OK) {
						throw AppException.http(statusCode);
					}
					if (statusCode == HttpStatus.SC_OK) {
						Cookie[] cookies = httpClient.getState().getCookies();
						String tmpcookies = "";
						for (Cookie ck : cookies) {
							// Each Cookie renders in header form, so two cookies give something
							// like "a=1;b=2;".
							tmpcookies += ck.toString() + ";";
						}
						// 保存cookie
						if (appContext != null && tmpcookies != "") {
							// Reached only when at least one cookie was set: tmpcookies starts as
							// the same empty literal and any append makes a new string, so the
							// reference test fails only when the loop never ran. The cookie is
							// then saved both to the property and to memory.
							appContext.setProperty("cookie", tmpcookies);
							appCookie = tmpcookies;
						}
					}
					// The body must be read here, before the finally block releases the
					// connection, or it would no longer be readable.
					result = httpGet.getResponseBodyAsString();
					break;
				} catch (HttpException e) {
					time++;
					// On the first and second failures it sleeps one second and tries again; the
					// third failure falls through to the throw.
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					throw AppException.http(e);
				} catch (IOException e) {
					time++;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					e.printStackTrace();
					throw AppException.network(e);
				} finally {
					// Runs after every attempt, whether it succeeded or failed, so each attempt
					// gives its connection back before the next one.
					httpGet.releaseConnection();
				}
			} while (time < RETRY_TIME);
			DtoResult res = null;
			try {
				// Parsing happens once, after the loop, on the body of the single successful
				// attempt.
				res = JSON.parseObject(result, DtoResult.class);
				// A null code makes equals throw, which the generic catch below turns into the
				// fallback result instead of an error.
				if (res != null && res.getCode().equals("020004")) {
					// Message 3 goes to the unlogin handler before the 403 is thrown, so the
					// handler is told even if the caller ignores the exception.
					appContext.getUnLoginHandler().sendEmptyMessage(3);
					throw AppException.http(403);
				}
			} catch (AppException e) {
				throw e;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Exception in Parse Result", e);

				// Any parse failure is turned into a non-null DtoResult whose code is "000001" and
				// whose result is unset, so callers see that code rather than an exception.
				res = new DtoResult();
				res.setCode("000001");
			}
			return res;
		} catch (AppException e) {
			// The logged URL includes the encoded query string, so parameter values appear in the
			// log.
			Log.d(LOG_TAG, "Exception In get from [" + urlString
					+ "] with error [" + e.getHumanMsg() + "]", e);
			throw e;
		}
	}

	/**
	 * Sends a multipart POST of text params and file parts to url and returns the body parsed as
	 * DtoResult. Its retry, cookie-saving and "020004" handling match _get.
	 */
	private static DtoResult _post(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files)
			throws AppException {
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		String result = "";
		PostMethod httpPost = null;
		int live = 0;
		// The part array is sized to hold every param and every file, e.g. three params and one
		// file give four slots.
		int length = (params == null ? 0 : params.size())
				+ (files == null ? 0 : files.size());
		Part[] parts = new Part[length];
		int i = 0;
		if (params != null)
			for (String name : params.keySet()) {
				// Each value becomes a UTF-8 text part via String.valueOf, so a null value is sent
				// as the four-character text "null".
				parts[i++] = new StringPart(name,
						String.valueOf(params.get(name)), UTF_8);
			}
		if (files != null)
			for (String file : files.keySet()) {
				try {
					// The map key becomes the form field name, so callers use the key "file" to
					// send a single upload.
					parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					Log.d("", "", e);
					// A missing file stops the call before any network attempt.
					throw AppException.network(e);
				}
			}
		// The parts are built once above and reused by every attempt in this loop.
		try {
			do {
				try {
					HttpClient httpClient = null;
					httpClient = getHttpClient();
					httpPost = getHttpPost(url, cookie, userAgent);
					// A new request entity wraps the same parts on each attempt, because each
					// attempt has a new PostMethod.
					httpPost.setRequestEntity(new MultipartRequestEntity(parts,
							httpPost.getParams()));
					int statusCode = httpClient.executeMethod(httpPost);
					if (statusCode != HttpStatus.SC_OK) {
						throw AppException.http(statusCode);
					}
					if (statusCode == HttpStatus.SC_OK) {
						Cookie[] cookies = httpClient.getState().getCookies();
						String tmpcookies = "";
						for (Cookie ck : cookies) {
							tmpcookies += ck.toString() + ";";
						}
						// 保存cookie
						if (appContext != null && tmpcookies != "") {
							appContext.setProperty("cookie", tmpcookies);
							appCookie = tmpcookies;
						}
					}
					result = httpPost.getResponseBodyAsString();
					break;
				} catch (HttpException e) {
					live++;
					if (live < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					throw AppException.http(e);
				} catch (IOException e) {
					live++;
					if (live < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					throw AppException.network(e);
				} finally {
					// The null check matters for an attempt that fails before httpPost is
					// assigned.
					if (httpPost != null) {
						httpPost.releaseConnection();
					}
				}
			} while (live < RETRY_TIME);
			DtoResult res = null;
			try {
				// Parsed with fastjson into DtoResult, the same as in _get.
				res = JSON.parseObject(result, DtoResult.class);

				if (res != null && res.getCode().equals("020004")) {
					appContext.getUnLoginHandler().sendEmptyMessage(3);
					throw AppException.http(403);
				}
			} catch (AppException e) {
				throw e;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Exception in Parse Result", e);

				res = new DtoResult();
				res.setCode("000001");
			}
			return res;
		} catch (AppException e) {
			// 只记录参数名，避免密码等内容写入日志
			Log.d(LOG_TAG, "Exception In get from [" + url + "] with param "
					+ (params == null ? null : params.keySet())
					+ " with error [" + e.getHumanMsg() + "]", e);
			throw e;
		}
	}

	/**
	 * Same flow as _get, but the body is parsed into Pager through JsonUtils. It serves list
	 * endpoints whose response carries paging data next to the result.
	 */
	private static Pager _getPager(AppContext appContext, String url,
			Map<String, Object> params) throws AppException {
		String urlString = _MakeURL(url, params);
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		String result = "";
		GetMethod httpGet = null;
		// Counts failed attempts, with the same limit and the same one-second pause as in _get.
		int time = 0;
		try {
			do {
				try {
					HttpClient httpClient = null;
					httpClient = getHttpClient();
					httpGet = getHttpGet(urlString, cookie, userAgent);
					int statusCode = httpClient.executeMethod(httpGet);
					if (statusCode != HttpStatus.SC_OK) {
						throw AppException.http(statusCode);
					}
					if (statusCode == HttpStatus.SC_OK) {
						Cookie[] cookies = httpClient.getState().getCookies();
						String tmpcookies = "";
						for (Cookie ck : cookies) {
							tmpcookies += ck.toString() + ";";
						}
						// 保存cookie
						if (appContext != null && tmpcookies != "") {
							appContext.setProperty("cookie", tmpcookies);
							appCookie = tmpcookies;
						}
					}
					result = httpGet.getResponseBodyAsString();
					break;
				} catch (HttpException e) {
					time++;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					throw AppException.http(e);
				} catch (IOException e) {
					time++;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					e.printStackTrace();
					throw AppException.network(e);
				} finally {
					httpGet.releaseConnection();
				}
			} while (time < RETRY_TIME);
			Pager res = null;
			try {
				// A parse failure or a null code ends in a Pager with code "000001", just as _get
				// does with DtoResult.
				res = JsonUtils.fromJsonObj(result, Pager.class);
				if (res != null && res.getCode().equals("020004")) {
					appContext.getUnLoginHandler().sendEmptyMessage(3);
					throw AppException.http(403);
				}
			} catch (AppException e) {
				throw e;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Exception in Parse Result", e);

				res = new Pager();
				res.setCode("000001");
			}
			return res;
		} catch (AppException e) {
			Log.d(LOG_TAG, "Exception In get from [" + urlString
					+ "] with error [" + e.getHumanMsg() + "]", e);
			throw e;
		}
	}

	/**
	 * Multipart POST like _post whose body is parsed into Pager. It is used by the search and list
	 * endpoints that take their filters in the request body.
	 */
	private static Pager _postPager(AppContext appContext, String url,
			Map<String, Object> params, Map<String, File> files)
			throws AppException {
		String cookie = getCookie(appContext);
		String userAgent = getUserAgent(appContext);
		String result = "";
		PostMethod httpPost = null;
		int live = 0;
		// The part array is sized to hold every param and every file, as in _post.
		int length = (params == null ? 0 : params.size())
				+ (files == null ? 0 : files.size());
		Part[] parts = new Part[length];
		int i = 0;
		if (params != null)
			for (String name : params.keySet()) {
				parts[i++] = new StringPart(name,
						String.valueOf(params.get(name)), UTF_8);
			}
		if (files != null)
			for (String file : files.keySet()) {
				try {
					// The map key becomes the form field name of the file part.
					parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					Log.d("", "", e);
				}
			}
		try {
			// Up to RETRY_TIME attempts, each with a new client and a new request entity over the
			// same parts.
			do {
				try {
					HttpClient httpClient = null;
					httpClient = getHttpClient();
					httpPost = getHttpPost(url, cookie, userAgent);
					httpPost.setRequestEntity(new MultipartRequestEntity(parts,
							httpPost.getParams()));
					int statusCode = httpClient.executeMethod(httpPost);
					if (statusCode != HttpStatus.SC_OK) {
						throw AppException.http(statusCode);
					}
					if (statusCode == HttpStatus.SC_OK) {
						Cookie[] cookies = httpClient.getState().getCookies();
						String tmpcookies = "";
						for (Cookie ck : cookies) {
							tmpcookies += ck.toString() + ";";
						}
						// 保存cookie
						if (appContext != null && tmpcookies != "") {
							appContext.setProperty("cookie", tmpcookies);
							appCookie = tmpcookies;
						}
					}
					result = httpPost.getResponseBodyAsString();
					break;
				} catch (HttpException e) {
					live++;
					if (live < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					throw AppException.http(e);
				} catch (IOException e) {
					live++;
					if (live < RETRY_TIME) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
						}
						continue;
					}
					throw AppException.network(e);
				} finally {
					if (httpPost != null) {
						httpPost.releaseConnection();
					}
				}
			} while (live < RETRY_TIME);
			Pager res = null;
			try {
				// A parse failure or a null code ends in a Pager with code "000001".
				res = JsonUtils.fromJsonObj(result, Pager.class);

				if (res != null && res.getCode().equals("020004")) {
					appContext.getUnLoginHandler().sendEmptyMessage(3);
					throw AppException.http(403);
				}
			} catch (AppException e) {
				throw e;
			} catch (Exception e) {
				Log.d(LOG_TAG, "Exception in Parse Result", e);

				res = new Pager();
				res.setCode("000001");
			}
			return res;
		} catch (AppException e) {
			// This log line prints the whole params map, values included.
			Log.d(LOG_TAG, "Exception In get from [" + url + "] with param "
					+ params + " with error [" + e.getHumanMsg() + "]", e);
			throw e;
		}
	}

	/**
	 * Downloads an image with up to three attempts and decodes it with BitmapFactory. It sends no
	 * cookie or user agent and does no JSON parsing, and it returns null when the bytes cannot be
	 * decoded as an image.
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		Bitmap bitmap = null;
		GetMethod httpGet = null;
		InputStream inStream = null;
		int time = 0;
		do {
			try {
				HttpClient httpClient = null;
				httpClient = getHttpClient();
				httpGet = getHttpGet(url, null, null);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				// The stream is decoded and closed inside the attempt, before the finally block
				// releases the connection.
				inStream = httpGet.getResponseBodyAsStream();
				bitmap = BitmapFactory.decodeStream(inStream);
				inStream.close();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);
		return bitmap;
	}

	/**
	 * Turns the result field back into a JSON string so JsonUtils can bind it to a typed class. A
	 * null response raises AppException.xml; a null result field serialises to the text null.
	 */
	private static String getResultObjectStr(DtoResult res)
			throws AppException {
		if (res == null) {
			throw AppException.xml(null);
		}
		return JSON.toJSONString(res.getResult());
	}

	/**
	 * Pager overload with the same rule: null Pager raises AppException.xml, otherwise its result
	 * field is re-serialised to JSON.
	 */
	private static String getResultObjectStr(Pager res) throws AppException {
		if (res == null) {
			throw AppException.xml(null);
		}
		return JSON.toJSONString(res.getResult());
	}

	/*
	 * 帐号登录
	 * 
	 * @param username 用户名
	 * 
	 * @param pwd 密码
	 * 
	 * @param imei 设备id
	 * 
	 * @param type 设备类型
	 */
	public static DtoResult login(AppContext appContext, String username,
			String pwd, String imei, String type, String model,
			String appversion, Long userid, String tenantcode, Long thisid)
			throws AppException {
		// Sent as multipart text parts, so a null userid or thisid reaches the server as the text
		// "null" under its key.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountname", username);
		params.put("password", pwd);
		params.put("imei", imei);
		params.put("type", type);
		params.put("version", appversion);
		params.put("appname", model);
		// The dotted key names a nested field of the posted form, sent exactly as written.
		params.put("mainuser.userid", userid);
		params.put("tenantcode", tenantcode);
		params.put("subuserid", thisid);

		// Any cookies set by the login response are saved in _post and used on every later call.
		DtoResult result = _post(
				appContext,
				AppContext.getInstance().getDomain()
						+ "login.do", params, null);
		return result;
	}

	/*
	 * 检查登录的状态
	 */
	public static DtoResult getAcountState(AppContext appContext, String imei,
			long userId, String type) throws AppException {
		// The three values are posted as form fields to validateLogin.do, and the parsed DtoResult
		// is returned unchanged.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		params.put("userid", userId);
		params.put("type", type);
		DtoResult json = _post(appContext, AppContext.getInstance()
				.getDomain() + "validateLogin.do", params, null);
		return json;
	}

	// 检查版本
	public static Update checkVersion(AppContext appContext, String version)
			throws AppException {
		// Runs before the request, so it happens even when the version check then fails.
		appContext.setConfigCheckUp();
		Map<String, Object> vs = new HashMap<String, Object>();
		vs.put("version", version);
		// GET with version in the query string; the result field is then bound to Update.
		DtoResult res = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveAndriodVersion.do", vs);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonObj(json, Update.class);

	}

	// 修改密码
	public static DtoResult postPs(AppContext appContext, String phone,
			String ps) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The value passed as phone is sent under oldpassword, and ps under password, to
		// updateUserPassword.do on the common domain.
		params.put("oldpassword", phone);
		params.put("password", ps);
		DtoResult json = _post(appContext, AppContext.getInstance()
				.getDomainCommon() + "updateUserPassword.do", params,
				null);
		return json;
	}

	// 验证邀请码
	public static DtoResult yzYqm(AppContext appContext, String yqm)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The code is posted as invitecode; the caller reads the server's verdict from the
		// returned DtoResult.
		params.put("invitecode", yqm);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "validateDPCode.do", params, null);
		return json;
	}

	// 获取验证码（短信）
	public static DtoResult getYzm(AppContext appContext, String types,
			short type, String phone, String tenantcode) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent by GET, so all four values are URL-encoded into the query string, and a null one is
		// left out.
		params.put("thirdType", types);
		params.put("type", type);
		params.put("mobile", phone);
		params.put("tenantcode", tenantcode);
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "genveritycode.do", params);
		return json;
	}

	// 手机号验证
	public static DtoResult yzMobile(AppContext appContext, String mobiletype,
			String phone, String tenantcode) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The mobiletype argument goes out under the key type.
		params.put("type", mobiletype);
		params.put("mobile", phone);
		params.put("tenantcode", tenantcode);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "existMobile.do", params, null);
		return json;
	}

	// 验证短信验证码
	public static DtoResult yzYzm(AppContext appContext, String phone,
			String zym, String type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent by GET, so the code entered by the user travels in the query string.
		params.put("mobile", phone);
		params.put("code", zym);
		params.put("type", type);
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "veritycode.do", params);
		return json;
	}

	// 提交个人基本信息
	public static DtoResult postBasicMsg(AppContext appContext, String idcard,
			String email, String accountname, String name, String sexType,
			Timestamp birth, String dpcode) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountname", accountname);
		params.put("name", name);
		// Short.valueOf throws NumberFormatException for non-numeric text, which escapes before
		// any request is made.
		params.put("gender", Short.valueOf(sexType));
		// The Timestamp is sent in its toString form, yyyy-mm-dd hh:mm:ss.fffffffff.
		params.put("birthday", birth);
		params.put("oid", idcard);
		params.put("email", email);
		params.put("dpcode", dpcode);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "/updatePatientInformation.do", params, null);
		return json;
	}

	// 修改患者头像
	public static DtoResult postPatientPortrait(AppContext appContext, File file)
			throws AppException {
		// Posts with no text params, so the multipart body holds only the one file part named
		// file.
		Map<String, File> params = new HashMap<String, File>();
		params.put("file", file);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "/updatePatientPortrait.do", null, params);
		return json;
	}

	// 保存自我介绍和擅长
	public static DtoResult saveIntro(AppContext appContext, String introduce,
			String goodAt, String type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The introduction goes out as brief and the specialty as speciality, next to the caller's
		// type value.
		params.put("brief", introduce);
		params.put("speciality", goodAt);
		params.put("type", type);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "createorupdateintroduce.do", params, null);
		return json;
	}

	// 查询医院列表
	public static List<DtoHospital> findHospList(AppContext appContext,
			long cityid, String type, String name, Integer pageNow,
			Integer pageSize, String flagIsFirst) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// -1 means no city, and then areaid is left out.
		if (cityid != -1) {
			params.put("areaid", cityid);
		}
		// type must be non-null. The value "-2" swaps the type filter for flagIsFirst and, below,
		// picks retrieveHospitalv1164.do, so for example type "-2" sends flagIsFirst, name,
		// pageNow and pageSize only.
		if (!type.equals("-2")) {
			params.put("type", type);
		} else {
			params.put("flagIsFirst", flagIsFirst);
		}
		params.put("name", name);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		Pager result = null;
		// The endpoint choice follows the same "-2" test as the parameter choice above.
		if (!type.equals("-2")) {
			result = _postPager(
					appContext,
					AppContext.getInstance().getDomain()
							+ "retrieveHostitalByName.do", params,
					null);

		} else {
			result = _postPager(
					appContext,
					AppContext.getInstance().getDomain()
							+ "retrieveHospitalv1164.do", params,
					null);
		}
		// The Pager result field is re-serialised and bound to a list of DtoHospital.
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, DtoHospital.class);
	}

	// 获取专栏
	public static List<DtoDoctorClass> getDoctorClass(AppContext appContext,
			Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET; the result list is bound to DtoDoctorClass.
		Pager res = _getPager(appContext, AppContext.getInstance().getDomain()
				+ "retrieveCourseList.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, DtoDoctorClass.class);
	}

	// 获取我的专家问诊数据
	public static List<DtoDoctor> getmDoctor(AppContext appContext,
			Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET; the result list is bound to DtoDoctor.
		Pager res = _getPager(appContext, AppContext.getInstance().getDomain()
				+ "retrieveDoctorList.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, DtoDoctor.class);
	}

	// 获取我的专栏
	public static List<DtoDoctorClass> getmDoctorClass(AppContext appContext,
			Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Same paged GET pattern, against the rertieveCourseListByPatientid.do endpoint.
		Pager res = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "rertieveCourseListByPatientid.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, DtoDoctorClass.class);
	}

	// 查询科室列表
	public static List<VoDepartment> getKsList(AppContext appContext,
			String hospId) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Long.valueOf throws NumberFormatException for a non-numeric or null id before any
		// request.
		params.put("hospitalid", Long.valueOf(hospId));
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveDepartmentListByhospitalid.do", params);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoDepartment.class);
	}

	// 获取专家职称
	public static List<DtoDictionary> getZcList(AppContext appContext,
			int dictionaryid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as a query parameter; the children returned are bound to DtoDictionary.
		params.put("dictionaryid", dictionaryid);
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveDictionaryByParentid.do", params);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, DtoDictionary.class);
	}

	// 提交姓名
	public static DtoResult postUserName(AppContext appContext, String userId,
			String userName) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Posted to the same createorupdateintroduce.do endpoint as saveIntro, with userId and
		// userName keys.
		params.put("userId", userId);
		params.put("userName", userName);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "createorupdateintroduce.do", params, null);
		return json;
	}

	// 获取未读消息量
	public static DtoResult getUnReadMsg(AppContext appContext, long patientionId)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", patientionId);
		DtoResult json = null;
		// An id of 0 sends the request with no query string at all; any other id is sent as
		// userid.
		if (patientionId == 0) {
			json = _get(appContext, AppContext.getInstance().getDomain()
					+ "retrieveUnreadCount.do", null);
		} else {
			json = _get(appContext, AppContext.getInstance().getDomain()
					+ "retrieveUnreadCount.do", params);
		}

		return json;
	}

	// 获取好友最近消息
	public static List<VoChat> getUserListMsg(AppContext appContext,
			Integer pageNow, Integer pagerSize, long total)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pagerSize);
		// total is passed through with the paging values, so the server receives whatever count
		// the caller last held.
		params.put("total", total);
		Pager res = _getPager(appContext, AppContext.getInstance().getDomain()
				+ "retrieveChatList.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoChat.class);
	}

	// 发送消息
	public static DtoResult sendMsg(AppContext appContext, Short type,
			String content, long senderId, long receiverId)
			throws AppException {
		// The send time is taken from the device clock at call time, not from the server.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chatdate", timestamp);
		params.put("type", type);
		params.put("content", content);
		params.put("sender.userid", senderId);
		params.put("receiver.userid", receiverId);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "createChat.do", params, null);
		return json;
	}

	// 发送语音消息
	public static DtoResult sendMediaMsg(AppContext appContext, Short type,
			File file, long senderId, long receiverId,
			double voiceLength) throws AppException {
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chatdate", timestamp);
		params.put("type", type);
		// The double goes out through String.valueOf, so 3.5 is sent as "3.5".
		params.put("duration", voiceLength);
		params.put("sender.userid", senderId);
		params.put("receiver.userid", receiverId);
		Map<String, File> fileParams = new HashMap<String, File>();
		fileParams.put("file", file);
		// Text fields and the voice file travel in one multipart body to createChatAndFile.do.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "createChatAndFile.do", params, fileParams);
		return json;
	}

	// 获取消息
	public static List<VoChatList> getMsg(AppContext appContext, long fromId,
			Integer pageNow, Integer pageSize, long total) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("senderid", fromId);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		params.put("total", total);
		// Paged POST; the result list is bound to VoChatList.
		Pager res = _postPager(appContext, AppContext.getInstance().getDomain()
				+ "retrieveUnreadChatMessage.do", params, null);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoChatList.class);
	}

	// 获取关联人检查状态
	public static List<VoProfile> getCheckState(AppContext appContext,
			short type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// The short type is sent as a query parameter; the profile list is bound to VoProfile.
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveProfileList.do", params);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoProfile.class);
	}

	// 更改关联人检查状态--接口
	public static DtoResult changeState(AppContext appContext, long dictionaryid,
			Short vaule) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("dictionaryid", dictionaryid);
		params.put("value", vaule);
		// The misspelled parameter vaule is sent under the key value.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "updateProfileList.do", params, null);
		return json;
	}

	// 退出
	public static DtoResult logout(AppContext appContext) throws AppException {
		// Posts an empty multipart body; the in-memory cookie is not cleared here.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "logout.do", null, null);
		return json;
	}

	// 获取自己的个人信息
	public static VoClientDetail getIntro(AppContext appContext)
			throws AppException {
		// GET with no parameters; the result is bound to one VoClientDetail.
		DtoResult res = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrievePatientDetail.do", null);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonObj(json, VoClientDetail.class);
	}

	// 申请请求特殊用户
	public static DtoResult applyCard(AppContext appContext) throws AppException {
		// GET with no parameters; the DtoResult is returned as is.
		DtoResult res = _get(appContext, AppContext.getInstance().getDomain()
				+ "createapplycard.do", null);
		return res;
	}

	// 获取申请记录列表
	public static List<VoExtraregister> getApply(AppContext appContext,
			short status, Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("status", status);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET filtered by status; the list is bound to VoExtraregister.
		Pager res = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveExtraregisterListByPatient.do",
				params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoExtraregister.class);
	}

	// 获取随访记录列表
	public static List<VoChatSetting> getFollowupList(AppContext appContext,
			short status, Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("status", status);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET filtered by status; the list is bound to VoChatSetting.
		Pager res = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveChatsettingListByStatus.do",
				params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoChatSetting.class);
	}

	// 获取健康档案筛选条件
	public static VoHRSearchItem getFileType(AppContext appContext)
			throws AppException {
		DtoResult res = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveSearchItem.do", null);
		// The whole result field is bound to one VoHRSearchItem, not to a list.
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonObj(json, VoHRSearchItem.class);
	}

	// 查询健康档案
	public static List<VoHealthrecord> queryData(AppContext appContext,
			String diseasename, long hospitalid, long departmentid,
			long doctorid, String startTime, String endTime,
			Integer pageNow, Integer pageSize, String orderby)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		if (!"".equals(startTime) && !"".equals(endTime)) {
			String date = DateUtil.formatLongtoString(Long.valueOf(endTime));
			String dates = DateUtil.formatLongtoString(Long.valueOf(startTime));
			System.out.println(date + dates);
		}
		// The ids and the two time strings are sent exactly as passed; the posted startTime and
		// endTime are the raw strings.
		params.put("diseasename", diseasename);
		params.put("hospitalid", hospitalid);
		params.put("departmentid", departmentid);
		params.put("doctorid", doctorid);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		params.put("orderby", orderby);
		// Paged POST, so every filter travels in the multipart body, not in the URL.
		Pager res = _postPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveHRListByPatientid.do", params,
				null);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoHealthrecord.class);
	}

	// 查看健康档案的附件
	public static List<VoHRPhoto> queryPic(AppContext appContext, long hrid,
			Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrid", hrid);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET for the photos of one record, selected by hrid.
		Pager res = _getPager(appContext, AppContext.getInstance().getDomain()
				+ "retrieveHRPhotoList.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoHRPhoto.class);
	}

	// 消息列表
	public static List<VoMessage> getMsgList(AppContext appContext,
			Integer pageNow, Integer pagerSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pagerSize);
		// Paged GET; the list is bound to VoMessage.
		Pager res = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveMessageByUserid.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoMessage.class);
	}

	// 消息详情
	public static DtoResult getMsgDetail(AppContext appContext, long messageId)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("messageid", messageId);
		// The DtoResult is returned as is, for the caller to read its result field.
		DtoResult res = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveMessageById.do", params);
		return res;
	}

	// 删除消息
	public static DtoResult deteleMsg(AppContext appContext, long msgId)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", msgId);
		// Deletion goes through a GET, with the id in the query string.
		DtoResult res = _get(appContext, AppContext.getInstance().getDomain()
				+ "deleteMessage.do", params);
		return res;
	}

	// 获取未读系统消息数量
	public static DtoResult getSysMsgCount(AppContext appContext)
			throws AppException {
		DtoResult res = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveMessageCount.do", null);
		return res;
	}

	public static VoPatientExtChSetCount getChatsettingAndExtraregisterCount(
			AppContext appContext) throws AppException {
		// GET with no parameters; the result is bound to one VoPatientExtChSetCount.
		DtoResult res = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveChatsettingAndExtraregisterCountByStatus.do",
				null);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonObj(json, VoPatientExtChSetCount.class);
	}

	// 获取检查档案
	public static List<VoHealthrecord> getHistory(AppContext appContext,
			long patientionId, Integer pageNow, Integer pagerSize)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("patientid", patientionId);
		params.put("pageNow", pageNow);
		params.put("pageSize", pagerSize);
		// Paged GET by patientid; the list is bound to VoHealthrecord.
		Pager res = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveHealthrecordAndHRPhotoList.do",
				params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoHealthrecord.class);
	}

	// 获取聊天记录
	public static List<VoChatList> getChatHistory(AppContext appContext,
			long fromId, Integer hisPageNow, Integer hisPagerSize,
			short hisTotal) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", fromId);
		params.put("pageNow", hisPageNow);
		params.put("pageSize", hisPagerSize);
		params.put("total", hisTotal);
		// Paged POST; the short hisTotal is sent as total.
		Pager json = _postPager(appContext, AppContext.getInstance()
				.getDomain() + "retrieveChatMessage.do", params, null);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoChatList.class);
	}

	/*
	 * 重设密码
	 * 
	 * @param qcode 验证码
	 * 
	 * @param phone 手机号
	 * 
	 * @param ps 用户密码
	 * 
	 * @param imei 设备id
	 */
	public static DtoResult resetPs(AppContext appContext, String qcode,
			String phone, String ps, String imei, String tenantcode)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", qcode);
		params.put("mobile", phone);
		params.put("password", ps);
		params.put("imei", imei);
		params.put("tenantcode", tenantcode);
		// Posted as multipart text fields, so the new password is not in the URL.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "resetUserPassword.do", params, null);
		return json;
	}

	/*
	 * 注册
	 * 
	 * @param imei 手机标识
	 * 
	 * @param invitecode 邀请码
	 */
	public static DtoResult register(AppContext appContext, String phone,
			String ps, String imei, String invitecode, String os,
			String tenantcode) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", phone);
		params.put("password", ps);
		params.put("imei", imei);// 手机设备
		params.put("invitecode", invitecode);
		params.put("os", os);// 系统
		params.put("tenantcode", tenantcode);
		// All six values are posted as text fields; a null invitecode is sent as the text "null".
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "register.do", params, null);
		return json;
	}

	/*
	 * 更改绑定手机号--接口
	 * 
	 * @param code 短信验证码
	 * 
	 * @param newPhone 新手机号
	 */
	public static DtoResult changeBindPhone(AppContext appContext, String code,
			String newPhone) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", code);
		params.put("newMobile", newPhone);
		// Posted to the common domain, like postPs and postPic.
		DtoResult json = _post(appContext, AppContext.getInstance()
				.getDomainCommon() + "updateMobile.do", params, null);
		return json;
	}

	// 找专家：按名称搜索专家
	public static List<VoDoctor> getDoctor(AppContext appContext, String name,
			Integer hisPageNow, Integer hisPagerSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("pageNow", hisPageNow);
		params.put("pageSize", hisPagerSize);
		// Paged POST search by name; the list is bound to VoDoctor.
		Pager json = _postPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveDoctorByName.do", params, null);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoDoctor.class);
	}

	// 获取源查看专栏详情
	public static DtoDoctorClass getClassDetail(AppContext appContext,
			Long courseid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courseid", courseid);
		// Uses _post, not _postPager, and binds the single result to DtoDoctorClass.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "retrieveCourseById.do", params, null);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonObj(jsonData, DtoDoctorClass.class);
	}

	// 关注
	public static DtoResult isCollect(AppContext appContext, Long courseid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courseid", courseid);
		// Adding and removing a favourite both go through GET, with courseid in the query string.
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "createCourseFavorite.do", params);
		return json;
	}

	// 取消关注
	public static DtoResult noCollect(AppContext appContext, Long courseid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("courseid", courseid);
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "deleteCourseFavorite.do", params);
		return json;
	}

	// 查询健康档案图片分类
	public static List<VoDictionary> getDossierPicType(AppContext appContext)
			throws AppException {
		// GET with no parameters; the list is bound to VoDictionary.
		DtoResult res = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveHRphotoTypeList.do", null);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoDictionary.class);
	}

	// 查询健康档案记录类型
	public static List<VoDictionary> getMedicalType(AppContext appContext)
			throws AppException {
		// Same pattern as getDossierPicType, against the medical-type endpoint.
		DtoResult res = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveHRMedicalTypeList.do", null);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoDictionary.class);
	}

	// 提交 图片
	public static VoPhotoPath postPic(AppContext appContext, File file,
			short type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		Map<String, File> fileParams = new HashMap<String, File>();
		fileParams.put("file", file);
		// Uploads the file and its type to the common domain; the stored paths come back bound to
		// VoPhotoPath.
		DtoResult json = _post(appContext, AppContext.getInstance()
				.getDomainCommon() + "uploadFile.do", params,
				fileParams);
		String jsonDate = getResultObjectStr(json);
		return JsonUtils.fromJsonObj(jsonDate, VoPhotoPath.class);
	}

	// 验证用户名
	public static DtoResult yzYhm(AppContext appContext, String accountname)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountname", accountname);
		// The account name is posted, and the caller reads the server's answer from the DtoResult.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "existAccountName.do", params, null);
		return json;
	}

	// 保存意见
	public static DtoResult saveSuggest(AppContext appContext, String suggest)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", suggest);
		// Sent as one multipart text field named content.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "createFeedback.do", params, null);
		return json;
	}

	// 查询所有专家
	public static List<VoDoctor> getDoctorList(AppContext appContext,
			long backDepZid, String name, int pageNow, int pagerSize,
			String typeBasicInfoActiy) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("departmentid", backDepZid);
		params.put("name", name);
		params.put("pageNow", pageNow);
		params.put("pageSize", pagerSize);
		Pager json = null;
		// Only the exact string "0" picks the department endpoint; any other value, null included,
		// picks retrieveByNameForPatientv1164.do.
		if ("0".equals(typeBasicInfoActiy)) {
			json = _postPager(
					appContext,
					AppContext.getInstance().getDomain()
							+ "retrieveDoctorByDepartmentid.do",
					params, null);
		} else {
			json = _postPager(
					appContext,
					AppContext.getInstance().getDomain()
							+ "retrieveByNameForPatientv1164.do",
					params, null);
		}

		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoDoctor.class);
	}

	// 录入健康档案(hrid=-1新增)
	public static DtoResult addHealFile(AppContext appContext, long hrid,
			String jztime, String diagnose, String diseasedescription,
			VoBasicInfo basicinfo, List<List<VoHRPhoto>> list)
			throws AppException {
		// Builds one form with indexed photo fields plus the visit details, and posts it to
		// saveOrUpdateHealthRecord.do. basicinfo and list must be non-null.
		Map<String, Object> params = new HashMap<String, Object>();
		// hospital.area.areaid
		params.put("hospital.area.areaid", basicinfo.getCityid());
		if (hrid != -1)
			params.put("hrid", hrid);

		List<VoHRPhoto> lsts = new ArrayList();
		// Flattens the groups: from each non-empty group only the first photo is looked at. If its
		// allPic list is null that photo is taken, otherwise every photo in allPic is taken.
		for (List<VoHRPhoto> photos : list) {
			if (null != photos && photos.size() > 0) {
				List<VoHRPhoto> allPics = photos.get(0).getAllPic();
				if (allPics == null && photos.get(0) != null) {
					lsts.add(photos.get(0));
				}
				if (allPics != null && allPics.size() > 0) {
					lsts.addAll(allPics);
				}
			}
		}
		// Each photo i becomes fields hrphotos[i].hrphotoid, path, maxpath, minpath, tag and
		// ddictionary.dictionaryid; null values become "" or "-1", so every index sends all six
		// keys.
		for (int i = 0; i < lsts.size(); i++) {
			params.put("hrphotos[" + i + "].hrphotoid",
					lsts.get(i).getHrphotoid() == null ? "" : lsts.get(i)
							.getHrphotoid());
			if (null != lsts.get(i).getPath()) {
				if (lsts.get(i).getPath().contains("http:")) {
					int first = lsts.get(i).getPath().indexOf("/upload");
					String url = lsts
							.get(i)
							.getPath()
							.substring(first, lsts.get(i).getPath().length());
					params.put("hrphotos[" + i + "].path", url);
				} else {
					params.put("hrphotos[" + i + "].path", lsts.get(i)
							.getPath());
				}
			} else {
				params.put("hrphotos[" + i + "].path", "");
			}
			if (null != lsts.get(i).getMaxpath()) {
				// Same trimming as for path, applied to the large image path.
				if (lsts.get(i).getMaxpath().contains("http:")) {
					int first = lsts.get(i).getMaxpath().indexOf("/upload");
					String url = lsts
							.get(i)
							.getMaxpath()
							.substring(first, lsts.get(i).getMaxpath().length());
					params.put("hrphotos[" + i + "].maxpath", url);
				} else {
					params.put("hrphotos[" + i + "].maxpath",
							lsts.get(i).getMaxpath());
				}
			} else {
				params.put("hrphotos[" + i + "].maxpath", "");
			}
			if (null != lsts.get(i).getMinpath()) {
				// Same trimming as for path, applied to the small image path.
				if (lsts.get(i).getMinpath().contains("http:")) {
					int first = lsts.get(i).getMinpath().indexOf("/upload");
					String url = lsts
							.get(i)
							.getMinpath()
							.substring(first, lsts.get(i).getMinpath().length());
					params.put("hrphotos[" + i + "].minpath", url);
				} else {
					params.put("hrphotos[" + i + "].minpath",
							lsts.get(i).getMinpath());
				}
			} else {
				params.put("hrphotos[" + i + "].minpath", "");
			}

			params.put("hrphotos[" + i + "].tag",
					lsts.get(i).getTag() == null ? "" : lsts.get(i).getTag());
			// A photo without a dictionary id is sent with "-1".
			params.put("hrphotos[" + i + "].ddictionary.dictionaryid",
					lsts.get(i).getDictionaryid() == null ? "-1" : lsts.get(i)
							.getDictionaryid());
		}
		// An id of -1 sends the typed hospital name instead of an id; the same rule follows for
		// department and doctor.
		if (basicinfo.getHospitalid() == -1) {
			params.put("hospital.name",
					basicinfo.getHospital() == null ? "" : basicinfo
							.getHospital());
		} else {
			params.put("hospital.hospitalid", basicinfo.getHospitalid());
		}

		if (basicinfo.getDepartmentid() == -1) {
			params.put("department.name",
					basicinfo.getDepartment() == null ? "" : basicinfo
							.getDepartment());
		} else {
			params.put("department.departmentid", basicinfo.getDepartmentid());
		}
		if (basicinfo.getDoctorid() == -1) {
			params.put("ddoctor.user.name",
					basicinfo.getDoctorname() == null ? "" : basicinfo
							.getDoctorname());
		} else {
			params.put("ddoctor.userid", basicinfo.getDoctorid());
		}
		params.put("diagnosis", diagnose);
		// The visit-time text is turned into a Timestamp by DateUtil, and that Timestamp is sent
		// in its toString form.
		params.put("medicaldate", DateUtil.stringToTimestamp(jztime));
		params.put("contacter",
				basicinfo.getContacter() == null ? "" : basicinfo.getContacter());
		params.put(
				"contactway",
				basicinfo.getContactway() == null ? "" : basicinfo
						.getContactway());
		params.put("introducer",
				basicinfo.getIntroducer() == null ? "" : basicinfo
						.getIntroducer());
		params.put("curraddress",
				basicinfo.getCurraddress() == null ? "" : basicinfo
						.getCurraddress());
		params.put("currjob", basicinfo.getCurrjob() == null ? "" : basicinfo
				.getCurrjob());
		params.put("diseasedescription", diseasedescription);
		// The visit type id is sent without a null check, so a null value goes out as "null".
		params.put("dictionary.dictionaryid", basicinfo.getJztypeid());
		params.put(
				"organization",
				basicinfo.getOrganization() == null ? "" : basicinfo
						.getOrganization());
		params.put("orgdept", basicinfo.getOrgdept() == null ? "" : basicinfo
				.getOrgdept());
		params.put("staff", basicinfo.getStaff() == null ? "" : basicinfo
				.getStaff());
		// Posted without files: photos are referenced only by the paths gathered above.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "saveOrUpdateHealthRecord.do", params, null);
		return json;
	}

	// 获取健康档案列表
	public static List<VoHealthrecord> getHealthRecords(AppContext appContext,
			Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET; the list is bound to VoHealthrecord.
		Pager res = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveHealthrecordList.do", params);
		String json = getResultObjectStr(res);
		return JsonUtils.fromJsonList(json, VoHealthrecord.class);
	}

	// 删除健康档案记录
	public static DtoResult deleteHealthRecords(AppContext appContext, long hrid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrid", hrid);
		// Deletion goes through a GET, with hrid in the query string.
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "deleteHealthRecordById.do", params);
		return json;
	}

	// 获取专家详情
	public static DtoResult getDoctordetail(AppContext appContext, short type,
			long doctorid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("doctorid", doctorid);
		// The DtoResult is returned as is; the caller reads the detail from its result field.
		DtoResult result = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveDoctorDetail.do", params);
		return result;
	}

	// 获取套餐详情
	public static List<VoShelf> getSurplus(AppContext appContext, long doctorid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorid);
		DtoResult result = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveShelfByUserid.do", params);
		// The result field is bound to a list of VoShelf.
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, VoShelf.class);
	}

	// 获取聊天状态
	public static DtoResult getChatStatus(AppContext appContext, long doctorid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorid);
		// GET by doctorid; the DtoResult is returned unchanged.
		DtoResult result = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveChatStatus.do", params);
		return result;
	}

	// 生成订单
	public static DtoResult createOrder(AppContext appContext, long goodsid,
			long doctorid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("goodsid", goodsid);
		params.put("doctorid", doctorid);
		// The order is created by a GET that carries goodsid and doctorid.
		DtoResult result = _get(appContext, AppContext.getInstance().getDomain()
				+ "createOrder.do", params);
		return result;
	}

	// 获取是否申请加号
	public static DtoResult getExtraregisterstatus(AppContext appContext,
			long doctorid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorid);
		// GET by doctorid against retrieveDoctorChatStatus.do; the DtoResult is returned as is.
		DtoResult result = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveDoctorChatStatus.do", params);
		return result;
	}

	// 添加关注
	public static DtoResult addAttention(AppContext appContext, String reason,
			long doctorid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorid);
		params.put("description", reason);
		// The reason is posted as description, next to doctorid.
		DtoResult result = _post(appContext, AppContext.getInstance().getDomain()
				+ "createPatientattention.do", params, null);
		return result;
	}

	// 取消关注
	public static DtoResult delAttention(AppContext appContext, long doctorid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorid);
		// Posts only doctorid to cancelPatientattention.do.
		DtoResult result = _post(appContext, AppContext.getInstance().getDomain()
				+ "cancelPatientattention.do", params, null);
		return result;
	}

	// 获取该用户的时间申请加号列表
	public static List<VoDoctorPracticepoint> getApplyPlusList(
			AppContext appContext, long doctorId) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorId);
		// The result field is bound to a list of VoDoctorPracticepoint.
		DtoResult result = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrievePracticepoint.do", params);
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, VoDoctorPracticepoint.class);
	}

	// 最新咨询列表
	public static List<VoChat> getConsultList(AppContext appContext,
			int pageNow, int pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Paged GET; the list is bound to VoChat.
		Pager result = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveNewChatRecordList.do", params);
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, VoChat.class);

	}

	// 获取健康档案详情
	public static VoHealthrecordDetail getHealthRecords(
			AppContext appContext, long hrid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrid", hrid);
		// Overload of getHealthRecords: taking an hrid, it returns one detail object instead of a
		// paged list.
		DtoResult result = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveHealthRecordDetail.do", params);
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonObj(json, VoHealthrecordDetail.class);
	}

	// 加号申请
	public static DtoResult createExtraregister(AppContext appContext,
			long practicepointid, String medicalcard, String etiology,
			Timestamp visittime, Short period) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// The dotted key posts practicepointid as a nested field of the request form.
		params.put("practicepoint.practicepointid", practicepointid);
		params.put("medicalcard", medicalcard);
		params.put("etiology", etiology);
		params.put("visittime", visittime);
		params.put("period", period);
		DtoResult result = _post(appContext, AppContext.getInstance().getDomain()
				+ "createExtraregister.do", params, null);
		return result;

	}

	// 申请详情
	public static VoExtraregister getApplyDetail(AppContext appContext,
			long extraregisterid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("extraregisterid", extraregisterid);
		// GET by extraregisterid; the result is bound to one VoExtraregister.
		DtoResult result = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveExtraregisterDetail.do", params);
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonObj(json, VoExtraregister.class);
	}

	// 模糊查询医院
	public static List<DtoHospital> getHoslist(AppContext appContext, String name)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		// GET with only name, against the same endpoint that findHospList posts to with paging
		// fields.
		Pager result = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveHostitalByName.do", params);
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, DtoHospital.class);
	}

	// 第三方登录
	public static DtoResult thirdPartyLogin(AppContext appContext, String loginType,
			String loginUserId, String imei) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", loginType);
		params.put("uid", loginUserId);
		params.put("imei", imei);
		// The login type, third-party uid and imei are posted; any cookies the response sets
		// become the app's session.
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "thirdPartyLogin.do", params, null);
		return json;
	}

	// 第三方绑定
	public static DtoResult bindingThirdParty(AppContext appContext, String loginType,
			String loginUserId, String mobile, String imei, Integer tenantcode)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", loginType);
		params.put("mobile", mobile);
		params.put("uid", loginUserId);
		params.put("imei", imei);
		// tenantcode is an Integer here, unlike the String used by the other calls.
		params.put("tenantcode", tenantcode);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "bindingThirdParty.do", params, null);
		return json;
	}

	// 获取某一类健康档案图片集合
	public static List<VoHRPhoto> retrieveRecordPhotoListByhrid(
			AppContext appContext, long hrid, long dictionaryid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hrid", hrid);
		params.put("dictionaryid", dictionaryid);
		// GET by hrid and dictionaryid; the list is bound to VoHRPhoto.
		DtoResult json = _get(appContext, AppContext.getInstance().getDomain()
				+ "retrieveHRPhotoDetailList.do", params);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoHRPhoto.class);
	}

	// 查看充值明细
	public static VoAccountDetail retrieveRByUserid(AppContext appContext)
			throws AppException {
		DtoResult json = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveRByUserid.do", null);
		// The result is bound to a single VoAccountDetail.
		String jsonDate = getResultObjectStr(json);
		return JsonUtils.fromJsonObj(jsonDate, VoAccountDetail.class);
	}

	// 生成充值项目
	public static DtoResult createRechargeItemAndAddRemaindsum(
			AppContext appContext, String orderNo, String inputMoney,
			short rechargeresult_syn) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Double.valueOf throws NumberFormatException for non-numeric text, before any request.
		params.put("rechargesum", Double.valueOf(inputMoney));
		params.put("outtradeno", orderNo);

		DtoResult json = null;
		// -1 leaves out rechargeresult_syn and posts to createRechargeItem.do; any other value is
		// sent and goes to createRechargeItemAndAddRemaindsum.do.
		if (rechargeresult_syn != -1) {
			params.put("rechargeresult_syn", rechargeresult_syn);
			json = _post(
					appContext,
					AppContext.getInstance().getDomain()
							+ "createRechargeItemAndAddRemaindsum.do",
					params, null);
		} else {
			json = _post(appContext, AppContext.getInstance().getDomain()
					+ "createRechargeItem.do", params, null);
		}
		return json;
	}

	// 查询账户明细
	public static List<VoAccountDetail> retrieveAccountDetail(
			AppContext appContext, Integer pageNow, Integer pageSize,
			String types) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", types);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		// Uses _post, not a pager call, so any paging data in the response is not read.
		DtoResult json = _post(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveConsumeDetail.do", params, null);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoAccountDetail.class);
	}

	// 获取广告信息
	public static List<DtoDadvertisement> retrieveAdvertisement(
			AppContext appContext, Integer pageNow, Integer pageSize)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		Pager json = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveAdvertisement.do", params);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, DtoDadvertisement.class);
	}

	// 获取关联人列表
	public static List<VoPatientfamily> retrievePatientfamilyByUserid(
			AppContext appContext, int pageNow, int pageSize)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		Pager json = _getPager(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrievePatientfamilyByUserid.do", params);
		String jsonData = getResultObjectStr(json);
		return JsonUtils.fromJsonList(jsonData, VoPatientfamily.class);
	}

	// 删除关联人
	public static DtoResult deletePatientfamilyById(AppContext appContext,
			Long patientfamilyid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("patientfamilyid", patientfamilyid);
		DtoResult json = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "deletePatientfamilyById.do", params);
		return json;
	}

	// 后台保存关联人
	public static DtoResult createPatientfamily(AppContext appContext,
			Long newbinduserid, String contact, VoPatientfamily patientfamily,
			File file) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		DtoResult json;
		Map<String, File> mapFile = null;
		// The file map exists only when a file is given; otherwise the request carries text fields
		// only.
		if (file != null) {
			mapFile = new HashMap<String, File>();
			mapFile.put("file", file);
		}

		// Fields for which StringUtils.isEmpty is true are left out of the form rather than sent.
		if (!StringUtils.isEmpty(patientfamily.getName())) {
			params.put("name", patientfamily.getName());
		}
		if (patientfamily.getGender() != null) {
			params.put("gender", patientfamily.getGender());
		}
		if (patientfamily.getBirthday() != null) {
			params.put("birthday", patientfamily.getBirthday());
		}
		if (!StringUtils.isEmpty(patientfamily.getRelationname())) {
			params.put("relationname", patientfamily.getRelationname());
		}
		if (!StringUtils.isEmpty(patientfamily.getOid())) {
			params.put("oid", patientfamily.getOid());
		}
		if (!StringUtils.isEmpty(patientfamily.getEmail())) {
			params.put("email", patientfamily.getEmail());
		}
		if (!StringUtils.isEmpty(patientfamily.getMobile())) {
			params.put("mobile", patientfamily.getMobile());
		}
		if (!StringUtils.isEmpty(patientfamily.getPortrait())) {
			params.put("portrait", patientfamily.getPortrait());
		}
		if (!StringUtils.isEmpty(patientfamily.getIsAddOrUpdate())) {
			params.put("isAddOrUpdate", patientfamily.getIsAddOrUpdate());
		}
		// userid is sent only when positive, so null, 0 and negative ids are left out.
		if (patientfamily.getUserid() != null && patientfamily.getUserid() > 0) {
			params.put("userid", patientfamily.getUserid());
		}
		if (!StringUtils.isEmpty(contact)) {
			// The literal text "null" is treated like a missing contact and left out.
			if (!contact.equals("null")) {
				params.put("contact", contact);
			}
		}
		// Only positive ids and the value -2 are sent: 5 and -2 go out, while 0, -1 and null do
		// not.
		if (newbinduserid != null && (newbinduserid > 0 || newbinduserid == -2)) {
			params.put("newbinduserid", newbinduserid);
		}
		// Both branches post to the same endpoint and differ only in whether a file part is
		// attached.
		if (file != null) {
			json = _post(
					appContext,
					AppContext.getInstance().getDomain()
							+ "createPatientfamily.do", params,
					mapFile);
		} else {
			json = _post(
					appContext,
					AppContext.getInstance().getDomain()
							+ "createPatientfamily.do", params, null);
		}

		return json;

	}

	// 用户已付的关注关联
	public static DtoResult retrievepatientrelationByUserid(AppContext appContext)
			throws AppException {
		// GET with no parameters; the DtoResult is returned unchanged.
		DtoResult json = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrievepatientrelationByUserid.do", null);
		return json;
	}

	// 关注关联详情
	public static DtoResult retrievePatientDetailByMainuser(AppContext appContext,
			Long mainuserid) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mainuserid", mainuserid);
		// GET with mainuserid in the query string.
		DtoResult json = _get(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrievePatientDetailByMainuser.do",
				params);
		return json;
	}

	// 消息删除
	public static DtoResult deleteMessageAll(AppContext appContext,
			List<Long> list, String type) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Ids are sent as indexed fields id[0], id[1] and so on; an empty list sends only type,
		// and a null list throws.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				params.put("id[" + i + "]", list.get(i));
			}
		}
		params.put("type", type);
		DtoResult json = _post(appContext, AppContext.getInstance().getDomain()
				+ "deleteMessageAll.do", params, null);
		return json;
	}

	// 获取医院或者科室的列表
	public static List<VoDepartment> retrieveDepartmentListByhospitalidAndName(
			AppContext appContext, long hospitalId, String type, String name,
			Integer pageNow, Integer pageSize) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hospitalid", hospitalId);

		// type must be non-null; "-2" leaves out the type field and, below, picks the v1164
		// department endpoint.
		if (!type.equals("-2")) {
			params.put("type", type);
		}

		params.put("name", name);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		Pager result = null;
		// The endpoint follows the same "-2" test as the type field above.
		if (!type.equals("-2")) {
			result = _postPager(
					appContext,
					AppContext.getInstance().getDomain()
							+ "retrieveDepartmentListByhospitalidAndName.do",
					params, null);

		} else {
			result = _postPager(
					appContext,
					AppContext.getInstance().getDomain()
							+ "retrieveDepartmentListByhospitalidv1164.do",
					params, null);
		}
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, VoDepartment.class);
	}

	// 获取疾病列表
	public static List<VoDiseaseList> retrieveDiseaseListByDicid(
			AppContext appContext, Long dictionaryid, String type,
			Integer pageNow, Integer pageSize, String name)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		// A null dictionaryid is sent as -1.
		params.put("dictionaryid", dictionaryid != null ? dictionaryid : -1l);
		params.put("pageNow", pageNow);
		params.put("pageSize", pageSize);
		params.put("name", name);
		params.put("type", type);

		Pager result = _postPager(appContext, AppContext.getInstance()
				.getDomain()
				+ "retrieveDoctorDiseaseListByDicid.do", params, null);
		String json = getResultObjectStr(result);
		return JsonUtils.fromJsonList(json, VoDiseaseList.class);
	}

	// 更新聊天记录
	public static DtoResult updateChatRecord(AppContext appContext, Long toId,
			String roomid, String content, String sendtype, String type)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", toId);
		params.put("roomid", roomid);
		params.put("content", content);
		params.put("type", type);
		params.put("sendtype", sendtype);
		// The caller's toId is posted as doctorid, next to the room id and the message fields.
		return _post(
				appContext,
				AppContext.getInstance().getDomain()
						+ "updateChatRecord.do", params, null);
	}

	// 获取roomid
	public static DtoResult retrieveRoomid(AppContext appContext, Long doctorid)
			throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("doctorid", doctorid);
		// Posts doctorid, and the caller reads the room id from the returned DtoResult.
		return _post(
				appContext,
				AppContext.getInstance().getDomain()
						+ "retrieveRoomid.do", params, null);
	}

	// 获取租户
	public static List<VoTenantInfo> retrieveTenantList(AppContext appContext)
			throws AppException {
		DtoResult result = _get(appContext, AppContext.getInstance()
				.getDomain() + "retrieveTenantList.do", null);
		// A missing response or a missing result field raises AppException.xml instead of
		// returning an empty list.
		if (result == null || result.getResult() == null) {
			throw AppException.xml(null);
		}
		// Unlike the other list calls, this one converts the result with toString rather than
		// through getResultObjectStr.
		List<VoTenantInfo> tenantinfo = JsonUtils.fromJsonList(
				result.getResult().toString(), VoTenantInfo.class);
		return tenantinfo;
	}

	// 是否有关联身份存在
	public static DtoResult isExistRelationShip(AppContext appContext,
			String ship) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("relationship", ship);
		// The relationship text is posted as relationship, and the DtoResult is returned
		// unchanged.
		return _post(appContext, AppContext.getInstance().getDomain()
				+ "isExistRelationShip.do", params, null);
	}
}
