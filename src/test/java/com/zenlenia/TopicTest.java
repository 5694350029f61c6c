/*
 * Tests topics and subscriptions over a StubMQServer with reqQ1 and one login made before each
 * test. Subscribing programs run in their own JVM. subscribe waits until a program prints the
 * current year and then keeps its process in m_process, which the test later awaits. In-process
 * tests subscribe with MQTopic and publish with TopicQueue.
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlenia.test.MQPut;
import com.zenlenia.test.SubTopic;
import com.zenlenia.test.sub_tmp_queue;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Year;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;

import mqserver.StubMQServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TopicTest extends StubTestCase {

	private StubMQServer m_server;
	private MQServer m_login;
	private Process m_process;

	@Before
	public void startServer() throws Exception {
		m_server = start(new StubMQServer("root", "secret", "reqQ1"));
		m_login = login(m_server, "secret");
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	/** Starts a subscribing program and waits for the date it prints once subscribed. */
	private File subscribe(Class<?> program, Object... more) throws Exception {
		// The first five arguments are host, login port, root, secret and reqQ1, followed by the
		// program's own.
		Object[] args = new Object[5 + more.length];
		args[0] = HOST;
		args[1] = m_server.get_m_iLoginPort();
		args[2] = "root";
		args[3] = "secret";
		args[4] = "reqQ1";
		System.arraycopy(more, 0, args, 5, more.length);
		File output = File.createTempFile("sub", ".log");
		output.deleteOnExit();
		Process process = launch(output, program, args);
		// m_process is set only after the year has appeared; otherwise awaitOutput's assertion
		// fails first.
		awaitOutput(output, String.valueOf(Year.now()));
		m_process = process;
		return output;
	}

	@Test
	public void subTmpQueuePrintsTenPublishedMessages() throws Exception {
		File output = subscribe(sub_tmp_queue.class);
		// After ten puts of "hi" the subscriber must exit within 30 seconds. Its output must be
		// one line, ten "hi" lines and one final line.
		run(MQPut.class, HOST, m_server.get_m_iLoginPort(), "root", "secret", "reqQ1", 10, "hi");
		assertTrue(m_process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(read(output), read(output).matches("[^\n]+\n(hi\n){10}[^\n]+\n"));
	}

	@Test
	public void subTopicPrintsTheLastMessageOrTheTimeout() throws Exception {
		MQQueue queue = open(m_login, "reqQ1");
		File output = subscribe(SubTopic.class, 3);
		for (int i = 1; i <= 3; i++)
			queue.put(message("message " + i));
		assertTrue(m_process.waitFor(30, TimeUnit.SECONDS));
		// Three messages are put after the subscriber is ready, and the last body must appear on a
		// line of its own.
		assertTrue(read(output), read(output).contains("\nmessage 3\n"));
		// No message is put this time, so the output must show 3011, the code MQCode describes as
		// E3011QueueGetTimeOut.
		output = subscribe(SubTopic.class, 3);
		assertTrue(m_process.waitFor(30, TimeUnit.SECONDS));
		assertTrue(read(output), read(output).contains("\n3011\n"));
	}

	private MQTopic subscriber(String strTopic) throws JMSException {
		MQTopic topic = new MQTopic(m_login);
		topic.openTopic(strTopic);
		return topic;
	}

	@Test
	public void publishedMessageReachesEverySubscriberOfItsTopicOnly() throws Exception {
		// Two subscribers listen on T and one on U. One publish on T must reach both T subscribers
		// within 5 seconds, while U's get times out after 1 second.
		MQTopic first = subscriber("T"), second = subscriber("T"), other = subscriber("U");
		TopicQueue publisher = m_login.createTopicQueue();
		publisher.openTopic("T", "w");
		publisher.putSubscribeMsg(message("news"));
		for (MQTopic topic : new MQTopic[] { first, second }) {
			MQMessage msg = new MQMessage();
			topic.getSubscribeMsg(msg, 5);
			assertEquals("news", msg.getMsgByString());
		}
		try {
			other.getSubscribeMsg(new MQMessage(), 1);
			fail();
		} catch (JMSException ex) {
			assertEquals(MQCode.E3011QueueGetTimeOut, ex.getErrorCode());
		}
		// Reads MQTopic's private field topic by reflection. The subscription socket's SO_TIMEOUT
		// must be 0, meaning no read timeout, even after the timed get.
		Field field = MQTopic.class.getDeclaredField("topic");
		field.setAccessible(true);
		assertEquals(0, ((TopicQueue) field.get(other)).get_m_socket().getSoTimeout());
	}

	@Test
	public void topicRefusesReadAndWriteMode() throws Exception {
		try {
			// Mode "rw" is refused with E6201CannotOpenWithReadAndWriteMode even on a new,
			// unconnected TopicQueue.
			new TopicQueue().openTopic("T", "rw");
			fail();
		} catch (JMSException ex) {
			assertEquals(MQCode.E6201CannotOpenWithReadAndWriteMode, ex.getErrorCode());
		}
	}
}
