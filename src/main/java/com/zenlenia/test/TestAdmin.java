/*
 * Runs count admin rounds against an MQServer. Each round logs in and out, calls admLogin, sends
 * an XML update command whose monitor command has the value all, reads the response and logs out.
 * The status value is printed once after all rounds, followed by the total milliseconds.
 */
package com.zenlenia.test;

import com.zenlenia.MQServer;

import javax.jms.JMSException;

public class TestAdmin {

	public TestAdmin() {
	}
	
    public static void main(String[] args) {
        try {
            MQServer server1 = new MQServer();
            if (args.length < 5) {
                System.out.println("usage : java TestLogin host port user passwd count");
                return;
            }
            // Port and count must be integers; otherwise NumberFormatException reaches the generic
            // handler below.
            int count = Integer.parseInt(args[4]);
            long b = System.currentTimeMillis();
	        String strXMLHead = "<?xml version='1.0' encoding='iso-8859-1'?>\n";
	        String strCmd = strXMLHead
	                + "<MQServer name='$MQServer' action='update' version='2.0'>\n"
	                + "\t<commands>\n"
	                + "\t\t<command name='monitor' value='all'/>\n"
	                + "\t</commands>\n" + "</MQServer>";
            for (int i = 0; i < count; i++) {
                // The port is parsed again on every round; with a count of 0 it is never parsed
                // and nothing is sent.
                server1.login(args[0], Integer.parseInt(args[1]), args[2], args[3]);
    			server1.logout();
    			server1.admLogin();
    			server1.sendCmd(strCmd);
    			server1.recvRespond();
    			server1.logout();
            }
			System.out.println(server1.get_m_xmlServerStatus());
            long c = System.currentTimeMillis();
            System.out.println(c-b);
        } catch (JMSException e) {
            System.out.println(e.getErrorCode());
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
