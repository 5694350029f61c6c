/*
 * Implements the client end of one queue connection to an MQ server over TCP, where every exchange
 * is a fixed MQMsgHead optionally followed by a payload. open connects to the server's data
 * address, sends an XML openQueue command and checks the XML reply; after that, put sends data
 * messages, get and peek request them, and the transaction methods send further XML commands. One
 * send head and one receive head are reused for every exchange, so fields set by one call (such as
 * m_iID or m_iData1) stay in place for the next unless overwritten. Outgoing bodies go through
 * compress, encrypt and then CRC, and recvMessage checks the CRC before decrypting and then
 * decompressing. The streams must exist, through open or set_m_socket, before any exchange.
 */
package com.zenlenia;

import com.zenlenia.common.MQXMLParser;
import com.zenlenia.common.XMLCmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

import javax.jms.JMSException;

public class MQQueue implements Serializable
{
	protected MQServer m_pServer ;
	protected MQSelector m_pSelector=null;
	protected String m_strEncryptKey ;
	protected int m_iCRCFlag ;
	protected Socket m_socket ;

	/**
	 * Four-byte placeholders from init; open and set_m_socket replace them with the raw address
	 * bytes of the socket's remote and local ends, which put stamps onto each message.
	 */
	protected byte []m_iServerIP ;
	protected byte []m_iClientIP ;
	protected int m_iClientPort ;

	/**
	 * Shared by every outgoing head; sendMessage leaves m_iID and m_iData1 changed after a split
	 * send, and get and peek overwrite m_iID and m_iTimeOut.
	 */
	protected MQMsgHead m_pSendMsgHead ;
	protected MQMsgHead m_pRecvMsgHead ;
	/**
	 * m_pGetMsgHead is the message last filled by get, which sendAnswerMsg reads to decide whether
	 * to answer; peek does not update it.
	 */
	protected MQMessage m_pPutMsgHead, m_pGetMsgHead ;

	protected String  m_strQueueName ;
	/**
	 * get requires the mode to contain 'r' and put requires 'w'; open normalises "wr" to "rw".
	 */
	protected String  m_strMode   = "rw" ;
	protected int m_iErrorNo ;
	/**
	 * Takes effect only when bit 1 of m_iDepartPacketFlag is set, and then counts head plus body
	 * against it.
	 */
	protected int m_iMaxPacketLength ;
	protected int m_iDepartPacketFlag ;            /* bit 1: split messages longer than m_iMaxPacketLength into packets */
	protected final String strXMLHead =	"<?xml version='1.0' encoding='iso-8859-1'?>\n";
	protected DataOutputStream	m_socketOutputStream ;
	protected DataInputStream	m_socketInputStream ;
	
	/** Builds an XML description of this queue. */
	public String buildXML(int iLevel)
	{

	    // Emits the opening tag with name and mode, then the socket description from XMLCmd
	    // indented one level deeper, then the closing tag at the caller's level.
	    StringBuffer buf=new StringBuffer(100);
	    buf.append(XMLCmd.getIndents(iLevel));
	    buf.append("<MQQueue name='");
	    buf.append(m_strQueueName);
	    buf.append("' openMode='");
	    buf.append(m_strMode);
	    buf.append("'>");
	    
	    buf.append(XMLCmd.getIndents(iLevel+1));

	    buf.append(XMLCmd.buildSocketXML(m_socket));
	    buf.append(XMLCmd.getIndents(iLevel));
	    buf.append("</MQQueue>");
	    
	    return buf.toString();
	}
	
    public MQQueue( )  {  init( ) ; }
	public MQQueue(MQServer pServer) { init() ; m_pServer = pServer; }
	protected void   init()
	{
		m_iClientIP = new byte[4] ;
		m_iServerIP = new byte[4] ;

		// Both heads are created once here and then reused for the life of the queue.
		m_pRecvMsgHead = new MQMsgHead() ;
		m_pSendMsgHead = new MQMsgHead() ;
	}

    protected void recvAnswerMsg() throws JMSException 
    {
    	// The payload read by recvAll is discarded; only the head's type and code decide the
    	// result.
    	recvAll();
			// Only an ANSWER head returns normally; an ACK head means the server reported an
			// error, whose code becomes the exception's error code, and any other type is a
			// sequence error.
			if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_ANSWER)
				if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_ACK)
					throw new JMSException("sequence error", MQCode.E3090MsgSequence);
				else
				{
					throw new JMSException("error", String.valueOf(m_pRecvMsgHead.m_iCode));
				}
	}

    protected void recvSendMsgRespond() throws JMSException
	{
		// recvAll consumes any payload before the check below, so the stream stays aligned even
		// when the reply is rejected.
		recvAll();
		if (m_pRecvMsgHead.m_iMsgLength>0)
		{
			throw new JMSException( "ack cannot has extra data", 
			                             MQCode.E3013QueuePeekTimeOut);
		}

		// An ACK with code 0 is success; a nonzero code becomes the error code of the thrown
		// exception.
		if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_ACK)
			 throw new JMSException( "sequence error", 
			                             MQCode.E3090MsgSequence);
		else
		{
			if (m_pRecvMsgHead.m_iCode == 0) 
			{
			}
			else
			{
				throw new JMSException("send error", String.valueOf(m_pRecvMsgHead.m_iCode)) ;
			}
		}
	}
	
	protected void recvXMLRespond() throws JMSException
	{
	    // sendCmd NUL-terminates its text, and replies are treated the same way: a trailing zero
	    // byte is turned into a space so it does not reach the XML parser.
	    byte[] buf=recvAll();
	    if(buf[buf.length-1]==0)
	    	buf[buf.length-1]=' ';
	    parseXMLCmdAndPerform(buf);
	}


	/**
	 * Reads one head and then exactly m_iMsgLength payload bytes; returns null when the length is
	 * zero or negative, and readFully blocks until every byte arrives or the stream ends.
	 */
	protected byte[] recvAll() throws JMSException
	{
		try
		{
			m_pRecvMsgHead.recv(m_socketInputStream);

			if (m_pRecvMsgHead.m_iMsgLength<=0)
				return null;

			byte[] buf=new byte[m_pRecvMsgHead.m_iMsgLength];
	
			m_socketInputStream.readFully(buf);
			return buf;
		}
		catch (IOException ee)
		{
			   throw new JMSException("recvAnswerMsg:"+ee.toString(), MQCode.E3157ChannelRemoteClosedAndSendLessData);
		}
	}

    public void sendAnswerMsg(int iCode) throws JMSException
	{
		try
		{
			// Only a message whose answer type is PROCESSED gets a reply; before any get this
			// field is null and the failure surfaces as a JMSException.
			if (m_pGetMsgHead.m_iAnswerType ==MQMessage.MQ_ANSWER_TYPE_PROCESSED)
			{
				m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_ANSWER;
				m_pSendMsgHead.m_iMsgLength = 0;
				m_pSendMsgHead.m_iCode =iCode;
				m_pSendMsgHead.send(m_socketOutputStream);
			}
		}
		catch (Exception ee)
		{
			throw new JMSException(ee.toString());
		}
	}
	
	protected void sendAckMsg(int iCode) throws JMSException
	{
		try
		{
			m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_ACK;
			m_pSendMsgHead.m_iMsgLength = 0;
			m_pSendMsgHead.m_iCode = iCode;
			m_pSendMsgHead.send(m_socketOutputStream);
		}
		catch (JMSException ee)
		{
			throw ee;
		}
		catch (Exception ee)
		{
			throw new JMSException("sendAckMsg:"+ee.toString(), MQCode.E6012SendAckMsg);
		}
	}

	
	protected void sendCmd(String strCmd) throws JMSException
	{
			try
			{
					byte[] bs=strCmd.getBytes();
					// The length counts encoded bytes plus one for the trailing NUL written below;
					// for "<a/>" that is 4 + 1 = 5.
					m_pSendMsgHead.m_iMsgLength = strCmd.getBytes().length +1;
					m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_COMMAND;
					
					m_pSendMsgHead.send(m_socketOutputStream);
					
					m_socketOutputStream.write(bs);
					m_socketOutputStream.writeByte('\000');
					// The output stream is buffered, so this flush pushes head, text and
					// terminator out together.
					m_socketOutputStream.flush();
					
			}
			catch  (JMSException ee)
			{
				throw ee;
			}
			catch (Exception ee)
			{
				throw new JMSException("open a queue:"+ee.toString(), MQCode.E6010OpenQueue);
			}
			
			
	}

    public synchronized void open(String strQueueName, String strMode) throws JMSException{

			// Null or empty arguments keep the previous name or mode, so open can be called again
			// to reconnect with the same settings.
			if (strQueueName!= null && strQueueName.length()!=0)
			    m_strQueueName = strQueueName;
			if (strMode!=null && strMode.length()!=0)
			    m_strMode = strMode;

			try
			{
				if (m_socket !=null)
					m_socket.close();

				// Only "r", "w", "rw" and "wr" are matched here; any other mode string is kept as
				// given.
				if ("r".compareTo(m_strMode)==0)
					m_strMode = "r";
		        else if ("w".compareTo(m_strMode)==0)
					m_strMode = "w";
				else if ("rw".compareTo(m_strMode)==0)
					m_strMode = "rw";
				else if ("wr".compareTo(m_strMode)==0)
					m_strMode = "rw";
				
                m_socket =  new Socket(m_pServer.get_m_strDataIP(), m_pServer.get_m_iDataPort());
				m_socket.setReuseAddress(true);
				// A linger time of 0 makes close reset the connection at once instead of draining
				// unsent data.
				m_socket.setSoLinger(true, 0);
				   /********* turn off Nagle algorithm ********/
				m_socket.setTcpNoDelay(true);
				
				// The address bytes recorded here are what put later stamps onto each message.
				m_iServerIP =m_socket.getInetAddress().getAddress();
				m_iClientIP =m_socket.getLocalAddress().getAddress();
				// The input stream is read unbuffered here, while set_m_socket wraps its input in
				// a BufferedInputStream.
				m_socketInputStream = new DataInputStream(m_socket.getInputStream());

				m_socketOutputStream = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));

                // Values are concatenated without XML escaping, so none of them may contain a
                // single quote.
                String strCmd =
"<?xml version='1.0' encoding='iso-8859-1'?>\n"+
"<MQServer name='$MQServer' action='update'>\n"+
"    <commands>\n"+
"        <command name='openQueue' verifyData='"+m_pServer.get_m_strVerifyData()+"' "+
        			"userName='"+m_pServer.get_m_strUserName()+"' password='"+ m_pServer.get_m_strPassword()+"' "+
        			"queueName='"+m_strQueueName+"' openMode='"+m_strMode+"'/>\n"+
"    </commands>\n"+
"</MQServer>";

				sendCmd(strCmd);
				// Reads the server's XML reply, which raises a JMSException if it reports an
				// error.
				recvXMLRespond();
					
			}
			catch (JMSException ee)
			{
				throw ee;
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
				throw new JMSException("open a queue:"+ee.toString(), MQCode.E6010OpenQueue);
			}
	}


    public void  close()
	{
 		// Errors while closing are ignored; setting the socket to null is what makes put refuse to
 		// send afterwards.
 		if( m_socket != null )
		{
			try { m_socket.close() ; } catch (Exception ee) {}
 		}
 		m_socket = null ;
 	}


    /**
     * set MQServer
     */
	public void set_m_pServer( MQServer pServer)
		{ m_pServer = pServer ; }

    /**
     * Get MQServer
     */
	public MQServer get_m_pServer()
		{ return m_pServer; }

    /**
     * set max packet length.
     */
	public void set_m_iMaxPacketLength( int iMaxLength)
		{ m_iMaxPacketLength = iMaxLength; }

    /**
     * reset queue name.
     */
	public void set_m_strQueueName( String QueueName)
		{ m_strQueueName = QueueName; }

    /**
     * get queue name.
     */
	public String get_m_strQueueName()
		{ return m_strQueueName; }

	protected void parseXMLCmdAndPerform(byte[] buf) throws JMSException
	{
			MQXMLParser parser=new MQXMLParser();
			parser.parse(new String(buf));
			
			String strCmdName="MQServer return";
			// The command name is read from "MQServer return", falling back to "MQServer returns
			// return" when that gives an empty name.
			strCmdName=parser.getAttributeValue(strCmdName,"name");
			if(strCmdName.length()==0)
			{
				strCmdName="MQServer returns return";
				strCmdName=parser.getAttributeValue(strCmdName,"name");
			}
			
			String errReturn="MQServer return param";
			// Throws only when the return param is named "error" and its value differs from
			// MQCode.OK; the command name becomes the message and the value the error code.
			if(parser.hasAttribute(errReturn,"name") 
					&& "error".equals(parser.getAttributeValue(errReturn,"name")) 
					&& !MQCode.OK.equals(parser.getAttributeValue(errReturn,"value")))
			{
					throw new JMSException(strCmdName,parser.getAttributeValue(errReturn,"value"));
			}
		
	}

	protected int bcopy(byte[] dest, byte[] source, int maxLen) 
	{
		// Copies min(source.length, maxLen) bytes and NUL-terminates. With source 5 and maxLen 8,
		// bytes 0 to 4 are copied, dest[5] = 0 and 5 is returned; with source 10 and maxLen 8,
		// dest[7] and dest[8] become 0, so dest needs maxLen + 1 bytes.
		int len = source.length < maxLen? source.length : maxLen ;
		for ( int i=0; i<len; i++ )
			 dest[i] = source[i] ;
			 
		if ( len == maxLen) 
		{
			 dest[len-1] = 0; // last byte ;
		}
		dest[len] = 0 ;
		return len ;
	}
	
	protected synchronized void recvMessage( MQMessage msg) throws JMSException 
	{
			try 
			{
			  
			  // Expects m_pRecvMsgHead to hold the DATA head the caller just read; the buffer is
			  // sized for the body alone, total length minus the message head length.
			  byte buf[]=new byte[m_pRecvMsgHead.m_iMsgLength - msg.get_m_iHeadLength()];
			  if(m_pRecvMsgHead.m_iMsgLength > 0)
			  {

				// A positive m_iData1 means packets follow, each with its own head, until one
				// arrives with m_iData1 not positive. The first packet carries the message head
				// and then body bytes, and later packets carry body bytes only. With body packets
				// of 1000, 1000 and 500 bytes after a first packet holding just the message head,
				// off goes 0, 1000, 2000, 2500.
				if (m_pRecvMsgHead.m_iData1 > 0)  // message arrives split into packets
				{
					int off=0 ;
					boolean bFirstPacket = true ;
					
					while(m_pRecvMsgHead.m_iData1 >0)
					{
					
						m_pRecvMsgHead.recv(m_socketInputStream);
						if (bFirstPacket) 
						{
						  bFirstPacket = false ;
						
						  msg.recvHead(m_socketInputStream) ;
  						  m_socketInputStream.readFully(buf, 0, 
						  	    m_pRecvMsgHead.m_iMsgLength- msg.get_m_iHeadLength() );
						  off = m_pRecvMsgHead.m_iMsgLength- msg.get_m_iHeadLength() ;
						}
						else
						{
						  m_socketInputStream.readFully(buf,off,m_pRecvMsgHead.m_iMsgLength);
						  off += m_pRecvMsgHead.m_iMsgLength ;
						}
					}
		    	}
		    	else
		    	{
					msg.recvHead(m_socketInputStream) ;
  					m_socketInputStream.readFully(buf);
		    	}
		    }
			  // The CRC is checked on the bytes as received, still encrypted and compressed, which
			  // matches sendMessage computing it after those steps.
			  if (msg.get_m_iCRC() != 0) 
			  {
				  if (msg.get_m_iCRC() != 
				      MQGlobal.getCRC32(buf))
				    throw new JMSException( "3092: msg CRC32 error");
			  }
			  
			  // Decryption comes before decompression, reversing the order sendMessage applies.
			  if (msg.get_m_iEncryptType() != MQMessage.MQ_MESSAGE_CRYPT_NO) 
			  {
				  if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_DES) 
				  {
					buf=MQGlobal.miniDecryptDES(buf, msg.get_m_strEncryptKey(), buf.length);
				  } else if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_STD_DES) 
				  {
					buf=MQGlobal.decryptDES(buf, (msg.get_m_strEncryptKey().getBytes()));
				  } else if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_STD_DES3) 
				  {
					buf=MQGlobal.decryptDES3(buf, (msg.get_m_strEncryptKey().getBytes()));
				  }
			  }
			  if (msg.get_m_iCompressType() ==MQMessage.MQ_MESSAGE_COMPRESS_Z) 
			  {
			  	buf=MQGlobal.decompress(buf);
			  }
			  
			 msg.setMsg(buf);
			 
		     } 
		     catch (JMSException e) 
		     {
				  throw e;
			  }    catch (IOException ioe)
		     {
		     	throw new JMSException( ":"+ioe.toString(), MQCode.E3156ChannelRemoteClosedAndRecvLessData);
		     }catch (Exception ee)
		     {
		     	throw new JMSException( "o:"+ee.toString(), MQCode.E6024RecvMessaage);
		     }
	}
		

    public synchronized void get( MQMessage msg, int waitSecond, int correlID) throws JMSException
	{
		// Builds a data request carrying the wait time and correlation id; m_iMsgLength is raised
		// below when selector data follows.
		m_pSendMsgHead.m_iType       = MQMsgHead.MQ_MSG_TYPE_REQDATA;
		m_pSendMsgHead.m_iTimeOut    = waitSecond ;
		m_pSendMsgHead.m_iID         = correlID ;
		m_pSendMsgHead.m_iMsgLength  = 0 ;
		
		if (m_strMode.indexOf("r")==-1) 
			throw new JMSException("open without write mode", MQCode.ERR);
		
		if( m_pSelector== null)
				  m_pSendMsgHead.send(m_socketOutputStream);
		else
		{
				// 192 must match exactly what the two selector sendHead calls and the two zero
				// bytes write, because the server reads that many bytes after the head.
				m_pSendMsgHead.m_iMsgLength  = 64*3 ;
				m_pSendMsgHead.send(m_socketOutputStream);
				
				m_pSelector.m_pattern.sendHead(m_socketOutputStream);
				byte bs=0;
				try{
					m_socketOutputStream.writeByte(bs);
				m_pSelector.m_filter.sendHead(m_socketOutputStream);
				m_socketOutputStream.writeByte(bs);
				m_socketOutputStream.flush();
				}
				catch(Exception e)
				{
					throw new JMSException("recv msg", MQCode.E3157ChannelRemoteClosedAndSendLessData);
				}
		}


		// The reply head is read here and left in m_pRecvMsgHead for recvMessage to use; a type
		// other than DATA raises with the server's code.
		m_pRecvMsgHead.recv(m_socketInputStream);


		if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_DATA) 
		    throw new JMSException("get error 1", 
			                       String.valueOf(m_pRecvMsgHead.m_iCode)) ;
		
		recvMessage( msg );
		// Remembered so that sendAnswerMsg can later decide whether this message needs an answer.
		m_pGetMsgHead = msg;

     	if (m_pRecvMsgHead.m_iType == MQMsgHead.MQ_MSG_TYPE_DATA)
			   msg.get_m_iAnswerType();
	}
	
	public synchronized void peek( MQMessage msg, int waitSecond, int correlID) throws JMSException{

		m_pSendMsgHead.m_iType       = MQMsgHead.MQ_MSG_TYPE_PEEK_DATA;
		m_pSendMsgHead.m_iTimeOut    = waitSecond ;
		m_pSendMsgHead.m_iID         = correlID ;
		m_pSendMsgHead.m_iMsgLength  = 0 ;

		if( m_pSelector== null){
	        m_pSendMsgHead.send(m_socketOutputStream);
		}
		else{
			// Peek sends filter then pattern with no separator bytes and declares 190 bytes, which
			// differs from get's layout.
			m_pSendMsgHead.m_iMsgLength  = 64*3-2 ;
			m_pSendMsgHead.send(m_socketOutputStream);
			
			m_pSelector.m_filter.sendHead(m_socketOutputStream);
			m_pSelector.m_pattern.sendHead(m_socketOutputStream);
		}


		m_pRecvMsgHead.recv(m_socketInputStream);
		if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_DATA) 
		    throw new JMSException("get error 1", 
			                       MQCode.E3090MsgSequence) ;
			                       
		// This check keeps recvMessage from sizing its buffer with a negative length.
		if (m_pRecvMsgHead.m_iMsgLength < msg.get_m_iHeadLength() )
		    throw new JMSException("get error 2. packet size too small", 
			                       MQCode.E3090MsgSequence) ;
		recvMessage( msg );
		
     	if (m_pRecvMsgHead.m_iType == MQMsgHead.MQ_MSG_TYPE_DATA){
			   msg.get_m_iAnswerType();
     	}
	}

	public void get( MQMessage message, int waitSecond) throws JMSException{
		    get(message, waitSecond, 0) ;
	}

	/**
	 * Integer.MAX_VALUE is sent as the wait time in seconds.
	 */
	public void get( MQMessage message) throws JMSException{
		    get(message, Integer.MAX_VALUE, 0) ;
	}

	public synchronized void put( MQMessage msg) 
	    throws JMSException
	{
			// A null socket means close was called or open never succeeded.
			if( m_socket == null ) 
			{
			    throw new JMSException("E3155ChannelLocalClosed", MQCode.E3155ChannelLocalClosed) ;
			}
			
			if (m_strMode.indexOf("w")==-1)
				throw new JMSException("open without write mode", MQCode.ERR);

			msg.set_m_iClientIP( m_iClientIP);
			msg.set_m_iSourceServerIP( m_iServerIP );

			msg.set_m_cSourceQueueName( m_strQueueName.getBytes() );
    		msg.set_m_cSourceServerName( m_pServer.get_m_strServerName().getBytes() );

			// Copies the message's CRC flag and key onto the queue.
			m_iCRCFlag = msg.m_iCRCFlag ;
			m_strEncryptKey = msg.m_strEncryptKey ;
			
			try
			{
				// sendMessage replaces the message body with the compressed and encrypted bytes;
				// the saved array is put back so the caller keeps the original body.
				byte[] tmpBuf=msg.getMsg();
			    m_pPutMsgHead=msg;
				sendMessage( msg);
				
				msg.setMsg(tmpBuf);

				// The first reply is an ACK whose m_iID becomes the message's put id.
				recvSendMsgRespond();
				
				msg.set_m_iPutMsgID( m_pRecvMsgHead.m_iID);

				// NOANSWER ends here; SYNCHRONIZED waits for a second ACK and acknowledges it with
				// code 0; any other answer type waits for an ANSWER message.
				if (msg.get_m_iAnswerType() !=MQMessage.MQ_ANSWER_TYPE_NOANSWER)
				{

				if (msg.get_m_iAnswerType() ==MQMessage.MQ_ANSWER_TYPE_SYNCHRONIZED)
				{
					recvSendMsgRespond();
					sendAckMsg(0);
				}
				else
					recvAnswerMsg();

				}
			}
		 	catch (JMSException ee)
		 	{
		         	throw ee;
		     	}
		     	catch (Exception ee)
		     	{
		         	throw new JMSException("put msg:"+ee.toString(), MQCode.E6020Put);
		     	}
	}


protected void sendMessage( MQMessage msg ) throws JMSException
{
	try
	{
		// Order is compress, encrypt, then CRC over the final bytes, and the message length is set
		// from that final body.
		if ( msg.get_m_iCompressType() ==MQMessage.MQ_MESSAGE_COMPRESS_Z ) 
		{
			msg.setMsg(MQGlobal.compress(msg.getMsg()));
		}

		if (msg.get_m_iEncryptType() != MQMessage.MQ_MESSAGE_CRYPT_NO ) 
		{
			if (msg.get_m_iEncryptType() ==MQMessage.MQ_MESSAGE_CRYPT_DES) 
			{
				msg.setMsg(MQGlobal.miniCryptDES( msg.getMsg(), 
					msg.get_m_strEncryptKey(), msg.get_m_iMsgLength()));
			}
			else if (msg.get_m_iEncryptType()==MQMessage.MQ_MESSAGE_CRYPT_STD_DES) 
			{
				msg.setMsg(MQGlobal.encryptDES( msg.getMsg(), 
					(msg.get_m_strEncryptKey()).getBytes() ));
			}
			else if (msg.get_m_iEncryptType()==MQMessage.MQ_MESSAGE_CRYPT_STD_DES3) 
			{
				msg.setMsg(MQGlobal.encryptDES3( msg.getMsg(), 
					(msg.get_m_strEncryptKey()).getBytes() ));
			}
		}

		if (msg.get_m_iCRCFlag() != 0 ) 
		{
			msg.set_m_iCRC( MQGlobal.getCRC32(msg.getMsg()) );
		}


		msg.set_m_iMsgLength( msg.getMsg().length );
		m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_DATA;
		m_pSendMsgHead.m_iMsgLength = msg.m_iHeadLength + msg.m_iMsgLength ;
		
		m_pSendMsgHead.send(m_socketOutputStream); 

		// Splitting happens only when bit 1 is set and head plus body exceed the limit. With max
		// 1000 and a 2500-byte body, packet 1 carries the message head, packets 2 and 3 send 1000
		// bytes each (off 0 then 1000), and at packet 4 off + 1000 = 3000 is at least 2500, so 500
		// bytes go with m_iData1 = 0 and the loop ends.
		if ( (m_iDepartPacketFlag & 1)==1 
		     && m_iMaxPacketLength < msg.m_iMsgLength + msg.m_iHeadLength  )
		{
			/** send the message split into packets **/
			m_pSendMsgHead.m_iData1 =  1 ;
			m_pSendMsgHead.send( m_socketOutputStream );
			
			int i = 0 ,
				off =0;
			while ((m_pSendMsgHead.m_iData1 & 1)== 1)
			{
				// Packet ids count from 1 and are left on the shared send head afterwards.
				m_pSendMsgHead.m_iID = ++i;
				if(i==1)
				{
					m_pSendMsgHead.m_iMsgLength = msg.m_iHeadLength ;
					m_pSendMsgHead.send( m_socketOutputStream );
					msg.sendHead( m_socketOutputStream );
				}
				else
				{
					if (off+m_iMaxPacketLength >= msg.m_iMsgLength )
					{
						m_pSendMsgHead.m_iData1 =  0 ;
						m_pSendMsgHead.m_iMsgLength = msg.m_iMsgLength-off ;
						m_pSendMsgHead.send( m_socketOutputStream );
						
						m_socketOutputStream.write(msg.getMsg(), off, m_pSendMsgHead.m_iMsgLength);
						m_socketOutputStream.flush(); 
					}
					else 
					{ 
						m_pSendMsgHead.m_iMsgLength = m_iMaxPacketLength ;
						m_pSendMsgHead.send( m_socketOutputStream );
						
						m_socketOutputStream.write(msg.getMsg(), off, m_iMaxPacketLength);
						m_socketOutputStream.flush(); 
						off += m_iMaxPacketLength ;
					}
				}
			}
		}
		else
		{
			
			// Unsplit path: the outer head, then the message head, then the body, flushed
			// together.
			msg.sendHead(m_socketOutputStream);
			m_socketOutputStream.write(msg.getMsg());
			m_socketOutputStream.flush();
		}
	} 
	catch (JMSException e) 
	{
		throw e;
	}
    catch (IOException ioe)
    {
        throw new JMSException("sendMessage:"+ioe.toString(), MQCode.E3157ChannelRemoteClosedAndSendLessData);
    }
	catch (Exception ee) 
	{
		throw new JMSException("sendMessage:"+ee.toString(), MQCode.E6025SendMessaage);
	}
	
}

public MQSelector getMQSelector()
{
	return m_pSelector;
}
/**
 * When a selector is set, get and peek send its pattern and filter after the request head.
 */
public void setMQSelector(MQSelector selector)
{
	m_pSelector=selector;
}


public int transactionBegin() 	throws JMSException 
{
	try 
	{
		// The begin, commit and rollback commands differ only in the value attribute and their
		// error codes; a server error in the reply raises through recvXMLRespond, and begin
		// returns 0 on success.
		StringBuffer strXML =new StringBuffer(strXMLHead);
		 strXML.append("<MQServer name='$MQServer' action='update' version='1.0'>\n<commands>\n");
		 strXML.append("<command name='transaction' value='begin'/>\n");
		 
		 strXML.append("</commands>\n</MQServer>");
		  sendCmd(strXML.toString());
		  recvXMLRespond();
		  return 0;
	} 
	catch (JMSException e) 
	{
		throw e;
	}

	catch (Exception ee) 
	{
		throw new JMSException("transactionBegin:"+ee.toString(), MQCode.E6030TransactionBegin);
	}
}

/**
 * Like the other transaction methods, this is not synchronized, so callers must not run it
 * concurrently with put, get or peek, which share the same streams and heads.
 */
public void transactionCommit() throws JMSException 
{
	try 
	{
		StringBuffer strXML =new StringBuffer(strXMLHead);
		 strXML.append("<MQServer name='$MQServer' action='update' version='1.0'>\n<commands>\n");
		 strXML.append("<command name='transaction' value='commit'/>\n");
		 strXML.append("</commands>\n</MQServer>");
		sendCmd(strXML.toString());
		recvXMLRespond();
	} 
	catch (JMSException e) 
	{
		throw e;
	}

	catch (Exception ee) 
	{
		throw new JMSException("transactionCommit:"+ee.toString(), MQCode.E6031TransactionCommit);
	}
}


public void transactionRollback() throws JMSException 
{
	try 
	{
		StringBuffer strXML =new StringBuffer(strXMLHead);
		 strXML.append("<MQServer name='$MQServer' action='update' version='1.0'>\n<commands>\n");
		 strXML.append("<command name='transaction' value='rollback'/>\n");
		 strXML.append("</commands>\n</MQServer>");
		sendCmd(strXML.toString());
		recvXMLRespond();
	} 
	catch (JMSException e) 
	{
		throw e;
	}
	catch (Exception ee) 
	{
		throw new JMSException("transactionRollback:"+ee.toString(), MQCode.E6032TransactionRollback);
	}
 }


 public Socket get_m_socket()
 {
 	return m_socket;
 }
 
 public void set_m_socket(Socket socket)
 {
 	// Takes over an already connected socket without sending openQueue; any failure below is
 	// ignored, leaving earlier streams and addresses in place.
 	m_socket = socket;
 	try
	{
		m_socket.setTcpNoDelay(true);
		m_iServerIP =m_socket.getInetAddress().getAddress();
				m_iClientIP =m_socket.getLocalAddress().getAddress();				
				m_socketOutputStream = new DataOutputStream(
			  new BufferedOutputStream(m_socket.getOutputStream() )
		  );
       
		  m_socketInputStream = new DataInputStream(
		  		new BufferedInputStream(m_socket.getInputStream())
		  	);
		}
		catch( Exception ee )
		{
		}
 }
}
