/*
 * Lists the hourly alarm files of one date group, chosen by the "FileName" extra, and downloads
 * the chosen hour's file on a background thread through the IMDownloadManager singleton. onCreate
 * builds the hour labels and installs a Handler in IMAppManager._HANDLER that turns typed messages
 * into screen changes, dialogs and toasts. onResume reloads the current server's connection
 * settings from the database into _netConf, which the download and certification steps read.
 * onPause drops the handler, dialog and list state and then finishes the activity. The static
 * _strSelectedFileName links a list click to the later COMPLETE_DOWNLOAD message.
 */
package com.galrevel.cimon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.IMAlarmDateGroup;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.classes.IMNetConf;
import com.galrevel.cimon.singleton.IMAlarmHistoryManager;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMAppManager.MessageType;
import com.galrevel.cimon.singleton.IMAppManager.StartMode;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMDownloadManager.CommMode;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class IMAlarmHistoryDetailActivity extends Activity
{
	Button btn_config, btn_monitor, btn_trend;
	/**
	 * Fixed id given to the message view, so that a dialog that is already showing can be found
	 * again and its text updated in place.
	 */
	private int _defalutViewId = 0x159;
	/**
	 * The single message dialog this class shows. It is null whenever no such dialog is open.
	 */
	private Dialog _msgDlg;

	public void InitializeView()
	{
		btn_config = (Button)findViewById(R.id.configButton_A);
		btn_monitor = (Button)findViewById(R.id.monitorButton_A);
		btn_trend = (Button)findViewById(R.id.trendButton_A);
	}

	public void SetListener()
	{
		btn_config.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 화면을 전환한다.
	    		Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
	    		IMAlarmHistoryDetailActivity.this.startActivity(intent);
	    		IMAlarmHistoryDetailActivity.this.finish();
			}
		});

		btn_monitor.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 화면을 전환한다.
	    		Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
	    		IMAppManager.GetInstance().SetIsAutomaticExecuting(false);
	    		IMAlarmHistoryDetailActivity.this.startActivity(intent);
	    		IMAlarmHistoryDetailActivity.this.finish();
			}
		});

		btn_trend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 화면을 전환한다.
	    		Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
	    		IMAlarmHistoryDetailActivity.this.startActivity(intent);
	    		IMAlarmHistoryDetailActivity.this.finish();
			}
		});
	}

	private ArrayAdapter<String> _adapter;
	private ListView _listView;
	private ArrayList<String> _aryList = new ArrayList<String>();
	private IMNetConf _netConf;
	/**
	 * Static, so it outlives any one instance. onResume resets it to empty, a list click sets it
	 * to the date+hour name, and COMPLETE_DOWNLOAD opens the content screen only when it is
	 * non-empty.
	 */
	public static String _strSelectedFileName = "";

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_history);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
    	// Date key of the group to show. It is compared case-insensitively with each group's date
    	// below.
    	String strItem = intent.getStringExtra("FileName");

		InitializeView();
		SetListener();

		_listView = (ListView)findViewById(android.R.id.list);

		Vector<IMAlarmDateGroup> vec = IMAlarmHistoryManager.GetInstance().GetAlarmGroupList();

    	if((vec != null) && (vec.size() > 0))
		{
    		int nCount = 0;
    		Boolean isExist = false;

			for(IMAlarmDateGroup group : vec)
			{
				// Only the first matching group is used, because the loop breaks right after
				// handling it.
				if(group.GetDate().equalsIgnoreCase(strItem))
				{
					nCount = group.GetFileListCnt();

					if(nCount > 0)
					{
						isExist = true;
					}

					// A fresh list replaces the field, so the adapter gets only this group's rows.
					_aryList = new ArrayList<String>();

					for(int idx = 0; idx < nCount; idx++)
					{
						// Drops the first eight characters of the stored name and keeps the rest
						// as the hour label. For example, a remainder of "13" gives "13:00:00 -
						// 13:59:59" on the next line.
						String strFileName = group.GetFileList(idx).GetFileName().substring(8);
						String name = String.format("%s:00:00 - %s:59:59", strFileName, strFileName);
						_aryList.add(name);
					}

					break;
				}
			}

			// finish() only schedules closing and does not return, so the adapter below is still
			// built, on an empty list when no group matches the date.
			if(isExist == false)
			{
				finish();
			}

			// Each row uses the alarm_listrow_detail layout, with its label placed in the txtDate
			// view.
			_adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.alarm_listrow_detail, R.id.txtDate, _aryList);
	    	_listView.setAdapter(_adapter);
	    	_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					IMProjectManager manager = IMProjectManager.GetInstance();
					String strRootDir = IMServerListActivity.GetPrjRootDir();
					String strPrjName = manager.GetCurrentProjectName();
					// Rebuilds the requested name from the date and the first two characters of
					// the label, for example the date followed by "13". This relies on the label
					// starting with the two-character hour built above.
					String strName = String.format("%s%s", strItem, _aryList.get(position).substring(0, 2));
					// Local path checked for an earlier download: the root directory, the project
					// name, then the built name followed by the current _strSelectedFileName.
					String fileName = String.format("%s%s/%s%s", strRootDir, strPrjName, strName, _strSelectedFileName);
					File nfile = new File(fileName);

					// Only a missing file starts a download. If the file exists, a message says it
					// was already downloaded.
					if(nfile.exists() == false)
					{
						// Recorded before the thread starts, so the COMPLETE_DOWNLOAD message can
						// see that a selection is pending.
						_strSelectedFileName = strName;

						IMDownloadManager manager_download = IMDownloadManager.GetInstance();
						manager_download.SetMode(CommMode.ALARM_DETAIL);
						manager_download.SetNetConf(_netConf);

						// The download runs off the UI thread, in ALARM_DETAIL mode with the
						// _netConf loaded in onResume.
						Thread thread = new Thread(manager_download);
				    	thread.start();
					}
					else
					{
						IMAppManager.ShowMessage(R.string.alarm_file_aleady_download, "", true);
					}
				}
			});
		}
		else
		{
			finish();
		}

		// Installed at the end of onCreate and replaced each time the activity is created. Every
		// message carries an int "Type" that selects one branch below, and types with no matching
		// branch are ignored.
		IMAppManager._HANDLER = new Handler()
		{
        	@Override
	        public void handleMessage(Message msg)
        	{
	            super.handleMessage(msg);

	            IMAppManager manager = IMAppManager.GetInstance();
	            Bundle data = msg.getData();
	            Integer nCode = data.getInt("Type");

				if(nCode == MessageType.SELECT_START_MODE.value())
	            {
	        		// On Wi-Fi, real-time mode is chosen directly. Any other network state asks
	        		// the user first.
	        		switch(manager.GetNetworkState(getApplicationContext()))
					{
					case WIFI:
						manager.SetStartMode(StartMode.REALTIME);
						break;

					default:
						ShowSelectNetView();
	        			break;
					}
				}
	            else if(nCode == MessageType.SHOW_CONNECTION_CONFIGURATION.value())
	            {
	            	startActivity(new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class));
	            	finish();
				}
	            else if(nCode == MessageType.START_CERTIFICATION.value())
	            {
					CertifiedCheck();
				}
	            else if(nCode == MessageType.SHOW_MONITORING_PAGE.value())
	            {
					Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
					manager.SetIsAutomaticExecuting(false);
	            	startActivity(intent);
	            	finish();
				}
	            else if(nCode == MessageType.SHOW_TREND_MONITORING.value())
	            {
					Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
	            	startActivity(intent);
	            	finish();
				}
	            else if(nCode == MessageType.SHOW_ALARM_HISTORY.value())
	            {
					Intent intent = new Intent(getApplicationContext(), IMAlarmHistroyActivity.class);
	            	startActivity(intent);
	            	finish();
				}
	            else if(nCode == MessageType.COMPLETE_DOWNLOAD.value())
	            {
					// Opens the content list only after a download started from this screen. This
					// activity is not finished here.
					if((_strSelectedFileName != null) && (_strSelectedFileName.length() > 0))
					{
						Intent intent = new Intent(getApplicationContext(), IMAlarmHistoryContentActivity.class);
						startActivity(intent);
					}
				}
	            else if(nCode == MessageType.SHOW_MESSAGE.value())
	            {
	            	int idMsg = data.getInt("MessageId");
	            	// -1 means there is no second string resource. In that case the free-text
	            	// "MessageOpt" fills the second line instead.
	            	int idRes = data.getInt("MessageIdEtc", -1);
					String optMsg = data.getString("MessageOpt");
	            	Boolean isBtn = data.getBoolean("IsButtonEnable");

	            	String strMsg = null;

	            	if(idRes != -1)
	            	{
	            		// The message text is two lines joined by CRLF: the main resource string,
	            		// then either the extra resource or the optional text.
	            		strMsg = String.format("%s\r\n%s", getString(idMsg), getString(idRes));
	            	}
	            	else
	            	{
	            		strMsg = String.format("%s\r\n%s", getString(idMsg), optMsg);
	            	}

	            	ShowMessageView(strMsg, isBtn);
				}
	            else if(nCode == MessageType.SHOW_TOAST.value())
				{
	            	String message = data.getString("Message");
	        		int duration = data.getInt("Duration", Toast.LENGTH_SHORT);
	        		Toast.makeText(getApplicationContext(), message, duration).show();
				}
	            else if(nCode == MessageType.HIDE_MESSAGE.value())
				{
	            	HideMessageView();
				}
			}
	    };
	}

	@Override
    protected void onResume()
	{
		super.onResume();

    	// -1 means no server is selected, so the activity is closed. finish() only schedules that.
    	long lID = IMAppManager.GetInstance().GetCurrentServerItemID();

    	if(lID == -1)
    	{
    		finish();
    	}

    	IMDBHandler ds = null;
    	Cursor cs = null;

    	try
    	{
			ds = IMDBHandler.Open(getApplicationContext());
			cs = ds.Select(lID);

			// Only a found row refreshes the project name and _netConf. With no row, both keep
			// their earlier values.
			if(cs.getCount() != 0)
			{
				IMProjectManager manager = IMProjectManager.GetInstance();
	    		String strUser = cs.getString(cs.getColumnIndex("im_userSubject"));
				manager.SetCurrentProjectName(cs.getString(cs.getColumnIndex("im_name")));
				String strIP = cs.getString(cs.getColumnIndex("im_address"));
				Integer nTCP = cs.getInt(cs.getColumnIndex("im_port"));
				Integer nPRD = cs.getInt(cs.getColumnIndex("im_period"));
				String strID = cs.getString(cs.getColumnIndex("im_id"));
				String strPWD = cs.getString(cs.getColumnIndex("im_password"));
				String strStart = cs.getString(cs.getColumnIndex("im_start"));

				_netConf = new IMNetConf();
				_netConf.setAddress(strIP);
				_netConf.setProjectName(manager.GetCurrentProjectName());
				_netConf.setPort(nTCP);
				_netConf.setPeriod(nPRD);
				_netConf.setID(strID);
				_netConf.setPassword(strPWD);
				_netConf.setUserSubject(strUser);
				// The start flag is stored as text and parsed, so any value other than "true" (in
				// any letter case) gives false.
				_netConf.setStart(Boolean.parseBoolean(strStart));

		    	// Clearing the selection on each resume means COMPLETE_DOWNLOAD opens the content
		    	// list only after a new click.
		    	_strSelectedFileName = "";
			}

			// The cursor and the database handle are closed on the normal path here and again in
			// the catch block.
			cs.close();
			ds.Close();
    	}
    	catch(Exception e)
    	{
    		Log.d("cimon", e.getMessage());
    		if(!cs.isClosed())
    		{
    			cs.close();
    		}
    		ds.Close();
    	}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Drops the shared handler reference this activity installed in onCreate.
		IMAppManager._HANDLER = null;
		_netConf = null;
    	_listView = null;
    	_aryList = null;
    	_adapter = null;

    	if(_msgDlg != null)
    	{
    		_msgDlg.dismiss();
		}

    	_msgDlg = null;

    	System.gc();
   		// Leaving the foreground always closes this screen, so onCreate rebuilds the list and the
   		// handler the next time it is opened.
   		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return IMAppManager.GetInstance().CreateOptionMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return IMAppManager.GetInstance().SelectedOptionMenu(item);
	}

	/**
	 * Certifies with the stored password if there is one, or else with a temporary password kept
	 * by the download manager. With neither, the user is asked for a password. The mode is set to
	 * CERTIFICATION first, so the message dialog shows the matching title.
	 */
	private void CertifiedCheck()
	{
		IMDownloadManager manager_download = IMDownloadManager.GetInstance();
		manager_download.SetMode(CommMode.CERTIFICATION);

		String strPassword = _netConf.getPassword();
		String strTempPassword = manager_download.GetTempPassword();

		if(((strPassword != null) && (strPassword.length() > 0)) ||
		   ((strTempPassword != null) && (strTempPassword.length() > 0)))
		{
			manager_download.SetNetConf(_netConf);
			// A waiting dialog with its button disabled is shown before the thread starts.
			ShowMessageView(null, false);
			Thread thread = new Thread(manager_download);
	    	thread.start();
		}
		else
		{
			ShowPasswordInputView();
		}
	}

	/**
	 * Reached only when the network is not Wi-Fi. The two buttons set real-time or manual start
	 * mode, and the dialog cannot be dismissed any other way.
	 */
	public void ShowSelectNetView()
	{
		View dialogView = IMAppManager.GetInstance().getMessageView(getApplicationContext(), getString(R.string.not_be_wifi_mode_is_expensive));
		dialogView.setBackgroundColor(Color.WHITE);

		String strTitle = getString(R.string.monitoring_page);

		new AlertDialog.Builder(this)
				.setTitle(strTitle)
				.setView(dialogView)
				.setCancelable(false)
				.setPositiveButton(R.string.realtime_mode, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int whichButton)
					{
						IMAppManager.GetInstance().SetStartMode(StartMode.REALTIME);
					}
				})
				.setNegativeButton(R.string.manual_mode, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int whichButton)
					{
						IMAppManager.GetInstance().SetStartMode(StartMode.MANUAL);
					}
				}).show();
	}

	/**
	 * Shows or updates the single message dialog, titled after the download manager's current
	 * mode. If a dialog is already showing, only its text and positive button change. Otherwise a
	 * new dialog is built, and the button state is applied in an OnShowListener because
	 * AlertDialog buttons exist only once the dialog is shown.
	 */
	public void ShowMessageView(String message, Boolean isButtonEnable)
	{
		IMAppManager manager = IMAppManager.GetInstance();
		IMDownloadManager manager_download = IMDownloadManager.GetInstance();
		View dialogView = manager.getMessageView(getApplicationContext(), message);
		dialogView.setBackgroundColor(Color.WHITE);
		dialogView.setId(_defalutViewId);

		String strTitle = null;

		if(manager_download.GetMode() == CommMode.REGIST)
		{
			strTitle = getString(R.string.registering_device);
		}
		else if(manager_download.GetMode() == CommMode.CERTIFICATION)
		{
			strTitle = getString(R.string.certified);
		}
		else if(manager_download.GetMode() == CommMode.ALARM)
		{
			strTitle = getString(R.string.alarm_history);
		}
		else if(manager_download.GetMode() == CommMode.ALARM_DETAIL)
		{
			strTitle = getString(R.string.alarm_history_detail);
		}
		else
		{
			strTitle = getString(R.string.download);
		}

		if((_msgDlg != null) && (_msgDlg.isShowing() == true))
		{
			View view = _msgDlg.findViewById(_defalutViewId);
			((TextView)view.findViewWithTag("txtMessage")).setText(message);

			// android.R.id.button1 is the positive button of an AlertDialog.
			Button btn = (Button)_msgDlg.findViewById(android.R.id.button1);
			btn.setEnabled(isButtonEnable);

			if(isButtonEnable)
			{
				btn.setText(getString(R.string.ok));
			}
			else
			{
				btn.setText(getString(R.string.waiting));
			}
		}
		else
		{
			_msgDlg = new AlertDialog.Builder(this)
					.setTitle(strTitle)
					.setView(dialogView)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						// No action here; the button click itself dismisses the dialog.
						public void onClick(DialogInterface dlg, int whichButton)
						{
						}
					})
					.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener()
					{
				   		public void onClick(DialogInterface dlg, int whichButton)
				   		{
				   			// Stop ends both the download manager and IMFepManager, then closes
				   			// the activity.
				   			IMDownloadManager.GetInstance().terminate();
				   			IMFepManager.GetInstance().terminate();
				   			finish();
				   		}
				    }).create();

			if(isButtonEnable)
			{
				_msgDlg.setOnShowListener(new OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						AlertDialog alert = (AlertDialog)dialog;
						Button btn = alert.getButton(Dialog.BUTTON_POSITIVE);
						btn.setEnabled(true);
						btn.setText(getString(R.string.ok));
					}
				});
			}
			else
			{
				_msgDlg.setOnShowListener(new OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
						AlertDialog alert = (AlertDialog)dialog;
						Button btn = alert.getButton(Dialog.BUTTON_POSITIVE);
						btn.setEnabled(false);
						btn.setText(getString(R.string.waiting));
					}
				});
			}

			_msgDlg.show();
		}
	}

	public void HideMessageView()
	{
		// Does nothing when no dialog is open. Otherwise it dismisses the dialog and clears the
		// field, so the next ShowMessageView builds a new one.
		if(_msgDlg != null)
		{
			_msgDlg.dismiss();
	    	_msgDlg = null;
		}
	}

	/**
	 * Asks for a password and stores it as the download manager's temporary password together with
	 * _netConf. It then shows the waiting dialog and starts the download manager on a background
	 * thread, in the CERTIFICATION mode that CertifiedCheck set before calling here. Cancel does
	 * nothing.
	 */
	public void ShowPasswordInputView()
	{
		final View pwdView = IMAppManager.GetInstance().getPasswordInputView(getApplicationContext());
		pwdView.setBackgroundColor(Color.WHITE);

		String strTitle = getString(R.string.input_password);

		new AlertDialog.Builder(this)
				.setTitle(strTitle)
				.setView(pwdView)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int whichButton)
					{
						EditText etPwd = (EditText)pwdView.findViewWithTag("PasswordValue");
						IMDownloadManager manager_download = IMDownloadManager.GetInstance();
						manager_download.SetTempPassword(etPwd.getText().toString());
						manager_download.SetNetConf(_netConf);
						ShowMessageView(null, false);
						Thread thread = new Thread(manager_download);
				    	thread.start();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
			   		public void onClick(DialogInterface dlg, int whichButton)
			   		{
			   		}
			    }).show();
	}
}
