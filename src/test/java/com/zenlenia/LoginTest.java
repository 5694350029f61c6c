/*
 * Checks login against an in-process StubMQServer. Before each test a fresh one is started with
 * user root, password secret and queues reqQ1 and ansQ1, and it is stopped after each test. Some
 * tests launch the project's programs in their own JVM through run and check what they print.
 * Others call MQServer directly and compare JMSException.getErrorCode with MQCode constants. Queue
 * contents are checked through status and depth.
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenlenia.test.TestAdmin;
import com.zenlenia.test.TestLogin;

import javax.jms.JMSException;

import mqserver.StubMQServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginTest extends StubTestCase {

	private StubMQServer m_server;

	@Before
	public void startServer() throws Exception {
		m_server = start(new StubMQServer("root", "secret", "reqQ1", "ansQ1"));
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	@Test
	public void testLoginTimesTheLoginsAndShowsAWrongPassword() throws Exception {
		int iPort = m_server.get_m_iLoginPort();
		// With the right password TestLogin prints only digits once trimmed; with a wrong one its
		// output starts with 3031.
		assertTrue(run(TestLogin.class, HOST, iPort, "root", "secret", 3).trim().matches("\\d+"));
		assertTrue(run(TestLogin.class, HOST, iPort, "root", "wrong", 3).startsWith("3031"));
	}

	@Test
	public void testAdminPrintsTheQueues() throws Exception {
		String strOut = run(TestAdmin.class, HOST, m_server.get_m_iLoginPort(), "root", "secret", 1);
		assertTrue(strOut, strOut.contains(depth("reqQ1", 0)) && strOut.contains(depth("ansQ1", 0)));
	}

	@Test
	public void createTmpQueueAddsAQueueOnce() throws Exception {
		MQServer server = login(m_server, "secret");
		server.createTmpQueue("tmpQ1");
		// status lists each queue as a key/value pair, so depth("tmpQ1", 0) proves the new queue
		// exists and is empty.
		assertTrue(status(m_server).contains(depth("tmpQ1", 0)));
		try {
			server.createTmpQueue("tmpQ1");
			fail();
		} catch (JMSException ex) {
			assertEquals(MQCode.E3003QueueExisted, ex.getErrorCode());
		}
	}

	@Test
	public void admServerReceivesTheStatus() throws Exception {
		assertTrue(status(m_server).startsWith("<queues><ht size='2'/>"));
	}

	@Test
	public void loginGoesToTheBackupDispatcherWhenTheServerIsGone() throws Exception {
		// The backup is started first so that its random login port is known when first is pointed
		// at it. first is started only after setBackupDispatcher.
		StubMQServer backup = start(new StubMQServer("root", "secret", "reqQ1"));
		StubMQServer first = new StubMQServer("root", "secret");
		first.setBackupDispatcher(HOST, backup.get_m_iLoginPort());
		start(first);
		try {
			MQServer server = login(first, "secret");
			// Stopping first before the second login makes login reach the backup, whose data port
			// is its login port plus DATA_PORT_OFFSET.
			first.stop();
			server.login();
			assertEquals(backup.get_m_iLoginPort() + StubMQServer.DATA_PORT_OFFSET, server.get_m_iDataPort());
			open(server, "reqQ1").put(message("via backup"));
			assertTrue(status(backup).contains(depth("reqQ1", 1)));
		} finally {
			// first may already be stopped here; both servers are stopped whatever happened in the
			// try.
			first.stop();
			backup.stop();
		}
	}

	@Test
	public void loginChecksUserThenPassword() throws Exception {
		// Each row is user, password and expected code: an unknown user and an empty password for
		// root must fail with different codes.
		String[][] cases = { { "nobody", "secret", MQCode.E3021UserNotExisted }, { "root", "", MQCode.E3031PasswordError } };
		for (String[] test : cases) {
			try {
				new MQServer().login(HOST, m_server.get_m_iLoginPort(), test[0], test[1]);
				fail(test[0]);
			} catch (JMSException ex) {
				assertEquals(test[2], ex.getErrorCode());
			}
		}
		MQServer server = login(m_server, "secret");
		// A successful login leaves non-empty verify data, and a clone of the MQServer reports
		// HOST as its publisher IP.
		assertTrue(server.get_m_strVerifyData().length() > 0);
		assertEquals(HOST, ((MQServer) server.clone()).get_m_strPublisherIP());
	}
}
