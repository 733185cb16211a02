/*
 * Export response: the inherited code and description plus the path of the produced file.
 */
package com.zenronix.newretail.toolkit.bo;

/**
 * 导出excel出参
 */
public class ExportExcelRspBO extends RspBaseBO {

	private static final long serialVersionUID = 1L;

	/** 文件路径 */
	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
