/*
 * Wraps a TopicQueue for subscription and serialises calls on this object's lock. openTopic opens
 * the named topic in "r" mode, with or without a client ID, and getSubscribeMsg reads messages
 * from it.
 */
package com.zenlenia;

import java.io.Serializable;
import java.net.SocketException;

import javax.jms.JMSException;

public class MQTopic implements Serializable{
	private TopicQueue topic = null;
	public MQTopic() {
		topic = new TopicQueue();
	}
	public MQTopic(MQServer server) {
		topic = new TopicQueue(server);
	}
	public static void main(String[] args) {
		new MQTopic();
	}
	public synchronized void getSubscribeMsg(MQMessage msg) throws JMSException {
		topic.getSubscribeMsg(msg);
	}
	/**
	 * Sets the socket read timeout to timeoutSeconds*1000 ms (5 gives 5000) for one read, then
	 * restores the earlier value. A SocketException becomes MQCode.ERR, and a failed read restores
	 * the timeout before the exception is rethrown.
	 */
	public synchronized void getSubscribeMsg(MQMessage msg,int timeoutSeconds) throws JMSException {
		int old = -1;
		try {
			old = topic.get_m_socket().getSoTimeout();
			topic.get_m_socket().setSoTimeout(timeoutSeconds*1000);
			topic.getSubscribeMsg(msg);
			topic.get_m_socket().setSoTimeout(old);
		}catch (SocketException ex) {
			throw new JMSException(ex.toString(),MQCode.ERR);
		}
		catch (JMSException ex) {
			try {
				if (old!=-1) topic.get_m_socket().setSoTimeout(old);
			}catch (SocketException e1) {
			}
			throw ex;
		}
	}
	public synchronized void openTopic(String strQueueName,String strClientID) throws JMSException {
		topic.openTopic(strQueueName, "r", strClientID);
	}
	public synchronized void openTopic(String strQueueName) throws JMSException {
		topic.openTopic(strQueueName, "r",null);
	}
	public void set_m_pServer(MQServer server) {
		topic.set_m_pServer(server);
	}
	public void close() {
		topic.close();
	}
}
