/*
 * Shows the dates that have alarm history for the selected server, and opens a detail screen for a
 * tapped date. Each time the screen resumes, it reads that server's connection settings from the
 * local database into an IMNetConf, resets the history manager's flags, and runs the download
 * manager on a new thread in ALARM mode. The handler built in onCreate is then published through
 * IMAppManager._HANDLER, and the messages it receives drive everything else: filling the list,
 * showing or hiding the progress dialog, toasts, certification and moving to other screens.
 * onPause drops the settings and the dialog, and the next onResume rebuilds them.
 */
package com.galrevel.cimon.activity;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.galrevel.cimon.singleton.IMAppManager.StartMode;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMDownloadManager.CommMode;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMProjectManager;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 알람 히스토리 화면 액티비티.
 */
public class IMAlarmHistroyActivity extends Activity {

	/**
	 * Connection settings built in onResume from the selected server's database row and cleared in
	 * onPause. CertifiedCheck and the password dialog hand them to the download manager. If no row
	 * is found it keeps its previous value, which after a pause is null.
	 */
	private IMNetConf _netConf;
	
	private ListView _listView;
	private ArrayAdapter<String> _adapter;
	/**
	 * Dates shown as yyyy/MM/dd. The adapter is built over this same list, so changes to it appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<String> _aryList;
	
	private Handler _handler;
	private Dialog _msgDlg;
	/**
	 * Id given to the message view so that ShowMessageView can find the text of a dialog that is
	 * already open.
	 */
	private int _defalutViewId = 345;
	
	Button btn_config, btn_monitor, btn_trend;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_history);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		InitializeView();
		SetListener();

		_listView = (ListView)findViewById(android.R.id.list);
		
		_aryList = new ArrayList<String>();
		_adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.alarm_listrow, R.id.txtDate, _aryList);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Removing the slashes turns the shown yyyy/MM/dd back into the yyyyMMdd key
				// passed to the detail screen as "FileName".
				String date = _aryList.get(position).replace("/", "");
				Intent intent = new Intent(getApplicationContext(), IMAlarmHistoryDetailActivity.class);
				intent.putExtra("FileName", date);
				startActivity(intent);
			}
		});
		
		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so handleMessage may touch views. Each message's "Type" is compared with
		// MessageType values, and a type that matches none is ignored.
		_handler = new Handler()
		{
			/* (non-Javadoc)
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg)
			{					
				super.handleMessage(msg);
				
				IMAppManager appManager = IMAppManager.GetInstance();
				
				Bundle data = msg.getData();
				Integer type = data.getInt("Type");
				
				if ( type == IMAppManager.MessageType.SELECT_START_MODE.value() )
				{
					// On Wi-Fi the start mode is set to realtime without asking. Any other network
					// state lets the user choose through ShowSelectNetView.
					switch (appManager.GetNetworkState(getApplicationContext())) {
					case WIFI:
						appManager.SetStartMode(StartMode.REALTIME);
						break;

					default:
						ShowSelectNetView();
						break;
					}
				}
				else if ( type == IMAppManager.MessageType.SHOW_CONNECTION_CONFIGURATION.value() )
				{
					Intent intent = new Intent(getApplicationContext(), 
												IMConnectionConfigurationActivity.class);
					startActivity(intent);
					finish();
				}
				else if ( type == IMAppManager.MessageType.START_CERTIFICATION.value() )
				{
					CertifiedCheck();
				}
				else if ( type == IMAppManager.MessageType.SHOW_MONITORING_PAGE.value() )
				{
					Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
					appManager.SetIsAutomaticExecuting(false);
					startActivity(intent);
				    finish();
				}
				else if ( type == IMAppManager.MessageType.SHOW_TREND_MONITORING.value() )
				{
					Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
					startActivity(intent);
					finish();
				}
				else if ( type == IMAppManager.MessageType.SHOW_ALARM_HISTORY.value() )
				{
					// Restarting this same screen runs onCreate and onResume again, and so starts
					// a new download.
					Intent intent = new Intent(getApplicationContext(), IMAlarmHistroyActivity.class);
					startActivity(intent);
					finish();
				}
				else if ( type == IMAppManager.MessageType.COMPLETE_ALARM_FILE_LIST.value() )
				{
					IMAlarmHistoryManager alarmManager = IMAlarmHistoryManager.GetInstance();
					Vector<IMAlarmDateGroup> groups = alarmManager.GetAlarmGroupList();
					
					int count = groups.size();
					// The list is rebuilt from scratch on every COMPLETE_ALARM_FILE_LIST message. It
					// is emptied in place, as the shown adapter holds it.
					_aryList.clear();

					if ( count > 0 )
					{
						for (IMAlarmDateGroup alarmDate : groups) {
							String yyyymmdd = alarmDate.GetDate();
							// Each group's date must have at least eight characters in the form
							// yyyyMMdd. It is reshaped to yyyy/MM/dd, and a shorter string throws
							// StringIndexOutOfBoundsException inside the handler.
							String formatDate = String.format("%s/%s/%s", yyyymmdd.substring(0,4), yyyymmdd.substring(4,6), yyyymmdd.substring(6,8));
							_aryList.add(formatDate);
						}
						
						// The adapter is rebuilt over the same list only when dates were found.
						// With none, the cleared list and notifyDataSetChanged leave the view
						// empty.
						_adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.alarm_listrow, R.id.txtDate, _aryList);
						_listView.setAdapter(_adapter);
					}
					
					_adapter.notifyDataSetChanged();
					// The progress dialog closes once the list is rebuilt, whether or not any date
					// was found.
					HideMessageView();
				}
				else if ( type == IMAppManager.MessageType.SHOW_MESSAGE.value() )
				{
					int messageId = data.getInt("MessageId");
					int messageIdEtc = data.getInt("MessageIdEtc", -1);
					String messageOpt = data.getString("MessageOpt");
					Boolean isButtonEnable = data.getBoolean("IsButtonEnable");
					
					String text = null;
					// The second line is a second string resource when "MessageIdEtc" is present.
					// Otherwise it is the free text "MessageOpt", and a missing MessageOpt is
					// formatted as "null".
					if ( messageIdEtc != -1 )
					{
						text = String.format("%s\r\n%s", getString(messageId), getString(messageIdEtc));
					}
					else
					{
						text = String.format("%s\r\n%s", getString(messageId), messageOpt);
					}
					
					ShowMessageView(text, isButtonEnable);
				}
				else if ( type == IMAppManager.MessageType.SHOW_TOAST.value() )
				{
					String message = data.getString("Message");
					// If no duration is sent, the toast uses the short length.
					int duration = data.getInt("Duration", Toast.LENGTH_SHORT);
			
					Toast.makeText(getApplicationContext(), message, duration).show();
				}
				else if ( type == IMAppManager.MessageType.HIDE_MESSAGE.value() )
				{
					HideMessageView();
				}
			}
		};
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// -1 means no server is selected: the screen closes and downloads nothing.
		long itemId = IMAppManager.GetInstance().GetCurrentServerItemID();
		
		if ( itemId == -1 )
		{
			finish();
			return;
		}		
		
		Cursor cursor = null;
		IMDBHandler helper = null;
		
		try
		{
			helper = IMDBHandler.Open(getApplicationContext());
			cursor = helper.Select(itemId);
			
			// Only a non-empty result fills _netConf. An empty one still goes on to start the
			// download with whatever _netConf already holds.
			if ( cursor.getCount() != 0 )
			{
				IMProjectManager projectMgr = IMProjectManager.GetInstance();
				
				String _userSubject = cursor.getString(cursor.getColumnIndex("im_userSubject"));  
				String _projectName = cursor.getString(cursor.getColumnIndex("im_name"));
				projectMgr.SetCurrentProjectName(_projectName);
				String _address = cursor.getString(cursor.getColumnIndex("im_address"));
				Integer _port = cursor.getInt(cursor.getColumnIndex("im_port"));  
				Integer _period = cursor.getInt(cursor.getColumnIndex("im_period"));
				String _id = cursor.getString(cursor.getColumnIndex("im_id"));
				String _pwd = cursor.getString(cursor.getColumnIndex("im_password"));
				String _start = cursor.getString(cursor.getColumnIndex("im_start"));
				
				_netConf = new IMNetConf();
				_netConf.setAddress(_address);
				_netConf.setProjectName(projectMgr.GetCurrentProjectName());
				_netConf.setPort(_port);
				_netConf.setPeriod(_period);
				_netConf.setID(_id);
				_netConf.setPassword(_pwd);
				_netConf.setUserSubject(_userSubject);
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text or null gives false.
				_netConf.setStart(Boolean.parseBoolean(_start));
			}
			
			// The cursor and database are closed before the download thread starts. If something
			// throws in between, the catch block closes whichever of them is still open.
			cursor.close();
			helper.Close();
			
			IMAlarmHistoryManager historyManager = IMAlarmHistoryManager.GetInstance();
			historyManager.initFlags();
			
			IMDownloadManager downManager = IMDownloadManager.GetInstance();
			downManager.SetMode(CommMode.ALARM);
			downManager.SetNetConf(_netConf);
			
			// The download manager is itself the Runnable, so every resume starts another thread
			// running the same instance.
			Thread thread = new Thread(downManager);			
			thread.start();
		}
		catch (Exception e)
		{
			Log.d("cimon", e.getMessage());
			
			if ( cursor != null && !cursor.isClosed() )
				cursor.close();
			if ( helper != null )
				helper.Close();
		}
		
		// The handler is published on every resume that gets past the server check, even when the
		// try block failed.
		IMAppManager._HANDLER = _handler;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Everything cleared here is rebuilt in the next onResume. The dismissed dialog is
		// forgotten, so ShowMessageView will build a new one.
		_netConf = null;
		
		if ( _msgDlg != null )
		{
			_msgDlg.dismiss();
		}
		
		_msgDlg = null;
		
		System.gc();
	}
	
	/**
	 * 인증 여부를 체크해서 실제 인증이 필요한지 여부를 계산.
	 */
	private void CertifiedCheck()
	{
		// The mode is switched to CERTIFICATION before anything else. If either the stored
		// password or the temporary one is non-empty, certification runs at once behind a waiting
		// dialog. Otherwise the user is asked for a password, and ShowPasswordInputView starts the
		// same thread after it is entered.
		IMDownloadManager downManager = IMDownloadManager.GetInstance();
		downManager.SetMode(CommMode.CERTIFICATION);
		
		String password = _netConf.getPassword();
		String tempPassword = downManager.GetTempPassword();

		if ( ((password != null) && (password.length() > 0)) ||
				((tempPassword != null) && (tempPassword.length() > 0)) )
		{
			downManager.SetNetConf(_netConf);
			
			ShowMessageView(null, false);
			
			Thread thread = new Thread(downManager);			
			thread.start();
		}
		else
		{
			ShowPasswordInputView();
		}	
	}
	
	/**
	 * 메시지 표시 다이얼로그를 화면에 표시.
	 * @param msg 출력할 텍스트
	 */
	public void ShowMessageView(String msg, Boolean isButtonEnable)
	{		
		IMAppManager appManager = IMAppManager.GetInstance();
		IMDownloadManager downManager = IMDownloadManager.GetInstance();
		
		// A fresh message view is built on every call, but it is used only when no dialog is
		// showing. The title follows the download mode: REGIST, CERTIFICATION or ALARM, and
		// download for any other mode.
		View view = appManager.getMessageView(getApplicationContext(), msg);
		view.setBackgroundColor(Color.WHITE);
		view.setId(_defalutViewId);
		
		String title = downManager.GetMode() == CommMode.REGIST ? getString(R.string.registering_device) :
						downManager.GetMode() == CommMode.CERTIFICATION ? getString(R.string.certified) :
						downManager.GetMode() == CommMode.ALARM ? getString(R.string.alarm_history) : 
																	getString(R.string.download);		
		
		// While a dialog is visible, only its text (found through the view id and the "txtMessage"
		// tag) and its positive button change. The title stays as it was when the dialog was
		// created.
		if ( _msgDlg != null && _msgDlg.isShowing() )
		{
			TextView msgText = (TextView)_msgDlg.findViewById(_defalutViewId).findViewWithTag("txtMessage");
			msgText.setText(msg);
			
			Button button = (Button)_msgDlg.findViewById(android.R.id.button1);
			button.setEnabled(isButtonEnable);
			
			if ( isButtonEnable )
			{
				button.setText(getString(R.string.ok));
			}
			else
			{
				button.setText(getString(R.string.waiting));
			}
		}
		else
		{			
			// The dialog cannot be cancelled with Back. OK only closes it. Stop ends both the
			// download manager and the FEP manager and closes this screen.
			_msgDlg = new AlertDialog.Builder(this)
						.setTitle(title)
						.setView(view)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{						
								;
							}
						})
						.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{		
								IMDownloadManager.GetInstance().terminate();
								IMFepManager.GetInstance().terminate();
								finish();
							}
						}).create();
		
			// The button is set up in an OnShowListener because AlertDialog creates its buttons
			// only when shown, so getButton returns null before then. A disabled button reading
			// "waiting" marks a job still in progress.
			if ( isButtonEnable )
			{			
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener() {
					
					public void onShow(DialogInterface dlg) {
						Button button = ((AlertDialog)dlg).getButton(DialogInterface.BUTTON_POSITIVE);
						button.setEnabled(true);
						button.setText(getString(R.string.ok));
					}
				});
			}
			else
			{
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener() {
					
					public void onShow(DialogInterface dlg) {
						Button button = ((AlertDialog)dlg).getButton(DialogInterface.BUTTON_POSITIVE);
						button.setEnabled(false);
						button.setText(getString(R.string.waiting));
					}
				});
			}
			
			_msgDlg.show();
		}
	}

	/**
	 * 메시지 표시 다이얼로그를 화면에서 제거.
	 */
	public void HideMessageView()
	{				
		// Clearing the field after dismissing lets the next ShowMessageView build a new dialog.
		if ( _msgDlg != null )
		{
			_msgDlg.dismiss();
			_msgDlg = null;
		}
	}
	
	/**
	 * 네트워크 타입 선택 화면을 출력. (WiFi인식못함)
	 * 선택된 값은 IMAppManager에 보내게 됨.
	 */
	public void ShowSelectNetView()
	{
		// The chosen mode goes to IMAppManager.SetStartMode. This dialog is not stored in _msgDlg,
		// so HideMessageView and onPause do not close it.
		IMAppManager appManager = IMAppManager.GetInstance();
		View view = appManager.getMessageView(getApplicationContext(), 
											  getString(R.string.not_be_wifi_mode_is_expensive));
		view.setBackgroundColor(Color.WHITE);
		String title = getString(R.string.monitoring_page);		
		
		AlertDialog.Builder dialog =  new AlertDialog.Builder(IMAlarmHistroyActivity.this);
		dialog.setTitle(title)
					.setView(view)
					.setCancelable(false)
					.setPositiveButton(R.string.realtime_mode, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{						
							IMAppManager appManager = IMAppManager.GetInstance();
							appManager.SetStartMode(StartMode.REALTIME);
						}
					})
					.setNegativeButton(R.string.manual_mode, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							IMAppManager appManager = IMAppManager.GetInstance();
							appManager.SetStartMode(StartMode.MANUAL);
						}
					});
	
		dialog.show();
	}
	

	/**
	 * 인증번호 입력 화면을 표시.
	 */
	public void ShowPasswordInputView()
	{
		IMAppManager appManager = IMAppManager.GetInstance();
		final View view = appManager.getPasswordInputView(getApplicationContext());
		view.setBackgroundColor(Color.WHITE);
		String title = getString(R.string.input_password);		
		
		new AlertDialog.Builder(IMAlarmHistroyActivity.this)
				.setTitle(title)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
						// The entered text becomes the temporary password even if it is empty, and
						// certification then starts behind a waiting dialog. Cancel does nothing,
						// and the mode stays CERTIFICATION.
						EditText pwdText = (EditText)view.findViewWithTag("PasswordValue");
						
						IMDownloadManager downManager = IMDownloadManager.GetInstance();
						downManager.SetTempPassword(pwdText.getText().toString());
						downManager.SetNetConf(_netConf);
						
						ShowMessageView(null, false);
						
						Thread thread = new Thread(downManager);			
						thread.start();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{				
						;
					}
				})			
				.show();
	}

	/**
	 * Must run after setContentView and before SetListener, which attaches listeners to these
	 * three buttons.
	 */
	public void InitializeView() {
		btn_config = (Button) findViewById(R.id.configButton_A);
		btn_monitor = (Button) findViewById(R.id.monitorButton_A);
		btn_trend = (Button) findViewById(R.id.trendButton_A);
		
	}
	
	public void SetListener() {
		
		// 환경설정 버튼 listener
		btn_config.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// 모니터링 버튼 listener
		btn_monitor.setOnClickListener(new Button.OnClickListener() {
			
			// Automatic executing is switched off before leaving for monitoring, as the
			// SHOW_MONITORING_PAGE message also does.
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
				IMAppManager appManager = IMAppManager.GetInstance();
				appManager.SetIsAutomaticExecuting(false);
				startActivity(intent);
				finish();
			}
		});
		
		// 트렌드 버튼 listener
		btn_trend.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IMTrendActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
}
