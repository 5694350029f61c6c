/*
 * Drives many sessions from a single thread. run creates iSessionQueue sessions, each with its own
 * reader on ansQ and writer on reqQ. For each of num rounds it makes one MQCall per session in
 * order and compares the reply text with the request. main needs host, port, msgNum,
 * pareQueuesCount, reqQ and ansQ, logs in as root, and starts the thread, which prints the total
 * milliseconds at the end.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;
import com.zenlenia.MQSession;

import javax.jms.JMSException;

/**
 * 测试串行请求的效率和稳定性！
 */

public class TestMQSessionQueues extends Thread {
  static MQServer server = new MQServer();
  static int num=1000;
  static String strReq="reqQ1";
  static String strAns="ansQ1";

  public static void main(String arg[]) {

    try {
      // With six arguments required, the later checks on arg[2] and arg[3] always pass.
      if (arg.length <= 5) {
        System.out.println("usage: java -cp 'jms.jar:xerces.jar:.' host port msgNum pareQueuesCount reqQ ansQ");
        return;
      }
      server.login(arg[0], Integer.parseInt(arg[1]), "root", "123456");
      strReq = arg[4];
      strAns = arg[5];
      System.out.print("logined:    ");
      System.out.println(server.get_m_strDataIP() + ":" +
                         server.get_m_iDataPort() + " req=" + strReq + " ans=" +
                         strAns);
      if (arg.length > 2) {
        num = Integer.parseInt(arg[2]);
      }
      int iThread = 1;
      if (arg.length > 3) {
        iThread = Integer.parseInt(arg[3]);
      }

      // one thread driving iThread queue pairs (sessions)
      TestMQSessionQueues client = new TestMQSessionQueues(0,iThread);
      client.start();
    } catch (JMSException ex) {
      System.out.println("jms err: " + ex.getErrorCode());
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  int index = 0;
  /**
   * Sets how many queue pairs and sessions run creates; with 0 the arrays are empty and no calls
   * are made.
   */
  public int iSessionQueue=0;

  public TestMQSessionQueues(int i,int iSessionQueue) {
    index = i;
    this.iSessionQueue=iSessionQueue;
  }

  public void run() {
    super.run();

    MQQueue[] reqQs=new MQQueue[iSessionQueue];
    MQQueue[] ansQs=new MQQueue[iSessionQueue];

    MQSession[] sess=new MQSession[iSessionQueue];

    int iCount=0;
    try {
      for(int iQueue=0;iQueue<iSessionQueue;iQueue++) {
        reqQs[iQueue]=new MQQueue(server);
        ansQs[iQueue]=new MQQueue(server);
        sess[iQueue]=new MQSession();

        // The timeout here is 3 * 1000 = 3000, while TestMQSessionClients uses 30.
        sess[iQueue].set_m_iTimeout(3 * 1000);
        sess[iQueue].set_m_iTryTimes(2);
        ansQs[iQueue].open(strAns, "r");
        reqQs[iQueue].open(strReq, "w");
        sess[iQueue].set_m_pQTo(reqQs[iQueue]);
        sess[iQueue].set_m_pQFrom(ansQs[iQueue]);
      }

      MQMessage reqMsg = new MQMessage();
      MQMessage resMsg = new MQMessage();
      
      System.out.println("Begin: count="+num+": open queues(sessions)"+iSessionQueue);
      long be = System.currentTimeMillis();

      String str = "";
      for (int i = 0; i < num; i++) {
        // iCount keeps the current round so the error handlers can report where a failure
        // happened.
        iCount=i;
        for(int iSession=0;iSession<iSessionQueue;iSession++){
          // Requests read [round]session; for example, round 4 on session 2 gives "[4]2", and the
          // brackets keep every text in the run unique.
          str = "[" + i + "]"+iSession;
          reqMsg.setMsg(str);
          sess[iSession].MQCall(reqMsg, resMsg);
          // A mismatch is only printed, and the loop carries on.
          if(reqMsg.getMsgByString().compareTo(resMsg.getMsgByString())!=0) {
            System.out.println("err:"+new String(reqMsg.getMsg())+":"+new String(resMsg.getMsg()));
          }
        }
      }
      long be2 = System.currentTimeMillis();
      System.out.println(be2-be);
    } catch (JMSException ex) {
      System.err.println("iCount"+iCount+" .jms err: " + ex.getErrorCode());
      ex.printStackTrace();
    } catch (Exception ex) {
      System.err.println("iCount"+iCount);
      ex.printStackTrace();
    } finally {
      // If setup failed partway, the later array slots are null and are not closed.
      for(int iQueue=0;iQueue<iSessionQueue && reqQs[iQueue]!=null;iQueue++) {
        reqQs[iQueue].close();
        ansQs[iQueue].close();
      }
    }
  }
}
