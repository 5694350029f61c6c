/*
 * Runs the session client programs against two TestMQSessionServer processes, one on reqQ1/ansQ1
 * and one on reqQB/ansQB. All of them use one StubMQServer whose root password is 123456. The
 * server and both echo processes are started once for the class and shared by every test. Outputs
 * are checked by counting marker strings and by the absence of "err".
 */
package com.zenlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlenia.test.GovClient;
import com.zenlenia.test.TestMQSessionClient;
import com.zenlenia.test.TestMQSessionClients;
import com.zenlenia.test.TestMQSessionQueues;
import com.zenlenia.test.TestMQSessionServer;

import java.io.File;

import mqserver.StubMQServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The session programs against two running TestMQSessionServer echo servers. */
public class SessionProgramsTest extends StubTestCase {

	private static StubMQServer s_server;
	private static Process s_echo, s_echoB;

	/**
	 * Launches one echo program in its own JVM and blocks, for at most about 60 seconds, until it
	 * prints "Ready for server". This way no test sends a request before that program has printed
	 * it.
	 */
	private static Process echo(String strReq, String strAns) throws Exception {
		File output = File.createTempFile("echo", ".log");
		output.deleteOnExit();
		Process process = launch(output, TestMQSessionServer.class, HOST, s_server.get_m_iLoginPort(), strReq, strAns);
		awaitOutput(output, "Ready for server");
		return process;
	}

	@BeforeClass
	public static void startServers() throws Exception {
		s_server = start(new StubMQServer("root", "123456", "reqQ1", "ansQ1", "reqQB", "ansQB"));
		s_echo = echo("reqQ1", "ansQ1");
		s_echoB = echo("reqQB", "ansQB");
	}

	@AfterClass
	public static void stopServers() {
		// The echo processes are destroyed before the server they are connected to stops.
		s_echo.destroy();
		s_echoB.destroy();
		s_server.stop();
	}

	@Test
	public void clientCallsDownloadsAndUploads() throws Exception {
		String strOut = run(TestMQSessionClient.class, HOST, s_server.get_m_iLoginPort(), 2);
		// With a count of 2, the call, download and upload markers must each appear exactly twice.
		assertEquals(strOut, 2, count(strOut, "[|9001|mqcall|]"));
		assertEquals(strOut, 2, count(strOut, "download: [|9010|mqdownload|]"));
		assertEquals(strOut, 2, count(strOut, "upload(from server): [9 upload END]"));
		assertFalse(strOut, strOut.contains("err"));
	}

	@Test
	public void clientThreadsGetTheirOwnAnswers() throws Exception {
		String strOut = run(TestMQSessionClients.class, HOST, s_server.get_m_iLoginPort(), 20, 3, "reqQ1", "ansQ1");
		// Splitting on a space, "]" and a digit must give exactly three matches, the same as the 3
		// passed after the count 20.
		assertEquals(strOut, 3, strOut.split(" \\]\\d", -1).length - 1);
		assertFalse(strOut, strOut.contains("err"));
	}

	@Test
	public void queuePairsGetTheirOwnAnswers() throws Exception {
		String strOut = run(TestMQSessionQueues.class, HOST, s_server.get_m_iLoginPort(), 20, 3, "reqQ1", "ansQ1");
		// The header must repeat the count 20 and the 3 queue pairs.
		assertTrue(strOut, strOut.contains("Begin: count=20: open queues(sessions)3\n"));
		assertFalse(strOut, strOut.contains("err"));
	}

	@Test
	public void govClientGetsTheEcho() throws Exception {
		String strOut = run(GovClient.class, HOST, s_server.get_m_iLoginPort(), "reqQB", "ansQB", "root", "123456",
				"|2000|hello|");
		// The echoed text must appear exactly twice, each time ending its line.
		assertEquals(strOut, 2, count(strOut, "|2000|hello|\n"));
	}
}
