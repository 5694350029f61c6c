/*
 * Repeats a full connect cycle 10000 times on one MQServer object: log in, create and open queue
 * reqQ1, put one message, get one, close and log out. The first JMSException ends the run and
 * prints the round number in which it failed.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;

import javax.jms.JMSException;

public class MQPutAndGet {
    public static void main(String[] args) {


        int ii = 0;

        try {
            MQServer server1 = new MQServer();
            // ii is incremented after the test, so the body sees 1 to 10000. The pause below
            // therefore fires at 1000, 2000 and so on up to 10000, ten times in all, each for
            // 20000 ms.
            while (ii++ < 10000) {

                server1.login("", 9900, "root", "secret");

                MQQueue queue = server1.createQueue();

                queue.open("reqQ1", "");

                MQMessage msg = new MQMessage();
                msg.setMsg("service21|3,12,14,22,23,27,30".getBytes());
                queue.put(msg);

                MQMessage m = new MQMessage();
                queue.get(m, 0, 0);

                queue.close();
                server1.logout();
                // pause after every 1000 rounds
                if (ii % 1000 == 0) {
                    try {
                        System.out.println(ii);
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                    }
                }
            }

        } catch (JMSException e) {
            System.out.println(ii);
            e.printStackTrace();
        }
    }
}
