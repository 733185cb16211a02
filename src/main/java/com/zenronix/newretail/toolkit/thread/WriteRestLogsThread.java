/*
 * Collects request records from any thread and logs each one as JSON when run. Callers add records
 * through addRequestRecordBO, and run drains the lock-free queue, so adding and running may
 * interleave freely.
 */
package com.zenronix.newretail.toolkit.thread;

import com.aliyun.openservices.shade.com.alibaba.fastjson.JSON;
import com.zenronix.newretail.toolkit.bo.RequestRecordBO;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：写请求日志线程，每条记录只写一次
 */
public class WriteRestLogsThread implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(WriteRestLogsThread.class);

	private final Queue<RequestRecordBO> records = new ConcurrentLinkedQueue<RequestRecordBO>();

	public void addRequestRecordBO(RequestRecordBO record) {
		records.add(record);
	}

	@Override
	public void run() {
		// 取出即写，同一任务再次执行时不会重复写
		RequestRecordBO record;
		// poll removes the head, so each record is logged at most once; records added during the
		// loop are taken in the same pass, later ones wait for the next run.
		while ((record = records.poll()) != null) {
			logger.info("请求记录：" + JSON.toJSONString(record));
		}
	}
}
