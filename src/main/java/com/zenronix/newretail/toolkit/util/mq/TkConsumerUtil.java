/*
 * Starts Aliyun ONS message consumers while Spring starts up, one for each distinct GID declared
 * by a TkConsumerService bean. The tkMqConfig bean method first copies the injected properties
 * into a static TkMqConfig. Then init finds the consumer beans, groups them by GID, and creates,
 * subscribes and starts one consumer per group. Each message body is Java-deserialized under a
 * package allow-list and passed to the service's execute with its tag and a fresh TkConsumerConfig
 * that carries the message ID.
 */
package com.zenronix.newretail.toolkit.util.mq;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.zenronix.newretail.toolkit.execption.TkBusinessException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TkConsumerUtil {
    private static Logger log = LoggerFactory.getLogger(TkConsumerUtil.class);
    /**
     * 是否需要启动消费者
     */
    @Value("${tk.mq.enable:false}")
    private Boolean enable = null;
    /**
     * 访问主体，阿里云颁发的用户名
     */
    @Value("${mq.accessKey:}")
    private String ak = null;
    /**
     * 秘密密钥，阿里云颁发的用户密码
     */
    @Value("${mq.secretKey:}")
    private String sk = null;
    /**
     * 设置 TCP 接入域名, 此处域名为 ALIYUN_ONS_ENV 控制台首页显示的 TCP 接入域名
     */
    @Value("${mq.onsAddr:}")
    private String nameServ = null;
    /**
     * mq超时时间
     */
    @Value("${mq.sendMsgTimeoutMillis:}")
    private String timeOut = null;
    /**
     * mq配置
     */
    private static TkMqConfig tkMqConfig = null;

    /**
     * 消息体允许反序列化的类所在的包
     */
    private static final String[] ALLOWED_PACKAGES = {"java.lang.", "java.math.", "java.sql.", "java.time.", "java.util.", "com.zenronix."};

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * The order matters: initMqConfig must fill the static config before init checks it. When
     * tk.mq.enable is false, init skips its work and this method returns null.
     */
    @Bean
    public TkMqConfig tkMqConfig() {
        log.info("----初始化消费者----");
        initMqConfig();
        init();
        log.info("----初始化消费者完成----");
        return tkMqConfig;
    }

    /**
     * Returns null until tkMqConfig() has run, and always returns null when consumption is
     * disabled.
     */
    public static TkMqConfig getTkMqConfig() {
        return tkMqConfig;
    }

    /**
     * 初始化mq配置信息
     */
    private void initMqConfig(){
        // The ":false" placeholder default keeps enable non-null when the property is absent, so
        // unboxing it here does not fail in that case.
        if(!enable){
            log.info("未配置tk.mq.enable或tk.mq.enable=false，消费者初始化取消");
            return;
        }

        tkMqConfig = new TkMqConfig(enable, ak, sk, nameServ, timeOut);
    }

    /**
     * 初始化消费者
     */
    public void init(){
        if(null == tkMqConfig){
            log.error("未获取mq配置，消费者初始化取消");
            return;
        }
        if(null == applicationContext){
            log.error("未获取上下文，消费者初始化取消");
            return;
        }
        // The map keys are bean names and are never used; only the service instances matter.
        Map<String, TkConsumerService> consumerServiceMap = applicationContext.getBeansOfType(TkConsumerService.class);
        if(MapUtils.isEmpty(consumerServiceMap)){
            log.error("未找到消费者，消费者初始化取消");
            return;
        }
        Iterator<TkConsumerService> consumers = consumerServiceMap.values().iterator();
        Map<String, TkConsumerService> consumerMap = new HashMap<>();
        Map<String, String> gidMap = new HashMap<>();
        // A service whose config is null, or whose GID or topic is blank, is logged and skipped
        // rather than stopping the others. Two services with the same GID collide: the later one
        // in iteration order replaces the earlier in both maps, so only one of them is subscribed.
        while (consumers.hasNext()) {
            TkConsumerService consumer = consumers.next();
            TkConsumerConfig consumerConfig = consumer.getConsumerConfig();
            if(null == consumerConfig || StringUtils.isBlank(consumerConfig.getGid()) || StringUtils.isBlank(consumerConfig.getTopic())){
                log.error("未获取TOPIC或GID配置，本次初始化取消");
                continue;
            }
            log.info("GID="+consumerConfig.getGid()+"，TOPIC="+consumerConfig.getTopic());
            consumerMap.put(consumerConfig.getGid(), consumer);
            gidMap.put(consumerConfig.getGid(), consumerConfig.getTopic());
        }
        // One Properties object is shared by every consumer; GROUP_ID and ConsumerId are
        // overwritten in each iteration before createConsumer is called.
        Properties properties = new Properties();
        properties.put("AccessKey", ak);
        properties.put("SecretKey", sk);
        properties.put("NAMESRV_ADDR", nameServ);
        for(final Map.Entry<String, TkConsumerService> entry:consumerMap.entrySet()){
            properties.put("GROUP_ID", entry.getKey());
            properties.put("ConsumerId", entry.getKey());
            Consumer consumer = ONSFactory.createConsumer(properties);
            // The "*" expression subscribes to every tag on the group's topic; the tag is passed
            // to execute, so the service decides what to do with it.
            consumer.subscribe(gidMap.get(entry.getKey()), "*", new MessageListener() {
                public Action consume(Message message, ConsumeContext context) {
                    try {
                        // Each delivery gets its own TkConsumerConfig, so the message ID set on it
                        // is never shared between messages.
                        TkConsumerConfig config = new TkConsumerConfig(entry.getKey(), gidMap.get(entry.getKey()));
                        config.setMessageId(message.getMsgID());
                        entry.getValue().execute(message.getTag(),deserialize(message.getBody()),config);
                    } catch (Exception e) {
                        log.error("消费者消费异常："+e.getMessage());
                        throw new TkBusinessException("0033","消费异常");
                    }
                    return Action.CommitMessage;
                }
            });
            // Started only after subscribe, so the listener is in place before the consumer runs.
            consumer.start();
        }
    }

    /**
     * A null or empty body returns null without error; any other failure surfaces as
     * IllegalStateException.
     */
    public static  Object deserialize(byte[] bytes){
        Object result = null;
        if(isEmpty(bytes)){
            return null;
        }
        try{
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(byteStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // 数组按元素类型判断，基本类型数组可直接解析
                        String name = desc.getName();
                        // The check runs for each class descriptor read from the stream. For
                        // example, "[[J" matches the primitive-array pattern and passes.
                        // "[Ljava.lang.String;" loses its "[L" prefix to become
                        // "java.lang.String;", which starts with "java.lang." and passes.
                        // "org.example.Foo" matches neither and throws InvalidClassException.
                        if (!name.matches("\\[+[ZBCSIJFD]") && !StringUtils.startsWithAny(name.replaceFirst("^\\[+L", ""), ALLOWED_PACKAGES)) {
                            throw new InvalidClassException(name, "不允许反序列化的类");
                        }
                        return super.resolveClass(desc);
                    }
                };
                try {
                    result = objectInputStream.readObject();
                }catch (ClassNotFoundException ex){
                    throw new Exception("Failed to deserialize object type", ex);
                }
            }catch (Throwable ex){
                // This wraps every Throwable from the inner block, including the
                // ClassNotFoundException wrapper and InvalidClassException, so the outer catch
                // sees one uniform Exception.
                throw new Exception("Failed to deserialize", ex);
            }
        }catch (Exception e) {
            log.error("Failed to deserialize", e);
            // 抛出异常使消息稍后重新消费，而不是以null提交
            throw new IllegalStateException("Failed to deserialize", e);
        }
        return  result;
    }

    /**
     * A null array and a zero-length array both count as empty.
     */
    public static boolean isEmpty(byte[] data) {
        return (data == null || data.length == 0);
    }

}
