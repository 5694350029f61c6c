/*
 * Covers MQQueue against a StubMQServer with reqQ1 and ansQ1. Before each test a login opens reqQ1
 * as m_queue. Some tests launch the project's command-line programs with arguments built by args.
 * Others put, get and peek directly and check bodies, error codes, elapsed time and queue depths
 * read through status. The packet test writes through sendMessage to a bare ServerSocket and
 * parses the frames itself.
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlenia.test.MQGet;
import com.zenlenia.test.MQPeek;
import com.zenlenia.test.MQPut;
import com.zenlenia.test.MQPutAndGet;
import com.zenlenia.test.TestOpenQueue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;

import mqserver.StubMQServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class QueueTest extends StubTestCase {

	private StubMQServer m_server;
	private MQQueue m_queue;

	@Before
	public void startServer() throws Exception {
		m_server = start(new StubMQServer("root", "secret", "reqQ1", "ansQ1"));
		m_queue = open(login(m_server, "secret"), "reqQ1");
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	/**
	 * Prefixes host, login port, root and secret to the program's own arguments; e.g.
	 * args("reqQ1", 3) gives {HOST, port, "root", "secret", "reqQ1", 3}.
	 */
	private Object[] args(Object... more) {
		Object[] args = new Object[4 + more.length];
		args[0] = HOST;
		args[1] = m_server.get_m_iLoginPort();
		args[2] = "root";
		args[3] = "secret";
		System.arraycopy(more, 0, args, 4, more.length);
		return args;
	}

	private static void put(MQQueue queue, String strBody, int iCorrelID) throws JMSException {
		MQMessage msg = message(strBody);
		msg.set_m_iCorrelID(iCorrelID);
		queue.put(msg);
	}

	/**
	 * With a wait of 0 a get on an empty or unmatched queue throws E3011QueueGetTimeOut, which the
	 * timeout assertions below rely on.
	 */
	private static String get(MQQueue queue) throws JMSException {
		MQMessage msg = new MQMessage();
		queue.get(msg, 0);
		return msg.getMsgByString();
	}

	/**
	 * Passes only if call throws a JMSException carrying exactly strCode. Any other exception
	 * propagates and fails the test, and a normal return fails with "no " plus the code.
	 */
	private static void assertFails(String strCode, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no " + strCode);
		} catch (JMSException ex) {
			assertEquals(strCode, ex.getErrorCode());
		}
	}

	@Test
	public void testOpenQueueOpensAndShowsAMissingQueue() throws Exception {
		assertTrue(run(TestOpenQueue.class, args(5)).trim().matches("\\d+"));
		// This second server has no reqQ1, so TestOpenQueue's output must start with I=0 and then
		// 3001, the code MQCode describes as E3001QueueNotExist.
		StubMQServer other = start(new StubMQServer("root", "secret", "ansQ1"));
		try {
			String strOut = run(TestOpenQueue.class, HOST, other.get_m_iLoginPort(), "root", "secret", 5);
			assertTrue(strOut, strOut.startsWith("I=0\n3001\n"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void mqPutStoresAndMqGetTakes() throws Exception {
		// After MQPut with count 3 the depth is 3. MQGet with count 3 ends its output with the
		// body and brings the depth back to 0.
		run(MQPut.class, args("reqQ1", 3, "hello"));
		assertTrue(status(m_server).contains(depth("reqQ1", 3)));
		assertTrue(run(MQGet.class, args("reqQ1", 3)).endsWith("\nhello\n"));
		assertTrue(status(m_server).contains(depth("reqQ1", 0)));
	}

	@Test
	public void mqPeekLeavesTheMessagesAndGivesUpAfterTenSeconds() throws Exception {
		put(m_queue, "ten", 10);
		// reqQ1 then holds two messages, "ten" and one more, so the peek removed nothing.
		assertTrue(run(MQPeek.class, args("reqQ1", 1)).endsWith("\nput message\n"));
		assertTrue(status(m_server).contains(depth("reqQ1", 2)));
		long lStart = System.currentTimeMillis();
		// ansQ1 is empty, so MQPeek prints 3090 first and ends only after at least 9 seconds.
		assertTrue(run(MQPeek.class, args("ansQ1", 1)).startsWith("3090\n"));
		assertTrue(System.currentTimeMillis() - lStart >= 9000);
	}

	@Test
	public void mqPutAndGetRunsItsRounds() throws Exception {
		StubMQServer server = new StubMQServer("root", "secret", "reqQ1");
		// The fixed port 9900 is needed because MQPutAndGet is launched with no arguments.
		server.start(9900);
		File output = File.createTempFile("putandget", ".log");
		output.deleteOnExit();
		Process process = launch(output, MQPutAndGet.class);
		try {
			// awaitOutput polls for up to about 60 seconds for "1000". After that reqQ1 must be
			// empty.
			awaitOutput(output, "1000\n");
			assertTrue(status(server).contains(depth("reqQ1", 0)));
		} finally {
			process.destroy();
			server.stop();
		}
	}

	@Test
	public void desBodiesComeBackAsTheyWereSent() throws Exception {
		// Both standard DES types must round-trip a 29-byte body, which is not a multiple of the
		// 8-byte block.
		for (byte iType : new byte[] { MQMessage.MQ_MESSAGE_CRYPT_STD_DES, MQMessage.MQ_MESSAGE_CRYPT_STD_DES3 }) {
			MQMessage msg = message("a body of 29 bytes, encrypted");
			msg.set_m_iEncryptType(iType);
			m_queue.put(msg);
			assertEquals("a body of 29 bytes, encrypted", get(m_queue));
		}
	}

	@Test
	public void selectorGetsOnlyMatchingMessagesOldestFirst() throws Exception {
		put(m_queue, "five", 5);
		put(m_queue, "first seven", 7);
		put(m_queue, "nine", 9);
		put(m_queue, "second seven", 7);
		// The string selector and the selectCorrelID form select the same thing. Each get takes
		// the oldest CorrelID-7 message and skips 5 and 9, and once both sevens are gone the get
		// times out.
		m_queue.setMQSelector(new MQSelector("CORRELID=7"));
		assertEquals("first seven", get(m_queue));
		MQSelector selector = new MQSelector();
		selector.selectCorrelID(7, MQSelector.MQ_MSGITEM_OP_EQ);
		m_queue.setMQSelector(selector);
		assertEquals("second seven", get(m_queue));
		assertFails(MQCode.E3011QueueGetTimeOut, () -> get(m_queue));
	}

	@Test
	public void selectorOperatorsOnIntIpAndNameFields() throws Exception {
		// Messages "1", "2" and "3" get GroupID 1, 2, 3 and client names A, B, C.
		for (int i = 1; i <= 3; i++) {
			MQMessage msg = message(String.valueOf(i));
			msg.set_m_iGroupID(i);
			msg.set_m_cClientName(new String(new char[] { (char) ('A' + i - 1) }).getBytes());
			m_queue.put(msg);
		}
		// Each row is a selector and the body peek must return, with null meaning no match. Peek
		// gives the oldest match, so GROUPID>1 yields "2" and not "3". Lower-case groupid and and
		// are accepted too.
		String[][] cases = { { "GROUPID=2", "2" }, { "GROUPID<>1 AND CLIENTNAME!=B", "3" }, { "GROUPID>1", "2" },
				{ "groupid>=3", "3" }, { "CLIENTNAME<B", "1" }, { "CLIENTNAME<=B AND GROUPID>1", "2" },
				{ "CLIENTIP=127.0.0.1 AND CLIENTNAME>A", "2" }, { "SOURCESERVERIP>127.0.0.1", null },
				{ "GROUPID>=2 and SOURCESERVERNAME=StubMQ", "2" } };
		for (String[] test : cases) {
			m_queue.setMQSelector(new MQSelector(test[0]));
			MQMessage msg = new MQMessage();
			try {
				// peek with wait 0 leaves the messages in place, so every row sees the same three,
				// as the final depth-3 check confirms.
				m_queue.peek(msg, 0, 0);
				assertEquals(test[0], test[1], msg.getMsgByString());
			} catch (JMSException ex) {
				// A failed peek is correct only for a row whose expected body is null.
				assertEquals(test[0], null, test[1]);
			}
		}
		assertTrue(status(m_server).contains(depth("reqQ1", 3)));
	}

	@Test
	public void splitMessageGoesInPacketsOfTheMaximumLength() throws Exception {
		// A loopback listener on a free port with backlog 1 receives the client's socket, so the
		// test reads exactly the bytes sendMessage writes.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		MQQueue queue = new MQQueue();
		queue.set_m_socket(new Socket(listener.getInetAddress(), listener.getLocalPort()));
		DataInputStream in = new DataInputStream(listener.accept().getInputStream());
		queue.m_iDepartPacketFlag = 1;
		MQMsgHead frame = new MQMsgHead();
		String strBody = "a body of fifty bytes that is sent in two packets.";
		// The body is 50 bytes long: a maximum of 100 fits it in one packet, while 40 needs two of
		// 40 and 10 bytes.
		for (int iMax : new int[] { 100, 40 }) {
			queue.set_m_iMaxPacketLength(iMax);
			queue.sendMessage(message(strBody));
			// the message's frame, the frame that starts the packets, then the head's packet
			frame.recv(in);
			frame.recv(in);
			frame.recv(in);
			new MQMessage().recvHead(in);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each packet frame's m_iMsgLength sizes the bytes that follow and must not exceed
			// iMax. Reading stops at the first frame whose m_iData1 is not 1, and the joined
			// packets must equal the body.
			do {
				frame.recv(in);
				assertTrue(frame.m_iMsgLength <= iMax);
				byte[] packet = new byte[frame.m_iMsgLength];
				in.readFully(packet);
				body.write(packet);
			} while (frame.m_iData1 == 1);
			assertEquals(strBody, body.toString());
		}
		listener.close();
	}

	@Test
	public void getAndPeekWaitTheirTime() throws Exception {
		long lStart = System.currentTimeMillis();
		assertFails(MQCode.E3011QueueGetTimeOut, () -> {
			m_queue.get(new MQMessage(), 1);
			return null;
		});
		// A peek that waits in vain fails with E3090MsgSequence rather than the get's timeout
		// code; the two one-second waits together take at least 2000 ms.
		assertFails(MQCode.E3090MsgSequence, () -> {
			m_queue.peek(new MQMessage(), 1, 0);
			return null;
		});
		assertTrue(System.currentTimeMillis() - lStart >= 2000);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<String> waiting = executor.submit(() -> {
			MQMessage msg = new MQMessage();
			m_queue.get(msg, 10);
			return msg.getMsgByString();
		});
		// The 300 ms pause gives the 10-second get time to start waiting before another connection
		// puts "late", which must reach it within 5 seconds.
		Thread.sleep(300);
		put(open(login(m_server, "secret"), "reqQ1"), "late", 0);
		assertEquals("late", waiting.get(5, TimeUnit.SECONDS));
		executor.shutdown();
	}

	@Test
	public void transactionsHoldPutsAndReturnGets() throws Exception {
		// other is a second connection on reqQ1, so it sees only what m_queue's transactions have
		// released.
		MQQueue other = open(login(m_server, "secret"), "reqQ1");
		m_queue.transactionBegin();
		put(m_queue, "dropped", 0);
		m_queue.transactionRollback();
		m_queue.transactionBegin();
		put(m_queue, "one", 0);
		put(m_queue, "two", 0);
		// Puts that are not yet committed stay invisible to other, whose get times out.
		assertFails(MQCode.E3011QueueGetTimeOut, () -> get(other));
		m_queue.transactionCommit();
		m_queue.transactionBegin();
		assertEquals("one", get(m_queue));
		assertEquals("two", get(m_queue));
		// Rolling back a transaction of gets puts "one" and "two" back, in their order, for other
		// to take.
		m_queue.transactionRollback();
		assertEquals("one", get(other));
		assertEquals("two", get(other));
	}

	@Test
	public void putWaitsForTheAnswerItAsksFor() throws Exception {
		MQQueue getter = open(login(m_server, "secret"), "reqQ1");
		MQMessage msg = message("arrived");
		// With ARRIVEQUEUE the put returns once the message is stored, so a plain get on another
		// connection can follow.
		msg.set_m_iAnswerType(MQMessage.MQ_ANSWER_TYPE_ARRIVEQUEUE);
		m_queue.put(msg);
		assertEquals("arrived", get(getter));
		ExecutorService executor = Executors.newSingleThreadExecutor();
		byte[] types = { MQMessage.MQ_ANSWER_TYPE_FETCHED, MQMessage.MQ_ANSWER_TYPE_PROCESSED,
				MQMessage.MQ_ANSWER_TYPE_SYNCHRONIZED };
		// For each of the other three types the put runs in its own thread and must still be
		// blocked after 300 ms, until getter takes the message. For PROCESSED that is not enough,
		// and getter's sendAnswerMsg(0) releases it.
		for (final byte iType : types) {
			final MQMessage answered = message("type " + iType);
			answered.set_m_iAnswerType(iType);
			Future<?> putting = executor.submit(() -> {
				m_queue.put(answered);
				return null;
			});
			Thread.sleep(300);
			assertFalse(putting.isDone());
			assertEquals("type " + iType, get(getter));
			if (iType == MQMessage.MQ_ANSWER_TYPE_PROCESSED) {
				Thread.sleep(300);
				assertFalse(putting.isDone());
				getter.sendAnswerMsg(0);
			}
			putting.get(5, TimeUnit.SECONDS);
		}
		executor.shutdown();
	}
}
