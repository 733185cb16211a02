/*
 * Contract for Excel export: exportExcel writes the given rows and answers with the file path, and
 * the two query methods fetch a table's configured column mappings, one filled into a request and
 * one as a plain list.
 */
package com.zenronix.newretail.toolkit.atom;

import com.zenronix.newretail.toolkit.bo.ExportExcelReqBO;
import com.zenronix.newretail.toolkit.bo.ExportExcelRspBO;
import com.zenronix.newretail.toolkit.bo.ExportMappingBO;

import java.util.List;

/**
 * 导出excel服务
 */
public interface ExportExcelAtomService {

	ExportExcelRspBO exportExcel(ExportExcelReqBO reqBO);

	ExportExcelReqBO queryTableMapping(ExportExcelReqBO reqBO);

	List<ExportMappingBO> queryTableMappingList(ExportExcelReqBO reqBO);
}
