package com.calvonix.net;

import com.calvonix.entry.UserInfo;

/**
 * The calls to the verification server (IConents.SERVER).
 */
public interface ServerManager {

	/** 2000201: uploads both sides of the ID card for recognition. */
	UserInfo upLoadIDCard(UserInfo userInfo);

	/** 2000101: starts the face check and answers its flow number. */
	String getFlowno(UserInfo userInfo);

	/** 2000203: settles a flow with the security code. */
	String getCCRResult(UserInfo userInfo, String security_code, String sysseqnb);

	/** 2000102: polls the face check's scores. */
	String getMpssim(String flowno, String ptyacct, String encrykey);

	/** 2000204: sends a security code to the phone. */
	String getScurityCode(String phoneno, String ptyacct, String ptycd, String key);

	/** 2000102: polls a flow settled by getCCRResult. */
	String getCCR(UserInfo userInfo, String flowno);

	/** 2000205: starts the name and ID number check. */
	String getIDCardIsTrue(UserInfo userInfo);

	/** 2000102: polls the name and ID number check. */
	String getIDCardFromFlowno(String flowno, String ptyacct, String encrykey);

	/** 2000202: uploads both sides and gets the recognised fields and images. */
	UserInfo upLoadIDCard202(UserInfo userInfo);
}
