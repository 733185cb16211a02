/*
 * Uploads a local file to OSS under a directory prefix, building a new client for each call.
 */
package com.zenronix.newretail.toolkit.util;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：OSS文件上传工具类
 */
public class TkNewOssFileUtils {

	private static final Logger logger = LoggerFactory.getLogger(TkNewOssFileUtils.class);

	/**
	 * 上传文件，对象名为 path + 文件名
	 * @param file 文件
	 * @param path 目录，需以分隔符结尾
	 * @param config OSS配置
	 */
	public static void uploadFileToPath(File file, String path, TkOssConfig config) {
		// Plain concatenation: path "export/" and file "a.xlsx" give key "export/a.xlsx"; without
		// a trailing separator the name runs into the directory.
		String key = path + file.getName();
		OSS ossClient = new OSSClientBuilder().build(config.getEndpoint(), config.getAccessKeyId(), config.getAccessKeySecret());
		try {
			ossClient.putObject(config.getBucketName(), key, file);
			logger.info("上传文件成功：" + config.getBucketName() + "/" + key);
		} finally {
			// The client is shut down even when putObject throws; the exception itself still
			// reaches the caller.
			ossClient.shutdown();
		}
	}
}
