/*
 * Checks TKGenericServiceUtils.genericServiceInvoke along its two routes. With register type null
 * or "1" it calls a Spring bean of type GenericService by name. With "2" it goes through an HSF
 * consumer bean, here backed by a Dubbo provider exported in this JVM. The JSON input comes either
 * as a string or as the body of an HTTP request, and reaches the target as a map argument typed by
 * paramType. Failures come back as a JSON object with respCode 8888 rather than as exceptions.
 */
package com.zenronix.newretail.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.service.GenericService;
import com.taobao.hsf.app.api.util.HSFApiConsumerBean;
import com.zenronix.newretail.toolkit.bo.InvokeInfo;
import com.zenronix.newretail.toolkit.bo.ReqPageUserBO;
import com.zenronix.newretail.toolkit.util.TKGenericServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

/** Generic invocation through a Spring bean and through the HSF consumer (a Dubbo provider in this JVM). */
public class GenericServiceTest {

	static {
		// Sets debug logging for TKGenericServiceUtils in the simple SLF4J logger, in a static
		// block so it is in place before any test runs.
		System.setProperty("org.slf4j.simpleLogger.log." + TKGenericServiceUtils.class.getName(), "debug");
	}

	/**
	 * The interface exported as the Dubbo service; its name is what the HSF consumer asks for.
	 */
	public interface UserFacade {
		Map<String, Object> query(ReqPageUserBO req);
	}

	private static final String TYPE = ReqPageUserBO.class.getName();

	/**
	 * Version 1.0.0 and group test match the provider exported in the HSF test, so the consumer
	 * can find it.
	 */
	private static InvokeInfo info(String registerType, String beanName, String method, String paramType) {
		InvokeInfo info = new InvokeInfo();
		info.setRegisterType(registerType);
		info.setBeanName(beanName);
		info.setMethodName(method);
		info.setParamType(paramType);
		info.setVersion("1.0.0");
		info.setGroup("test");
		return info;
	}

	@Test
	public void invokesSpringBeanFromJsonAndBody() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			context.scan("com.zenronix.newretail.toolkit");
			// The bean echoes the method, the first parameter type and the mName entry of the map
			// argument, so the assertion shows exactly what the utility passed.
			context.registerBean("userService", GenericService.class, () -> (method, types, args) -> {
				Map<String, Object> result = new HashMap<>();
				result.put("answer", method + ":" + types[0] + ":" + ((Map<?, ?>) args[0]).get("mName"));
				return result;
			});
			context.refresh();
			// The extra class key in the JSON does not stop the call; the argument still arrives
			// as a map holding mName.
			JSONObject rsp = TKGenericServiceUtils.genericServiceInvoke("{\"mName\":\"张三\",\"class\":\"x\"}", null, info(null, "userService", "query", TYPE));
			assertEquals("query:" + TYPE + ":张三", rsp.getString("answer"));

			MockHttpServletRequest request = new MockHttpServletRequest("POST", "/invoke");
			request.setContent("{\"mName\":\"李四\"}".getBytes());
			// With no JSON string the request body is read instead.
			rsp = TKGenericServiceUtils.genericServiceInvoke(null, request, info("1", "userService", "query", TYPE));
			assertEquals("query:" + TYPE + ":李四", rsp.getString("answer"));

			// a blank method name, and a paramType without input
			assertEquals("8888", TKGenericServiceUtils.genericServiceInvoke("{}", null, info("1", "userService", " ", TYPE)).getString("respCode"));
			assertEquals("8888", TKGenericServiceUtils.genericServiceInvoke(null, new MockHttpServletRequest(), info("1", "userService", "query", TYPE)).getString("respCode"));
		}
	}

	@Test
	public void invokesDubboProviderThroughHsfConsumer() throws Exception {
		ServiceConfig<UserFacade> service = new ServiceConfig<>();
		service.setApplication(new ApplicationConfig("provider"));
		// No registry is used; with the injvm protocol the provider is visible only inside this
		// JVM.
		service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
		service.setProtocol(new ProtocolConfig("injvm"));
		service.setInterface(UserFacade.class);
		service.setVersion("1.0.0");
		service.setGroup("test");
		service.setRef(req -> {
			Map<String, Object> result = new HashMap<>();
			result.put("answer", req.getMName() + "/" + req.getOffset());
			return result;
		});
		service.export();
		// Four threads let all four consumer requests for the same info run at the same time.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			// callers that ask for a new consumer at once all get the one that is created
			List<Future<HSFApiConsumerBean>> beans = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				beans.add(pool.submit(() -> TKGenericServiceUtils.createConsumerBean(info("2", UserFacade.class.getName(), "query", TYPE))));
			}
			for (Future<HSFApiConsumerBean> bean : beans) {
				assertSame(beans.get(0).get(), bean.get());
			}
			// The provider joins mName and offset, so "王五/10" shows both JSON fields reached it
			// through the consumer.
			JSONObject rsp = TKGenericServiceUtils.genericServiceInvoke("{\"mName\":\"王五\",\"offset\":10}", null, info("2", UserFacade.class.getName(), "query", TYPE));
			assertEquals("王五/10", rsp.getString("answer"));
			// no provider: the consumer is not created and the call answers 8888
			assertEquals("8888", TKGenericServiceUtils.genericServiceInvoke("{}", null, info("2", "com.example.Missing", "query", TYPE)).getString("respCode"));
		} finally {
			pool.shutdown();
			// Unexported in finally, so a failed assertion does not leave the provider behind for
			// other tests.
			service.unexport();
		}
		// Runs main with no arguments; the test fails if it throws.
		TKGenericServiceUtils.main(new String[0]);
	}
}
