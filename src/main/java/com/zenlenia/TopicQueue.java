/*
 * Implements a client channel to a message-queue server over one TCP socket, opened for either
 * reading (the publisher endpoint) or writing (the data endpoint). openTopic connects, wraps the
 * socket in buffered data streams and performs an XML subscribe handshake. After that, put and
 * putSubscribeMsg push DATA frames, get, peek and getSubscribeMsg pull them, and the transaction
 * methods exchange XML commands through sendCmd and recvXMLRespond. Every frame is an MQMsgHead
 * header followed by an optional body, and two reusable header objects carry state between calls.
 * Outgoing bodies are compressed, encrypted and CRC-stamped, and incoming ones are checked and
 * restored in reverse order, with failures raised as JMSException carrying an MQCode.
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
import java.net.SocketTimeoutException;

import javax.jms.JMSException;

/**
 * The methods marked synchronized serialize open, get, peek and put on one instance, so their
 * frames do not interleave on the shared socket; the other senders and receivers rely on the
 * caller for that.
 */
public class TopicQueue implements Serializable  {
	
	/**
	 * Supplies the endpoints, credentials and server name used by openTopic and put; it must be
	 * set before either is called.
	 */
	protected MQServer m_pServer;
	/**
	 * When non-null, get and peek append its pattern and filter to the request header so the
	 * server can select which message to return.
	 */
	protected MQSelector m_pSelector = null;
    
    protected String m_strEncryptKey = "ENCRYPT_KEY_PLACEHOLDER";
    
    /**
     * Copied from the last message passed to put.
     */
    protected int m_iCRCFlag;
	
     /**
      * Set by openTopic or set_m_socket; close sets it to null, and put and putSubscribeMsg then
      * fail with E3155ChannelLocalClosed.
      */
     protected Socket  m_socket ;
    /**
     * Raw address bytes of the remote end, refreshed on every connect and stamped into each put
     * message as its source server IP.
     */
    protected byte[] m_iServerIP;
    protected byte[] m_iClientIP;
    protected int  m_iClientPort ;
    
    /**
     * One header object is reused for every outgoing frame, so fields set by an earlier call, such
     * as m_iData1 or m_iTimeOut, persist until overwritten; each sender sets type and length
     * before sending.
     */
    protected MQMsgHead m_pSendMsgHead;
    /**
     * Holds the most recently read header; recvMessage depends on a caller having already read the
     * DATA header into it.
     */
    protected MQMsgHead m_pRecvMsgHead;
    
    /**
     * Last message handed to put or putSubscribeMsg.
     */
    protected MQMessage m_pPutMsgHead;
    /**
     * Last message returned by get or getSubscribeMsg; sendAnswerMsg reads its answer type, so it
     * must be set before that call.
     */
    protected MQMessage m_pGetMsgHead;    
    
    protected static int m_count = 0;

    /**
     * Produces an indented XML fragment describing this channel for diagnostics; iLevel sets the
     * indent of the open and close tags, and the nested socket element is indented one level
     * deeper.
     */
    public String buildXML(int iLevel) {
        StringBuffer buf = new StringBuffer(100);
        buf.append(XMLCmd.getIndents(iLevel));
        buf.append("<TopicQueue name='").append(m_strQueueName).append("' openMode='").append(m_strMode).append("' hashCode='").append(this.hashCode()).append("'>");
        
        buf.append(XMLCmd.getIndents(iLevel + 1));
        buf.append(XMLCmd.buildSocketXML(m_socket));
        
        buf.append(XMLCmd.getIndents(iLevel));
        buf.append("</TopicQueue>");
        return buf.toString();
    }
    
    protected String m_strQueueName = "tmp";
    protected String m_strMode = "r";
   
    
    protected int m_iErrorNo;
   
    /**
     * Threshold in bytes above which sendMessage splits a message into fragments, used only when
     * bit 0 of m_iDepartPacketFlag is set.
     */
    protected int m_iMaxPacketLength;   
    
    /**
     * Bit 0 enables fragmented sending in sendMessage; other bits are not read here.
     */
    protected int m_iDepartPacketFlag;
    //============= JMS send and recv ======
    
    public TopicQueue(){
    	init();
    }
    
    /**
     * Variant bound to a server up front, so openTopic can be called right away.
     */
    public TopicQueue(MQServer pServer){
    	init();
    	m_pServer = pServer;
    	
    }
    
    /**
     * Allocates both headers and four-byte address arrays, so buildXML and put have non-null
     * values before any connection is made.
     */
    protected void init(){
    	m_iClientIP = new byte[4];
    	m_iServerIP = new byte[4];
    	
    	m_pRecvMsgHead = new MQMsgHead();
    	m_pSendMsgHead = new MQMsgHead();
    	
    }
    
    /**
     * Reads one frame and accepts only an ANSWER frame; an ACK frame in its place is reported with
     * the server's code as the error code, and any other type counts as a sequence error.
     */
    protected void recvAnswerMsg() throws JMSException
    {
        recvAll();
        if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_ANSWER) {
            if (m_pRecvMsgHead.m_iType == MQMsgHead.MQ_MSG_TYPE_ACK) {
                    throw new JMSException("error", String.valueOf(m_pRecvMsgHead.m_iCode));
            }
            throw new JMSException("sequence error", MQCode.E3090MsgSequence);
        }    	
    }
    
    /**
     * Expects a bare ACK with no body and code 0; a body, a different frame type or a non-zero
     * code each raise a distinct JMSException.
     */
    protected void recvSendMsgRespond() throws JMSException
    {
        recvAll();
        if (m_pRecvMsgHead.m_iMsgLength > 0) {
                throw new JMSException("ack cannot has extra data", MQCode.E3013QueuePeekTimeOut);
        }
        if (m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_ACK) {
                throw new JMSException("sequence error", MQCode.E3090MsgSequence);
        }
        if (m_pRecvMsgHead.m_iCode != 0) {
                throw new JMSException("send error", String.valueOf(m_pRecvMsgHead.m_iCode));
        }

    }    
    /**
     * The reply body comes from sendCmd on the other side, which appends a terminating 0 byte.
     */
    protected void recvXMLRespond() throws JMSException
    {
        byte[] buf = recvAll();
        // Replacing that trailing 0 with a space keeps the parser from receiving a NUL character
        // at the end of the XML text.
        if(buf[buf.length - 1] == 0)
            buf[buf.length - 1] = 32; //最后一个字符设置一个空格
        
        parseXMLCmdAndPerform(buf);
    } 
    /**
     * Reads one header, then exactly m_iMsgLength body bytes; readFully blocks until all arrive or
     * the stream ends, and an early end surfaces as E3157.
     */
    public byte[] recvAll() throws JMSException {
        try{     
            byte buf[];
            m_pRecvMsgHead.recv(m_socketInputStream);
            // A zero or negative length means a header-only frame, reported as null rather than an
            // empty array.
            if(m_pRecvMsgHead.m_iMsgLength <= 0)
                return null;
            
            buf = new byte[m_pRecvMsgHead.m_iMsgLength];
            m_socketInputStream.readFully(buf);
            return buf;
        }
        catch (IOException ee){
                throw new JMSException("recvAnswerMsg:"+ee.toString(),MQCode.E3157ChannelRemoteClosedAndSendLessData);
        }
    }    
    /**
     * Sends an ANSWER frame with the given code only when the last received message asked for a
     * processed answer; for other answer types nothing is sent.
     */
    public void sendAnswerMsg(int iCode) throws JMSException
    {
        try {
            if (m_pGetMsgHead.m_iAnswerType == MQMessage.MQ_ANSWER_TYPE_PROCESSED) {
                m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_ANSWER;
                m_pSendMsgHead.m_iMsgLength = 0;
                m_pSendMsgHead.m_iCode = iCode;
                m_pSendMsgHead.send(m_socketOutputStream);
            }
        }catch (Exception e) {
                throw new JMSException(e.toString());
        }

    }  
    
    /**
     * A header-only ACK frame whose code tells the server the result, 0 for success.
     */
    protected void sendAckMsg(int iCode) throws JMSException
    {
        try {
            m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_ACK;
            m_pSendMsgHead.m_iMsgLength = 0;
            m_pSendMsgHead.m_iCode = iCode;
            m_pSendMsgHead.send(m_socketOutputStream);

        }catch (JMSException e) { 
                throw e;
        }
        catch (Exception ee) {
            throw new JMSException("sendAckMsg:"+ee.toString(),MQCode.E6012SendAckMsg);
        }
    }
    
    
    /**
     * Frames a text command: the header length counts the string's bytes plus the trailing 0
     * written after them, and the flush pushes the whole frame out of the buffered stream.
     */
    public void  sendCmd(String strCmd) throws JMSException
    {
        try {
            byte bs[] = strCmd.getBytes();
            m_pSendMsgHead.m_iMsgLength = strCmd.getBytes().length+1; //多发一个0表示字符的结束
            m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_COMMAND;
            m_pSendMsgHead.send(m_socketOutputStream);	
            m_socketOutputStream.write(bs);
            m_socketOutputStream.writeByte(0);
            m_socketOutputStream.flush();
        }catch (JMSException e) { 
                throw e;
        }
        catch (Exception ee) {
            throw new JMSException("open a queue:"+ee.toString(),MQCode.E6010OpenQueue);
        }
   }   
    
    protected String m_strClientID = ""; //客户订购标志
    /**
     * 订阅方式打开队列;
     * @param strQueueName
     * @param strMode
     * @throws JMSException
     */
    public synchronized void openTopic(String strQueueName, String strMode) throws JMSException {
    	openTopic(strQueueName, strMode, null);
    }
    /**
     * 订阅方式打开队列;
     * @param strQueueName
     * @param strMode
     * @param strClientID
     * @throws JMSException
     */
    public synchronized void openTopic(String strQueueName, String strMode, String strClientID) throws JMSException{     
        // Null or empty arguments keep the current values, so openTopic(null, null) reopens the
        // previous queue, or the defaults "tmp" and "r" on first use.
        if(strClientID != null && strClientID.length() != 0)
            m_strClientID = strClientID;
        if(strQueueName != null && strQueueName.length() != 0)
            m_strQueueName = strQueueName;
        if(strMode != null && strMode.length() != 0)
            m_strMode = strMode;
        try{
            // Any earlier connection is closed before reconnecting, so reopening replaces the
            // channel rather than adding a second one.
            if(m_socket != null)
                m_socket.close();
            // Mode matching ignores case and normalizes "R" or "W" to lower case; "rw" and "wr"
            // are refused because one socket serves only one direction.
            if("r".compareToIgnoreCase(m_strMode) == 0) 
                m_strMode = "r";
            else if("w".compareToIgnoreCase(m_strMode) == 0)
                m_strMode = "w";
            else if("rw".compareToIgnoreCase(m_strMode) == 0)
                    throw new JMSException("can not open with read and write mode", MQCode.E6201CannotOpenWithReadAndWriteMode);
            else if("wr".compareToIgnoreCase(m_strMode) == 0)
                    throw new JMSException("can not open with read and write mode", MQCode.E6201CannotOpenWithReadAndWriteMode);

            m_socket = null;
            // Read mode connects to the publisher endpoint, write mode to the data endpoint; for
            // any other mode string m_socket stays null, the next call throws, and the outer catch
            // reports it as E6010OpenQueue.
            if("r".compareToIgnoreCase(m_strMode) == 0)
                m_socket = new Socket(m_pServer.get_m_strPublisherIP(), m_pServer.get_m_iPublisherPort());
            else if("w".compareToIgnoreCase(m_strMode) == 0)
                m_socket = new Socket(m_pServer.get_m_strDataIP(), m_pServer.get_m_iDataPort());
    	        // Disabling Nagle's algorithm sends small header frames at once instead of holding
    	        // them for coalescing.
    	        m_socket.setTcpNoDelay(true);
                m_iServerIP = m_socket.getInetAddress().getAddress();
                m_iClientIP = m_socket.getLocalAddress().getAddress();
                
                // Data streams layered over buffered socket streams; every send path has to flush
                // before waiting for a reply.
                m_socketBufferInputStream = new BufferedInputStream(m_socket.getInputStream());
            m_socketBufferOutputStream = new BufferedOutputStream(m_socket.getOutputStream());
            m_socketOutputStream = new DataOutputStream(m_socketBufferOutputStream);
            m_socketInputStream = new DataInputStream(m_socketBufferInputStream);
            
            // The subscribe command carries the queue name, mode, the server's user name, password
            // and verification data, and the client ID.
            String strCmd = XMLCmd.subscribeQueue(m_strQueueName, m_strMode, m_pServer.get_m_strUserName(),
                m_pServer.get_m_strPassword(), m_pServer.get_m_strVerifyData(), m_strClientID);
            
            sendCmd(strCmd);
            // A reply whose error attribute is not OK makes the open fail here, after the socket
            // is already connected.
            this.recvXMLRespond(); //有可能抛出异常
    }catch (JMSException e) {
        throw e;
    }
    catch (Exception ee) {
        throw new JMSException("open a queue:"+ee.toString(),MQCode.E6010OpenQueue);
    }  
        
    }
    /**
     * Close errors are swallowed so closing can always proceed; the stream fields keep their old
     * objects until the next open.
     */
    public void close(){
        if(m_socket != null){
            try{
                m_socket.close();
            }catch(Exception ee){}
        }
        m_socket = null;
        
    }

    public void set_m_pServer(MQServer m_pServer) {
        this.m_pServer = m_pServer;
    }
    public MQServer get_m_pServer() {
        return m_pServer;
    }  
    
    public void set_m_iMaxPacketLength(int m_iMaxPacketLength) {
        this.m_iMaxPacketLength = m_iMaxPacketLength;
    }

    public void set_m_strMode(String m_strMode) {
        this.m_strMode = m_strMode;
    }

    public void set_m_strQueueName(String m_strQueueName) {
        this.m_strQueueName = m_strQueueName;
    }

    public String get_m_strQueueName() {
        return m_strQueueName;
    }
    protected String m_xmlServerStatus = "";
    /**
     * Reads the return element's name and error attributes; an error value other than MQCode.OK
     * becomes a JMSException whose reason is the command name.
     */
    protected void parseXMLCmdAndPerform(byte[] buf) throws JMSException{
        try{
            MQXMLParser parser = new MQXMLParser();
            parser.parse(new String(buf));
            String strCmdName = parser.getAttributeValue("MQServer returns return", "name");
            if(parser.hasAttribute("MQServer returns return", "error") &&
                !MQCode.OK.equals(parser.getAttributeValue("MQServer returns return", "error"))){
                throw new JMSException(strCmdName, parser.getAttributeValue("MQServer returns return", "error"));
            }
            // A subscribe reply needs no further action once its error attribute has passed.
            if("subscribe".equals(strCmdName)){/*do nothing*/}
            else if("monitor".equals(strCmdName)){
                // A monitor reply carries the server status as CDATA, readable later through
                // get_m_xmlServerStatus.
                m_xmlServerStatus =  parser.getCDATA();  //返回XML
            }
            else if("".equals(strCmdName) && parser.hasAttribute("MQServer return param", "name")){
                if("error".equals(parser.getAttributeValue("MQServer return param", "name")) &&
                    !MQCode.OK.equals(parser.getAttributeValue("MQServer return param", "value")))
                   throw new JMSException(parser.getAttributeValue("MQServer return", "name"), parser.getAttributeValue("MQServer return param", "value"));
            }

        }catch(JMSException e){
            throw e;
        }
        catch (Exception ee) {
            throw new JMSException("open a queue:"+ee.toString(),MQCode.E6010OpenQueue);
        }
    }
    /**
     * Copies up to maxLen bytes and keeps the result 0-terminated; dest must hold at least len + 1
     * bytes. Example: a 5-byte source with maxLen 3 copies 3 bytes, overwrites dest[2] with 0,
     * also sets dest[3] to 0, and returns 3.
     */
    protected int bcopy(byte[] dest, byte[] source, int maxLen)
   {
      int len = source.length < maxLen? source.length: maxLen;
      for(int i = 0;i < len;i ++)
	  dest[i] = source[i];
      if(len == maxLen)
	  dest[len - 1] = 0;
      dest[len] = 0;	
      return len;
   } 
    
    /**
     * Receives the body of a DATA frame whose header is already in m_pRecvMsgHead; the body size
     * is the frame length minus the message head length.
     */
    public synchronized void recvMessage(MQMessage msg) throws JMSException
      {
          try {
              if (m_pRecvMsgHead.m_iMsgLength < msg.get_m_iHeadLength())
                  throw new JMSException("get error 2. packet size too small", MQCode.E3090MsgSequence);
              byte buf[] = new byte[m_pRecvMsgHead.m_iMsgLength - msg.get_m_iHeadLength()];
              if(m_pRecvMsgHead.m_iMsgLength > 0) {
                  // A positive m_iData1 marks a fragmented message; each fragment has its own
                  // header, and the loop ends once a fragment's header carries m_iData1 equal to
                  // 0.
                  if(m_pRecvMsgHead.m_iData1 > 0) {
                      boolean first  = true;
                      int off = 0, len = m_pRecvMsgHead.m_iMsgLength - msg.get_m_iHeadLength();

                      while(m_pRecvMsgHead.m_iData1 > 0) {
                        m_pRecvMsgHead.recv(m_socketInputStream); 
                        // The first fragment carries the message head and possibly some body
                        // bytes; later fragments append to buf at off.
                        if(first) { 
                            first = false;
                            msg.recvHead(m_socketInputStream);
                            int n = m_pRecvMsgHead.m_iMsgLength - msg.get_m_iHeadLength();
                            // Range checks keep every fragment inside buf. Example: a 900-byte
                            // body sent with a 400-byte limit arrives as a head-only fragment,
                            // then 400, 400 and 100 bytes, ending at off 900.
                            if (n < 0 || n > len)
                                throw new JMSException("get error 3. packet size out of range", MQCode.E3090MsgSequence);
                            m_socketInputStream.readFully(buf, 0, m_pRecvMsgHead.m_iMsgLength - msg.get_m_iHeadLength());
                            off = m_pRecvMsgHead.m_iMsgLength - msg.get_m_iHeadLength();
                        }
                        else {
                            if (m_pRecvMsgHead.m_iMsgLength < 0 || m_pRecvMsgHead.m_iMsgLength > len - off)
                                throw new JMSException("get error 3. packet size out of range", MQCode.E3090MsgSequence);
                            m_socketInputStream.readFully(buf, off, m_pRecvMsgHead.m_iMsgLength);
                            off += m_pRecvMsgHead.m_iMsgLength;
                        }
                      }		
                  }
                  else {
                          msg.recvHead(m_socketInputStream);
                          m_socketInputStream.readFully(buf);
                  }

              }
              // The CRC is taken over the bytes as received, still compressed and encrypted,
              // matching sendMessage, which stamps it after those steps; a CRC of 0 disables the
              // check.
              if (msg.get_m_iCRC() != 0 && msg.get_m_iCRC() != MQGlobal.getCRC32(buf)) {
                      throw new JMSException("3092: msg CRC32 error");
              }
              // Decryption runs before decompression, undoing sendMessage's compress-then-encrypt
              // order; the key comes from the message head just received.
              if (msg.get_m_iEncryptType() != MQMessage.MQ_MESSAGE_CRYPT_NO) {
                  if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_DES){
                      buf = MQGlobal.miniDecryptDES(buf, msg.get_m_strEncryptKey(), buf.length);
                  }else if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_STD_DES) {
                          buf = MQGlobal.decryptDES(buf, msg.get_m_strEncryptKey().getBytes());
                  }
                  else if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_STD_DES3) {
                          buf = MQGlobal.decryptDES3(buf, msg.get_m_strEncryptKey().getBytes());
                  }
              }
              if (msg.get_m_iCompressType() == MQMessage.MQ_MESSAGE_COMPRESS_Z) {
                      buf = MQGlobal.decompress(buf);
              }
              msg.setMsg(buf);
          }
          catch (JMSException e) {
                  throw e;
          }
          catch (SocketTimeoutException ex) {
            throw new JMSException(":"+ex.toString(),MQCode.E3011QueueGetTimeOut);
          }  
          catch (IOException ioe) {
            throw new JMSException(":"+ioe.toString(),MQCode.E3156ChannelRemoteClosedAndRecvLessData);
          }  
          catch (Exception ee) {
            throw new JMSException("o:"+ee.toString(), MQCode.E6024RecvMessaage);
          }
      }     
    /**
     * waitSecond travels in the header's timeout field and correlID in its ID field, so the server
     * decides how long to wait and which message matches.
     */
    public synchronized void get(MQMessage msg, int waitSecond, int correlID) throws JMSException 
      {  
      m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_REQDATA;
      m_pSendMsgHead.m_iTimeOut = waitSecond;
      m_pSendMsgHead.m_iID = correlID;
      m_pSendMsgHead.m_iMsgLength = 0;
      
      // Only a channel opened in read mode may request data.
      if (m_strMode.indexOf("r") == -1) {
              throw new JMSException("open without write mode", MQCode.ERR);
      }

	  if(m_pSelector == null)
		  m_pSendMsgHead.send(m_socketOutputStream);
	  else {
                  // With a selector the request body is the pattern head and the filter head, each
                  // followed by a single 0 byte.
                  m_pSendMsgHead.m_iMsgLength = 192;
                  m_pSendMsgHead.send(m_socketOutputStream);
                  m_pSelector.m_pattern.sendHead(m_socketOutputStream);
                  byte bs = 0;
                  try{ 
                      m_socketOutputStream.writeByte(bs);
                  }  
                  catch (Exception e) {  }
                  m_pSelector.m_filter.sendHead(m_socketOutputStream);
                  try{
                      m_socketOutputStream.writeByte(bs);
                  }
                  catch (Exception e) { }
                  try{  
                      m_socketOutputStream.flush();
                  }    
                  catch (Exception ex) {
                      throw new JMSException("recv msg",MQCode.E3157ChannelRemoteClosedAndSendLessData);
                  }
	  }  
          // The reply header decides the outcome: only a DATA frame continues to recvMessage, and
          // any other type reports the server's code as the error code.
          m_pRecvMsgHead.recv(m_socketInputStream);
          if(m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_DATA) 
              throw new JMSException("get error 1", String.valueOf(m_pRecvMsgHead.m_iCode));
          recvMessage(msg);
          // Remembered so sendAnswerMsg can later tell whether the sender asked for a processed
          // answer.
          m_pGetMsgHead = msg;
          if (m_pRecvMsgHead.m_iType == MQMsgHead.MQ_MSG_TYPE_DATA) { 
                  msg.get_m_iAnswerType();
          }
      }
	 
	/**
	 * Waits for a DATA frame pushed by the server to a read-mode subscriber, receives it, and
	 * confirms it with an ACK of code 0.
	 */
	public synchronized void getSubscribeMsg(MQMessage msg) throws JMSException 
		  {
            m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_REQDATA;
          m_pSendMsgHead.m_iTimeOut = 0;
          m_pSendMsgHead.m_iID = 0;
          m_pSendMsgHead.m_iMsgLength = 0;
          if (m_strMode.indexOf("r") == -1) {
              throw new JMSException("open without write mode", MQCode.ERR);
          }
          m_pRecvMsgHead.recv(m_socketInputStream);
          if(m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_DATA) 
              throw new JMSException("get error 1", String.valueOf(m_pRecvMsgHead.m_iCode));
        recvMessage(msg);
        
        m_pGetMsgHead = msg;
        sendAckMsg(0);

		  }

	/**
	 * Sends a PEEK_DATA request and receives the reply the same way get does, but m_pGetMsgHead is
	 * left unchanged.
	 */
	public synchronized void peek(MQMessage msg, 
			int waitSecond, int correlID) throws JMSException
    {
     
      m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_PEEK_DATA;
      m_pSendMsgHead.m_iTimeOut = waitSecond;
      m_pSendMsgHead.m_iID = correlID;
      m_pSendMsgHead.m_iMsgLength = 0;		      
	  if(m_pSelector == null)
		  m_pSendMsgHead.send(m_socketOutputStream);
	  else {
			// With a selector the filter head is sent before the pattern head, with no separator
			// bytes.
			m_pSendMsgHead.m_iMsgLength = 190;
			m_pSendMsgHead.send(m_socketOutputStream);
			m_pSelector.m_filter.sendHead(m_socketOutputStream); 
			m_pSelector.m_pattern.sendHead(m_socketOutputStream);
	  }	
          m_pRecvMsgHead.recv(m_socketInputStream);
          if(m_pRecvMsgHead.m_iType != MQMsgHead.MQ_MSG_TYPE_DATA) 
              throw new JMSException("get error 1", MQCode.E3090MsgSequence);
          if(m_pRecvMsgHead.m_iMsgLength < msg.get_m_iHeadLength())
              throw new JMSException("get error 2. packet size too small", MQCode.E3090MsgSequence);
          recvMessage(msg);
          if (m_pRecvMsgHead.m_iType == MQMsgHead.MQ_MSG_TYPE_DATA) { 
                  msg.get_m_iAnswerType();
          }
	}  
	//======== call jms interface;
    public void get(MQMessage message, int waitSecond) throws JMSException
    {
        get(message,waitSecond, 0);
    }
    /**
     * Integer.MAX_VALUE serves as the timeout when the caller gives none.
     */
    protected void get(MQMessage message) throws JMSException
    {
        get(message,Integer.MAX_VALUE, 0);
    }
    
    /**
     * 把消息放到队列中,传输到队列所在服务器;
     * @param msg
     * @throws JMSException
     */
    protected synchronized void put(MQMessage msg) throws JMSException
    {
        // Only a channel opened in write mode may put, and the socket must still be open.
        if(m_socket == null)
            throw new JMSException("E3155ChannelLocalClosed",MQCode.E3155ChannelLocalClosed);
        if(m_strMode.indexOf("w") == -1)  
            throw new JMSException("open without write mode", MQCode.ERR);
        // Before sending, the message is stamped with the local and remote addresses, the queue
        // name and the server name.
        msg.set_m_iClientIP(m_iClientIP);
        msg.set_m_iSourceServerIP(m_iServerIP);
        msg.set_m_cSourceQueueName(m_strQueueName.getBytes());
        msg.set_m_cSourceServerName(m_pServer.get_m_strServerName().getBytes());
        m_iCRCFlag = msg.m_iCRCFlag;
        m_strEncryptKey = msg.m_strEncryptKey;
        try{ 
            // sendMessage replaces the body with its compressed or encrypted form, so the original
            // bytes are kept and restored afterwards for the caller.
            byte[] tmpBuf = msg.getMsg();
            m_pPutMsgHead = msg;
            
            sendMessage(msg);
            msg.setMsg(tmpBuf);
            // Waiting for answer message
            recvSendMsgRespond();
            // The server's ACK carries the ID assigned to the stored message in its ID field.
            msg.set_m_iPutMsgID(m_pRecvMsgHead.m_iID);
            if(msg.get_m_iAnswerType() != MQMessage.MQ_ANSWER_TYPE_NOANSWER){
                // A synchronized answer brings a second ACK from the server, which this side
                // confirms with its own ACK; any other answer type other than NOANSWER waits for
                // an ANSWER frame.
                if(msg.get_m_iAnswerType() == MQMessage.MQ_ANSWER_TYPE_SYNCHRONIZED){// answer msg;
                    recvSendMsgRespond();//获取ack消息 
                    sendAckMsg(0);
                }
                else {
                    recvAnswerMsg();
                }
            }
        }catch (JMSException e) {
            throw e;
        }
	catch (Exception ee) {
            throw new JMSException("put msg:"+ee.toString(),MQCode.E6020Put);
	}
    }
    
    /**
     * 把消息放到队列中,传输到队列所在服务器;
     * @param msg
     * @throws JMSException
     */
    public synchronized void putSubscribeMsg(MQMessage msg) throws JMSException
    {
        if(m_socket == null)
            throw new JMSException("E3155ChannelLocalClosed",MQCode.E3155ChannelLocalClosed);
        
        try{ 
            
            m_pPutMsgHead = msg;
            msg.set_m_iMsgLength(msg.getMsg().length);
            
            m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_DATA;
            m_pSendMsgHead.m_iMsgLength = msg.m_iHeadLength + msg.m_iMsgLength;
            m_pSendMsgHead.send(m_socketOutputStream);
            msg.sendHead(m_socketOutputStream);
            m_socketOutputStream.write(msg.getMsg());
            
            m_socketOutputStream.flush();
            

            // The reply frame is read to keep the stream in step, but its contents are not
            // examined.
            recvAll();
        }catch (JMSException e) {
            throw e;
        }
	catch (Exception ee) {
            throw new JMSException("put msg:"+ee.toString(),MQCode.E6020Put);
	}
    }
    
    /**
     * Transforms the body in place (compress, then encrypt, then CRC), sets the message length to
     * the result, and writes the frame either whole or in fragments.
     */
    protected void sendMessage(MQMessage msg) throws JMSException
    {
        try {
            if(msg.get_m_iCompressType() == MQMessage.MQ_MESSAGE_COMPRESS_Z){
                msg.setMsg(MQGlobal.compress(msg.getMsg()));
            }
            if (msg.get_m_iEncryptType() != MQMessage.MQ_MESSAGE_CRYPT_NO) {
                if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_DES) {
                    msg.setMsg(MQGlobal.miniCryptDES(msg.getMsg(),
                            msg.get_m_strEncryptKey(), msg.get_m_iMsgLength()));
                } else if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_STD_DES) {
                    msg.setMsg(MQGlobal.encryptDES(msg.getMsg(),
                            msg.get_m_strEncryptKey().getBytes()));
                } else if (msg.get_m_iEncryptType() == MQMessage.MQ_MESSAGE_CRYPT_STD_DES3) {
                    msg.setMsg(MQGlobal.encryptDES3(msg.getMsg(),
                            msg.get_m_strEncryptKey().getBytes()));
                }
            }
            if(msg.get_m_iCRCFlag() != 0)
                msg.set_m_iCRC(MQGlobal.getCRC32(msg.getMsg()));
            
            msg.set_m_iMsgLength(msg.getMsg().length);
            
            m_pSendMsgHead.m_iType = MQMsgHead.MQ_MSG_TYPE_DATA;
            m_pSendMsgHead.m_iMsgLength = msg.m_iHeadLength + msg.m_iMsgLength;
            m_pSendMsgHead.send(m_socketOutputStream);

            // Fragmenting happens only when bit 0 of m_iDepartPacketFlag is set and head plus body
            // exceed m_iMaxPacketLength.
            if((m_iDepartPacketFlag & 1) == 1 && m_iMaxPacketLength < (msg.m_iMsgLength+ msg.m_iHeadLength))	{ 

                m_pSendMsgHead.m_iData1 = 1;
                m_pSendMsgHead.send(m_socketOutputStream);		      

                int off = 0;
                int i = 0;
                // Fragment IDs count from 1: fragment 1 carries only the message head, the middle
                // ones carry m_iMaxPacketLength bytes each, and the last carries the remainder
                // with m_iData1 cleared, which ends the loop.
                while((m_pSendMsgHead.m_iData1&1) == 1)	{	
                    m_pSendMsgHead.m_iID = ++i;
                    if (i == 1) { 
                        m_pSendMsgHead.m_iMsgLength = msg.m_iHeadLength;
                        m_pSendMsgHead.send(m_socketOutputStream);
                        msg.sendHead(m_socketOutputStream);	
                    }
                    else if (off+m_iMaxPacketLength >= msg.m_iMsgLength) {
                        // last packet: send the remaining bytes
                        m_pSendMsgHead.m_iData1 = 0;		
                        m_pSendMsgHead.m_iMsgLength = msg.m_iMsgLength - off;
                        m_pSendMsgHead.send(m_socketOutputStream);

                        m_socketOutputStream.write(msg.getMsg(), off, m_pSendMsgHead.m_iMsgLength);
                        m_socketOutputStream.flush();
                    }
                    else {	
                        m_pSendMsgHead.m_iMsgLength = m_iMaxPacketLength;
                        m_pSendMsgHead.send(m_socketOutputStream);

                        m_socketOutputStream.write(msg.getMsg(), off,m_iMaxPacketLength);
                        m_socketOutputStream.flush();
                        off += m_iMaxPacketLength;
                    }
                }
            }
            else 
            {
                // Unfragmented sending writes the message head, then the whole body, then flushes.
                msg.sendHead(m_socketOutputStream);
                m_socketOutputStream.write(msg.getMsg());
                m_socketOutputStream.flush();
            }
            
        }catch (JMSException e) {
            throw e;
        }
	catch (IOException ioe) {
            throw new JMSException("sendMessage:"+ioe.toString(), MQCode.E3157ChannelRemoteClosedAndSendLessData);
	}
	catch (Exception ee) {
            throw new JMSException("sendMessage:"+ee.toString(),MQCode.E6025SendMessaage);
        }
      }
    public MQSelector getMQSelector() {
        return m_pSelector;
    }

    public void setMQSelector(MQSelector m_pSelector) {
        this.m_pSelector = m_pSelector;
    } 
     /**
      * Wraps a transaction command in an update request for the server; the return value is 0
      * whenever no exception is thrown.
      */
     public int transactionBegin()   throws JMSException {
        try{   
            StringBuffer strXML = new StringBuffer(strXMLHead);
            strXML.append("<MQServer name='$MQServer' action='update' version='1.0'>\n<commands>\n");
            strXML.append("<command name='transaction' value='begin'/>\n");
            strXML.append("</commands>\n</MQServer>");
            sendCmd(strXML.toString());
            recvXMLRespond(); //有可能抛出异常

        }
        catch (JMSException e) {            
            throw e;
        }
        catch (Exception ee) {
            throw new JMSException("transactionBegin:"+ee.toString(),MQCode.E6030TransactionBegin);
        }
        return 0;
    }
    /**
     * Same exchange as transactionBegin with the commit value; failures other than JMSException
     * map to E6031TransactionCommit.
     */
    public void transactionCommit()  throws JMSException {
        try{ 
            
            StringBuffer strXML = new StringBuffer(strXMLHead);
            strXML.append("<MQServer name='$MQServer' action='update' version='1.0'>\n<commands>\n");
            strXML.append("<command name='transaction' value='commit'/>\n");
            strXML.append("</commands>\n</MQServer>");
            sendCmd(strXML.toString());
            this.recvXMLRespond(); //有可能抛出异常

        }
        catch (JMSException e) {            
            throw e;
        }
        catch (Exception ee) {
            throw new JMSException("transactionCommit:"+ee.toString(),MQCode.E6031TransactionCommit);
        }
    }
    /**
     * Same exchange with the rollback value; failures other than JMSException map to
     * E6032TransactionRollback.
     */
    public void transactionRollback()  throws JMSException {
        try{   
            
            StringBuffer strXML = new StringBuffer(strXMLHead);
            strXML.append("<MQServer name='$MQServer' action='update' version='1.0'>\n<commands>\n");
            strXML.append("<command name='transaction' value='rollback'/>\n");
            strXML.append("</commands>\n</MQServer>");
            sendCmd(strXML.toString());
            recvXMLRespond(); //有可能抛出异常

        }
        catch (JMSException e) {            
            throw e;
        }
        catch (Exception ee) {
            throw new JMSException("transactionRollback:"+ee.toString(),MQCode.E6032TransactionRollback);
        }
    }
    public Socket get_m_socket() {
        return m_socket;
    }

    /**
     * Adopts an already connected socket and sets up the same addresses and streams as openTopic,
     * but sends no subscribe command; setup errors are swallowed, so failed wrapping surfaces only
     * on the first read or write.
     */
    public void set_m_socket(Socket m_socket)
    {
        this.m_socket = m_socket;
        try{
            m_socket.setTcpNoDelay(true);
            m_iServerIP = m_socket.getInetAddress().getAddress();
            m_iClientIP = m_socket.getLocalAddress().getAddress();

            m_socketBufferInputStream = new BufferedInputStream(m_socket.getInputStream());
            m_socketBufferOutputStream = new BufferedOutputStream(m_socket.getOutputStream());
            m_socketOutputStream = new DataOutputStream(m_socketBufferOutputStream);
            m_socketInputStream = new DataInputStream(m_socketBufferInputStream);

        }catch(Exception e){}
    }
    public String get_m_xmlServerStatus() {
        return m_xmlServerStatus;
    }

    /**
     * Prepended by the transaction methods to every XML command they send.
     */
    protected final String strXMLHead = "<?xml version='1.0' encoding='iso-8859-1'?>\n";
    protected DataOutputStream m_socketOutputStream;
    protected DataInputStream  m_socketInputStream;
    protected BufferedOutputStream m_socketBufferOutputStream;
    protected BufferedInputStream m_socketBufferInputStream;
}
