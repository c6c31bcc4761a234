/*
 * Loads the trend pen settings for the current project. LoadTrendPage takes the project name from
 * IMProjectManager and empties _penItems. It then reads the project's .TRD file, built from the
 * project root and name, as EUC-KR XML. The version attribute of TRDHEADER sets _nVersion, and
 * each PENITEM becomes an IMPenItem that is kept only if it parses. When TRDHEADER closes, it
 * stops IMFepManager, commits the pending tags in IMTagManager and posts COMPLETE_LOAD_TREND_INFO
 * to IMAppManager's handler.
 */
package com.galrevel.cimon.singleton;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galrevel.cimon.R;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.IMPenItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IMTrendManager {
	public static String TREND_FILE_EXT = ".trd";
	private static IMTrendManager _instance = null;
	
	// Private member variable
	private int _nVersion;
	public Vector<IMPenItem> _penItems;
	
	public static IMTrendManager GetInstance() {
		if (_instance == null) {
			 synchronized (IMTrendManager.class) {
				 if (_instance == null) {
					 _instance = new IMTrendManager();
				 }
			 }
		}
		
		return _instance;
	}
	
	private IMTrendManager() {
		InitTrend();
	}
	
	/**
	 * The old vector is emptied before it is replaced, so any code still holding the earlier
	 * _penItems sees it empty.
	 */
	public synchronized void InitTrend() {
		if (_penItems != null) {
			_penItems.removeAllElements();
		}
		
		_penItems = new Vector<IMPenItem>();
	}
	
	public void LoadTrendPage() {
	       String currentPrjName = IMProjectManager.GetInstance().GetCurrentProjectName();
	       
	       if (currentPrjName == null || currentPrjName.equalsIgnoreCase(IMProjectManager.DEFAULT_PROJECT)) {
	          IMAppManager.ShowMessage(R.string.should_be_downloading_at_least_once, "", false);
	          return;
	       }
	       
	       String strFilePath = String.format("%s%s", IMServerListActivity.GetPrjRootDir()+currentPrjName+"/", (currentPrjName + IMTrendManager.TREND_FILE_EXT).toUpperCase());
	       
	       // The reset happens before the file is opened, so a missing file leaves no pens.
	       InitTrend();
	       
	       FileInputStream fis = null;
	       
	       try {
	    	   fis = new FileInputStream(strFilePath);
	    	   
	          XmlPullParser oXMLParser = XmlPullParserFactory.newInstance().newPullParser();
	          oXMLParser.setInput(fis, "EUC-KR");
	          
	          IMPenItem oIMPenItem = null;
	          
	          int eventType;
	          // The version defaults to 1 before parsing; "2.5" gives 2, and text that cannot be
	          // parsed gives 1.
	          _nVersion = 1;
	          while ((eventType = oXMLParser.next()) != XmlPullParser.END_DOCUMENT) {
	             // getName is null for text events, but it is only used in the START_TAG and
	             // END_TAG branches.
	             String tag_name = oXMLParser.getName();
	             switch (eventType) {
	             case XmlPullParser.START_TAG:
	                 if (tag_name.equalsIgnoreCase("TRDHEADER")) {
	                    String strVersion = oXMLParser.getAttributeValue(null, "version");
	                    
	                    if (strVersion != null) {
	                    	try {
	                    		_nVersion = (int)Double.parseDouble(strVersion);
	                    	}
	                    	catch (NumberFormatException e) {
	                    		_nVersion = 1;
	                    	}
	                    }
	                 }
	                 else if (tag_name.equalsIgnoreCase("PENITEM")) {
	                   oIMPenItem = new IMPenItem();
	                   // The parser is positioned at the PENITEM start tag when it is handed over,
	                   // and items that report failure are dropped.
	                   if (oIMPenItem.SetPenItemFromXML(oXMLParser)) {
	                      _penItems.add(oIMPenItem);
	                   }
	                 }
	                 break;
	                 
	             case XmlPullParser.END_TAG:
	                 if (tag_name.equalsIgnoreCase("TRDHEADER")) {
	                	// Runs when TRDHEADER closes, so every PENITEM read before this end tag is
	                	// already in _penItems when the message is posted.
	                	IMFepManager.GetInstance().terminate();
	                	IMTagManager.GetInstance().CommitTag();
	                	
	                	Bundle oBundle = new Bundle();
	                	oBundle.putInt("Type", IMAppManager.MessageType.COMPLETE_LOAD_TREND_INFO.value());
	                	
	                	Message oMsg = Message.obtain();
	                	oMsg.setData(oBundle);
	                	
	                	IMAppManager._HANDLER.sendMessage(oMsg);
	                 }
	             
	             default:
	            	 break;
	             }
	          }
	          
	       } catch (FileNotFoundException e) {
	          Log.e("trend_file", "not found");
	          // Only a missing file shows a message; parse and other errors are just logged and
	          // post no completion message.
	          IMAppManager.ShowMessage(R.string.not_found_trend_file, "", true);
	       } catch (XmlPullParserException e) {
	          Log.e("trend_file", "parse error");
	       } catch (Exception e) {
	          Log.e("trend_file", e.getMessage());
	       } finally {
	    	   if (fis != null) {
	    		   try {
					fis.close();
				} catch (IOException e) {
				}
	    	   }
	       }
	}
	
	/**
	 * Holds the value from the last load that opened a file, and 0 before any such load.
	 */
	public int GetVersion() {
		return _nVersion;
	}
}
