/*
 * Part of the stand-in MQ server (not the real server): one queue, held in memory, oldest first.
 */
package mqserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class StubQueue {

	final String m_strName;
	private final LinkedList<StubMessage> m_messages = new LinkedList<StubMessage>();
	private boolean m_bClosed;

	StubQueue(String strName) {
		m_strName = strName;
	}

	synchronized void put(StubMessage msg) {
		m_messages.add(msg);
		notifyAll();
	}

	/** Puts messages taken inside a rolled back transaction back in front, in their order. */
	synchronized void putBack(List<StubMessage> msgs) {
		m_messages.addAll(0, msgs);
		notifyAll();
	}

	synchronized int depth() {
		return m_messages.size();
	}

	synchronized void close() {
		m_bClosed = true;
		notifyAll();
	}

	/**
	 * The oldest message that matches, waiting up to iWaitSeconds for one (0 or less: no wait);
	 * removed from the queue when bRemove. Null when none came in time.
	 */
	synchronized StubMessage take(int iCorrelID, StubMessage pattern, StubMessage filter, int iWaitSeconds,
			boolean bRemove) throws InterruptedException {
		long lDeadline = System.currentTimeMillis() + Math.max(iWaitSeconds, 0) * 1000L;
		for (;;) {
			for (Iterator<StubMessage> it = m_messages.iterator(); it.hasNext();) {
				StubMessage msg = it.next();
				if (msg.matches(iCorrelID, pattern, filter)) {
					if (bRemove)
						it.remove();
					return msg;
				}
			}
			long lLeft = lDeadline - System.currentTimeMillis();
			if (lLeft <= 0 || m_bClosed)
				return null;
			wait(lLeft);
		}
	}
}
