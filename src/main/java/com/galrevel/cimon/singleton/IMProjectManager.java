/*
 * Holds the settings of the current project in a single shared instance: its name, control level,
 * login level and start page. LoadProjectPage builds the path from the project root, the project
 * name and the .PML file name, then reads the PRJHEADER element of that XML file. It stores the
 * control level from that element and, unless a user start page was already chosen, its start
 * page. It then posts a COMPLETE_LOAD_PROJECT_INFO message to IMAppManager's handler. The project
 * name must be set before loading, because the default name stops the load with a message.
 */
package com.galrevel.cimon.singleton;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galrevel.cimon.R;
import com.galrevel.cimon.activity.IMServerListActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IMProjectManager {
    public enum FileType{
        FILE_LINK(0),
        FILE_IMPORT(1);
        
        private final int value;
        private FileType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public enum TagType{
        DIGITAL(0),
        ANALOG(1),
        STRING(2),
        GROUP(3),
        PARENT(4);
        
        private final int value;
        private TagType(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }
    public enum CompareOperand{
        MORE_LESS(0),
        MORE_LESS_AND_EQUAL(1),
        EQUAL(2),
        MORE_BIGGER_AND_EQUAL(3),
        MORE_BIGGER(4);
        
        private final int value;
        private CompareOperand(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }
    
    public enum ControlType{
        NONE(-1),
        PAGE_REPLACE(0),
        WRITE_TAG(1),
        WRITE_DIG_TAG(2);
        
        private final int value;
        private ControlType(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }
    
    /**
     * Stored codes come from value(), not ordinal(): OBJECT_LINE is ordinal 1 but value 0, and
     * since no constant has code 5, value and ordinal match only from OBJECT_POLYGON (6) on.
     */
    public enum ObjectType{
        OBJECT_NONE(-1),
        OBJECT_LINE(0),
        OBJECT_MULTI_LINE(1),
        OBJECT_RECT(2),
        OBJECT_RNDRECT(3),
        OBJECT_CIRCLE(4),
        OBJECT_POLYGON(6),
        OBJECT_TEXT(7),
        OBJECT_IMAGE(8),
        OBJECT_TAG_TEXT(9),
        OBJECT_ARC(10),
        OBJECT_CHORD(11),
        OBJECT_FAN(12),
        OBJECT_ANIMATION_IMAGE(13);
        
        private final int value;
        private ObjectType(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }
    
    /**
     * Name that means no project is chosen; while it is the current name, LoadProjectPage and
     * IMTrendManager.LoadTrendPage show a message and load nothing.
     */
    public static String DEFAULT_PROJECT = "NONETITLE";
    public static String LOGO_IMAGE_FILE = "MAIN_PROJECT_LOGO.JPG";
    public static String PROJECT_FILE_EXT = ".pml";
    
    private static IMProjectManager _instance = null;
    
    
    // Private member variable
    private Integer _nControlLevel = 0;
    private String _strProjectName = IMProjectManager.DEFAULT_PROJECT;
    private String _strStartPage = "";
    private Integer nLoginLevel = 1;
    /**
     * When true, LoadProjectPage keeps _strStartPage as it is instead of taking the startpage
     * attribute from the file.
     */
    private Boolean _IsExistedUserStartPage = false;
    
    /**
     * The first null test skips the lock once the instance exists, and the second, made under the
     * lock, stops two threads from both constructing one.
     */
    public static IMProjectManager GetInstance() {
        if (_instance == null) {
            synchronized (IMProjectManager.class) {
                if (_instance == null) {
                    _instance = new IMProjectManager();
                }
            }
        }
        return _instance;
    }
    
    private IMProjectManager() {
        
    }
    
    public Integer GetControlLevel() {
        return _nControlLevel;
    }
    
    public String GetCurrentProjectName() {
        return _strProjectName;
    }
    
    public Integer getLoginLevel() {
        return nLoginLevel;
    }
    
    public Boolean getExistedUserStartPage() {
    	return _IsExistedUserStartPage;
    }
    
    public String GetStartPageName() {
        return _strStartPage;
    }
    
    public String GetLogoImageFilePath() {
        // For project "Plant" the result is the root directory followed by
        // "Plant/MAIN_PROJECT_LOGO.JPG"; unlike the .PML path, nothing here is upper-cased.
        return String.format("%s%s", IMServerListActivity.GetPrjRootDir()+_strProjectName+"/", LOGO_IMAGE_FILE);
    }
    
    public void SetExistedUserStartPage(Boolean _IsExistedUserStartPage) {
    	this._IsExistedUserStartPage = _IsExistedUserStartPage;
    }
    
    public void SetControlLevel(int _nControlLevel) {
        this._nControlLevel = _nControlLevel;
    }
    
    public void SetCurrentProjectName(String _strProjectName) {
        this._strProjectName = _strProjectName;
    }
    
    public void setLoginLevel(Integer nLoginLevel) {
        this.nLoginLevel = nLoginLevel;
    }
    
    public void setStartPage(String _strStartPage) {
        this._strStartPage = _strStartPage;
    }
    
    public void LoadProjectPage() {
       // The check ignores case, so "nonetitle" also counts as no project; state stays unchanged
       // on this path.
       if (_strProjectName == null || _strProjectName.equalsIgnoreCase(IMProjectManager.DEFAULT_PROJECT) ) {
          IMAppManager.ShowMessage(R.string.should_be_downloading_at_least_once, "", false);
          return;
       }
       
       // Only the file name is upper-cased: project "Plant" gives the root followed by
       // "Plant/PLANT.PML", while the directory keeps its case.
       String strFilePath = String.format("%s%s", IMServerListActivity.GetPrjRootDir()+_strProjectName+"/", (_strProjectName + IMProjectManager.PROJECT_FILE_EXT).toUpperCase());
       
       FileInputStream fis = null;
       
       try {
          fis = new FileInputStream(strFilePath);
          
          XmlPullParser oXmlParser = XmlPullParserFactory.newInstance().newPullParser();
          // The stream is decoded as EUC-KR, the encoding passed here.
          oXmlParser.setInput(fis, "EUC-KR");
          
          int eventType;
          // Every element is visited, so each PRJHEADER start tag sets the fields and posts its
          // own message; with several headers, the values of the last one remain.
          while ((eventType = oXmlParser.next()) != XmlPullParser.END_DOCUMENT) {
             if (eventType == XmlPullParser.START_TAG) {
                if (oXmlParser.getName().equalsIgnoreCase("PRJHEADER")) {
                   String strControlLevel = oXmlParser.getAttributeValue(null, "control");
                   String strUserStartPage = oXmlParser.getAttributeValue(null, "startpage");
                   
                   if (strControlLevel != null) {
                      // A non-numeric control attribute throws NumberFormatException, which the
                      // generic catch below handles, so parsing stops and no completion message is
                      // posted.
                      _nControlLevel = Integer.parseInt(strControlLevel);
                   }
                   else {
                      // A header without a control attribute gives level 1.
                      _nControlLevel = 1;
                   }
                   
                   if (!_IsExistedUserStartPage) {
                      // If the attribute is missing, the start page becomes null.
                      _strStartPage = strUserStartPage;
                   }
                      
                   Bundle oBundle = new Bundle();
                   oBundle.putInt("Type", IMAppManager.MessageType.COMPLETE_LOAD_PROJECT_INFO.value());
                   
                   // The handler tells this message apart from others by the "Type" int in its
                   // bundle.
                   Message oMsg = Message.obtain();
                   oMsg.setData(oBundle);
                   
                   IMAppManager._HANDLER.sendMessage(oMsg);
                }
             }
          }
       } catch (FileNotFoundException e) {
          Log.e("project_file", "not found");
          // Only a missing file shows a message to the user; parse and other errors are just
          // logged, and no completion message is sent for them.
          IMAppManager.ShowMessage(R.string.not_found_project_file, "", true);
       } catch (XmlPullParserException e) {
          Log.e("project_file", "parse error");
       } catch (Exception e) {
          Log.e("project_file", e.getMessage());
       } finally {
          // Closes the stream on every path, including after an exception; a failure while closing
          // is ignored.
          if (fis != null) {
             try {
                fis.close();
             } catch (IOException e) {
             }
          }
       }
    }
}
