/*
 * Answers path queries over an XML string by substring searching, not by real parsing. parse only
 * stores the text in m_xml. Each path query splits its path on m_cSeperator (a space by default)
 * into tag names and walks them in order with indexOf, each match starting the search for the next
 * name. Most queries also keep pathEnd, the position of the current match's end tag, and reject a
 * deeper match at or after it, so a child must start before its parent closes. parse must be
 * called before any query; until then m_xml is null and the searches throw NullPointerException.
 */
package com.zenlenia.common;

import java.util.Vector;

public class MQXMLParser {
	String m_xml;//保存要搜索的xml文本
	
	/////////////////////////////////////////////////////
	//模块名:私有方法
	//功能:将Path拆分成为路径列表
	//入口参数:路径,路径列表
	//出口参数:路径列表
	//返回值:分隔符个数
	/////////////////////////////////////////////////////
	public int split(String path,Vector names)
	{
		// Clears the output first, so names holds only this path's pieces. Example: "a TMPlus
		// commands" gives [a, TMPlus, commands] and returns 2; a path with no separator gives one
		// piece and returns 0.
		names.removeAllElements();
		int p=0;
		int next=0;
		
		String str=path;
		int i=0;
		while( (next=path.indexOf(m_cSeperator,p))!=-1)
		{
			i++;
			str=path.substring(p, next);
			names.addElement(str);
			p=next+1;
		}
		
		// The text after the last separator is added unconditionally, so names ends with the
		// separator count plus one entries, including an empty last piece for a path ending in the
		// separator.
		str=path.substring(p);
		names.addElement(str);
		 
		return i;
	}
	public String[] split(String str)
	{
		int iBegin=0;
		int iEnd=0;
		int iCount=1;
		
		if(str==null)
		{
			String[] sArray=new String[0];
			return sArray;
		}
		
		// Counting '~' first sizes the array: n separators give n+1 pieces, e.g. "x~~y" gives
		// ["x","","y"], and a string with no '~' gives a one-element array.
		for(int i=0;i<str.length();i++)
			if(str.charAt(i)=='~')
				iCount++;
		
		String[] sArray=new String[iCount];
		
		for(int i=0;i<iCount-1;i++)
		{
			iEnd=str.indexOf("~", iBegin);
			sArray[i]=str.substring(iBegin,iEnd);
			iBegin=iEnd+1;
		}
		
		sArray[iCount-1]=str.substring(iBegin);
		
		return sArray;
	}
	public static void main(String[] args) 
	{
		String str="";
		
		// Two sibling TMPlus elements under <a>, queried with space-separated paths.
		String xml="<a><TMPlus>ss<commands><command name='1degrade2BDMS' name1='2degrade2BDMS'>ddd</command></commands></TMPlus>";
		xml+="<TMPlus>aa<commands><command name='queryClientID'></command></commands></TMPlus></a>";		
		MQXMLParser p=new MQXMLParser();
		p.parse(xml);
	
		str=p.getElementOuterXML("a TMPlus");
		System.out.println(str);
		
		str=p.getAttributeValue("a TMPlus commands command","name");
		
		str=p.getAttributeValueEx("a TMPlus commands command", "name", 0);
		str=p.getElementTextEx("a TMPlus commands command",0);
		
		
		Vector v=new Vector();
		p.getAttributes("a TMPlus commands command",v);
		// v holds [name, name1] here, so this reads name1's value.
		str=p.getAttributeValue("a TMPlus commands command",(String)v.elementAt(1));
		
		// Index 1 selects the second TMPlus, so the second block is printed.
		str=p.getElementOuterXMLEx("a TMPlus",1);
		System.out.println(str);
	}
	
	//////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:设置路径分隔符,防止某个tag上有空格
	//入口参数:分隔符字符
	//出口参数:无
	//返回值:无
	//////////////////////////////////////////////////////
	char m_cSeperator=' ';
	/**
	 * Takes effect for every later path query, since each splits its path through
	 * split(path,names).
	 */
	public void setPathSeperator(char cSeperator)
	{
		m_cSeperator=cSeperator;
		return;
	}
	public char getPathSeperator()
	{
		return m_cSeperator;
	}
	public void parse(String strXML)
	{
		// Nothing is checked here, so malformed text is accepted and only shows up in later query
		// results.
		m_xml=strXML;
		return;
	}
	
	public String getParserString()
	{
		return m_xml;
	}
	
	//////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:查找某个Element是否存在
	//入口参数:路径
	//出口参数:无
	//返回值:是否存在
	//////////////////////////////////////////////////////
	public boolean hasElement(String path)
	{
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		// Starting bound for the first name, large enough that the top-level match passes the
		// next>=pathEnd check.
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			// "<name " (tag with attributes) is tried first and "<name>" only when that finds
			// nothing after p; the trailing space or '>' keeps "<command" from matching
			// "<commands".
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return false;
			if(next>=pathEnd)
				return false;
			// With no end tag pathEnd becomes -1, so any deeper name then fails the bound check
			// and the result is false.
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			// Skipping two characters moves past '<' and the tag's first letter, so the next name
			// is searched from inside this element.
			p=next+2;
		}
		
		return true;
	}
	//////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Element的值
	//入口参数:路径
	//出口参数:无
	//返回值:ElementText
	//////////////////////////////////////////////////////
	public String getElementText(String path)
	{
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return "";
			if(next>=pathEnd)
				return "";
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			p=next+2;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			int begin=-1;
			int end=134217727;
			
			// begin is the '>' ending the start tag; a "/>" right there means a self-closing
			// element with no text.
			begin=m_xml.indexOf(">",next);
			
			if(m_xml.indexOf("/>",next)+1==begin)
				return "";
		
			// Text stops at the next '<', so "<TMPlus>ss<commands>" yields "ss", only the text
			// before the first child.
			end=m_xml.indexOf("<",begin);

			str=m_xml.substring(begin+1,end);
			return str;
		}
		
		return "";
	}
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Element的值，指定序号
	//入口参数:路径
	//出口参数:无
	//返回值:ElementText
	//////////////////////////////////////////////////////////////////////
	public String getElementTextEx(String path,int index)
	{
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			// For the last name, index earlier occurrences are skipped first: each pass finds one
			// and moves p to its end tag (or the next "/>"), so the search below lands on the
			// 0-based occurrence. pathEnd still bounds this to the first matching parent: in the
			// demo, "a TMPlus commands command" with index 1 returns "" because the second command
			// sits in the second TMPlus.
			if(kk+1==names.size())
			{
				for(int k=0;k<index;k++)
				{
					if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
						return "";
					if(next>=pathEnd)
						return "";
					
					p=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
					//找不到</>
					if(p==-1)
						p=m_xml.indexOf ("/>",next);
				}	
			}
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return "";
			if(next>=pathEnd)
				return "";
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			
			p=next+2;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			int begin=-1;
			int end=134217727;
			
			begin=m_xml.indexOf(">",next);
			
			if(m_xml.indexOf("/>",next)+1==begin)
				return "";
		
			end=m_xml.indexOf("<",begin);

			str=m_xml.substring(begin+1,end);
		
			return str;
		}
		
		return "";
	}
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Attribute的值，指定顺序,从0开始
	//入口参数:路径
	//出口参数:无
	//返回值:返回Attribute的值
	//////////////////////////////////////////////////////////////////////
	public String getAttributeValueEx(String path,String attributeName,int index)
	{
		// The leading space and trailing '=' make "name" match only that whole attribute name, not
		// "name1", and require no space before '='.
		attributeName=" "+attributeName+"=";
		
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			if(kk+1==names.size())
			{
				for(int k=0;k<index;k++)
				{
					if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
						return "";
					if(next>=pathEnd)
						return "";
					
					p=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
					//找不到</>
					if(p==-1)
						p=m_xml.indexOf ("/>",next);
				}
			}
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return "";
			if(next>=pathEnd)
				return "";
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			
			//找不到</>
			if(pathEnd==-1)
				pathEnd=m_xml.indexOf ("/>",next);
			
			p=next+2;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			// The attribute is searched from inside the start tag up to pathEnd, the element's end
			// tag, not only up to the start tag's '>', so a child's attribute of the same name can
			// be matched.
			if((next=m_xml.indexOf (attributeName,p))==-1)
				return "";
			
			if(next>=pathEnd)
				return "";
			
			int begin=-1;
			int end=134217727;
			
			// The value lies between the first quote of either kind after the name and the next
			// quote of either kind: " name='1degrade2BDMS'" yields 1degrade2BDMS.
			int aa=m_xml.indexOf("'",next);
			int bb=m_xml.indexOf("\"",next);
			aa=(aa>-1?aa:134217727);
			bb=(bb>-1?bb:134217727);
			begin=(aa<bb?aa:bb);

			aa=m_xml.indexOf("'",begin+1);
			bb=m_xml.indexOf("\"",begin+1);
			aa=(aa>-1?aa:134217727);
			bb=(bb>-1?bb:134217727);
			end=(aa<bb?aa:bb);

			str=m_xml.substring(begin+1,end);
		
			return str;
		}
		
		return "";
	}
	

	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:测试某个Attribute是否存在
	//入口参数:路径
	//出口参数:无
	//返回值:返回是否存在
	//////////////////////////////////////////////////////////////////////
	public boolean hasAttribute(String path,String attributeName)
	{
		// An attribute present with an empty value also yields "" and so reports false.
		if(getAttributeValue(path,attributeName).equals(""))
		{
			return false;
		}
		else
		{
			return true;
		}
	}	
	public int getAttributeValueInt(String path,String attributeName)
	{
		int i=0;
		try
		{
			// A missing attribute gives "" and a non-number fails parseInt; both are swallowed and
			// return 0, indistinguishable from a real 0.
			i=Integer.parseInt(getAttributeValue(path, attributeName));
		}
		catch(Exception e)
		{
		}
		return i;
	}
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Attribute的值
	//入口参数:路径
	//出口参数:无
	//返回值:返回Attribute的值
	//////////////////////////////////////////////////////////////////////
	public String getAttributeValue(String path,String attributeName)
	{
		// Same lookup as getAttributeValueEx with index 0: the first match of each name.
		attributeName=" "+attributeName+"=";
		
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
			{
				return "";
			}
			if(next>=pathEnd)
			{
				return "";
			}
			
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			
			//找不到</>
			if(pathEnd==-1)
				pathEnd=m_xml.indexOf ("/>",next);
			
			p=next+2;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			if((next=m_xml.indexOf (attributeName,p))==-1)
			{
				return "";
			}
			if(next>=pathEnd)
			{
				return "";
			}
			
			int begin=-1;
			int end=134217727;
			
			int aa=m_xml.indexOf("'",next);
			int bb=m_xml.indexOf("\"",next);
			aa=(aa>-1?aa:134217727);
			bb=(bb>-1?bb:134217727);
			begin=(aa<bb?aa:bb);

			aa=m_xml.indexOf("'",begin+1);
			bb=m_xml.indexOf("\"",begin+1);
			aa=(aa>-1?aa:134217727);
			bb=(bb>-1?bb:134217727);
			end=(aa<bb?aa:bb);

			str=m_xml.substring(begin+1,end);
		
			return str;
		}
		
		return "";
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取下层Element
	//入口参数:路径,返回Element数组
	//出口参数:无
	//返回值:Element个数
	//////////////////////////////////////////////////////////////////////
	public int getElements(String path,Vector elements)
	{
		Vector names=new Vector();
		split(path,names);
		
		elements.removeAllElements();
		int p=0;
		int next=-1;
		int pathEnd=134217727;
		String str="";
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量
		
		int count=0;
		// No parent bound is checked and p moves one character, so each name may match anywhere
		// after the previous match.
		for(int kk=0;kk<names.size();kk++)
		{
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return 0;
			p=next+1;
		}
		//到此为止,next就是最后出现的关键number的位置了
		if(next!=-1)
		{
			// Children are collected only when the element has an end tag; a self-closing or
			// unclosed one returns 0.
			pathEnd=m_xml.indexOf ("</"+names.elementAt(names.size()-1)+">",next);
			if(pathEnd==-1)
				return 0;
			while(true)
			{
				if(next>=pathEnd)
					break;
				
				int begin=-1;
				int end=134217727;
				
				// From the current tag's '>' to the next '<', skipping text in between, to reach
				// the next child's start tag or an end tag.
				begin=m_xml.indexOf(">",next);
				begin=m_xml.indexOf("<",begin);
				if(begin==-1 || begin>=pathEnd)
					break;
				
				// The tag name ends at the first '>' or space after '<', whichever comes first.
				int aa=m_xml.indexOf(">",begin+1);
				int bb=m_xml.indexOf(" ",begin+1);
				aa=(aa>-1?aa:134217727);
				bb=(bb>-1?bb:134217727);

				end=(aa<bb?aa:bb);
			
				if(end==-1 || end>=pathEnd)
					break;
				
				str=m_xml.substring(begin+1,end);
				//遇到结束标签,说明下层Element已取完
				if(str.charAt(0)=='/')
					break;
				
				elements.add(str);
				count++;
				
				// Jumping to the child's end tag keeps its descendants out of the list. Under "a
				// TMPlus commands": finds "command", jumps to "</command>", then the next '<' is
				// pathEnd and the loop stops with count 1.
				next=m_xml.indexOf ("</"+str+">",end);
				//找不到</>
				if(next==-1)
					next=m_xml.indexOf ("/>",begin);
			}
		}
		
		return count;
	}
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Attribute
	//入口参数:路径,返回Attribute数组
	//出口参数:无
	//返回值:Attribute个数
	//////////////////////////////////////////////////////////////////////
	public int getAttributes(String path,Vector attributes)
	{
		Vector names=new Vector();
		split(path,names);
		
		attributes.removeAllElements();
		int p=0;
		int next=-1;
		int pathEnd=0;
		String str="";
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量
		
		int count=0;
		for(int kk=0;kk<names.size();kk++)
		{
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return 0;
			// p is not advanced, so a name repeated in the path matches the same tag again.
			p=next;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			// The first '>' after the tag start bounds the scan to the start tag.
			pathEnd=m_xml.indexOf (">",next);
			while(true)
			{
				if(next>=pathEnd)
					break;
				
				int begin=-1;
				int end=134217727;
				// Each name is the text between a space and the following '='; next then moves to
				// that '='. "<command name='1degrade2BDMS' name1='2degrade2BDMS'>" yields name and
				// name1, returning 2; "<command>" yields 0.
				begin=m_xml.indexOf(" ",next);
				
				if(begin==-1 || begin>=pathEnd)
					break;
				
				end=m_xml.indexOf("=",begin);
			
				if(end==-1 || end>=pathEnd)
					break;
				
				str=m_xml.substring(begin+1,end);
				attributes.add(str);
				count++;
				
				next=end;
			}
		}
		
		return count;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Element的内容
	//入口参数:路径
	//出口参数:无
	//返回值:返回ElementInnerXML
	//////////////////////////////////////////////////////////////////////
	public String getElementInnerXML(String path)
	{
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return "";
			if(next>=pathEnd)
				return "";
			// A missing end tag returns "" at once, so self-closing elements have no inner XML.
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			//找不到</>
			if(pathEnd==-1)
			{
				pathEnd=m_xml.indexOf ("/>",next);
				return "";
			}
			p=next;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			int begin=-1;
			
			begin=m_xml.indexOf(">",next);
			
			// Content ends at the first end tag of that name after the start, so a nested element
			// of the same name cuts it short.
			str=m_xml.substring(begin+1,pathEnd);
		
			return str;
		}
		
		return "";
	}
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Element的整个XML
	//入口参数:路径
	//出口参数:无
	//返回值:返回ElementXML
	//////////////////////////////////////////////////////////////////////
	public String getElementOuterXML(String path)
	{
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return "";
			if(next>=pathEnd)
				return "";
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			//找不到</>
			if(pathEnd==-1)
				pathEnd=m_xml.indexOf ("/>",next);
			
			p=next+2;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			int end=134217727;
			
			//结束标签的'>'位置
			end=m_xml.indexOf(">",pathEnd);
			
			str=m_xml.substring(next,end+1);
		
			return str;
		}
		
		return "";
	}
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取Element的整个XML，指定序号
	//入口参数:路径
	//出口参数:无
	//返回值:返回ElementXML
	//////////////////////////////////////////////////////////////////////
	public String getElementOuterXMLEx(String path,int index)
	{
		Vector names=new Vector();
		split(path,names);
		
		int p=0;
		int next=-1;
		int pathEnd=134217727; 
		//当前查找位置,上次出现tag的位置,搜索结束位置;最关键的变量

		String str=path;
		for(int kk=0;kk<names.size();kk++)
		{
			// The last name is searched index+1 times, each from two characters past the previous
			// match, so index 0 is the first occurrence. Unlike getElementTextEx it doesn't jump
			// to end tags, so nested occurrences also count, and the parent bound is checked only
			// after choosing: "a TMPlus" with 1 picks the second TMPlus, which starts before
			// "</a>".
			if(kk==names.size()-1)
			{

				for(int i=0;i<=index;i++)
				{
					if((next=m_xml.indexOf ("<"+names.elementAt(names.size()-1)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(names.size()-1)+">",p))==-1)
						return "";
					p=next+2;
				}
			}
			else if((next=m_xml.indexOf ("<"+names.elementAt(kk)+" ",p))==-1 && (next=m_xml.indexOf ("<"+names.elementAt(kk)+">",p))==-1)
				return "";
			
			
			if(next>=pathEnd)
				return "";
			pathEnd=m_xml.indexOf ("</"+names.elementAt(kk)+">",next);
			//找不到</>
			if(pathEnd==-1)
				pathEnd=m_xml.indexOf ("/>",next);
			
			p=next+2;
		}
		//到此为止,next就是最后出现的关键number的位置了
		
		if(next!=-1)
		{
			int end=134217727;
			
			//结束标签的'>'位置
			end=m_xml.indexOf(">",pathEnd);
			
			str=m_xml.substring(next,end+1);
		
			return str;
		}
		
		return "";
	}
	
	//////////////////////////////////////////////////////////////////////
	//模块名:成员函数
	//功能:获取CDATA
	//入口参数:
	//出口参数:无
	//返回值:返回CDATA
	//////////////////////////////////////////////////////////////////////
	public String getCDATA(){
		try{
		// Ignores any path: content starts 9 characters (the length of "<![CDATA[") after the
		// first marker and ends at the last "]]>", so several sections come back as one span. When
		// substring throws, e.g. with no "]]>", null is returned.
		return 	m_xml.substring(m_xml.indexOf("<![CDATA[")+9,m_xml.lastIndexOf("]]>"));
		}catch(Exception e){
		}
		return null;
	}
	
	@Override
	public String toString(){
		// Returns the stored text, same as getParserString.
		return m_xml;
	}
}
