/*
 * Part of the stand-in MQ server (not the real server): one connection on the data port, as
 * MQQueue and a TopicQueue opened "w" use it. Commands: openQueue, subscribe (publishing), and
 * transaction begin/commit/rollback; then put, get and peek frames, and the getter's answer.
 */
package mqserver;

import com.zenlenia.MQCode;
import com.zenlenia.MQMessage;
import com.zenlenia.common.MQXMLParser;
import com.zenlenia.common.XMLCmd;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

class DataConnection {

	private final StubMQServer m_server;
	private final DataInputStream m_in;
	private final DataOutputStream m_out;
	private StubQueue m_queue;
	private String m_strTopic;
	private boolean m_bTransaction;
	private final List<StubMessage> m_puts = new ArrayList<StubMessage>();
	private final List<StubMessage> m_gets = new ArrayList<StubMessage>();
	/** The last message got here that waits for MQ_ANSWER_TYPE_PROCESSED. */
	private StubMessage m_answerMsg;

	DataConnection(StubMQServer server, DataInputStream in, DataOutputStream out) {
		m_server = server;
		m_in = in;
		m_out = out;
	}

	void serve() throws Exception {
		for (;;) {
			StubFrame frame = StubFrame.read(m_in);
			switch (frame.type()) {
			case StubFrame.COMMAND:
				MQXMLParser parser = new MQXMLParser();
				parser.parse(frame.readText(m_in));
				command(parser);
				break;
			case StubFrame.DATA:
				put(frame);
				break;
			case StubFrame.GET:
			case StubFrame.PEEK:
				get(frame);
				break;
			case StubFrame.ANSWER:
				if (m_answerMsg != null)
					m_answerMsg.answered(frame.code());
				m_answerMsg = null;
				break;
			default:
				// the putter's last ack of MQ_ANSWER_TYPE_SYNCHRONIZED
				m_in.skipBytes(frame.length());
			}
		}
	}

	/** The answer form that MQQueue.parseXMLCmdAndPerform and TopicQueue read. */
	static String answer(String strName, String strError) {
		return "<MQServer><return name='" + strName + "'><param name='error' value='" + strError
				+ "'/></return></MQServer>";
	}

	private void command(MQXMLParser parser) throws Exception {
		String strName = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "name");
		String strQueue = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "queueName");
		String strError = MQCode.OK;
		if ("openQueue".equals(strName) || "subscribe".equals(strName)) {
			if (!m_server.isVerified(parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "verifyData")))
				strError = MQCode.E3020VerifyData;
			else if ("subscribe".equals(strName))
				m_strTopic = strQueue;
			else if ((m_queue = m_server.getQueue(strQueue)) == null)
				strError = MQCode.E3001QueueNotExist;
		} else if ("transaction".equals(strName)) {
			strQueue = parser.getAttributeValue(XMLCmd.MQSERVER_COMMAND, "value");
			if ("commit".equals(strQueue)) {
				for (StubMessage msg : m_puts)
					m_server.deliver(m_queue, msg);
			} else if ("rollback".equals(strQueue)) {
				m_queue.putBack(m_gets);
			}
			m_bTransaction = "begin".equals(strQueue);
			m_puts.clear();
			m_gets.clear();
		} else {
			strError = MQCode.E3202CmdCannotPerform;
		}
		StubMQServer.log("data", strName, strQueue, strError);
		StubFrame.writeText(m_out, answer(strName, strError));
	}

	/** Stores the message (or publishes it, on a publishing connection), then answers by its answer type. */
	private void put(StubFrame frame) throws Exception {
		StubMessage msg = StubMessage.read(m_in, frame.length(), m_server.nextMsgID());
		if (m_strTopic != null) {
			m_server.publish(m_strTopic, msg);
			StubFrame.write(m_out, StubFrame.ACK, 0, 0, 0);
			return;
		}
		if (m_bTransaction)
			m_puts.add(msg);
		else
			m_server.deliver(m_queue, msg);
		StubFrame.write(m_out, StubFrame.ACK, 0, msg.get_m_iMsgID(), 0);
		switch (msg.get_m_iAnswerType()) {
		case MQMessage.MQ_ANSWER_TYPE_ARRIVEQUEUE:
		case MQMessage.MQ_ANSWER_TYPE_LOCALQUEUE:
			StubFrame.write(m_out, StubFrame.ANSWER, 0, msg.get_m_iMsgID(), 0);
			break;
		case MQMessage.MQ_ANSWER_TYPE_FETCHED:
			msg.awaitFetched();
			StubFrame.write(m_out, StubFrame.ANSWER, 0, msg.get_m_iMsgID(), 0);
			break;
		case MQMessage.MQ_ANSWER_TYPE_PROCESSED:
			StubFrame.write(m_out, StubFrame.ANSWER, 0, msg.get_m_iMsgID(), msg.awaitAnswer());
			break;
		case MQMessage.MQ_ANSWER_TYPE_SYNCHRONIZED:
			msg.awaitFetched();
			StubFrame.write(m_out, StubFrame.ACK, 0, msg.get_m_iMsgID(), 0);
			break;
		}
	}

	/**
	 * A get (selector: pattern, 0, filter, 0) or a peek (selector: filter, pattern); 3011 or 3013
	 * when nothing comes in time.
	 */
	private void get(StubFrame frame) throws Exception {
		boolean bGet = frame.type() == StubFrame.GET;
		StubMessage pattern = null, filter = null;
		if (frame.length() > 0) {
			if (bGet) {
				pattern = StubMessage.readHead(m_in);
				m_in.readByte();
				filter = StubMessage.readHead(m_in);
				m_in.readByte();
			} else {
				filter = StubMessage.readHead(m_in);
				pattern = StubMessage.readHead(m_in);
			}
		}
		StubMessage msg = m_queue.take(frame.id(), pattern, filter, frame.timeout(), bGet);
		if (msg == null) {
			StubFrame.write(m_out, StubFrame.ACK, 0, 0,
					Integer.parseInt(bGet ? MQCode.E3011QueueGetTimeOut : MQCode.E3013QueuePeekTimeOut));
			return;
		}
		if (bGet) {
			if (m_bTransaction)
				m_gets.add(msg);
			msg.fetched();
			if (msg.get_m_iAnswerType() == MQMessage.MQ_ANSWER_TYPE_PROCESSED)
				m_answerMsg = msg;
		}
		msg.send(m_out);
	}
}
