/*
 * Calls a remote service through a generic interface using JSON input, and returns the result as a
 * JSON object. genericServiceInvoke gets the service either from the Spring context or from an HSF
 * consumer bean that createConsumerBean builds and caches. It turns the request string or HTTP
 * body into one generalized argument, calls $invoke and converts the result. Failures come back as
 * error objects from getErrorRsp with code "8888" rather than as exceptions. With debug logging
 * on, each call, early returns and failures included, passes a request record to writeLogs, which
 * writes it on a short-lived background thread.
 */
package com.zenronix.newretail.toolkit.util;

import com.alibaba.dubbo.common.utils.IOUtils;
import com.alibaba.dubbo.common.utils.PojoUtils;
import com.alibaba.dubbo.rpc.service.GenericService;
import com.aliyun.openservices.shade.com.alibaba.fastjson.JSON;
import com.aliyun.openservices.shade.com.alibaba.fastjson.serializer.SerializerFeature;
import com.aliyun.openservices.shade.com.alibaba.fastjson.serializer.ValueFilter;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.taobao.hsf.app.api.util.HSFApiConsumerBean;
import com.zenronix.newretail.toolkit.bo.InvokeInfo;
import com.zenronix.newretail.toolkit.bo.ReqPageUserBO;
import com.zenronix.newretail.toolkit.bo.RequestRecordBO;
import com.zenronix.newretail.toolkit.thread.WriteRestLogsThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能描述：泛化调用工具类
 */
public class TKGenericServiceUtils {
	private static final Logger logger = LoggerFactory.getLogger(TKGenericServiceUtils.class);
	// 泛化消费者bean map
	private static Map<String,HSFApiConsumerBean> beanMap = new HashMap<String,HSFApiConsumerBean>();
	
	/**
	 * 功能描述：创建HsF泛化消费者对象
	 * @return
	 */
	public static synchronized HSFApiConsumerBean createConsumerBean(InvokeInfo invokeInfo){
		// The method lock keeps two callers from building the same bean at once; the cache key is
		// the bean name alone, so a later call with another version or group gets the bean built
		// first.
		try{
			String beanName = invokeInfo.getBeanName();
			HSFApiConsumerBean consumerBean = beanMap.get(beanName);
			if(null != consumerBean){
				return consumerBean;
			}
			
			consumerBean = new HSFApiConsumerBean();
			consumerBean.setInterfaceName(beanName);
			consumerBean.setGeneric("true");
			// A blank value or the literal text "null" falls back to the hsf.version property;
			// group below follows the same rule.
			if(StringUtils.isBlank(invokeInfo.getVersion()) || "null".equals(invokeInfo.getVersion())){
				logger.info(TkPropertiesUtils.getProperty("hsf.version"));
				consumerBean.setVersion(TkPropertiesUtils.getProperty("hsf.version"));
			}else{
				consumerBean.setVersion(invokeInfo.getVersion());
			}
			if(StringUtils.isBlank(invokeInfo.getGroup()) || "null".equals(invokeInfo.getGroup())){
				logger.info(TkPropertiesUtils.getProperty("hsf.group"));
				consumerBean.setGroup(TkPropertiesUtils.getProperty("hsf.group"));
			}else{
				consumerBean.setGroup(invokeInfo.getGroup());
			}
			
			if(null == invokeInfo.getClientTimeout()){
				// With neither an explicit timeout nor the property, the bean keeps its own
				// default; a non-numeric property throws, is caught below, and the method returns
				// null.
				if(StringUtils.isNotBlank(TkPropertiesUtils.getProperty("hsf.clientTimeout"))){
					consumerBean.setClientTimeout(Integer.parseInt(TkPropertiesUtils.getProperty("hsf.clientTimeout")));
				}
			}else{
				logger.info("超时时间="+invokeInfo.getClientTimeout());
				consumerBean.setClientTimeout(invokeInfo.getClientTimeout());
			}
			
			if(null != invokeInfo.getRetries()){
				consumerBean.setRetries(invokeInfo.getRetries());
			}else{// 默认不重试
				consumerBean.setRetries(0);
			}

			logger.info("注册hsf服务"+beanName);
			// The bean is cached only after init succeeds, so a failed init is tried again on the
			// next call.
			consumerBean.init(true);
			
			beanMap.put(beanName,consumerBean);
			return consumerBean;
		}catch(Exception e){
			e.printStackTrace();
			logger.error("获取hsf服务失败："+e);
		}
		
		// On null, genericServiceInvoke keeps whatever service invokeInfo already holds.
		return null;
	}
	
	/**
	 * 功能描述：泛化调用
	 * @param reqParams 入参
	 * @param request HTTP请求
	 * @param invokeInfo 泛化调用信息
	 * @return
	 */
	public static JSONObject genericServiceInvoke(String reqParams,HttpServletRequest request,InvokeInfo invokeInfo){
		JSONObject resultObj = null;

		RequestRecordBO record = new RequestRecordBO();

		Object result =null;
		long startTime = System.currentTimeMillis();
		long totalTime = 0;
		com.aliyun.openservices.shade.com.alibaba.fastjson.JSONObject object= null;
		try{
			// 如果注册方式为spring,使用spring对象,已有的对象不用spring获取
			GenericService genericService= invokeInfo.getGenericService();

			if(StringUtils.isBlank(invokeInfo.getRegisterType())){
				invokeInfo.setRegisterType("1");// 默认为spring注册方式
			}

			if(StringUtils.isNotBlank(invokeInfo.getBeanName())){
				// "1" looks the bean name up in Spring, "2" builds an HSF consumer, and any other
				// type keeps the service already on invokeInfo; the resolved service is stored
				// back because the call below and writeLogs read it from invokeInfo.
				if("1".equals(invokeInfo.getRegisterType())) {

					genericService = (GenericService) TkSpringBeanUtils.getBean(invokeInfo.getBeanName());
					invokeInfo.setGenericService(genericService);
				}else if("2".equals(invokeInfo.getRegisterType())) {
					HSFApiConsumerBean bean= createConsumerBean(invokeInfo);
					if(null!=bean){
						genericService= (GenericService) bean.getObject();
						invokeInfo.setGenericService(genericService);
					}
				}
			}

			// A supplied Method takes precedence over any methodName already set.
			if(null!=invokeInfo.getMethod()){
				invokeInfo.setMethodName(invokeInfo.getMethod().getName());
			}
			//判断入参是否为空
			if(null == genericService || StringUtils.isBlank(invokeInfo.getMethodName())){
				return getErrorRsp(false,"8888","泛化调用类或方法为空");
			}

			String params=null;
			if(StringUtils.isNotBlank(reqParams)){
				// The text is parsed and then serialized again: the filter turns empty strings
				// into null, nulls are kept, null lists become [], and non-string values become
				// strings, e.g. {"offset":10} becomes {"offset":"10"}.
				params= JSON.toJSONString(JSONObject.fromObject(reqParams),filter, SerializerFeature.WriteMapNullValue,SerializerFeature.WriteNullListAsEmpty,SerializerFeature.WriteNonStringValueAsString);
			}else{
				// Without reqParams the raw request body is used as is, so none of those
				// conversions apply.
				params= getInputParams(request);
			}

			String[] paramTypeReq =null;
			Object[] paramValueReq =null;
			// Only with a parameter type is one argument passed; otherwise both arrays stay null
			// and the method is called with no arguments.
			if(StringUtils.isNotBlank(invokeInfo.getParamType())){
				paramTypeReq= new String[]{invokeInfo.getParamType()};
				if(StringUtils.isBlank(params)){
					return getErrorRsp(false,"8888","入参为空");
				}
				object= JSON.parseObject(params);
				// Embedded "class" hints are stripped so that the argument type comes from
				// paramType alone.
				removeClassKeys(object);
				paramValueReq = new Object[]{PojoUtils.generalize(object)};
			}
			params= null;


			record.setRequestTime(new Date());

			// Reads the service back from invokeInfo, which holds the one resolved above.
			result = invokeInfo.getGenericService().$invoke(invokeInfo.getMethodName(), paramTypeReq,
					paramValueReq);
			if(null == result) {
				resultObj = getErrorRsp(false,"8888","泛化调用泛化结果为null");
			}else {
				// The result passes through JSON text to become a json-lib object.
				resultObj = JSONObject.fromObject(JSON.toJSONString(result));
			}

			// Set only on success; on every other path it stays 0 and writeLogs measures from
			// startTime instead.
			totalTime = System.currentTimeMillis() - startTime;

			record.setReponseTime(new Date());
		}catch(Exception e){
			logger.error("泛化调用异常："+e.getMessage());
			record.setRequestOutput("泛化调用异常："+e.getMessage());
			// The parsed input is recorded only when the call fails.
			if(null!=object){
				record.setRequestInput(object.toString());
			}
			return getErrorRsp(false,"8888","泛化调用异常："+e.getMessage());
		}finally{

			try {
				// This finally block also runs on the early error returns above, so those calls
				// are logged too; a logging failure never changes the response.
				if (logger.isDebugEnabled()) {
					writeLogs(totalTime, startTime, result, record, invokeInfo, request);
				}
			}catch (Exception e){
				logger.error("写日志文件异常："+e);
			}

		}

		return resultObj;
	}

	/**
	 * Runs generalize and then realize on a sample map to show the round trip.
	 */
	public static void main(String[] args){
		ReqPageUserBO reqPageUserBO = new ReqPageUserBO();

		JSONObject json = new JSONObject();
		json.put("offset",10);
		json.put("mUserId","111111");
		json.put("userId","2222");
		json.put("mLoginName","123455");
		json.put("mEmpId","555");
		json.put("mName","4444");
		json.put("class","com.zenronix.newretail.bo.UserInfoBaseBO");

		// This second put replaces the first "class" value, so realize targets ReqPageUserBO.
		json.put("class","com.zenronix.newretail.toolkit.bo.ReqPageUserBO");
		Object obj = PojoUtils.generalize(JSON.parseObject(JSON.toJSONString(json)));
		Object ret = PojoUtils.realize(obj,ReqPageUserBO.class);
		System.out.println(obj.toString());
		System.out.println(ret.toString());

	}


	/**
	 * 功能描述：移除入参中的class属性，入参类型由paramType决定
	 * @param value 入参
	 */
	private static void removeClassKeys(Object value){
		// Recurses through nested maps and iterables, so "class" keys are removed at every depth,
		// including inside list elements.
		if(value instanceof Map){
			Map<?,?> map = (Map<?,?>) value;
			map.remove("class");
			for(Object v : map.values()){
				removeClassKeys(v);
			}
		}else if(value instanceof Iterable){
			for(Object v : (Iterable<?>) value){
				removeClassKeys(v);
			}
		}
	}

	/**
	 * Turns empty-string values into null during serialization; other values pass through
	 * unchanged.
	 */
	private static ValueFilter filter = (obj, s, v) -> {
        if(v.equals("")){
            return null;
        }
        return v;
    };


	/**
	 * 功能描述：获取错误响应
	 * @param success 是否成功 true成功 false 失败
	 * @param respCode 响应码
	 * @param respDesc 响应描述
	 * @return
	 */
	public static JSONObject getErrorRsp(boolean success,String respCode,String respDesc) {
		// Despite the method name, the success flag is written exactly as passed.
		JSONObject result = new JSONObject();
		result.put("respCode", respCode);
		result.put("respDesc", respDesc);
		result.put("success", success);
		return result;
	}


	/**
	 * 功能描述：获取请求参数
	 * @return
	 */
	public static String getInputParams(HttpServletRequest request) {
		String params = null;
		BufferedReader reader= null;
		try {
			// The whole body is read into one string; a read failure becomes an
			// IllegalStateException, and the reader is closed either way.
			if (null != request.getInputStream()) {
				reader= new BufferedReader(new InputStreamReader(request.getInputStream()));
				params = IOUtils.read(reader);
			}
		} catch (IOException e) {
			throw new IllegalStateException("获取入参失败："+e.getMessage());
		}finally {
			if(null!=reader){
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("关闭流失败："+e.getMessage());
				}
			}
		}

		return params;
	}

	public static void writeLogs(long totalTime,long startTime,Object result,RequestRecordBO record,InvokeInfo invokeInfo,HttpServletRequest request){

		// 0 means the caller never measured the call, so the elapsed time is computed here.
		if(0==totalTime){
			totalTime = System.currentTimeMillis() - startTime;
		}

		record.setRequestMethod(invokeInfo.getMethodName());

		if(null!=request){
			record.setRequestType(request.getMethod());

			String url = request.getRequestURL().toString();
			if (StringUtils.isNotBlank(request.getQueryString())) {
				url = url + "?" + request.getQueryString();
			}

			record.setRequestUrl(url);
		}

		record.setTimeConsuming(totalTime);

		if(null!=invokeInfo.getMethod()){
			record.setRequestService(String.valueOf(invokeInfo.getMethod()));
		}

		// When both are present, the service's string form replaces the Method's.
		if(null!=invokeInfo.getGenericService()){
			record.setRequestService(invokeInfo.getGenericService().toString());
		}

		// Failed calls never set a response time, so the time of logging is used.
		if(null==record.getReponseTime()){
			record.setReponseTime(new Date());
		}


		if(null!=record.getRequestTime()){
			record.setRequestTimeStr(TkDateUtils.formatDate(record.getRequestTime(),"yyyy-MM-dd HH:mm:ss SSS"));
		}

		if(null!=record.getReponseTime()){
			record.setResponseTimeStr(TkDateUtils.formatDate(record.getReponseTime(),"yyyy-MM-dd HH:mm:ss SSS"));
		}

		WriteRestLogsThread thread = new WriteRestLogsThread();
		thread.addRequestRecordBO(record);

		// Each call builds a new one-thread pool with a one-slot queue; execute hands the task to
		// the new worker, and shutdown lets it finish before that thread ends.
		LinkedBlockingQueue<Runnable> linkedBlockingQueue=new LinkedBlockingQueue<Runnable>(1);
		ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("WRITERESTLOGS-%d").build();
		ExecutorService singleThreadPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				linkedBlockingQueue,namedThreadFactory,new ThreadPoolExecutor.AbortPolicy());
		singleThreadPool.execute(thread);
		singleThreadPool.shutdown();

	}

}
