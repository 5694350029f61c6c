/*
 * Runs a client session with a message queue server over one TCP socket. sendCmd() frames each XML
 * command with an MQMsgHead header and a trailing zero byte. recvRespond() reads a header and body
 * back, and parseXMLCmdAndPerform() either throws JMSException for an error code or stores what
 * the reply carries: data address, verify data, group and backup dispatcher from verifyUser, or
 * status XML from monitor. admLogin() opens the socket, falling back to a backup dispatcher, and
 * verifies the user; login() runs it and then closes the socket, keeping only the learned values.
 * Queue objects are built around this object, and clone() copies its settings while sharing the
 * same socket.
 */
package com.zenlenia;

import com.zenlenia.common.MQXMLParser;
import com.zenlenia.common.XMLCmd;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;

import javax.jms.JMSException;

/**
 * MQServer类,用于登录消息队列服务器.
 * 其中的login()登录方法，建立起和MQServer的连接。
 * createQueue()方法，使用当前MQServer的连接，构造一个队列，可以进行消息的读写等操作
 */

public class MQServer implements Serializable
{
	/**
	 * Both streams wrap m_socket, are replaced on each admLogin() and are shared with clones.
	 */
	protected  java.io.DataOutputStream m_socketOutputStream;
	protected  java.io.DataInputStream m_socketInputStream;
	/**
	 * Status XML taken from the CDATA of a monitor or monitorPublishServer reply.
	 */
	protected String m_xmlServerStatus; //该服务器的状态信息
	protected Socket m_socket;			//连接的数据
	protected final String strXMLHead="<?xml version='1.0' encoding='iso-8859-1'?>\n";
	protected String m_strVerifyData;
	/**
	 * Set true only after a verifyUser reply parses without error; login() clears it first, and
	 * closing the socket afterwards leaves it true.
	 */
	protected boolean  m_iActive;		//是否已激活
	
	/**
	 * Header objects reused for every outgoing and incoming frame; sendCmd and recvRespond are
	 * synchronized on this object, so two threads never fill the same header at once.
	 */
	protected MQMsgHead m_pSendMsgHead=null, m_pRecvMsgHead=null;
	protected String m_strServerIP;		//服务器IP
	/**
	 * Backup address read from a version 2.0 verifyUser reply; admLogin() tries it only when the
	 * backup port is above zero.
	 */
	protected String m_strBackupDispatcherIP;	//转向IP
	protected int m_iServerPort=0;		//服务器端口
	protected int m_iBackupDispatcherPort=0;	//转向数据口
	protected String m_strCfgFileName;	// 配置文件名
	protected String m_strUserName;
	protected String m_strPassword;
	protected String m_strGroup;
	protected String m_strServerName="";
	protected String m_strDataIP;
	protected int m_iDataPort;
	/**
	 * Stays 9904 until a version 2.0 verifyUser reply supplies publisherPort.
	 */
	protected int m_iPublisherPort=9904;	//从MQ服务器获得的订阅服务端口
	protected String m_strPublisherIP;
	/**
	 * Sent with each verifyUser command and incremented right after the command is built, so the
	 * first attempt reports 0, the next 1.
	 */
	protected int m_iReloginTimes=0;
	


	
	/**
	 * 空的构造函数
	 */
	public MQServer()
	{
		m_pRecvMsgHead=new MQMsgHead();
		m_pSendMsgHead=new MQMsgHead();
	}
	
	/**
	 * Emits this server as one MQServer element with name, user name, password and active flag,
	 * adds the backup dispatcher attributes only when its IP is known, and nests the socket
	 * description from XMLCmd one indent level deeper.
	 */
	public String  buildXML(int iLevel)
	{
		StringBuffer buf=new StringBuffer(100);
		buf.append(XMLCmd.getIndents(iLevel));
		buf.append("<MQServer name='").append(this.m_strServerName).append("' userName='").append(this.m_strUserName).append("' password='").append(this.m_strPassword);
		buf.append("' active='").append(this.m_iActive);
		if(this.m_strBackupDispatcherIP!=null)
		{
			buf.append("' backupDispatcherIP='").append(this.m_strBackupDispatcherIP);
			buf.append("' backupDispatcherPort='").append(this.m_iBackupDispatcherPort);
		}
		buf.append("'>");
		buf.append(XMLCmd.getIndents(iLevel+1));
		buf.append(XMLCmd.buildSocketXML(this.m_socket));
		buf.append("</MQServer>");
		return buf.toString();
	}
	
	/**
	 *向该MQServer的套接字OutStream中，发送一个指令串。
	 * @param strCmd 指令串
	 * @throws JMSException
	 */
	public synchronized void sendCmd(String strCmd) throws JMSException
	{
		byte[] bs=strCmd.getBytes();
		try
		{
			// The header length counts the body bytes plus the terminating zero written below,
			// e.g. 10 bytes of XML give 11; body and length use the same default-charset encoding,
			// so they agree.
			m_pSendMsgHead.m_iMsgLength=strCmd.getBytes().length+1;
			m_pSendMsgHead.m_iType=MQMsgHead.MQ_MSG_TYPE_COMMAND;
			m_pSendMsgHead.send(m_socketOutputStream);
			m_socketOutputStream.write(bs);
			m_socketOutputStream.writeByte(0);
			m_socketOutputStream.flush();
		}
		catch(java.io.IOException ex)
		{
			throw new JMSException("send msgHead:"+ex.toString(),MQCode.E3157ChannelRemoteClosedAndSendLessData);
		}
		
	}
	
	/**
	 *创建在服务器端还不存在的队列（主要用于临时队列）
	 * @param strQueueName String
	 */
	public synchronized void createTmpQueue(String strQueueName) throws Exception
	{
		String strCmd;
		
		
		try
		{
			// Opens a separate verified connection just for this command; both the catch and the
			// final logout() close it, on success and on failure.
			admLogin();
			strCmd=XMLCmd.createQueue(strQueueName,"0","0");
			sendCmd(strCmd);
			// recvRespond() throws JMSException when the reply carries an error code, which the
			// catch below passes on after closing the connection.
			recvRespond();
		}
		catch(Exception ex)
		{
			logout();
			throw ex;
		}
		
		logout();
	}

	/**
	 *接收一条返回消息。并且转入XML指令内容分析。
	 */
	public synchronized void recvRespond() throws Exception
	{
		byte[] bs;
		
			
			
		// The fixed-size header comes first; a body is read and parsed only when the header
		// reports a positive length, otherwise the reply has no effect.
		m_pRecvMsgHead.recv(m_socketInputStream);
		if(m_pRecvMsgHead.m_iMsgLength>0)
		{
			bs=readMsgBody(m_socketInputStream,m_pRecvMsgHead.m_iMsgLength);
			// A trailing zero terminator, the same byte sendCmd appends, becomes a space so the
			// parsed text carries no NUL character.
			if(bs[bs.length-1]==0) bs[bs.length-1]=' ';
			parseXMLCmdAndPerform(bs);
		}
	}
	 
	private static byte[] readMsgBody(DataInputStream in,int length) throws IOException
	{
		// Reads exactly length bytes in chunks of at most 8192, because one read() may return
		// fewer bytes than asked; e.g. 20000 bytes take at least three reads. A stream that ends
		// early throws EOFException instead of yielding a short body. length must be positive, as
		// recvRespond ensures; a negative size fails at array creation.
		byte[] buf=new byte[Math.min(length,8192)];
		ByteArrayOutputStream out=new ByteArrayOutputStream(buf.length);
		int remaining=length;
		while(remaining>0)
		{
			int n=in.read(buf,0,Math.min(buf.length,remaining));
			if(n<0) throw new EOFException();
			out.write(buf,0,n);
			remaining-=n;
		}
		return out.toByteArray();
	}

	/**
	 * 对XML内容进行分析
	 * @param bs byte[]
	 * @throws Exception
	 */
	private synchronized void parseXMLCmdAndPerform(byte[] bs) throws Exception
	{
			
		MQXMLParser xmlParser=new MQXMLParser();
		xmlParser.parse(new String(bs));
		String strCmdName;
		String strPath;
		
		// The command name is taken from MQServer return first and, if empty, from MQServer
		// returns return, covering both reply layouts.
		strCmdName=xmlParser.getAttributeValue("MQServer return","name");
		if(strCmdName.length()==0)
			strCmdName=xmlParser.getAttributeValue("MQServer returns return","name");
		strPath="MQServer return param";
		// An error code in a param element named error: any value other than MQCode.OK aborts with
		// a JMSException carrying the command name and that code.
		if(xmlParser.hasAttribute(strPath,"name")&&"error".equals(xmlParser.getAttributeValue(strPath,"name")))
			if(!MQCode.OK.equals(xmlParser.getAttributeValue(strPath,"value")))
				throw new JMSException(strCmdName,xmlParser.getAttributeValue(strPath,"value"));
		strPath="MQServer returns return";
		// Same check for the error attribute in the returns layout.
		if(xmlParser.hasAttribute(strPath,"error"))
			if(!MQCode.OK.equals(xmlParser.getAttributeValue(strPath,"error")))
				throw new JMSException(strCmdName,xmlParser.getAttributeValue(strPath,"error"));
		if("verifyUser".equals(strCmdName))
		{
			// Version 2.0 replies carry every login value as an attribute; ip arrives as an
			// integer that MQGlobal.parseIP2String converts for m_strDataIP, and the backup
			// dispatcher values stored here are what admLogin() falls back to on a later connect.
			if("2.0".equals(xmlParser.getAttributeValue("MQServer","version")))	//对应于服务器端版本号
			{
				m_strServerName=xmlParser.getAttributeValue("MQServer","name");//取MQServer名字
				m_strVerifyData=xmlParser.getAttributeValue("MQServer returns return","verifyData");
				m_strGroup =xmlParser.getAttributeValue("MQServer returns return","group");
				m_strBackupDispatcherIP=xmlParser.getAttributeValue("MQServer returns return", "backupDispatcherIP");
				m_iBackupDispatcherPort=xmlParser.getAttributeValueInt("MQServer returns return", "backupDispatcherPort");

				m_iPublisherPort=xmlParser.getAttributeValueInt("MQServer returns return","publisherPort");
				m_strPublisherIP=xmlParser.getAttributeValue("MQServer returns return","publisherIP");
				m_iDataPort=xmlParser.getAttributeValueInt("MQServer returns return","port");
				m_strDataIP=MQGlobal.parseIP2String(Integer.parseInt(xmlParser.getAttributeValue("MQServer returns return","ip")));
			}
			else
			{
				// Other versions are scanned as raw text: each findSubString search starts from
				// the previous match, so verifyData, IP, Port and group must appear in that order,
				// and once one is absent str becomes null and every later field keeps its old
				// value.
				String str=new String(bs);

				
				m_strServerName=xmlParser.getAttributeValue("MQServer","name");//取MQServer名字
				str=this.findSubString(str,"verifyData");
				if(str!=null)	//取verifyData数据
					m_strVerifyData=this.getAttributeValue(str,"value");

				str=this.findSubString(str,"IP");
				if(str!=null)	//取注册的数据IP地址
					this.m_strDataIP=MQGlobal.parseIP2String(Integer.parseInt(getAttributeValue(str,"value")));

				str=this.findSubString(str,"Port");
				if(str!=null)	//取注册的数据接口
					this.m_iDataPort=this.getAttributeIntValue(str,"value");

				str=this.findSubString(str,"group");
				if(str!=null)	//取注册的组名
					this.m_strGroup=this.getAttributeValue(str,"value");
			
			}
		}		
		else if("openQueue".equals(strCmdName)||"createQueue".equals(strCmdName))
		{
			
		}		
		else if("monitor".equals(strCmdName))
		{
			// Status XML arrives as CDATA and is kept for get_m_xmlServerStatus().
			m_xmlServerStatus=xmlParser.getCDATA();
		}	
		else if("monitorPublishServer".equals(strCmdName))
		{
			m_xmlServerStatus=xmlParser.getCDATA();
		}	
		else if("publishServer".equals(strCmdName))
		{
		}	
		else if("".equals(strCmdName))
		{		
			strCmdName=xmlParser.getAttributeValue("MQServer return","name");
			if("error".equals(strCmdName))
			{
				if(!MQCode.OK.equals(xmlParser.getAttributeValue("MQServer return param","value")))
					throw new JMSException(xmlParser.getAttributeValue("MQServer return","name"), xmlParser.getAttributeValue("MQServer return param","value"));
			}
			else if("monitor".equals(strCmdName))
			{
				m_xmlServerStatus=xmlParser.getCDATA();
			}	
		}
		else 
		{
			// Unrecognised commands are only logged to stderr; no exception is raised.
			System.err.println("unknow return "+new String(bs));
		}	

	}


	
	/**
	 *和MQServer建起链接，并发出验证指令
	 */
	public synchronized void admLogin() throws JMSException
	{
		
		InetAddress addr;
		
		
		try
		{
			// The primary host is resolved outside the inner try, so a failed lookup skips the
			// backup and reaches the generic handler below.
			addr=InetAddress.getByName(m_strServerIP);
			
			try {
				m_socket=new Socket(addr,m_iServerPort);
			} catch(Exception ex) {
				// 主服务器连接失败时，改用转向服务器
				if (m_iBackupDispatcherPort>0) {
					m_socket=new Socket(InetAddress.getByName(m_strBackupDispatcherIP),m_iBackupDispatcherPort);
					m_strServerIP=m_strBackupDispatcherIP;
					m_iServerPort=m_iBackupDispatcherPort;
				} else throw ex;
			}
			
			// SO_LINGER with a zero timeout makes close() drop the connection at once, discarding
			// unsent data, and TCP_NODELAY sends each small command frame without Nagle buffering.
			m_socket.setReuseAddress(true);
			m_socket.setSoLinger(true,0);
			m_socket.setTcpNoDelay(true);
			m_socketOutputStream=new DataOutputStream(m_socket.getOutputStream());
			m_socketInputStream=new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
			// The verifyUser command carries the credentials and relogin count; its reply fills
			// the data address and related fields through parseXMLCmdAndPerform.
			String strCmd=strXMLHead+ 
									"<MQServer name='$MQServer' action='update' version='2.0'>\n"+
									"	<commands>\n" + 
									"		<command name='verifyUser'"+
									" userName='"+m_strUserName+"'"+
									" password='"+m_strPassword+"'"+
									" reloginTimes='"+m_iReloginTimes+"'"+
									"/>\n"+ 
									"	</commands>\n" + 
									"</MQServer>";
			m_iReloginTimes=m_iReloginTimes+1;
			sendCmd(strCmd);
			recvRespond();
			// Reached only when both the send and the reply check succeeded.
			m_iActive=true;
		}
		catch(JMSException ex)
		{
			// Server-reported errors keep their own code, while any other failure is printed and
			// rewrapped with MQCode.E6000Login; both paths close the socket before throwing.
			logout();
			throw ex;
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
			logout();
			throw new JMSException("login error:"+ex.toString(),MQCode.E6000Login);
		}
	}
	
	public void login(String strServerIP,int iServerPort,String strUserName,String strPassword) throws JMSException
	{
		m_strUserName=strUserName;
		m_strPassword=strPassword;
		m_strServerIP=strServerIP;
		m_iServerPort=iServerPort;
		this.login();
	}
	
	/**
	 * 登录消息队列服务器
	 */
	public void login() throws JMSException
	{

		// Cleared first so that a failed verification leaves the server marked inactive.
		m_iActive=false;
		admLogin();
		try
		{
			// The verification connection is closed as soon as admLogin() returns; the values it
			// learned stay in the fields, and close errors are only printed.
			m_socket.close();
		}
		catch(Exception ex2)
		{
			ex2.printStackTrace();
		}
	}
	
	public synchronized void logout()
	{
		try
		{
			// Every exception from close is swallowed, including the NullPointerException when no
			// socket was ever opened.
			m_socket.close();
		}
		catch(Exception ex2)
		{
		}
	}

	/**
	 * 是否已激活
	 * @param m_iActive boolean
	 */
	public void set_m_iActive(boolean m_iActive)
	{
		this.m_iActive = m_iActive;
	}

	/**
	 * 是否已激活
	 * @return boolean
	 */
	public boolean get_m_iActive()
	{
		return m_iActive;
	}

	/**
	 * 设置服务器端口
	 * @param m_iServerPort int
	 */
	public void set_m_iServerPort(int m_iServerPort)
	{
		this.m_iServerPort = m_iServerPort;
	}

	/**
	 * 设置登录密码
	 * @param m_strPassword String
	 */
	public void set_m_strPassword(String m_strPassword)
	{
		this.m_strPassword = m_strPassword;
	}

	/**
	 * 设置服务器IP地址
	 * @param m_strServerIP String
	 */
	public void set_m_strServerIP(String m_strServerIP)
	{
		this.m_strServerIP = m_strServerIP;
	}

	/**
	 * 设置服务器名称
	 * @param m_strServerName String
	 */
	public void set_m_strServerName(String m_strServerName)
	{
		this.m_strServerName = m_strServerName;
	}

	/**
	 * 设置服务器登录用户名
	 * @param m_strUserName String
	 */
	public void set_m_strUserName(String m_strUserName)
	{
		this.m_strUserName = m_strUserName;
	}

	/**
	 *获得返回的校验字数据。
	 * @return String
	 */
	public String get_m_strVerifyData()
	{
		return m_strVerifyData;
	}

	/**
	 * 获得服务器登录用户名称
	 * @return String
	 */
	public String get_m_strUserName()
	{
		return m_strUserName;
	}

	/**
	 * 获得服务器名称
	 * @return String
	 */
	public String get_m_strServerName()
	{
		return m_strServerName;
	}

	/**
	 * 设置该服务器注册的数据端口。
	 * @param m_iDataPort int
	 */
	public void set_m_iDataPort(int m_iDataPort)
	{
		this.m_iDataPort = m_iDataPort;
	}

	/**
	 * 设置该服务器注册的数据IP。
	 * @param m_strDataIP String
	 */
	public void set_m_strDataIP(String m_strDataIP)
	{
		this.m_strDataIP = m_strDataIP;
	}

	/**
	 * 使用当前MQServer构造一个队列
	 * @return MQQueue
	 */
	public MQQueue createQueue()
	{
		// The queue receives this object itself, not a copy.
		MQQueue queue=new MQQueue(this);
		return queue;
	}

	/**
	 * 使用当前MQServer构造一个主题队列
	 * @return TopicQueue
	 */
	public TopicQueue createTopicQueue()
	{
		TopicQueue queue=new TopicQueue(this);
		return queue;
	}

	/**
	 * 获得该服务器注册的数据端口。
	 * @return int
	 */
	public int get_m_iDataPort()
	{
		return m_iDataPort;
	}

	/**
	 * 获得该服务器注册的数据IP。
	 * @return String
	 */
	public String get_m_strDataIP()
	{
		return m_strDataIP;
	}

	/**
	 * @return 返回服务器的状态信息。
	 */
	public String get_m_xmlServerStatus()
	{
		return m_xmlServerStatus;
	}

	/**
	 * @return 返回登录密码。
	 */
	public String get_m_strPassword()
	{
		return m_strPassword;
	}

	/**
	 * @return 返回服务器端口。
	 */
	public int get_m_iServerPort()
	{
		return m_iServerPort;
	}

	/**
	 * @return 返回服务器的注册订阅服务端口。
	 */
	public int get_m_iPublisherPort()
	{
		return m_iPublisherPort;
	}

	/**
	 * @return 返回服务器的注册订阅服务IP地址。
	 */
	public String get_m_strPublisherIP()
	{
		return m_strPublisherIP;
	}

	/**
	 * @return 返回服务器IP地址。
	 */
	public String get_m_strServerIP()
	{
		return m_strServerIP;
	}

	public String get_m_strGroup()
	{
		return m_strGroup;
	}	
   /**
	 * 拷贝一个MQServer的对象，与之前的对象共享数据通道
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Builds a fresh object instead of calling super.clone(). Settings and learned values are
		// copied, but the socket and its streams are shared, so closing either object's socket
		// closes the other's. The clone gets its own message headers from the constructor, and its
		// relogin count starts at 0.
		MQServer newServer=new MQServer();
		newServer.m_iActive=this.m_iActive;
		newServer.m_iBackupDispatcherPort=this.m_iBackupDispatcherPort;
		newServer.m_iDataPort=this.m_iDataPort;
		newServer.m_iPublisherPort=this.m_iPublisherPort;
		newServer.m_strPublisherIP=this.m_strPublisherIP;
		newServer.m_iServerPort=this.m_iServerPort;
		newServer.m_socketInputStream =this.m_socketInputStream ;
		newServer.m_socketOutputStream =this.m_socketOutputStream;
		newServer.m_socket=this.m_socket;
		newServer.m_strBackupDispatcherIP=this.m_strBackupDispatcherIP;
		newServer.m_strCfgFileName=this.m_strCfgFileName;
		newServer.m_strDataIP=this.m_strDataIP;
		newServer.m_strGroup=this.m_strGroup;
		newServer.m_strPassword=this.m_strPassword;
		newServer.m_strServerIP=this.m_strServerIP;
		newServer.m_strServerName=this.m_strServerName;
		newServer.m_strUserName=this.m_strUserName;
		newServer.m_strVerifyData=this.m_strVerifyData;
		newServer.m_xmlServerStatus=this.m_xmlServerStatus;
		
		return newServer;
	}
	
	/**
	 * 从指定的字符串中寻求指定名称的子字符串，以便从该子字符串中获得属性的值
	 * @param src String
	 * @param des String
	 * @return String
	 */
	protected String findSubString(String src,String des)
	{
		// Returns the tail of src from the first occurrence of des; a match at position 0 is
		// treated as absent and gives null, as does a null src.
		if(src!=null&&src.indexOf(des)>0)
		{
			return src.substring(src.indexOf(des));
		}
		else
			return null;
	}

	protected int getAttributeIntValue(String src,String name)
	{
		// Throws NumberFormatException when the attribute is missing or is not a whole number.
		return Integer.parseInt(this.getAttributeValue(src,name));
	}

	protected String getAttributeValue(String src,String name)
	{
		String str, strStart;
		int i;
		// Locates name followed by =' and returns the text up to the next single quote, e.g. src
		// Port value='9000'/> with name value gives 9000; returns null when name is absent or
		// found only at position 0.
		if(src.indexOf(name)>0)
		{
			strStart =src.substring(src.indexOf(name+"='")+name.length()+2);
			i=strStart.indexOf("'");
			str=strStart.substring(0,i);
			return str;
		}
		return null;
	}
	
}
