/*
 * Builds the XML text exchanged with the MQServer side. Command requests are nested as <MQServer
 * version='2.0'><commands><command .../></commands></MQServer>, and replies are nested the same
 * way under <returns><return .../>. It also builds a one-element socket description and newline
 * indents for tree output. Every builder is static, keeps no state and appends into a fresh
 * StringBuffer, so calls may come in any order and from any thread. Values in name='value' pairs
 * go through escapeAttr first. The attribute names of return2 to return5 and the whole strAttrs
 * string of command are written as given.
 */
package com.zenlenia.common;

import com.zenlenia.MQQueue;

import java.net.Socket;

/**
 * 辅助类，生成xml格式的命令消息
 */

public class XMLCmd extends MQQueue {
    /**
     * Numeric error codes. The int overload of returnError writes such a number directly as the
     * error attribute, so E6011HasNoSuchCommand gives error='6011'.
     */
    public static final int E6000NoInfo = 6000;
    public static final int E6001NullPointer = 6001;
    public static final int E6010HasNoExecuteRight = 6010;
    public static final int E6011HasNoSuchCommand = 6011;
    /**
     * Space-separated element names matching the nesting the command builders emit (MQServer,
     * commands, command); the next constant does the same for the reply nesting (MQServer,
     * returns, return).
     */
    public static final String MQSERVER_COMMAND = "MQServer commands command";
    public static final String MQSERVER_RETURN = "MQServer returns return";

    /**
     * 生成xml格式的socket信息
     *
     * @param socket java.net.Socket 对象
     * @return xml格式的socket信息
     */
    public static String buildSocketXML(Socket socket) {
        // A null socket yields the empty string. Otherwise one self-closed Socket element lists
        // the remote address and port as server and serverPort, and the local side as local and
        // localPort, with no escaping applied.
        StringBuffer ret = new StringBuffer(100);
        if (socket == null) return "";
        ret.append("<Socket");
        ret.append(" server='").append(socket.getInetAddress().getHostAddress()).append("'");
        ret.append(" serverPort='").append(socket.getPort()).append("'");
        ret.append(" local='").append(socket.getLocalAddress().getHostAddress()).append("'");
        ret.append(" localPort='").append(socket.getLocalPort()).append("'");
        ret.append(" />");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息
     *
     * @param strName:  返回参数的名称
     * @param strValue: 返回参数的值
     * @return xml格式的命令信息
     */
    public static String returnAResult(String strName, String strValue) {
        StringBuffer ret = new StringBuffer(100);
        // Example: returnAResult("login", "ok") gives <MQServer version='2.0'><returns><return
        // name='login' result='ok'></return></returns></MQServer>. A null name or value is written
        // as the text null, because escapeAttr returns null and StringBuffer.append prints a null
        // String that way.
        ret.append("<MQServer version='2.0'><returns>");
        ret.append("<return name='").append(escapeAttr(strName)).append("' result='").append(escapeAttr(strValue)).append("'>");
        ret.append("</return></returns></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息,含两个属性
     *
     * @param strName: 返回参数的名称
     * @return xml格式的命令信息
     */
    public static String return2(String strName, String strName1, String strValue1, String strName2, String strValue2) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        // Each extra pair adds name='value' with only the value escaped, leaving a space before
        // the closing >. For example, return2("stat", "a", "1", "b", "2") yields <return
        // name='stat' a='1' b='2' >. return3, return4 and return5 follow the same pattern with one
        // more pair each.
        ret.append("<return name='").append(escapeAttr(strName)).append("'").append(" ");
        ret.append(strName1).append("='").append(escapeAttr(strValue1)).append("'").append(" ");
        ret.append(strName2).append("='").append(escapeAttr(strValue2)).append("' ");
        ret.append(">");
        ret.append("</return></returns></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息,含三个属性
     *
     * @param strName: 返回参数的名称
     * @return xml格式的命令信息
     */
    public static String return3(String strName, String strName1, String strValue1, String strName2, String strValue2, String strName3, String strValue3) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        ret.append("<return name='").append(escapeAttr(strName)).append("'").append(" ");
        ret.append(strName1).append("='").append(escapeAttr(strValue1)).append("'").append(" ");
        ret.append(strName2).append("='").append(escapeAttr(strValue2)).append("'").append(" ");
        ret.append(strName3).append("='").append(escapeAttr(strValue3)).append("' ");
        ret.append(">");
        ret.append("</return></returns></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息,含四个属性
     *
     * @param strName: 返回参数的名称
     * @return xml格式的命令信息
     */
    public static String return4(String strName, String strName1, String strValue1, String strName2, String strValue2, String strName3, String strValue3, String strName4, String strValue4) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        ret.append("<return name='").append(escapeAttr(strName)).append("'").append(" ");
        ret.append(strName1).append("='").append(escapeAttr(strValue1)).append("'").append(" ");
        ret.append(strName2).append("='").append(escapeAttr(strValue2)).append("'").append(" ");
        ret.append(strName3).append("='").append(escapeAttr(strValue3)).append("'").append(" ");
        ret.append(strName4).append("='").append(escapeAttr(strValue4)).append("' ");
        ret.append(">");
        ret.append("</return></returns></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息,含五个属性
     *
     * @param strName: 返回参数的名称
     * @return xml格式的命令信息
     */
    public static String return5(String strName, String strName1, String strValue1, String strName2, String strValue2, String strName3, String strValue3, String strName4, String strValue4, String strName5, String strValue5) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        ret.append("<return name='").append(escapeAttr(strName)).append("'").append(" ");
        ret.append(strName1).append("='").append(escapeAttr(strValue1)).append("'").append(" ");
        ret.append(strName2).append("='").append(escapeAttr(strValue2)).append("'").append(" ");
        ret.append(strName3).append("='").append(escapeAttr(strValue3)).append("'").append(" ");
        ret.append(strName4).append("='").append(escapeAttr(strValue4)).append("'").append(" ");
        ret.append(strName5).append("='").append(escapeAttr(strValue5)).append("' ");
        ret.append(">");
        ret.append("</return></returns></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息
     *
     * @param strName:  返回参数的名称
     * @param strValue: 返回参数的值信息，并以CDATA的形式出现
     * @return xml格式的命令信息
     */
    public static String returnACDATA(String strName, String strValue) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        // Any ]]> inside the value is split across two CDATA sections so it cannot end the section
        // early: "x]]>y" becomes "x]]]]><![CDATA[>y", which a parser reads back as "x]]>y". The
        // value is otherwise left unescaped inside the CDATA section, and a null value prints as
        // null.
        ret.append("<return name='").append(escapeAttr(strName)).append("'><![CDATA[").append(strValue == null ? null : strValue.replace("]]>", "]]]]><![CDATA[>")).append("]]></return>");
        ret.append("</returns></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的命令信息
     *
     * @param strCmdName: 命令的名称
     * @param strAttrs:   其余属性，原样写入command元素
     * @return xml格式的命令信息
     */
    public static String command(String strCmdName, String strAttrs) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><commands>");
        // strAttrs goes in raw after one space, so it must already be well-formed attributes such
        // as "queueName='q1'". An empty string leaves a trailing space inside the tag.
        ret.append("<command name='").append(escapeAttr(strCmdName)).append("' ").append(strAttrs).append(">");
        ret.append("</command></commands></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的命令信息
     *
     * @param strCmdName: 命令的名称
     * @return xml格式的命令信息
     */
    public static String singleCommand(String strCmdName) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><commands>");
        // Same envelope as command, but with no attribute besides name.
        ret.append("<command name='").append(escapeAttr(strCmdName)).append("'>");
        ret.append("</command></commands></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的创建队列的命令
     *
     * @param strQueueName:    消息队列的名称
     * @param strPositionFlag, 队列在硬盘上的放置位置
     * @param strQueueLife,    队列的queueLife值
     * @return xml格式的命令信息
     */
    public static String createQueue(String strQueueName, String strPositionFlag, String strQueueLife) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><commands>");
        // Attribute order is fixed as queueLife, positionFlag, queueName, regardless of parameter
        // order.
        ret.append("<command name='createQueue' queueLife='").append(escapeAttr(strQueueLife)).append("' positionFlag='").append(escapeAttr(strPositionFlag)).append("' queueName='").append(escapeAttr(strQueueName)).append("'>");
        ret.append("</command></commands></MQServer>");
        return ret.toString();
    }

    /**
     * xml格式的打开队列命令openQueue
     *
     * @param strQueueName:    消息队列的名称
     * @param strOpenMode,队列的打开方式
     * @param userName:        用户名
     * @param password:        密码
     * @param strVerifyData,上一次get消息的verifyData值
     * @param strClientID:     用户的唯一性ID
     * @return xml格式的命令信息
     */
    public static String openQueue(String strQueueName, String strOpenMode, String userName, String password, String strVerifyData, String strClientID) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><commands>");
        // Credentials, clientID, queue name, verifyData and open mode all become attributes of one
        // command element. The output matches the six-argument subscribeQueue except for the
        // command name.
        ret.append("<command name='openQueue' userName='").append(escapeAttr(userName)).append("' password='").append(escapeAttr(password)).append("' clientID='").append(escapeAttr(strClientID)).append("' queueName='").append(escapeAttr(strQueueName)).append("' verifyData='").append(escapeAttr(strVerifyData)).append("' openMode='").append(escapeAttr(strOpenMode)).append("'>");
        ret.append("</command></commands></MQServer>");
        return ret.toString();
    }

    /**
     * xml格式的循环收取消息的命令subscribe
     *
     * @param strQueueName:    消息队列的名称
     * @param strOpenMode,队列的打开方式
     * @param userName:        用户名
     * @param password:        密码
     * @param strVerifyData,上一次get消息的verifyData值
     * @param strClientID:     用户的唯一性ID
     * @return xml格式的命令信息
     */
    public static String subscribeQueue(String strQueueName, String strOpenMode, String userName, String password, String strVerifyData, String strClientID) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><commands>");
        ret.append("<command name='subscribe' userName='").append(escapeAttr(userName)).append("' password='").append(escapeAttr(password)).append("' clientID='").append(escapeAttr(strClientID)).append("' queueName='").append(escapeAttr(strQueueName)).append("' verifyData='").append(escapeAttr(strVerifyData)).append("' openMode='").append(escapeAttr(strOpenMode)).append("'>");
        ret.append("</command></commands></MQServer>");
        return ret.toString();
    }

    /**
     * xml格式的循环收取消息的命令subscribe
     *
     * @param strQueueName:    消息队列的名称
     * @param strOpenMode,队列的打开方式
     * @param userName:        用户名
     * @param password:        密码
     * @param strVerifyData,上一次get消息的verifyData值
     * @return xml格式的命令信息
     */
    public static String subscribeQueue(String strQueueName, String strOpenMode, String userName, String password, String strVerifyData) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><commands>");
        // Unlike the six-argument overload, this writes no clientID attribute at all, rather than
        // an empty one.
        ret.append("<command name='subscribe' userName='").append(escapeAttr(userName)).append("' password='").append(escapeAttr(password)).append("' queueName='").append(escapeAttr(strQueueName)).append("' verifyData='").append(escapeAttr(strVerifyData)).append("' openMode='").append(escapeAttr(strOpenMode)).append("'>");
        ret.append("</command></commands></MQServer>");
        return ret.toString();
    }

    /**
     * 生成xml格式的返回消息
     *
     * @param strErrorCode: 要返回的错误代码，用于表示出现了错误
     * @return xml格式的命令信息
     */
    public static String returnError(String strName, String strErrorCode) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        // The code string is escaped like any other value; the int overload below writes its
        // number directly.
        ret.append("<return name='").append(escapeAttr(strName)).append("'").append(" error='").append(escapeAttr(strErrorCode)).append("'></return>");
        ret.append("</returns></MQServer>");
        return ret.toString();
    }

    /**
     * Example: returnError("openQueue", E6010HasNoExecuteRight) returns <MQServer
     * version='2.0'><returns><return name='openQueue' error='6010'></return></returns></MQServer>.
     */
    public static String returnError(String strName, int iErrorCode) {
        StringBuffer ret = new StringBuffer(100);
        ret.append("<MQServer version='2.0'><returns>");
        ret.append("<return name='").append(escapeAttr(strName)).append("'").append(" error='").append(iErrorCode).append("'></return>");
        ret.append("</returns></MQServer>");
        return ret.toString();
    }

    /**
     * 根据树的级别来计算应该缩进的空格
     *
     */
    public static String getIndents(int iLevel) {
        // Levels 0 to 3 give a CRLF followed by that many spaces, so level 2 gives "\r\n" plus two
        // spaces. -1 and every other value give the empty string, which keeps output on one line.
        String strDim = "";
        switch (iLevel) {
            case -1://不缩进，放在一行
                strDim = "";
                break;
            case 0:
                strDim = "\r\n";
                break;
            case 1:
                strDim = "\r\n ";
                break;
            case 2:
                strDim = "\r\n  ";
                break;
            case 3:
                strDim = "\r\n   ";
                break;
            case 4:
                strDim = "";
                break;
            case 5:
                strDim = "";
                break;
            case 6:
                strDim = "";
                break;
            case 7:
                strDim = "";
                break;
            default:
                strDim = "";
                break;
        }
        return strDim;
    }

    /**
     * Only constructs an instance; nothing is printed or returned.
     */
    public static void main(String[] args) {
        new XMLCmd();
    }

    /**
     * Returns null for null input. Otherwise it scans each character once and replaces the five
     * XML-special ones with entities, so "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;". The 16
     * extra characters of capacity leave room for a few entities before the buffer has to grow.
     */
    private static String escapeAttr(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
