/*
 * Exposes Spring's system properties through static getters. Spring injects the Properties object
 * through setProps, and on the root context refresh init copies every entry into a static TreeMap.
 * Each getter reads that map, reloads it when a key is missing, trims the value and converts it to
 * the requested type.
 */
package com.zenronix.newretail.toolkit.util;

import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * 功能描述：读取properties文件
 * 	key不能为空
 */

@Component
public class TkPropertiesUtils implements ApplicationListener<ContextRefreshedEvent> {

	/**
	 * A TreeMap compares its keys, so looking up a null key throws NullPointerException.
	 */
	private static TreeMap treeMap = new TreeMap();
	private static Properties propertiesFileLoader;
	@Override
	public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
		// Child contexts also publish refresh events; only the root context triggers the load.
		if(contextRefreshedEvent.getApplicationContext().getParent() == null){
			init();
		}
	}
	public static void init(){
		// Entries are copied over existing ones without clearing, so keys removed from the source
		// remain; setProps must have run first.
		propertiesFileLoader.entrySet().stream().forEach(e -> treeMap.put(e.getKey(),e.getValue()));
	}

	/**
	 * 功能描述：获取key对应的值
	 * @param key key
	 * @return
	 */
	public static String getProperty(String key){

		// key不存在时重新加载
		if(!treeMap.containsKey(key)){
			init();
		}
		// Any value is turned into a string and trimmed, e.g. " 30 " returns "30".
		return null == treeMap.get(key)?null:String.valueOf(treeMap.get(key)).trim();
	}

	/**
	 * 功能描述：获取key对应的值，如果为空返回默认值
	 * @param key key值
	 * @param defaultValue 默认值
	 * @return
	 */
	public static String getProperty(String key,String defaultValue){
		// key不存在时重新加载
		if(!treeMap.containsKey(key)){
			init();
		}
		String value = getProperty(key);
		// A blank value, not only a missing one, gives the default.
		return StringUtils.isBlank(value)?defaultValue:value;
	}

	/**
	 * 功能描述：获取Long类型key对应的值
	 * @param key key值
	 * @return
	 */
	public static Long getLongProperty(String key){
		String value = getProperty(key);
		// A non-numeric value throws NumberFormatException to the caller.
		return StringUtils.isBlank(value)?null:Long.parseLong(value);
	}

	/**
	 * 功能描述：获取Long型key对应的值,如果为空返回默认值
	 * @param key key值
	 * @param defaultValue 默认值
	 * @return
	 */
	public static Long getLongProperty(String key,Long defaultValue){
		Long value = getLongProperty(key);
		return null ==value?defaultValue:value;
	}

	/**
	 * 功能描述：获取Integer型key对应的值
	 * @param key key值
	 * @return
	 */
	public static Integer getIntProperty(String key){
		String value = getProperty(key);
		return StringUtils.isBlank(value)?null:Integer.parseInt(value);
	}

	/**
	 * 功能描述：获取Integer型key对应的值,如果为空返回默认值
	 * @param key key值
	 * @param defaultValue 默认值
	 * @return
	 */
	public static Integer getIntProperty(String key,Integer defaultValue){
		Integer value = getIntProperty(key);
		return null == value?defaultValue:value;
	}

	/**
	 * 功能描述：获取Boolean型key对应的值
	 * @param key key值
	 * @return
	 */
	public static Boolean getBooleanProperty(String key){
		String value = getProperty(key);
		// Any text other than "true", ignoring case, gives false, e.g. "yes" gives false.
		return StringUtils.isBlank(value)?null:Boolean.parseBoolean(value);
	}

	/**
	 * 功能描述：获取Boolean型key对应的值,如果为空返回默认值
	 * @param key key值
	 * @param defaultValue 默认值
	 * @return
	 */
	public static Boolean getBooleanProperty(String key,Boolean defaultValue){
		Boolean value = getBooleanProperty(key);
		return null == value?defaultValue:value;
	}

	@Autowired
	public void setProps(@Qualifier("systemProperties") Properties propertiesFileLoader) {
		// Kept in a static field so that the static getters can reach the injected instance.
		this.propertiesFileLoader = propertiesFileLoader;
	}
}
