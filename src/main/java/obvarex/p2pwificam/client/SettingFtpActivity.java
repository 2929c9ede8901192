/*
 * Loads a camera's FTP upload settings, lets the user edit them, and sends them back to the camera
 * or asks it to test them. onCreate resolves the camera from an intent index, shows a spinner,
 * registers for callbacks and requests the current FTP info. onMsg filters replies by camera id
 * and message id, fills the shared FtpBean and posts message codes to mHandler, which updates the
 * views. Text watchers copy every edit back into the same FtpBean, so setFtp sends whatever the
 * fields hold. A test sends the settings with the test flag set, then the runnable polls the
 * camera for the result every 3 s until a result arrives or the tick count runs out.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_FTP_INFO_RESP;

import obvarex.p2pipcam.bean.FtpBean;
import obvarex.p2pipcam.utils.LanguageUtil;

public class SettingFtpActivity extends BaseActivity implements
                  View.OnClickListener, CallbackService.IMsg {
    private final int FAIL = 0;
    private final int SUCCESS = 1;
    private final int PARAMS = 3;
    /**
     * Delay in milliseconds between runs of the polling runnable; it is never sent as a handler
     * message code, unlike its neighbours.
     */
    private final int TIMEOUT = 3 * 1000;
    private final int UPLOADTIMETOOLONG = 4;
    private ProgressDialog progressDialog = null;
    /**
     * Stays -1 when the intent carries no index, which leaves m_curCamObj null.
     */
    private int m_curIndex = -1;
    /**
     * When null, onCreate neither registers for callbacks nor requests the FTP info, so the form
     * stays empty.
     */
    private CamObj m_curCamObj = null;
    /**
     * Single model shared by the text watchers, onMsg and setFtp; each edit or camera reply
     * overwrites the matching property.
     */
    private FtpBean ftpBean = null;
    /**
     * Set when the camera's FTP info arrives, so the 10 s fallback in onCreate does not dismiss
     * the spinner again.
     */
    private boolean successFlag;
    private Button ftpOk = null;
    private ImageButton ftpCancel = null;
    private EditText editFtpServer = null;
    private EditText editFtpPort = null;
    private EditText editFtpUser = null;
    private EditText editFtpPwd = null;
    private EditText editFtpUploadInterval = null;
    private EditText EditdirectoryEntry = null;
    public TextView tvCameraName = null;
    /**
     * Number of polling ticks per test, 3 s apart; a query goes out only on ticks where the count
     * is a multiple of 3, so at 6 and at 3.
     */
    public static final int TEST_FTP_TOTAL_TIME = 6;

    /**
     * True while the password is shown as plain text; the touch handler flips it together with the
     * icon.
     */
    public boolean isShowOrHidePwd = false;
    
    @Override
    protected void onPause() {
        // Sets the transition animation on every pause, not only when the activity finishes.
        overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and only reads the intent, so the camera object is known
        // before any view or callback exists.
        getDataFromOther();
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingftp);
        // Must exist before setListener(), which attaches the back-key blocker to it. It stays up
        // until the PARAMS message cancels it, or for at most 10 s.
        progressDialog = new ProgressDialog(SettingFtpActivity.this, ProgressDialog.THEME_TRADITIONAL);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.ftp_getparams));
        progressDialog.show();
        // Fallback that closes the spinner after 10 s if no FTP info arrived; no error is shown in
        // that case.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!successFlag) {
                    progressDialog.dismiss();
                }
            }
        }, 10 * 1000);
        // Must exist before the watchers are attached and before the request is sent, since both
        // write into it.
        ftpBean = new FtpBean();
        findView();
        setListener();
        if (m_curCamObj != null) {
            // Registration comes before the request so the reply cannot arrive unheard.
            CallbackService.regIMsg(this);
            m_curCamObj.getFTPInfo();
        }
        test_ftp_btn = (Button)findViewById(R.id.test_ftp_btn);
        test_ftp_progressdialog = new ProgressDialog(SettingFtpActivity.this, ProgressDialog.THEME_TRADITIONAL);
        test_ftp_progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        test_ftp_progressdialog.setMessage(getString(R.string.test_ftp));
        test_ftp_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Marks the following SUCCESS or FAIL reply as belonging to a test, so mHandler
                // starts polling instead of closing the screen.
                isClickTestBtn = true;
                setFtp(1);
            }
        });
    }

    private void setListener() {
        this.ftpOk.setOnClickListener(this);
        this.ftpCancel.setOnClickListener(this);
        // One watcher per field, keyed by the field's view id so afterTextChanged knows which bean
        // property to set.
        MyTextWitch m = new MyTextWitch(R.id.ftp_edit_server);
        this.editFtpServer.addTextChangedListener(m);
        m = new MyTextWitch(R.id.ftp_edit_port);
        this.editFtpPort.addTextChangedListener(m);
        m = new MyTextWitch(R.id.ftp_edit_user);
        this.editFtpUser.addTextChangedListener(m);
        m = new MyTextWitch(R.id.ftp_edit_pwd);
        this.editFtpPwd.addTextChangedListener(m);
        m = new MyTextWitch(R.id.ftp_edit_upload_interval_time);
        this.editFtpUploadInterval.addTextChangedListener(m);
        m = new MyTextWitch(R.id.ftp_edit_directory_entry);
        this.EditdirectoryEntry.addTextChangedListener(m);
        
        // Swallows only the back key so the loading dialog cannot be dismissed by it; other keys
        // pass through.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Copies each field's text into ftpBean as it changes; it also fires when the PARAMS case
     * fills the fields, writing the loaded values back.
     */
    private class MyTextWitch implements TextWatcher {
        private int id;
        public MyTextWitch(int id) {
            this.id = id;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();

            switch (id) {
            case R.id.ftp_edit_server:
                ftpBean.setSvr_ftp(content);
                break;
            case R.id.ftp_edit_port:
                if (!TextUtils.isEmpty(content)) {
                    // Integer.parseInt throws on text that is not a whole int, such as a value
                    // above 2147483647; an empty field leaves the previous port in the bean.
                    int nPort = Integer.parseInt(content);
                    ftpBean.setPort(nPort);
                }

                break;
            case R.id.ftp_edit_user:
                ftpBean.setUser(content);
                break;
            case R.id.ftp_edit_pwd:
                ftpBean.setPwd(content);
                break;
            case R.id.ftp_edit_upload_interval_time:
                String UploadInterval = s.toString();
                if (!TextUtils.isEmpty(UploadInterval)) {
                    int uploadInterval = Integer.parseInt(UploadInterval);
                    // Example: typing 3601 shows the toast and posts UPLOADTIMETOOLONG, whose
                    // handler clears the field; that clearing re-enters this watcher with empty
                    // text and stores 0.
                    if(uploadInterval>3600){
                        mHandler.sendEmptyMessage(UPLOADTIMETOOLONG);
                        SettingFtpActivity.this.showToast(R.string.alerm_uploadinterval_toolong1);
                    }else{
                        ftpBean.setUpload_interval(uploadInterval);
                    }
                }else{
                    // An empty interval is stored as 0.
                    ftpBean.setUpload_interval(0);
                }
                break;
            case R.id.ftp_edit_directory_entry:
                ftpBean.setDir(content);
                break;

            default:
                break;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

    }

    private void findView() {
        this.ftpOk = (Button) findViewById(R.id.ftp_ok);
        this.ftpCancel = (ImageButton) findViewById(R.id.ftp_cancel);
        this.editFtpServer = (EditText) findViewById(R.id.ftp_edit_server);
        this.editFtpPort = (EditText) findViewById(R.id.ftp_edit_port);
        this.editFtpUser = (EditText) findViewById(R.id.ftp_edit_user);
        this.editFtpPwd = (EditText) findViewById(R.id.ftp_edit_pwd);
        this.editFtpUploadInterval = (EditText) findViewById(R.id.ftp_edit_upload_interval_time);
        this.EditdirectoryEntry = (EditText) findViewById(R.id.ftp_edit_directory_entry);
        this.tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
        TextView ftpTv = (TextView) findViewById(R.id.ftp_tv_pwd);
        
        // Tapping the right-hand icon toggles password visibility
        editFtpPwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editFtpPwd.getCompoundDrawables();
                // Index 2 of getCompoundDrawables is the right-hand drawable; with no icon the
                // touch is left to the EditText.
                Drawable d = editFtpPwd.getCompoundDrawables()[2];
                if (null == d)
                    return false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hit test for the icon: with width 400, right padding 10 and icon width 40,
                    // only a release at x above 350 toggles.
                    if (event.getX() > editFtpPwd.getWidth() - editFtpPwd.getPaddingRight() - d.getIntrinsicWidth()) {
                        // The placeholder is set as the left drawable in both states, so the
                        // layout does not shift when the icon swaps.
                        Drawable nullDrawable = getResources().getDrawable(R.drawable.null_placeholder);
                        nullDrawable.setBounds(0, 0, nullDrawable.getMinimumWidth(), nullDrawable.getMinimumHeight());
                        if (isShowOrHidePwd) {
                            Drawable d2 = getResources().getDrawable(R.drawable.passwd_off);
                            d2.setBounds(0, 0, d2.getMinimumWidth() + 20, d2.getMinimumHeight());
                            editFtpPwd.setCompoundDrawables(nullDrawable, null, d2, null);
                            editFtpPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            isShowOrHidePwd = false;
                        } else {
                            Drawable d2 = getResources().getDrawable(R.drawable.passwd_on);
                            d2.setBounds(0, 0, d2.getMinimumWidth() + 20, d2.getMinimumHeight());
                            editFtpPwd.setCompoundDrawables(nullDrawable, null, d2, null);
                            editFtpPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            isShowOrHidePwd = true;
                        }
                    }
                }
                // Returns false so the EditText still handles the touch for cursor placement and
                // the keyboard.
                return false;
            }


        });

        RelativeLayout camera_top = (RelativeLayout) this.findViewById(R.id.top);
        Bitmap viewBg = BitmapFactory.decodeResource(getResources(),R.drawable.top_bg);

        BitmapDrawable bd =new BitmapDrawable(viewBg);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);

        // Uses a smaller label size when the app language is French.
        if(LanguageUtil.isFr(this)){
            ftpTv.setTextSize(12);
        }

    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.ftp_ok:
            // Saves without testing; a SUCCESS reply then closes the screen.
            setFtp(0);
            break;
        case R.id.ftp_cancel:
            finish();
            break;
        default:
            break;
        }
    }
    
    /**
     * is_test is passed straight to the camera: 0 saves, 1 saves and starts a test.
     */
    private void setFtp(int is_test) {
        // Nothing is sent while the bean has no directory, which depends on the camera reply or
        // the directory field.
        if (ftpBean == null || ftpBean.getDir() == null) {
            return;
        }
        String ftpDir = ftpBean.getDir().toString();
        if (ftpDir == null || ftpDir.isEmpty()) {
            // An empty directory is sent as the root path "/".
            ftpDir = "/";
        }
        int nPort = ftpBean.getPort();
        System.out.println("editFtpPort.getText().toString()" + editFtpPort.getText().toString());
        // User names containing & or ' are refused; clearing isClickTestBtn keeps a later reply
        // from being treated as a test result.
        if (!ConfigureWifiActivity.containsString(ftpBean.getUser(),"&") && !ConfigureWifiActivity.containsString(ftpBean.getUser(),"'")) {

        } else {
            Toast.makeText(SettingFtpActivity.this, getResources().getString(R.string.camera_user)+" "+getResources().getString(R.string.input_limit) +": '   & ", Toast.LENGTH_LONG).show();
            isClickTestBtn = false;
            return;
        }

        if (!ConfigureWifiActivity.containsString(ftpBean.getPwd(),"&") && !ConfigureWifiActivity.containsString(ftpBean.getPwd(),"'")) {

        } else {
            Toast.makeText(SettingFtpActivity.this, getResources().getString(R.string.camera_pwd)+" "+getResources().getString(R.string.input_limit)+": '   & ", Toast.LENGTH_LONG).show();
            isClickTestBtn = false;
            return;
        }
        // An empty port field falls back to the default FTP port
        if (editFtpPort.getText().toString() == null || editFtpPort
                .getText().toString().equals("")) {
            nPort = 21;
        }
        // All string settings must be non-null; otherwise nothing is sent and no message is shown.
        if (m_curCamObj != null && ftpBean != null && ftpBean.getSvr_ftp () !=null && ftpBean.getUser() !=null && ftpBean.getPwd() !=null && ftpDir != null) {
            // The outcome arrives later as a message with id 355 in onMsg; nRet is only logged.
            int nRet = m_curCamObj.setFTPInfo(ftpBean.getSvr_ftp(),
            		ftpBean.getUser(), ftpBean.getPwd(), ftpDir, nPort, ftpBean.getMode(), ftpBean.getUpload_interval(), is_test,ftpBean.getHastestfunction());
            // The password is masked in the log line.
            System.out.println("SettingFtpActivity ftpBean.getSvr_ftp()="
            		+ ftpBean.getSvr_ftp() + ",nPort=" + nPort + ",ftpBean.getUser()="
            		+ ftpBean.getUser() + ",ftpBean.getPwd()=" + "***"
                    + ",strDir=" + ftpDir + ",ftpBean.getMode()="
                    + ftpBean.getMode() + ",nRet=" + nRet);
        }
    }
    private void getDataFromOther() {
        // Requires both a non-negative index and a non-empty shared camera list before a camera is
        // taken.
        m_curIndex = getIntent().getIntExtra("camobj_index", -1);
        if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
            m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
        }
    }

    /**
     * Receives the codes posted by onMsg, the watchers and the runnable, and does all view updates
     * and toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case FAIL:
                // The same FAIL reply reads as a failed save or a failed test, depending on which
                // button sent it.
                if (!isClickTestBtn){
                    SettingFtpActivity.this.showToast(R.string.ftp_setting_failed);
                } else {
                    SettingFtpActivity.this.showToast(getResources().getString(R.string.ftp_test_fail));
                }
                isClickTestBtn = false;
                break;
            case SUCCESS:
                // A normal save reports success and closes; a test save instead starts polling for
                // the test result.
                if (!isClickTestBtn){
                    SettingFtpActivity.this.showToast(R.string.ftp_setting_success);
                    finish();
                } else {
                    mHandler.post(runnable);
                }
                isClickTestBtn = false;
                break;
            // Stops polling and resets the tick count so the next test gets a full set of ticks.
            case TEST_FTP_SUCCESS:
                if (test_ftp_progressdialog.isShowing()) {
                    test_ftp_progressdialog.cancel();
                }
                mHandler.removeCallbacks(runnable);
                count = TEST_FTP_TOTAL_TIME;
                showToast(R.string.ftp_test_success);
                break;
            case TEST_FTP_FAIL:
                if (test_ftp_progressdialog.isShowing()) {
                    test_ftp_progressdialog.cancel();
                }
                mHandler.removeCallbacks(runnable);
                SettingFtpActivity.this.showToast(R.string.ftp_test_fail);
                count = TEST_FTP_TOTAL_TIME;
            break;
            case PARAMS:
                // Setting the flag keeps the 10 s fallback from acting after the info has arrived.
                successFlag = true;
                progressDialog.cancel();
                editFtpServer.setText(ftpBean.getSvr_ftp());
                // A port of 0 is shown as "0" rather than left empty.
                editFtpPort.setText(ftpBean.getPort() + "");
                editFtpUser.setText(ftpBean.getUser());
                editFtpPwd.setText(ftpBean.getPwd());
                editFtpUploadInterval.setText(ftpBean.getUpload_interval()+ "");
                EditdirectoryEntry.setText(ftpBean.getDir());
                // The test button appears only when the camera reports a value of 1 for its test
                // function.
                if (ftpBean.getHastestfunction()==1){
                    test_ftp_btn.setVisibility(View.VISIBLE);
                } else {
                    test_ftp_btn.setVisibility(View.GONE);
                }
                break;
            case UPLOADTIMETOOLONG:
                // Clearing the field fires its watcher with empty text, which stores an interval
                // of 0.
                editFtpUploadInterval.setText("");
                break;
            case TESTING_RESULT:
                // A still-testing reply refills the tick count to 6, so each such reply buys
                // another full round of polls.
                count = TEST_FTP_TOTAL_TIME;
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops callbacks from reaching this activity after it is destroyed, and ends an FTP test's
        // polling.
        CallbackService.unregIMsg(this);
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onMsg(String did, int pid, byte[] pbMsg, int nMsgLen, int param) {
        // Drops messages for other cameras and messages with no camera id.
        if (did == null || !m_curCamObj.getDid().equals(did)) {
            return;
        }
        // Reply to getFTPInfo; the upload interval is set to 5 here rather than taken from the
        // reply.
        if (pid == 353) {
            MSG_GET_FTP_INFO_RESP resp = new MSG_GET_FTP_INFO_RESP(pbMsg);
            ftpBean.setSvr_ftp(resp.getFTPSvr());
            ftpBean.setUpload_interval(5);
            ftpBean.setUser(resp.getUser());
            ftpBean.setPwd(resp.getPwd());
            ftpBean.setPort(resp.getnPort());
            ftpBean.setDir(resp.getDir());
            ftpBean.setMode(resp.getnMode());
            ftpBean.setTestwhensetting(resp.getnTestWhenSetting());
            ftpBean.setHastestfunction(resp.getnHastestFunction());

            // The bean is filled here and the views are updated later by mHandler under PARAMS.
            mHandler.sendEmptyMessage(PARAMS);
        }
        // Reply to setFTPInfo: a first byte of 0 means the camera accepted the settings, anything
        // else counts as failure.
        if (pid == 355 && pbMsg != null ) {
            if (pbMsg[0] == 0) {
                mHandler.sendEmptyMessage(SUCCESS);
            } else {
                mHandler.sendEmptyMessage(FAIL);
            }
        }
        if(pid == 357 && pbMsg!= null){
            // FTP test result: 0 success, 1/2/3 failure, 4 still testing
            System.out.println("SettingFtpActivity pMsg[0] test=" + pbMsg[0]);
            // First-byte values other than 0 to 4 post nothing, so polling continues.
            if(pbMsg[0] == 0 ){
                mHandler.sendEmptyMessage(TEST_FTP_SUCCESS);
            }else if(pbMsg[0] == 4){
                mHandler.sendEmptyMessage(TESTING_RESULT);
            }else if(pbMsg[0] == 1 || pbMsg[0] ==2 || pbMsg[0] ==3){
                mHandler.sendEmptyMessage(TEST_FTP_FAIL);
            }

        }

    }
    
    public Button test_ftp_btn = null;
    /**
     * Spinner shown by the polling runnable and closed by a test result or when the ticks run out.
     */
    public ProgressDialog test_ftp_progressdialog = null;
    
    private final int TEST_FTP_SUCCESS = 5;
    private final int TEST_FTP_FAIL = 6;
    private final int TESTING_RESULT = 7;

    /**
     * True from a test button press until the next SUCCESS or FAIL reply, or a rejected user name
     * or password.
     */
    public boolean isClickTestBtn = false;

    /**
     * Remaining polling ticks for the current test; reset to the total by every exit path and by
     * still-testing replies.
     */
    public int count = TEST_FTP_TOTAL_TIME;
    // Polls the camera for the FTP test result until it answers or the attempts run out
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Shown on every tick, so the spinner reappears even if it was cancelled while polling
            // went on.
            test_ftp_progressdialog.show();
            if (test_ftp_progressdialog != null) {
                if (test_ftp_progressdialog.isShowing()) {
                    test_ftp_progressdialog.setCanceledOnTouchOutside(false);
                }
            }
            // Trace: ticks run at count 6, 5, 4, 3, 2 and 1, and getTestFTP is sent only at 6 and
            // 3.
            if (count % 3 == 0) {
                int nRet = m_curCamObj.getTestFTP();
                System.out.println("SettingFtpActivity pMsg[0] nRet=" + nRet);
            }
            // The next tick is scheduled before the count is checked; removeCallbacks below
            // withdraws that post once the count reaches 0.
            mHandler.postDelayed(runnable, TIMEOUT);
            count--;
            // After the sixth tick, about 15 s after the first, a still-showing spinner is closed,
            // the count is reset and the test is reported as failed.
            if (count <= 0) {
                if (test_ftp_progressdialog != null) {
                    if (test_ftp_progressdialog.isShowing()) {
                        test_ftp_progressdialog.cancel();
                        mHandler.removeCallbacks(runnable);
                        count = TEST_FTP_TOTAL_TIME;
                    }
                }
                SettingFtpActivity.this.showToast(R.string.ftp_test_fail); 
            }
        }
    };
}
