/*
 * Record of one request for logging: where it went, which service and method, input and output as
 * strings, the request and response times, two further time strings and the time taken.
 * WriteRestLogsThread writes these records out as JSON through fastjson, so the getter names below
 * decide the keys that appear in the logs.
 */
package com.zenronix.newretail.toolkit.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 请求记录
 */
public class RequestRecordBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 请求地址 */
	private String requestUrl;
	/** 请求方式 */
	private String requestType;
	/** 请求服务 */
	private String requestService;
	/** 请求方法 */
	private String requestMethod;
	/** 入参 */
	private String requestInput;
	/** 出参 */
	private String requestOutput;
	/** 请求时间 */
	private Date requestTime;
	/** 响应时间 */
	private Date reponseTime;
	/**
	 * Set independently of the Date fields; nothing in this class derives one from the other, so
	 * whoever builds the record must fill both.
	 */
	private String requestTimeStr;
	private String responseTimeStr;
	/** 耗时（毫秒） */
	private Long timeConsuming;

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestService() {
		return requestService;
	}

	public void setRequestService(String requestService) {
		this.requestService = requestService;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequestInput() {
		return requestInput;
	}

	public void setRequestInput(String requestInput) {
		this.requestInput = requestInput;
	}

	public String getRequestOutput() {
		return requestOutput;
	}

	public void setRequestOutput(String requestOutput) {
		this.requestOutput = requestOutput;
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	/**
	 * Getter and setter follow the field spelling reponseTime, so the JSON key written for this
	 * date is reponseTime while the string field appears as responseTimeStr; renaming either
	 * changes the keys in the logs.
	 */
	public Date getReponseTime() {
		return reponseTime;
	}

	public void setReponseTime(Date reponseTime) {
		this.reponseTime = reponseTime;
	}

	public String getRequestTimeStr() {
		return requestTimeStr;
	}

	public void setRequestTimeStr(String requestTimeStr) {
		this.requestTimeStr = requestTimeStr;
	}

	public String getResponseTimeStr() {
		return responseTimeStr;
	}

	public void setResponseTimeStr(String responseTimeStr) {
		this.responseTimeStr = responseTimeStr;
	}

	/**
	 * Elapsed milliseconds as a Long; nothing here computes it from the two dates.
	 */
	public Long getTimeConsuming() {
		return timeConsuming;
	}

	public void setTimeConsuming(Long timeConsuming) {
		this.timeConsuming = timeConsuming;
	}
}
