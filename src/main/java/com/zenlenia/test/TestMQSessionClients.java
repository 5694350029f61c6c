/*
 * Starts several client threads, and each one makes num sequential MQCall round trips against an
 * echo server and checks that each reply text equals its request. main logs in once as root, fills
 * the static settings shared by all threads, and starts the threads. Each thread opens its own
 * queue pair on the shared MQServer and builds its own MQSession. Six arguments are required:
 * host, port, msgNum, threadCount, reqQ and ansQ.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;
import com.zenlenia.MQSession;

import java.util.Date;

import javax.jms.JMSException;

/**
 * 测试串行请求的效率和稳定性！
 */

public class TestMQSessionClients extends Thread {
    /**
     * Shared by every thread; the single login happens in main before any thread starts.
     */
    static MQServer server = new MQServer();
    /**
     * These statics are written only in main before start(), so the started threads see the values
     * read from the arguments.
     */
    static int num=1000;
    static String strReq="reqQ1";
    static String strAns="ansQ1";

    public static void main(String arg[]) {

      
      try{
        if(arg.length>5){
          server.login(arg[0], Integer.parseInt(arg[1]), "root", "123456");
          strReq=arg[4];
          strAns=arg[5];

          // Six arguments are guaranteed at this point, so this check and the next always pass.
          if(arg.length>2){
            num=Integer.parseInt(arg[2]);
          }
          int iThread=1;
          if(arg.length>3){
            iThread=Integer.parseInt(arg[3]);
          }
          System.out.print(new Date(System.currentTimeMillis()).toString()+" ] logined:    ");
          System.out.println(server.get_m_strDataIP()+":"+server.get_m_iDataPort()+" req="+strReq+" ans="+strAns+": thread="+iThread+": num="+num);

          // Threads are not joined, so main returns while they run and the JVM stays up until they
          // finish.
          for(int i=0;i<iThread;i++) {
            TestMQSessionClients client=new TestMQSessionClients(i);
            client.start();
          }
        }
        else{
          System.out.println("usage: java -cp 'jms.jar:xerces.jar:.' host port msgNum threadCount reqQ ansQ");
        }
      }
      catch(JMSException ex){
        System.out.println("jms err: "+ex.getErrorCode());
        ex.printStackTrace();
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
    }
    int index=0;
    public TestMQSessionClients(int i) {
      // index tags requests as [index]i; for example, thread 2 on message 5 sends "[2]5", so each
      // thread's texts are distinct.
      index=i;
    }
    public void run(){
      super.run();

      MQQueue reqQ=new MQQueue(server);
      MQQueue ansQ=new MQQueue(server);
      try{
        MQSession ses = new MQSession();
        ses.set_m_iTimeout(30);
        ses.set_m_iTryTimes(2);
        ansQ.open(strAns,"r");
        reqQ.open(strReq,"w");
        
        ses.set_m_pQTo(reqQ);
        ses.set_m_pQFrom(ansQ);

        MQMessage reqMsg=new MQMessage();
        MQMessage resMsg=new MQMessage();

        long be=System.currentTimeMillis();

        String str="";
        for(int i=0;i<num;i++){

          str="["+index+"]"+i;
          reqMsg.setMsg(str);
          ses.MQCall(reqMsg, resMsg);
          // the echo server must return the request unchanged
          if(!reqMsg.getMsgByString().equals(resMsg.getMsgByString())){
            System.out.println("Session seq error: "+i);
            // Stops this thread at the first mismatch; the end time and elapsed milliseconds are
            // still printed.
            break;
          }
        }
        long be2=System.currentTimeMillis();
        // the time it ended, then the milliseconds it took
        System.out.println(new Date(be2)+" ]"+(be2-be));
      }
      catch(JMSException ex){
        System.err.println("jms err: "+ex.getErrorCode());
        ex.printStackTrace();
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
      finally{
        // Each thread closes only its own queue pair.
        ansQ.close();
        reqQ.close();
      }
    }
}
