/*
 * MQ settings fixed at construction: an enable switch, access key and secret key, nameServ and
 * timeOut, with getters only.
 */
package com.zenronix.newretail.toolkit.util.mq;

/**
 * 功能描述：mq配置
 */
public class TkMqConfig {

	private final Boolean enable;

	private final String accessKey;

	private final String secretKey;

	private final String nameServ;

	private final String timeOut;

	public TkMqConfig(Boolean enable, String accessKey, String secretKey, String nameServ, String timeOut) {
		this.enable = enable;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.nameServ = nameServ;
		this.timeOut = timeOut;
	}

	/**
	 * Boxed, so it can be null as well as true or false; callers decide what null means.
	 */
	public Boolean getEnable() {
		return enable;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getNameServ() {
		return nameServ;
	}

	public String getTimeOut() {
		return timeOut;
	}
}
