/*
 * Holds what a generic remote call needs: the service name, version, group, timeout, retries and
 * register type used to locate the service, and either a Dubbo GenericService or a reflected
 * Method, with the method name and parameter type name, used to invoke it. Unlike the other
 * business objects here it does not implement Serializable, and its java.lang.reflect.Method field
 * could not be serialized by default anyway.
 */
package com.zenronix.newretail.toolkit.bo;

import com.alibaba.dubbo.rpc.service.GenericService;
import java.lang.reflect.Method;

/**
 * 泛化调用信息
 */
public class InvokeInfo {

	/** 服务名（bean名或接口名） */
	private String beanName;
	/** 版本 */
	private String version;
	/** 分组 */
	private String group;
	/** 超时时间 */
	private Integer clientTimeout;
	/** 重试次数 */
	private Integer retries;
	/** 注册方式 1 spring 2 hsf */
	private String registerType;
	/** 泛化服务 */
	private GenericService genericService;
	/** 方法 */
	private Method method;
	/** 方法名 */
	private String methodName;
	/** 入参类型 */
	private String paramType;

	public String getBeanName() {
		return beanName;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Timeout and retries are boxed; null means no value was set, and nothing in this class
	 * supplies a default.
	 */
	public Integer getClientTimeout() {
		return clientTimeout;
	}

	public void setClientTimeout(Integer clientTimeout) {
		this.clientTimeout = clientTimeout;
	}

	public Integer getRetries() {
		return retries;
	}

	public void setRetries(Integer retries) {
		this.retries = retries;
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public GenericService getGenericService() {
		return genericService;
	}

	public void setGenericService(GenericService genericService) {
		this.genericService = genericService;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * The parameter type is kept as a class name string, separate from the Method, which carries
	 * its own parameter types.
	 */
	public String getParamType() {
		return paramType;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
}
