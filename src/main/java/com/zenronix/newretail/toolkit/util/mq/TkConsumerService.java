package com.zenronix.newretail.toolkit.util.mq;

/**
 * 功能描述：消费者，实现类注册为spring bean后由TkConsumerUtil订阅
 */
public interface TkConsumerService {

	/**
	 * 订阅的GID和TOPIC
	 */
	TkConsumerConfig getConsumerConfig();

	/**
	 * 消费消息
	 * @param tag 消息标签
	 * @param body 反序列化后的消息体
	 * @param config 订阅配置，带消息ID
	 */
	void execute(String tag, Object body, TkConsumerConfig config);
}
