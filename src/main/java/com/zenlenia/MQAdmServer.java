/*
 * Opens a TCP connection to the host and port fields inherited from MQServer, then wraps the
 * socket's streams for binary reads and writes.
 */
package com.zenlenia;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

import javax.jms.JMSException;

public class MQAdmServer extends MQServer implements Serializable {

	public MQAdmServer() {
	}

	public synchronized void connect() throws JMSException {
		try {
			InetAddress addr = InetAddress.getByName(m_strServerIP);
		  m_socket = new Socket(addr, m_iServerPort);

			// Going through the setter rebuilds both stream fields for the new socket.
			this.set_m_socket(m_socket);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Socket get_m_socket() {
		return m_socket;
	}

	public void set_m_socket(Socket m_socket) {
		this.m_socket = m_socket;
		try {
			// TCP_NODELAY sends small writes without delay; buffering the input keeps
			// DataInputStream's small reads from each going to the socket.
			this.m_socket.setTcpNoDelay(true);
			this.m_socketOutputStream = new DataOutputStream(m_socket.
					getOutputStream());
			this.m_socketInputStream = new DataInputStream(new
					BufferedInputStream(m_socket
					.getInputStream()));
		} catch (IOException ex) {
		}
	}
}
