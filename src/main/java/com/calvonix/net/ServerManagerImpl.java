/*
 * Client for a back-end identity-card verification service: it uploads card images for
 * recognition, sends encrypted card numbers with face captures or names as requests, asks for and
 * submits phone verification codes, and polls a query endpoint by sequence number. Each call fills
 * a string map of form fields, adds a SHA-512 signature over chosen fields plus the caller's key,
 * and posts the map through HttpsURLConnectionPostMap to an address from IConents.SERVER. The
 * class holds no per-call state, so every method depends only on its arguments. The three polling
 * methods repeat one signed query until a final answer or eight attempts.
 */
package com.calvonix.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calvonix.entry.UserInfo;
import com.calvonix.util.IConents;
import com.calvonix.util.LogUtils;
import com.calvonix.utils.AESUtil;
import com.calvonix.utils.Base64;
import com.calvonix.utils.HttpsURLConnectionPostMap;
import com.calvonix.utils.SHA512;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerManagerImpl implements ServerManager {

	/**
	 * Single shared instance; volatile so a thread reading it outside the lock sees a fully
	 * constructed object.
	 */
	private static volatile ServerManagerImpl serverManager;

	/**
	 * Builds the instance on the first call and returns that same one afterwards; the class lock
	 * is taken on every call, so two threads racing on the first call cannot create two instances.
	 */
	public static ServerManagerImpl getNewInstence() {
		synchronized (ServerManagerImpl.class) {
			if (serverManager == null) {
				serverManager = new ServerManagerImpl();
			}
		}
		return serverManager;
	}

	/**
	 * Uploads both card images from UserInfo and writes the outcome back into that same object,
	 * which is also the return value. Callers read the success flag, error_no and error_info
	 * instead of a separate result. Failures are printed and swallowed, leaving whatever fields
	 * were already set.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public UserInfo upLoadIDCard(UserInfo userInfo) {

		try {
			// The timestamp is formatted once and used both in the signed text and in the
			// timestamp field, so the signed and sent values match.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date da = new Date();
			String timestamp = df.format(da);
			// Signed text is each field name followed by its value, in alphabetical name order,
			// then the key appended raw; with placeid P, ptyacct A, ptycd C, sourcechnl S,
			// timestamp T and key K it is
			// "biztyp0003biztypdesc身份证校验placeidPptyacctAptycdCsourcechnlStimestampTK". A null
			// getter value is signed as the text "null"; funcNo, sign and the images are not
			// signed.
			String orgin = "biztyp" + "0003" + "biztypdesc" + "身份证校验" + "placeid"
					+ userInfo.getPlaceid() + "ptyacct" + userInfo.getPtyacct()
					+ "ptycd" + userInfo.getPtycd() + "sourcechnl"
					+ userInfo.getSourcechnl() + "timestamp" + timestamp
					+ userInfo.getEncrykey();
			String sign = SHA512.getSHA512ofStr(orgin);
			String imagebaseFront = null;
			String imagebaseBehand = null;
			// A failure reading either image is only printed, and the matching map entry then
			// holds null.
			try {
				imagebaseFront = userInfo.getImageIdFront();
				imagebaseBehand = userInfo.getImageIdBehand();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// biztyp and biztypdesc here must equal the constants in the signed text above, or the
			// sent fields and the signature no longer agree.
			HashMap<String, String> codeMap = new HashMap<String, String>();
			codeMap.put("ptyacct", userInfo.getPtyacct());
			codeMap.put("ptycd", userInfo.getPtycd());
			codeMap.put("placeid", userInfo.getPlaceid());
			codeMap.put("biztyp", "0003");
			codeMap.put("sourcechnl", userInfo.getSourcechnl());
			codeMap.put("biztypdesc", "身份证校验");
			codeMap.put("timestamp", timestamp);
			codeMap.put("funcNo", "2000201");
			codeMap.put("sign", sign);
			codeMap.put("cerfront", imagebaseFront); // 身份证正面base64
			codeMap.put("certnegative", imagebaseBehand); // 身份证反面base64
			String message = HttpsURLConnectionPostMap.SendHttpsPOST(
					IConents.SERVER.add_OCRService, codeMap);
			// The raw response is stored before any parsing, so it is kept even when parsing fails
			// later.
			userInfo.setReturnStr(message);
			LogUtils.d("上传身份证正反面后，后台返回的信息--->", message);
			// Reset first, so every return after this point reports failure unless the result
			// block below is reached.
			userInfo.setIsSuccess(false);
			// An empty or null response is treated as a network failure and leaves the identity
			// fields untouched.
			if (TextUtils.isEmpty(message)) {
				userInfo.setError_info("网络异常，请重新尝试");
				return userInfo;
			} else if (!TextUtils.isEmpty(message)) {
				// optString gives an empty string for a missing key, so a response without
				// error_no is not "0" and returns as a failure with the flag false.
				JSONObject obj = new JSONObject(message);
				userInfo.setError_info(obj.optString("error_info"));
				userInfo.setError_no(obj.optString("error_no"));
				if ("0".equals(userInfo.getError_no())) {
					// On error_no "0" the message kept is respinfo, replacing the error_info read
					// above.
					userInfo.setError_info(obj.optString("respinfo"));
					// getJSONArray throws when results is missing, which the catch below absorbs
					// with the flag still false; an empty array also returns with the flag false.
					JSONArray array = obj.getJSONArray("results");
					if (array.length() > 0) {
						// Only the first result is read; its values overwrite those in UserInfo,
						// including certseq and sysseqnb, with empty strings for missing keys.
						JSONObject idDetailObject = array.getJSONObject(0);
						userInfo.setUsernm(idDetailObject.optString("usernm"));// 用户姓名
						userInfo.setAddr(idDetailObject.optString("addr"));// 地址
						userInfo.setSex(idDetailObject.optString("sex"));// 性别
						userInfo.setNation(idDetailObject.optString("nation"));// 民族
						userInfo.setCertseq(idDetailObject
								.optString("certseq"));// 身份证号
						userInfo.setSysseqnb(idDetailObject
								.optString("sysseqnb"));// 唯一标识
						userInfo.setExpirydate(idDetailObject
								.optString("expirydate"));// 有效日期
						userInfo.setBirthday(idDetailObject
								.optString("birthday"));// 生日
						userInfo.setIssue(idDetailObject.optString("issue"));// 签发人
						userInfo.setCerfront(idDetailObject.optString("cerfront"));// 身份证正面
						userInfo.setCertnegative(idDetailObject
								.optString("certnegative"));// 身份证反面

						// Success is set only here: error_no "0" and at least one result.
						userInfo.setIsSuccess(true);
					}
				}
				return userInfo;
			} else {
				userInfo.setError_info("信息上传失败");
				LogUtils.d("", "上传后台信息失败");
				return userInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}

	/**
	 * Sends a request carrying the encrypted card number, name and face capture, and returns the
	 * raw response text without parsing it.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public String getFlowno(UserInfo userInfo) {

		HashMap<String, String> codeMap = new HashMap<String, String>();
		// actionpic and cerkey are sent as empty strings and are not part of the signature.
		codeMap.put("actionpic", "");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = new Date();
		String timestamp = df.format(da);
		// substring(0, 16) needs a key of at least 16 characters; a shorter or null key throws
		// inside this try, and the request is then still posted without certseq, sign and videopic
		// because the catch only prints.
		try {
			// 加密身份证号从userInfo获取--------------------------------------------------------
			String certseq = AESUtil.encrypt4AES(userInfo.getCertseq(), userInfo.getEncrykey().substring(0, 16));// 加密身份证号
			// The AES text is URL-encoded as UTF-8 and then Base64-encoded for the certseq field,
			// while the signature below uses the AES text from before these two steps.
			String certseq2 = new String(Base64.encode(
					URLEncoder.encode(certseq, "utf-8").getBytes("utf-8")),
					"utf-8");
			LogUtils.d("身份证号--->", userInfo.getCertseq());
			LogUtils.d("身份证号加密第一遍的数据--->", certseq);
			LogUtils.d("身份证号加密第2遍的数据--->", certseq2);
			codeMap.put("certseq", certseq2);
			// Signed order is biztyp, biztypdesc, certseq, placeid, ptyacct, ptycd, sourcechnl,
			// timestamp, then the key; usernm and videopic are sent but not signed.
			String orgin = "biztyp" + userInfo.getBiztyp() + "biztypdesc"
					+ userInfo.getBiztypdesc() + "certseq" + certseq + "placeid"
					+ userInfo.getPlaceid() + "ptyacct" + userInfo.getPtyacct()
					+ "ptycd" + userInfo.getPtycd() + "sourcechnl"
					+ userInfo.getSourcechnl() + "timestamp" + timestamp
					+ userInfo.getEncrykey();
			String sign = SHA512.getSHA512ofStr(orgin);
			codeMap.put("sign", sign);
			codeMap.put("videopic", userInfo.getFaceImgCaptureFile());// 视频截图
		} catch (Exception e) {
			e.printStackTrace();
		}
		codeMap.put("usernm", userInfo.getUsernm());
		codeMap.put("cerkey", "");
		// Same timestamp value that went into the signature above.
		codeMap.put("timestamp", timestamp);
		codeMap.put("function", "request");
		codeMap.put("funcNo", "2000101");
		codeMap.put("ptyacct", userInfo.getPtyacct());
		codeMap.put("biztyp", userInfo.getBiztyp());
		codeMap.put("ptycd", userInfo.getPtycd());
		codeMap.put("placeid", userInfo.getPlaceid());
		codeMap.put("sourcechnl", userInfo.getSourcechnl());
		codeMap.put("biztypdesc", userInfo.getBiztypdesc());

		String jsonMessageQuerySendCode = HttpsURLConnectionPostMap
				.SendHttpsPOST(IConents.SERVER.add_OneRequestServlet, codeMap);
		return jsonMessageQuerySendCode;
	}

	/**
	 * Submits a phone verification code with the encrypted card and account numbers from UserInfo
	 * and returns the raw response. No timestamp is sent or signed in this request.
	 */
	@Override
	public String getCCRResult(UserInfo userInfo, String security_code,
			String sysseqnb) {

		HashMap<String, String> codeMap = new HashMap<String, String>();
		codeMap.put("usernm", userInfo.getUsernm());
		codeMap.put("funcNo", "2000203");
		codeMap.put("ptyacct", userInfo.getPtyacct());
		codeMap.put("biztyp", userInfo.getBiztyp());
		codeMap.put("ptycd", userInfo.getPtycd());
		codeMap.put("placeid", userInfo.getPlaceid());
		codeMap.put("sourcechnl", userInfo.getSourcechnl());
		codeMap.put("biztypdesc", userInfo.getBiztypdesc());
		codeMap.put("phoneno", userInfo.getPhoneNo());
		codeMap.put("code", security_code);
		codeMap.put("sysseqnb", sysseqnb);
		// 加密身份证号从userInfo获取--------------------------------------------------------
		try {
			// Both numbers use the first 16 characters of the key, and all puts come after both
			// encryptions, so a short key or any encoding failure leaves out certseq, acctno and
			// sign together while the request is still posted.
			String certseq = AESUtil.encrypt4AES(userInfo.getCertseq(),
					userInfo.getEncrykey().substring(0, 16));// 加密身份证号
			String certseq2 = new String(Base64.encode(URLEncoder.encode(
					certseq, "utf-8").getBytes("utf-8")), "utf-8");
			// 贷款账户号码从userInfo获取--------------------------------------------------------
			String acctno = AESUtil.encrypt4AES(userInfo.getCcrNo(), userInfo
					.getEncrykey().substring(0, 16));
			String acctnocer = new String(Base64.encode(URLEncoder.encode(
					acctno, "utf-8").getBytes("utf-8")), "utf-8");
			codeMap.put("certseq", certseq2);
			codeMap.put("acctno", acctnocer);

			// Signed order is acctno, biztyp, biztypdesc, certseq, code, phoneno, placeid,
			// ptyacct, ptycd, sourcechnl, sysseqnb, then the key; acctno and certseq enter as AES
			// text, not their Base64 forms, and a null security_code or sysseqnb is signed as
			// "null".
			String orgin = "acctno" + acctno + "biztyp" + userInfo.getBiztyp()
					+ "biztypdesc" + userInfo.getBiztypdesc() + "certseq"
					+ certseq + "code" + security_code + "phoneno"
					+ userInfo.getPhoneNo() + "placeid" + userInfo.getPlaceid()
					+ "ptyacct" + userInfo.getPtyacct() + "ptycd"
					+ userInfo.getPtycd() + "sourcechnl"
					+ userInfo.getSourcechnl() + "sysseqnb" + sysseqnb
					+ userInfo.getEncrykey();
			String sign = SHA512.getSHA512ofStr(orgin);
			codeMap.put("sign", sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonMessageQuerySendCode = HttpsURLConnectionPostMap
				.SendHttpsPOST(IConents.SERVER.add_OCRService, codeMap);

		return jsonMessageQuerySendCode;
	}

	/**
	 * Polls the query endpoint for one sequence number and returns the last response text. It
	 * stops early on an error_no other than "0", on a first result whose status is "00" or "03",
	 * or on any JSON error; otherwise it makes 8 attempts.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public String getMpssim(String flowno, String ptyacct, String encrykey) {

		String jsonMessageQueryByFlowno = "";
		String status = "";
		int index = 0;

		HashMap<String, String> codeMapQuery = new HashMap<String, String>();
		codeMapQuery.put("sysseqnb", flowno);// 流水号
		codeMapQuery.put("ptyacct", ptyacct);
		codeMapQuery.put("funcNo", "2000102");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = new Date();
		String timestamp = df.format(da);
		// Signature and timestamp are computed once, so all attempts resend the identical map with
		// the first timestamp. Example: ptyacct A1, flowno F9, timestamp T and key K sign
		// "ptyacctA1sysseqnbF9timestampTK".
		String orgin = "ptyacct" + ptyacct + "sysseqnb" + flowno + "timestamp"
				+ timestamp + encrykey;
		String sign = SHA512.getSHA512ofStr(orgin);
		codeMapQuery.put("sign", sign);
		codeMapQuery.put("timestamp", timestamp);

		// 最多查询8次，每次间隔2秒
		while (++index <= 8) {
			jsonMessageQueryByFlowno = HttpsURLConnectionPostMap.SendHttpsPOST(
					IConents.SERVER.add_OneQueryServlet, codeMapQuery);
			LogUtils.d("获取颜值后台路径--->", IConents.SERVER.add_OneQueryServlet);
			LogUtils.d("获取颜值后台第" + index + "次返回的数据--->",
					jsonMessageQueryByFlowno);
			try {
				// A body that is not a JSON object, such as an empty string, throws JSONException
				// and returns at once; so does a response lacking error_no, or a first result
				// lacking status.
				JSONObject objQuery = new JSONObject(jsonMessageQueryByFlowno);
				if (objQuery != null) {
					String error_no_query = objQuery.getString("error_no");
					if (!("0".equals(error_no_query))) {
						return jsonMessageQueryByFlowno;
					} else {
						JSONArray arrayQuery = objQuery.getJSONArray("results");
						// An empty results array is not final, so polling continues.
						if (arrayQuery.length() > 0) {
							JSONObject idDetailQueryObject = arrayQuery
									.getJSONObject(0);
							status = idDetailQueryObject.getString("status");
							if ("00".equals(status) || "03".equals(status)) {
								return jsonMessageQueryByFlowno;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonMessageQueryByFlowno;
			}
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				// An interrupt is printed and swallowed, and the loop goes on to the next attempt.
				e.printStackTrace();
			}
		}
		return jsonMessageQueryByFlowno;
	}

	/**
	 * Requests a verification code for the phone number; sourcechnl is fixed at "1" both in the
	 * map and in the signed text, and no timestamp is sent. For phone P, account A, ptycd D and
	 * key K the signed text is "phonenoPptyacctAptycdDsourcechnl1K".
	 */
	@Override
	public String getScurityCode(String phoneno, String ptyacct, String ptycd,
			String key) {

		HashMap<String, String> codeMapQuery = new HashMap<String, String>();
		codeMapQuery.put("phoneno", phoneno);// 手机号
		codeMapQuery.put("ptyacct", ptyacct);
		codeMapQuery.put("ptycd", ptycd);
		codeMapQuery.put("sourcechnl", "1");
		codeMapQuery.put("funcNo", "2000204");

		String orgin = "phoneno" + phoneno + "ptyacct" + ptyacct + "ptycd"
				+ ptycd + "sourcechnl" + "1" + key;
		String sign = SHA512.getSHA512ofStr(orgin);
		codeMapQuery.put("sign", sign);
		String jsonMessageQueryByFlowno = "";
		jsonMessageQueryByFlowno = HttpsURLConnectionPostMap.SendHttpsPOST(
				IConents.SERVER.add_OCRService, codeMapQuery);
		return jsonMessageQueryByFlowno;
	}

	/**
	 * Same loop, endpoint, funcNo and stop rules as getMpssim, with account and key taken from
	 * UserInfo; the rules stay consistent only while getMpssim, getCCR and getIDCardFromFlowno are
	 * edited together.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public String getCCR(UserInfo userInfo, String flowno) {

		String jsonMessageQueryByFlowno = "";
		String status = "";
		int index = 0;

		HashMap<String, String> codeMapQuery = new HashMap<String, String>();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = new Date();
		String timestamp = df.format(da);

		String orgin = "ptyacct" + userInfo.getPtyacct() + "sysseqnb" + flowno
				+ "timestamp" + timestamp + userInfo.getEncrykey();
		String sign = SHA512.getSHA512ofStr(orgin);
		codeMapQuery.put("sign", sign);
		codeMapQuery.put("timestamp", timestamp);
		codeMapQuery.put("ptyacct", userInfo.getPtyacct());
		codeMapQuery.put("sysseqnb", flowno);// 流水号
		codeMapQuery.put("funcNo", "2000102");

		while (++index <= 8) {
			jsonMessageQueryByFlowno = HttpsURLConnectionPostMap.SendHttpsPOST(
					IConents.SERVER.add_OneQueryServlet, codeMapQuery);
			LogUtils.d("获取颜值后台路径--->", IConents.SERVER.add_OneQueryServlet);
			LogUtils.d("获取颜值后台第" + index + "次返回的数据--->",
					jsonMessageQueryByFlowno);
			try {
				JSONObject objQuery = new JSONObject(jsonMessageQueryByFlowno);
				if (objQuery != null) {
					String error_no_query = objQuery.getString("error_no");
					if (!("0".equals(error_no_query))) {
						return jsonMessageQueryByFlowno;
					} else {
						JSONArray arrayQuery = objQuery.getJSONArray("results");
						if (arrayQuery.length() > 0) {
							JSONObject idDetailQueryObject = arrayQuery
									.getJSONObject(0);
							status = idDetailQueryObject.getString("status");
							if ("00".equals(status) || "03".equals(status)) {
								return jsonMessageQueryByFlowno;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonMessageQueryByFlowno;
			}
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		return jsonMessageQueryByFlowno;

	}

	/**
	 * Sends a verification request with the encrypted card number and name and returns the raw
	 * response. Unlike getFlowno, the encryption runs outside any try, so a null key or one under
	 * 16 characters throws to the caller.
	 */
	@Override
	public String getIDCardIsTrue(UserInfo userInfo) {

		HashMap<String, String> codeMap = new HashMap<String, String>();
		// 加密身份证号从userInfo获取--------------------------------------------------------
		String certseq = AESUtil.encrypt4AES(userInfo.getCertseq(), userInfo
				.getEncrykey().substring(0, 16));// 加密身份证号
		String certseq2 = null;
		try {
			// Only UnsupportedEncodingException is caught, and UTF-8 is a charset every Java
			// platform must support, so certseq is normally added here.
			certseq2 = new String(Base64.encode(URLEncoder.encode(certseq,
					"utf-8").getBytes("utf-8")), "utf-8");
			LogUtils.d("身份证号--->", userInfo.getCertseq());
			LogUtils.d("身份证号加密第一遍的数据--->", certseq);
			LogUtils.d("身份证号加密第2遍的数据--->", certseq2);
			codeMap.put("certseq", certseq2);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		codeMap.put("usernm", userInfo.getUsernm());
		codeMap.put("function", "request");
		codeMap.put("funcNo", "2000205");// 执行的指令编号
		codeMap.put("ptyacct", userInfo.getPtyacct());
		codeMap.put("biztyp", userInfo.getBiztyp());
		codeMap.put("ptycd", userInfo.getPtycd());
		codeMap.put("placeid", userInfo.getPlaceid());
		codeMap.put("sourcechnl", userInfo.getSourcechnl());
		codeMap.put("biztypdesc", userInfo.getBiztypdesc());
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = new Date();
		String timestamp = df.format(da);
		codeMap.put("timestamp", timestamp);
		// Signed in the same order as getFlowno, with certseq as AES text; usernm and function are
		// sent but not signed.
		String orgin = "biztyp" + userInfo.getBiztyp() + "biztypdesc"
				+ userInfo.getBiztypdesc() + "certseq" + certseq + "placeid"
				+ userInfo.getPlaceid() + "ptyacct" + userInfo.getPtyacct()
				+ "ptycd" + userInfo.getPtycd() + "sourcechnl"
				+ userInfo.getSourcechnl() + "timestamp" + timestamp
				+ userInfo.getEncrykey();
		String sign = SHA512.getSHA512ofStr(orgin);
		codeMap.put("sign", sign);

		String jsonMessageQueryFlowno = HttpsURLConnectionPostMap.SendHttpsPOST(
				IConents.SERVER.add_OneRequestServlet, codeMap);
		return jsonMessageQueryFlowno;
	}

	/**
	 * Third copy of the polling loop with the stop rules of getMpssim; it logs each response
	 * through LogUtils.d_Long and does not log the endpoint address.
	 */
	@Override
	public String getIDCardFromFlowno(String flowno, String ptyacct,
			String encrykey) {

		String jsonMessageQueryByFlowno = "";
		String status = "";
		int index = 0;

		HashMap<String, String> codeMapQuery = new HashMap<String, String>();
		codeMapQuery.put("sysseqnb", flowno);// 流水号
		codeMapQuery.put("ptyacct", ptyacct);
		codeMapQuery.put("funcNo", "2000102");

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = new Date();
		String timestamp = df.format(da);
		String orgin = "ptyacct" + ptyacct + "sysseqnb" + flowno + "timestamp"
				+ timestamp + encrykey;
		String sign = SHA512.getSHA512ofStr(orgin);
		codeMapQuery.put("sign", sign);
		codeMapQuery.put("timestamp", timestamp);

		while (++index <= 8) {
			jsonMessageQueryByFlowno = HttpsURLConnectionPostMap.SendHttpsPOST(
					IConents.SERVER.add_OneQueryServlet, codeMapQuery);
			LogUtils.d_Long("获取颜值后台第" + index + "次返回的数据--->", jsonMessageQueryByFlowno);

			try {
				JSONObject objQuery = new JSONObject(jsonMessageQueryByFlowno);
				if (objQuery != null) {
					String error_no_query = objQuery.getString("error_no");
					if (!("0".equals(error_no_query))) {
						return jsonMessageQueryByFlowno;
					} else {
						JSONArray arrayQuery = objQuery.getJSONArray("results");
						if (arrayQuery.length() > 0) {
							JSONObject idDetailQueryObject = arrayQuery
									.getJSONObject(0);
							status = idDetailQueryObject.getString("status");
							if ("00".equals(status) || "03".equals(status)) {
								return jsonMessageQueryByFlowno;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return jsonMessageQueryByFlowno;
			}
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return jsonMessageQueryByFlowno;

	}

	/**
	 * Same as upLoadIDCard except for the funcNo value sent; the signature does not cover funcNo,
	 * so both methods produce the same sign for the same input within the same second.
	 */
	@Override
	public UserInfo upLoadIDCard202(UserInfo userInfo) {
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date da = new Date();
			String timestamp = df.format(da);
			String orgin = "biztyp" + "0003" + "biztypdesc" + "身份证校验" + "placeid"
					+ userInfo.getPlaceid() + "ptyacct" + userInfo.getPtyacct()
					+ "ptycd" + userInfo.getPtycd() + "sourcechnl"
					+ userInfo.getSourcechnl() + "timestamp" + timestamp
					+ userInfo.getEncrykey();
			String sign = SHA512.getSHA512ofStr(orgin);
			String imagebaseFront = null;
			String imagebaseBehand = null;
			try {
				imagebaseFront = userInfo.getImageIdFront();
				imagebaseBehand = userInfo.getImageIdBehand();
			} catch (Exception e) {
				e.printStackTrace();
			}
			HashMap<String, String> codeMap = new HashMap<String, String>();
			codeMap.put("ptyacct", userInfo.getPtyacct());
			codeMap.put("ptycd", userInfo.getPtycd());
			codeMap.put("placeid", userInfo.getPlaceid());
			codeMap.put("biztyp", "0003");
			codeMap.put("sourcechnl", userInfo.getSourcechnl());
			codeMap.put("biztypdesc", "身份证校验");
			codeMap.put("timestamp", timestamp);
			codeMap.put("funcNo", "2000202");
			codeMap.put("sign", sign);
			codeMap.put("cerfront", imagebaseFront); // 身份证正面base64
			codeMap.put("certnegative", imagebaseBehand); // 身份证反面base64
			String message = HttpsURLConnectionPostMap.SendHttpsPOST(
					IConents.SERVER.add_OCRService, codeMap);
			userInfo.setReturnStr(message);
			LogUtils.d("上传身份证正反面后，后台返回的信息--->", message);
			// As in upLoadIDCard, the flag is reset here and set true only when error_no is "0"
			// and results has an entry.
			userInfo.setIsSuccess(false);
			if (TextUtils.isEmpty(message)) {
				userInfo.setError_info("网络异常，请重新尝试");
				return userInfo;
			} else if (!TextUtils.isEmpty(message)) {
				JSONObject obj = new JSONObject(message);
				userInfo.setError_info(obj.optString("error_info"));
				userInfo.setError_no(obj.optString("error_no"));
				if ("0".equals(userInfo.getError_no())) {
					userInfo.setError_info(obj.optString("respinfo"));
					JSONArray array = obj.getJSONArray("results");
					if (array.length() > 0) {
						JSONObject idDetailObject = array.getJSONObject(0);
						userInfo.setUsernm(idDetailObject.optString("usernm"));// 用户姓名
						userInfo.setAddr(idDetailObject.optString("addr"));// 地址
						userInfo.setSex(idDetailObject.optString("sex"));// 性别
						userInfo.setNation(idDetailObject.optString("nation"));// 民族
						userInfo.setCertseq(idDetailObject
								.optString("certseq"));// 身份证号
						userInfo.setSysseqnb(idDetailObject
								.optString("sysseqnb"));// 唯一标识
						userInfo.setExpirydate(idDetailObject
								.optString("expirydate"));// 有效日期
						userInfo.setBirthday(idDetailObject
								.optString("birthday"));// 生日
						userInfo.setIssue(idDetailObject.optString("issue"));// 签发人
						userInfo.setCerfront(idDetailObject.optString("cerfront"));// 身份证正面
						userInfo.setCertnegative(idDetailObject
								.optString("certnegative"));// 身份证反面

						userInfo.setIsSuccess(true);
					}
				}
				return userInfo;
			} else {
				userInfo.setError_info("信息上传失败");
				LogUtils.d("", "上传后台信息失败");
				return userInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInfo;
	}
}
