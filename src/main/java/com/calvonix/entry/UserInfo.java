/*
 * Holds one process-wide set of data for the current user and session. It covers the account and
 * key, place and business type, ID-card fields, image and video paths, screens to open, and an
 * error or success status. getUserInfo creates the instance on first use under a class lock, and
 * setUserInfo can swap or clear it. The result classes read the account and encryption key from it
 * when building their server calls. clearData resets only the success flag and the four card-image
 * fields. Everything else keeps its value until its setter is called.
 */
package com.calvonix.entry;

import android.app.Activity;

public class UserInfo {
	
	/**
	 * getUserInfo writes this under the lock but setUserInfo writes it without one. volatile makes
	 * either new reference visible to other threads.
	 */
	private static volatile UserInfo userInfo;
	/**
	 * A private constructor means instances come only from getUserInfo, apart from one passed to
	 * setUserInfo.
	 */
	private UserInfo(){}
	
	public static UserInfo getUserInfo() {
		// The lock is taken on every call, and the check and the creation both happen inside it,
		// so two threads cannot each create an instance.
		synchronized (UserInfo.class) {
			if (userInfo == null)
				userInfo = new UserInfo();
		}
		return userInfo;
	}
	
	/**
	 * This field is package-private, so classes in com.calvonix.entry can read it directly as well
	 * as through isKF.
	 */
	boolean isKF = false;
	/**
	 * It starts as true until setIsTest changes it.
	 */
	private boolean isTest = true;
	private String imageIdFront;
	private String imageIdBehand;
	
	
	private String usernm;
	private String sex;
	private String nation;
	private String certseq;
	private String addr;
	private String expirydate;
	private String birthday;
	private String issue;
	private String cerfront;
	private String certnegative;
	protected String jpgFile = "";
	private String faceImgCaptureFile;
	
	private String actionImgCaptureFile;
	private String cerkey;
	
	// 账号
	private String ptyacct = "";
	/**
	 * The account and key both start as "". Until their setters run, the result classes pass empty
	 * strings to their server calls.
	 */
	private String ptycd = "";
	// 加密密钥
	private String encrykey = "";
	// 网点号
	private String placeid = "示例网点";
	// 开户
	private String biztyp = "0001";
	// 推广
	private String sourcechnl = "1";
	// 保存下个页面
	private Activity goActivity;
	
	private String biztypdesc = "开户(推广)";
	/**
	 * Activities stored here stay referenced by the shared instance until they are replaced.
	 */
	private Activity manualActivity;
	
	private String returnStr = "";
	//视屏文件名
	private String videoFile ;
	
	//在认证时取得的流水号
	private String sysseqnb;
	
	private String ccrNo = "";
	private String  phoneNo = "";
	
	//活体检测是否成功
	private int antiFakeIsSucceed;
	public String getPtycd() {
		return ptycd;
	}
	
	public String getPtyacct() {
		return ptyacct;
	}
	
	public String getEncrykey() {
		return encrykey;
	}

	public boolean isKF() {
		return isKF;
	}

	public void setIsKF(boolean isKF) {
		this.isKF = isKF;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getCcrNo() {
		return ccrNo;
	}

	public void setCcrNo(String ccrNo) {
		this.ccrNo = ccrNo;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setIsTest(boolean isTest) {
		this.isTest = isTest;
	}

	public String getPlaceid() {
		return placeid;
	}

	public void setPlaceid(String placeid) {
		this.placeid = placeid;
	}

	public String getBiztyp() {
		return biztyp;
	}

	public void setBiztyp(String biztyp) {
		this.biztyp = biztyp;
	}

	public String getSourcechnl() {
		return sourcechnl;
	}

	public void setSourcechnl(String sourcechnl) {
		this.sourcechnl = sourcechnl;
	}

	public String getBiztypdesc() {
		return biztypdesc;
	}

	public void setBiztypdesc(String biztypdesc) {
		this.biztypdesc = biztypdesc;
	}

	public void setPtycd(String ptycd) {
		this.ptycd = ptycd;
	}

	public String getVideoFile() {
		return videoFile;
	}

	public void setVideoFile(String videoFile) {
		this.videoFile = videoFile;
	}

	public String getSysseqnb() {
		return sysseqnb;
	}

	public void setSysseqnb(String sysseqnb) {
		this.sysseqnb = sysseqnb;
	}

	public Activity getManualActivity() {
		return manualActivity;
	}

	public void setManualActivity(Activity manualActivity) {
		this.manualActivity = manualActivity;
	}
	
	public String getFaceImgCaptureFile() {
		return faceImgCaptureFile;
	}

	public void setFaceImgCaptureFile(String faceImgCaptureFile) {
		this.faceImgCaptureFile = faceImgCaptureFile;
	}

	public String getReturnStr() {
		return returnStr;
	}

	public void setReturnStr(String returnStr) {
		this.returnStr = returnStr;
	}

	public void setPtyacct(String ptyacct) {
		this.ptyacct = ptyacct;
	}
	
	public Activity getGoActivity() {
		return goActivity;
	}

	public void setGoActivity(Activity goActivity) {
		this.goActivity = goActivity;
	}

	public void setEncrykey(String encrykey) {
		this.encrykey = encrykey;
	}

	public String getImageIdFront() {
		return imageIdFront;
	}

	public void setImageIdFront(String imageIdFront) {
		this.imageIdFront = imageIdFront;
	}

	public String getImageIdBehand() {
		return imageIdBehand;
	}

	public void setImageIdBehand(String imageIdBehand) {
		this.imageIdBehand = imageIdBehand;
	}

	public String getJpgFile() {
		return jpgFile;
	}

	public void setJpgFile(String jpgFile) {
		this.jpgFile = jpgFile;
	}

	public String getCerfront() {
		return cerfront;
	}

	public void setCerfront(String cerfront) {
		this.cerfront = cerfront;
	}
	
	public String getCertnegative() {
		return certnegative;
	}

	public void setCertnegative(String certnegative) {
		this.certnegative = certnegative;
	}
	
	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getUsernm() {
		return usernm;
	}

	public void setUsernm(String usernm) {
		this.usernm = usernm;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getCertseq() {
		return certseq;
	}

	public void setCertseq(String certseq) {
		this.certseq = certseq;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * This replaces the instance for every later getUserInfo call, while objects that already
	 * fetched it keep the old one. Passing null makes the next getUserInfo build a fresh instance
	 * with the field defaults.
	 */
	public static void setUserInfo(UserInfo userInfo) {
		UserInfo.userInfo = userInfo;
	}

	public String getExpirydate() {
		return expirydate;
	}

	public void setExpirydate(String expirydate) {
		this.expirydate = expirydate;
	}

	/**
	 * The image fields are reset to "" rather than null. The account, key, personal details, file
	 * paths, flow numbers and error fields are left unchanged.
	 */
	public void clearData()
	{
		isSuccess = false;
		imageIdFront = "";
		imageIdBehand = "";
		cerfront = "";
		certnegative = "";
	}
	
	
	/**
	 * These error fields are separate from the result classes' own and change only through their
	 * setters. isSuccess is also reset by clearData.
	 */
	private String error_no;
	private String error_info = "网络异常，请重新尝试";
	private boolean isSuccess = false;
	/**
	 * This is kept apart from sysseqnb, and each changes only through its own setter.
	 */
	private String flowno;
	
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getError_info() {
		return error_info;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public String getError_no() {
		return error_no;
	}

	public void setError_no(String error_no) {
		this.error_no = error_no;
	}

	/**
	 * It returns null until setFlowno is called, because the field has no initial value.
	 */
	public String getFlowno() {
		return flowno;
	}

	public void setFlowno(String flowno) {
		this.flowno = flowno;
	}

	public String getActionImgCaptureFile() {
		return actionImgCaptureFile;
	}

	public void setActionImgCaptureFile(String actionImgCaptureFile) {
		this.actionImgCaptureFile = actionImgCaptureFile;
	}
	
	public String getCerkey() {
		return cerkey;
	}

	public void setCerkey(String cerkey) {
		this.cerkey = cerkey;
	}

	/**
	 * The value is returned exactly as last set, with no check of its range.
	 */
	public int getAntiFakeIsSucceed() {
		return antiFakeIsSucceed;
	}

	public void setAntiFakeIsSucceed(int antiFakeIsSucceed) {
		this.antiFakeIsSucceed = antiFakeIsSucceed;
	}

	
}
