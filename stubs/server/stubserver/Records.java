/*
 * Stub backend, health records: saving (new or changed, with their photos), the lists (newest first, filtered as the
 * query asks), details with the photos grouped by photo type, one type's photos, deleting, the search items, and
 * file upload (kept by the server and served under its base URL). Web pages: an account's monitoring data (wx/...),
 * which the stub never gets, so each lists none.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.html;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Request;

class Records {

	private static final String[] TEXTS = { "diagnosis", "diseasedescription", "contacter", "contactway", "introducer",
			"curraddress", "currjob", "organization", "orgdept", "staff" };

	private final StubServer s;
	private final Map<Long, JSONObject> records = new LinkedHashMap<>();

	Records(StubServer s) {
		this.s = s;
		s.on("saveOrUpdateHealthRecord.do", true, this::save);
		s.on("retrieveHRListByPatientid.do", true, this::query);
		s.on("retrieveHealthrecordList.do", true, r -> page(list(r.userId, "medicaldate"), r));
		s.on("retrieveHealthrecordAndHRPhotoList.do", true, r -> page(list(r.getLong("patientid", r.userId),
				"medicaldate"), r));
		s.on("retrieveHealthRecordDetail.do", true, this::detail);
		s.on("retrieveHRPhotoDetailList.do", true, this::photos);
		s.on("deleteHealthRecordById.do", true, r -> record(r) != null && records.remove(r.getLong("hrid", -1)) != null
				? ok("删除成功") : fail("未找到该档案"));
		s.on("retrieveSearchItem.do", true, this::searchItems);
		s.on("uploadFile.do", true, this::upload);
		String[][] monitoring = { { "testingdata", "体测数据" }, { "physicalrecordslist", "体格检查" },
				{ "assessreportlist", "评估报告" }, { "questionnairelist", "基础数据" } };
		for (String[] m : monitoring)
			s.page("wx/" + m[0] + ".jsp", r -> monitoring(r, m[1]));
	}

	/** The page of the account's (accountid) monitoring data of this kind: its name, and none kept. */
	private String monitoring(Request r, String kind) {
		JSONObject u = s.accounts.user(r.getLong("accountid", -1));
		return u == null ? null : html(kind, null, u.getString("name"), "暂无记录");
	}

	/** The user's record named by the hrid field, or null. */
	private JSONObject record(Request r) {
		JSONObject rec = records.get(r.getLong("hrid", -1));
		return rec != null && rec.getLongValue("userid") == r.userId ? rec : null;
	}

	private static String name(List<JSONObject> dictionary, long id) {
		for (JSONObject d : dictionary)
			if (d.getLongValue("dictionaryid") == id)
				return d.getString("name");
		return null;
	}

	/** Saves a new record (no hrid: code "010016") or changes the user's record (code "010001"). */
	private Object save(Request r) {
		boolean update = r.get("hrid") != null;
		JSONObject rec = update ? record(r) : new JSONObject();
		if (rec == null)
			return fail("未找到该档案");
		long hrid = update ? rec.getLongValue("hrid") : s.nextId("record");
		rec.put("hrid", hrid);
		rec.put("userid", r.userId);
		rec.put("areaid", r.getLong("hospital.area.areaid", -1));
		long hospital = r.getLong("hospital.hospitalid", -1);
		long department = r.getLong("department.departmentid", -1);
		long doctor = r.getLong("ddoctor.userid", -1);
		rec.put("hospitalid", hospital);
		rec.put("hospital", hospital > 0 ? s.catalogue.hospitalName(hospital) : r.get("hospital.name"));
		rec.put("departmentid", department);
		rec.put("department", department > 0 ? s.catalogue.departmentName(department) : r.get("department.name"));
		rec.put("doctorid", doctor);
		JSONObject d = s.catalogue.doctor(doctor);
		rec.put("doctorname", d != null ? d.getString("name") : r.get("ddoctor.user.name"));
		for (String k : TEXTS)
			rec.put(k, r.get(k));
		Long date = StubServer.time(r.get("medicaldate"));
		rec.put("medicaldate", date == null ? System.currentTimeMillis() : date);
		long type = r.getLong("dictionary.dictionaryid", -1);
		rec.put("dictionaryid", type);
		rec.put("medicalname", name(s.list("medicalTypes"), type));
		rec.put("medicaltype", (short) 0);
		rec.put("updatedate", System.currentTimeMillis());
		rec.put("hrphotos", photosOf(r, hrid, update ? rec.getJSONArray("hrphotos") : new JSONArray()));
		records.put(hrid, rec);
		return result(update ? "010001" : "010016", "保存成功");
	}

	/**
	 * The photos sent (hrphotos[i].*); a photo type sent only as its one stored photo (the screen shows a type by
	 * one photo) keeps the other stored photos of that type.
	 */
	private JSONArray photosOf(Request r, long hrid, JSONArray old) {
		List<JSONObject> types = s.list("photoTypes");
		JSONArray out = new JSONArray();
		Map<Long, List<JSONObject>> sent = new LinkedHashMap<>();
		for (int i = 0; r.params.containsKey("hrphotos[" + i + "].hrphotoid"); i++) {
			String p = "hrphotos[" + i + "].";
			if (r.str(p + "path").isEmpty())
				continue;
			JSONObject photo = new JSONObject();
			long id = r.getLong(p + "hrphotoid", -1);
			photo.put("hrphotoid", id > 0 ? id : s.nextId("photo"));
			photo.put("healthrecordid", hrid);
			// the app sends "" for a path it lacks; it is kept as none
			for (String k : new String[] { "path", "maxpath", "minpath", "tag" })
				photo.put(k, r.str(p + k).isEmpty() ? null : r.get(p + k));
			long type = r.getLong(p + "ddictionary.dictionaryid", -1);
			photo.put("dictionaryid", type);
			photo.put("name", name(types, type));
			photo.put("latestdate", System.currentTimeMillis());
			sent.computeIfAbsent(type, k -> new ArrayList<>()).add(photo);
			out.add(photo);
		}
		for (Map.Entry<Long, List<JSONObject>> e : sent.entrySet()) {
			long id = e.getValue().get(0).getLongValue("hrphotoid");
			if (e.getValue().size() == 1 && old.stream().anyMatch(o -> ((JSONObject) o).getLongValue("hrphotoid") == id))
				for (Object o : old)
					if (((JSONObject) o).getLongValue("dictionaryid") == e.getKey()
							&& ((JSONObject) o).getLongValue("hrphotoid") != id)
						out.add(o);
		}
		return out;
	}

	/** The record as VoHealthrecord: also the photos' paths as imageurls. */
	private static JSONObject listItem(JSONObject rec) {
		JSONObject o = rec.clone();
		List<String> urls = new ArrayList<>();
		for (Object p : rec.getJSONArray("hrphotos"))
			urls.add(((JSONObject) p).getString("path"));
		o.put("imageurls", urls);
		return o;
	}

	/** The user's records, newest first by this field. */
	private List<JSONObject> list(long userId, String newestBy) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject rec : records.values())
			if (rec.getLongValue("userid") == userId)
				out.add(listItem(rec));
		out.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(newestBy)).reversed());
		return out;
	}

	/**
	 * The records filtered: diseasename (in the diagnosis), hospital, department and doctor ids (0 = all), startTime
	 * and endTime (epoch ms, on the visit date); orderby "0" newest saved first, "1" newest visit first.
	 */
	private Object query(Request r) {
		String disease = r.str("diseasename");
		long hospital = r.getLong("hospitalid", 0), department = r.getLong("departmentid", 0);
		long doctor = r.getLong("doctorid", 0);
		long from = r.getLong("startTime", Long.MIN_VALUE), to = r.getLong("endTime", Long.MAX_VALUE);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject rec : list(r.userId, "0".equals(r.get("orderby")) ? "updatedate" : "medicaldate")) {
			long date = rec.getLongValue("medicaldate");
			String diagnosis = rec.getString("diagnosis");
			if ((disease.isEmpty() || diagnosis != null && diagnosis.contains(disease))
					&& (hospital == 0 || rec.getLongValue("hospitalid") == hospital)
					&& (department == 0 || rec.getLongValue("departmentid") == department)
					&& (doctor == 0 || rec.getLongValue("doctorid") == doctor) && date >= from && date <= to)
				out.add(rec);
		}
		return page(out, r);
	}

	/** The record as VoHealthrecordDetail: one photo per photo type (its latest), with the type's count. */
	private Object detail(Request r) {
		JSONObject rec = record(r);
		if (rec == null)
			return fail("未找到该档案");
		JSONObject o = rec.clone();
		JSONArray groups = new JSONArray();
		for (JSONObject type : s.list("photoTypes")) {
			JSONObject latest = null;
			int count = 0;
			for (Object p : rec.getJSONArray("hrphotos"))
				if (((JSONObject) p).getLongValue("dictionaryid") == type.getLongValue("dictionaryid")) {
					latest = ((JSONObject) p).clone();
					count++;
				}
			if (latest != null) {
				latest.put("count", count);
				groups.add(latest);
			}
		}
		o.put("hrphotos", groups);
		return ok(o);
	}

	private Object photos(Request r) {
		JSONObject rec = record(r);
		JSONArray out = new JSONArray();
		for (Object p : rec == null ? new JSONArray() : rec.getJSONArray("hrphotos"))
			if (((JSONObject) p).getLongValue("dictionaryid") == r.getLong("dictionaryid", -1))
				out.add(p);
		return ok(out);
	}

	/** The hospitals, departments, doctors (with ids) and diagnoses found in the user's records. */
	private Object searchItems(Request r) {
		JSONObject hospitals = new JSONObject(), departments = new JSONObject(), doctors = new JSONObject();
		JSONObject diseases = new JSONObject();
		for (JSONObject rec : list(r.userId, "medicaldate")) {
			if (rec.getLongValue("hospitalid") > 0)
				hospitals.put(rec.getString("hospitalid"), rec.getString("hospital"));
			if (rec.getLongValue("departmentid") > 0)
				departments.put(rec.getString("departmentid"), rec.getString("department"));
			if (rec.getLongValue("doctorid") > 0)
				doctors.put(rec.getString("doctorid"), rec.getString("doctorname"));
			String diagnosis = rec.getString("diagnosis");
			if (diagnosis != null && !diagnosis.isEmpty() && !diseases.containsValue(diagnosis))
				diseases.put(String.valueOf(diseases.size() + 1), diagnosis);
		}
		JSONObject o = new JSONObject();
		o.put("hospitals", hospitals);
		o.put("departments", departments);
		o.put("doctors", doctors);
		o.put("diseases", diseases);
		return ok(o);
	}

	private Object upload(Request r) {
		byte[] file = r.files.get("file");
		if (file == null)
			return fail("请选择文件");
		String path = s.store(file, r.fileNames.get("file"));
		JSONObject o = new JSONObject();
		o.put("path", path);
		o.put("minpath", path);
		o.put("maxpath", path);
		return ok(o);
	}
}
