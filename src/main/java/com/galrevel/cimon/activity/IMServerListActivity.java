/*
 * Lists the server connection entries saved in the local database and lets the user start one, add
 * a new one or edit an existing one. onCreate asks for external storage write permission, sets the
 * static project folder and device ID that other classes read through the static getters, resets
 * the current server item ID to -1, and builds a Handler that acts on typed messages. onResume
 * publishes that Handler as IMAppManager._HANDLER, reloads the list cursor, and auto-starts the
 * entry flagged for startup only while the current item ID is still -1. StartProject copies the
 * chosen row into an IMNetConf. CertifiedCheck runs when a START_CERTIFICATION message arrives and
 * hands that configuration to IMDownloadManager on a new thread.
 */
package com.galrevel.cimon.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrevel.cimon.R;
import com.galrevel.cimon.adapter.IMServerListCursorAdapter;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.classes.IMNetConf;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMProjectManager;

import java.io.File;

public class IMServerListActivity extends ListActivity {
	
    private Button _btnInsert;
    private ListView _listView;
    private TextView _txtVersion;
    
    private TextView _txtHorizontal;
    
	/**
	 * The single status dialog. It is non-null from ShowMessageView until HideMessageView clears
	 * it, and while it is showing, later ShowMessageView calls update it rather than build a
	 * second one.
	 */
	private Dialog _msgDlg;
	private Handler _handler;
	/**
	 * Stamped onto every message layout, so that a later ShowMessageView call can find that layout
	 * inside the open dialog and change its text in place.
	 */
	private int _defalutViewId = 345;

    /**
     * Both values are set in onCreate, so the static getters return null until some instance has
     * been created.
     */
    private static String _strPrjRootDir;
    private static String _strDeviceId;
    
	// 프로젝트 폴더 및 디바이스ID 반환
    public static String GetPrjRootDir() {
        return _strPrjRootDir;
    }
    public static String GetDeviceID() {
        return _strDeviceId;
    }

	/**
	 * Backs the list adapter. It is replaced on each onResume and closed in onPause, so the list
	 * only reads it while the screen is resumed.
	 */
	Cursor _cursor;
	
	/**
	 * Built by StartProject and read by CertifiedCheck, so a project must have been started before
	 * certification runs.
	 */
	private IMNetConf _netConf;
	
	// 외부 저장장치 사용고려
    static final int WRITE_EXTERNAL_STORAGE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serverlist);

        // 화면 항상 켬
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        int permissionCheck = ContextCompat.checkSelfPermission(this, 
        		Manifest.permission.WRITE_EXTERNAL_STORAGE);		// request할 권한 이름
 
    	if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.access_granted, Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(getApplicationContext(), R.string.access_not_granted, Toast.LENGTH_SHORT).show();
            
            // Both branches request the same permission with request code 1. The rationale branch
            // only shows an extra toast first, and the toasts above report just the state before
            // the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
            		Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            	// 사용자에게 설명이 필요
                Toast.makeText(getApplicationContext(), R.string.need_access, Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                		IMServerListActivity.WRITE_EXTERNAL_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                		IMServerListActivity.WRITE_EXTERNAL_STORAGE);
            }
    	}

    	// sdcard 폴더 접근
        _strPrjRootDir = String.format("%s/Android/data/com.galrevel.cimon/", "/sdcard/Download/");
        
        // 디바이스ID 얻기
        _strDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        // 폴더 생성
        File dir = new File(_strPrjRootDir);
        // mkdirs also creates any missing parent folders of the project path.
        if(dir.isDirectory() == false) { dir.mkdirs(); }

        // 무조건 초기화 = 항상 테이블 보이기 위한 값
        IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
        
        _btnInsert = (Button)findViewById(R.id.btnInsert);
        _listView = (ListView)findViewById(android.R.id.list);

        _txtVersion = (TextView)findViewById(R.id.im_version);

        _txtHorizontal = (TextView)findViewById(R.id.txtHorizon);
        
        // 핸들러를 만들고 핸들러가 받을 메세지의 내용을 결정한다. 
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                
                IMAppManager self = IMAppManager.GetInstance();
                Bundle bundleMsg, bundleEtc;
           		// Every message names its kind as an int under "Type" in its data Bundle, compared
           		// against MessageType values. A message with no "Type" reads as 0.
           		Integer type = msg.getData().getInt("Type");
           		
           		// 출력모드 선택기능
           		if(type == IMAppManager.MessageType.SELECT_START_MODE.value()) {
           			// WIFI이면 실시간 모드, 그 외에는 모드 선택기 표출
                	switch(self.GetNetworkState(getApplicationContext())) {
                		// Only a WIFI connection picks REALTIME without asking. Every other
                		// network state lets the user choose through ShowSelectNetView.
                		case WIFI:
               		        self.SetStartMode(IMAppManager.StartMode.REALTIME);
                			break;
                		default:
                			ShowSelectNetView();
                			break;
                	}
           		} else if(type == IMAppManager.MessageType.START_CERTIFICATION.value()){
           			// 등록등록된 비밀번호를 체크한다.
           			CertifiedCheck();
           		} else if(type == IMAppManager.MessageType.SHOW_MONITORING_PAGE.value()) {
           			// Normal 메세지 모니터링 화면 띄우기
           			self.SetIsAutomaticExecuting(true);	// 자동실행모드
           			// The automatic-execution flag is set before the monitoring screen opens.
           			startActivity(new Intent(getApplicationContext(), IMMonitoringActivity.class));
           		} else if(type == IMAppManager.MessageType.SHOW_MESSAGE.value()) {
           			// Normal 메세지 띄우기
           			bundleMsg = msg.getData();
           			int messageId = bundleMsg.getInt("MessageId");
           			// A MessageIdEtc of -1 means none was sent, and MessageOpt becomes the second
           			// line instead. For example, MessageId for text "A" with MessageOpt "x" gives
           			// "A\r\nx". A missing MessageOpt is printed by String.format as "null".
           			int messageIdEtc = bundleMsg.getInt("MessageIdEtc", -1);
           			String messageOpt = bundleMsg.getString("MessageOpt");
           			// A missing flag reads as false, which shows the waiting state.
           			Boolean isButtonEnabled = bundleMsg.getBoolean("IsButtonEnable");
           			
           			String message = null;
           			if(messageIdEtc != -1) {
           				message = String.format("%s\r\n%s", getString(messageId), getString(messageIdEtc));
           			} else {
           				message = String.format("%s\r\n%s", getString(messageId), messageOpt);
           			}
   					ShowMessageView(message, isButtonEnabled);
           		} else if(type == IMAppManager.MessageType.SHOW_TOAST.value()) {
           			// Toast 메세지 띄우기
           			bundleEtc = msg.getData();
           			String toastMessage = bundleEtc.getString("Message");
           			// The toast uses Toast.LENGTH_SHORT when no Duration is given.
           			int duration = bundleEtc.getInt("Duration", Toast.LENGTH_SHORT);
           			Toast.makeText(getApplicationContext(), toastMessage, duration).show();
           		} else if(type == IMAppManager.MessageType.HIDE_MESSAGE.value()) {
           			// 메세지화면 Dialog 및 폼을 Hide 시킨다.
           			HideMessageView();
           		}
            }
        };
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	Log.d("IMServerListActivity::onResume", "called");

        // Static으로 핸들러 instance를 받는다.
        IMAppManager._HANDLER = _handler;
        // The temporary password is cleared on every resume, so a password typed in
        // ShowPasswordInputView does not carry over after leaving this screen.
        IMDownloadManager dMgr = IMDownloadManager.GetInstance();
        dMgr.SetTempPassword(null);
    	
        IMDBHandler dbh = null;
    	try {
    		dbh = IMDBHandler.Open( getApplicationContext() );
        	// The previous cursor is closed before a fresh query replaces it under the new
        	// adapter.
        	if( _cursor != null && !_cursor.isClosed() ) {
        		_cursor.close();
        	}
        	_cursor = dbh.SelectAll();
        	setListAdapter(new IMServerListCursorAdapter(this, _cursor));
        	
        	IMAppManager self = IMAppManager.GetInstance();
        	
    		// The main controls are made visible again each time the screen resumes.
    		_btnInsert.setVisibility(View.VISIBLE);
    		_listView.setVisibility(View.VISIBLE);
    		_txtVersion.setVisibility(View.VISIBLE);
    		_txtHorizontal.setVisibility(View.VISIBLE);
        	
        	// 이 과정에서 최초 시작 '프로젝트명'으로 자동연결시킨다.
        	// 이미 실행된 후는 재실행하지 않는다.
        	if(self.GetCurrentServerItemID() == -1L) {
	        	// 최초시작에 실행항목이 있었다면
        		long serverItem = dbh.SelectWhereStartOn();
        		// A result of -1L means no entry is flagged for startup. The handler is closed
        		// before StartProject, because StartProject opens its own.
        		if(serverItem != -1L) {
        			dbh.Close();
        			StartProject(serverItem);
        		} else {
        			dbh.Close();
        		}
        	} else {
        		dbh.Close();
        	}
        	
    	} catch( Exception ex ) {
			Log.e("IMServerListActivity::onResume", ex.getMessage());
    	} finally {
    		// This runs even when a branch above has already closed the handler.
    		if( dbh != null )
    			dbh.Close();
    	}
    }
    
	@Override
    public void onPause() {
    	super.onPause();
    	    	
    	IMDownloadManager dMgr = IMDownloadManager.GetInstance();
    	// The download manager is stopped and the cursor closed whenever the screen leaves the
    	// foreground.
    	dMgr.terminate();
    	
    	if( _cursor != null && !_cursor.isClosed() ) {
    		_cursor.close();
    	}
    	
		Bundle bundle = new Bundle();
		bundle.putInt("Type", IMAppManager.MessageType.HIDE_MESSAGE.value());
		
    	// Handler에 뛰어넘겨 MessageBox를 초기화 시킨다.
		Message msg = Message.obtain();
		msg.setData(bundle);
    	// The dialog is hidden by posting HIDE_MESSAGE through the shared handler rather than by
    	// calling HideMessageView directly, so the dismissal goes through the same message path as
    	// other dialog updates.
    	IMAppManager._HANDLER.sendMessage(msg);
    }
        
    @Override
    public void onListItemClick (ListView listView, View view, int position, long id) {
    	// The id the list passes for the clicked row is used as the server item ID.
    	StartProject(id);
    }
    
    /**
     * Reads one row by ID and copies its columns into a new IMNetConf. It then records the ID as
     * current and asks IMAppManager to move to monitoring. An empty result changes nothing, and
     * any exception is only logged.
     */
    public void StartProject(long serverItemId) {
    	
    	IMDBHandler dbh = null;
		Cursor dbCursor = null;

		try {
    		dbh = IMDBHandler.Open( getApplicationContext() );
        	dbCursor = dbh.Select( serverItemId );

        	// When no row matches the ID, _netConf and the current ID keep their earlier values.
        	if( dbCursor.getCount() != 0 ) {
        			
        	    int 		period, taglist, port;
        			
	        	IMProjectManager pMgr = IMProjectManager.GetInstance();
        		String	userSubject = dbCursor.getString( dbCursor.getColumnIndex("im_userSubject")); 
   				String	prjName = dbCursor.getString( dbCursor.getColumnIndex("im_name") );
   			    // The project name is stored in IMProjectManager first and then read back from it
   			    // for _netConf.
   			    pMgr.SetCurrentProjectName(prjName);
   				String	address = dbCursor.getString( dbCursor.getColumnIndex("im_address") );
   				port = dbCursor.getInt( dbCursor.getColumnIndex("im_port") );
   				period = dbCursor.getInt(dbCursor.getColumnIndex("im_period"));
   				String id = dbCursor.getString( dbCursor.getColumnIndex("im_id") );
   				String password = dbCursor.getString( dbCursor.getColumnIndex("im_password") );
               	// im_start is read as text, and further down only the string "1" turns start on.
               	// Null, "0" or "true" all leave it off.
               	String start = dbCursor.getString( dbCursor.getColumnIndex("im_start") );
               	taglist = dbCursor.getInt( dbCursor.getColumnIndex("im_taglist") );
   				
   				_netConf = new IMNetConf();
   				_netConf.setAddress(address);
   				_netConf.setProjectName(pMgr.GetCurrentProjectName());
   				_netConf.setPort(port);
   				_netConf.setPeriod(period);
   				_netConf.setID(id);
   				_netConf.setPassword(password);
   				_netConf.setUserSubject(userSubject);
   				// Any non-zero value enables tag-list mode. For example, 2 gives true and 0 gives
   				// false.
   				_netConf.setUseTagListMode(taglist != 0);

				// default 처리
   				if( start != null && start.equalsIgnoreCase("1") )
   	        		_netConf.setStart(true);
   	        	else
   	        		_netConf.setStart(false);
   	        	
	        	// The ID is recorded before the menu switch, so the next onResume sees a value
	        	// other than -1 and does not auto-start again.
	        	IMAppManager self = IMAppManager.GetInstance();
	        	// 현재 실행할 server item의 id를 설정한다.
				self.SetCurrentServerItemID(serverItemId);
				// 모니터링 화면으로 넘어간다.
	        	self.SelectingOptionMenu(3);	// move monitoring view
        	}
    	} catch( Exception ex ) {
			Log.e("IMServerListActivity::StartProject", "read error", ex);
    	} finally {
    		// Both branches close the database handler whenever it was opened.
    		if( dbCursor != null && !dbCursor.isClosed() ) {
    			dbCursor.close();
    			dbh.Close();
    		} else {
    			if( dbh != null ) {
    				dbh.Close();
    			}
    		}
    	}
    }
    
    /**
     * Resets the current item ID to -1 and clears the temporary password before opening the
     * configuration screen, so no previously selected entry's ID is still set. With the ID at -1,
     * the next onResume may auto-start the flagged entry again.
     */
    public void btnInsert_Click(View v) {
		// 현재 실행할 server item의 id를 설정한다.
    	IMAppManager.GetInstance().SetCurrentServerItemID(-1L);
    	// 등록된 비밀번호를 초기화한다.
    	IMDownloadManager dMgr = IMDownloadManager.GetInstance();
        dMgr.SetTempPassword(null);
    	// 입력 페이지로 이동한다.
    	startActivity(new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class));
    }
    
    public void btnEdit_Click( View v )
    {
    	// Each row's edit button carries its server item ID as a Long tag, and the cast depends on
    	// that type.
    	Long serverItemId = (Long)v.getTag();
    	Cursor dbCursor = null;
    	IMDBHandler dbh = null;

    	try {
        	IMAppManager self = IMAppManager.GetInstance();
    		dbh = IMDBHandler.Open( getApplicationContext() );
        	dbCursor = dbh.Select( serverItemId );

        	// The editor opens only for an ID that still has a row, and that ID is recorded as
        	// current first.
        	if( dbCursor.getCount() != 0 )
        	{
        		Intent intent = new Intent(getApplicationContext(),
                		IMConnectionConfigurationActivity.class);

				self.SetCurrentServerItemID(serverItemId);
				
				startActivity(intent);
        	}
    	} catch( Exception ex ) {
			Log.e("IMServerListActivity::btnEdit_Click", "read error", ex);
    	} finally {
    		if( dbCursor != null && !dbCursor.isClosed() ) {
    			dbCursor.close();
    		}
    		if( dbh != null ) {
    			dbh.Close();
    		}
    	}
    }
    
    
    //-------------------------------------------------------------------
    // 메세지 화면 관련 내부함수 정의--------------------------------------
    //-------------------------------------------------------------------
    private void CertifiedCheck() {
        
        // 정해진 것이 없다면 비밀번호 정보를 받아온다.
    	IMDownloadManager dMgr = IMDownloadManager.GetInstance();
    	// Certification mode is set before either branch, so both the prompt path and the direct
    	// path run the manager in that mode.
    	dMgr.SetMode(IMDownloadManager.CommMode.CERTIFICATION);
    	
    	String password = _netConf.getPassword();
    	String tempPassword = dMgr.GetTempPassword();
		// The password prompt appears only when both the stored and the temporary password are
		// null or empty. For example, a stored "" with a temporary null prompts, while a stored ""
		// with a temporary "abc" goes straight to the manager.
		if((password == null || password.length() <= 0) &&
			(tempPassword == null || tempPassword.length() <= 0)) {
			// 기본파라미터 설정 및 비밀번호 입력하게 유도한다.
			ShowPasswordInputView(_netConf);
		} else {
			dMgr.SetNetConf(_netConf);
			// 접혀있는 메세지 화면을 보여준다.
			ShowMessageView(null, false);
			// The manager runs as a Runnable on a new thread for each attempt.
			new Thread(dMgr).start();
		}       						
    }
    
    /**
     * Either updates the open dialog in place or builds and shows a new one. In both cases the
     * positive button is enabled exactly when isButtonEnabled is true, and the Stop button exactly
     * when it is false.
     */
    public void ShowMessageView(String message, Boolean isButtonEnabled) {
		final IMAppManager self = IMAppManager.GetInstance();

		View layout = self.getMessageView(getApplicationContext(), message);
		layout.setBackgroundColor(Color.WHITE);
		layout.setId(_defalutViewId);

		String title = getString(R.string.monitoring_page);
		
		// The isShowing check is needed because a button click closes the dialog without clearing
		// _msgDlg, so that stale reference leads to a new dialog being built.
		if(_msgDlg != null && _msgDlg.isShowing()) {
			// 메세지만 변경해서 보여준다.
			TextView txtMessage = (TextView)_msgDlg.findViewById(_defalutViewId).findViewWithTag("txtMessage");
			txtMessage.setText(message);
			
			Button btn1 = (Button)_msgDlg.findViewById(android.R.id.button1);
			btn1.setEnabled(isButtonEnabled);
			if(isButtonEnabled) {
				btn1.setText(getString(R.string.ok));
			} else {
				btn1.setText(getString(R.string.waiting));
			}
			Button btn2 = (Button)_msgDlg.findViewById(android.R.id.button2);
			btn2.setEnabled(!isButtonEnabled);
		} else {
			// The dialog is not cancelable, so it closes only through its buttons or
			// HideMessageView.
			_msgDlg = new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// OK only restores the hidden controls, and the dialog closes on its own
						// after the click.
						_btnInsert.setVisibility(View.VISIBLE);
						_listView.setVisibility(View.VISIBLE);
						_txtVersion.setVisibility(View.VISIBLE);
						_txtHorizontal.setVisibility(View.VISIBLE);
					}
				})
				.setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 실행을 멈춘다.
				    	IMDownloadManager dMgr = IMDownloadManager.GetInstance();
				    	// Stop ends both the download manager and the FEP manager before restoring
				    	// the controls.
				    	dMgr.terminate();
				    	
				    	IMFepManager fepMgr = IMFepManager.GetInstance();
				    	fepMgr.terminate();
						
						_btnInsert.setVisibility(View.VISIBLE);
						_listView.setVisibility(View.VISIBLE);
						_txtVersion.setVisibility(View.VISIBLE);
						_txtHorizontal.setVisibility(View.VISIBLE);
					}
				})
				.create();
    		// Dialog의 시작버튼의 disable처리를 위함
			if(isButtonEnabled) {
				// The button state is set in an OnShowListener because AlertDialog.getButton
				// returns the buttons only once the dialog is shown.
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						AlertDialog alert = (AlertDialog)d;
						Button btn1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
						btn1.setEnabled(true);
						btn1.setText(getString(R.string.ok));
						Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
						btn2.setEnabled(false);
					}
				});
			} else {
				_msgDlg.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface d) {
						AlertDialog alert = (AlertDialog)d;
						Button btn1 = alert.getButton(AlertDialog.BUTTON_POSITIVE);
						btn1.setEnabled(false);
						btn1.setText(getString(R.string.waiting));
						Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
						btn2.setEnabled(true);
					}
				});
			}
			_msgDlg.show();
		}
    }
    
	/**
	 * Clearing the reference makes the next ShowMessageView build a new dialog.
	 */
	public void HideMessageView() {
		if(_msgDlg != null) {
			_msgDlg.dismiss();
			_msgDlg = null;
		}
	}
	
	// WIFI가 아닐 때 실행모드(실시간/수동) 선택 화면
	public void ShowSelectNetView() {
		// Each button only records the chosen start mode, and the dialog is not kept in any field.
		final IMAppManager self = IMAppManager.GetInstance();
		
		View layout = self.getMessageView(
				getApplicationContext(), getString(R.string.not_be_wifi_mode_is_expensive));
		layout.setBackgroundColor(Color.WHITE);

		String title = getString(R.string.monitoring_page);
		
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setView(layout)
			.setCancelable(false)
			.setPositiveButton(R.string.realtime_mode, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 실시간 모드로 설정한다.
			    	IMAppManager _aMgr = IMAppManager.GetInstance();
					_aMgr.SetStartMode(IMAppManager.StartMode.REALTIME);
				}
			})
			.setNegativeButton(R.string.manual_mode, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 실행 수동모드로 설정한다.
			    	IMAppManager _aMgr = IMAppManager.GetInstance();
			    	_aMgr.SetStartMode(IMAppManager.StartMode.MANUAL);
				}
			})
			.show();
	}
	
	public void ShowPasswordInputView(final IMNetConf netConf) {
		// The returned view must contain an EditText tagged "PasswordValue", which the OK handler
		// looks up.
		final View passwordView = IMAppManager.GetInstance().getPasswordInputView(getApplicationContext());
		passwordView.setBackgroundColor(Color.WHITE);
		
		String title = getString(R.string.input_password);
		
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setView(passwordView)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText edtPassword = (EditText)passwordView.findViewWithTag("PasswordValue");
					IMDownloadManager dMgr = IMDownloadManager.GetInstance();
					// The typed text is kept as the manager's temporary password and _netConf is
					// left unchanged. The steps after this match the direct path in
					// CertifiedCheck.
					dMgr.SetTempPassword(edtPassword.getText().toString());
					dMgr.SetNetConf(netConf);
					
					// 접혀있는 메세지 화면을 보여준다.
					ShowMessageView(null, false);
					new Thread(dMgr).start();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel restores the controls without starting the manager.
					_btnInsert.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.VISIBLE);
					_txtVersion.setVisibility(View.VISIBLE);
					_txtHorizontal.setVisibility(View.VISIBLE);
				}
			})
			.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		IMAppManager self = IMAppManager.GetInstance();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthValue = dm.widthPixels;
		int heightValue = dm.heightPixels;
		
		// 상태바 높이를 제외한 화면 크기를 저장한다.
		Rect rectangle= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		// The top of the visible frame is taken as the status bar height. For example, a 1080 by
		// 1920 display with a top of 63 stores (1080, 1857). The size is stored again on every
		// focus change, whether focus is gained or lost.
		int statusBarHeight= rectangle.top;

		self.SetDeviceDisplaySize(new Point(widthValue, heightValue - statusBarHeight));
	}
}
