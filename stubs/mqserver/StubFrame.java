/*
 * Part of the stand-in MQ server (not the real server): the 28-byte frame head, read and written
 * through the client's own MQMsgHead so that both ends share one layout.
 */
package mqserver;

import com.zenlenia.MQMsgHead;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.JMSException;

class StubFrame extends MQMsgHead {

	static final byte GET = MQ_MSG_TYPE_REQDATA;
	static final byte DATA = MQ_MSG_TYPE_DATA;
	static final byte ACK = MQ_MSG_TYPE_ACK;
	static final byte COMMAND = MQ_MSG_TYPE_COMMAND;
	static final byte COMMAND_ACK = MQ_MSG_TYPE_COMMAND_ACK;
	static final byte PEEK = MQ_MSG_TYPE_PEEK_DATA;
	static final byte ANSWER = MQ_MSG_TYPE_ANSWER;

	static StubFrame read(DataInputStream in) throws JMSException {
		StubFrame frame = new StubFrame();
		frame.recv(in);
		return frame;
	}

	static void write(DataOutputStream out, byte iType, int iLength, int iID, int iCode) throws JMSException {
		StubFrame frame = new StubFrame();
		frame.m_iType = iType;
		frame.m_iMsgLength = iLength;
		frame.m_iID = iID;
		frame.m_iCode = iCode;
		frame.send(out);
	}

	/** Sends an XML answer: the frame, then the text as its body. */
	static void writeText(DataOutputStream out, String strXML) throws JMSException, IOException {
		byte[] bs = strXML.getBytes();
		write(out, COMMAND_ACK, bs.length, 0, 0);
		out.write(bs);
		out.flush();
	}

	/** Reads the command text that follows this frame, without its closing 0 byte. */
	String readText(DataInputStream in) throws IOException {
		byte[] bs = new byte[m_iMsgLength];
		in.readFully(bs);
		int iLength = bs.length;
		while (iLength > 0 && bs[iLength - 1] == 0)
			iLength--;
		return new String(bs, 0, iLength);
	}

	byte type() {
		return m_iType;
	}

	int length() {
		return m_iMsgLength;
	}

	int id() {
		return m_iID;
	}

	int timeout() {
		return m_iTimeOut;
	}

	int code() {
		return m_iCode;
	}
}
