/*
 * Paging request for users: an offset plus several user identifiers and a name, all boxed or
 * reference types so that null means unset.
 */
package com.zenronix.newretail.toolkit.bo;

import java.io.Serializable;

/**
 * 分页用户入参
 */
public class ReqPageUserBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer offset;
	private String mUserId;
	private String userId;
	private String mLoginName;
	private String mEmpId;
	private String mName;

	/**
	 * The offset is an Integer, so an unset offset reaches callers as null, not 0.
	 */
	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	/**
	 * With this getter name, JavaBeans introspection calls the property MUserId, not mUserId,
	 * because its first two letters are capitals; tools that bind by property name see that
	 * spelling.
	 */
	public String getMUserId() {
		return mUserId;
	}

	public void setMUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMLoginName() {
		return mLoginName;
	}

	public void setMLoginName(String mLoginName) {
		this.mLoginName = mLoginName;
	}

	public String getMEmpId() {
		return mEmpId;
	}

	public void setMEmpId(String mEmpId) {
		this.mEmpId = mEmpId;
	}

	public String getMName() {
		return mName;
	}

	public void setMName(String mName) {
		this.mName = mName;
	}

	@Override
	public String toString() {
		return "ReqPageUserBO{offset=" + offset + ", mUserId=" + mUserId + ", userId=" + userId + ", mLoginName=" + mLoginName + ", mEmpId=" + mEmpId + ", mName=" + mName + "}";
	}
}
