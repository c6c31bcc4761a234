/*
 * Groups alarm file entries under one date label, keeping the files in the order they were added
 * and handing them back by index and count.
 */
package com.galrevel.cimon.classes;

import java.util.Vector;

public class IMAlarmDateGroup {
	private String 					_strDateGroup;
	private Vector<IMFileInfo>		_fileLists;
	
	public IMAlarmDateGroup()
	{
		_fileLists = new Vector<IMFileInfo>();
	}
	
	public String GetDate()
	{
		return _strDateGroup;
	}
	
	public int GetFileListCnt()
	{
		return _fileLists.size();
	}
	
	/**
	 * nIdx must lie between 0 and GetFileListCnt() - 1, otherwise Vector.get throws.
	 */
	public IMFileInfo GetFileList(int nIdx)
	{
		return _fileLists.get(nIdx);
	}
	
	public void SetDate(String nYear)
	{
		_strDateGroup = nYear;
	}
	
	public void AddFile(IMFileInfo fileInfo)
	{
		_fileLists.add(fileInfo);
	}

}
