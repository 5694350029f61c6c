/*
 * Tests MQSession's request–reply exchange over a StubMQServer with queues reqQ and ansQ. One
 * login builds two mirror-image sessions whose constructor takes the queue to read first and the
 * queue to write second. Tests cover the call, receive, return and reply round trip, handing an
 * exchange over with sessionForward, refused statuses and turns, retry exhaustion, and how queue
 * failures reach the caller as JMSException codes.
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.Socket;

import javax.jms.JMSException;

import mqserver.StubMQServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SessionTest extends StubTestCase {

	private StubMQServer m_server;
	/** The caller: sends to reqQ, hears from ansQ. */
	private MQSession m_client;
	/** The answering side: hears from reqQ, sends to ansQ. */
	private MQSession m_responder;

	@Before
	public void startServer() throws Exception {
		m_server = start(new StubMQServer("root", "123456", "reqQ", "ansQ"));
		MQServer server = login(m_server, "123456");
		m_client = new MQSession(open(server, "ansQ"), open(server, "reqQ"), 1, 2);
		m_responder = new MQSession(open(server, "reqQ"), open(server, "ansQ"), 1, 2);
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	/**
	 * Sends a one-byte body with iStatus and expects exactly strCode.
	 */
	private static void assertFails(String strCode, MQSession session, int iStatus) {
		try {
			session.MQSend(message("x"), iStatus);
			fail();
		} catch (JMSException ex) {
			assertEquals(strCode, ex.getErrorCode());
		}
	}

	@Test
	public void asynCallGetsItsReply() throws Exception {
		// The request lands on reqQ for the responder's MQRecv. MQReturn writes the answer to
		// ansQ, and the client's MQGetReply reads it there.
		m_client.MQAsynCall(message("question"));
		MQMessage request = new MQMessage();
		m_responder.MQRecv(request);
		assertEquals("question", request.getMsgByString());
		m_responder.MQReturn(message("answer"));
		MQMessage reply = new MQMessage();
		m_client.MQGetReply(reply);
		assertEquals("answer", reply.getMsgByString());
	}

	@Test
	public void forwardedSessionAnswers() throws Exception {
		m_client.MQAsynCall(message("question"));
		m_responder.MQRecv(new MQMessage());
		MQSession forwarded = new MQSession();
		// After sessionForward the responder's session is over, and the new, empty session can
		// answer the client.
		m_responder.sessionForward(forwarded);
		assertTrue(m_responder.isSessionOver());
		forwarded.MQReturn(message("forwarded answer"));
		MQMessage reply = new MQMessage();
		m_client.MQGetReply(reply);
		assertEquals("forwarded answer", reply.getMsgByString());
	}

	@Test
	public void sendRefusesABadStatusAndTheWrongTurn() throws Exception {
		// Status 3 is refused with E6120SessionParm even on queues that were never opened. After a
		// RECVONLY connect, a SENDONLY send is the wrong turn and fails with E6121SessionError.
		assertFails(MQSession.E6120SessionParm, new MQSession(new MQQueue(), new MQQueue()), 3);
		m_client.MQConnect(message("asks to only receive"), MQSession.MQ_SESSION_STATUS_RECVONLY);
		assertFails(MQSession.E6121SessionError, m_client, MQSession.MQ_SESSION_STATUS_SENDONLY);
	}

	@Test
	public void receiveOutOfTurnReadsNothing() throws Exception {
		// After a SENDONLY connect the client's MQRecv returns without reading. The message put
		// straight on ansQ stays at depth 1, reply keeps its body and isRecvOver is true.
		m_client.MQConnect(message("only sends"), MQSession.MQ_SESSION_STATUS_SENDONLY);
		m_responder.get_m_pQTo().put(message("not to be read"));
		MQMessage reply = message("untouched");
		m_client.MQRecv(reply);
		assertTrue(m_client.isRecvOver());
		assertEquals("untouched", reply.getMsgByString());
		assertTrue(status(m_server).contains(depth("ansQ", 1)));
	}

	@Test
	public void queueFailuresReachTheCaller() throws Exception {
		MQMessage broken = message("a session head whose CRC is wrong");
		// The group sequence and a CRC that does not match the body are set on a raw put. The
		// responder's MQRecv must then carry E3092MsgCRC in its message text.
		broken.set_m_iGroupSeq(0x00080002);
		broken.set_m_iCRC(12345);
		m_client.get_m_pQTo().put(broken);
		try {
			m_responder.MQRecv(new MQMessage());
			fail();
		} catch (JMSException ex) {
			assertTrue(ex.getMessage().startsWith(MQCode.E3092MsgCRC));
		}
		MQQueue noServer = new MQQueue();
		// noServer writes to a raw socket on the data port without opening a queue, and failing's
		// get throws IllegalStateException. Sending through noServer must surface as
		// E6025SendMessaage, and reading through failing as E6024RecvMessaage.
		noServer.set_m_socket(new Socket(HOST, m_server.get_m_iLoginPort() + StubMQServer.DATA_PORT_OFFSET));
		MQQueue failing = new MQQueue() {
			public void get(MQMessage msg, int iWaitSecond) {
				throw new IllegalStateException("no get");
			}
		};
		try {
			new MQSession(failing, noServer).MQAsynCall(message("x"));
			fail();
		} catch (JMSException ex) {
			assertEquals(MQCode.E6025SendMessaage, ex.getErrorCode());
		}
		try {
			new MQSession(failing, noServer).MQGetReply(new MQMessage());
			fail();
		} catch (JMSException ex) {
			assertEquals(MQCode.E6024RecvMessaage, ex.getErrorCode());
		}
		noServer.close();
	}

	@Test
	public void receiveGivesUpAfterItsTries() throws Exception {
		long lStart = System.currentTimeMillis();
		try {
			// With reqQ empty, MQRecv gives up with E103SessionTryTimes after at least 2 seconds.
			m_responder.MQRecv(new MQMessage());
			fail();
		} catch (JMSException ex) {
			assertEquals(MQSession.E103SessionTryTimes, ex.getErrorCode());
		}
		assertTrue(System.currentTimeMillis() - lStart >= 2000);
	}
}
