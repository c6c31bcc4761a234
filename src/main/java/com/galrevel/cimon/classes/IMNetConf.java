/*
 * Plain holder for one saved connection setting, matching a row of the NetConf table written and
 * read by IMDBHandler. Only nStart has a starting value, false; every other field stays null until
 * set. The boxed types let IMDBHandler put each value straight into ContentValues, where a null is
 * stored as NULL.
 */
package com.galrevel.cimon.classes;

public class IMNetConf
{
	private String strUserSubject;
	private String strProjectName;
	private String strAddress;
	private Integer nPort;
	private Integer nPeriod;
	private String strID;
	private String strPassword;
	/**
	 * Marks this setting as the one to start with. IMDBHandler.Update clears the flag on other
	 * rows when this is true.
	 */
	private Boolean nStart;
	private Boolean isUsingTagListMode;
	
	public IMNetConf()
	{
		nStart = false;
	}
	
	public String getUserSubject()
	{
		return strUserSubject;
	}

	public String getProjectName()
	{
		return strProjectName;
	}

	public String getAddress()
	{
		return strAddress;
	}

	public Boolean getUseTagListMode()
	{
		return isUsingTagListMode;
	}

	public Integer getPort()
	{
		return nPort;
	}

	public Integer getPeriod()
	{
		return nPeriod;
	}

	public String getID()
	{
		return strID;
	}

	public String getPassword()
	{
		return strPassword;
	}

	public Boolean getStart()
	{
		return nStart;
	}
	
	public void setUserSubject(String strUserSubject)
	{
		this.strUserSubject = strUserSubject;
	}

	public void setProjectName(String strProjectName)
	{
		this.strProjectName = strProjectName;
	}

	public void setAddress(String strAddress)
	{
		this.strAddress = strAddress;
	}

	public void setUseTagListMode(Boolean isUsingTagListMode)
	{
		this.isUsingTagListMode = isUsingTagListMode;
	}

	public void setPort(Integer nPort)
	{
		this.nPort = nPort;
	}

	public void setPeriod(Integer nPeriod)
	{
		this.nPeriod = nPeriod;
	}

	public void setID(String strID)
	{
		this.strID = strID;
	}

	public void setPassword(String strPassword)
	{
		this.strPassword = strPassword;
	}
	
	public void setStart(Boolean nStart)
	{
		this.nStart = nStart;
	}
}
