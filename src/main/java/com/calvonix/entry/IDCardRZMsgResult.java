/*
 * Checks an identity card against the server in two steps when constructed: a first call for the
 * current UserInfo returns a flow number (sysseqnb), and a second call with that number, the
 * account and the key returns the check outcome and a face image string. Every string field starts
 * as "" and the detail fields are read with optString, so missing keys leave "" rather than null.
 * A JSONException at any point stops parse and keeps whatever was assigned before it.
 */
package com.calvonix.entry;

import android.text.TextUtils;

import com.calvonix.net.ServerManager;
import com.calvonix.net.ServerManagerImpl;
import com.calvonix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDCardRZMsgResult {

	private String error_no = "";			
	private String error_info = "网络异常，请稍候重试";	
	private String sysseqnb = "";				// 调用认证结果查询接口用到的流水号	
	
	private String status = "";	
	private String respcd = "";	
	private String respinfo = "";
	
	private ServerManager serverManager;
	private UserInfo userInfo;
	private String imageStr = "";
	
	public IDCardRZMsgResult() {
		serverManager = ServerManagerImpl.getNewInstence();
		userInfo = UserInfo.getUserInfo();
		
		parse();
	}
	
	public void parse()
	{
		try {
			String result_flowno = serverManager.getIDCardIsTrue(userInfo);
			LogUtils.d_Long("简项查询第一个接口返回数据---->", result_flowno);
			JSONObject jsonObject = new JSONObject(result_flowno);
			error_no = jsonObject.optString("error_no");
			error_info = jsonObject.optString("error_info");
			LogUtils.d("bbbbb", error_info);
			// These calls throw when results is missing or empty, even if error_no is not "0".
			// parse then ends with only the first reply's error fields set.
			JSONArray jsonArray = jsonObject.getJSONArray("results");
			JSONObject jsonObject_array = jsonArray.getJSONObject(0);
			sysseqnb = jsonObject_array.optString("sysseqnb");

			// Both conditions are needed. A "0" reply with no sysseqnb does not reach the second
			// request.
			if ("0".equals(error_no) && !TextUtils.isEmpty(sysseqnb))
			{
				String result = serverManager.getIDCardFromFlowno(sysseqnb, userInfo.getPtyacct(), userInfo.getEncrykey());
				LogUtils.d_Long("身份证件信息查询--->", result);
				jsonObject = new JSONObject(result);
				if (jsonObject != null)
				{
					// getString throws when error_no is absent, which ends parse before the error
					// fields below are replaced, so the first reply's values remain.
					String error_no_query = jsonObject.getString("error_no");
					// The second reply's outcome replaces the first's, so its refusal is reported.
					error_no = jsonObject.optString("error_no");
					error_info = jsonObject.optString("error_info");
					if ("0".equals(error_no_query))
					{
						JSONArray arrayQuery = jsonObject.getJSONArray("results");
						// An empty results array leaves status, respcd, respinfo and imageStr as
						// "" even though error_no is "0".
						if (arrayQuery.length() > 0)
						{
							JSONObject idDetailQueryObject = arrayQuery.getJSONObject(0);
							
							status = idDetailQueryObject.optString("status");
							respcd = idDetailQueryObject.optString("respcd");
							respinfo = idDetailQueryObject.optString("respinfo");
							
							// The image is taken as a string from the facePicMPS key.
							imageStr = idDetailQueryObject.optString("facePicMPS");
						}
						
					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught here, and it is printed.
			e.printStackTrace();
		}
	}

	public String getError_no() {
		return error_no;
	}

	public void setError_no(String error_no) {
		this.error_no = error_no;
	}

	public String getError_info() {
		return error_info;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public String getSysseqnb() {
		return sysseqnb;
	}

	public void setSysseqnb(String sysseqnb) {
		this.sysseqnb = sysseqnb;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRespcd() {
		return respcd;
	}

	public void setRespcd(String respcd) {
		this.respcd = respcd;
	}

	public String getRespinfo() {
		return respinfo;
	}

	public void setRespinfo(String respinfo) {
		this.respinfo = respinfo;
	}

	public String getImageStr() {
		return imageStr;
	}

	public void setImageStr(String imageStr) {
		this.imageStr = imageStr;
	}
}
