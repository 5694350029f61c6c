/*
 * Acts as the client side of a session test that uses the queues reqQ1 and ansQ1. After logging in
 * as root, it opens ansQ1 for reading and reqQ1 for writing and attaches both to one MQSession.
 * Then, for each of num rounds (default 100, or the third argument), it puts the same text in
 * several byte encodings straight onto the request queue. It follows with an inform, a call whose
 * reply is printed, a download read until the session reports the end, and an upload of ten chunks
 * answered by one reply. A final |9999| message goes onto the request queue.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;
import com.zenlenia.MQSession;

import java.util.Date;

import javax.jms.JMSException;

/**
 * 测试....
 */

public class TestMQSessionClient {
    public TestMQSessionClient(String name) {
    }

    public static void main(String arg[]) {
      MQSession ses = new MQSession();
      ses.set_m_iTimeout(30);
      ses.set_m_iTryTimes(2);

      System.out.print("hello kitty....\n");
      MQServer server = new MQServer();
      MQQueue reqQ=new MQQueue(server);
      MQQueue ansQ=new MQQueue(server);
      try{
        if(arg.length>1){
          server.login(arg[0], Integer.parseInt(arg[1]), "root", "123456");
          System.out.print("logined:    ");
          System.out.println(server.get_m_strDataIP()+":"+server.get_m_iDataPort());

          // The session sends on reqQ, set as its To queue, and receives on ansQ, set as its From
          // queue.
          ansQ.open("ansQ1","r");
          reqQ.open("reqQ1","w");
          
          ses.set_m_pQTo(reqQ);
          ses.set_m_pQFrom(ansQ);

          MQMessage reqMsg=new MQMessage();
          MQMessage resMsg=new MQMessage();

          int k=(int)System.currentTimeMillis();
          k=k%1000;
          
          System.out.println(new Date().toString());
          int num=100;
          if(arg.length>2){
            num=Integer.parseInt(arg[2]);
          }
          for(int i=0;i<num;i++){
  
            String str=i+":"+k;
            str="|9000|张三|";

            // same text sent in several encodings
            reqMsg.setMsg(("| |张三|").getBytes());
            reqQ.put(reqMsg);

            reqMsg.setMsg("|gb2312|张三|".getBytes("GB2312"));
            reqQ.put(reqMsg);
            
            // US-ASCII and ISO-8859-1 cannot encode the Chinese characters, so getBytes replaces
            // each one with '?'.
            reqMsg.setMsg("|US-ASCII|张三|".getBytes("US-ASCII"));
            reqQ.put(reqMsg);
            
            reqMsg.setMsg("|ISO-8859-1|张三|".getBytes("ISO-8859-1"));
            reqQ.put(reqMsg);
            
            reqMsg.setMsg("|UTF-8|张三|".getBytes("UTF-8"));
            reqQ.put(reqMsg);
            
            reqMsg.setMsg("|UTF-16BE|张三|".getBytes("UTF-16BE"));
            reqQ.put(reqMsg);
            
            reqMsg.setMsg("|UTF-16LE|张三|".getBytes("UTF-16LE"));
            reqQ.put(reqMsg);
            
            // The UTF-16 encoder writes a byte-order mark first, which the BE and LE variants
            // above do not.
            reqMsg.setMsg("|UTF-16|张三|".getBytes("UTF-16"));
            reqQ.put(reqMsg);
            
            reqMsg.setMsg("|gb2312|张三|".getBytes("gb2312"));
            reqQ.put(reqMsg);
            
            // The last encoded message also goes through the session as an inform; unlike MQCall,
            // no reply is read here.
            ses.MQInform(reqMsg);
            
            reqMsg.setMsg("|9001|mqcall|");
            
            // MQCall fills resMsg with the reply, which is decoded with the platform charset for
            // printing.
            ses.MQCall(reqMsg, resMsg);
            System.out.println("["+new String(resMsg.getMsg())+"]");

            reqMsg.setMsg("|9010|mqdownload|");
            // The session is cleared before each MQConnect so the download and the upload each
            // start fresh.
            ses.MQClear();
            // Download then reads until isRecvOver reports the end.
            ses.MQConnect(reqMsg,MQSession.MQ_SESSION_STATUS_RECVONLY);
            do {
              ses.MQRecv(resMsg);
            	System.out.println("download: ["+new String(resMsg.getMsg())+"]");
            } while (!ses.isRecvOver());

            reqMsg.setMsg("|9011|mqupload|");
            ses.MQClear();
            ses.MQConnect(reqMsg,MQSession.MQ_SESSION_STATUS_SENDONLY);
            
            // Chunks 0 to 8 go out as SENDONLY, and chunk 9 follows below.
            for(int n=0;n<9;n++){
              reqMsg.setMsg(n+" upload from client");
              ses.MQSend(reqMsg, MQSession.MQ_SESSION_STATUS_SENDONLY);
            }
            reqMsg.setMsg("9 upload END");
            // The final chunk uses RECVONLY instead of SENDONLY, and one reply is then read from the
            // server.
            ses.MQSend(reqMsg, MQSession.MQ_SESSION_STATUS_RECVONLY);
            ses.MQRecv(resMsg);
            System.out.println("upload(from server): ["+new String(resMsg.getMsg())+"]");
          }
          System.out.println(new Date().toString());

          // Put directly on the request queue after the round loop, not through the session.
          reqMsg.setMsg("|9999|");
          reqQ.put(reqMsg);
        }
        else{
          System.out.println("usage: java -cp jms.jar:xerces.jar:. host port");
        }
      }
      catch(JMSException ex){
        System.out.println("jms err: "+ex.getErrorCode());
        ex.printStackTrace();
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
      finally{
        // This runs on every path, including the usage branch where neither queue was opened.
        ansQ.close();
        reqQ.close();
      }
    }
}
