/*
 * Runs the trend screen: it shows navigation buttons, loads the selected server's connection
 * settings from the database into an IMNetConf on resume, and then asks IMTrendManager to load the
 * trend page. Work from background code reaches the screen through a Handler that onCreate
 * installs as IMAppManager's static handler. Each message's "Type" picks an action: switching
 * screens, running certification, inserting the trend fragment and starting the FEP worker thread,
 * or showing, updating and hiding dialogs. Handler branches that use _netConf depend on onResume
 * having filled it. onPause clears it and dismisses the shared message dialog.
 */
package com.galrevel.cimon.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.classes.IMNetConf;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMAppManager.MessageType;
import com.galrevel.cimon.singleton.IMAppManager.StartMode;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMDownloadManager.CommMode;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMProjectManager;
import com.galrevel.cimon.singleton.IMTagManager;
import com.galrevel.cimon.singleton.IMTrendManager;

public class IMTrendActivity extends FragmentActivity 
{
	Button btn_config, btn_monitor, btn_alarm;
	/**
	 * Connection settings built in onResume from the selected database row; null before that,
	 * after onPause, or when no row was read.
	 */
	private IMNetConf _netConf;
	/**
	 * The one progress or message dialog; it is reused while showing and is null when no dialog is
	 * open.
	 */
	private Dialog _msgDlg;
	/**
	 * Fixed id given to the message view so that ShowMessageView can later find the open dialog's
	 * text view and update it.
	 */
	private int _defalutViewId = 345;
		
	public void InitializeView()
	{  
      btn_config = (Button) findViewById(R.id.configButton_T);
      btn_monitor = (Button) findViewById(R.id.monitorButton_T);
      btn_alarm = (Button) findViewById(R.id.alarmButton_T);
	}

	/**
	 * Each button opens another screen and finishes this one, so only one of these screens stays
	 * on the back stack; the monitor button also clears the automatic-executing flag first. The
	 * fields from InitializeView must already be set.
	 */
	public void SetListener()
	{
		btn_config.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		btn_monitor.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
				IMAppManager manager = IMAppManager.GetInstance();
				
				manager.SetIsAutomaticExecuting(false);
				startActivity(intent);
				finish();
			}
		});
		
		btn_alarm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), IMAlarmHistroyActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
		
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trend_main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		InitializeView();
	    SetListener();
	    
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so every branch below may touch views. Assigning it to the static field routes
		// messages posted through IMAppManager to this activity.
		IMAppManager._HANDLER = new Handler()
		{
			@Override
		    public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				IMAppManager manager = IMAppManager.GetInstance();
				Bundle bundle = msg.getData();					
				// getInt returns 0 when "Type" is absent, and the Integer is unboxed for each
				// comparison below.
				Integer type = bundle.getInt("Type");
				
				if (type == MessageType.SELECT_START_MODE.value())
				{
					// On Wi-Fi realtime mode is chosen without asking; any other network state
					// lets the user pick realtime or manual.
					switch (manager.GetNetworkState(getApplicationContext()))
					{
					case WIFI:
						manager.SetStartMode(StartMode.REALTIME);
						break;
					default:
						ShowSelectNetView();
						break;
					}					
				}
				else if (type == MessageType.START_CERTIFICATION.value())
				{
					CertifiedCheck();
				}
				else if (type == MessageType.SHOW_CONNECTION_CONFIGURATION.value())
				{
					Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
					startActivity(intent);
					finish();
				}
				else if (type == MessageType.SHOW_MONITORING_PAGE.value())
				{
					Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
					manager.SetIsAutomaticExecuting(false);
					startActivity(intent);
					finish();
				}
				else if (type == MessageType.SHOW_TREND_MONITORING.value())
				{
					Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
					startActivity(intent);
					finish();
				}
				else if (type == MessageType.SHOW_ALARM_HISTORY.value())
				{
					Intent intent = new Intent(getApplicationContext(), IMAlarmHistroyActivity.class);
					startActivity(intent);
					finish();
				}
				else if (type == MessageType.COMPLETE_LOAD_TREND_INFO.value())
				{
					//백그라운드 작업을 요청한다.
					FragmentManager fm = getSupportFragmentManager();
			        FragmentTransaction ft = fm.beginTransaction();
			        ft.replace(R.id.trend, new IMTrendFragmentActivity());
			        ft.commit();
			        
			        IMTagManager tagmanager = IMTagManager.GetInstance();
			        
			        // Uses the _netConf filled by onResume. The FEP worker starts on its own
			        // thread only when the tag manager reports it is ready for the configured
			        // tag-list mode.
			        if (tagmanager.ReadyForComm(_netConf.getUseTagListMode()))
					{
						IMFepManager fepManager = IMFepManager.GetInstance();
						fepManager.SetNetConf(_netConf);
						
						Thread worker = new Thread(fepManager);
						worker.start();
					}
				}
				else if (type == MessageType.SHOW_MESSAGE.value())
				{
					int msgId = bundle.getInt("MessageId");
					// -1 marks "no second resource id"; the second line then comes from the
					// "MessageOpt" string. Example: msgId gives "Saved", no MessageIdEtc,
					// MessageOpt "ok" → "Saved\r\nok".
					int msgId2 = bundle.getInt("MessageIdEtc", -1);
					String msg2 = bundle.getString("MessageOpt");
					Boolean isButtonEnable = bundle.getBoolean("IsButtonEnable");
					
					String msgResult;
					if (msgId2 != -1)
						msgResult = String.format("%s\r\n%s", getString(msgId), getString(msgId2));
					else
						msgResult = String.format("%s\r\n%s", getString(msgId), msg2);

					ShowMessageView(msgResult, isButtonEnable);
				}
				else if(type == MessageType.SHOW_TOAST.value())
				{
					String toastMsg = bundle.getString("Message");
					// Falls back to a short toast when no duration is supplied.
					int dur = bundle.getInt("Duration", Toast.LENGTH_SHORT);
					
					Toast.makeText(getApplicationContext(), toastMsg, dur).show();
				}
				else if(type == MessageType.HIDE_MESSAGE.value())
				{
					HideMessageView();
				}
			}
		};
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// -1 means no server item is selected. finish() only asks for the screen to close, and
		// this method keeps running.
		long id = IMAppManager.GetInstance().GetCurrentServerItemID();
		IMDBHandler db = null;
		
		if (id == -1)
			finish();
		
		Cursor cursor = null;
		try
		{
			db = IMDBHandler.Open(getApplicationContext());
			cursor = db.Select(id);
			
			// The settings are built only when the query returned a row. im_start is stored as
			// text, so Boolean.parseBoolean yields true only for "true" in any case. A nonzero
			// im_taglist turns on tag-list mode.
			if (cursor.getCount() != 0)
			{
				IMProjectManager projectManager = IMProjectManager.GetInstance();	
				String userSubject = cursor.getString(cursor.getColumnIndex("im_userSubject"));
				projectManager.SetCurrentProjectName(cursor.getString(cursor.getColumnIndex("im_name")));
				String address = cursor.getString(cursor.getColumnIndex("im_address"));
				Integer port = cursor.getInt(cursor.getColumnIndex("im_port"));
				Integer period = cursor.getInt(cursor.getColumnIndex("im_period"));
				String id_ = cursor.getString(cursor.getColumnIndex("im_id"));
				String password = cursor.getString(cursor.getColumnIndex("im_password"));
				String start = cursor.getString(cursor.getColumnIndex("im_start"));
				Integer count = cursor.getInt(cursor.getColumnIndex("im_taglist"));
				
				_netConf = new IMNetConf();
				_netConf.setAddress(address);
				_netConf.setProjectName(projectManager.GetCurrentProjectName());
				_netConf.setPort(port);
				_netConf.setPeriod(period);
				_netConf.setID(id_);
				_netConf.setPassword(password);
				_netConf.setUserSubject(userSubject);
				_netConf.setStart(Boolean.parseBoolean(start));
				_netConf.setUseTagListMode(count.intValue() != 0);
			}
			
			cursor.close();
			db.Close();
		}
		catch (Exception ex)
		{
			// On any failure the cursor and database are closed here, and _netConf may stay null,
			// which the check below handles.
			Log.d("cimon", ex.getMessage());
			if (cursor != null && cursor.isClosed() == false)
				cursor.close();
			if (db != null)
				db.Close();
		}
		
		// Without a selected server row there is nothing to show, so the screen closes.
		if (_netConf == null)
		{
			finish();
			return;
		}
		
		// Reached only with _netConf set, so later handler messages that read it find a value.
		IMTrendManager.GetInstance().LoadTrendPage();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Clearing the config and dismissing the dialog here means a resume always rebuilds both.
		// The dialog is dismissed so it is not left attached to a paused window. System.gc only
		// requests a collection.
		_netConf = null;
		if (_msgDlg != null)
			_msgDlg.dismiss();
		_msgDlg = null;
		System.gc();
	}

	/**
	 * The mode is set before ShowMessageView so that the dialog title reads as certification. The
	 * user is prompted only when both the stored password and the temporary one are null or empty.
	 * Otherwise the download manager runs on a new thread while a waiting dialog is shown.
	 */
	private void CertifiedCheck()
	{
		IMDownloadManager manager = IMDownloadManager.GetInstance();
		manager.SetMode(IMDownloadManager.CommMode.CERTIFICATION);
		
		String pwd1 = _netConf.getPassword();
		String pwd2 = manager.GetTempPassword();
		
		if ((pwd1 == null || pwd1.length() <= 0)
			&& (pwd2 == null || pwd2.length() <= 0))
		{
			ShowPasswordInputView();
		}
		else
		{
			manager.SetNetConf(_netConf);
			ShowMessageView(null, false);

			Thread worker = new Thread(manager);
			worker.start();
		}
	}
	
	/**
	 * Builds the dialog only when none is showing; otherwise it rewrites the text and the positive
	 * button of the open one. The title follows the download manager's mode at build time only.
	 * Cancel terminates both the download and FEP managers.
	 */
	public void ShowMessageView(String message, Boolean isButtonEnabled)
	{
		IMAppManager manager = IMAppManager.GetInstance();
		IMDownloadManager downloadManager = IMDownloadManager.GetInstance(); 
		final View messageView = manager.getMessageView(getApplicationContext(), message);
		messageView.setBackgroundColor(Color.WHITE);
		messageView.setId(_defalutViewId);
		
		String title;
		if (downloadManager.GetMode() == CommMode.REGIST)
			title = getString(R.string.registering_device);
		else if (downloadManager.GetMode() == CommMode.CERTIFICATION)
			title = getString(R.string.certified);
		else
			title = getString(R.string.download);

		if (_msgDlg == null || !_msgDlg.isShowing())
		{
			_msgDlg = new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(messageView)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}				
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						IMDownloadManager manager = IMDownloadManager.GetInstance();
						manager.terminate();
						
						IMFepManager fepManager = IMFepManager.GetInstance();
						fepManager.terminate();
					}	
				}).create();
			// The positive button is configured in an OnShowListener because an AlertDialog's
			// buttons are created only when it is shown.
			if (isButtonEnabled == true)
			{
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog) 
					{
						Button button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						button.setEnabled(true); 
						button.setText(getString(R.string.ok));
					}
				});
			}
			else
			{
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog) 
					{
						Button button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						button.setEnabled(false); 
						button.setText(getString(R.string.waiting));
					}
				});
			}
			_msgDlg.show();
		}
		else
		{
			// The view is found through the fixed id set above and the "txtMessage" tag;
			// android.R.id.button1 is the dialog's positive button.
			TextView txtMsg = ((TextView)_msgDlg.findViewById(_defalutViewId).findViewWithTag("txtMessage"));
			txtMsg.setText(message);
			Button button = ((Button)_msgDlg.findViewById(android.R.id.button1));
			button.setEnabled(isButtonEnabled);
			if (isButtonEnabled)
				button.setText(getString(R.string.ok));
			else
				button.setText(getString(R.string.waiting));
		}
	}
	
	public void HideMessageView()
	{
		if (_msgDlg != null)
		{
			_msgDlg.dismiss();
			_msgDlg = null;
		}
	}
	
	/**
	 * Stores the entered text as the download manager's temporary password and starts the same
	 * worker as CertifiedCheck, behind a waiting dialog. Cancel starts no worker.
	 */
	public void ShowPasswordInputView()
	{
		IMAppManager manager = IMAppManager.GetInstance();
		final View pwdView = manager.getPasswordInputView(getApplicationContext());
		pwdView.setBackgroundColor(Color.WHITE);
		
		String title = getString(R.string.input_password); 
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setView(pwdView)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					EditText txtPassword = (EditText)pwdView.findViewWithTag("PasswordValue");
					IMDownloadManager downloadmanager = IMDownloadManager.GetInstance();
					downloadmanager.SetTempPassword(txtPassword.getText().toString());
					downloadmanager.SetNetConf(_netConf);
					
					ShowMessageView(null, false);
					Thread worker = new Thread(downloadmanager);
					worker.start();
				}				
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}	
			}).show();
	}
	
	/**
	 * Shown when the network is not Wi-Fi. The positive button sets realtime start mode and the
	 * negative button sets manual, and the dialog cannot be dismissed without choosing one of
	 * them.
	 */
	public void ShowSelectNetView()
	{
		IMAppManager manager = IMAppManager.GetInstance();
		final View messageView = manager.getMessageView(getApplicationContext(), getString(R.string.not_be_wifi_mode_is_expensive));
		messageView.setBackgroundColor(Color.WHITE);
		
		String title = getString(R.string.monitoring_page); 
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setView(messageView)
			.setCancelable(false)
			.setPositiveButton(R.string.realtime_mode, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					IMAppManager.GetInstance().SetStartMode(StartMode.REALTIME);
				}				
			})
			.setNegativeButton(R.string.manual_mode, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					IMAppManager.GetInstance().SetStartMode(StartMode.MANUAL);
				}	
			}).show();
	}
}
