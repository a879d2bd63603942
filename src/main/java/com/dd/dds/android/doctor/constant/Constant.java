/*
 * Holds the client's shared constants: key names, one scale factor, base addresses in four
 * parallel groups for each environment suffix (CF, CLOUD, GONGCE, HUISHEN, JC, NEICE, SDD), and,
 * in the nested URLS class, the relative endpoint names of the server API. Nothing here is
 * computed. Most bases end in a slash and most endpoint names start without one, so a base and a
 * name join by plain concatenation. The environment is chosen by which suffix's base a caller
 * picks, and several URLS entries share one endpoint value under different names.
 */
package com.dd.dds.android.doctor.constant;

/**
 * Every member is a static final compile-time constant, which Java copies into each class that
 * reads it, so changing a value here needs those readers recompiled too.
 */
public class Constant {
    /**
     * Key names whose Java names and string values differ in places (USESEX holds "sextype",
     * USER_PHONE holds "userphone"), so code must use the constant rather than retype the string.
     */
    public static final String VERSION = "version";
    public static final String USER_INFO = "user_info";
    public static final String TENANTCODE = "tenantcode";
    public static final String MOBILENAME = "mobilename";
    public static final String IMEI = "imei";
    public static final String REMINDER = "reminder";
    public static final String USERID = "userid";
    public static final String USERNAME = "username";
    public static final String NAME = "name";
    public static final String USE_FIRST = "use_first";
    public static final String USER_PHONE = "userphone";
    public static final String USERAVATAR = "useravatar";
    public static final String USESEX = "sextype";
    /**
     * Unlike the other keys this value is camel-case, and it is a different string from ISFIRSTUSE
     * below, so the two flags are stored under separate keys.
     */
    public static final String ISFIRST = "isFirst";
    public static final String MAINUSERID = "mainuserid";
    public static final String ATTENTIONDOCTOR = "attentiondoctor";
    public static final String ACCOUNTNAME = "accountname";
    public static final String PASSWORD = "password";
    public static final String CITYID = "cityid";
    public static final String CITYNAME = "cityname";
    public static final String TENANTNAME = "tenantname";
    /**
     * The float 0.4, written as a cast of the double literal .4.
     */
    public static final float MATEIX_SCALE = (float).4;
    public static final String ISFIRSTUSE = "isfirstuse";

    // 各环境的服务地址
    public static final String DOMAIN_CF = "http://192.168.1.33:8080/ddsmms/page/doctor/";
    /**
     * This and the other DOMAIN_* values each equal the DOWNAPKURL_* root with the same suffix
     * followed by page/doctor/, ending in a slash so URLS names can be appended directly.
     */
    public static final String DOMAIN_CLOUD = "http://cloud.example:80/ddsmms/page/doctor/";
    public static final String DOMAIN_GONGCE = "http://gongce.example:80/ddsmms/page/doctor/";
    public static final String DOMAIN_HUISHEN = "http://192.168.1.26:8080/ddsmms/page/doctor/";
    public static final String DOMAIN_JC = "http://192.168.1.250:8080/ddsmms/page/doctor/";
    public static final String DOMAIN_NEICE = "http://192.168.7.249:8080/ddsmms/page/doctor/";
    public static final String DOMAIN_SDD = "http://192.168.1.180:8080/ddsmms/page/doctor/";

    /**
     * Mirrors the DOMAIN_* group one for one, with page/common/ in place of page/doctor/. When one
     * environment's host changes, the entry for that suffix in all four groups needs the same
     * edit.
     */
    public static final String DOMAINCOMMON_CF = "http://192.168.1.33:8080/ddsmms/page/common/";
    public static final String DOMAINCOMMON_CLOUD = "http://cloud.example:80/ddsmms/page/common/";
    public static final String DOMAINCOMMON_GONGCE = "http://gongce.example:80/ddsmms/page/common/";
    public static final String DOMAINCOMMON_HUISHEN = "http://192.168.1.26:8080/ddsmms/page/common/";
    public static final String DOMAINCOMMON_JC = "http://192.168.1.250:8080/ddsmms/page/common/";
    public static final String DOMAINCOMMON_NEICE = "http://192.168.7.249:8080/ddsmms/page/common/";
    public static final String DOMAINCOMMON_SDD = "http://192.168.1.180:8080/ddsmms/page/common/";

    /**
     * Server root per environment; it is the shared prefix of the DOMAIN_* and DOMAINCOMMON_*
     * values with the same suffix.
     */
    public static final String DOWNAPKURL_CF = "http://192.168.1.33:8080/ddsmms/";
    public static final String DOWNAPKURL_CLOUD = "http://cloud.example:80/ddsmms/";
    public static final String DOWNAPKURL_GONGCE = "http://gongce.example:80/ddsmms/";
    public static final String DOWNAPKURL_HUISHEN = "http://192.168.1.26:8080/ddsmms/";
    public static final String DOWNAPKURL_JC = "http://192.168.1.250:8080/ddsmms/";
    public static final String DOWNAPKURL_NEICE = "http://192.168.7.249:8080/ddsmms/";
    public static final String DOWNAPKURL_SDD = "http://192.168.1.180:8080/ddsmms/";

    /**
     * Upload bases do not all follow the root pattern: CF, HUISHEN and SDD equal their
     * DOWNAPKURL_* root, JC uses a different path segment on the same host, and CLOUD, GONGCE and
     * NEICE point at an external object-storage host.
     */
    public static final String UPLOADFILEPIC_CF = "http://192.168.1.33:8080/ddsmms/";
    /**
     * This value and the GONGCE and NEICE ones end without a trailing slash, unlike the other
     * upload bases, so anything joined onto them has to carry its own separator.
     */
    public static final String UPLOADFILEPIC_CLOUD = "http://ddsmms.oss-cn-hangzhou.aliyuncs.com";
    public static final String UPLOADFILEPIC_GONGCE = "http://oss.aliyuncs.com/testddsmms";
    public static final String UPLOADFILEPIC_HUISHEN = "http://192.168.1.26:8080/ddsmms/";
    public static final String UPLOADFILEPIC_JC = "http://192.168.1.250:8080/hbplatform/";
    /**
     * Same string as UPLOADFILEPIC_GONGCE, so these two environments share one upload base.
     */
    public static final String UPLOADFILEPIC_NEICE = "http://oss.aliyuncs.com/testddsmms";
    public static final String UPLOADFILEPIC_SDD = "http://192.168.1.180:8080/ddsmms/";

    /**
     * Declared as an inner class, yet every member is a static final String constant, which Java
     * allows, so entries are read as Constant.URLS.NAME with no instance. Most values are bare
     * names ending in .do. POSTPATIENTPORTRAIT and POSTBASICMSG start with a slash, and CAPTCHA is
     * a longer path without .do. Some names share a value: MYDOCTOR and FINDDOCTOR,
     * GETAPPLYPLUSLIST and GETPRACTICE, FINDHOSPLIST and GETHOSLIST, and GETUSERLISTMSG and
     * GETCONSULTHISTORY.
     */
    public class URLS {

        // 发送短信验证码/验证验证码
        public static final String YZYZM = "veritycode.do";
        // 获取验证码
        public static final String GETYZM = "genveritycode.do";
        // 图形验证码
        public static final String CAPTCHA = "/m/login/captcha";
        //验证验证码
        public static final String VALIDATEDPCODE = "validateDPCode.do";
        // 登录
        public static final String LOGIN = "login.do";
        // 登出
        public static final String LOGOUT = "logout.do";
        // 验证账户是否存在
        public static final String EXISTACC = "existAccountName.do";
        // 是否已存在电话
        public static final String IS_MOBILE = "existMobile.do";
        // 注册
        public static final String REGISTER = "register.do";
        // 查询我的医生
        public static final String MYDOCTOR = "retrieveDoctorList.do";
        // 查询医生详情
        public static final String DOCTORDETAIL = "retrieveDoctorDetail.do";
        // 根据条件查询相关医生
        public static final String FINDDOCTOR = "retrieveDoctorList.do";
        // 搜索医院列表
        public static final String FINDHOSPLIST = "retrieveHostitalByName.do";
        // 关注医生
        public static final String ADDATTENTION = "createPatientattention.do";
        // 取消关注
        public static final String DELATTENTION = "cancelPatientattention.do";
        // 获取自动完成的医生列表
        public static final String AUTODOCTOR = "retrieveDoctorByName.do";
        // 获取个人的健康档案影像资料
        public static final String GRTHEALTHRECORDPHOTO = "retrieveHRPhotoList.do";
        // 查个人的所有健康档案
        public static final String GETHISTORY = "retrieveHealthrecordAndHRPhotoList.do";
        //查个人健康档案影像资料详情
        public static final String HRPHOTODETAILLIST = "retrieveHRPhotoDetailList.do";
        // 获取影像资料的分类
        public static final String GETFILETYPE = "retrieveSearchItem.do";
        //预约提醒列表	POST	单个用户的预约列表(医生端)
        public static final String GETAPPLYPLUSLIST = "retrievePracticepoint.do";
        // 获取预约提醒
        public static final String GETPRACTICE = "retrievePracticepoint.do";
        // 保存预约提醒
        public static final String SAVEPRACTICE = "createPracticepoint.do";
        // 删除预约提醒
        public static final String DELETEPRACTICEPOINT = "deletePracticepoint.do";
        //查询	POST	查询用户信息	获取指定用户信息
        public static final String GETCHECKSTATE = "retrieveProfileList.do";
        // 获取技术职称
        public static final String GETZCLIST = "retrieveDictionaryByParentid.do";
        //修改密码
        public static final String POSTPS = "updateUserPassword.do";
        //保存人像
        public static final String POSTPATIENTPORTRAIT = "/updatePatientPortrait.do";
        //重置密码
        public static final String RESETPS = "resetUserPassword.do";
        //保存基本信息
        public static final String POSTBASICMSG = "/updatePatientInformation.do";
        // 提交意见反馈
        public static final String SUGGEST = "createFeedback.do";
        //软件版本检查更新
        public static final String CHECK_UPDATE = "retrieveAndriodVersion.do";
        // 按名称获取医院列表
        public static final String GETHOSLIST = "retrieveHostitalByName.do";
        // 获取医院科室列表
        public static final String GETKSLIST = "retrieveDepartmentListByhospitalid.do";
        //修改更改服务状态
        public static final String CHANGESTATE = "updateProfileList.do";
        // 创建影音
        public static final String UPLOADDDOSSIERPHOTO = "uploadFile.do";
        //	GET	独立用户服务详情	服务详情
        public static final String APPLYDETAIL = "retrieveExtraregisterDetail.do";
        /**
         * A separate endpoint from CREATERECHARGEITEMANDADDREMAINDSUM below; the two paths differ,
         * so picking one does not invoke the other.
         */
        public static final String CREATERECHARGEITEM = "createRechargeItem.do";
        //充值
        public static final String CREATERECHARGEITEMANDADDREMAINDSUM = "createRechargeItemAndAddRemaindsum.do";
        //	bindingThirdParty	POST	PC用户已注册用户绑定第三方账户接口	接口说明：将用户的第三方令牌给用户apptoken绑定
        public static final String BINDINGTHIRDPARTY = "bindingThirdParty.do";
        //	thirdPartyLogin	POST	第三方账户登录
        public static final String THIRDPARTYLOGIN = "thirdPartyLogin.do";
        //获取影像类别
        public static final String GETDOSSIERPICTYPE = "retrieveHRphotoTypeList.do";
        // 获取病历类别
        public static final String GETMEDICALTYPE = "retrieveHRMedicalTypeList.do";

        // 查询健康档案
        public static final String RETRIEVEHEALTHRECORDBYID = "retrieveHealthRecordDetail.do";
        // 删除健康档案
        public static final String DELETEHEALTHRECORD = "deleteHealthRecordById.do";

        //获取消费明细
        public static final String RETRIEVECONSUMEDETAIL = "retrieveConsumeDetail.do";

        /**
         * Endpoints keyed by user id or record id; the patient-family retrieve and delete pair
         * here goes with ISEXISTRELATIONSHIP and CREATEPATIENTFAMILY further down.
         */
        public static final String RETRIEVERBYUSERID = "retrieveRByUserid.do";
        public static final String RETRIEVEPATIENTRELATIONBYUSERID = "retrievepatientrelationByUserid.do";
        public static final String RETRIEVEPATIENTFAMILYBYUSERID = "retrievePatientfamilyByUserid.do";
        public static final String DELETEPATIENTFAMILYBYID = "deletePatientfamilyById.do";

        /**
         * List and update counterparts for chat records, separate from the chat message paths
         * GETMSG and CHATHISTORY.
         */
        public static final String RETRIEVENEWCHATRECORDLIST = "retrieveNewChatRecordList.do";
        public static final String UPDATECHATRECORD = "updateChatRecord.do";

        public static final String RETRIEVETENANTLIST = "retrieveTenantList.do";
        /**
         * Despite its name, the value is a retrieve path for health-record lists; saving goes
         * through UPDATEHR (saveOrUpdateHealthRecord.do).
         */
        public final static String ADDHEALTHRECORD = "retrieveHealthrecordList.do";
        public final static String ISEXISTRELATIONSHIP = "isExistRelationShip.do";
        public static final String CREATEPATIENTFAMILY = "createPatientfamily.do";
        //查消息列表
        public static final String GETMSGLIST = "retrieveMessageByUserid.do";
        //查详情
        public static final String MSGDETAIL = "retrieveMessageById.do";
        //删除所有消息
        public static final String DELETEMESSAGEALL = "deleteMessageAll.do";
        //删除指定消息
        public static final String DETELEMSG = "deleteMessage.do";
        // 查消息数
        public static final String GETSYSMSGCOUNT = "retrieveMessageCount.do";

        //补交申请
        public static final String APPLYCARD = "createapplycard.do";


        /**
         * Favourite pair: COLLECT points at the create path and NOCOLLECT at the delete path for a
         * course favourite.
         */
        public static final String COLLECT = "createCourseFavorite.do";
        public static final String NOCOLLECT = "deleteCourseFavorite.do";
        // 获取课程，可按关键字模糊搜索
        public static final String DOCTORCLASS = "retrieveCourseList.do";
        //受邀课程
        public static final String MDOCTORCLASS = "rertieveCourseListByPatientid.do";
        //课程详情
        public static final String CLASSDETAIL = "retrieveCourseById.do";
        // 获取服务申请列表
        public static final String SERVICEAPPLY = "retrieveExtraregisterListByPatient.do";
        // 获取剩余量
        public static final String SURPLUS = "retrieveShelfByUserid.do";
        // 创建订单
        public static final String CREATEORDER = "createOrder.do";
        //新建随访计划
        public static final String APPLYADD = "createExtraregister.do";
        // 发送消息
        public static final String SENDMSG = "createChat.do";
        //存储录音文件
        public static final String SENDMEDIAMSG = "createChatAndFile.do";

        // 获取聊天
        public static final String GETMSG = "retrieveUnreadChatMessage.do";

        // 获取聊天历史
        public static final String CHATHISTORY = "retrieveChatMessage.do";

        // 获取是否接诊
        public static final String GETCHATSTATUS = "retrieveChatStatus.do";
        //获取聊天列表
        public static final String GETFOLLOWUPLIST = "retrieveChatsettingListByStatus.do";
        //获取会话列表
        public static final String GETUSERLISTMSG = "retrieveChatList.do";
        // 查询患者详情
        public static final String GETINTRO = "retrievePatientDetail.do";
        // 获取未读消息数
        public static final String GETUNREADMSG = "retrieveUnreadCount.do";
        // 保存简介
        public static final String SAVEINTRO = "createorupdateintroduce.do";
        // 创建健康档案
        public static final String UPDATEHR = "saveOrUpdateHealthRecord.do";
        // 按患者查询健康档案列表
        public static final String GETRECORDBYSELECT = "retrieveHRListByPatientid.do";
        /**
         * Same string as GETUSERLISTMSG, so both names reach retrieveChatList.do; editing one
         * constant leaves the other unchanged.
         */
        public static final String GETCONSULTHISTORY = "retrieveChatList.do";
        /**
         * Update path for the bound mobile number; IS_MOBILE above is the separate existence
         * check.
         */
        public static final String CHANGEBINDPHONE = "updateMobile.do";
        // 获取用户整体聊天接诊/关闭状态
        public static final String GETCHATSETTINGANDEXTRAREGISTERCOUNT = "retrieveChatsettingAndExtraregisterCountByStatus.do";

        public static final String RETRIEVEDOCTORDISEASELISTBYDICID = "retrieveDoctorDiseaseListByDicid.do";
        /**
         * A separate path from LOGIN (login.do).
         */
        public static final String VALIDATELOGIN = "validateLogin.do";
        public static final String RETRIEVEPATIENTDETAILBYMAINUSER = "retrievePatientDetailByMainuser.do";
        /**
         * These v1164 names are distinct server paths from the unsuffixed hospital and department
         * entries above, so each must be chosen explicitly.
         */
        public static final String RETRIEVEBYNAMEFORPATIENTV1164 = "retrieveByNameForPatientv1164.do";
        public static final String RETRIEVEHOSPITALV1164 = "retrieveHospitalv1164.do";
        public static final String RETRIEVEDEPARTMENTLISTBYHOSPITALIDANDNAME = "retrieveDepartmentListByhospitalidAndName.do";
        /**
         * The value looks doctors up by department id only; the AndName in the constant's name
         * does not appear in the path.
         */
        public static final String RETRIEVEBYDEPARTMENTIDANDNAME = "retrieveDoctorByDepartmentid.do";
        public static final String RETRIEVEDEPARTMENTLISTBYHOSPITALIDV1164 = "retrieveDepartmentListByhospitalidv1164.do";
        /**
         * The value is retrieveDoctorChatStatus.do, a different path from GETCHATSTATUS
         * (retrieveChatStatus.do).
         */
        public static final String GETEXTRAREGISTERSTATUS = "retrieveDoctorChatStatus.do";
        public static final String RETRIEVEROOMID = "retrieveRoomid.do";
        public static final String RETRIEVEADVERTISEMENT = "retrieveAdvertisement.do";

    }
}
