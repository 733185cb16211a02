package com.zenronix.newretail.toolkit.dao;

import com.zenronix.newretail.toolkit.dao.po.ExportMappingPO;

import java.util.List;

/**
 * 导出映射关系表DAO，映射见同名xml
 */
public interface ExportMappingDAO {

	/**
	 * 按表名和默认标志查询，按排序号升序
	 */
	List<ExportMappingPO> selectByTable(ExportMappingPO record);
}
