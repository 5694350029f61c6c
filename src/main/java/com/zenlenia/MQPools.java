/*
 * Builds per-queue pools of MQQueue objects from the "mqserver" resource bundle and lends those
 * queues to callers. getHandle lazily creates the instance it keeps: the constructor reads server
 * settings and one QueuePool per configured index into static tables, then makePool logs in once
 * and opens each pool's minimum number of queues. Callers borrow with getConnection and return
 * with closeConnection under the same queue name, which makes the queue free again and wakes
 * waiting borrowers.
 */
package com.zenlenia;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.jms.JMSException;

public class MQPools implements Serializable {

	private static final String CONFIG_BUNDLE_NAME = "mqserver";

	public static void main(String[] args) {
		new MQPools();

	}
	public static int m_iTimeOut = 20;

	private MQPools() {
		ResourceBundle configBundle;
		int nCount;

		configBundle = getConfigInfo();
		m_strDefaultQueueName = configBundle.getString("defaultQueueName").trim();
		try {
			nCount = Integer.parseInt(configBundle.getString("TotalNumber"));
			this.isDebug = Short.parseShort(configBundle.getString("debug"));
			m_strPassword = configBundle.getString("password");
			m_strServerIP = configBundle.getString("serverIP");
			m_iServerPort = Integer.parseInt(configBundle.getString("serverPort"));
			m_strUser = configBundle.getString("user");

			if ((configBundle.getString("timeout") != null) && !"".equals(configBundle.getString("timeout"))) {
				m_iTimeOut = Integer.parseInt(configBundle.getString("timeout"));
			}
		} catch (Exception ne) {
			System.out.println(ne.getMessage());
			// Any missing or unparsable key in the block above leaves nCount at 0, so no pools are
			// built.
			nCount = 0;
		}
		int i;
		String openmode = "rw";
		// Keys are suffixed by index from 0, e.g. TotalNumber=2 reads queue0 and queue1; a size of
		// 0 or less keeps the pool default of 1.
		for (i = 0; i < nCount; i++) {
			QueuePool queuePool = new QueuePool();
			int minsize = Integer.parseInt(configBundle.getString(("minsize" + Integer.toString(i))).trim());
			int maxsize = Integer.parseInt(configBundle.getString(("maxsize" + Integer.toString(i))).trim());
			String queuename = configBundle.getString(("queue" + Integer.toString(i))).trim();
			openmode = configBundle.getString(("openmode" + Integer.toString(i))).trim();
			if (minsize > 0)
				queuePool.m_iPoolMinSize = minsize;
			if (maxsize > 0)
				queuePool.m_iPoolMaxSize = maxsize;
			if (queuename == null || "".equals(queuename)) {
				System.out.print("queue name is null");
			}
			if (openmode == null || "".equals(openmode)) {
				System.out.print("open mode is null");
			}
			queuePool.m_strOpenMode = openmode;
			queuePool.m_strQ = queuename;
			// A repeated queue name replaces the pool stored for the earlier index.
			m_htQPools.put(queuename, queuePool);

		}

	}

	/**
	 * If makePool throws, m_handler is already assigned, so later calls return that instance
	 * without logging in again.
	 */
	public static synchronized MQPools getHandle() {
		try {
			if (m_handler == null)
				init();
		} catch (JMSException ex) {
			System.out.print("Error in initializing the MQPool.\n");
			ex.printStackTrace();
		}
		return m_handler;
	}

	private static synchronized void init() throws JMSException {
		if (m_handler != null)
			return;
		m_handler = new MQPools();
		m_handler.makePool();
	}

	class QueuePool {
		public String m_strQ;
		public String m_strOpenMode = "rw";
		public int m_iPoolMinSize = 1;
		public int m_iPoolMaxSize = 1;
		/**
		 * Both tables map each MQQueue to itself and serve as sets of free and lent queues.
		 */
		private Hashtable freeConnections = new Hashtable();
		private Hashtable usedConnections = new Hashtable();
		/**
		 * Because the lock is the pool itself, wait inside the synchronized getConnection releases
		 * the pool's monitor, letting closeConnection run and notify.
		 */
		private Object lockObject = this;

		public MQServer m_server;

		private void makePool(MQServer server) {
			m_server = server;
			openQueue(m_iPoolMinSize);
		}

		/**
		 * Stops at the first null queue; a JMSException ends the loop, while queues already opened
		 * stay free.
		 */
		private void openQueue(int iSize) {
			try {
				for (int i = 0; i < iSize; i++) {
					MQQueue q = m_server.createQueue();
					if (q == null) {
						System.out.println("can not make connection pools, count=" + i);
						break;
					}
					q.open(m_strQ, m_strOpenMode);
					freeConnections.put(q, q);
				}
			} catch (JMSException ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * With none free, opens one more if fewer than max are lent, else waits up to one second;
		 * e.g. max 2 with two lent returns a queue only if one is closed during the wait,
		 * otherwise null.
		 */
		public synchronized MQQueue getConnection() {

			MQQueue conn = null;

			if (freeConnections.size() <= 0) {
				if (usedConnections.size() < m_iPoolMaxSize) {
					openQueue(1);
				} else {
					// pool is exhausted: wait up to one second for a connection to be released
					synchronized (lockObject) {
						try {
							lockObject.wait(1000);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
							Thread.currentThread().interrupt();
						}
					}
				}
			}

			if (freeConnections.size() > 0) {
				// Takes whatever element the enumeration yields first, with no ordering.
				conn = (MQQueue) freeConnections.elements().nextElement();
				freeConnections.remove(conn);
				usedConnections.put(conn, conn);
				return conn;
			}

			return conn;
		}

		/**
		 * Ignores null and queues that are not lent, and returns true in every case.
		 */
		public synchronized boolean closeConnection(MQQueue conn) {
			boolean bOK = true;
			if (conn != null) {
				// contains checks values, which here equal the keys.
				if ((usedConnections.contains(conn))) {
					usedConnections.remove(conn);
					freeConnections.put(conn, conn);
					synchronized (lockObject) {
						lockObject.notifyAll();    
					}
				}
			}
			return bOK;
		}

	}

	private ResourceBundle getConfigInfo() {
		return ResourceBundle.getBundle(CONFIG_BUNDLE_NAME);

	}

	private static int POOLSIZE = 10;

	private static String m_strDefaultQueueName;

	private static String m_strServerIP;
	private static int m_iServerPort;
	private static String m_strUser;
	private static String m_strPassword;

	private static Hashtable m_htQPools = new Hashtable();

	private static MQPools m_handler = null;

	public short isDebug = 0; 

	private MQServer m_server;

	private void makePool() throws JMSException {
		m_server = new MQServer();
		m_server.login(m_strServerIP, m_iServerPort, m_strUser, m_strPassword);
		// Every pool shares the one logged-in server.
		for (Enumeration en = m_htQPools.elements(); en.hasMoreElements();)
			((QueuePool) en.nextElement()).makePool(m_server);
	}

	public MQQueue getConnection(String strQueueName) {
		// A name with no configured pool makes get return null, so this call throws
		// NullPointerException.
		return ((QueuePool) m_htQPools.get(strQueueName)).getConnection();
	}

	public boolean closeConnection(String strQueueName, MQQueue conn) {
		return ((QueuePool) m_htQPools.get(strQueueName)).closeConnection(conn);
	}
}
