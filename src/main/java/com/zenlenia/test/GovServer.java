/*
 * Answers GovClient requests in an endless loop. Each message is received from the request queue,
 * and the four characters after its first one are parsed as a command number. The server logs the
 * number and returns a reply built from args[6] and that number through the answer queue.
 * Arguments follow GovClient's layout, and at least seven are needed. main calls init before
 * perform, so log can write its timestamped lines to the stream init opened from the start.
 */
package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQQueue;
import com.zenlenia.MQServer;
import com.zenlenia.MQSession;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.jms.JMSException;

public class GovServer {
    DataOutputStream dataOut;

    /**
     * Does nothing when dataOut is null, which happens if init was not called or could not open
     * the file. Each line gets the current date as a prefix and a CRLF at the end, and is flushed
     * at once.
     */
    public void log(String str) {
        if (dataOut == null)
            return;
        try {
            Date date = new Date();
            dataOut.write((date.toString() + "" + str + "\r\n").getBytes());
            dataOut.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void init() {
        try {
            FileOutputStream out = new FileOutputStream("");
            dataOut = new DataOutputStream(out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String args[]) {
        GovServer server = new GovServer();
        server.init();
        server.perform(args);
    }

    public void perform(String args[]) {
        try {
            log("");
            MQSession ses = new MQSession();
            ses.set_m_iTimeout(3000);
            ses.set_m_iTryTimes(3);
            MQServer server = new MQServer();
            if (args.length > 6) {
                server.login(args[0], Integer.parseInt(args[1]), args[4], args[5]);
                MQQueue reqQ = new MQQueue(server);
                MQQueue ansQ = new MQQueue(server);
                reqQ.open(args[2], "");
                ansQ.open(args[3], "");

                // Wired opposite to the client: replies go to ansQ and requests come from reqQ.
                ses.set_m_pQTo(ansQ);
                ses.set_m_pQFrom(reqQ);

                MQMessage recvMsg = new MQMessage();
                MQMessage sendMsg = new MQMessage();
                boolean bIsLoop = true;
                log("");
                while (bIsLoop) {
                    try {
                        // MQClear runs before each receive; recvMsg and sendMsg are reused across
                        // iterations.
                        ses.MQClear();
                        ses.MQRecv(recvMsg);
                        String strMsg = recvMsg.getMsgByString();
                        log("" + strMsg);
                        // The command is characters 1 to 4 of the message, so "|2000|..." gives
                        // 2000. A message shorter than five characters, or one with non-digits
                        // there, throws. That exception is printed by the general catch below, and
                        // no reply is sent for that message.
                        int iCmd = Integer.parseInt(strMsg.substring(1, 5));
                        switch (iCmd) {
                            case 1000:
                                log("");
                                break;
                            case 2000:
                                log("");
                                break;
                            case 2100:
                                log("");
                                break;
                            case 3000:
                                log("");
                                break;
                            case 4000:
                                log("");
                                break;
                            default:
                                log("");
                                break;
                        }
                        // The reply is rebuilt on each pass from args[6] and the parsed command
                        // number.
                        sendMsg.setMsg("" + args[6] + "" + iCmd + "");
                        ses.MQReturn(sendMsg);
                    } catch (JMSException ex) {
                        if ("".equals(ex.getErrorCode())) {
                            continue;
                        }
                        // JMS failures reaching this point are printed, and the while loop carries
                        // on with the next receive rather than exiting.
                        System.err.println("" + ex.getErrorCode());
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ansQ.close();
                reqQ.close();
                server.logout();
                return;
            } else {
                System.out.println("");
                System.out.println("");
            }
        } catch (JMSException ex) {
            System.err.println("" + ex.getErrorCode());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
