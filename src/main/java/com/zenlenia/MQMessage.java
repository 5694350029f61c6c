/*
 * Holds one queue message as a fixed 95-byte binary header plus a separate byte body, and moves
 * the header over data streams. recvHead reads exactly 95 bytes and splits them into the header
 * fields at fixed offsets. sendHead writes the same fields in the same order, so both must stay in
 * step with those offsets and with the array sizes that init allocates. setMsg keeps m_iMsgLength
 * equal to the body length, and the name and IP setters copy into the preallocated arrays instead
 * of replacing them. Stream failures surface as JMSException carrying an MQCode value.
 */
package com.zenlenia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.net.SocketTimeoutException;

import javax.jms.JMSException;

public class MQMessage implements Serializable {

	   /**
	    * Equal to Integer.MAX_VALUE; init uses it as the default lifetime, and get_m_iPutTimeOut
	    * returns the same field.
	    */
	   public static final int MQ_INFINITY=0x7FFFFFFF;
	/**
	 * Sum of the field widths sendHead writes: 2+2+4+4+4 + 4+4+4+4+4 + 8+8+8 + 4 + 4 single bytes
	 * + 4+4 + 4 single bytes + 4 + 11 = 95.
	 */
	protected static final int MQMessageSize = 95;

	 
	public static final String MQ_STR_CRYPT_KEY = "CRYPT_KEY";

	public static final String MQ_STR_CRYPT_TYPE = "CRYPT_TYPE";

	public static final String MQ_STR_COMPRESS_TYPE = "COMPRESS_TYPE";

	public static final String MQ_STR_GROUP_ID = "GROUP_ID";

	public static final String MQ_STR_GROUP_SEQ = "GROUP_SEQ";

	public static final byte MQ_MESSAGE_CRYPT_NO = 0;

	public static final byte MQ_MESSAGE_CRYPT_DES = 1;

	public static final byte MQ_MESSAGE_CRYPT_STD_DES = 2;

	public static final byte MQ_MESSAGE_CRYPT_STD_DES3 = 3;

	public static final byte MQ_MESSAGE_CRYPT_USERDEFINE = 100;

	public static final byte MQ_MESSAGE_COMPRESS_NO = 0;

	public static final byte MQ_MESSAGE_COMPRESS_Z = 1;

	public static final byte MQ_MESSAGE_COMPRESS_USERDEFINE = 100;

	public static final byte MQ_ANSWER_TYPE_NOANSWER = 0;

	public static final byte MQ_ANSWER_TYPE_ARRIVEQUEUE = 1;

	public static final byte MQ_ANSWER_TYPE_LOCALQUEUE = 2;

	public static final byte MQ_ANSWER_TYPE_FETCHED = 3;

	public static final byte MQ_ANSWER_TYPE_PROCESSED = 4;

	public static final byte MQ_ANSWER_TYPE_SYNCHRONIZED = 5;

	public static final byte MQ_MSG_FIEXED = 1;

	public static final byte MQ_MSG_NOT_FIXED = 0;

	public static final byte MQ_MESSAGE_TYPE_ANSWER_INFO = (byte) ')';

	public static final byte MQ_MESSAGE_TYPE_ANSWER_WAIT = (byte) '(';

	public static final byte MQ_MESSAGE_TYPE_BYTES = (byte) '\024';

	public static final byte MQ_MESSAGE_TYPE_GET_ANSWER_LOG = (byte) 'e';

	public static final byte MQ_MESSAGE_TYPE_GET_LOG = (byte) 'h';

	public static final byte MQ_MESSAGE_TYPE_MAP = (byte) '\026';

	public static final byte MQ_MESSAGE_TYPE_OBJECT = (byte) '\030';

	public static final byte MQ_MESSAGE_TYPE_PUT_ANSWER_LOG = (byte) 'f';

	public static final byte MQ_MESSAGE_TYPE_PUT_LOG = (byte) 'i';

	public static final byte MQ_MESSAGE_TYPE_STREAM = (byte) '\025';

	public static final byte MQ_MESSAGE_TYPE_TEXT = (byte) '\027';

	protected short m_iVersion;

	protected short m_iHeadLength;

	protected int m_iMsgLength;

	/**
	 * Four raw bytes, allocated once in init and filled in place by recvHead and
	 * set_m_iSourceServerIP.
	 */
	protected byte[] m_iSourceServerIP;

	protected byte[] m_iClientIP;

	protected int m_iMsgID;

	protected int m_iTransferID;

	protected int m_iCorrelID;

	protected int m_iLifeTimeOut;

	protected int m_tStartTime;

	/**
	 * Eight-byte fields in the header; through the setters they hold at most seven bytes followed
	 * by a zero (see strCopy), while recvHead copies all eight bytes as received.
	 */
	protected byte[] m_cSourceServerName;

	protected byte[] m_cSourceQueueName;

	protected byte[] m_cClientName;

	protected int m_iTag;

	protected byte m_iType;

	protected byte m_iPriority;

	protected byte m_iFixedFlag;

	protected byte m_iErrHandleId;

	protected int m_iGroupID;

	protected int m_iGroupSeq;

	protected byte m_iAnswerType;

	protected byte m_iRedelivedTimes;
	protected byte m_iEncryptType;

	protected byte m_iCompressType;

	protected int m_iCRC;

	/**
	 * Replaced wholesale by set_m_cReserved, so a caller must pass exactly 11 bytes or sendHead
	 * writes a header of a different size.
	 */
	protected byte[] m_cReserved;

	/**
	 * Body, kept outside the 95-byte header; neither sendHead nor recvHead touches it.
	 */
	protected byte[] m_pMsg;

	protected int m_iCRCFlag;

	protected int m_iSaveMsgLength;

	protected String m_strEncryptKey;

	protected int m_iPutMsgID;

	protected Object m_owner;

	/**
	 * readFully blocks until all 95 bytes arrive; a stream that ends early or any other failure is
	 * rethrown as JMSException with code E3157.
	 */
	protected void recvHead(DataInputStream in)
	   throws JMSException {
	try {
	    byte b[] = new byte[MQMessageSize];
	    in.readFully(b);
	    m_iVersion = MQGlobal.getShort(b[0], b[1]);
	    m_iHeadLength = MQGlobal.getShort(b[2], b[3]);
	    m_iMsgLength = MQGlobal.getInt(b[4], b[5], b[6], b[7]);
	    m_iSourceServerIP[0] = b[8];
	    m_iSourceServerIP[1] = b[9];
	    m_iSourceServerIP[2] = b[10];
	    m_iSourceServerIP[3] = b[11];
	    m_iClientIP[0] = b[12];
	    m_iClientIP[1] = b[13];
	    m_iClientIP[2] = b[14];
	    m_iClientIP[3] = b[15];
	    m_iMsgID = MQGlobal.getInt(b[16], b[17], b[18], b[19]);
	    m_iTransferID = MQGlobal.getInt(b[20], b[21], b[22], b[23]);
	    m_iCorrelID = MQGlobal.getInt(b[24], b[25], b[26], b[27]);
	    m_iLifeTimeOut = MQGlobal.getInt(b[28], b[29], b[30], b[31]);
	    m_tStartTime = MQGlobal.getInt(b[32], b[33], b[34], b[35]);
	    // Names are copied as raw 8-byte blocks, with none of the trimming or zero-termination
	    // that the setters apply.
	    System.arraycopy(b, 36, m_cSourceServerName, 0, 8);
	    System.arraycopy(b, 44, m_cSourceQueueName, 0, 8);
	    System.arraycopy(b, 52, m_cClientName, 0, 8);
	    m_iTag = MQGlobal.getInt(b[60], b[61], b[62], b[63]);
	    m_iType = b[64];
	    m_iPriority = b[65];
	    m_iFixedFlag = b[66];
	    m_iErrHandleId = b[67];
	    m_iGroupID = MQGlobal.getInt(b[68], b[69], b[70], b[71]);
	    m_iGroupSeq = MQGlobal.getInt(b[72], b[73], b[74], b[75]);
	    m_iAnswerType = b[76];
	    m_iRedelivedTimes = b[77];
	    m_iEncryptType = b[78];
	    m_iCompressType = b[79];
	    m_iCRC = MQGlobal.getInt(b[80], b[81], b[82], b[83]);
	    System.arraycopy(b, 84, m_cReserved, 0, 11);
	} catch (Exception ee) {
	    throw new JMSException("send Msg:" + ee.toString(), MQCode.E3157ChannelRemoteClosedAndSendLessData);
	}
	return;
	    }

	/**
	 * Field order must match the offsets in recvHead. A socket timeout maps to
	 * E3011QueueGetTimeOut, and any other failure maps to E3157.
	 */
	protected void sendHead(DataOutputStream out)
	   throws JMSException {
	try {
	    out.writeShort(m_iVersion);
	    out.writeShort(m_iHeadLength);
	    out.writeInt(m_iMsgLength);
	    out.write(m_iSourceServerIP);
	    out.write(m_iClientIP);
	    out.writeInt(m_iMsgID);
	    out.writeInt(m_iTransferID);
	    out.writeInt(m_iCorrelID);
	    out.writeInt(m_iLifeTimeOut);
	    out.writeInt(m_tStartTime);
	    out.write(m_cSourceServerName);
	    out.write(m_cSourceQueueName);
	    out.write(m_cClientName);
	    out.writeInt(m_iTag);
	    out.writeByte(m_iType);
	    out.writeByte(m_iPriority);
	    out.writeByte(m_iFixedFlag);
	    out.writeByte(m_iErrHandleId);
	    out.writeInt(m_iGroupID);
	    out.writeInt(m_iGroupSeq);
	    out.writeByte(m_iAnswerType);
	    out.writeByte(m_iRedelivedTimes);
	    out.writeByte(m_iEncryptType);
	    out.writeByte(m_iCompressType);
	    out.writeInt(m_iCRC);
	    out.write(m_cReserved);
	    // Flushing makes a buffered stream hand the whole header on before control returns to the
	    // caller.
	    out.flush();
	} catch (SocketTimeoutException ex) {
	    throw new JMSException(":" + ex.toString(), MQCode.E3011QueueGetTimeOut);
	} catch (Exception ee) {
	    throw new JMSException("send Msg:" + ee.toString(), MQCode.E3157ChannelRemoteClosedAndSendLessData);
	}
	    }

	public MQMessage() {
	init();
	    }

	/**
	 * Defaults for a new message: version 1, a 95-byte header, an empty body and a lifetime of
	 * MQ_INFINITY. It also makes the fixed-size arrays that recvHead and the setters copy into.
	 */
	protected void init() {
	m_iVersion = 1;
	m_iHeadLength = MQMessageSize;
	m_iMsgLength = 0;
	m_iSourceServerIP = new byte[4];
	m_iClientIP = new byte[4];
	m_iMsgID = 0;
	m_iTransferID = 0;
	m_iCorrelID = 0;
	m_iLifeTimeOut = MQ_INFINITY;
	m_cReserved = new byte[11];
	m_cClientName = new byte[8];
	m_cSourceQueueName = new byte[8];
	m_cSourceServerName = new byte[8];
	m_pMsg = MQ_NULL_BYTES;
	    }

	/**
	 * Shared zero-length array used as the body of every newly initialised message.
	 */
	protected static byte MQ_NULL_BYTES[] = new byte[0];

	/**
	 * Copies at most maxLen bytes and always zero-terminates inside dest. With maxLen 8, a 10-byte
	 * source copies 8 bytes and then sets dest[7] to 0, leaving 7 usable bytes. A 3-byte source
	 * sets dest[3] to 0, and an empty source sets dest[0] to 0. Bytes after the terminator keep
	 * their old contents.
	 */
	protected int strCopy(byte dest[], byte source[], int maxLen) {
	int i;
	int len = source.length < maxLen ? source.length : maxLen;
	for (i = 0; i < len; i++)
	    dest[i] = source[i];

	// When the source fills the buffer, the last copied byte is overwritten so the terminator
	// still fits within maxLen.
	if (len == maxLen)
	    dest[len - 1] = 0;
	else
	    dest[len] = 0;
	return len;
	    }

	/**
	 * Like strCopy but without a terminator. A source shorter than maxLen leaves the remaining
	 * dest bytes unchanged, so a 2-byte IP leaves bytes 2 and 3 as they were.
	 */
	protected int bcopy(byte dest[], byte source[], int maxLen) {
	int i;
	int len = source.length < maxLen ? source.length : maxLen;
	for (i = 0; i < len; i++)
	    dest[i] = source[i];

	return len;
	    }

	/**
	 * Decodes the body with the platform default charset.
	 */
	public String getMsgByString() {
	if (getMsg() == null)
	    return null;
	else
	    return new String(getMsg());
	    }

	public byte[] getMsg() {
	return m_pMsg;
	    }

	/**
	 * A null string becomes an empty body. Text is encoded with the platform default charset, so
	 * m_iMsgLength counts bytes, not characters.
	 */
	public void setMsg(String m_pMsg) {
	if (m_pMsg == null)
	    this.m_pMsg = "".getBytes();
	else
	    this.m_pMsg = m_pMsg.getBytes();
	m_iMsgLength = this.m_pMsg.length;
	    }

	/**
	 * Stores the caller's array itself, so later changes to that array show up in the body.
	 */
	public void setMsg(byte m_pMsg[]) {
	if (m_pMsg == null)
	    this.m_pMsg = "".getBytes();
	else
	    this.m_pMsg = m_pMsg;
	m_iMsgLength = this.m_pMsg.length;
	    }

	public byte[] get_m_cClientName() {
	return m_cClientName;
	    }

	public void set_m_cClientName(byte m_cClientName[]) {
	strCopy(this.m_cClientName, m_cClientName, 8);
	    }

	public byte[] get_m_cReserved() {
	return m_cReserved;
	    }

	/**
	 * Replaces the array instead of copying into it; see the note on m_cReserved.
	 */
	public void set_m_cReserved(byte m_cReserved[]) {
	this.m_cReserved = m_cReserved;
	    }

	public byte[] get_m_cSourceQueueName() {
	return m_cSourceQueueName;
	    }

	public void set_m_cSourceQueueName(byte m_cSourceQueueName[]) {
	strCopy(this.m_cSourceQueueName, m_cSourceQueueName, 8);
	    }

	public byte[] get_m_cSourceServerName() {
	return m_cSourceServerName;
	    }

	public void set_m_cSourceServerName(byte m_cSourceServerName[]) {
	strCopy(this.m_cSourceServerName, m_cSourceServerName, 8);
	    }

	public byte get_m_iAnswerType() {
	return m_iAnswerType;
	    }

	public void set_m_iAnswerType(byte m_iAnswerType) {
	this.m_iAnswerType = m_iAnswerType;
	    }

	public byte[] get_m_iClientIP() {
	return m_iClientIP;
	    }

	public void set_m_iClientIP(byte m_iClientIP[]) {
	bcopy(this.m_iClientIP, m_iClientIP, 4);
	    }

	public byte get_m_iCompressType() {
	return m_iCompressType;
	    }

	public void set_m_iCompressType(byte m_iCompressType) {
	this.m_iCompressType = m_iCompressType;
	    }

	public int get_m_iCorrelID() {
	return m_iCorrelID;
	    }

	public void set_m_iCorrelID(int m_iCorrelID) {
	this.m_iCorrelID = m_iCorrelID;
	    }

	public int get_m_iCRC() {
	return m_iCRC;
	    }

	public void set_m_iCRC(int m_iCRC) {
	this.m_iCRC = m_iCRC;
	    }

	public int get_m_iCRCFlag() {
	return m_iCRCFlag;
	    }

	public void set_m_iCRCFlag(int m_iCRCFlag) {
	this.m_iCRCFlag = m_iCRCFlag;
	    }

	public byte get_m_iEncryptType() {
	return m_iEncryptType;
	    }

	public void set_m_iEncryptType(byte m_iEncryptType) {
	this.m_iEncryptType = m_iEncryptType;
	    }

	public byte get_m_iErrHandleId() {
	return m_iErrHandleId;
	    }

	public void set_m_iErrHandleId(byte m_iErrHandleId) {
	this.m_iErrHandleId = m_iErrHandleId;
	    }

	public byte get_m_iFixedFlag() {
	return m_iFixedFlag;
	    }

	public void set_m_iFixedFlag(byte m_iFixedFlag) {
	this.m_iFixedFlag = m_iFixedFlag;
	    }

	public int get_m_iGroupID() {
	return m_iGroupID;
	    }

	public void set_m_iGroupID(int m_iGroupID) {
	this.m_iGroupID = m_iGroupID;
	    }

	public int get_m_iGroupSeq() {
	return m_iGroupSeq;
	    }

	public void set_m_iGroupSeq(int m_iGroupSeq) {
	this.m_iGroupSeq = m_iGroupSeq;
	    }

	public short get_m_iHeadLength() {
	return m_iHeadLength;
	    }

	public int get_m_iLifeTimeOut() {
	return m_iLifeTimeOut;
	    }

	public void set_m_iLifeTimeOut(int m_iLifeTimeOut) {
	this.m_iLifeTimeOut = m_iLifeTimeOut;
	    }

	public int get_m_iMsgID() {
	return m_iMsgID;
	    }

	public int get_m_iMsgLength() {
	return m_iMsgLength;
	    }

	/**
	 * Sets the header length independently of the body, so the two can disagree after this call.
	 */
	public void set_m_iMsgLength(int m_iMsgLength) {
	this.m_iMsgLength = m_iMsgLength;
	    }

	public byte get_m_iPriority() {
	return m_iPriority;
	    }

	public void set_m_iPriority(byte m_iPriority) {
	this.m_iPriority = m_iPriority;
	    }

	public byte get_m_iRedelivedTimes() {
	return m_iRedelivedTimes;
	    }

	public void set_m_iRedelivedTimes(byte m_iRedelivedTimes) {
	this.m_iRedelivedTimes = m_iRedelivedTimes;
	    }

	public byte[] get_m_iSourceServerIP() {
	return m_iSourceServerIP;
	    }

	protected void set_m_iSourceServerIP(byte m_iSourceServerIP[]) {
	bcopy(this.m_iSourceServerIP, m_iSourceServerIP, 4);
	    }

	public byte get_m_iType() {
	return m_iType;
	    }

	public void set_m_iType(byte m_iType) {
	this.m_iType = m_iType;
	    }

	public short get_m_iVersion() {
	return m_iVersion;
	    }

	public void set_m_iVersion(short m_iVersion) {
	this.m_iVersion = m_iVersion;
	    }

	/**
	 * When no key has been set, a fixed default string is stored and returned, so later calls
	 * return the same value.
	 */
	public String get_m_strEncryptKey() {
	if (m_strEncryptKey == null)
	    m_strEncryptKey = "ENCRYPT_KEY_PLACEHOLDER";
	return m_strEncryptKey;
	    }

	/**
	 * Each pass appends four spaces, so "ab" becomes "ab" plus four spaces (6 characters), while a
	 * key of 4 or more characters is kept unchanged.
	 */
	public void set_m_strEncryptKey(String m_strEncryptKey) {
	// pad short keys with spaces to at least 4 characters
	for (; m_strEncryptKey.length() < 4; m_strEncryptKey += "    ")
	    ;
	this.m_strEncryptKey = m_strEncryptKey;
	    }

	public int get_m_tStartTime() {
	return m_tStartTime;
	    }

	public void set_m_tStartTime(int m_tStartTime) {
	this.m_tStartTime = m_tStartTime;
	    }

	public Object get_m_owner() {
	return m_owner;
	    }

	public void set_m_owner(Object m_owner) {
	this.m_owner = m_owner;
	    }

	public int get_m_iPutMsgID() {
	return m_iPutMsgID;
	    }

	public void set_m_iPutMsgID(int m_iPutMsgID) {
	this.m_iPutMsgID = m_iPutMsgID;
	    }

	/**
	 * Reads and writes the same field as the lifetime accessors, so a put timeout and a lifetime
	 * cannot differ.
	 */
	public int get_m_iPutTimeOut() {
	return m_iLifeTimeOut;
	    }

	public void set_m_iPutTimeOut(int m_iPutTimeOut) {
	m_iLifeTimeOut = m_iPutTimeOut;
	    }
	
	public String toString()
	    {
		String toMsg = "MQMessage[" 
			+ "msgID=" + m_iMsgID + ", "
			+ "correlID=" + m_iCorrelID + ", "
			+ "m_iMsgLength=" + m_iMsgLength;
		// The body text is included only when it is shorter than 20 bytes, which keeps log lines
		// short.
		if(m_pMsg.length < 20){
			toMsg = toMsg + ", msg=" + new String(m_pMsg);
		}
		return toMsg;
	    }

	public int get_m_iTag() {
		return m_iTag;
	}

	public void set_m_iTag(int iTag) {
		m_iTag = iTag;
	}


   }
