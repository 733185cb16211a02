/*
 * Subscription settings for one consumer: gid and topic fixed at construction, plus a message ID
 * that changes with each message.
 */
package com.zenronix.newretail.toolkit.util.mq;

/**
 * 功能描述：消费者订阅配置
 */
public class TkConsumerConfig {

	private final String gid;

	private final String topic;

	/** 当前消息ID */
	private String messageId;

	public TkConsumerConfig(String gid, String topic) {
		this.gid = gid;
		this.topic = topic;
	}

	public String getGid() {
		return gid;
	}

	public String getTopic() {
		return topic;
	}

	public String getMessageId() {
		return messageId;
	}

	/**
	 * The consumer test expects execute to receive this config with the ID of the delivered
	 * message set here.
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
