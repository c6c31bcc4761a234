/*
 * Holds a file timestamp as six byte-sized fields, year through second, filled by IMFileInfo from
 * a 12-digit string. toString writes the fields back as two-digit groups in the same order.
 */
package com.galrevel.cimon.classes;

public class IMFileDateTime
{
	private byte nYear;
	private byte nMonth;
	private byte nDay;
	private byte nHour;
	private byte nMinute;
	private byte nSecond;

	public byte getYear()
	{
		return nYear;
	}

	public byte getMonth()
	{
		return nMonth;
	}

	public byte getDay()
	{
		return nDay;
	}

	public byte getHour()
	{
		return nHour;
	}

	public byte getMinute()
	{
		return nMinute;
	}

	public byte getSecond()
	{
		return nSecond;
	}

	public void setYear(byte nYear)
	{
		this.nYear = nYear;
	}

	public void setMonth(byte nMonth)
	{
		this.nMonth = nMonth;
	}

	public void setDay(byte nDay)
	{
		this.nDay = nDay;
	}

	public void setHour(byte nHour)
	{
		this.nHour = nHour;
	}

	public void setMinute(byte nMinute)
	{
		this.nMinute = nMinute;
	}

	public void setSecond(byte nSecond)
	{
		this.nSecond = nSecond;
	}
	
	@Override
	public String toString()
	{
		// Each field is zero-padded to two digits, so 1,2,3,4,5,6 becomes "010203040506", the
		// layout IMFileInfo.SetFileDateTime reads.
		return String.format("%02d%02d%02d%02d%02d%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}
}
