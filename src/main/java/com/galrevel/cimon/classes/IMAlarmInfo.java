/*
 * Holds one alarm history record: the time of day as hour, minute and second, a status code, a
 * message, and the name and value of the tag involved. It is filled either through the setters or
 * from the attributes of the parser's current element by SetPropertyFromXML, and the alarm history
 * adapter reads it back through the getters.
 */
package com.galrevel.cimon.classes;

import org.xmlpull.v1.XmlPullParser;

public class IMAlarmInfo {
	private int 						_nHour;
	private int						_nMin;
	private int						_nSec;
	private int						_nStatus;
	private String 					_strMsg;
	private String 					_strTagName;
	private String 					_strValue;
	
	public IMAlarmInfo()
	{
	}
	
	public int GetHour()
	{
		return _nHour;
	}
	
	public int GetMinute()
	{
		return _nMin;
	}
	
	public int GetSecond()
	{
		return _nSec;
	}
	
	public int GetStatues()
	{
		return _nStatus;
	}
	
	public String GetTagName()
	{
		return _strTagName;
	}
	
	public String GetTagValue()
	{
		return _strValue;
	}
	
	public String GetMessage()
	{
		return _strMsg;
	}
	
	public void SetHour(int nHour)
	{
		_nHour = nHour;
	}	
	
	public void SetMinute(int nMin)
	{
		_nMin = nMin;
	}	
	
	public void SetSecond(int nSec)
	{
		_nSec = nSec;
	}	
	
	public void SetStatues(int nStatus)
	{
		_nStatus = nStatus;
	}	
	
	public void SetTagName(String strTagName)
	{
		_strTagName = strTagName;
	}
	
	public void SetTagValue(String strTagValue)
	{
		_strValue = strTagValue;
	}
	
	public void SetMessage(String strMsg)
	{
		_strMsg = strMsg;
	}
	
	/**
	 * Reads the attributes hour, min, sec, status, name, value and msg from the element the parser
	 * is on. Absent text attributes overwrite their fields with null, while absent numeric ones
	 * leave the previous value. A non-numeric number returns false, but fields parsed before it
	 * stay set: hour="7" with min="x" sets the hour to 7, leaves the minute unchanged and returns
	 * false.
	 */
	public Boolean SetPropertyFromXML(XmlPullParser parser)
	{
		String 	strHour 		= null;	
		String 	strMin 		= null;	
		String 	strSec 		= null;	
		String 	strStatus		= null;	
		String	strTagName		= null;
		String	strTagValue		= null;
		String   strMsg			= null;
			
		strHour		= parser.getAttributeValue(null, "hour");
		strMin		= parser.getAttributeValue(null, "min");
		strSec		= parser.getAttributeValue(null, "sec");
		strStatus		= parser.getAttributeValue(null, "status");
		strTagName	= parser.getAttributeValue(null, "name");
		strTagValue = parser.getAttributeValue(null, "value");
		strMsg  		= parser.getAttributeValue(null, "msg");
		_strTagName 	= strTagName;
		_strValue		= strTagValue;
		_strMsg			= strMsg;
		
		try{
			if(strHour		!= null)		_nHour 		= Integer.parseInt(strHour);
			if(strMin		!= null) 	_nMin 		= Integer.parseInt(strMin);
			if(strSec		!= null)		_nSec 		= Integer.parseInt(strSec);
			if(strStatus 		!= null)		_nStatus		= Integer.parseInt(strStatus);		
			
			return true;
		}
		catch (Exception e) 
		{
			return false;
		}
	}
}
