/*
 * Echo server for the session clients. It logs in as root, opens the answer queue (fourth
 * argument) for writing and the request queue (third argument) for reading, then loops receiving a
 * full request and returning it through MQReturn. Errors within one round are printed, and the
 * loop moves on to the next request.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;
import com.zenlenia.MQSession;

import javax.jms.JMSException;

/**
 * 测试....
 */

public class TestMQSessionServer {
  public TestMQSessionServer() {
  }

  public static void main(String arg[]) {
    try {

      MQSession ses = new MQSession();
      // Uses three tries, one more than the clients' two.
      ses.set_m_iTimeout(3 * 1000);
      ses.set_m_iTryTimes(3);

      MQServer server = new MQServer();
      // Needs four arguments: host, port, reqQ and ansQ.
      if (arg.length > 3) {
        server.login(arg[0], Integer.parseInt(arg[1]), "root", "123456");
        MQQueue reqQ = new MQQueue(server);
        MQQueue ansQ = new MQQueue(server);

        // Roles mirror the clients: this side writes to the answer queue as its To queue and reads
        // requests as its From queue.
        ansQ.open(arg[3], "w");
        reqQ.open(arg[2], "r");
        ses.set_m_pQTo(ansQ);
        ses.set_m_pQFrom(reqQ);

        MQMessage reqMsg = new MQMessage();
        MQMessage resMsg = new MQMessage();
        resMsg.setMsg("kitty".getBytes());

        boolean b = true;
        System.out.println("Ready for server");
        while (b) {
          try {

              // The session is cleared before each request; then MQRecv repeats until isRecvOver,
              // so one request can span several receives.
              ses.MQClear();
            do ses.MQRecv(reqMsg); while (!ses.isRecvOver());
            // echo the request back to the caller
            ses.MQReturn(reqMsg);

            
          } catch (JMSException ex) {
            System.err.println("jms err: " + ex.getErrorCode());
            ex.printStackTrace();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        ansQ.close();
        reqQ.close();
        server.logout();
      } else {
        System.out.println("usage: java -cp jms.jar:xerces.jar:. host port reqQ ansQ");
      }
    } catch (JMSException ex) {
      System.err.println("jms err: " + ex.getErrorCode());
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
