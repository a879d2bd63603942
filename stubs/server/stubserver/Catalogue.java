/*
 * Stub backend, home and catalogue: tenants, app version, adverts, hospitals, departments, doctors (with the user's
 * attention to each: asked, accepted by the doctor), doctor details, practice points and visit times, courses and the
 * user's favourites, and the dictionaries (medical types, photo types, diseases). The read-only data is data.json's.
 * Web pages: each advert's, and each course's (coursepage.jsp for a user, detailedclass.jsp).
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.html;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Request;

class Catalogue {

	private final StubServer s;
	/** Per user: doctor id -> attention status (0 asked, 1 accepted by the doctor). */
	private final Map<Long, Map<Long, Integer>> attention = new HashMap<>();
	/** Per user: the ids of the courses collected. */
	private final Map<Long, Set<Long>> favorites = new HashMap<>();

	Catalogue(StubServer s) {
		this.s = s;
		s.on("retrieveTenantList.do", false, r -> ok(s.data.getJSONArray("tenants")));
		s.on("retrieveAndriodVersion.do", false, r -> ok(s.data.getJSONObject("version")));
		s.on("retrieveAdvertisement.do", true, r -> page(adverts(), r));
		s.page("page/ad.jsp", r -> {
			JSONObject a = s.find("adverts", "advertisementid", r.getLong("id", -1));
			return a == null ? null : html(a.getString("adname"), a.getString("adpath"));
		});
		s.on("retrieveHostitalByName.do", true, this::hospitals);
		s.on("retrieveHospitalv1164.do", true, this::hospitals);
		s.on("retrieveDepartmentListByhospitalidAndName.do", true, this::departments);
		s.on("retrieveDepartmentListByhospitalidv1164.do", true, this::departments);
		s.on("retrieveDoctorByDepartmentid.do", true, this::doctors);
		s.on("retrieveByNameForPatientv1164.do", true, this::doctors);
		s.on("retrieveDoctorByName.do", true, this::doctors);
		s.on("retrieveDoctorDetail.do", true, this::doctorDetail);
		s.on("retrievePracticepoint.do", true, this::practicepoints);
		s.on("retrieveDoctorChatStatus.do", true, r -> ok(status(r.userId, r.getLong("doctorid", -1)) == 1 ? 0 : 1));
		s.on("createPatientattention.do", true, this::addAttention);
		s.on("retrieveDoctorList.do", true, this::myDoctors);
		s.on("retrieveCourseList.do", true, r -> page(courses(r.userId, false), r));
		s.on("rertieveCourseListByPatientid.do", true, r -> page(courses(r.userId, true), r));
		s.on("retrieveCourseById.do", true, this::course);
		s.on("createCourseFavorite.do", true, r -> favorites(r.userId).add(r.getLong("courseid", -1))
				? result("010024", "收藏成功") : fail("已收藏"));
		s.on("deleteCourseFavorite.do", true, r -> favorites(r.userId).remove(r.getLong("courseid", -1))
				? result("010025", "取消收藏成功") : fail("未收藏"));
		s.on("retrieveHRMedicalTypeList.do", true, r -> ok(s.data.getJSONArray("medicalTypes")));
		s.on("retrieveHRphotoTypeList.do", true, r -> ok(s.data.getJSONArray("photoTypes")));
		s.on("retrieveDoctorDiseaseListByDicid.do", true, this::diseases);
		s.page("page/html/app/coursepage.jsp", r -> coursePage(r, true));
		s.page("page/mms/detailedclass.jsp", r -> coursePage(r, false));
	}

	/** The adverts, each linking to its page on this server. */
	private List<JSONObject> adverts() {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : s.list("adverts")) {
			JSONObject o = a.clone();
			o.put("adlink", s.base() + "page/ad.jsp?id=" + a.getLongValue("advertisementid"));
			out.add(o);
		}
		return out;
	}

	JSONObject doctor(long id) {
		return s.find("doctors", "userid", id);
	}

	String hospitalName(long id) {
		JSONObject h = s.find("hospitals", "hospitalid", id);
		return h == null ? null : h.getString("name");
	}

	String departmentName(long id) {
		JSONObject d = s.find("departments", "departmentid", id);
		return d == null ? null : d.getString("name");
	}

	private Map<Long, Integer> attention(long userId) {
		return attention.computeIfAbsent(userId, k -> new HashMap<>());
	}

	/** The user's attention status for the doctor: -1 none, 0 asked, 1 accepted. */
	int status(long userId, long doctorId) {
		return attention(userId).getOrDefault(doctorId, -1);
	}

	void acceptAttention(long userId, long doctorId) {
		attention(userId).put(doctorId, 1);
	}

	void collect(long userId, long courseId) {
		favorites(userId).add(courseId);
	}

	private Set<Long> favorites(long userId) {
		return favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	private static boolean matches(String value, String filter) {
		return filter == null || filter.isEmpty() || value != null && value.contains(filter);
	}

	/** Hospitals in the city (areaid, if sent) whose name holds name. */
	private Object hospitals(Request r) {
		long area = r.getLong("areaid", -1);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject h : s.list("hospitals"))
			if ((area == -1 || h.getLongValue("areaid") == area) && matches(h.getString("name"), r.get("name")))
				out.add(pick(h, "hospitalid", "name", "level"));
		return page(out, r);
	}

	private Object departments(Request r) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : s.list("departments"))
			if (d.getLongValue("hospitalid") == r.getLong("hospitalid", -1) && matches(d.getString("name"), r.get("name")))
				out.add(pick(d, "departmentid", "name"));
		return page(out, r);
	}

	/** The doctor as VoDoctor / DtoDoctor, with hospital and department names and the user's attention. */
	private JSONObject doctorVo(JSONObject d, long userId) {
		JSONObject o = pick(d, "userid", "name", "title", "qualification", "portrait");
		o.put("hospitalname", hospitalName(d.getLongValue("hospitalid")));
		o.put("departmentname", departmentName(d.getLongValue("departmentid")));
		o.put("attentionstatus", status(userId, d.getLongValue("userid")));
		return o;
	}

	/** Doctors of the department (departmentid, if above 0) whose name holds name. */
	private Object doctors(Request r) {
		long dep = r.getLong("departmentid", -1);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : s.list("doctors"))
			if ((dep <= 0 || d.getLongValue("departmentid") == dep) && matches(d.getString("name"), r.get("name")))
				out.add(doctorVo(d, r.userId));
		return page(out, r);
	}

	/** The user's doctors (attention accepted); pages count from 1 here, and counts is the number of pages. */
	private Object myDoctors(Request r) {
		long size = r.getLong("pageSize", 10);
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<Long, Integer> e : attention(r.userId).entrySet())
			if (e.getValue() == 1 && doctor(e.getKey()) != null)
				out.add(doctorVo(doctor(e.getKey()), r.userId));
		for (JSONObject o : out)
			o.put("counts", (out.size() + size - 1) / size);
		return page(out, r.getLong("pageNow", 1) - 1, size);
	}

	private Object doctorDetail(Request r) {
		JSONObject d = doctor(r.getLong("doctorid", -1));
		if (d == null)
			return fail("未找到该医生");
		JSONObject o = doctorVo(d, r.userId);
		o.putAll(pick(d, "speciality", "brief", "qrcodepath", "doctoronlines"));
		o.put("extraregisterCount", s.applies.countFor(d.getLongValue("userid")));
		return ok(o);
	}

	/** The doctor's practice points, each visit time dated its next day of that week day. */
	private Object practicepoints(Request r) {
		JSONObject d = doctor(r.getLong("doctorid", -1));
		JSONArray out = new JSONArray();
		for (Object p : d == null ? new JSONArray() : d.getJSONArray("practicepoints")) {
			JSONObject pp = (JSONObject) p;
			JSONObject o = new JSONObject();
			o.put("hospitalname", hospitalName(pp.getLongValue("hospitalid")));
			o.put("departmentname", departmentName(pp.getLongValue("departmentid")));
			JSONArray times = new JSONArray();
			for (Object t : pp.getJSONArray("visittime")) {
				JSONObject vt = ((JSONObject) t).clone();
				vt.put("practicepointid", pp.get("practicepointid"));
				vt.put("hospitalname", o.get("hospitalname"));
				vt.put("departmentname", o.get("departmentname"));
				vt.put("date", nextDate(vt.getIntValue("week")));
				times.add(vt);
			}
			o.put("visittime", times);
			out.add(o);
		}
		return ok(out);
	}

	/** The practice point of this id, with its doctor under "doctor", or null. */
	JSONObject practicepoint(long id) {
		for (JSONObject d : s.list("doctors"))
			for (Object p : d.getJSONArray("practicepoints"))
				if (((JSONObject) p).getLongValue("practicepointid") == id) {
					JSONObject o = ((JSONObject) p).clone();
					o.put("doctor", d);
					return o;
				}
		return null;
	}

	/** The next date (today included) falling on this week day, 0 = Sunday, as yyyy-MM-dd. */
	private static String nextDate(int week) {
		Calendar c = Calendar.getInstance();
		while (c.get(Calendar.DAY_OF_WEEK) - 1 != week)
			c.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private Object addAttention(Request r) {
		long doctorId = r.getLong("doctorid", -1);
		if (doctor(doctorId) == null)
			return fail("未找到该医生");
		int status = status(r.userId, doctorId);
		if (status != -1)
			return fail(status == 1 ? "已是您的医生" : "申请已发送，正在等待医生通过审核");
		attention(r.userId).put(doctorId, 0);
		return result("010022", "申请已发送");
	}

	/** The course as DtoDoctorClass for this user. */
	private JSONObject courseVo(JSONObject c, long userId) {
		JSONObject o = pick(c, "courseid", "name", "path", "brief", "createDate", "diseases", "pv");
		long n = c.getLongValue("favoritecount");
		for (Set<Long> f : favorites.values())
			if (f.contains(c.getLong("courseid")))
				n++;
		o.put("favoritecount", n);
		o.put("favoritestatus", favorites(userId).contains(c.getLong("courseid")) ? 1 : 0);
		return o;
	}

	private List<JSONObject> courses(long userId, boolean collectedOnly) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : s.list("courses"))
			if (!collectedOnly || favorites(userId).contains(c.getLong("courseid")))
				out.add(courseVo(c, userId));
		return out;
	}

	/** A course's details; each look counts a view. */
	private Object course(Request r) {
		JSONObject c = s.find("courses", "courseid", r.getLong("courseid", -1));
		if (c == null)
			return fail("未找到该课程");
		c.put("pv", c.getLongValue("pv") + 1);
		return ok(courseVo(c, r.userId));
	}

	/** A course's page (id): its details, and for a user (userid) whether collected, a look counting a view. */
	private String coursePage(Request r, boolean forUser) {
		JSONObject c = s.find("courses", "courseid", r.getLong("id", -1));
		if (c == null)
			return null;
		if (forUser)
			c.put("pv", c.getLongValue("pv") + 1);
		JSONObject o = courseVo(c, r.getLong("userid", -1));
		return html(o.getString("name"), o.getString("path"), o.getString("createDate"), o.getString("brief"),
				"围观：" + o.getLongValue("pv"), "收藏：" + o.getLongValue("favoritecount"),
				forUser ? o.getIntValue("favoritestatus") == 1 ? "已收藏" : "未收藏" : null);
	}

	/**
	 * With a dictionary id (above 0): that dictionary's diseases; with type "0" and no id: diseases whose name holds
	 * name; otherwise the disease dictionaries. Type "0" marks a disease, "1" a dictionary.
	 */
	private Object diseases(Request r) {
		long dic = r.getLong("dictionaryid", -1);
		List<JSONObject> out = new ArrayList<>();
		if (dic <= 0 && !"0".equals(r.get("type"))) {
			for (JSONObject d : s.list("diseaseDictionaries")) {
				JSONObject o = pick(d, "id", "name");
				o.put("type", "1");
				out.add(o);
			}
			return page(out, r);
		}
		for (JSONObject d : s.list("diseases"))
			if (dic > 0 ? d.getLongValue("dictionaryid") == dic : matches(d.getString("name"), r.get("name"))) {
				JSONObject o = pick(d, "id", "name");
				o.put("type", "0");
				out.add(o);
			}
		return page(out, r);
	}
}
