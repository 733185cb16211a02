/*
 * Creates an empty, randomly named file in the JVM's temporary directory and returns it for the
 * caller to write to.
 */
package com.zenronix.newretail.toolkit.util;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 功能描述：文件工具类
 */
public class TKFileUtils {

	/**
	 * 在临时目录下创建随机命名的空文件
	 * @param suffix 后缀，如 ".xlsx"
	 * @return
	 */
	public static File createTempFile(String suffix) {
		File file = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID() + suffix);
		try {
			// The boolean result is not checked; an I/O failure becomes an IllegalStateException
			// that keeps the cause.
			file.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException("创建临时文件失败：" + e.getMessage(), e);
		}
		return file;
	}
}
