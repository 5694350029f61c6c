/*
 * Times repeated gets from one queue. After logging in with args[0] to args[3] (port parsed as an
 * int) and opening queue args[4], it calls get args[5] times on one reused message. It then prints
 * the elapsed milliseconds and the last message text. Fewer than six arguments print the usage
 * line instead, and the finally block closes the queue on every path.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;

import javax.jms.JMSException;

public class MQGet {
    public static void main(String args[]) {
        MQServer server = new MQServer();
        MQQueue reqQ = new MQQueue(server);
        try {
            if (args.length > 5) {
                server.login(args[0], Integer.parseInt(args[1]), args[2], args[3]);
                reqQ.open(args[4], "");

                MQMessage reqMsg = new MQMessage();
                long be = System.currentTimeMillis();
                reqMsg.setMsg("put message");
                int num = Integer.parseInt(args[5]);
                for (int i = 0; i < num; i++) {
                    reqQ.get(reqMsg);
                }
                long be2 = System.currentTimeMillis();
                System.out.println(be2 - be);
                System.out.println(reqMsg.getMsgByString());
                return;
            } else {
                System.out.println("usage: java -cp jms.jar:. host port user passwd queue num");
            }
        } catch (JMSException ex) {
            System.out.println("" + ex.getErrorCode());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            reqQ.close();
        }
    }
}
