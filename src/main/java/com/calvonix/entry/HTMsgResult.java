/*
 * Builds a face-verification result by asking the server twice when constructed: first for a flow
 * number tied to the shared UserInfo, then for the scores and outcome of that flow number. The
 * constructor picks up the ServerManager and the UserInfo singleton and runs parse at once, so the
 * fields are filled before any getter is called. Each reply carries error_no and error_info, and
 * the second reply overwrites what the first one set. If either step fails, the scores stay 0.0
 * and the result strings stay null.
 */
package com.calvonix.entry;

import android.text.TextUtils;

import com.calvonix.net.ServerManager;
import com.calvonix.net.ServerManagerImpl;
import com.calvonix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTMsgResult {

	private double mpssim;			//颜值分数
	private double localsim;		//本地识别分数
	private String respcd;			//最终验证标准
	private String status;			//认证状态    
	private String respinfo;		//验证结果说明
	
	/**
	 * This default survives only when the first reply cannot be parsed. Any parsed reply replaces
	 * it, with "" when the key is absent.
	 */
	private String error_info = "网络异常，请稍后再试";
	private ServerManager serverManager;
	private UserInfo userInfo;
	private String error_no_query;
	
	public HTMsgResult() {
		serverManager = ServerManagerImpl.getNewInstence();
		userInfo = UserInfo.getUserInfo();
		
		parse();
	}
	
	public void parse()
	{
		String flowno = "";
		String result_flowno = serverManager.getFlowno(userInfo);
		LogUtils.d("请求流水号时后台返回的字符串.....", result_flowno);
		// Any exception in this block leaves flowno as "", so the second request below is skipped.
		try {
			JSONObject jsonObject = new JSONObject(result_flowno);
			error_no_query = jsonObject.optString("error_no");
			error_info = jsonObject.optString("error_info");
			
			// Only the exact string "0" counts as success, and only the first element of results
			// is read.
			if ("0".equals(error_no_query))
			{
				JSONArray array = jsonObject.getJSONArray("results");
				if (array.length() > 0)
				{
					JSONObject idDetailObject = array.getJSONObject(0);
					flowno = idDetailObject.optString("sysseqnb");
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// optString returns "" for a missing sysseqnb, and that also skips the query.
		if (!TextUtils.isEmpty(flowno))
		{
			String result = serverManager.getMpssim(flowno, userInfo.getPtyacct(), userInfo.getEncrykey());
			LogUtils.d("请求颜值--->", result);
			
			try {
				JSONObject objQuery = new JSONObject(result);
				
				if (objQuery != null)
				{
					error_no_query = objQuery.optString("error_no");
					error_info = objQuery.optString("error_info");
					
					if ("0".equals(error_no_query))
					{
						JSONArray arrayQuery = objQuery.getJSONArray("results");
						if (arrayQuery.length() > 0)
						{
							JSONObject idDetailQueryObject = arrayQuery.getJSONObject(0);
							// getString and getDouble throw when a key is missing, and the fields
							// are set in this order. A reply without localsim therefore leaves
							// respcd and mpssim set but localsim at 0.0, and status stays null.
							respcd = idDetailQueryObject.getString("respcd");
							mpssim = idDetailQueryObject.getDouble("mpssim");
							localsim = idDetailQueryObject.getDouble("localsim");
							respinfo = idDetailQueryObject.optString("respinfo");
							status = idDetailQueryObject.getString("status");
							LogUtils.d("获得颜值分数--->", mpssim+"");
							LogUtils.d("获得认证标准--->", respcd+"");
						}
						else
							LogUtils.d("", "根据流水账号查询结果对象为空");
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	public double getMpssim() {
		return mpssim;
	}

	public void setMpssim(double mpssim) {
		this.mpssim = mpssim;
	}

	public double getLocalsim() {
		return localsim;
	}

	public void setLocalsim(double localsim) {
		this.localsim = localsim;
	}

	public String getRespcd() {
		return respcd;
	}

	public void setRespcd(String respcd) {
		this.respcd = respcd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRespinfo() {
		return respinfo;
	}

	public void setRespinfo(String respinfo) {
		this.respinfo = respinfo;
	}

	public ServerManager getServerManager() {
		return serverManager;
	}

	/**
	 * The constructor has already run parse with its own instances, so new values here take effect
	 * only if parse is called again.
	 */
	public void setServerManager(ServerManager serverManager) {
		this.serverManager = serverManager;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getError_info() {
		return error_info;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public String getError_no_query() {
		return error_no_query;
	}

	public void setError_no_query(String error_no_query) {
		this.error_no_query = error_no_query;
	}
}
