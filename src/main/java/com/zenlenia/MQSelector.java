/*
 * Builds a message filter as two parallel MQMessage records: m_filter holds the comparison
 * operator code for each message field, and m_pattern holds the value to compare against in the
 * same field. Fields are set one at a time through the select methods. When the constructor is
 * given a selector string, parse() sets them instead: it splits the text into clauses, finds each
 * clause's operator and passes name, value and operator to setCondition(). clearSelector() resets
 * both records together.
 */
package com.zenlenia;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * MQ消息选择器类
 */

public class MQSelector implements Serializable
{
	/**
	 * Per-field operator codes (the MQ_MSGITEM_OP_ values); byte-array fields receive the code as
	 * a single byte, int fields receive the int itself.
	 */
	protected MQMessage m_filter;
	/**
	 * Comparison values, stored in the same field slots whose operators sit in m_filter.
	 */
	protected MQMessage m_pattern;
	
	public static final int MQ_MSGITEM_OP_NULL=0;
	public static final int MQ_MSGITEM_OP_EQ=1;
	public static final int MQ_MSGITEM_OP_NOT_EQ=2;
	public static final int MQ_MSGITEM_OP_BIG=3;
	public static final int MQ_MSGITEM_OP_BIG_EQ=4;
	public static final int MQ_MSGITEM_OP_LIT=5;
	public static final int MQ_MSGITEM_OP_LIT_EQ=6;	

	/**
	 * Field names recognised in a selector string; parse() upper-cases each clause name before
	 * setCondition() compares it with these, so names match in any case.
	 */
	public static final String SOURCESERVERIP="SOURCESERVERIP";
	public static final String GROUPSEQ="GROUPSEQ";
	public static final String GROUPID="GROUPID";
	public static final String CORRELID="CORRELID";
	public static final String CLIENTIP="CLIENTIP";
	public static final String SOURCESERVERNAME="SOURCESERVERNAME";
	public static final String SOURCEQUEUENAME="SOURCEQUEUENAME";
	public static final String CLIENTNAME="CLIENTNAME";
	
	/**
	 * Selector text; it is parsed only by the String constructor, so a later set_m_selector() does
	 * not change the filter.
	 */
	protected String m_selector;
	
	/**
	 *进行服务器IP地址的过滤
	 * @param iIP byte[] 
	 * @param iOperator int
	 */
	public void selectSourceServerIP(byte[] iIP,int iOperator) {
		// IP and name fields take their operator as a one-byte array rather than an int.
		byte[] ob=new byte[1];
		ob[0]=(byte)iOperator;
		// Only a four-byte (IPv4) address is accepted; any other length leaves both records
		// unchanged.
		if(iIP.length==4){
			m_filter.set_m_iSourceServerIP(ob);
			m_pattern.set_m_iSourceServerIP(iIP);
		}	

	}
	
	/**
	 * 进行组内序号过滤
	 * @param iGroupSeq int
	 * @param iOperator int
	 */
	public void selectGroupSeq(int iGroupSeq,int iOperator) {
		// Int fields take the operator directly, with no byte conversion.
		m_filter.set_m_iGroupSeq(iOperator);
		m_pattern.set_m_iGroupSeq(iGroupSeq);
	}
	
	/**
	 *进行组id号过滤
	 * @param iGroupID int
	 * @param iOperator int
	 */
	public void selectGroupID(int iGroupID,int iOperator) {	
		m_filter.set_m_iGroupID(iOperator);
		m_pattern.set_m_iGroupID(iGroupID);
	}
	
	/**
	 * 进行CORRELID过滤
	 * @param iCorrelID int
	 * @param iOperator int
	 */
	public void selectCorrelID(int iCorrelID,int iOperator) {
		m_filter.set_m_iCorrelID(iOperator);
		m_pattern.set_m_iCorrelID(iCorrelID);		
	}
	
	/**
	 * 进行客户端IP过滤
	 * @param iIP byte[]
	 * @param iOperator int
	 */
	public void selectClientIP(byte[] iIP,int iOperator) {
		byte[] ob=new byte[1];
		ob[0]=(byte)iOperator;
		if(iIP.length==4){
			m_filter.set_m_iClientIP(ob);	
			m_pattern.set_m_iClientIP(iIP);	
		}
	}
	
	/**
	 * 进行服务器名称过滤
	 * @param pName String
	 * @param iOperator int
	 */
	public void selectSourceServerName(String pName,int iOperator) {
		byte[] ob=new byte[1];
		ob[0]=(byte)iOperator;
		m_filter.set_m_cSourceServerName(ob);
		// getBytes() uses the platform default charset, so the stored pattern bytes depend on it.
		m_pattern.set_m_cSourceServerName(pName.getBytes());
	}
	
	/**
	 * 进行消息队列名称过滤
	 * @param pName String
	 * @param iOperator int
	 */
	public void selectSourceQueueName(String pName,int iOperator) {
		byte[] ob=new byte[1];
		ob[0]=(byte)iOperator;
		m_filter.set_m_cSourceQueueName(ob);
		m_pattern.set_m_cSourceQueueName(pName.getBytes());
	}
	
	/**
	 *进行客户端名称过滤
	 * @param pName String
	 * @param iOperator int
	 */
	public void selectClientName(String pName,int iOperator) {
		byte[] ob=new byte[1];
		ob[0]=(byte)iOperator;
		m_filter.set_m_cClientName(ob);
		m_pattern.set_m_cClientName(pName.getBytes());
	}
	
	/**
	 *清除所有过滤选项
	 */
	public void clearSelector() {
		// Resets both records in one call, keeping operators and values in step.
		m_filter.init();
		m_pattern.init();	
	}
	
	/**
	 * 构造函数
	 * @param m_selector String
	 */
	public MQSelector(String m_selector) {
		this.m_selector=m_selector;
		m_filter=new MQMessage();
		m_pattern=new MQMessage();
		// Parsing runs at once; a non-numeric CORRELID, GROUPID or GROUPSEQ value throws
		// NumberFormatException out of this constructor.
		parse();	
	}
	
	/**
	 *空构造函数
	 */
	public MQSelector() {
		// m_selector stays null and nothing is parsed; conditions come only from the select
		// methods.
		m_filter=new MQMessage();
		m_pattern=new MQMessage();
	}
	
	public String get_m_selector()
	{
		return m_selector;
	}

	public void set_m_selector(String m_selector)
	{
		this.m_selector = m_selector;
	}

	/**
	 * 把选择器字符串加以分解，添入到数据成员中
	 * @param name String
	 * @param value String
	 * @param iOperator int
	 */
	private void setCondition(String name,String value,int iOperator) 
	{
		byte[] ob=new byte[1];
		ob[0]=(byte)iOperator;
		// A name matching none of the constants falls through every branch and sets nothing.
		if (CLIENTIP.compareTo(name)==0) {
			m_filter.set_m_iClientIP(ob);
			try
		    {	
		    	// InetAddress.getByName accepts a literal address or a host name, which may need a
		    	// DNS lookup; on failure the error is printed, the operator is already stored and
		    	// m_pattern keeps its previous address.
		    	m_pattern.set_m_iClientIP(InetAddress.getByName(value).getAddress());
		    }
		    catch(UnknownHostException e)
		    {
		    	System.out.print(e.toString());

		    }			
		} else if (CLIENTNAME.compareTo(name)==0) {
			m_filter.set_m_cClientName(ob);
			m_pattern.set_m_cClientName(value.getBytes());
		} else if (CORRELID.compareTo(name)==0) {
			m_filter.set_m_iCorrelID(iOperator);
			// A value containing ID: in any case loses its first three characters before int
			// parsing, e.g. ID:42 becomes 42.
			if (value.toUpperCase().indexOf("ID:")>=0) value=value.substring(3);
			m_pattern.set_m_iCorrelID(Integer.parseInt(value));
		} else if (GROUPID.compareTo(name)==0) {
			m_filter.set_m_iGroupID(iOperator);
			m_pattern.set_m_iGroupID(Integer.parseInt(value));
		} else if (GROUPSEQ.compareTo(name)==0) {
			m_filter.set_m_iGroupSeq(iOperator);	
			m_pattern.set_m_iGroupSeq(Integer.parseInt(value));
		} else if (SOURCEQUEUENAME.compareTo(name)==0) {
			m_filter.set_m_cSourceQueueName(ob);
			m_pattern.set_m_cSourceQueueName(value.getBytes());
		} else if (SOURCESERVERIP.compareTo(name)==0) {
			   m_filter.set_m_iSourceServerIP(ob);
			    try
			    {	
			    	m_pattern.set_m_iSourceServerIP(InetAddress.getByName(value).getAddress());
			    }
			    catch(UnknownHostException e)
			    {
			     System.out.print(e.toString());

			    }			
		} else if (SOURCESERVERNAME.compareTo(name)==0) {
			m_filter.set_m_cSourceServerName(ob);
			m_pattern.set_m_cSourceServerName(value.getBytes());
		}	
	}
	
	/**
	 * 把选择器字符串加以分解
	 */
	private void parse() 
	{
		int i;
		int j;
		String str=m_selector;
		String strTmp;
		String name;
		String value;
		String strs[];
		int[] iOperators;
		int begin=0;
		int end=0;
		int index=0;
		int iOperator=0;
		
		
		// Clauses are cut at each occurrence of AND, matched as a plain substring in any case;
		// begin stays 0 because str is shortened after each cut, and a match at position 0 stops
		// the loop. E.g. GROUPID=5 and CLIENTNAME=abc gives the clauses GROUPID=5 and
		// CLIENTNAME=abc.
		end=str.toUpperCase().indexOf("AND");
		Vector vt=new Vector();
		while(end>0)
		{
			vt.add(str.substring(begin,end).trim());
			str=str.substring(end+3);
			end=str.toUpperCase().indexOf("AND");
		}
		// The text after the last AND is the final clause, so a selector without AND yields one
		// clause.
		vt.add(str.trim());
		for(i=0;i<vt.size();i++)
		{
			strTmp=(String)vt.get(i);
			// Worked case for the ordering: for GROUPSEQ>=3, <> and != are not found, >= matches
			// at index 8, giving name GROUPSEQ, value 3 and MQ_MSGITEM_OP_BIG_EQ; trying = first
			// would have produced the name GROUPSEQ>.
			strs=new String[7];
			iOperators=new int[7];
			strs[0]="<>";
			iOperators[0]=MQ_MSGITEM_OP_NOT_EQ;
		
			strs[1]="!=";
			iOperators[1]=MQ_MSGITEM_OP_NOT_EQ;
			
			strs[2]=">=";
			iOperators[2]=MQ_MSGITEM_OP_BIG_EQ;
		
			strs[3]="<=";
			iOperators[3]=MQ_MSGITEM_OP_LIT_EQ;
		
			strs[4]="=";
			iOperators[4]=MQ_MSGITEM_OP_EQ;
		
			strs[5]=">";
			iOperators[5]=MQ_MSGITEM_OP_BIG;
		
			strs[6]="<";
			iOperators[6]=MQ_MSGITEM_OP_LIT;

			
			// 运算符按长度优先排列，只取第一个匹配的运算符
			for(j=0;j<strs.length;j++)
			{
				index=strTmp.indexOf(strs[j]);
				// index>0 requires a non-empty name; a clause with no operator, or one starting
				// with an operator, sets nothing.
				if(index>0)
				{
					name=strTmp.substring(0,index).trim().toUpperCase();
					iOperator=iOperators[j];
					value=strTmp.substring(index+strs[j].length()).trim();
					setCondition(name,value,iOperator);
					break;
				}				
			}
		}
		return;
	}		
}
