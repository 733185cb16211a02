/*
 * Caches code-to-title translations in a shared cache client and falls back to the DAO on a miss.
 * Each title is stored as a string under the escape prefix, the parent code, an underscore and the
 * code, and whole lists for one parent code are stored under the parent prefix. init fills the
 * entry keys from every row, refresh drops and reloads one parent code, and the lookup methods
 * read through the cache and write back what the DAO returns. Every static method uses the client
 * passed to the constructor, so an instance must be built first.
 */
package com.zenronix.newretail.toolkit.util;

import com.ohaotian.plugin.cache.CacheClient;
import com.zenronix.newretail.toolkit.Exception.TResourceException;
import com.zenronix.newretail.toolkit.dao.EscapeCodeDao;
import com.zenronix.newretail.toolkit.dao.po.EscapeCodePO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：转义码工具
 */
public class EscapeCodeUtils {

	private static final Logger logger= LoggerFactory.getLogger(EscapeCodeUtils.class);

	/**
	 * The debug flag is read once at class load, so later log-level changes do not affect it.
	 */
	private static final  Boolean isDebug =logger.isDebugEnabled();

	/**
	 * Static but assigned by the constructor; all static methods depend on it being set.
	 */
	private static CacheClient cacheClient;

	public EscapeCodeUtils(CacheClient cacheClient){
		this.cacheClient = cacheClient;
	}

	private static String ESCAPE_PREFIX= "EXTESCAPE_";

	private static String PARENT_PREFIX= "EXTESCAPE_PARENT_";

	/**
	 * 刷新缓存
	 * @param escapeCodeDao
	 * @param parentCode
	 */
	public static void refresh(EscapeCodeDao escapeCodeDao, String parentCode){
		if(isDebug){
			logger.debug("重新加载缓存"+parentCode);
		}

		try {
			// The parent-list key is only deleted here; listEscapeByParentCode rebuilds it on its
			// next call.
			cacheClient.delete(PARENT_PREFIX + parentCode);
			// The wildcard matches any key whose text starts with the prefix and this parent code,
			// e.g. parentCode "SEX" matches "EXTESCAPE_SEX_1".
			Set<String> keys= cacheClient.getkeys(ESCAPE_PREFIX +parentCode+ "*");
			if (CollectionUtils.isNotEmpty(keys)) {
				for (String key : keys) {
					cacheClient.delete(key);
				}
			}
		}catch (Exception e){
			// Cache failures are only logged, so the reload below still runs.
			logger.error("清除缓存【"+parentCode+"】失败");
		}

		List<EscapeCodePO> pos=null;
		try {
			pos= escapeCodeDao.selectByParentCode(parentCode);
		}catch (Exception e){
			logger.error("根据父级编码查询码表失败："+e.getMessage());
		}

		// After a failed or empty query the cleared keys stay empty until getCodeTitle reloads
		// them one at a time.
		if(CollectionUtils.isEmpty(pos)){
			return;
		}

		setToCache(pos);
		if(isDebug){
			logger.debug("重新加载缓存完毕");
		}
	}



	/**
	 * 初始化加载码表
	 */
	public static void init(EscapeCodeDao escapeCodeDao){
		logger.debug("启动加载码表");

		List<EscapeCodePO> escapeCodePOS=null;
		try {
			escapeCodePOS= escapeCodeDao.selectAll();
		}catch (Exception e){
			logger.error("查询字典表失败："+e.getMessage());
		}

		if(CollectionUtils.isEmpty(escapeCodePOS)){
			return;
		}

		setToCache(escapeCodePOS);
		logger.debug("码表加载完毕");

	}



	/**
	 * 放入缓存的key = "EXTESCAPE" + "_" + parentCode + "_" + code;
	 */
	private static void setToCache(List<EscapeCodePO> escapeCodePOS) {
		// Each row is stored on its own; a failed set is logged and the loop goes on.
		for (EscapeCodePO po : escapeCodePOS) {
			String key = ESCAPE_PREFIX + po.getParentCode() + "_" + po.getCode();
			String value = po.getCodeTitle();
			try {
				cacheClient.set(key,value);
			} catch (Exception e) {
				logger.error("【" + key + "】放入缓存失败：" + e.getMessage());
			}
		}
	}

	/**
	 * 获取转义值
	 * @param escapeCodeDao
	 * @param parentCode
	 * @param code
	 * @return
	 */
	public static String getCodeTitle(EscapeCodeDao escapeCodeDao, String parentCode, String code) {
		// Same layout as setToCache, e.g. parent "SEX" and code "1" give "EXTESCAPE_SEX_1".
		String key = ESCAPE_PREFIX + parentCode + "_" + code;

		Object valueObj = null;
		try {
			valueObj = cacheClient.get(key);
		} catch (Exception e) {
			logger.error("从缓存中查询【" + key + "】失败");
		}

		if (null != valueObj) {
			return valueObj.toString();
		}

		EscapeCodePO record = new EscapeCodePO();
		record.setParentCode(parentCode);
		record.setCode(code);

		try {
			// On a cache miss, the string form of the DAO result is what gets returned and cached.
			valueObj = escapeCodeDao.selectByParentCodeAndCode(record);
		} catch (Exception e) {
			logger.error("查询【" + key + "】失败：" + e.getMessage());
		}

		// Nothing is cached for an unknown code, so each lookup of it reaches the DAO again.
		if (null == valueObj) {
			return null;
		}

		try {
			cacheClient.set(key,valueObj.toString());
		} catch (Exception e) {
			logger.error("【" + key + "】放入缓存失败：" + e.getMessage());
		}

		return valueObj.toString();
	}


	/**
	 * 根据父级编码查询转义码
	 * @param escapeCodeDao
	 * @param parentCode
	 * @return
	 */
	public static List<EscapeCodePO> listEscapeByParentCode(EscapeCodeDao escapeCodeDao, String parentCode) {
		if (StringUtils.isBlank(parentCode)) {
			logger.error("父级编码为空");
			return null;
		}

		List<EscapeCodePO> escapeCodePOS = null;

		try {
			Object obj= cacheClient.get(PARENT_PREFIX + parentCode);
			if(null!=obj){
				return (List<EscapeCodePO>)obj;
			}

			escapeCodePOS = escapeCodeDao.selectByParentCode(parentCode);
			// Empty results are not cached and are returned as null, not as an empty list.
			if(CollectionUtils.isEmpty(escapeCodePOS)){
				return null;
			}

			cacheClient.set(PARENT_PREFIX + parentCode,escapeCodePOS);

			return escapeCodePOS;

		}catch (Exception e){
			logger.error("查询转义码失败："+e.getMessage());
			// Any cache or DAO failure in this block is rethrown with code "0003".
			throw new TResourceException("0003","查询转义码失败");
		}

	}



	/**
	 * 根据父级编码查询转义码
	 * @param escapeCodeDao
	 * @param parentCode
	 * @return
	 */
	public static Map<String,String> mapEscapeByParentCode(EscapeCodeDao escapeCodeDao, String parentCode) {
		if (StringUtils.isBlank(parentCode)) {
			logger.error("父级编码为空");
			return null;
		}

		Map<String,String> result= new HashMap<>();

		List<EscapeCodePO> escapeCodePOS = listEscapeByParentCode(escapeCodeDao,parentCode);
		// Callers get null rather than an empty map when nothing is found.
		if(CollectionUtils.isEmpty(escapeCodePOS)){
			return null;
		}

		try {
			for(EscapeCodePO escapeCodePO:escapeCodePOS){
				// If two rows share a code, the later one in the list wins.
				result.put(escapeCodePO.getCode(),escapeCodePO.getCodeTitle());
			}
		}catch (Exception e){
			logger.error("查询转义码失败：",e);
			throw new TResourceException("0003",e.getMessage());
		}

		return result;
	}

}
