/*
 * A lazily created singleton that loads the current project's alarm log entries from an XML file
 * into a shared vector. ReadFile builds the path from the project root, the current project name
 * and the given file name in upper case plus ".aog". It then pulls ALMLOG elements out of
 * ALMLOGHDR blocks. ReadFile fills only the alarm list; the group list is only ever reset by
 * initFlags. Both getters return the live vectors, so a later ReadFile or initFlags changes what
 * callers see.
 */
package com.galrevel.cimon.singleton;

import android.util.Log;

import com.galrevel.cimon.R;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.IMAlarmDateGroup;
import com.galrevel.cimon.classes.IMAlarmInfo;
import com.galrevel.cimon.classes.IMFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IMAlarmHistoryManager {

	public static String ALARM_FILE_EXT = ".aog";
	
	private static IMAlarmHistoryManager _instance;
	
	// Getters
	public Vector<IMAlarmDateGroup> GetAlarmGroupList() { return _groupLists; }
	public Vector<IMAlarmInfo> GetAlarmInfoList() { return _alarmLists; }

	private Vector<IMAlarmInfo> _alarmLists;
	private Vector<IMAlarmDateGroup> _groupLists;
	
	/**
	 * On the first call the instance is created under the class lock, and the second null check
	 * makes sure two threads racing on that call build only one.
	 */
	public static IMAlarmHistoryManager GetInstance() {
		if (_instance == null) {
			synchronized (IMAlarmHistoryManager.class) {
				if (_instance == null) {
					_instance = new IMAlarmHistoryManager();
				}
			}
		}
		return _instance;
	}
	
	private IMAlarmHistoryManager() {
		
		initFlags();		
	}
	
	/**
	 * Replaces both vectors with new empty ones, so vectors handed out earlier by the getters keep
	 * their old contents.
	 */
	public void initFlags() {
		_groupLists = new Vector<IMAlarmDateGroup>();
		_alarmLists = new Vector<IMAlarmInfo>();
	}
	
	public Boolean ReadFile(IMFileInfo compFileInfo) {
		
		if (compFileInfo == null)
			return false;
		
		// The list is cleared before the project and file checks, so those failures leave it empty
		// rather than holding the previous file's entries; a null argument returns before this and
		// leaves the list untouched.
		_alarmLists.removeAllElements();
		
		final String projectName = IMProjectManager.GetInstance().GetCurrentProjectName();
		// A null name fails here, and so does the default project name in any letter case; the
		// user is also shown a message dialog.
		if (projectName == null || projectName.equalsIgnoreCase(IMProjectManager.DEFAULT_PROJECT)) {
			Log.e("AlarmManager::ReadFile", "Project Name is invalid");
			IMAppManager.ShowMessage(R.string.invalid_project_name, "", true);
			return false;
		}
	
		final String filePath = IMServerListActivity.GetPrjRootDir() + projectName + "/";
		// For example, file name "alm01" becomes "ALM01.aog", looked up as root + project +
		// "/ALM01.aog".
		final String fullFileName = compFileInfo.GetFileName().toUpperCase() + ALARM_FILE_EXT;
		
		File filePointer = new File(filePath + fullFileName);
	    if (filePointer.exists() == false) {
	    	Log.e("AlarmManager::ReadFile", "file not exists");
	    	return false;
	    }
		
    	FileInputStream inputStream = null;
    	
    	try {
    		Log.d("IMAlarmHistoryManager::ReadFile", "Start");
    		inputStream = new FileInputStream(filePath + fullFileName);
    		
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		XmlPullParser xpp = factory.newPullParser();
    		
    		// The encoding passed here is used to decode the file, so the file is read as EUC-KR.
    		xpp.setInput(inputStream, "EUC-KR");
    		
    		String currExeTagName = null;
    		
    		// True only between an ALMLOGHDR start tag and its end tag, so ALMLOG elements outside
    		// a header block are ignored.
    		Boolean bIsALMLOGHDR = false;
    		
    		while (true) {
    			
    			int currEvent = xpp.next();
    			
    			if (currEvent == XmlPullParser.END_DOCUMENT) { 
					break;
				}

    			if (currEvent == XmlPullParser.END_TAG) {
    				
    				currExeTagName = xpp.getName();
    				if (currExeTagName.equalsIgnoreCase("ALMLOGHDR")) {
    					bIsALMLOGHDR = false;
    				}
				}
    			
				else if (currEvent == XmlPullParser.START_TAG) {						

					currExeTagName = xpp.getName();
					if (currExeTagName.equalsIgnoreCase("ALMLOGHDR")) {
						bIsALMLOGHDR = true;
						continue;
					}
					
					// alarm entries are only read inside the header block
					else if (bIsALMLOGHDR == true) {    				
						if (currExeTagName.equalsIgnoreCase("ALMLOG")) {
							
							IMAlarmInfo alarmInfo = new IMAlarmInfo();
							// SetPropertyFromXML reads from the parser's current position, and an
							// entry is kept only when it returns true.
							if (alarmInfo.SetPropertyFromXML(xpp))
								_alarmLists.add(alarmInfo);
	    				}
    				}
    			}
    		}
    		
    		inputStream.close();
    	} catch (Exception e) {
    		if (inputStream != null)
    			try { inputStream.close(); } catch (Exception e1) { }
    		Log.e("alarm_file_hohoho", "read error", e);
    		return false;
    	}
	    // True even when the file held no ALMLOG entries.
	    return true;
	}	
}
