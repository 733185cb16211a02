/*
 * One row of the code table: a parent code that groups entries, a code within that group and the
 * title shown for it; lookups key on the pair of codes.
 */
package com.zenronix.newretail.toolkit.dao.po;

import java.io.Serializable;

/**
 * 转义码表
 */
public class EscapeCodePO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 父级编码 */
	private String parentCode;
	/** 编码 */
	private String code;
	/** 编码名称 */
	private String codeTitle;

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeTitle() {
		return codeTitle;
	}

	public void setCodeTitle(String codeTitle) {
		this.codeTitle = codeTitle;
	}
}
