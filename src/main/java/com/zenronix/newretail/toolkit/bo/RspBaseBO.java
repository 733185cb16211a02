/*
 * Base response carrying a code and a description; subclasses such as ExportExcelRspBO inherit
 * both fields and Serializable and declare their own serialVersionUID.
 */
package com.zenronix.newretail.toolkit.bo;

import java.io.Serializable;

/**
 * 响应基类
 */
public class RspBaseBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 响应码 */
	private String respCode;
	/** 响应描述 */
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
