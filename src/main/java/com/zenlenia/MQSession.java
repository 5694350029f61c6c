/*
 * Runs a conversation of messages over two queues: outgoing messages go to m_pQTo and incoming
 * ones come from m_pQFrom, tied together by a session ID carried as the correlation ID. The public
 * synchronized methods hand off to the WithoutLock send and receive loops, which retry the
 * single-attempt methods. All of them share the session ID, a status that says whose turn it is,
 * and a flag that tells callers when receiving is over. Inside an open session, a send needs
 * status RECVONLY and a receive needs status SENDONLY.
 */
package com.zenlenia;

import java.io.Serializable;

import javax.jms.JMSException;

public class MQSession implements Serializable {
	public MQSession() {
		init(null,null,60,0);
	}
	protected void MQClearWithoutLock() {
		m_iSessionID = 0;
		m_iSessionStatus = MQ_SESSION_STATUS_NULL;
		m_bRecvOverFlag = false;
	}
	
	protected boolean get_m_bRecvOverFlagWithoutLock() {
		return m_bRecvOverFlag;
	}

	protected void set_m_bRecvOverFlagWithoutLock(boolean bRecvOverFlag) {
		this.m_bRecvOverFlag = bRecvOverFlag;
	}

	protected void set_m_bRecvOverFlagWithoutLock() {
		set_m_bRecvOverFlagWithoutLock(true);
	}
	
	/**
	 * Returns -1 without reading when the queue or message is missing, or when an open session is
	 * not waiting to receive; otherwise the status byte of the message it gets decides the next
	 * state.
	 */
	protected int MQRecvOnceWithoutLock(MQMessage pMsg) throws JMSException {
		if (m_pQFrom == null || pMsg == null) {
			return -1;
		}
		MQSelector selector = new MQSelector();
		selector.clearSelector();
		if(m_iSessionID != 0) {
			if(m_iSessionStatus != MQ_SESSION_STATUS_SENDONLY)	{
                set_m_bRecvOverFlagWithoutLock(true);
				return -1;
			}
			else {
				set_m_bRecvOverFlagWithoutLock(false);
				selector.selectCorrelID(m_iSessionID, MQSelector.MQ_MSGITEM_OP_EQ);
			}
		}
		else {
			set_m_bRecvOverFlagWithoutLock(false);
			// With no session open, only head messages match: a first message carries its status
			// plus HEAD, e.g. 2 + 0x80000 = 0x80002, which is greater than HEAD.
			selector.selectGroupSeq(MQ_SESSION_STATUS_HEAD, MQSelector.MQ_MSGITEM_OP_BIG);
		}
		m_pQFrom.setMQSelector(selector);
		m_pQFrom.get(pMsg, m_iTimeout);
		// A head message has correlation ID 0, so its own message ID becomes the session ID; later
		// messages carry the session ID as their correlation ID.
		if(pMsg.get_m_iCorrelID() == 0) {
			m_iSessionID = pMsg.get_m_iMsgID();
		}
		else {
			m_iSessionID = pMsg.get_m_iCorrelID();
		}
		// The low byte holds the status the sender chose, e.g. 0x80002 & 0xFF = 2 (RECVONLY): the
		// peer now waits for us, so receiving is over.
		m_iSessionStatus = (short)(pMsg.get_m_iGroupSeq() & 0xFF);
		if(m_iSessionStatus == MQ_SESSION_STATUS_RECVONLY) {
			set_m_bRecvOverFlagWithoutLock(true);
		}
		// END closes the session here; the flag is set again because the clear resets it.
		if(m_iSessionStatus == MQ_SESSION_STATUS_END) {
			MQClearWithoutLock();
			set_m_bRecvOverFlagWithoutLock(true);
		}
		return 0;
	}
	
	protected void MQSendOnceWithoutLock(MQMessage pMsg, int iSessionStatus)
			throws JMSException {
		if (m_pQTo == null || pMsg == null) {
			throw (new JMSException(" MQSendOnceWithoutLock",E6120SessionParm));
		}
		// Only END, RECVONLY and SENDONLY may be sent.
		if (MQ_SESSION_STATUS_SENDONLY != iSessionStatus
				&& MQ_SESSION_STATUS_RECVONLY != iSessionStatus
				&& MQ_SESSION_STATUS_END != iSessionStatus) {
			throw (new JMSException(" MQSendOnceWithoutLock",E6120SessionParm));
		}
		// In an open session it must be our turn, which means the last status received was
		// RECVONLY.
		if (m_iSessionID != 0) {
			if (m_iSessionStatus != MQ_SESSION_STATUS_RECVONLY) {
				throw (new JMSException("error in MQSendOnceWithoutLock. error no: -1",E6121SessionError));
				
			} else {
				// marker for messages following the first one of a session
				pMsg.set_m_iGroupSeq(iSessionStatus + 0x00040000);
			}
		} else {
			pMsg.set_m_iGroupSeq(iSessionStatus + MQ_SESSION_STATUS_HEAD);
		}
		pMsg.set_m_iCorrelID(m_iSessionID);
		pMsg.set_m_iPutTimeOut(m_iTimeout);
		m_pQTo.put(pMsg);
		// The put message ID of the head message opens the session; later messages are matched by
		// the correlation ID set above.
		if(m_iSessionID == 0) {
			m_iSessionID = pMsg.get_m_iPutMsgID();
		}
		// The status we send tells the peer what it may do, so ours becomes the opposite: sending
		// RECVONLY leaves us in SENDONLY, ready to receive the reply.
		if (iSessionStatus == MQ_SESSION_STATUS_RECVONLY) {
			m_iSessionStatus = MQ_SESSION_STATUS_SENDONLY;
		} else if (iSessionStatus == MQ_SESSION_STATUS_END) {
			m_iSessionStatus = MQ_SESSION_STATUS_END;
		} else if (iSessionStatus == MQ_SESSION_STATUS_SENDONLY) {
			m_iSessionStatus = MQ_SESSION_STATUS_RECVONLY;
		}

		// Once END is sent the session is dropped, so isSessionOver turns true.
		if (m_iSessionStatus == MQ_SESSION_STATUS_END) {
			MQClearWithoutLock();
		}
	}

	public void MQDisconnect(MQMessage pMsg) throws JMSException {
		MQReturn(pMsg);
	}
	
	/**
	 * Calls MQRecvOnceWithoutLock until it completes; with m_iTryTimes 0 the limit is
	 * Integer.MAX_VALUE, so retries are in effect unbounded.
	 */
	protected void MQRecvWithoutLock(MQMessage pMsg) throws JMSException {
		int k = 0;
		int iLoops = MQ_MAX_ITERATOR;
		if(0 != m_iTryTimes) {
			iLoops = m_iTryTimes;
		}
		// A JMSException without an error code, such as a CRC error, is thrown on as it is.
		for (k = 0; k < iLoops; ++k) {
			try {
				MQRecvOnceWithoutLock(pMsg);
			} catch (JMSException e) {
				int iErrNo = e.getErrorCode() == null ? -1 : Integer.parseInt(e.getErrorCode());
				if (iErrNo == 3011) {
					continue;
				} else if (iErrNo == 3015 || iErrNo == 3113 || iErrNo == 3154
						|| iErrNo == 3155 || iErrNo == 3156 || iErrNo == 3157 ) {
					// For these codes m_pQFrom is closed and reopened with empty arguments before
					// the next attempt.
					m_pQFrom.close();
					m_pQFrom.open("","");
					continue;
				} else {
					throw e;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				throw new JMSException(ee.toString(), MQCode.E6024RecvMessaage);
			}

			break;
		}
		// k reaches iLoops only when every attempt ended in a continue. A break on success leaves
		// k lower.
		if (k == iLoops) {
			throw (new JMSException("has tried " + k + "times.",E103SessionTryTimes));
		}
	}

	/**
	 * Uses the same retry scheme as receiving, but retries 3019 and 3014 directly and reports an
	 * exhausted loop as E6121SessionError.
	 */
	protected void MQSendWithoutLock(MQMessage pMsg, int iSessionStatus)
			throws JMSException {
		int k = 0;
		int iLoops = MQ_MAX_ITERATOR;
		if(0 != m_iTryTimes) {
			iLoops = m_iTryTimes;
		}
		for (k = 0; k < iLoops; ++k) {
			try {
				MQSendOnceWithoutLock(pMsg, iSessionStatus);
			} catch (JMSException e) {
				int iErrNo = e.getErrorCode() == null ? -1 : Integer.parseInt(e.getErrorCode());
				if (iErrNo == 3019 || iErrNo == 3014) {
					continue;
				} else if (iErrNo == 3015 || iErrNo == 3113 || iErrNo == 3154
						|| iErrNo == 3155 || iErrNo == 3156 || iErrNo == 3157 ) {
					m_pQTo.close();
					m_pQTo.open("","");
					continue;
				} else {
					throw e;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
				throw new JMSException(ee.toString(), MQCode.E6025SendMessaage);
			}

			break;
		}
		if (k == iLoops) {
			throw (new JMSException("has tried " + k + "times.",E6121SessionError));
		}

	}


	public MQSession(MQQueue pQFrom, MQQueue pQTo) {
		init(pQFrom, pQTo,60,0);
	}

	public MQSession(MQQueue pQFrom, MQQueue pQTo, int iTimeout, int iTryTimes) {
		init(pQFrom, pQTo,iTimeout,iTryTimes);
	}
	/**
	 * A session starts with ID 0 and status NULL, which isSessionOver reports as over; the
	 * constructors without these arguments use a timeout of 60 and try count 0.
	 */
	private void init(MQQueue pQFrom, MQQueue pQTo, int iTimeout, int iTryTimes) {
		this.m_pQFrom = pQFrom;
		this.m_pQTo = pQTo;
		this.m_iTimeout = iTimeout;
		this.m_iTryTimes = iTryTimes;
		m_iSessionID = 0;
		m_iSessionStatus = MQ_SESSION_STATUS_NULL;
		m_bRecvOverFlag = false;
	}

	public synchronized boolean isRecvOver() {
		return get_m_bRecvOverFlagWithoutLock();
	}

	public synchronized boolean isSessionOver() {
		boolean bVal = false;
		if (m_iSessionID == 0 && m_iSessionStatus == MQ_SESSION_STATUS_NULL) {
			bVal = true;
		}
		return bVal;
	}

	public synchronized void MQClear() {
		m_iSessionID = 0;
		m_iSessionStatus = MQ_SESSION_STATUS_NULL;
		m_bRecvOverFlag = false;
	}

	/**
	 * Moves the open session, its queues and its settings to pNewSession and resets this one, so
	 * the conversation goes on through the other object.
	 */
	public synchronized void sessionForward(MQSession pNewSession) {
		if (null == pNewSession) {
			return;
		}
		pNewSession.m_iSessionID = this.m_iSessionID;
		pNewSession.m_iSessionStatus = this.m_iSessionStatus;
		pNewSession.set_m_bRecvOverFlagWithoutLock(this.m_bRecvOverFlag);
        pNewSession.m_pQFrom = this.m_pQFrom;
        pNewSession.m_pQTo = this.m_pQTo;
		pNewSession.m_iTimeout = this.m_iTimeout;
		pNewSession.m_iTryTimes = this.m_iTryTimes;
		MQClearWithoutLock();
		set_m_bRecvOverFlagWithoutLock(false);
	}

	/**
	 * Clearing first makes the request a head message, and sending it as RECVONLY sets our status
	 * to SENDONLY, so the receive that follows is allowed.
	 */
	public synchronized void MQCall(MQMessage pReqMsg, MQMessage pResMsg)
			throws JMSException {

		MQClearWithoutLock();
		MQSendWithoutLock(pReqMsg, MQ_SESSION_STATUS_RECVONLY);

		MQRecvWithoutLock(pResMsg);
	}

	/**
	 * Works like MQCall without the receive; MQGetReply collects the reply later on the same
	 * session.
	 */
	public synchronized void MQAsynCall(MQMessage pMsg) throws JMSException {

		MQClearWithoutLock();
		MQSendWithoutLock(pMsg, MQ_SESSION_STATUS_RECVONLY);
	}

	public synchronized void MQGetReply(MQMessage pMsg) throws JMSException {
		MQRecvWithoutLock(pMsg);
	}

	public  void MQInform(MQMessage pMsg) throws JMSException {
		MQReturn(pMsg);
	}

	public synchronized void MQConnect(MQMessage pMsg, int iSessionStatus)
			throws JMSException {
		MQClearWithoutLock();
		MQSendWithoutLock(pMsg, iSessionStatus);
	}

	public synchronized void MQSend(MQMessage pMsg, int iSessionStatus)
			throws JMSException {
		MQSendWithoutLock(pMsg, iSessionStatus);
	}

	public synchronized void MQRecv(MQMessage pMsg) throws JMSException {
		MQRecvWithoutLock(pMsg);
	}

	

	/**
	 * Sends END and clears, so the next send or receive starts a new session; MQDisconnect and
	 * MQInform do the same.
	 */
	public synchronized void MQReturn(MQMessage pMsg) throws JMSException {
		MQSendWithoutLock(pMsg, MQ_SESSION_STATUS_END);
		MQClearWithoutLock();
	}


	public void set_m_pQFrom(MQQueue m_pQFrom) {
		this.m_pQFrom = m_pQFrom;
	}


	public void set_m_pQTo(MQQueue m_pQTo) {
		this.m_pQTo = m_pQTo;
	}

	public MQQueue get_m_pQFrom() {
		return m_pQFrom;
	}

	public MQQueue get_m_pQTo() {
		return m_pQTo;
	}

	public int get_m_iTimeout() {
		return this.m_iTimeout;
	}

	public int get_m_iTryTimes() {
		return this.m_iTryTimes;
	}

	public void set_m_iTimeout(int m_iTimeout) {
		this.m_iTimeout = m_iTimeout;
	}

	public void set_m_iTryTimes(int m_iTryTimes) {
		this.m_iTryTimes = m_iTryTimes;
	}

	/**
	 * Status values, carried in the low byte of the group sequence.
	 */
	final private static int MQ_SESSION_STATUS_NULL = 0;
	final private static int MQ_SESSION_STATUS_BEGIN = 8;
	final private static int MQ_SESSION_STATUS_END = 1;
	final static public int MQ_SESSION_STATUS_RECVONLY = 2;
	final static public int MQ_SESSION_STATUS_SENDONLY = 4;
	/**
	 * Added to the status of the first message of a session; later messages add 0x00040000
	 * instead.
	 */
	final private static int MQ_SESSION_STATUS_HEAD = 0x00080000;

	final private static int MQ_MAX_ITERATOR = Integer.MAX_VALUE;
	public final static String E6120SessionParm = "6120";
	public final static String E6121SessionError = "6121";
	public final static String E103SessionTryTimes = "103";
	private int m_iSessionID;
	/**
	 * Last status seen or set, taken from the low byte of a group sequence.
	 */
	private short m_iSessionStatus;
	/**
	 * Set when the peer hands the turn back (RECVONLY) or ends the session, and read through
	 * isRecvOver.
	 */
	private boolean m_bRecvOverFlag;
	protected MQQueue m_pQFrom;
	protected MQQueue m_pQTo;
	protected int m_iTimeout;
	protected int m_iTryTimes;
}
