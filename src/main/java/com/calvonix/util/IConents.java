/*
 * Holds shared constants: CONFIG groups flags, request codes and thresholds as implicit static
 * finals of a nested interface, and SERVER picks one base URL when that interface is first
 * initialized and reuses it for every service address.
 */
package com.calvonix.util;

import com.calvonix.entry.UserInfo;

/**
 * 常量类
 */
public class IConents {

	public interface CONFIG {
		/**
		 * Read by every LogUtils method; while false, no log call reaches android.util.Log.
		 */
		public boolean isLog = false;
		int frontLabel = 0;
		int behandLabel = 1;
		
		double  MISSP_CRITERIA = 45;
		
		int isNetAvailable = 0;
		
		int REQUEST_CAPTURE_PHOTO = 111;
		int REQUEST_CAPTURE_PHOTO_BEHAND = 222;
		
		int REQUEST_NATIVE_FRONT_PHOTO = 21;
		int REQUEST_NATIVE_PHOTO_BEHAND = 22;
		
		int FACE_LOGIN = 1;
		double MPSSIM = 45.0;
		
		String ISFAKEBODY = "ISFAKEBODY";
	}
	
	//请求地址
	public interface SERVER{
		
		//用于判断是开发、测试还是生产
		UserInfo user = UserInfo.getUserInfo();
		
		//系统属性 calvonix.server 可改用另一台服务器（如 stubs/ 里的替身）
		String HttpAdd = System.getProperty("calvonix.server", user.isKF() ? "http://203.0.113.10:9090/servlet/json"  :
			user.isTest() ? "https://203.0.113.20:9085/servlet/json": "https://service.example:9090/servlet/json");
		
		/**
		 * All four service addresses hold the same value as HttpAdd, so changing the server
		 * property moves all of them together.
		 */
		String add_OCRService = HttpAdd;
		
		String add_GetKeyService = HttpAdd;//读公钥
		
		String add_OneQueryServlet = HttpAdd;//一个查询
		
		String add_OneRequestServlet = HttpAdd;//一个请求
	}
}
