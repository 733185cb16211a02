/*
 * One configured export column for a table: its header text, the object field it reads, its sort
 * position and a default flag.
 */
package com.zenronix.newretail.toolkit.bo;

import java.io.Serializable;

/**
 * 导出映射关系
 */
public class ExportMappingBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表名 */
	private String tableName;
	/** 默认标志 */
	private String defaultFlag;
	/** 表头名称 */
	private String headName;
	/** 对象字段名 */
	private String objName;
	/** 排序 */
	private Integer orderNum;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Kept as a string; ExportMappingDAO takes it together with the table name as the filter for
	 * its query.
	 */
	public String getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(String defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public String getHeadName() {
		return headName;
	}

	public void setHeadName(String headName) {
		this.headName = headName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	/**
	 * Boxed, so null when unset; ExportMappingDAO returns mapping rows sorted on this number
	 * ascending.
	 */
	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	/**
	 * Prints every field, so a mapping row can be logged whole; ExportMappingPO has no such
	 * method.
	 */
	@Override
	public String toString() {
		return "ExportMappingBO{tableName=" + tableName + ", defaultFlag=" + defaultFlag + ", headName=" + headName + ", objName=" + objName + ", orderNum=" + orderNum + "}";
	}
}
