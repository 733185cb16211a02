/*
 * Checks TkPropertiesUtils against system properties picked up once a Spring context over the
 * toolkit package starts, covering trimming, typed getters, defaults and keys added later. It also
 * checks that TkThrExceptionUtils throws TResourceException carrying the expected code and
 * message.
 */
package com.zenronix.newretail.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zenronix.newretail.toolkit.Exception.TResourceException;
import com.zenronix.newretail.toolkit.util.TkPropertiesUtils;
import com.zenronix.newretail.toolkit.util.TkThrExceptionUtils;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Settings read through the Spring-loaded system properties, and coded errors. */
public class SettingsAndErrorsTest {

	@Test
	public void readsSystemPropertiesLoadedByTheContext() {
		// The spaces show values are trimmed: " 42 " reads as "42" and parses as both Long and
		// Integer.
		System.setProperty("tk.test.number", " 42 ");
		// Upper-case TRUE still reads as Boolean.TRUE.
		System.setProperty("tk.test.flag", "TRUE");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.zenronix.newretail.toolkit")) {
			assertEquals("42", TkPropertiesUtils.getProperty("tk.test.number"));
			assertEquals(Long.valueOf(42), TkPropertiesUtils.getLongProperty("tk.test.number"));
			// The default 7 is ignored when the key exists.
			assertEquals(Integer.valueOf(42), TkPropertiesUtils.getIntProperty("tk.test.number", 7));
			assertEquals(Boolean.TRUE, TkPropertiesUtils.getBooleanProperty("tk.test.flag"));
			assertNull(TkPropertiesUtils.getProperty("tk.test.missing"));
			assertEquals("dflt", TkPropertiesUtils.getProperty("tk.test.missing", "dflt"));
			assertEquals(Long.valueOf(5), TkPropertiesUtils.getLongProperty("tk.test.missing", 5L));
			assertEquals(Boolean.FALSE, TkPropertiesUtils.getBooleanProperty("tk.test.missing", false));
			// a property set after the refresh is found, since a missing key reloads
			System.setProperty("tk.test.late", "late");
			assertEquals("late", TkPropertiesUtils.getProperty("tk.test.late"));
		}
	}

	@Test
	public void raisesCodedErrors() {
		try {
			// thrQryExce supplies code 0003 itself and keeps the given text as the message.
			TkThrExceptionUtils.thrQryExce("查询失败");
			fail();
		} catch (TResourceException e) {
			assertEquals("0003", e.getCode());
			assertEquals("查询失败", e.getMessage());
		}
		try {
			TkThrExceptionUtils.thrExce("0099", "自定义");
			fail();
		} catch (TResourceException e) {
			assertEquals("0099", e.getCode());
		}
	}
}
