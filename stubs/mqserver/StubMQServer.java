/*
 * Stand-in for the MQ server that the com.zenlenia client library talks to. It is not that server:
 * it keeps its queues in memory, knows one user, and answers only what the client classes send,
 * in their own wire format (MQMsgHead frames, MQMessage heads, XML commands).
 *
 * Ports, all on 127.0.0.1: the login port, the data port (login port + 1) and the publisher port
 * (login port + 4). One thread a connection; one line on stdout for each command it answers.
 *
 * usage: StubMQServer <loginPort> <user> <password> [queue ...] [--backup host:port]
 */
package mqserver;

import com.zenlenia.MQCode;
import com.zenlenia.MQGlobal;
import com.zenlenia.common.MQXMLParser;
import com.zenlenia.common.XMLCmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StubMQServer {

	public static final int DATA_PORT_OFFSET = 1;
	public static final int PUBLISHER_PORT_OFFSET = 4;
	static final String SERVER_NAME = "StubMQ";
	static final InetAddress LOCALHOST = InetAddress.getLoopbackAddress();

	private static final int LOGIN = 0, DATA = 1, PUBLISHER = 2;

	private final String m_strUserName;
	private final String m_strPassword;
	private String m_strBackupDispatcherIP;
	private int m_iBackupDispatcherPort;
	private int m_iLoginPort;

	private final ConcurrentHashMap<String, StubQueue> m_queues = new ConcurrentHashMap<String, StubQueue>();
	private final Set<String> m_verifyData = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final AtomicInteger m_iLastMsgID = new AtomicInteger();
	private final List<ServerSocket> m_listeners = new ArrayList<ServerSocket>();
	private final List<Thread> m_acceptors = new ArrayList<Thread>();
	private final ConcurrentHashMap<String, List<DataOutputStream>> m_subscribers =
			new ConcurrentHashMap<String, List<DataOutputStream>>();
	private final Set<Socket> m_sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("usage: StubMQServer <loginPort> <user> <password> [queue ...] [--backup host:port]");
			return;
		}
		List<String> queues = new ArrayList<String>();
		String strBackup = null;
		for (int i = 3; i < args.length; i++) {
			if ("--backup".equals(args[i]))
				strBackup = args[++i];
			else
				queues.add(args[i]);
		}
		StubMQServer server = new StubMQServer(args[1], args[2], queues.toArray(new String[0]));
		if (strBackup != null)
			server.setBackupDispatcher(strBackup.substring(0, strBackup.lastIndexOf(':')),
					Integer.parseInt(strBackup.substring(strBackup.lastIndexOf(':') + 1)));
		server.start(Integer.parseInt(args[0]));
		System.out.println("StubMQServer listening on " + args[0]);
		Thread.currentThread().join();
	}

	public StubMQServer(String strUserName, String strPassword, String... queues) {
		m_strUserName = strUserName;
		m_strPassword = strPassword;
		for (String strQueue : queues)
			createQueue(strQueue);
	}

	/** The address handed out to clients whose login finds this server gone. */
	public void setBackupDispatcher(String strIP, int iPort) {
		m_strBackupDispatcherIP = strIP;
		m_iBackupDispatcherPort = iPort;
	}

	/** Listens on the three ports; if one is taken, none stays open and start may be called again. */
	public void start(int iLoginPort) throws IOException {
		m_iLoginPort = iLoginPort;
		try {
			listen(iLoginPort, LOGIN);
			listen(iLoginPort + DATA_PORT_OFFSET, DATA);
			listen(iLoginPort + PUBLISHER_PORT_OFFSET, PUBLISHER);
		} catch (IOException ex) {
			closeListeners();
			throw ex;
		}
	}

	public int get_m_iLoginPort() {
		return m_iLoginPort;
	}

	/** Returns once nothing accepts: until its accept thread ends, a closed listener can still take a connection. */
	private void closeListeners() {
		synchronized (m_listeners) {
			for (ServerSocket listener : m_listeners)
				close(listener);
			m_listeners.clear();
			for (Thread acceptor : m_acceptors) {
				try {
					acceptor.join();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
			m_acceptors.clear();
		}
	}

	public void stop() {
		closeListeners();
		for (Socket socket : m_sockets)
			close(socket);
		for (StubQueue queue : m_queues.values())
			queue.close();
	}

	private void listen(int iPort, final int iKind) throws IOException {
		final ServerSocket listener = new ServerSocket();
		synchronized (m_listeners) {
			m_listeners.add(listener);
		}
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(LOCALHOST, iPort));
		Thread acceptor = daemon(new Runnable() {
			public void run() {
				try {
					for (;;) {
						final Socket socket = listener.accept();
						m_sockets.add(socket);
						daemon(new Runnable() {
							public void run() {
								serve(socket, iKind);
							}
						});
					}
				} catch (IOException ex) {
					// stopped
				}
			}
		});
		synchronized (m_listeners) {
			m_acceptors.add(acceptor);
		}
	}

	private static Thread daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void serve(Socket socket, int iKind) {
		try {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			if (iKind == LOGIN)
				serveLogin(in, out);
			else if (iKind == DATA)
				new DataConnection(this, in, out).serve();
			else
				serveSubscriber(in, out);
		} catch (Exception ex) {
			// the client went away, or the server stopped
		} finally {
			close(socket);
			m_sockets.remove(socket);
		}
	}

	private static void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ex) {
		}
	}

	private void serveLogin(DataInputStream in, DataOutputStream out) throws Exception {
		for (;;) {
			MQXMLParser parser = readCommand(in);
			String strName = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "name");
			String strError = MQCode.OK, strReply = null, strWhat = "";
			if ("verifyUser".equals(strName)) {
				strWhat = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "userName");
				if (!m_strUserName.equals(strWhat))
					strError = MQCode.E3021UserNotExisted;
				else if (!m_strPassword.equals(parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "password")))
					strError = MQCode.E3031PasswordError;
				else
					strReply = verifyUser();
			} else if ("createQueue".equals(strName)) {
				strWhat = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "queueName");
				if (!createQueue(strWhat))
					strError = MQCode.E3003QueueExisted;
			} else if ("monitor".equals(strName)) {
				strReply = XMLCmd.returnACDATA(strName, status());
			} else {
				strError = MQCode.E3202CmdCannotPerform;
			}
			if (strReply == null)
				strReply = XMLCmd.returnError(strName, strError);
			log("login", strName, strWhat, strError);
			StubFrame.writeText(out, strReply);
		}
	}

	static MQXMLParser readCommand(DataInputStream in) throws Exception {
		StubFrame frame = StubFrame.read(in);
		MQXMLParser parser = new MQXMLParser();
		parser.parse(frame.readText(in));
		return parser;
	}

	static void log(String strPort, String strCommand, String strWhat, String strError) {
		System.out.println(strPort + ": " + strCommand + " " + strWhat + " -> " + strError);
	}

	/** The version 2.0 answer that MQServer reads: a fresh verifyData and where the other ports are. */
	private String verifyUser() {
		String strVerifyData = UUID.randomUUID().toString();
		m_verifyData.add(strVerifyData);
		String strReply = XMLCmd.return5("verifyUser", "verifyData", strVerifyData,
				"ip", String.valueOf(MQGlobal.getInt(LOCALHOST.getAddress())),
				"port", String.valueOf(m_iLoginPort + DATA_PORT_OFFSET),
				"publisherIP", LOCALHOST.getHostAddress(),
				"publisherPort", String.valueOf(m_iLoginPort + PUBLISHER_PORT_OFFSET));
		strReply = MQGlobal.replace(strReply, "<MQServer ", "<MQServer name='" + SERVER_NAME + "' ");
		if (m_strBackupDispatcherIP != null)
			strReply = MQGlobal.replace(strReply, " verifyData=", " backupDispatcherIP='" + m_strBackupDispatcherIP
					+ "' backupDispatcherPort='" + m_iBackupDispatcherPort + "' verifyData=");
		return strReply;
	}

	boolean isVerified(String strVerifyData) {
		return m_verifyData.contains(strVerifyData);
	}

	private boolean createQueue(String strName) {
		return m_queues.putIfAbsent(strName, new StubQueue(strName)) == null;
	}

	StubQueue getQueue(String strName) {
		return m_queues.get(strName);
	}

	/** Each queue with its depth. */
	private String status() {
		Hashtable<String, Integer> depths = new Hashtable<String, Integer>();
		for (StubQueue queue : m_queues.values())
			depths.put(queue.m_strName, queue.depth());
		return MQGlobal.printHashtable(depths, "queues", 0);
	}

	int nextMsgID() {
		return m_iLastMsgID.incrementAndGet();
	}

	/** Stores a message on its queue and hands it to every subscriber of that name. */
	void deliver(StubQueue queue, StubMessage msg) {
		queue.put(msg);
		publish(queue.m_strName, msg);
	}

	void publish(String strTopic, StubMessage msg) {
		List<DataOutputStream> outs = m_subscribers.get(strTopic);
		if (outs == null)
			return;
		for (DataOutputStream out : outs) {
			try {
				synchronized (out) {
					msg.send(out);
				}
			} catch (Exception ex) {
				outs.remove(out);
			}
		}
	}

	/** The publisher port: one subscribe, then pushed messages; what the subscriber sends back is dropped. */
	private void serveSubscriber(DataInputStream in, DataOutputStream out) throws Exception {
		MQXMLParser parser = readCommand(in);
		String strName = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "name");
		String strTopic = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "queueName");
		String strError = isVerified(parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "verifyData"))
				? MQCode.OK : MQCode.E3020VerifyData;
		log("publisher", strName, strTopic, strError);
		StubFrame.writeText(out, DataConnection.answer(strName, strError));
		if (!MQCode.OK.equals(strError))
			return;
		m_subscribers.putIfAbsent(strTopic, new CopyOnWriteArrayList<DataOutputStream>());
		List<DataOutputStream> outs = m_subscribers.get(strTopic);
		outs.add(out);
		try {
			for (;;)
				in.skipBytes(StubFrame.read(in).length());
		} finally {
			outs.remove(out);
		}
	}
}
