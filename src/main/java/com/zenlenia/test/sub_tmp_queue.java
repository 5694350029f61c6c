package com.zenlenia.test;

import com.zenlenia.MQMessage;
import com.zenlenia.MQServer;
import com.zenlenia.TopicQueue;

import java.util.Date;

/**
 * 订阅
 */
public class sub_tmp_queue {
    public sub_tmp_queue() {}

    /**
     * Logs in with host, port, user and password, binds a TopicQueue to that server, and opens the
     * named topic for reading. It then calls getSubscribeMsg ten times and prints each message as
     * a string, with a timestamp before and after.
     */
    public static void main(String[] args) {

        try {
            // Five arguments are required, and the second line shows a sample invocation.
            if(args.length<5){
                System.out.println("usage: exec ip port user password queueName");
                System.out.println("java com.zenlenia.test.sub_tmp_queue localhost 9900 root 123456 reqQ1");
                return;
            }
            
            MQServer server=new MQServer();
            server.login(args[0],Integer.parseInt(args[1]),args[2],args[3]);

            TopicQueue queue=new TopicQueue();
            queue.set_m_pServer(server);
            queue.openTopic(args[4],"r");

            // One message object is reused for all ten reads, and each print shows what the latest
            // read put in it.
            MQMessage msg=new MQMessage();
            System.out.println((new Date()).toString());
            for(int i=0;i<10;i++){
                queue.getSubscribeMsg(msg);
                System.out.println(msg.getMsgByString());
            }
            System.out.println((new Date()).toString());

        }catch(Exception ex){ex.printStackTrace();}
    }
}
