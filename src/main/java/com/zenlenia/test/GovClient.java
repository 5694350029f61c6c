/*
 * Command-line request/reply client that sends args[6] as one message through an MQSession call
 * and prints the reply, each with a timestamp. It first logs in and opens a request queue and an
 * answer queue. Afterwards it closes both queues and logs out. At least seven arguments are
 * needed; otherwise only the usage lines are printed.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;
import com.zenlenia.MQSession;

import java.util.Date;

import javax.jms.JMSException;

public class GovClient {
    public static void main(String args[]) {
        try {
            MQSession ses = new MQSession();
            ses.set_m_iTimeout(3000);
            ses.set_m_iTryTimes(3);
            MQServer server = new MQServer();
            if (args.length > 6) {
                // args[0] and args[1] (parsed as an int port) plus args[4] and args[5] go to
                // login. args[2] names the request queue and args[3] the answer queue.
                server.login(args[0], Integer.parseInt(args[1]), args[4], args[5]);
                MQQueue reqQ = new MQQueue(server);
                MQQueue ansQ = new MQQueue(server);
                reqQ.open(args[2], "");
                ansQ.open(args[3], "");

                // The session sends to reqQ and reads from ansQ, the mirror of the wiring in
                // GovServer.
                ses.set_m_pQTo(reqQ);
                ses.set_m_pQFrom(ansQ);

                MQMessage sendMsg = new MQMessage();
                MQMessage recvMsg = new MQMessage();
                String strMsg = args[6];
                sendMsg.setMsg(strMsg);
                System.out.println(new Date().toString() + "" + strMsg);
                ses.MQCall(sendMsg, recvMsg);
                System.out.println(new Date().toString() + "" + recvMsg.getMsgByString());
                ansQ.close();
                reqQ.close();
                server.logout();
                return;
            } else {
                System.out.println("");
                System.out.println("example: java -cp jms.jar:. localhost 9900 reqQB ansQB root passwd |2000|B局发起2000号业务请求|");
            }
        } catch (JMSException ex) {
            System.err.println("" + ex.getErrorCode());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
