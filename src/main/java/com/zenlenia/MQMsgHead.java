/*
 * Holds a 28-byte control header with a type code, length, ID, timeout, result code and four
 * single data bytes, and moves it over data streams. send writes the fields in a fixed order, and
 * recv reads 28 bytes back at the matching offsets, so the two must change together. The
 * constructor presets head length 28, version 1, BOP -1 and the largest possible timeout. Stream
 * failures become JMSException, and a socket timeout while receiving is reported as a queue-get
 * timeout.
 */
package com.zenlenia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;

import javax.jms.JMSException;

public class MQMsgHead implements Serializable {

	/**
	 * Values stored in m_iType to tell request, data, info, ack, command, peek and answer headers
	 * apart.
	 */
	protected static final byte MQ_MSG_TYPE_REQDATA = 0;

	protected static final byte MQ_MSG_TYPE_DATA = 1;

	protected static final byte MQ_MSG_TYPE_INFO = 2;

	protected static final byte MQ_MSG_TYPE_ACK = 3;

	protected static final byte MQ_MSG_TYPE_ACK_AND_CLOSEQUEUE = 4;

	protected static final byte MQ_MSG_TYPE_COMMAND = 5;

	protected static final byte MQ_MSG_TYPE_COMMAND_ACK = 6;

	protected static final byte MQ_MSG_TYPE_PEEK_DATA = 7;

	protected static final byte MQ_MSG_TYPE_ANSWER = 10;

	protected byte m_iBOP;

	protected byte m_iType;

	protected byte m_iVersion;

	protected byte m_iHeadLength;

	protected int m_iMsgLength;

	protected int m_iID;

	protected int m_iTimeOut;

	protected int m_iCode;

	protected byte m_iData1;

	protected byte m_iData2;

	protected byte m_iData3;

	protected byte m_iData4;

	protected int m_iReserved;

	/**
	 * Writes 4 single bytes, 4 ints, 4 single bytes and 1 int, which is 28 bytes and matches
	 * m_iHeadLength. Any failure becomes a JMSException with code E3157.
	 */
	protected void send(DataOutputStream out)
	   throws JMSException {
	try {
	    out.writeByte(m_iBOP);
	    out.writeByte(m_iType);
	    out.writeByte(m_iVersion);
	    out.writeByte(m_iHeadLength);
	    out.writeInt(m_iMsgLength);
	    out.writeInt(m_iID);
	    out.writeInt(m_iTimeOut);
	    out.writeInt(m_iCode);
	    out.writeByte(m_iData1);
	    out.writeByte(m_iData2);
	    out.writeByte(m_iData3);
	    out.writeByte(m_iData4);
	    out.writeInt(m_iReserved);
	    out.flush();
	} catch (Exception ee) {
	    throw new JMSException("send msgHead:" + ee.toString(), MQCode.E3157ChannelRemoteClosedAndSendLessData);
	}
	    }

	protected void recv(DataInputStream in)
	   throws JMSException {
	try {
	    // Same layout as send: bytes 0-3 are single-byte fields, 4-19 are four ints, 20-23 are the
	    // data bytes and 24-27 is the reserved int.
	    byte b[] = new byte[28];
	    in.readFully(b);
	    m_iBOP = b[0];
	    m_iType = b[1];
	    m_iVersion = b[2];
	    m_iHeadLength = b[3];
	    m_iMsgLength = MQGlobal.getInt(b[4], b[5], b[6], b[7]);
	    m_iID = MQGlobal.getInt(b[8], b[9], b[10], b[11]);
	    m_iTimeOut = MQGlobal.getInt(b[12], b[13], b[14], b[15]);
	    m_iCode = MQGlobal.getInt(b[16], b[17], b[18], b[19]);
	    m_iData1 = b[20];
	    m_iData2 = b[21];
	    m_iData3 = b[22];
	    m_iData4 = b[23];
	    m_iReserved = MQGlobal.getInt(b[24], b[25], b[26], b[27]);
	} catch (SocketTimeoutException ex) {
	    throw new JMSException(":" + ex.toString(), MQCode.E3011QueueGetTimeOut);
	} catch (Exception ee) {
	    throw new JMSException("recv msgHead:" + ee.toString(), MQCode.E3156ChannelRemoteClosedAndRecvLessData);
	}
	    }

	/**
	 * m_iType and m_iMsgLength are not set here and start at zero.
	 */
	public MQMsgHead() {
	m_iBOP = -1;
	m_iCode = 0;
	m_iData1 = 0;
	m_iData2 = 0;
	m_iData3 = 0;
	m_iData4 = 0;
	m_iHeadLength = 28;
	m_iID = 0;
	m_iReserved = 0;
	// Integer.MAX_VALUE as the default timeout, the same value MQMessage uses for MQ_INFINITY.
	m_iTimeOut = Integer.MAX_VALUE;
	m_iVersion = 1;
	    }
	
	public String toString()
	    {
		String toMsg = "MQMsgHead[" + "m_iCode=" + m_iCode + ", "
				+ "m_iMsgLength=" + m_iMsgLength + ", " 
				+ "m_iID=" + m_iID + ", "
				+ "m_iType=" + m_iType + ", "
				+ "m_iTimeOut=" + m_iTimeOut;
		return toMsg;
	}



   }
