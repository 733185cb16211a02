/*
 * Spring component that keeps the application context in a static field so code outside Spring can
 * fetch beans by name.
 */
package com.zenronix.newretail.toolkit.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 功能描述：从spring上下文获取bean
 */
@Component
public class TkSpringBeanUtils implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static Object getBean(String name) {
		// Works only after Spring has created this component and called setApplicationContext;
		// before that the static field is null.
		return applicationContext.getBean(name);
	}
}
