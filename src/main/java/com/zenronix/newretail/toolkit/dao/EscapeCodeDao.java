/*
 * MyBatis mapper for the code table: all rows, the rows under one parent code, or one title looked
 * up by parent code and code.
 */
package com.zenronix.newretail.toolkit.dao;

import com.zenronix.newretail.toolkit.dao.po.EscapeCodePO;

import java.util.List;

/**
 * 转义码表DAO，映射见同名xml
 */
public interface EscapeCodeDao {

	List<EscapeCodePO> selectAll();

	List<EscapeCodePO> selectByParentCode(String parentCode);

	/**
	 * 按父级编码和编码查询编码名称
	 */
	String selectByParentCodeAndCode(EscapeCodePO record);
}
