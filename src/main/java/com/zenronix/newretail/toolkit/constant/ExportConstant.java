package com.zenronix.newretail.toolkit.constant;

/**
 * 导出常量
 */
public class ExportConstant {

	/**
	 * 导出默认列宽
	 */
	public static final Integer EXPORT_DEFAULT_CELL_WIDTH = 20;

	/**
	 * 导出列宽
	 */
	public static final Integer EXPORT_CELL_WIDTH = 20;
}
