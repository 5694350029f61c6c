/*
 * Measures login and logout round trips by logging in and out count times with the given host,
 * port, user and password, then printing the total milliseconds.
 */
package com.zenlenia.test;

import com.zenlenia.MQServer;

import javax.jms.JMSException;

public class TestLogin {

	public TestLogin() {
	}
	
    public static void main(String[] args) {
        try {
            MQServer server1 = new MQServer();
            if (args.length < 5) {
                System.out.println("usage : java TestLogin host port user passwd count");
                return;
            }
            // Only JMSException is caught, so a non-numeric count or port ends main with a
            // NumberFormatException.
            int count = Integer.parseInt(args[4]);
            long b = System.currentTimeMillis();
            for (int i = 0; i < count; i++) {
                server1.login(args[0], Integer.parseInt(args[1]), args[2], args[3]);
                server1.logout();
            }
            long c = System.currentTimeMillis();
            System.out.println(c-b);
        } catch (JMSException e) {
            System.out.println(e.getErrorCode());
            e.printStackTrace();
        }
    }
}
