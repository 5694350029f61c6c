/*
 * Command-line topic subscriber. It logs in with args[0] to args[3], opens topic args[4] and calls
 * getSubscribeMsg count times on one reused message. The last message text is printed between two
 * timestamps, which time the loop. Fewer than five arguments print the usage lines and return.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQServer;
import com.zenlenia.MQTopic;

import java.util.Date;

import javax.jms.JMSException;

public class SubTopic {
    public static void main(String args[]) {
        try {
            if (args.length < 5) {
                System.out.println("usage: exec ip port user password queueName  count clientID");
                System.out.println("java com.zenlenia.test.sub_tmp_queue localhost 9900 root secret reqQ1 1 ");
                return;
            }

            MQServer server = new MQServer();
            server.login(args[0], Integer.parseInt(args[1]), args[2], args[3]);
            MQTopic queue = new MQTopic();
            queue.set_m_pServer(server);
            // A seventh argument is passed as the second value of the two-argument openTopic; with
            // five or six arguments the single-argument form is used.
            if (args.length < 7)
                queue.openTopic(args[4]);
            else
                queue.openTopic(args[4], args[6]);
            MQMessage msg = new MQMessage();
            System.out.println(new Date().toString());
            int count = 1;
            // count defaults to 1 and is read from args[5] when at least six arguments are given,
            // so with five arguments exactly one getSubscribeMsg call is made.
            if (args.length >= 6)
                count = Integer.parseInt(args[5]);
            for (int i = 0; i < count; i++) {
                queue.getSubscribeMsg(msg, 1);
            }
            System.out.println(msg.getMsgByString());
            System.out.println(new Date().toString());
            return;
        } catch (JMSException ex) {
            System.out.println(ex.getErrorCode());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
