/*
 * Request for an Excel export, carrying the table whose mappings apply, the file name, the rows,
 * and the field and header lists.
 */
package com.zenronix.newretail.toolkit.bo;

import java.io.Serializable;
import java.util.List;

/**
 * 导出excel入参
 */
public class ExportExcelReqBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表名 */
	private String tableName;
	/** 文件名 */
	private String fileName;
	/** 导出数据 */
	private List<?> datas;
	/** 导出字段 */
	private List<String> headParams;
	/** 表头名称 */
	private List<String> headNames;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<?> getDatas() {
		return datas;
	}

	/**
	 * Rows may be of any type; for Java serialization of this request to succeed, every row must
	 * itself be Serializable.
	 */
	public void setDatas(List<?> datas) {
		this.datas = datas;
	}

	public List<String> getHeadParams() {
		return headParams;
	}

	public void setHeadParams(List<String> headParams) {
		this.headParams = headParams;
	}

	public List<String> getHeadNames() {
		return headNames;
	}

	/**
	 * Nothing here keeps headNames and headParams the same length or in step; whoever pairs them
	 * must keep them aligned.
	 */
	public void setHeadNames(List<String> headNames) {
		this.headNames = headNames;
	}
}
