/*
 * Measures queue open and close cost. After one login, it creates a queue from the server, opens
 * reqQ1 in rw mode and closes it, count times. It then logs out and prints the total milliseconds.
 */
package com.zenlenia.test;

import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;

import javax.jms.JMSException;

/**
 * Test the queue open/close.
 *
 */
public class TestOpenQueue {

	public TestOpenQueue() {
	}
	
    public static void main(String[] args) {
      // Declared outside try so the handler can print the round that failed, or 0 if login itself
      // threw.
      int i=0;
        try {
            MQServer server1 = new MQServer();
            if (args.length < 5) {
                System.out.println("usage : java TestLogin host port user passwd count");
                return;
            }
            int count = Integer.parseInt(args[4]);
            long b = System.currentTimeMillis();
            server1.login(args[0], Integer.parseInt(args[1]), args[2], args[3]);
            for (i = 0; i < count; i++) {
              MQQueue queue=server1.createQueue();
              queue.open("reqQ1","rw");
              queue.close();
            }
			server1.logout();
            long c = System.currentTimeMillis();
            System.out.println(c-b);
        } catch (JMSException e) {
        	System.out.println("I="+i);
            System.out.println(e.getErrorCode());
            e.printStackTrace();
        }
    }
}
