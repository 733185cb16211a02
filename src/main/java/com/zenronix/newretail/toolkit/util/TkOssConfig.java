/*
 * Connection and location settings for OSS uploads: endpoint, key pair and bucket are read by
 * TkNewOssFileUtils, while the access URL is not read by the upload itself.
 */
package com.zenronix.newretail.toolkit.util;

/**
 * OSS配置
 */
public class TkOssConfig {

	/** 访问域名 */
	private String endpoint;
	/**
	 * The key pair is handed to OSSClientBuilder exactly as stored; nothing in this class checks
	 * it.
	 */
	private String accessKeyId;
	private String accessKeySecret;
	/** 存储空间 */
	private String bucketName;
	/** 文件访问地址 */
	private String accessUrl;

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}
}
