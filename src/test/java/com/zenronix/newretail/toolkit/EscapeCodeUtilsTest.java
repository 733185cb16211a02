/*
 * Checks that EscapeCodeUtils answers code titles from its cache first and the table second,
 * reloads one parent code's entries on refresh, and wraps a failed query in TResourceException
 * with its own code.
 */
package com.zenronix.newretail.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.newretail.toolkit.Exception.TResourceException;
import com.zenronix.newretail.toolkit.dao.EscapeCodeDao;
import com.zenronix.newretail.toolkit.util.EscapeCodeUtils;

import java.util.Collections;

import org.junit.Test;

/** Code-table translation through the MyBatis DAO and the cache. */
public class EscapeCodeUtilsTest {

	private static final String ADD = "INSERT INTO tk_escape_code (parent_code, code, code_title) VALUES (?, ?, ?)";

	@Test
	public void translatesThroughCacheAndTable() throws Exception {
		TestDb db = new TestDb("escape");
		db.exec(ADD, "SEX", "1", "男");
		db.exec(ADD, "SEX", "2", "女");
		db.exec(ADD, "LEVEL", "A", "高");
		EscapeCodeDao dao = db.mybatis.getMapper(EscapeCodeDao.class);
		CacheClient cache = new CacheClient();
		// Built only for its effect: the static calls below then use this cache, as the key checks
		// further down show.
		new EscapeCodeUtils(cache);
		EscapeCodeUtils.init(dao);

		// answered from the cache filled by init, not from the table
		db.exec("UPDATE tk_escape_code SET code_title = ? WHERE code = ?", "男士", "1");
		// Still the old title: init loaded SEX/1 into the cache, so the table update is not seen
		// before a refresh.
		assertEquals("男", EscapeCodeUtils.getCodeTitle(dao, "SEX", "1"));

		// a code added later is read through the DAO and then cached
		db.exec(ADD, "SEX", "3", "未知");
		assertEquals("未知", EscapeCodeUtils.getCodeTitle(dao, "SEX", "3"));
		// Cache keys join EXTESCAPE, the parent code and the code with underscores, as in
		// EXTESCAPE_SEX_3.
		assertEquals("未知", cache.get("EXTESCAPE_SEX_3"));
		// An unknown code yields null rather than an exception.
		assertNull(EscapeCodeUtils.getCodeTitle(dao, "SEX", "9"));

		// refresh drops deleted codes and reloads the rest
		db.exec("DELETE FROM tk_escape_code WHERE code = ?", "2");
		EscapeCodeUtils.refresh(dao, "SEX");
		assertNull(cache.get("EXTESCAPE_SEX_2"));
		assertNull(EscapeCodeUtils.getCodeTitle(dao, "SEX", "2"));
		// After refresh the updated title for code 1 is read, and the deleted code 2 is gone from
		// both cache and answers.
		assertEquals("男士", EscapeCodeUtils.getCodeTitle(dao, "SEX", "1"));

		assertEquals("高", EscapeCodeUtils.listEscapeByParentCode(dao, "LEVEL").get(0).getCodeTitle());
		assertEquals(Collections.singletonMap("A", "高"), EscapeCodeUtils.mapEscapeByParentCode(dao, "LEVEL"));
		// A blank parent code and a parent with no rows both give null, not an empty list or map.
		assertNull(EscapeCodeUtils.listEscapeByParentCode(dao, " "));
		assertNull(EscapeCodeUtils.mapEscapeByParentCode(dao, "NONE"));
	}

	@Test
	public void failedQueryGivesResourceError() throws Exception {
		TestDb db = new TestDb("escape_broken");
		// Dropping the table makes every query fail, which the utility reports with code 0003.
		db.exec("DROP TABLE tk_escape_code");
		new EscapeCodeUtils(new CacheClient());
		try {
			EscapeCodeUtils.listEscapeByParentCode(db.mybatis.getMapper(EscapeCodeDao.class), "SEX");
			fail();
		} catch (TResourceException e) {
			assertEquals("0003", e.getCode());
		}
	}
}
