/*
 * Runs the monitoring screen. onCreate builds an empty monitor layout, installs the process-wide
 * IMAppManager._HANDLER and asks the project manager to load the project. The handler then answers
 * Bundles whose int "Type" names a MessageType: it switches activities, loads a project, draws a
 * page of object layers or a tag list, rescales, writes tags, or shows dialogs and toasts.
 * onResume fills _netConf from the saved server row, or starts the page load after the logo
 * screen, and the handler branches read _netConf to choose page mode or tag list mode. onPause
 * closes the FEP session, clears the fields and the shared handler, and finishes the activity,
 * unless the logo screen is what covered it.
 */
package com.galrevel.cimon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevel.cimon.R;
import com.galrevel.cimon.adapter.IMDatabaseStringAdapter;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.classes.IMGroup;
import com.galrevel.cimon.classes.IMGroup.GroupType;
import com.galrevel.cimon.classes.IMMonitorLayout;
import com.galrevel.cimon.classes.IMNetConf;
import com.galrevel.cimon.classes.IMObjectLayer;
import com.galrevel.cimon.classes.nodes.IMNodeTag;
import com.galrevel.cimon.classes.objs.IMObjBase;
import com.galrevel.cimon.interfaces.IMUsingThicknessInterface;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMAppManager.MessageType;
import com.galrevel.cimon.singleton.IMAppManager.NetState;
import com.galrevel.cimon.singleton.IMAppManager.StartMode;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMFepManager.FepCmd;
import com.galrevel.cimon.singleton.IMPageManager;
import com.galrevel.cimon.singleton.IMProjectManager;
import com.galrevel.cimon.singleton.IMTagManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class IMMonitoringActivity extends Activity {
	
	/**
	 * Highest page version this screen expects; a loaded page with a larger version only triggers
	 * a warning toast and is still drawn.
	 */
	private static final int _LASTEST_PAGE_VERSION = 3;
	
	/**
	 * True between launching the logo activity and the next onResume, so that onPause keeps the
	 * activity alive and onResume starts the deferred page load instead of rereading the server
	 * row.
	 */
	private Boolean _isLogoShowing;
	/**
	 * Network settings read from the current server's database row in onResume; its tag list flag
	 * decides whether pages or the tag list are loaded.
	 */
	private IMNetConf _netConf;
	/**
	 * Holds the page background view and one IMObjectLayer per drawn object; it is emptied on
	 * every page load.
	 */
	private FrameLayout _mornitoringLayout;
	/**
	 * Background view sized to the page; COMPLETE_CALCULATE_SCALE resizes it, so a page must have
	 * been drawn first.
	 */
	private View _pageView;
	/**
	 * Single message dialog that ShowMessageView updates in place while it is showing.
	 */
	private AlertDialog _msgDlg;
	/**
	 * Tag list adapter; TAG_VALUE_NOTIFICATION refreshes it and list clicks read their items from
	 * it.
	 */
	private IMDatabaseStringAdapter _adapter;
	/**
	 * Id given to each message view so ShowMessageView can find the text inside an already showing
	 * dialog.
	 */
	private int _defalutViewId = 345;
	
	Button btn_config;
	Button btn_trend;
	Button btn_alarm;
	
	/**
	 * Builds the content of the tag write dialog. A hidden TextView tagged "TagName" carries the
	 * tag name so the OK handler can read it back with findViewWithTag, and a single-line EditText
	 * tagged "TagValue" takes the new value.
	 */
	private View getWritingTagView(String aTagName){
		Context context = getApplicationContext();
		// Create Inner Layout
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Create Row Layout
		FrameLayout frameLayout = new FrameLayout(context);
		// Create Item Tag
		TextView textView = new TextView(context);
		textView.setTag("TagName");
		textView.setText(aTagName);
		textView.setVisibility(View.INVISIBLE);
		frameLayout.addView(textView);
		// Create Item Value
		EditText editText = new EditText(context);
		editText.setTag("TagValue");
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editText.setSingleLine(true);
		editText.setFilters(new InputFilter[]{
				new InputFilter(){

					@Override
					public CharSequence filter(CharSequence aSource, int aStart,
							int aEnd, Spanned aDest, int aDStart, int aDEnd) {
						CharSequence result = null;
						try {
							// Returning null keeps the typed text and returning an empty string
							// drops it. The text is encoded as EUC-KR, and a single byte must be
							// an ASCII digit, letter, space, '!', '.', '?' or '_'. So "a" (97) is
							// kept and "#" (35) is dropped, while a Hangul syllable (two bytes), a
							// multi-character paste or an empty source during deletion always
							// passes.
							byte[] bytes = aSource.toString().getBytes("EUC-KR");
							// Reject single-byte characters other than letters, digits and a few symbols
							if (
									(bytes != null && bytes.length == 1) &&
									!(
											(bytes[0] >= 48 && bytes[0] <= 57) ||
											(bytes[0] >= 65 && bytes[0] <= 90) ||
											(bytes[0] >= 97 && bytes[0] <= 122) ||
											(bytes[0] == 32 || bytes[0] == 33 || bytes[0] == 46 || bytes[0] == 63 || bytes[0] == 95)
									)
								) {
								result = "";
							}
							else {								
								result = null;
							}
							
						} catch (UnsupportedEncodingException e) {
							// If the charset cannot be used, every input is dropped.
							e.printStackTrace();
							result = "";
						}
						
						return result;
					}
				}
		});
		frameLayout.addView(editText);
		// Add Frame Layout to inner layout
		linearLayout.addView(frameLayout);
		
		return linearLayout;
	}

	/**
	 * Looks up the three navigation buttons; must run after setContentView and before SetListener,
	 * which dereferences them.
	 */
	public void InitializeView(){
		this.btn_config = (Button)this.findViewById(R.id.configButton);
		this.btn_trend = (Button)this.findViewById(R.id.trendButton);
		this.btn_alarm = (Button)this.findViewById(R.id.alarmButton);
	}
	
	/**
	 * Each button opens its screen and finishes this activity, which goes through onPause and
	 * closes the FEP session.
	 */
	public void SetListener(){
		this.btn_config.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
				startActivity(intent);
				finish();
			}			
		});
		
		this.btn_trend.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
				startActivity(intent);
				finish();
			}			
		});
		
		this.btn_alarm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IMAlarmHistroyActivity.class);
				startActivity(intent);	
				finish();
			}			
		});
		
	}
	   
    @SuppressWarnings({ "unchecked" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitoring_page);
        // Keeps the display on while monitoring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The flag starts false, so a pause before any logo is shown tears the screen down.
        this._isLogoShowing = false;
        // Get Frame Layout
        FrameLayout spreadLayout = (FrameLayout)this.findViewById(R.id.SpreadHScroll);
        // Get Screen Size
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        // Create Mornitoring Layout
        this._mornitoringLayout = new IMMonitorLayout(this.getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this._mornitoringLayout.setLayoutParams(params);
        // Empties the scroll container before the fresh monitor layout is added, so only one
        // monitor layout is ever inside it.
        spreadLayout.removeAllViews();
        spreadLayout.removeAllViewsInLayout();
        spreadLayout.addView(this._mornitoringLayout);
        
        
        this.InitializeView();
        this.SetListener();
    	        		
        // Replaces the shared handler that the managers post to. Created here with no Looper
        // argument, it runs its messages on the main thread, and every message carries its kind as
        // the int "Type" in its data Bundle.
        IMAppManager._HANDLER = new Handler(){
	    	@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message aMsg){
	    		super.handleMessage(aMsg);
	    		IMAppManager appMgr = IMAppManager.GetInstance();
	    		Bundle message = aMsg.getData();
	    		Integer messageType = message.getInt("Type");
	    		
	    		// On WiFi, real-time mode is chosen without asking; any other network state lets
	    		// the user pick real-time or manual mode.
	    		if (messageType == MessageType.SELECT_START_MODE.value()) {
	    			
	    			NetState state = appMgr.GetNetworkState(getApplicationContext());
		    		
		    		switch (state) {
		    		case WIFI:	 
		    			appMgr.SetStartMode(StartMode.REALTIME);
			    		break;
		    		default:
		    			ShowSelectNetView();
		    			break;
		    		}
	    		}
	    		else if (messageType == MessageType.START_CERTIFICATION.value()) {
	    			CertifiedCheck();
	    		}
	    		else if (messageType == MessageType.SHOW_CONNECTION_CONFIGURATION.value()) {
	    			Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
	    			startActivity(intent);
	    			finish();
	    		}
	    		else if (messageType == MessageType.SHOW_MONITORING_PAGE.value()) {
	    			// Restarts this same activity through onCreate; clearing the automatic flag
	    			// means the new instance skips the logo.
	    			Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);	    			
	    			appMgr.SetIsAutomaticExecuting(false);
	    			startActivity(intent);	
	    			finish();
	    		}
	    		else if (messageType == MessageType.SHOW_TREND_MONITORING.value()) {
	    			Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
	    			startActivity(intent);
	    			finish();
	    		}
	    		else if (messageType == MessageType.SHOW_ALARM_HISTORY.value()) { 
	    			Intent intent = new Intent(getApplicationContext(), IMAlarmHistroyActivity.class);
	    			startActivity(intent);	
	    			finish();
	    		}	    		
	    		else if (messageType == MessageType.COMPLETE_LOAD_PROJECT_INFO.value()) {
	    			// Save Start Project
	    			SaveStartProject();
	    			
	    			// Read Project Information
	    			Boolean isAutomaticExecuting = appMgr.GetIsAutomaticExecuting();
	    			// By now the server row has been marked as started; the project name, start
	    			// page and logo path are read next.
	    			IMProjectManager proMgr = IMProjectManager.GetInstance();
	    			String name = proMgr.GetCurrentProjectName();
	    			// Node Start Page
	    			String startPageName = proMgr.GetStartPageName();
	    			// Get Logo File Path
	    			String logoFilePath = proMgr.GetLogoImageFilePath();
	    			File logoFile = new File(logoFilePath);
	    			// if isAutomaticExecution == true -> Start After Logo Show
	    			if (isAutomaticExecuting && logoFile.exists()) {	    				
	    				_isLogoShowing = true;
	    				// Create Logo View
	    				Intent intent = new Intent(getApplicationContext(), IMLogoActivity.class);
	    				intent.putExtra("Logo", logoFilePath);
	    				startActivity(intent);
	    				// Start Load Page When resume
	    			}
	    			else {
	    				// Load Database Instead of Loading Page
		    			IMPageManager pageMgr = IMPageManager.GetInstance();
		    			// Tag list mode loads the project database instead of a page. Page mode
		    			// needs a start page name and stops with an error message when that name
		    			// is null or empty.
		    			if (_netConf.getUseTagListMode()) {
		    				pageMgr.LoadDatabase(name);
		    			}
		    			else{
		    				if (startPageName == null || startPageName.length() <= 0){
		    					Log.e("project_page","no start page");
				    			// Show Error Message
				    			IMAppManager.ShowMessage(R.string.start_page_not_found, "", false);
				    			return;
				    		}
				    		// Start Page Load
				    		pageMgr.LoadPage(name, startPageName);	
		    			}
	    			}
	    		}
	    		else if (messageType == MessageType.COMPLETE_LOAD_PAGE_INFO.value()) {
	    			// Remove All Child View
	    			int childCount = _mornitoringLayout.getChildCount();
	    			for (int i = 0; i < childCount; i++){
	    				View child = _mornitoringLayout.getChildAt(i);
	    				if (child instanceof IMObjectLayer){
	    					IMObjectLayer parentLayer = (IMObjectLayer)child;
	    					parentLayer.StartBlinkAnimation(false, -1);
	    					parentLayer.removeAllViews();
	    					parentLayer.removeAllViewsInLayout();	    					
	    				}
	    			}
	    			_mornitoringLayout.removeAllViews();
	    			_mornitoringLayout.removeAllViewsInLayout();
	    			
	    			// Tag list mode swaps the whole content view for the list layout and fills it
	    			// with the children of the group named by "GroupPath".
	    			if (_netConf.getUseTagListMode()) {
	    				String groupPath = message.getString("GroupPath");
	    				IMTagManager tagMgr = IMTagManager.GetInstance();
	    				
	    				// Set Content View
	    				setContentView(R.layout.database);
	    				// Get List View
	    		        final ListView lv = (ListView) findViewById(android.R.id.list);
	    		        
	    		        // Add Item to List
	    		        Vector<Object> items_tags = new Vector<Object>();
	    		        Hashtable<String, IMNodeTag> items_desc = new Hashtable<String, IMNodeTag>();
	    		        // Start Search Group
	    		        Vector<Object> descendants = tagMgr.StartSearchGroup(groupPath);
	    		        // Groups and plain tags go into the list once each. A tag whose full name
	    		        // contains ":DESC" is kept apart as a description, keyed by the name with
	    		        // that text removed, so "Tank1.Level:DESC" describes "Tank1.Level".
	    		        if (descendants != null && descendants.size() > 0) {
	    		        	for (Object obj : descendants) {
	    		        		if (obj instanceof IMGroup){
	    		        			IMGroup subGroup = (IMGroup)obj;
	    		        			if (!items_tags.contains(subGroup))
	    		        				items_tags.add(subGroup);
	    		        		}
	    		        		else {
	    		        			IMNodeTag tag = (IMNodeTag)obj;
	    		        			String tagName = tag.GetTagFullName();
	    		        			// Check Description Tag
	    		        			if (tagName.contains(":DESC")) {
	    		        				tagName = tagName.replace(":DESC", "");
	    		        				if (!items_desc.containsKey(tagName))
	    		        					items_desc.put(tagName, tag);
	    		        			}
	    		        			else {
	    		        				if (!items_tags.contains(tag))
		    		        				items_tags.add(tag);
	    		        			}		        			
	    		        		}		        		
	    		        	}
	    		        	// Update Tag No. and Description
	    		        	tagMgr.items_tags = items_tags;
	    		        	// Both collections are stored on the tag manager as well as handed to
	    		        	// the adapter.
	    		        	tagMgr.items_desc = items_desc;
	    		        	
	    		        	_adapter = new IMDatabaseStringAdapter(getApplicationContext(), R.layout.database_listrow, items_tags, items_desc, IMMonitoringActivity.this);
	    		            lv.setAdapter(_adapter);
	    		            lv.setOnItemClickListener(new OnItemClickListener(){

								@Override
								public void onItemClick(AdapterView<?> aParent,
										View aView, int aPosition, long aId) {
									
									IMProjectManager proManager = IMProjectManager.GetInstance();
									
									Integer controlLevel = proManager.GetControlLevel();
									Integer loginLevel = proManager.getLoginLevel();
									// Control is refused when the project's control level is below
									// the user's login level. Otherwise a group click reloads the
									// list and a tag click asks for the write dialog.
									if (controlLevel.intValue() < loginLevel.intValue()){
										Log.i("IMMonitoringActivity::onItemClick", "Can't Writing Because not denied control");
										IMAppManager.ShowMessage(R.string.project_not_use_control, "", true);
									}
									else {
										// Get Object
										Object item = IMMonitoringActivity.this._adapter.getItems().get(aPosition);
				    					if (item instanceof IMGroup){
				    						IMGroup group = (IMGroup)item;
				    						if (group != null) {
				    							// Terminate Before Manager
				    							IMFepManager fepMgr = IMFepManager.GetInstance();
				    							// The running FEP session is stopped before the list
				    							// moves to another group; the new list starts its
				    							// own session through ReadyForComm.
				    							fepMgr.terminate();
				    							
				    							// Get Name and Full Path
				    							String groupName = group.GetGroupName();
				    							String groupFullPath = group.GetGroupPath();
				    							
				    							// Create Message 
				    							Bundle message = new Bundle();
				    							message.putInt("Type", MessageType.COMPLETE_LOAD_PAGE_INFO.value());
				    							// A PARENT group's path is used as is. For other
				    							// groups the name is appended to the path with a
				    							// dot: path "Plant" and name "Line1" give
				    							// "Plant.Line1", or just "Line1" when the path is
				    							// empty.
				    							if (group.GetGroupType() == GroupType.PARENT) {
				    								// Set Group Name
				    								message.putString("GroupPath", groupFullPath);
				    							}
				    							else {
				    								// Set Group Path
					    							if (groupFullPath.isEmpty()){
					    								message.putString("GroupPath", groupName); 
					    							}
					    							else {
					    								message.putString("GroupPath", String.format("%s.%s", groupFullPath, groupName));
					    							}
				    							}				    							
				    							
				    							// Create Dummy and Send Message
				    							Message msg = Message.obtain();
				    							msg.setData(message);
				    							// The group change is posted as
				    							// COMPLETE_LOAD_PAGE_INFO to this same handler
				    							// instead of being handled inline.
				    							IMAppManager._HANDLER.sendMessage(msg);
				    						}
				    					}
				    					else {
				    						IMNodeTag tag = (IMNodeTag)item;
				    						if (tag != null){
				    							// Get Tag Full Name
				    							String tagName = tag.GetTagFullName();
				    							// The write dialog is requested only when
				    							// GetTagValue returns null; any other value just
				    							// logs an error.
				    							if (tag.GetTagValue() == null) {
				    								Bundle message = new Bundle();
					    							message.putInt("Type", MessageType.TAG_VALUE_WRITING.value());
					    							message.putString("TagName", tagName);
					    							
					    							Message msg = Message.obtain();
					    							msg.setData(message);
					    							IMAppManager._HANDLER.sendMessage(msg);
				    							}
				    							else {
				    								Log.e("IMMonitoringActivity::onItemClick", "Can't Write to Tag");
				    							}
				    						}
				    					}
									}
					                
								}
							});
	    		        	
	    		        }
	    		        else {
	    		        	// A null or empty group result closes the screen.
	    		        	IMMonitoringActivity.this.finish();   
	    		        }
	    		        
	    		        // Ready For Load Tag List, Check Fep Mgr Already Running
		                if( tagMgr.ReadyForComm(_netConf.getUseTagListMode()) ){		                	
		                	// Get FEP Manager Instance
			    			IMFepManager fepManager = IMFepManager.GetInstance();
			    			// Set Net Configuration
			    			fepManager.SetNetConf(_netConf);
			    			// Start FEP Manager if Not Running
			    			new Thread(fepManager).start();
		                }
	    			}
	    			else {
		    			// Page mode draws the background and then one IMObjectLayer per object,
		    			// using the page size and objects held by the page manager.
		    			IMPageManager pageMgr = IMPageManager.GetInstance();
		    			// Check Version
		    			if (pageMgr.GetVersion() > _LASTEST_PAGE_VERSION) {
		    				IMAppManager.ShowToast(getString(R.string.version_should_match), Toast.LENGTH_LONG);
		    			}
		    			// Prefixes '#' to the page manager's color text so Color.parseColor can
		    			// read it as a hex color.
		    			String pageBackColor = String.format("#%s", pageMgr.GetBackColor());
		    			
	    				// Create Background
		    			_pageView = new View(getApplicationContext());
		    			// The view is added before its layout params are read, because addView is
		    			// what assigns default params to a view that has none.
		    			_mornitoringLayout.addView(_pageView);
		    			_pageView.setBackgroundColor(Color.parseColor(pageBackColor));
		    			ViewGroup.LayoutParams layoutParams = _pageView.getLayoutParams();
		    			layoutParams.width = pageMgr.GetWidth();
		    			layoutParams.height = pageMgr.GetHeight();
		    			_pageView.setLayoutParams(layoutParams);
		    			
		    			Point point = null;
		    			IMObjBase object = null;
		    			int objCount = pageMgr.GetObjectCount();
		    			
		    			int thickness = 1;
		    			int right = 0, bottom = 0;
		    			for (int i = 0; i < objCount; i++){
		    				object = pageMgr.GetObject(i);
		    				// Get Location
		    				point = object.GetLocation();
		    				Point size = object.GetCalcSize();
		    				
		    				// Get Thickness
		    				IMObjectLayer view = null;
		    				// Objects implementing IMUsingThicknessInterface use their own
		    				// thickness; all others use 1.
		    				if (object instanceof IMUsingThicknessInterface) {
		    					thickness = ((IMUsingThicknessInterface)object).GetThickness();
		    				}
		    				else {
		    					thickness = 1;
		    				}
		    				
		    				// Calc Position And Size
		    				if (point.x > pageMgr.GetWidth() && point.y > pageMgr.GetHeight())
		    					continue;
		    				
		    				// Calculate Location and Size
		    				right = point.x + size.x + thickness;
		    				// An object is skipped only when both its x and its y lie beyond the
		    				// page. Each layer spans from the page origin to the object's far edge
		    				// plus thickness, clamped to the page, and is shifted by left/top
		    				// padding of location minus thickness. For example, location (100,50),
		    				// size (40,20) and thickness 2 give a 142×72 layer with padding 98,48;
		    				// on a page 120 wide the width becomes 120.
		    				bottom = point.y + size.y + thickness;
		    				
		    				if (right > pageMgr.GetWidth())
		    					right = pageMgr.GetWidth();
		    				if (bottom > pageMgr.GetHeight())
		    					bottom = pageMgr.GetHeight();
		    				
		    				// Create Object Layer Instance
		    				view = new IMObjectLayer(getApplicationContext());
		    				view.setLayoutParams(new ViewGroup.LayoutParams(right, bottom));
		    				view.setPadding(point.x - thickness, point.y - thickness, 0, 0);
		    				// Set Object
		    				view.AddObject(object);
		    				// Add Child
		    				_mornitoringLayout.addView(view);
		    				
		    			}  
		    			// Ready For Load Tag List, Check Fep Mgr Already Running
		    			IMTagManager tagMgr = IMTagManager.GetInstance();
		                // When the tag manager reports it is ready, the FEP manager gets the
		                // current network settings and runs on a new thread.
		                if( tagMgr.ReadyForComm(_netConf.getUseTagListMode()) ){	
		                	// Get FEP Manager Instance
			    			IMFepManager fepManager = IMFepManager.GetInstance();
			    			// Set Net Configuration
			    			fepManager.SetNetConf(_netConf);
			    			// Start FEP Manager if Not Running
			    			new Thread(fepManager).start();
		                }
	    			}
	    		}
	    		else if (messageType == MessageType.COMPLETE_CALCULATE_SCALE.value()) {
	    			// Rescaling reuses the layers made during the page load. Each object's
	    			// GetOwnLayer is resized with the same clamped formula, this time from
	    			// GetWholeSize, so this message must follow a page-mode
	    			// COMPLETE_LOAD_PAGE_INFO.
	    			IMPageManager pageMgr = IMPageManager.GetInstance();
	    			// Reset background view size
	    			ViewGroup.LayoutParams layoutParams = _pageView.getLayoutParams();
	    			layoutParams.width = pageMgr.GetWidth();
	    			layoutParams.height = pageMgr.GetHeight();
	    			_pageView.setLayoutParams(layoutParams);
	    			
	    			Point point = null, size = null;
	    			IMObjBase object = null;
	    			int objCount = pageMgr.GetObjectCount();
	    			
	    			int thickness = 1;
	    			// Recalculate Location of Every Objects in View
	    			for (int i = 0; i < objCount; i++){
	    				object = pageMgr.GetObject(i);
	    				// Get Location
	    				point = object.GetLocation();
	    				size = object.GetWholeSize();
	    				
	    				// Get Thickness
	    				IMObjectLayer oldView = null;
	    				if (object instanceof IMUsingThicknessInterface) {
	    					thickness = ((IMUsingThicknessInterface)object).GetThickness();
	    				}
	    				else {
	    					thickness = 1;
	    				}
	    				
	    				// Calc Position And Size
	    				if (point.x > pageMgr.GetWidth() && point.y > pageMgr.GetHeight())
	    					continue;
	    				
	    				// Calculate Location and Size
	    				int right = point.x + size.x + thickness;
	    				int bottom = point.y + size.y + thickness;
	    				
	    				if (right > pageMgr.GetWidth())
	    					right = pageMgr.GetWidth();
	    				if (bottom > pageMgr.GetHeight())
	    					bottom = pageMgr.GetHeight();
	    				
	    				// Get Object Layer Instance
	    				oldView = object.GetOwnLayer(); 
	    				layoutParams = oldView.getLayoutParams();
	    				layoutParams.width = right;
	    				layoutParams.height = bottom;
	    				oldView.setLayoutParams(layoutParams);
	    				oldView.setPadding(point.x - thickness, point.y - thickness, 0, 0);
	    			}
	    		}
	    		else if (messageType == MessageType.TAG_VALUE_NOTIFICATION.value()) {
	    			// Refreshes the list only in tag list mode and only once an adapter exists.
	    			if (_netConf != null &&
	    				_netConf.getUseTagListMode() &&
	    				_adapter != null) {
	    				Log.i("IMMonitoringActivity::OnCreate", "Tags Notified");
	    				_adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else if (messageType == MessageType.TAG_VALUE_WRITING.value()) {
	    			// Get Tag Name
	    			String tagName = message.getString("TagName");
	    			String title = String.format("'%s' Tag Value Input", tagName);
	    			final View writingTagView = getWritingTagView(tagName);
					writingTagView.setBackgroundColor(Color.WHITE);
					// The dialog cannot be dismissed with back. OK first posts
					// ACTION_VIBRATION_SOUND as feedback, then sends the typed text to the tag
					// manager under the name read back from the hidden TextView.
					new AlertDialog.Builder(IMMonitoringActivity.this)
					.setTitle(title)
					.setView(writingTagView)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	TextView tagNoText = (TextView)writingTagView.findViewWithTag("TagName");
					        	EditText tagValueText = (EditText)writingTagView.findViewWithTag("TagValue");
					        	final String tagValue = tagValueText.getText().toString();
					        	
					        		// Send Vibration and Sound
					        		Bundle message = new Bundle();
					        		message.putInt("Type", MessageType.ACTION_VIBRATION_SOUND.value());
					        		Message msg = Message.obtain();
					        		msg.setData(message);
					        		IMAppManager._HANDLER.sendMessage(msg);
					        		
					        		// Send Writing Command to Server
									IMTagManager tagMgr = IMTagManager.GetInstance();
									tagMgr.SendToWriteTag(tagNoText.getText().toString(), tagValue);
					        		
					        }
					    })
					    .setNegativeButton(R.string.cancel,
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					            /* User clicked Cancel */
					        }
					}).show();
	    		}
	    		else if (messageType == MessageType.ACTION_VIBRATION_SOUND.value()) {
	    			AudioManager audioMgr = (AudioManager)getSystemService(AUDIO_SERVICE);
	    			
	    			// With the ringer in normal mode a sound is played; otherwise the device
	    			// vibrates for 500 ms.
	    			if (audioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	    				SoundPool soundMgr = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	    				
	    				final int soundID = soundMgr.load(getApplicationContext(), R.raw.action, 1);
	    				// SoundPool.play returns 0 until the sample has loaded, so play is retried
	    				// every 10 ms. After 5000 failed retries (about 50 seconds on the main
	    				// thread) it gives up.
	    				int streamID = 0;
	    				int tryCount = 0;
	    				// Retry until the sound is loaded and playing
	    				while (streamID == 0) {
	    					streamID = soundMgr.play(soundID, 1, 1, 1, 0, 1);
	    					if (streamID == 0){
	    						if (tryCount >= (1000 * 5))
	    							break;
	    						tryCount++;
	    						SystemClock.sleep(10);	    						
	    					}	    			
	    				}
	    			}	    			
	    			else {
	    				Vibrator vibrator = (Vibrator)getSystemService(IMMonitoringActivity.this.VIBRATOR_SERVICE);
	    				// Vibrate for 500 milliseconds
		    			vibrator.vibrate(500);
	    			}
	    		}
	    		else if (messageType == MessageType.CHECK_NETWORK_STATE.value()) {
	    			NetState state = appMgr.GetNetworkState(getApplicationContext());
	    			// Leaving WiFi while in real-time mode stops the FEP session and tells the
	    			// user; in manual mode or on WiFi the session keeps running.
	    			if (state != NetState.WIFI &&
	    				appMgr.GetStartMode() == StartMode.REALTIME) {
	    				// Show Message
	    				IMAppManager.ShowMessage(R.string.stop_monitoring_manual_mode, "", false);
	    				// Terminate Fep Manager Thread for Mornitoring
	    				IMFepManager fepManager = IMFepManager.GetInstance();
	    				fepManager.terminate();
	    			}
	    		}
	    		else if (messageType == MessageType.SHOW_MESSAGE.value()) {
			    	String msgValue = "";
			    	// Get Message ID
			    	int msgID = message.getInt("MessageId");
			    	// MessageIdEtc defaults to -1. When it is present, its string resource forms
			    	// the second line; otherwise the free text MessageOpt does, joined to the
			    	// first line by CRLF.
			    	int msgAdditionalID = message.getInt("MessageIdEtc", -1);
			    	String msgTxt = message.getString("MessageOpt");
			    	Boolean buttonEnable = true;
			    	// Check needed to enable button
			        buttonEnable = message.getBoolean("IsButtonEnable");
			        if (msgAdditionalID != -1) {
			        	msgValue = String.format("%s\r\n%s", getString(msgID), getString(msgAdditionalID));
			        }
			        else {
			        	msgValue = String.format("%s\r\n%s", getString(msgID), msgTxt);
			        }
			        // Show Message
			        ShowMessageView(msgValue, buttonEnable);
	    		}
	    		else if (messageType == MessageType.SHOW_TOAST.value()) {
	    			// Get Message and Duration
	    			String toastMessage = message.getString("Message");
	    			// Falls back to a short toast when no duration is given.
	    			int duration = message.getInt("Duration", Toast.LENGTH_SHORT);
	    			Toast.makeText(getApplicationContext(), toastMessage, duration).show();
	    		}
	    		else if (messageType == MessageType.HIDE_MESSAGE.value()) {
	    			// Hide Message
	    			HideMessageView();
	    		}
	    	}
	    };  
	    // Load Start Page
	    IMProjectManager proMgr = IMProjectManager.GetInstance();
	    // The handler is already set, so messages posted through IMAppManager._HANDLER during this
	    // load reach this activity.
	    proMgr.LoadProjectPage(); 
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Returning from the logo screen: the flag is cleared and the load deferred by
    	// COMPLETE_LOAD_PROJECT_INFO starts now, using the _netConf read on an earlier resume.
    	if (this._isLogoShowing) {
    		this._isLogoShowing = false;
    		// Get Project Manager
    		IMProjectManager proMgr = IMProjectManager.GetInstance();
    		String proName = proMgr.GetCurrentProjectName();
    		// Node Start Page
	    	String startPageName = proMgr.GetStartPageName();
	    	
	    	IMPageManager pageMgr = IMPageManager.GetInstance();
	    	if (this._netConf.getUseTagListMode()) {
	    		pageMgr.LoadDatabase(proName);
	    	}
	    	else {
	    		pageMgr.LoadPage(proName, startPageName);
	    	}
    	}    	
    	else {
			// Get Server Item ID from Application Manager
			long itemID = IMAppManager.GetInstance().GetCurrentServerItemID();
			// -1 means no server is selected, and _netConf is left unchanged.
			if (itemID == -1)
				return;
			
			Cursor cursor = null;
			IMDBHandler mDBHandler = null;			
			
			try {
				// Open Database
				mDBHandler = IMDBHandler.Open(getApplicationContext());			
				// Select server info
				cursor = mDBHandler.Select(itemID);
				
				// An empty result closes the cursor and the database and returns without building
				// settings.
				if (cursor.getCount() == 0) {
					cursor.close();
					mDBHandler.Close();
					return;
				}
				
				// Read server info into network configuration
				IMProjectManager proMgr = IMProjectManager.GetInstance();
				
				String userSubject = cursor.getString(cursor.getColumnIndex("im_userSubject"));
				String projectName = cursor.getString(cursor.getColumnIndex("im_name"));
				// The project name is stored on the project manager and then copied into the
				// settings from there.
				proMgr.SetCurrentProjectName(projectName);
				String address = cursor.getString(cursor.getColumnIndex("im_address"));
				Integer port = cursor.getInt(cursor.getColumnIndex("im_port"));
				Integer period = cursor.getInt(cursor.getColumnIndex("im_period"));
				String id = cursor.getString(cursor.getColumnIndex("im_id"));
				String password = cursor.getString(cursor.getColumnIndex("im_password"));
				String _start = cursor.getString(cursor.getColumnIndex("im_start"));
				Integer useTagListMode = cursor.getInt(cursor.getColumnIndex("im_taglist"));
				
				this._netConf = new IMNetConf();
				this._netConf.setAddress(address);
				this._netConf.setProjectName(proMgr.GetCurrentProjectName());
				this._netConf.setPort(port);
				this._netConf.setPeriod(period);
				this._netConf.setID(id);
				this._netConf.setPassword(password);
				this._netConf.setUserSubject(userSubject);
				// im_start goes through Boolean.parseBoolean, so only the text "true" in any
				// letter case sets it; im_taglist counts as true for any nonzero value.
				this._netConf.setStart(Boolean.parseBoolean(_start));
				this._netConf.setUseTagListMode((useTagListMode == 0 ? false : true));
				
				cursor.close();
				
				// Close database
				mDBHandler.Close();
					
			}
			catch(Exception e) {
				Log.d("cimon", "read error", e);
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (mDBHandler != null)
					mDBHandler.Close();
			}	
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// While the logo activity covers it, the screen stays alive; any other pause ends the
    	// session and the activity.
    	if (!this._isLogoShowing) {    		
	    	IMFepManager fepMgr = IMFepManager.GetInstance();
	    	try {
				// Sets the FEP manager's next step to the closing command and waits one second so
				// its thread can send it before the references are dropped.
				fepMgr._eSendingStep = FepCmd.DATA_BYE;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			finally {
				this._isLogoShowing = null;
		    	this._netConf = null;
		    	this._mornitoringLayout = null;
		    	this._pageView = null;
		    	if (this._msgDlg != null) {
		    		this._msgDlg.dismiss();
		    	}
		    	this._msgDlg = null;
		    	System.gc();
		    	// With the shared handler dropped here, a new monitoring screen must install its
		    	// own in onCreate.
		    	IMAppManager._HANDLER = null;
		    	finish();	
			}
    	}
    }
    
    /**
     * Marks the current server's settings as started and writes them back over its row. Nothing is
     * written when no server is selected (-1), and a result of -1 from Update is logged. Needs
     * _netConf to be set.
     */
    public void SaveStartProject(){    	
    	// Open Database
    	IMDBHandler db = null;
    	try{
    		db = IMDBHandler.Open(getApplicationContext());
    		long currentItemID = IMAppManager.GetInstance().GetCurrentServerItemID();
    		// Check current item exists
    		if (currentItemID != -1) {
    			// Update DB Row
    			this._netConf.setStart(true);
    			long result = db.Update(currentItemID, this._netConf);
    			if (result == -1)
    				Log.e("cimon", Long.toString(result));
    		}
    		db.Close();
    	} catch(Exception e) {
    		Log.e("cimon", "save error", e);
    		if (db != null)
    			db.Close();
    	}
    }
    
    /**
     * Puts the download manager in certification mode. When neither the project password nor an
     * earlier temporary password is set, the user is asked for one; otherwise the manager starts
     * at once on its own thread behind a waiting dialog with a disabled button.
     */
    private void CertifiedCheck() {
    	IMDownloadManager downMgr = IMDownloadManager.GetInstance();
		downMgr.SetMode(IMDownloadManager.CommMode.CERTIFICATION);
		// Check Already has Project password
		String projPwd = this._netConf.getPassword();
		String tmpPwd = downMgr.GetTempPassword();
		
		if ( (projPwd == null || projPwd.length() <= 0) && 
				(tmpPwd == null || tmpPwd.length() <= 0) ) {
			// Ask for Password
			ShowPasswordInputView();
		}
		else {
			downMgr.SetNetConf(this._netConf);
			ShowMessageView(null, false);
			new Thread(downMgr).start();						
		}
    }
    
    /**
     * The user's choice is stored as the start mode on IMAppManager.
     */
    public void ShowSelectNetView() {
    	IMAppManager appMgr = IMAppManager.GetInstance();
		View messageView = appMgr.getMessageView(getApplicationContext(), getString(R.string.not_be_wifi_mode_is_expensive));
		messageView.setBackgroundColor(Color.WHITE);
		String title = getString(R.string.monitoring_page);
		new AlertDialog.Builder(IMMonitoringActivity.this)
		.setTitle(title)
		.setView(messageView)
		.setCancelable(false)
		.setPositiveButton(R.string.realtime_mode,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	IMAppManager.GetInstance().SetStartMode(StartMode.REALTIME);
		        }
		    })
		    .setNegativeButton(R.string.manual_mode,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	IMAppManager.GetInstance().SetStartMode(StartMode.MANUAL);
		        }
		}).show();
	}
    
    /**
     * If a dialog is already showing, its text and positive button are updated in place; otherwise
     * a new non-cancelable dialog is built. A disabled button reads R.string.waiting and an
     * enabled one R.string.continued.
     */
    public synchronized void ShowMessageView(String aMessageTxt, Boolean aEnableButton){
    	IMAppManager appMgr = IMAppManager.GetInstance();
		View messageView = appMgr.getMessageView(getApplicationContext(), aMessageTxt);
		messageView.setBackgroundColor(Color.WHITE);
		messageView.setId(_defalutViewId);
		String title = getString(R.string.monitoring_page);
		if (_msgDlg != null && _msgDlg.isShowing()) {
			// Finds the earlier message view by the id set on it, then its text by the
			// "txtMessage" tag; button1 is the dialog's positive button.
			View view = _msgDlg.findViewById(_defalutViewId);
			TextView textView = (TextView)view.findViewWithTag("txtMessage");
			textView.setText(aMessageTxt);
			
			Button button = (Button)_msgDlg.findViewById(android.R.id.button1);
			button.setEnabled(aEnableButton);
			if (aEnableButton)
				button.setText(getString(R.string.continued));
			else
				button.setText(getString(R.string.waiting));
		}
		else {			
			_msgDlg = new AlertDialog.Builder(IMMonitoringActivity.this)
			.setTitle(title)
			.setView(messageView)
			.setCancelable(false)
			.setPositiveButton(R.string.continued,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	/* Do Nothing */			        	
			        }
			    })
			    .setNegativeButton(R.string.stop,
			    new DialogInterface.OnClickListener() {
			        // Stop ends both background managers and closes the screen.
			        public void onClick(DialogInterface dialog, int whichButton) {
			            /* Kill Thread */
			        	IMDownloadManager downMgr = IMDownloadManager.GetInstance();
			        	downMgr.terminate();
			        	IMFepManager fepMgr = IMFepManager.GetInstance();
			        	fepMgr.terminate();
			        	finish();
			        }
			}).create();
			
			// The dialog's buttons only exist once it is shown, so their state is set in a show
			// listener.
			if (aEnableButton) {
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener(){
		
					@Override
					public void onShow(DialogInterface dialog) {
						Button button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						button.setEnabled(true);
						button.setText(getString(R.string.continued));
					}
					
				});
			}
			else {
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener(){
					
					@Override
					public void onShow(DialogInterface dialog) {
						Button button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						button.setEnabled(false);
						button.setText(getString(R.string.waiting));
					}
					
				});
			}
			
			_msgDlg.show();
		}
    }
    
    /**
     * Dismisses and forgets the dialog, so the next ShowMessageView builds a new one.
     */
    public void HideMessageView() {
    	if (_msgDlg != null) {
    		_msgDlg.dismiss();
    		_msgDlg = null;
    	}
    }
    
 	/**
 	 * The entered text becomes the download manager's temporary password, and certification then
 	 * starts as in CertifiedCheck. Cancel closes the dialog without starting it.
 	 */
 	public void ShowPasswordInputView(){
    	IMAppManager appMgr = IMAppManager.GetInstance();
		final View pwdView = appMgr.getPasswordInputView(getApplicationContext());
		pwdView.setBackgroundColor(Color.WHITE);
		String title = getString(R.string.input_password);
		new AlertDialog.Builder(IMMonitoringActivity.this)
		.setTitle(title)
		.setView(pwdView)
		.setCancelable(false)
		.setPositiveButton(R.string.ok,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	EditText editText = (EditText)pwdView.findViewWithTag("PasswordValue");
		        	String inputPwd = editText.getText().toString();
		        	// Set Temp Password
		    		IMDownloadManager downMgr = IMDownloadManager.GetInstance();
		    		downMgr.SetTempPassword(inputPwd);
		    		downMgr.SetNetConf(_netConf);
		    		ShowMessageView(null, false);
		    		new Thread(downMgr).start();	
		        }
		    })
		    .setNegativeButton(R.string.cancel,
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            /* User clicked Cancel */
		        }
		}).show();
	}    
}
