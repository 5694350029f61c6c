/*
 * Part of the stand-in MQ server (not the real server): one stored message. The 95-byte head is
 * read and written back through the client's own MQMessage, so it is kept as it came; only the
 * msgID is the server's. The body is never looked inside.
 */
package mqserver;

import com.zenlenia.MQMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.JMSException;

class StubMessage extends MQMessage {

	private boolean m_bFetched;
	private boolean m_bAnswered;
	private int m_iAnswerCode;

	static StubMessage readHead(DataInputStream in) throws JMSException {
		StubMessage msg = new StubMessage();
		msg.recvHead(in);
		return msg;
	}

	/** Reads head and body of a put whose frame said iFrameLength bytes follow. */
	static StubMessage read(DataInputStream in, int iFrameLength, int iMsgID) throws JMSException, IOException {
		StubMessage msg = readHead(in);
		msg.m_pMsg = new byte[iFrameLength - MQMessageSize];
		in.readFully(msg.m_pMsg);
		msg.m_iMsgID = iMsgID;
		return msg;
	}

	void send(DataOutputStream out) throws JMSException, IOException {
		StubFrame.write(out, StubFrame.DATA, MQMessageSize + m_pMsg.length, m_iMsgID, 0);
		sendHead(out);
		out.write(m_pMsg);
		out.flush();
	}

	/**
	 * True when the message has the wanted correlID (0: any) and meets the selector: each field of
	 * filter holds an operator (for the byte fields, in its first byte) that compares this
	 * message's field with the same field of pattern.
	 */
	boolean matches(int iCorrelID, StubMessage pattern, StubMessage filter) {
		if (iCorrelID != 0 && iCorrelID != m_iCorrelID)
			return false;
		if (filter == null)
			return true;
		return holds(filter.m_iCorrelID, Integer.compare(m_iCorrelID, pattern.m_iCorrelID))
			&& holds(filter.m_iGroupID, Integer.compare(m_iGroupID, pattern.m_iGroupID))
			&& holds(filter.m_iGroupSeq, Integer.compare(m_iGroupSeq, pattern.m_iGroupSeq))
			&& holds(filter.m_iSourceServerIP[0], compare(m_iSourceServerIP, pattern.m_iSourceServerIP, false))
			&& holds(filter.m_iClientIP[0], compare(m_iClientIP, pattern.m_iClientIP, false))
			&& holds(filter.m_cSourceServerName[0], compare(m_cSourceServerName, pattern.m_cSourceServerName, true))
			&& holds(filter.m_cSourceQueueName[0], compare(m_cSourceQueueName, pattern.m_cSourceQueueName, true))
			&& holds(filter.m_cClientName[0], compare(m_cClientName, pattern.m_cClientName, true));
	}

	private static boolean holds(int iOperator, int iCompare) {
		switch (iOperator) {
		case 1:
			return iCompare == 0;
		case 2:
			return iCompare != 0;
		case 3:
			return iCompare > 0;
		case 4:
			return iCompare >= 0;
		case 5:
			return iCompare < 0;
		case 6:
			return iCompare <= 0;
		default:
			return true;
		}
	}

	/** Unsigned byte order; names end at their first 0 byte. */
	private static int compare(byte[] a, byte[] b, boolean bName) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i])
				return (a[i] & 0xFF) - (b[i] & 0xFF);
			if (bName && a[i] == 0)
				break;
		}
		return 0;
	}

	synchronized void fetched() {
		m_bFetched = true;
		notifyAll();
	}

	synchronized void answered(int iCode) {
		m_iAnswerCode = iCode;
		m_bAnswered = true;
		notifyAll();
	}

	synchronized void awaitFetched() throws InterruptedException {
		while (!m_bFetched)
			wait();
	}

	synchronized int awaitAnswer() throws InterruptedException {
		while (!m_bAnswered)
			wait();
		return m_iAnswerCode;
	}
}
