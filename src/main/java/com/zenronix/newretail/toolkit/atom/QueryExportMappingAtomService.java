/*
 * Looks up the column mappings configured for the table named in the given mapping object.
 */
package com.zenronix.newretail.toolkit.atom;

import com.zenronix.newretail.toolkit.bo.ExportMappingBO;

import java.util.List;

/**
 * 查询导出关系映射配置
 */
public interface QueryExportMappingAtomService {

	List<ExportMappingBO> listExportMapByTable(ExportMappingBO reqBO);
}
