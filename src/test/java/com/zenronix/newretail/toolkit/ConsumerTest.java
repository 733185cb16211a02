/*
 * Starts a RocketMQ name server and broker inside the test JVM and checks that consumers built by
 * TkConsumerUtil stay idle when switched off and receive a message when switched on. The Receiver
 * bean records whether its config was asked for and what it received, and a latch lets the test
 * wait for delivery. Settings reach TkConsumerUtil through system properties, which the test
 * clears afterwards so later tests start switched off.
 */
package com.zenronix.newretail.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.Producer;
import com.zenronix.newretail.toolkit.util.mq.TkConsumerConfig;
import com.zenronix.newretail.toolkit.util.mq.TkConsumerService;
import com.zenronix.newretail.toolkit.util.mq.TkConsumerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Consumers made by TkConsumerUtil receive messages from a RocketMQ broker started in this JVM. */
public class ConsumerTest {

	public static class Receiver implements TkConsumerService {
		/**
		 * Counted down on delivery; the test waits on it instead of sleeping.
		 */
		final CountDownLatch received = new CountDownLatch(1);
		/**
		 * volatile because a consumer thread writes these fields and the test thread reads them.
		 */
		volatile boolean asked;
		volatile Object[] message;

		@Override
		public TkConsumerConfig getConsumerConfig() {
			asked = true;
			return new TkConsumerConfig("GID_TK_TEST", "TK_TEST_TOPIC");
		}

		@Override
		public void execute(String tag, Object body, TkConsumerConfig config) {
			// Tag, body and message ID go into one array, so a single volatile write publishes all
			// three together.
			message = new Object[] {tag, body, config.getMessageId()};
			received.countDown();
		}
	}

	/** A port whose neighbours taken by the broker (port - 2, port + 1) are free too. */
	private static int port() throws Exception {
		while (true) {
			// Binding all three proves they are free; try-with-resources closes them before the
			// number is returned, and any bind failure just tries again.
			try (ServerSocket socket = new ServerSocket(0); ServerSocket vip = new ServerSocket(socket.getLocalPort() - 2);
					ServerSocket ha = new ServerSocket(socket.getLocalPort() + 1)) {
				return socket.getLocalPort();
			} catch (java.io.IOException e) {
				// try another
			}
		}
	}

	private static AnnotationConfigApplicationContext context(Receiver receiver) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.register(TkConsumerUtil.class);
		// Registers this very instance, so the test inspects the same Receiver that the context
		// holds as a bean.
		context.registerBean(Receiver.class, () -> receiver);
		context.refresh();
		return context;
	}

	private static byte[] serialize(Object body) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Closing the ObjectOutputStream flushes its buffered block data before the bytes are
			// taken.
			out.writeObject(body);
		}
		return bytes.toByteArray();
	}

	@Test
	public void deserializeRefusesClassesOutsideTheAllowedPackages() throws Exception {
		int[][] numbers = {{1, 2}};
		// A nested int array passes, and its value survives: element [0][1] reads back as 2.
		assertEquals(2, ((int[][]) TkConsumerUtil.deserialize(serialize(numbers)))[0][1]);
		// a class outside them, and bytes that are no serialized object, fail instead of giving null
		assertThrows(IllegalStateException.class, () -> TkConsumerUtil.deserialize(serialize(new File("body"))));
		assertThrows(IllegalStateException.class, () -> TkConsumerUtil.deserialize("body".getBytes()));
	}

	@Test
	public void consumersReceiveMessagesOnlyWhenEnabled() throws Exception {
		Receiver idle = new Receiver();
		// Closed at once; with tk.mq.enable unset the receiver is never asked for its config and
		// no MQ config is kept.
		context(idle).close();
		assertFalse(idle.asked);
		assertNull(TkConsumerUtil.getTkMqConfig());

		// Sets the remoting version to the library's current one and turns server TLS off before
		// any RocketMQ server or client is created.
		System.setProperty("rocketmq.remoting.version", Integer.toString(MQVersion.CURRENT_VERSION));
		System.setProperty("tls.server.mode", "disabled");
		File dir = Files.createTempDirectory("rocketmq").toFile();
		NamesrvConfig namesrvConfig = new NamesrvConfig();
		namesrvConfig.setKvConfigPath(new File(dir, "kv.json").getPath());
		namesrvConfig.setConfigStorePath(new File(dir, "namesrv.properties").getPath());
		NettyServerConfig namesrvNetty = new NettyServerConfig();
		namesrvNetty.setListenPort(port());
		NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
		namesrv.initialize();
		namesrv.start();
		String address = "127.0.0.1:" + namesrvNetty.getListenPort();

		BrokerConfig brokerConfig = new BrokerConfig();
		brokerConfig.setBrokerName("tk-broker");
		brokerConfig.setBrokerIP1("127.0.0.1");
		brokerConfig.setBrokerIP2("127.0.0.1");
		brokerConfig.setNamesrvAddr(address);
		NettyServerConfig brokerNetty = new NettyServerConfig();
		brokerNetty.setListenPort(port());
		MessageStoreConfig store = new MessageStoreConfig();
		store.setStorePathRootDir(dir.getPath());
		store.setStorePathCommitLog(new File(dir, "commitlog").getPath());
		// Small mapped files keep disk use low: a 4 MiB commit log and consume-queue files of
		// 30000 entries of 20 bytes each.
		store.setMappedFileSizeCommitLog(4 * 1024 * 1024);
		store.setMappedFileSizeConsumeQueue(30000 * 20);
		BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
		// initialize reports failure with false, so asserting it stops the test before start on a
		// broken store.
		assertTrue(broker.initialize());
		broker.start();
		// Two read queues, two write queues, and permission 6, which is read plus write.
		broker.getTopicConfigManager().updateTopicConfig(new TopicConfig("TK_TEST_TOPIC", 2, 2, 6));
		// Registers with the name server now rather than at the next periodic registration, so the
		// topic's route exists before the consumer subscribes.
		broker.registerBrokerAll(true, false, true);

		// Switches consumers on for the next context; these keys match the producer's properties
		// below.
		System.setProperty("tk.mq.enable", "true");
		System.setProperty("mq.accessKey", "test-ak");
		System.setProperty("mq.secretKey", "test-sk");
		System.setProperty("mq.onsAddr", address);
		Receiver receiver = new Receiver();
		Producer producer = null;
		// try-with-resources closes the context, and with it the consumers, before the finally
		// block stops producer, broker and name server.
		try (AnnotationConfigApplicationContext context = context(receiver)) {
			Properties properties = new Properties();
			properties.put("AccessKey", "test-ak");
			properties.put("SecretKey", "test-sk");
			properties.put("NAMESRV_ADDR", address);
			producer = ONSFactory.createProducer(properties);
			producer.start();
			HashMap<String, Object> body = new HashMap<>();
			body.put("orderNo", "NO-1");
			// The body goes out Java-serialized, the form that deserialize reads back in the first
			// test.
			String id = producer.send(new Message("TK_TEST_TOPIC", "created", serialize(body))).getMessageId();

			// Allows up to 60 seconds for subscription, route lookup and the first delivery.
			assertTrue(receiver.received.await(60, TimeUnit.SECONDS));
			assertEquals("created", receiver.message[0]);
			// The body arrives as an equal HashMap, so the java.util types used here pass
			// deserialization.
			assertEquals(body, receiver.message[1]);
			assertEquals(id, receiver.message[2]);
		} finally {
			// Cleared so later tests in the same JVM start with consumers switched off.
			for (String key : new String[] {"tk.mq.enable", "mq.accessKey", "mq.secretKey", "mq.onsAddr"}) {
				System.clearProperty(key);
			}
			if (producer != null) {
				producer.shutdown();
			}
			broker.shutdown();
			namesrv.shutdown();
		}
	}
}
