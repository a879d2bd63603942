/*
 * Holds the process-wide state: the server base addresses, the local image and record directories,
 * the emoticon table, a cached dictionary list and the handler that returns the user to login once
 * a session expires. onCreate stores the instance that getInstance returns and fills the static
 * paths, so any static use must come after the application has been created. The network methods
 * each hand this object and their arguments straight to ApiClient and let its AppException
 * propagate. SetPasswordActivity, for one, calls register from a worker thread and posts the reply
 * to its own handler. updateHealFile is the one method with its own logic: it maps the older
 * screen's fields onto the newer ApiClient.addHealFile call, and first fetches the existing record
 * when editing.
 */
package com.dd.dds.android.doctor;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dd.dds.android.doctor.activity.LoginActivity;
import com.dd.dds.android.doctor.api.ApiClient;
import com.dd.dds.android.doctor.dto.DtoDadvertisement;
import com.dd.dds.android.doctor.dto.DtoDoctor;
import com.dd.dds.android.doctor.dto.DtoDoctorClass;
import com.dd.dds.android.doctor.dto.DtoHospital;
import com.dd.dds.android.doctor.dto.DtoResult;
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
import com.dd.dds.android.doctor.entity.PathAndTypeEntity;
import com.dd.dds.android.doctor.entity.Update;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 全局应用程序类：服务器地址、配置、登录失效处理，以及各界面调用服务器接口的入口
 */
public class AppContext extends Application {

	/** 图片、录音的本地目录 */
	public static String IMAGE_PATH;
	/**
	 * Both paths stay null until onCreate sets them. initParasm only creates the directories and
	 * depends on that having happened.
	 */
	public static String RECORD_PATH;

	/**
	 * Assigned in onCreate, so it is null for any code that runs before the application object is
	 * created.
	 */
	private static AppContext instance;

	/** 表情文字（如"[微笑]"）与表情图片的对应，按表情的顺序 */
	public Map<String, Integer> mEmoticonsMap = new LinkedHashMap<String, Integer>();

	/**
	 * The four base addresses are plain mutable fields with getters and setters. Nothing here
	 * persists a change, so a new value lasts only for this process, and a value read earlier can
	 * go stale after a setter call.
	 */
	private String domain = "http://prod.example:80/ddsmms/page/doctor/";
	private String domainCommon = "http://prod.example:80/ddsmms/page/common/";
	private String uploadfilepic = "http://ddsmms.oss-cn-hangzhou.aliyuncs.com";
	private String downapkurl = "http://prod.example:80/ddsmms/";

	/** 档案图片类型缓存 */
	private List<VoDictionary> dictionList = new ArrayList<VoDictionary>();
	/** 1：登录有效，登录失效时只处理一次 */
	private int logoutCount = 0;

	/**
	 * Built on the main looper, so the login screen is started on the UI thread whichever thread
	 * posts the message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler unLoginHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// 3：登录已失效（服务器返回020004），回到登录界面
			if (msg.what == 3 && logoutCount == 1) {
				// Clearing the flag before navigating means later what=3 messages are ignored
				// until setLogoutCount(1) is called again. Several requests failing at once
				// therefore open the login screen only once.
				logoutCount = 0;
				Intent intent = new Intent(AppContext.this, LoginActivity.class);
				// Passes 2 under FromSettingActivity for LoginActivity to read.
				intent.putExtra("FromSettingActivity", 2);
				// NEW_TASK is needed because the intent is started from the application context
				// rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Login is started before everything is finished, so a screen is still showing.
				// The new LoginActivity is not in the stack yet, because its onCreate cannot run
				// until this main-thread callback returns.
				AppManager.getAppManager().finishAllActivity();
			}
		}
	};

	/**
	 * Runs once per process before any activity is created, so the statics and the emoticon map
	 * are ready for every screen.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance already works for anything the later steps trigger.
		instance = this;
		// The chat SDK; its push receiver (MyCustomReceiver) reads the application context from it. Placeholder keys.
		com.avos.avoscloud.AVOSCloud.initialize(this, "placeholder-app-id", "placeholder-app-key");
		// Prefers the app-specific external directory and falls back to internal storage when
		// external storage is unavailable, in which case getExternalFilesDir returns null.
		File root = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
		IMAGE_PATH = new File(root, "image").getPath();
		RECORD_PATH = new File(root, "record").getPath();
		// Universal Image Loader must be initialised once before any ImageLoader call; this uses
		// its default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The two arrays are paired by index: keys[i] is the emoticon text, such as [微笑], and
		// values[i] is the name of its drawable. The linked map keeps the array order. values must
		// be at least as long as keys, or the loop throws ArrayIndexOutOfBoundsException.
		// getIdentifier returns 0 for a name with no drawable, and that 0 is stored as it is.
		String[] keys = getResources().getStringArray(R.array.emoticon_key);
		String[] values = getResources().getStringArray(R.array.emoticon_value);
		for (int i = 0; i < keys.length; i++) {
			mEmoticonsMap.put(keys[i], getResources().getIdentifier(values[i], "drawable", getPackageName()));
		}
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static AppContext getInstance() {
		return instance;
	}

	/** 建立图片、录音目录 */
	public static void initParasm(Context context) {
		// Needs onCreate to have set both paths, since new File with a null path throws
		// NullPointerException. mkdirs just returns false when a directory already exists, so
		// repeated calls change nothing.
		new File(IMAGE_PATH).mkdirs();
		new File(RECORD_PATH).mkdirs();
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomainCommon() {
		return domainCommon;
	}

	public void setDomainCommon(String domainCommon) {
		this.domainCommon = domainCommon;
	}

	public String getUploadfilepic() {
		return uploadfilepic;
	}

	public void setUploadfilepic(String uploadfilepic) {
		this.uploadfilepic = uploadfilepic;
	}

	public String getDownapkurl() {
		return downapkurl;
	}

	public void setDownapkurl(String downapkurl) {
		this.downapkurl = downapkurl;
	}

	/**
	 * Returns the live list, so changes made by a caller alter the shared cache seen by every
	 * other caller.
	 */
	public List<VoDictionary> getDictionList() {
		return dictionList;
	}

	public void setDictionList(List<VoDictionary> dictionList) {
		this.dictionList = dictionList;
	}

	/**
	 * Only the value 1 arms the one-time redirect in unLoginHandler; 0 or any other value leaves
	 * it inactive.
	 */
	public void setLogoutCount(int logoutCount) {
		this.logoutCount = logoutCount;
	}

	/**
	 * Code that detects an expired session posts what=3 here; the handler ignores every other
	 * what.
	 */
	public Handler getUnLoginHandler() {
		return unLoginHandler;
	}

	public String getProperty(String key) {
		// Reads and writes go through AppConfig's key-value store, obtained for this context on
		// every call.
		return AppConfig.getAppConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/** 记录检查更新的时间 */
	public void setConfigCheckUp() {
		// Stores the current epoch milliseconds as a decimal string.
		setProperty(AppConfig.CONF_LAST_CHECKUP_TIME,
				String.valueOf(System.currentTimeMillis()));
	}

	/** 应用程序的唯一标识，首次使用时生成 */
	public String getAppId() {
		String uniqueID = getProperty(AppConfig.CONF_APP_UNIQUEID);
		// A missing or empty stored id counts as absent. The first call therefore generates a
		// random UUID and saves it, and later calls return the saved value.
		if (uniqueID == null || uniqueID.length() == 0) {
			uniqueID = UUID.randomUUID().toString();
			setProperty(AppConfig.CONF_APP_UNIQUEID, uniqueID);
		}
		return uniqueID;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Never returns null. When the lookup fails it returns an empty PackageInfo, whose
		// versionName is null and versionCode is 0.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	public DtoResult login(String username, String pwd, String imei, String type, String model, String appversion, Long userid, String tenantcode, Long thisid)
			throws AppException {
		// Every wrapper from here on passes this context and its arguments unchanged to the
		// ApiClient method of the same name.
		return ApiClient.login(this, username, pwd, imei, type, model, appversion, userid, tenantcode, thisid);
	}

	public DtoResult getAcountState(String imei, long userId, String type)
			throws AppException {
		return ApiClient.getAcountState(this, imei, userId, type);
	}

	public Update checkVersion(String version)
			throws AppException {
		return ApiClient.checkVersion(this, version);
	}

	public DtoResult postPs(String phone, String ps)
			throws AppException {
		return ApiClient.postPs(this, phone, ps);
	}

	public DtoResult yzYqm(String yqm)
			throws AppException {
		return ApiClient.yzYqm(this, yqm);
	}

	public DtoResult getYzm(String types, short type, String phone, String tenantcode)
			throws AppException {
		return ApiClient.getYzm(this, types, type, phone, tenantcode);
	}

	public DtoResult yzMobile(String mobiletype, String phone, String tenantcode)
			throws AppException {
		return ApiClient.yzMobile(this, mobiletype, phone, tenantcode);
	}

	public DtoResult yzYzm(String phone, String zym, String type)
			throws AppException {
		return ApiClient.yzYzm(this, phone, zym, type);
	}

	public DtoResult postBasicMsg(String idcard, String email, String accountname, String name, String sexType, Timestamp birth, String dpcode)
			throws AppException {
		return ApiClient.postBasicMsg(this, idcard, email, accountname, name, sexType, birth, dpcode);
	}

	public DtoResult postPatientPortrait(File file)
			throws AppException {
		return ApiClient.postPatientPortrait(this, file);
	}

	public List<DtoHospital> findHospList(long cityid, String type, String name, Integer pageNow, Integer pageSize, String flagIsFirst)
			throws AppException {
		return ApiClient.findHospList(this, cityid, type, name, pageNow, pageSize, flagIsFirst);
	}

	public List<DtoDoctorClass> getDoctorClass(Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.getDoctorClass(this, pageNow, pageSize);
	}

	public List<DtoDoctor> getmDoctor(Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.getmDoctor(this, pageNow, pageSize);
	}

	public List<DtoDoctorClass> getmDoctorClass(Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.getmDoctorClass(this, pageNow, pageSize);
	}

	public DtoResult sendMsg(Short type, String content, long senderId, long receiverId)
			throws AppException {
		return ApiClient.sendMsg(this, type, content, senderId, receiverId);
	}

	public DtoResult sendMediaMsg(Short type, File file, long senderId, long receiverId, double voiceLength)
			throws AppException {
		return ApiClient.sendMediaMsg(this, type, file, senderId, receiverId, voiceLength);
	}

	public List<VoChatList> getMsg(long fromId, Integer pageNow, Integer pageSize, long total)
			throws AppException {
		return ApiClient.getMsg(this, fromId, pageNow, pageSize, total);
	}

	public List<VoProfile> getCheckState(short type)
			throws AppException {
		return ApiClient.getCheckState(this, type);
	}

	public DtoResult changeState(long dictionaryid, Short vaule)
			throws AppException {
		return ApiClient.changeState(this, dictionaryid, vaule);
	}

	public DtoResult logout()
			throws AppException {
		return ApiClient.logout(this);
	}

	public VoClientDetail getIntro()
			throws AppException {
		return ApiClient.getIntro(this);
	}

	public List<VoExtraregister> getApply(short status, Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.getApply(this, status, pageNow, pageSize);
	}

	public List<VoChatSetting> getFollowupList(short status, Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.getFollowupList(this, status, pageNow, pageSize);
	}

	public VoHRSearchItem getFileType()
			throws AppException {
		return ApiClient.getFileType(this);
	}

	public List<VoHealthrecord> queryData(String diseasename, long hospitalid, long departmentid, long doctorid, String startTime, String endTime, Integer pageNow, Integer pageSize, String orderby)
			throws AppException {
		return ApiClient.queryData(this, diseasename, hospitalid, departmentid, doctorid, startTime, endTime, pageNow, pageSize, orderby);
	}

	public List<VoMessage> getMsgList(Integer pageNow, Integer pagerSize)
			throws AppException {
		return ApiClient.getMsgList(this, pageNow, pagerSize);
	}

	public DtoResult getMsgDetail(long messageId)
			throws AppException {
		return ApiClient.getMsgDetail(this, messageId);
	}

	public DtoResult deteleMsg(long msgId)
			throws AppException {
		return ApiClient.deteleMsg(this, msgId);
	}

	public DtoResult getSysMsgCount()
			throws AppException {
		return ApiClient.getSysMsgCount(this);
	}

	public VoPatientExtChSetCount getChatsettingAndExtraregisterCount()
			throws AppException {
		return ApiClient.getChatsettingAndExtraregisterCount(this);
	}

	public List<VoHealthrecord> getHistory(long patientionId, Integer pageNow, Integer pagerSize)
			throws AppException {
		return ApiClient.getHistory(this, patientionId, pageNow, pagerSize);
	}

	public List<VoChatList> getChatHistory(long fromId, Integer hisPageNow, Integer hisPagerSize, short hisTotal)
			throws AppException {
		return ApiClient.getChatHistory(this, fromId, hisPageNow, hisPagerSize, hisTotal);
	}

	public DtoResult resetPs(String qcode, String phone, String ps, String imei, String tenantcode)
			throws AppException {
		return ApiClient.resetPs(this, qcode, phone, ps, imei, tenantcode);
	}

	public DtoResult changeBindPhone(String code, String newPhone)
			throws AppException {
		return ApiClient.changeBindPhone(this, code, newPhone);
	}

	public List<VoDoctor> getDoctor(String name, Integer hisPageNow, Integer hisPagerSize)
			throws AppException {
		return ApiClient.getDoctor(this, name, hisPageNow, hisPagerSize);
	}

	public DtoDoctorClass getClassDetail(Long courseid)
			throws AppException {
		return ApiClient.getClassDetail(this, courseid);
	}

	public DtoResult isCollect(Long courseid)
			throws AppException {
		return ApiClient.isCollect(this, courseid);
	}

	public DtoResult noCollect(Long courseid)
			throws AppException {
		return ApiClient.noCollect(this, courseid);
	}

	public List<VoDictionary> getDossierPicType()
			throws AppException {
		return ApiClient.getDossierPicType(this);
	}

	public List<VoDictionary> getMedicalType()
			throws AppException {
		return ApiClient.getMedicalType(this);
	}

	public VoPhotoPath postPic(File file, short type)
			throws AppException {
		return ApiClient.postPic(this, file, type);
	}

	public DtoResult yzYhm(String accountname)
			throws AppException {
		return ApiClient.yzYhm(this, accountname);
	}

	public DtoResult saveSuggest(String suggest)
			throws AppException {
		return ApiClient.saveSuggest(this, suggest);
	}

	public List<VoDoctor> getDoctorList(long backDepZid, String name, int pageNow, int pagerSize, String typeBasicInfoActiy)
			throws AppException {
		return ApiClient.getDoctorList(this, backDepZid, name, pageNow, pagerSize, typeBasicInfoActiy);
	}

	/**
	 * Newer form of saving a health record: photos arrive grouped, one inner list per group.
	 * updateHealFile funnels into the same ApiClient call.
	 */
	public DtoResult addHealFile(long hrid, String jztime, String diagnose, String diseasedescription, VoBasicInfo basicinfo, List<List<VoHRPhoto>> list)
			throws AppException {
		return ApiClient.addHealFile(this, hrid, jztime, diagnose, diseasedescription, basicinfo, list);
	}

	public List<VoHealthrecord> getHealthRecords(Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.getHealthRecords(this, pageNow, pageSize);
	}

	public DtoResult deleteHealthRecords(long hrid)
			throws AppException {
		return ApiClient.deleteHealthRecords(this, hrid);
	}

	public DtoResult getDoctordetail(short type, long doctorid)
			throws AppException {
		return ApiClient.getDoctordetail(this, type, doctorid);
	}

	public List<VoShelf> getSurplus(long doctorid)
			throws AppException {
		return ApiClient.getSurplus(this, doctorid);
	}

	public DtoResult getChatStatus(long doctorid)
			throws AppException {
		return ApiClient.getChatStatus(this, doctorid);
	}

	public DtoResult createOrder(long goodsid, long doctorid)
			throws AppException {
		return ApiClient.createOrder(this, goodsid, doctorid);
	}

	public DtoResult getExtraregisterstatus(long doctorid)
			throws AppException {
		return ApiClient.getExtraregisterstatus(this, doctorid);
	}

	public DtoResult addAttention(String reason, long doctorid)
			throws AppException {
		return ApiClient.addAttention(this, reason, doctorid);
	}

	public List<VoDoctorPracticepoint> getApplyPlusList(long doctorId)
			throws AppException {
		return ApiClient.getApplyPlusList(this, doctorId);
	}

	public List<VoChat> getConsultList(int pageNow, int pageSize)
			throws AppException {
		return ApiClient.getConsultList(this, pageNow, pageSize);
	}

	/**
	 * This overload, keyed by hrid, returns one record's detail rather than a page of records.
	 * updateHealFile uses it to carry over fields the old screen does not edit.
	 */
	public VoHealthrecordDetail getHealthRecords(long hrid)
			throws AppException {
		return ApiClient.getHealthRecords(this, hrid);
	}

	public DtoResult createExtraregister(long practicepointid, String medicalcard, String etiology, Timestamp visittime, Short period)
			throws AppException {
		return ApiClient.createExtraregister(this, practicepointid, medicalcard, etiology, visittime, period);
	}

	public VoExtraregister getApplyDetail(long extraregisterid)
			throws AppException {
		return ApiClient.getApplyDetail(this, extraregisterid);
	}

	public DtoResult thirdPartyLogin(String loginType, String loginUserId, String imei)
			throws AppException {
		return ApiClient.thirdPartyLogin(this, loginType, loginUserId, imei);
	}

	public DtoResult bindingThirdParty(String loginType, String loginUserId, String mobile, String imei, Integer tenantcode)
			throws AppException {
		return ApiClient.bindingThirdParty(this, loginType, loginUserId, mobile, imei, tenantcode);
	}

	public List<VoHRPhoto> retrieveRecordPhotoListByhrid(long hrid, long dictionaryid)
			throws AppException {
		return ApiClient.retrieveRecordPhotoListByhrid(this, hrid, dictionaryid);
	}

	public VoAccountDetail retrieveRByUserid()
			throws AppException {
		return ApiClient.retrieveRByUserid(this);
	}

	public List<VoAccountDetail> retrieveAccountDetail(Integer pageNow, Integer pageSize, String types)
			throws AppException {
		return ApiClient.retrieveAccountDetail(this, pageNow, pageSize, types);
	}

	public List<DtoDadvertisement> retrieveAdvertisement(Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.retrieveAdvertisement(this, pageNow, pageSize);
	}

	public List<VoPatientfamily> retrievePatientfamilyByUserid(int pageNow, int pageSize)
			throws AppException {
		return ApiClient.retrievePatientfamilyByUserid(this, pageNow, pageSize);
	}

	public DtoResult deletePatientfamilyById(Long patientfamilyid)
			throws AppException {
		return ApiClient.deletePatientfamilyById(this, patientfamilyid);
	}

	public DtoResult createPatientfamily(Long newbinduserid, String contact, VoPatientfamily patientfamily, File file)
			throws AppException {
		return ApiClient.createPatientfamily(this, newbinduserid, contact, patientfamily, file);
	}

	public DtoResult deleteMessageAll(List<Long> list, String type)
			throws AppException {
		return ApiClient.deleteMessageAll(this, list, type);
	}

	public List<VoDepartment> retrieveDepartmentListByhospitalidAndName(long hospitalId, String type, String name, Integer pageNow, Integer pageSize)
			throws AppException {
		return ApiClient.retrieveDepartmentListByhospitalidAndName(this, hospitalId, type, name, pageNow, pageSize);
	}

	public List<VoDiseaseList> retrieveDiseaseListByDicid(Long dictionaryid, String type, Integer pageNow, Integer pageSize, String name)
			throws AppException {
		return ApiClient.retrieveDiseaseListByDicid(this, dictionaryid, type, pageNow, pageSize, name);
	}

	public DtoResult retrieveRoomid(Long doctorid)
			throws AppException {
		return ApiClient.retrieveRoomid(this, doctorid);
	}

	public List<VoTenantInfo> retrieveTenantList()
			throws AppException {
		return ApiClient.retrieveTenantList(this);
	}

	public DtoResult register(String phone, String ps, String imei, String invitecode, String os, String tenantcode)
			throws AppException {
		return ApiClient.register(this, phone, ps, imei, invitecode, os, tenantcode);
	}

	public DtoResult createRechargeItemAndAddRemaindsum(String orderNo, String inputMoney, short rechargeresult_syn)
			throws AppException {
		return ApiClient.createRechargeItemAndAddRemaindsum(this, orderNo, inputMoney, rechargeresult_syn);
	}

	public DtoResult isExistRelationShip(String ship)
			throws AppException {
		return ApiClient.isExistRelationShip(this, ship);
	}

	public DtoResult updateChatRecord(Long toId, String roomid, String content, String sendtype, String type)
			throws AppException {
		return ApiClient.updateChatRecord(this, toId, roomid, content, sendtype, type);
	}

	/** 新建诊疗档案（旧版界面的参数形式：就诊类型 0 初诊、1 复诊，图片为类型与地址） */
	public DtoResult addHealFile(String diagnose, Long hospitalId, String hosname, Long keshiId,
			String keshiname, Long doctorId, String doctorname, String time, short jztype,
			List<PathAndTypeEntity> pics) throws AppException {
		// Passes -1 as hrid, so updateHealFile skips fetching an existing record and sends the
		// request with hrid -1.
		return updateHealFile(-1L, diagnose, hospitalId, hosname, keshiId, keshiname, doctorId,
				doctorname, time, jztype, pics);
	}

	/**
	 * 修改诊疗档案（旧版界面的参数形式），hrid 为 -1 时新建。旧版界面不编辑档案的医疗类型、病情描述和其他基本信息
	 * （单位、联系人、联系方式、职务、推荐人、地址、城市等）：修改时沿用档案原有的，新建时不带医疗类型；
	 * 就诊类型 jztype 不是医疗类型的字典 id，不发送
	 */
	public DtoResult updateHealFile(Long hrid, String diagnose, Long hospitalId, String hosname,
			Long keshiId, String keshiname, Long doctorId, String doctorname, String time,
			short jztype, List<PathAndTypeEntity> pics) throws AppException {
		// The basic-info block is built from the hospital, department and doctor the old screen
		// selected.
		VoBasicInfo info = new VoBasicInfo();
		info.setHospitalid(hospitalId);
		info.setHospital(hosname);
		info.setDepartmentid(keshiId);
		info.setDepartment(keshiname);
		// A null doctor id is sent as -1.
		info.setDoctorid(doctorId == null ? -1L : doctorId);
		info.setDoctorname(doctorname);
		// Empty on create. On edit it is replaced with the stored description, so the request does
		// not clear it.
		String description = "";
		// hrid is a Long compared with an int literal, so it is unboxed here and must not be null.
		if (hrid != -1) {
			// Editing costs an extra request: the current record is fetched first so that fields
			// this screen never shows are sent back unchanged. If that fetch throws AppException,
			// the update is abandoned and the exception reaches the caller.
			VoHealthrecordDetail record = getHealthRecords(hrid);
			// A record without a medical-type dictionary id is sent with -1 in that field.
			info.setJztypeid(record.getDictionaryid() == null ? -1 : record.getDictionaryid());
			description = record.getDiseasedescription();
			info.setOrganization(record.getOrganization());
			info.setOrgdept(record.getOrgdept());
			info.setStaff(record.getStaff());
			info.setContacter(record.getContacter());
			info.setContactway(record.getContactway());
			info.setCurrjob(record.getCurrjob());
			info.setIntroducer(record.getIntroducer());
			info.setCurraddress(record.getCurraddress());
			// The record's areaid is sent as the city id.
			info.setCityid(record.getAreaid());
		}
		// The API takes photos as groups. Here each picture becomes its own one-element group, so
		// three pictures are sent as three groups of one.
		List<List<VoHRPhoto>> groups = new ArrayList<List<VoHRPhoto>>();
		// pics must not be null; an empty list sends no photos.
		for (PathAndTypeEntity pic : pics) {
			VoHRPhoto photo = new VoHRPhoto();
			photo.setPath(pic.getPath());
			photo.setDictionaryid(pic.getDictionaryid());
			// Negative photo ids, such as -1, are sent as null; 0 and above are passed through
			// unchanged.
			photo.setHrphotoid(pic.getHrphotoid() < 0 ? null : pic.getHrphotoid());
			List<VoHRPhoto> group = new ArrayList<VoHRPhoto>();
			group.add(photo);
			groups.add(group);
		}
		return ApiClient.addHealFile(this, hrid, time, diagnose, description, info, groups);
	}
}
