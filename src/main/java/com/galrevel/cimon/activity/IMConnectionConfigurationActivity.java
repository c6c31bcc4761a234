/*
 * Screen for editing one server connection (address, port, period, ID, password, user subject,
 * tag-list mode), loaded from and saved to the database row whose ID the app manager holds as the
 * current server item, where -1 means no row. onCreate puts a Handler into the shared static field
 * IMAppManager._HANDLER, and each message's "Type" int picks an action: opening another screen,
 * driving the progress bar, or showing and hiding the single status dialog kept in _msgDlg. The
 * register and sync buttons validate and save the form, copy it into an IMNetConf, set the
 * download manager's mode and run it on a new thread. onPause stops the download manager, clears
 * the fields and the handler and finishes the activity, so the screen does not outlive being left.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrevel.cimon.R;
import com.galrevel.cimon.classes.IMDBHandler;
import com.galrevel.cimon.classes.IMNetConf;
import com.galrevel.cimon.singleton.IMAppManager;
import com.galrevel.cimon.singleton.IMDownloadManager;
import com.galrevel.cimon.singleton.IMFepManager;
import com.galrevel.cimon.singleton.IMProjectManager;

public class IMConnectionConfigurationActivity extends Activity {

    private EditText _txtAddress;
    private EditText _txtPort;
    private EditText _txtPeriod;
    private EditText _txtID;
    private EditText _txtPwd;
    private EditText _txtUserSubject;
    private CheckBox _chkClearSync;
    private CheckBox _chkTagListMode;
    /**
     * Start flag written with every save: read from im_start on resume, set true when a download
     * completes, and set to null in onPause.
     */
    private Boolean _isStart;
    /**
     * The one status dialog at a time; ShowMessageView and ShowMessageViewToUpdate create or
     * update it, and the progress handlers look up views inside it.
     */
    private Dialog _msgDlg;
    /**
     * ID given to each status dialog's content view so that later messages can find it with
     * findViewById and then reach the tagged progress bar or text view inside it.
     */
    private int _defalutViewId = 345;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.connection_configuration);

        // スリープしない
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        _txtAddress = (EditText) findViewById(R.id.txtAddress);
        _txtPort = (EditText) findViewById(R.id.txtPort);
        _txtPeriod = (EditText) findViewById(R.id.txtPeriod);
        _txtID = (EditText) findViewById(R.id.txtID);
        _txtPwd = (EditText) findViewById(R.id.txtPwd);
        _txtUserSubject = (EditText) findViewById(R.id.txtUserSubject);
        _chkClearSync = (CheckBox) findViewById(R.id.chkAllClear);
        _chkTagListMode = (CheckBox) findViewById(R.id.chkTagListMode);
        // Starts false; onResume may replace it with the value stored for the selected row.
        _isStart = false;

        // システムからの呼び出し設定
        IMAppManager._HANDLER = new Handler(){
            // Runs on the thread that created the Handler, here the UI thread, so every branch can
            // touch views directly; "Type" is matched against MessageType values in one if-else
            // chain, and a type that matches none is ignored.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                IMAppManager appManager = IMAppManager.GetInstance();
                int duration;

                // メッセージのデータを取得
                Bundle bundle = msg.getData();
                // Bundle.getInt returns 0 when "Type" is absent, so such a message is treated as
                // whichever MessageType has value 0, if any.
                Integer messageType = bundle.getInt("Type");

                // On Wi-Fi the realtime start mode is set without asking; on any other network
                // state the user chooses in ShowSelectNetView.
                if (messageType == IMAppManager.MessageType.SELECT_START_MODE.value()) {
                    switch(appManager.GetNetworkState(getApplicationContext())) {
                        case WIFI:
                            // 自動実行モードに設定
                            appManager.SetStartMode(IMAppManager.StartMode.REALTIME);
                            break;
                        default:
                            // 開始方法選択画面表示
                            ShowSelectNetView();
                            break;
                    }
                } else if (messageType == IMAppManager.MessageType.START_CERTIFICATION.value()) {
                    // Passing a null view makes btnSync_Click take its certification path instead
                    // of the download path.
                    btnSync_Click(null);

                } else if (messageType == IMAppManager.MessageType.SHOW_CONNECTION_CONFIGURATION.value()) {
                    // Opens a fresh instance of this same screen and finishes the current one.
                    startActivity(new Intent(getApplicationContext(), IMConnectionConfigurationActivity.class));
                    finish();
                } else if (messageType == IMAppManager.MessageType.SHOW_MONITORING_PAGE.value()) {
                    Intent intent;
                    intent = new Intent(getApplicationContext(), IMMonitoringActivity.class);
                    appManager.SetIsAutomaticExecuting(false);
                    startActivity(intent);
                    finish();
                } else if (messageType == IMAppManager.MessageType.SHOW_TREND_MONITORING.value()) {
                    Intent intent;
                    intent = new Intent(getApplicationContext(), IMTrendActivity.class);
                    startActivity(intent);
                    finish();
                } else if (messageType == IMAppManager.MessageType.SHOW_ALARM_HISTORY.value()) {
                    startActivity(new Intent(getApplicationContext(), IMAlarmHistroyActivity.class));
                    finish();
                } else if (messageType == IMAppManager.MessageType.START_DOWNLOADING.value()) {
                    // getInt gives 0 when the count is missing, which leaves the bar with a
                    // maximum of 0.
                    Integer totalFileCount = bundle.getInt("TotalFileCount");

                    ProgressBar prBar;
                    // Requires _msgDlg to be non-null with a content view carrying _defalutViewId
                    // and holding a view tagged "prograssReceive"; otherwise the lookup throws a
                    // NullPointerException.
                    prBar = (ProgressBar) _msgDlg.findViewById(_defalutViewId).findViewWithTag("prograssReceive");
                    prBar.setMax(totalFileCount);
                } else if (messageType == IMAppManager.MessageType.DOWNLOADING.value()) {

                    ProgressBar prBar;
                    prBar = (ProgressBar) _msgDlg.findViewById(_defalutViewId).findViewWithTag("prograssReceive");
                    // Each DOWNLOADING message advances the bar by one file, so with
                    // TotalFileCount 5 the bar is full after five messages.
                    prBar.incrementProgressBy(1);
                } else if (messageType == IMAppManager.MessageType.COMPLETE_DOWNLOAD.value()) {
                    String projectName = bundle.getString("ProjectName");
                    IMProjectManager projectManager = IMProjectManager.GetInstance();
                    // The downloaded project becomes the current project and this server is marked
                    // as the start project; btnSave_Click gets a null view, so it saves but keeps
                    // the screen open.
                    projectManager.SetCurrentProjectName(projectName);
                    _isStart = true;
                    btnSave_Click(null);
                } else if (messageType == IMAppManager.MessageType.SHOW_TOAST.value()) {
                    String message = bundle.getString("Message");
                    // Falls back to Toast.LENGTH_SHORT when the Bundle has no "Duration".
                    duration = bundle.getInt("Duration", Toast.LENGTH_SHORT);
                    Toast toast = Toast.makeText(getApplicationContext(), message, duration);
                    toast.show();
                } else if (messageType == IMAppManager.MessageType.SHOW_MESSAGE.value()) {
                    String message;
                    int messageId =  bundle.getInt("MessageId");
                    // -1 means there is no second resource ID; any other value shows the
                    // update-style dialog with both resource strings joined by CRLF.
                    int messageIdEtc =  bundle.getInt("MessageIdEtc", -1);
                    String messageOpt =  bundle.getString("MessageOpt");
                    Boolean isButtonEnable =  bundle.getBoolean("IsButtonEnable");

                    if (messageIdEtc != -1) {
                        message = String.format("%s\r\n%s", getString(messageId),  getString(messageIdEtc));
                        ShowMessageViewToUpdate(message);
                    } else {
                        // Without MessageIdEtc the second line is the free text MessageOpt;
                        // String.format prints "null" when that key is missing.
                        message = String.format("%s\r\n%s", getString(messageId),  messageOpt);
                        ShowMessageView(message, isButtonEnable);
                    }


                } else if (messageType == IMAppManager.MessageType.HIDE_MESSAGE.value()) {
                    HideMessageView();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 読み取り時のパスワードをクリア
        IMDownloadManager.GetInstance().SetTempPassword(null);

        // -1 means no server row is selected: the form is reset to defaults (empty text, port 0,
        // period 1, both boxes unchecked) and the database is not read.
        long currentServerItemId = IMAppManager.GetInstance().GetCurrentServerItemID();
        if (currentServerItemId == -1) {
            _txtAddress.setText("");
            _txtPort.setText("0");
            _txtPeriod.setText("1");
            _txtID.setText("");
            _txtPwd.setText("");
            _txtUserSubject.setText("");
            _chkClearSync.setChecked(false);
            _chkTagListMode.setChecked(false);
            return;
        }

        Cursor cursor= null;
        IMDBHandler dbHandler= null;

        try {
            // The selected row fills the form fields, and its name becomes the project manager's
            // current project.
            dbHandler= IMDBHandler.Open(this.getApplicationContext());
            cursor= dbHandler.Select(currentServerItemId);
            // An empty result leaves the form fields as they were.
            if (cursor.getCount() != 0) {

                IMProjectManager projectManager = IMProjectManager.GetInstance();

                String userSubject = cursor.getString(cursor.getColumnIndex("im_userSubject"));
                projectManager.SetCurrentProjectName(cursor.getString(cursor.getColumnIndex("im_name")));
                String address = cursor.getString(cursor.getColumnIndex("im_address"));
                Integer port = cursor.getInt(cursor.getColumnIndex("im_port"));
                Integer period = cursor.getInt(cursor.getColumnIndex("im_period"));
                String id = cursor.getString(cursor.getColumnIndex("im_id"));
                String password = cursor.getString(cursor.getColumnIndex("im_password"));
                String start = cursor.getString(cursor.getColumnIndex("im_start"));
                Integer useTagListMode = cursor.getInt(cursor.getColumnIndex("im_taglist"));

                _txtAddress.setText(address);
                _txtPort.setText(Integer.toString(port));
                _txtPeriod.setText(Integer.toString(period));
                _txtID.setText(id);
                _txtPwd.setText(password);
                _txtUserSubject.setText(userSubject);
                // The clear-sync box always starts unchecked, in both branches of onResume; it is
                // never restored from the row.
                _chkClearSync.setChecked(false);
                // Tag-list mode is stored as an int, and any nonzero value checks the box.
                _chkTagListMode.setChecked(useTagListMode != 0);
                // im_start holds 1 for the start project, as SelectWhereStartOn reads it, so a
                // save keeps the flag.
                _isStart = "1".equals(start);
            }
        } catch(Exception e){
            // A failure while reading is only logged; fields already set stay as they are.
            Log.d("cimon", e.getMessage());
        } finally {
            // Cursor and database are closed in finally, so they are released whether reading
            // succeeded or threw.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (dbHandler != null) {
                dbHandler.Close();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // スレッドを終了要求
        IMDownloadManager downloadManager = IMDownloadManager.GetInstance();
        // Asks the download manager to stop whatever it is running, since leaving this screen ends
        // the activity.
        downloadManager.terminate();

        // All fields are cleared and _HANDLER is set to null below, so after onPause no message
        // reaches this instance through the shared handler field.
        _txtAddress = null;
        _txtPort = null;
        _txtPeriod = null;
        _txtID = null;
        _txtPwd = null;
        _txtUserSubject = null;
        _chkClearSync = null;

        _isStart = null;
        if (_msgDlg != null) { _msgDlg.dismiss();
        }                        _msgDlg = null;
        _chkTagListMode = null;
        System.gc();
        IMAppManager._HANDLER = null;

        // アクティビティを終了する
        finish();
    }

    //オプションメニュー
    public boolean onCreateOptionsMenu(Menu menu) {
        // Creating the menu and handling taps are both delegated to the shared app manager.
        IMAppManager appManager = IMAppManager.GetInstance();
        return appManager.CreateOptionMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        IMAppManager appManager = IMAppManager.GetInstance();

        // このメソッドで各アイテムをタップした際の動作が決められる
        return appManager.SelectedOptionMenu(item);
    }


    /**
     * 登録ボタン クリックイベント処理
     * @param view
     */
    public void btnRegistered_Click(View view) {
        // After validation the form is saved with a null view, so the screen stays open, then
        // copied into an IMNetConf and run in REGIST mode on a new thread.
        if (this.CheckInputData()) {
            IMProjectManager projectManager = IMProjectManager.GetInstance();
            IMDownloadManager downloadManager = IMDownloadManager.GetInstance();
            btnSave_Click(null);

            IMNetConf netConf = new IMNetConf();
            netConf.setUserSubject(_txtUserSubject.getText().toString());
            // The project name comes from the project manager, as last set by onResume or a
            // completed download, not from a form field.
            netConf.setProjectName(projectManager.GetCurrentProjectName());
            netConf.setAddress(_txtAddress.getText().toString());
            netConf.setPort(Integer.parseInt(_txtPort.getText().toString()));
            netConf.setPeriod(Integer.parseInt(_txtPeriod.getText().toString()));
            netConf.setID(_txtID.getText().toString());
            netConf.setPassword(_txtPwd.getText().toString());
            netConf.setUseTagListMode(_chkTagListMode.isChecked());

            // The mode is set before ShowMessageView is called, because that method picks its
            // dialog title from the current mode.
            downloadManager.SetMode(IMDownloadManager.CommMode.REGIST);
            downloadManager.SetNetConf(netConf);

            // Registration shows the status dialog with OK enabled, unlike the sync paths, which
            // show it disabled and labelled as waiting.
            ShowMessageView(null, true);
            if (_chkClearSync.isChecked()) {
                // When Clear sync is ticked, the stored file info is cleared before the thread
                // starts.
                downloadManager.ClearFileInfo();
            }
            // 実行
            new Thread(downloadManager).start();
        }
    }

    /**
     * 同期ボタン クリックイベント処理
     * @param view
     */
    public void btnSync_Click(View view) {
        // Called from the Sync button with a real view it downloads; called with null, as the
        // START_CERTIFICATION message does, it authenticates.
        if (this.CheckInputData()) {
            IMProjectManager projectManager = IMProjectManager.GetInstance();
            IMDownloadManager downloadManager = IMDownloadManager.GetInstance();
            btnSave_Click(null);

            IMNetConf netConf = new IMNetConf();
            netConf.setUserSubject(_txtUserSubject.getText().toString());
            netConf.setProjectName(projectManager.GetCurrentProjectName());
            netConf.setAddress(_txtAddress.getText().toString());
            netConf.setPort(Integer.parseInt(_txtPort.getText().toString()));
            netConf.setPeriod(Integer.parseInt(_txtPeriod.getText().toString()));
            netConf.setID(_txtID.getText().toString());
            netConf.setPassword(_txtPwd.getText().toString());
            netConf.setUseTagListMode(_chkTagListMode.isChecked());

            // viewがNULLの場合はパスワード認証を行う
            if (view != null) {
                // Download path: the status dialog opens with OK disabled and labelled as waiting
                // while the thread runs.
                downloadManager.SetMode(IMDownloadManager.CommMode.DOWNLOAD);
                downloadManager.SetNetConf(netConf);

                ShowMessageView(null, false);
                if (_chkClearSync.isChecked()) {
                    downloadManager.ClearFileInfo();
                }
                // 実行
                new Thread(downloadManager).start();
            } else {
                // Certification mode is set first so that ShowMessageView titles its dialog as
                // certification, whether it is called here or from the password dialog's OK
                // button.
                downloadManager.SetMode(IMDownloadManager.CommMode.CERTIFICATION);

                String password = netConf.getPassword();
                String tmpPassword = downloadManager.GetTempPassword();
                // The prompt appears only when both the form password and the temporary password
                // are null or empty; for example an empty field with a temporary password already
                // set starts the thread at once.
                if ((password == null || password.length() <= 0) && (tmpPassword == null || tmpPassword.length() <= 0)) {
                    // パスワード認証入力画面を表示
                    ShowPasswordInputView(netConf);
                } else {
                    downloadManager.SetNetConf(netConf);

                    ShowMessageView(null, false);
                    // 実行
                    new Thread(downloadManager).start();
                }
            }
        }
    }

    /**
     * 保存ボタン クリックイベント処理
     * @param view
     */
    public void btnSave_Click(View view) {
        IMDBHandler dbHandler = null;

        try {
            // Nothing is written when validation fails; CheckInputData has already shown the error
            // in the status dialog.
            if (this.CheckInputData()) {
                IMProjectManager projectManager = IMProjectManager.GetInstance();
                dbHandler= IMDBHandler.Open(this.getApplicationContext());

                IMNetConf netConf = new IMNetConf();
                netConf.setUserSubject(_txtUserSubject.getText().toString());
                netConf.setProjectName(projectManager.GetCurrentProjectName());
                netConf.setAddress(_txtAddress.getText().toString());
                netConf.setPort(Integer.parseInt(_txtPort.getText().toString()));
                netConf.setPeriod(Integer.parseInt(_txtPeriod.getText().toString()));
                netConf.setID(_txtID.getText().toString());
                netConf.setPassword(_txtPwd.getText().toString());
                // _isStart is the one value saved here that does not come from the form.
                netConf.setStart(_isStart);
                netConf.setUseTagListMode(_chkTagListMode.isChecked());

                IMAppManager appManager = IMAppManager.GetInstance();
                long currentServerItemId = appManager.GetCurrentServerItemID();
                // A selected row is updated in place; otherwise a row is inserted and a positive
                // returned ID becomes the current server item, so a first save that returns 7
                // makes every later save update row 7.
                if (currentServerItemId != -1) {
                    dbHandler.Update(currentServerItemId, netConf);
                } else {
                    long result = dbHandler.Insert(netConf);
                    if (result > 0) {
                        appManager.SetCurrentServerItemID(result);
                    }
                }

                // クリックされた場合は画面を閉じる
                if (view != null) {
                    // アクティビティを終了する
                    finish();
                }

                // Close still runs after finish(), because finish only schedules the activity to
                // end and this method carries on.
                dbHandler.Close();
            }
        } catch(Exception e){
            // A failure is only logged and the database closed; the user sees no message.
            Log.d("cimon", e.getMessage());
            dbHandler.Close();
        }
    }

    /**
     * 削除ボタン クリックイベント処理
     * @param view
     */
    public void btnDelete_Click(View view) {
        IMDBHandler dbHandler = null;

        try {
            IMAppManager appManager = IMAppManager.GetInstance();
            dbHandler= IMDBHandler.Open(this.getApplicationContext());

            // Deletes the current row when one is selected and logs a result of -1; the screen is
            // finished in both cases.
            long currentServerItemId = appManager.GetCurrentServerItemID();
            long result = -1;
            if (currentServerItemId != -1) {
                result = dbHandler.Delete(currentServerItemId);
                if (result == -1) {
                    Log.d("cimon", Long.toString(result));
                }
            }

            // アクティビティを終了する
            finish();

            dbHandler.Close();
        } catch(Exception e){
            Log.d("cimon", e.getMessage());
            dbHandler.Close();
        }
    }

    /**
     * 入力値チェック処理
     */
    public Boolean CheckInputData() {
        // Checks address, port, period and ID in that order and shows only the first failing
        // field's message in the status dialog with OK enabled; returns true when all pass.
        // Password and user subject are not checked.
        Boolean result = true;

        String address = _txtAddress.getText().toString().trim();
        String port = _txtPort.getText().toString().trim();
        String period = _txtPeriod.getText().toString().trim();
        String id = _txtID.getText().toString().trim();
        // -1 and 0 are sentinels kept when parsing fails: port "abc" stays -1 and fails iPort < 0,
        // port "0" passes, and period "abc" or "0" fails iPeriod <= 0.
        int iPort = -1;
        int iPeriod = 0;
        String msg = null;

        try {
            // Parse failures are swallowed; the sentinel values carry the outcome into the checks
            // below.
            iPort = Integer.parseInt(port);
        } catch(Exception e){
        }

        try {
            iPeriod = Integer.parseInt(period);
        } catch(Exception e){
        }

        if (address.length() <= 0) {
            msg = getString(R.string.invalid_address);
            result = false;
        } else if (port.length() <= 0 || iPort < 0) {
            msg = getString(R.string.invalid_port);
            result = false;
        } else if (period.length() <= 0 || iPeriod <= 0) {
            msg = getString(R.string.invalid_period);
            result = false;
        } else if (id.length() <= 0) {
            msg = getString(R.string.invalid_id);
            result = false;
        }

        if (result == false) {
            this.ShowMessageView(msg, true);
        }

        return result;
    }

    public void ShowSelectNetView() {
        // Shows a dialog that cannot be cancelled, in which each button only sets the app
        // manager's start mode; the dialog is not kept in _msgDlg, so HideMessageView does not
        // close it.
        IMAppManager appManager = IMAppManager.GetInstance();

        View view = null;
        String massage = getString(R.string.not_be_wifi_mode_is_expensive);
        view = appManager.getMessageView(this.getApplicationContext(), massage);
        view.setBackgroundColor(Color.WHITE);

        String title = getString(R.string.monitoring_page);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.realtime_mode, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IMAppManager.GetInstance().SetStartMode(IMAppManager.StartMode.REALTIME);
                    }
                })
                .setNegativeButton(R.string.manual_mode, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IMAppManager.GetInstance().SetStartMode(IMAppManager.StartMode.MANUAL);
                    }
                });
        builder.show();
    }

    public void ShowMessageViewToUpdate(String message) {
        // Builds its own layout rather than using getMessageView, but gives it the same
        // "txtMessage" tag and _defalutViewId, so a later ShowMessageView call that finds this
        // dialog showing can update its text and OK button.
        LinearLayout baseLayout = new LinearLayout(this.getApplicationContext());
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        baseLayout.setPadding(10, 10, 10, 10);

        TextView txtMessage = new TextView(this.getApplicationContext());
        txtMessage.setTag("txtMessage");
        if (message != null) {
            txtMessage.setText(message);
        }
        baseLayout.addView(txtMessage);

        // ダイアログに表示するレイアウトのセットアップ
        baseLayout.setBackgroundColor(Color.WHITE);
        baseLayout.setId(_defalutViewId);

        // タイトルの設定
        String title = getString(R.string.download);

        //Dialogインスタンスを作成
        if (_msgDlg != null) {
            if (_msgDlg.isShowing()) {
                _msgDlg.dismiss();
            }
            _msgDlg = null;
        }

        _msgDlg = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(baseLayout)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                    // OK writes the download manager's file info and then stops it; Cancel only
                    // stops it.
                    public void onClick(DialogInterface dialog, int which) {
                        IMDownloadManager downloadManager = IMDownloadManager.GetInstance();

                        downloadManager.WriteFileInfo();
                        downloadManager.terminate();

                    }
                })
                .setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IMDownloadManager downloadManager = IMDownloadManager.GetInstance();
                        downloadManager.terminate();
                    }
                }).show();;
    }


    /**
     * メッセージ表示
     * @param message
     * @param isButtonEnable ボタンの有効化フラグ
     */
    public void ShowMessageView(String message, Boolean isButtonEnable) {
        IMAppManager appManager = IMAppManager.GetInstance();
        IMDownloadManager downloadManager = IMDownloadManager.GetInstance();
        View view = null;
        // The app manager's message view gets _defalutViewId so that handler messages can find it
        // inside the dialog; it is used only when a new dialog is built.
        view = appManager.getMessageView(this.getApplicationContext(), message);
        view.setBackgroundColor(Color.WHITE);
        view.setId(_defalutViewId);

        // タイトルの設定
        String title = "";
        // The title follows the download manager's mode: registering for REGIST, certified for
        // CERTIFICATION, download for anything else, so callers set the mode first.
        if (downloadManager.GetMode() == IMDownloadManager.CommMode.REGIST) {
            title = getString(R.string.registering_device);
        } else if (downloadManager.GetMode() == IMDownloadManager.CommMode.CERTIFICATION) {
            title = getString(R.string.certified);
        } else {
            title = getString(R.string.download);
        }

        // A dialog that is already showing is reused: only its text and OK button change, and the
        // title stays as first set. The lookup needs a view tagged "txtMessage" inside the content
        // view.
        if (_msgDlg != null && _msgDlg.isShowing()) {
            // メッセージ変更
            TextView txtMessage = (TextView)(_msgDlg.findViewById(_defalutViewId).findViewWithTag("txtMessage"));
            txtMessage.setText(message);

            // ボタン変更
            Button btnOK = (Button) _msgDlg.findViewById(android.R.id.button1);
            // Enabled, the button reads as ok; disabled, it reads as waiting.
            btnOK.setEnabled(isButtonEnable);
            if(isButtonEnable){
                btnOK.setText(getString(R.string.ok));
            }else{
                btnOK.setText(getString(R.string.waiting));
            }
        } else {
            //Dialogインスタンスを作成
            _msgDlg = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 何もしない
                        }
                    })
                    .setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops both the download manager and IMFepManager.
                            IMDownloadManager.GetInstance().terminate();
                            IMFepManager.GetInstance().terminate();
                        }
                    }).create();

            // AlertDialog creates its buttons only when shown, so the OK button's enabled state
            // and label are set in an OnShowListener instead of right after create().
            if (isButtonEnable) {
                _msgDlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setEnabled(true);
                        button.setText(getString(R.string.ok));
                    }
                });
            } else {
                _msgDlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setEnabled(false);
                        button.setText(getString(R.string.waiting));
                    }
                });
            }
            _msgDlg.show();
        }
    }

    /**
     * メッセージ非表示
     */
    public void HideMessageView() {
        // Does nothing when there is no dialog; otherwise it dismisses the dialog and clears the
        // field so that the next ShowMessageView builds a new one.
        if (_msgDlg != null) {
            _msgDlg.dismiss();
            _msgDlg = null;
        }
    }

    /**
     * パスワード認証メッセージの表示
     * @param netConf 接続情報
     */
    public void ShowPasswordInputView(final IMNetConf netConf) {
        IMAppManager appManager = IMAppManager.GetInstance();

        // The OK handler below reads the EditText tagged "PasswordValue" in this view, so
        // getPasswordInputView has to supply one.
        final View view = appManager.getPasswordInputView(this.getApplicationContext());
        view.setBackgroundColor(Color.WHITE);

        String title = getString(R.string.input_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText txtPassword = (EditText) view.findViewWithTag("PasswordValue");

                        // 同期を実行
                        IMDownloadManager downloadManager = IMDownloadManager.GetInstance();
                        // The typed text becomes the download manager's temporary password, not
                        // the saved one, and onResume clears it to null again; the CERTIFICATION
                        // mode was already set by btnSync_Click.
                        downloadManager.SetTempPassword(txtPassword.getText().toString());
                        downloadManager.SetNetConf(netConf);
                        ShowMessageView(null, false);
                        new Thread(downloadManager).start();

                    }
                })
                .setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                });
        builder.show();
    }
}
