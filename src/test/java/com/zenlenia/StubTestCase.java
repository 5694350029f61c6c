/*
 * Shared helpers for the tests. start puts a StubMQServer on a random port, and login, open and
 * message build client objects. status reads the server's monitor XML. launch, run and awaitOutput
 * run project programs in separate JVMs and capture their output in temporary files. A child JVM
 * gets this JVM's java binary, library path and class path, so it finds the same native library
 * and classes. Waits are fixed: 120 seconds for run and about 60 for awaitOutput.
 */
package com.zenlenia;

import static org.junit.Assert.assertTrue;

import com.zenlenia.common.XMLCmd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;

import mqserver.StubMQServer;

/** Helpers for tests against the stand-in MQ server, started in-process on free ports. */
public abstract class StubTestCase {

	protected static final String HOST = "127.0.0.1";

	/**
	 * Picks ports from 20000 to 29999 at random and retries on IOException; the 21st failure (i ==
	 * 20) is rethrown. The server is returned so that construction and start fit in one
	 * expression.
	 */
	protected static StubMQServer start(StubMQServer server) throws IOException {
		Random random = new Random();
		for (int i = 0;; i++) {
			try {
				server.start(20000 + random.nextInt(10000));
				return server;
			} catch (IOException ex) {
				if (i == 20)
					throw ex;
			}
		}
	}

	protected static MQServer login(StubMQServer server, String strPassword) throws JMSException {
		MQServer mqServer = new MQServer();
		// The user is always root; only the password varies between callers.
		mqServer.login(HOST, server.get_m_iLoginPort(), "root", strPassword);
		return mqServer;
	}

	protected static MQQueue open(MQServer mqServer, String strQueueName) throws JMSException {
		MQQueue queue = mqServer.createQueue();
		// Every helper-opened queue is in "rw" mode.
		queue.open(strQueueName, "rw");
		return queue;
	}

	protected static MQMessage message(String strBody) {
		MQMessage msg = new MQMessage();
		msg.setMsg(strBody);
		return msg;
	}

	/** The server's monitor status, asked through MQAdmServer. */
	protected static String status(StubMQServer server) throws Exception {
		// Connects to the login port, sends monitor with value='all', reads the reply and logs out
		// before returning the status XML.
		MQAdmServer admServer = new MQAdmServer();
		admServer.set_m_strServerIP(HOST);
		admServer.set_m_iServerPort(server.get_m_iLoginPort());
		admServer.connect();
		admServer.sendCmd(XMLCmd.command("monitor", "value='all'"));
		admServer.recvRespond();
		admServer.logout();
		return admServer.get_m_xmlServerStatus();
	}

	protected static String depth(String strQueueName, int iDepth) {
		// Builds the fragment the status XML is searched for; depth("reqQ1", 3) gives key='reqQ1'
		// value='3'.
		return "key='" + strQueueName + "' value='" + iDepth + "'";
	}

	/** Starts a program of the project in its own JVM, its output going to the file. */
	protected static Process launch(File output, Class<?> program, Object... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(program.getName());
		for (Object arg : args)
			command.add(String.valueOf(arg));
		// stderr is merged into the same file, so assertions see everything the program prints.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
	}

	/** Runs a program to its end and gives what it printed. */
	protected static String run(Class<?> program, Object... args) throws Exception {
		File output = File.createTempFile("run", ".log");
		output.deleteOnExit();
		Process process = launch(output, program, args);
		// The test fails if the program is still running after 120 seconds.
		assertTrue(program.getName() + " did not end", process.waitFor(120, TimeUnit.SECONDS));
		return read(output);
	}

	protected static String read(File output) throws IOException {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(output.toPath()));
	}

	/** Waits until the output holds strText. */
	protected static String awaitOutput(File output, String strText) throws Exception {
		// Polls every 100 ms up to 600 times, about 60 seconds, then asserts, using the whole
		// output as the failure message.
		for (int i = 0; i < 600 && !read(output).contains(strText); i++)
			Thread.sleep(100);
		assertTrue(read(output), read(output).contains(strText));
		return read(output);
	}

	protected static int count(String strText, String strPart) {
		// Pattern.quote makes strPart literal, and limit -1 keeps trailing empty pieces; "a|b|"
		// with "|" splits into three pieces, giving 2.
		return strText.split(java.util.regex.Pattern.quote(strPart), -1).length - 1;
	}
}
