/*
 * Loads export column mappings for a table. Matching properties of the query BO are copied onto a
 * PO, and the DAO's selectByTable returns rows. Each row becomes a new BO carrying headName,
 * objName, orderNum and tableName, in the DAO's order. A null or empty result gives an empty list;
 * any DAO exception is logged and rethrown as TBusinessException 9999 with its message.
 */
package com.zenronix.newretail.toolkit.atom.impl;

import com.zenronix.newretail.toolkit.Exception.TBusinessException;
import com.zenronix.newretail.toolkit.atom.QueryExportMappingAtomService;
import com.zenronix.newretail.toolkit.bo.ExportMappingBO;
import com.zenronix.newretail.toolkit.dao.ExportMappingDAO;
import com.zenronix.newretail.toolkit.dao.po.ExportMappingPO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 查询导出关系映射配置；原子服务
 *
 */
public class QueryExportMappingAtomServiceImpl implements QueryExportMappingAtomService {
    private static final Logger logger = LoggerFactory.getLogger(QueryExportMappingAtomServiceImpl.class);
    /**
     * Set through setExportMappingDAO and must be set before listExportMapByTable is called.
     */
    private ExportMappingDAO exportMappingDAO;
	@Override
	public List<ExportMappingBO> listExportMapByTable(ExportMappingBO reqBO) {
		if(logger.isDebugEnabled()){
			logger.debug("查询导出关系映射表入参："+reqBO);
		}
		ExportMappingPO po = new ExportMappingPO();
		BeanUtils.copyProperties(reqBO,po);
		List<ExportMappingBO> list=new ArrayList<ExportMappingBO>();
		try{
			List<ExportMappingPO> poList = exportMappingDAO.selectByTable(po);
			if(CollectionUtils.isNotEmpty(poList)){
				for(ExportMappingPO exportMappingPO : poList){
					// defaultFlag is not copied onto the returned BOs.
					ExportMappingBO bo = new ExportMappingBO();
					bo.setHeadName(exportMappingPO.getHeadName());
					bo.setObjName(exportMappingPO.getObjName());
					bo.setOrderNum(exportMappingPO.getOrderNum());
					bo.setTableName(exportMappingPO.getTableName());
					list.add(bo);
				}
			}
			return list;
		}catch (Exception e) {
			logger.error("查询导出关系映射原子服务出错：",e);
			throw new TBusinessException("9999",e.getMessage());
		}
	}
	public void setExportMappingDAO(ExportMappingDAO exportMappingDAO) {
		this.exportMappingDAO = exportMappingDAO;
	}



}
