/*
 * A process-wide singleton that holds app settings: the selected server ID, the display size, the
 * auto-start flag and the start mode. Most of its static and instance helpers ask the UI to act by
 * posting a Message to the shared static Handler. Each Message carries a Bundle whose int "Type"
 * is a MessageType code, plus request-specific keys. Option-menu choices are routed through
 * ChoosingMessage to these messages, and choosing a start mode in turn posts the certification
 * start. It also reports the active network type and builds the views for the progress/message
 * dialog and the password dialog.
 */
package com.galrevel.cimon.singleton;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrevel.cimon.R;

import java.io.UnsupportedEncodingException;

public class IMAppManager {

	/**
	 * Receives every message posted from this class and must be assigned by the UI side first.
	 * SetStartMode and ChoosingMessage send without a null check, while ShowMessage and ShowToast
	 * skip sending when it is null.
	 */
	public static Handler _HANDLER;
	
	// message select option menu
	public static final int _MN_CONFIG = Menu.FIRST + 1;
	public static final int _MN_MONITOR = Menu.FIRST + 2;
	public static final int _MN_ALARM = Menu.FIRST + 3;
	public static final int _MN_TREND = Menu.FIRST + 4;
	
	private static IMAppManager _instance;
	
	// Getters ---------------------------------------------------------------
	public static IMAppManager GetInstance() {
		if (_instance == null) {
			synchronized (IMAppManager.class) {
				if (_instance == null)
					_instance = new IMAppManager();
			}
		}
		return _instance;
	}
	
	// Getter & Setter -------------------------------------------------------
	private long _db_id = -1;
	/**
	 * Defaults to 320x480. The getter returns this same Point, so a caller that changes it changes
	 * the stored size.
	 */
	private Point _deviceDisplaySize = new Point(320, 480);
	private Boolean _isAutoStart = true;
	private StartMode _startMode = StartMode.REALTIME;
	
	public enum NetState { NONE(0), WIFI(1), MOBILE(2);
	
		private final int value;
		private NetState(int value){
			this.value = value;
		}
		
		public int value(){
			return value;
		}
	}

	public static enum StartMode { 
		REALTIME(0), 	
		MANUAL(1);
		
		private final int value;
		private StartMode(int value){
			this.value = value;
		}
		public int value(){
			return value;
		}
		
	}

	/**
	 * value() is the int stored under "Type" in every posted bundle, and the receiving handler
	 * tells requests apart by it, so the codes must stay distinct.
	 */
	public static enum MessageType { 
		SHOW_CONNECTION_CONFIGURATION(0), 	// 연결서버 목록 화면
		SHOW_MONITORING_PAGE(1), 			// 모니터링 페이지
		SHOW_ALARM_HISTORY(2), 				// 알람이력 페이지
		SHOW_MESSAGE(3), 					// 메시지 보여주기 (Dialog)
		SHOW_TOAST(4), 						// 메시지 보여주기 (Toast)
		START_DOWNLOADING(5),				// 다운로드 시작 (프로그레스바)
		START_CERTIFICATION(6),				// 인증 시작
		DOWNLOADING(7), 					// 다운로드 중
		COMPLETE_CERTIFIED(8), 				// 인증완료 (success)
		COMPLETE_DOWNLOAD(9), 				// 다운로드 완료
		COMPLETE_ALARM_FILE_LIST(10),		// 알람 파일리스트 다운로드 완료
		COMPLETE_LOAD_PROJECT_INFO(11),		// 프로젝트 파일 정보 다운로드 완료
		COMPLETE_LOAD_PAGE_INFO(12),		// 페이지 정보 파일 다운로드 완료
		CHECK_NETWORK_STATE(13),			// 네트워크 상태 확인
		HIDE_MESSAGE(14), 					// 메시지 숨기기 (progress)
		TAG_VALUE_NOTIFICATION(15),
		TAG_VALUE_WRITING(16),
		ACTION_VIBRATION_SOUND(17),			// 진동이 발생 (알람 음 출력용)
		SELECT_START_MODE(18),				// 실행 모드 선택
		COMPLETE_CALCULATE_SCALE(19),		// 페이지별 Scale 계산 완료
		SHOW_TREND_MONITORING(20),
		COMPLETE_LOAD_TREND_INFO(21);
		
		private final int value;

		private MessageType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private IMAppManager() {		
	}

	public long GetCurrentServerItemID() {
		return _db_id;
	}

	public void SetCurrentServerItemID(long id) {
		_db_id = id;
	}
	
	public Point GetDeviceDisplaySize() {
		return _deviceDisplaySize;
	}

	public void SetDeviceDisplaySize(Point size) {
		_deviceDisplaySize = size;
	}
	
	public Boolean GetIsAutomaticExecuting() {
		return _isAutoStart;
	}
	public void SetIsAutomaticExecuting(Boolean isAuto) {
		_isAutoStart = isAuto;
	}
	
	public StartMode GetStartMode()
	{
		return _startMode;
	}
	
	/**
	 * Storing the mode also posts START_CERTIFICATION, so picking a mode starts certification.
	 */
	public void SetStartMode(StartMode m)
	{
		_startMode = m;
		
		Bundle bundle = new Bundle();
		bundle.putInt("Type", MessageType.START_CERTIFICATION.value());
		
		Message msg = Message.obtain();
		msg.setData(bundle);

		_HANDLER.sendMessage(msg);
		
	}
	
	// Checker ---------------------------------------------------------------
	public static Boolean IsNumeric(String str) {  
		try { Double.parseDouble(str); }  
		catch (NumberFormatException nfe) { return false; }  
		return true;  
	}
	
	// Create Option Menu --------------------------------------------------------
	public Boolean CreateOptionMenu(Menu opMenu) {
		
		opMenu.add(0, _MN_CONFIG, 0, R.string.connection_configuration)
		.setIcon(R.drawable.configuration_icon);

		opMenu.add(0, _MN_MONITOR, 0, R.string.monitoring_page)
		.setIcon(R.drawable.monitoring_icon);
		
		opMenu.add(0, _MN_TREND, 0, R.string.trend_monintoring)
		.setIcon(R.drawable.monitoring_icon);
		
		opMenu.add(0, _MN_ALARM, 0, R.string.alarm_history)
		.setIcon(R.drawable.alarm_icon);

		return true;
	}
	
	public Boolean SelectedOptionMenu(MenuItem mItem) {
		ChoosingMessage(mItem.getItemId());
		return true;
	}
	
	/**
	 * Same routing as SelectedOptionMenu, but takes a raw item ID so code can trigger menu
	 * navigation without a MenuItem.
	 */
	public void SelectingOptionMenu(int itemID) {
		ChoosingMessage(itemID);
	}
	
	private void ChoosingMessage(int itemID) {
		
		switch (itemID) {

		case _MN_TREND:
			Bundle bundle3 = new Bundle();
			bundle3.putInt("Type", MessageType.SHOW_TREND_MONITORING.value());

			Message msg3 = Message.obtain();
			msg3.setData(bundle3);

			_HANDLER.sendMessage(msg3);
			break;
			
		// Monitoring does not open the page directly: it asks the user for a start mode first, and
		// SetStartMode then posts START_CERTIFICATION.
		case _MN_MONITOR:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("Type", MessageType.SELECT_START_MODE.value());

			Message msg1 = Message.obtain();
			msg1.setData(bundle1);

			_HANDLER.sendMessage(msg1);
			break;

		case _MN_ALARM:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("Type", MessageType.SHOW_ALARM_HISTORY.value());

			Message msg2 = Message.obtain();
			msg2.setData(bundle2);

			_HANDLER.sendMessage(msg2);
			break;

		// Handles _MN_CONFIG and also any unrecognised ID, which all lead to the connection
		// configuration screen.
		default:
			Bundle bundle = new Bundle();
			bundle.putInt("Type", MessageType.SHOW_CONNECTION_CONFIGURATION.value());

			Message msg = Message.obtain();
			msg.setData(bundle);

			_HANDLER.sendMessage(msg);
			break;
		}
	}
	
	/**
	 * The two ShowMessage overloads differ only in the extra text: a string under "MessageOpt"
	 * here, a resource ID under "MessageIdEtc" in the other. Both are synchronized on the class.
	 */
	public static synchronized void ShowMessage(int messageID, String etcMessage, Boolean bIsButtonEnable) {

		Bundle bundle = new Bundle();
		bundle.putInt("Type", MessageType.SHOW_MESSAGE.value());
		bundle.putInt("MessageId", messageID);
		bundle.putString("MessageOpt", etcMessage);
		bundle.putBoolean("IsButtonEnable", bIsButtonEnable);

		Message msg = Message.obtain();
		msg.setData(bundle);

		if(_HANDLER!=null)
			_HANDLER.sendMessage(msg);

	}

	public static synchronized void ShowMessage(int messageID, int messageIDEtc, Boolean bIsButtonEnable) {

		Bundle bundle = new Bundle();
		bundle.putInt("Type", MessageType.SHOW_MESSAGE.value());
		bundle.putInt("MessageId", messageID);
		bundle.putInt("MessageIdEtc", messageIDEtc);
		bundle.putBoolean("IsButtonEnable", bIsButtonEnable);

		Message msg = Message.obtain();
		msg.setData(bundle);

		if(_HANDLER!=null)
			_HANDLER.sendMessage(msg);
		
	}

	public static synchronized void ShowToast(String message, int lenType) {

		Bundle bundle = new Bundle();
		bundle.putInt("Type", MessageType.SHOW_TOAST.value());
		bundle.putString("Message", message);
		// lenType is passed through unchanged for the receiver to use as the toast duration.
		bundle.putInt("Duration", lenType);

		Message msg = Message.obtain();
		msg.setData(bundle);

		if(_HANDLER!=null)
			_HANDLER.sendMessage(msg);
	}
	
	/**
	 * Looks only at the active network; no network and any type other than Wi-Fi or mobile both
	 * report NONE.
	 */
	public NetState GetNetworkState(Context cont) {

		ConnectivityManager manager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		
		if (activeNetwork != null) {
		    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
		    	return NetState.WIFI;
		    }
		    else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
		       	return NetState.MOBILE;
		    }
		}
		return NetState.NONE;
	}
	
	/**
	 * Builds an outer vertical layout around a padded inner layout. The inner layout holds a text
	 * view tagged "txtMessage" and, only in DOWNLOAD mode, a horizontal progress bar tagged
	 * "prograssReceive"; callers find both by these tags. A null msg leaves the text empty.
	 */
	public View getMessageView(Context cont, String msg) {
		
		IMDownloadManager imDown = IMDownloadManager.GetInstance();

		LinearLayout layout = new LinearLayout(cont);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout layout2 = new LinearLayout(cont);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setPadding(10, 10, 10, 10);
		
		ProgressBar progress = new ProgressBar(cont,null, android.R.attr.progressBarStyleHorizontal);
		progress.setTag("prograssReceive");
		TextView txtmsg = new TextView(cont);
		txtmsg.setTag("txtMessage");
		if(msg!=null)
			txtmsg.setText(msg);
		layout2.addView(txtmsg);
		// the progress bar is shown only while downloading
		if(imDown.GetMode() == IMDownloadManager.CommMode.DOWNLOAD)
			layout2.addView(progress);
		
		layout.addView(layout2);
	
		return layout;
	}

	/**
	 * Builds a single-line masked EditText tagged "PasswordValue", which callers look up to read
	 * the entry.
	 */
	public View getPasswordInputView(Context cont) {
		
		LinearLayout layout = new LinearLayout(cont);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout layout2 = new LinearLayout(cont);
		
		PasswordTransformationMethod pw = new PasswordTransformationMethod();
		EditText et = new EditText(cont);
		et.setTransformationMethod(pw);
		et.setTag("PasswordValue");
		et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		et.setSingleLine(true);
		
		// Returning null keeps an edit and returning "" drops it. An edit whose text encodes to
		// exactly one EUC-KR byte is kept only if it is a digit, an ASCII letter, space, _, !, ?
		// or period. Typing "a" (one byte) is kept and "-" is dropped. Edits of any other byte
		// length pass unchanged: deletions (zero bytes), two-byte Hangul characters, and
		// multi-character inserts such as "a-".
		InputFilter yjFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				try {
					byte[] abyte = source.toString().getBytes("EUC-KR");
					if(abyte!=null && abyte.length == 1)
					{
						if( ( abyte[0] >= '0' && abyte[0] <= '9' )  // 숫자 
						|| ( abyte[0] >= 'A' && abyte[0] <= 'Z' )   // 영대문자 
						|| ( abyte[0] >= 'a' && abyte[0] <= 'z' )   // 영소문자 
						|| abyte[0] == ' ' 	// space
						|| abyte[0] == '_' 	// underscore 
						|| abyte[0] == '!' 	// exclamation mark 
						|| abyte[0] == '?' 	// question mark 
						|| abyte[0] == '.' 	// period 
					    ) 
					    {
							return null;
					    }
						return "";
					}
					return null;
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				return "";
			}
		};
		// Replaces any filters already on the field with this single one.
		et.setFilters(new InputFilter[]{yjFilter});
		layout2.addView(et);
		
		layout.addView(layout2);
	
		return layout;
	}
}
