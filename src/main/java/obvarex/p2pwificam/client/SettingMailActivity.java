/*
 * Shows a form for a camera's alarm mail settings: it reads them from the camera, lets the user
 * edit them, and writes them back. onCreate picks the camera by intent index, shows a blocking
 * spinner, registers for callbacks and asks the camera for its mail info. onMsg parses the reply
 * into one shared MailBean and posts PARAMS to mHandler, which fills the fields on the UI thread.
 * From then on each field's MyTextWitch copies its text into that same bean, and two pop-up lists
 * set the server and the security mode. setMail checks the bean for forbidden characters and sends
 * it, and the camera's write result comes back through onMsg as SUCCESS or FAIL.
 */
package obvarex.p2pwificam.client;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CallbackService.IMsg;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_EMAIL_INFO_RESP;

import obvarex.p2pipcam.bean.MailBean;
import obvarex.p2pipcam.utils.LanguageUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Handler below is an anonymous inner class that holds a reference to the activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class SettingMailActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, OnTouchListener, IMsg 
{
	/**
	 * Message codes that onMsg posts to mHandler. PARAMS carries no data of its own; the values
	 * travel in mailBean.
	 */
	private final int FAIL = 0x00;
	private final int SUCCESS = 0x01;
	private final int PARAMS = 0x03;
	/**
	 * Filled from the chosen camera in getDataFromOther and used in setMail to build the subject
	 * "Alarm:" plus this name. It stays empty when no camera was found.
	 */
	public String cameraName = "";
	private EditText editSender = null, editSmtpServer = null, editSmtpPort = null, editSSL = null, editReceiver1 = null;
	private EditText editReceiver2 = null, editReceiver3 = null, editReceiver4 = null;	
	private ImageButton imgBtnSmtpServerDown = null, imgBtnSSLDown = null;
	private CheckBox cbxCheck = null;
	private View cbxView = null;	
	/**
	 * The single working copy of the settings, shared by onMsg, the text watchers, the pop-up
	 * choices and setMail.
	 */
	private MailBean mailBean = null;
	private EditText editSmtpUser = null, editSmtpPwd = null;
	private PopupWindow smtpPopWindow = null;
	private PopupWindow sslPopWindow = null;
	/**
	 * Set once the camera's settings have arrived; runnable reads it to decide whether the spinner
	 * still needs closing.
	 */
	private boolean successFlag = false;
	private ProgressDialog progressDialog = null;
	public TextView tvCameraName = null;
	/**
	 * -1 means no index came with the intent, and m_curCamObj then stays null.
	 */
	private int m_curIndex = -1;
	/**
	 * Camera taken from the shared list in IpcamClientActivity. While it is null, no request is
	 * sent in onCreate and setMail sends nothing.
	 */
	private CamObj m_curCamObj = null;
	private Button btnOk = null;
	private ImageButton btnCancel = null;
	
	@Override
	protected void onPause() {
		
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);//退出动画
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before the request below, so that m_curCamObj and cameraName are already set.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingmail);
		
		// The spinner blocks the form until the camera's settings arrive. PARAMS cancels it, or
		// runnable after 10 s, and the back key is swallowed in setListener.
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.mail_getparams));
		progressDialog.show();
		mHandler.postDelayed(runnable, 10000);
		
		// findView must come first, because setListener attaches to the views it looks up and to
		// the progressDialog created above.
		findView();
		setListener();
		mailBean = new MailBean();
		if (null != m_curCamObj )
		{
			// Registration comes before getEmailInfo so that onMsg is hooked up before any reply
			// can arrive; onDestroy unregisters.
			CallbackService.regIMsg(this);
			m_curCamObj.getEmailInfo();
			
		}	
	}
	
	private void getDataFromOther() {
		m_curIndex =  getIntent().getIntExtra("camobj_index", -1);
		// Both a non-negative index and a non-empty list are needed; otherwise m_curCamObj stays
		// null.
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}	
		if (null != m_curCamObj) {
			cameraName =m_curCamObj.getName();
		}
	    
	}
	private void findView() 
	{
		editSender = (EditText) findViewById(R.id.mail_edit_sender);
		editSmtpServer = (EditText) findViewById(R.id.mail_edit_smtp_server);
		editSmtpPort = (EditText) findViewById(R.id.mail_edit_smtp_port);
		editSmtpUser = (EditText) findViewById(R.id.mail_edit_smtp_user);
		editSmtpPwd = (EditText) findViewById(R.id.mail_edit_smtp_pwd);
		// Toggles password visibility when a touch ends on the field's right-hand compound
		// drawable.
		editSmtpPwd.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editSmtpPwd.getCompoundDrawables();
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
				// drawable. Without one, the touch is left to the EditText.
				Drawable right = editSmtpPwd.getCompoundDrawables()[2];
	            if (right == null) {
	                return false;
	            }
	            // Only the finger-up event toggles, so one tap flips the state once instead of
	            // twice.
	            if (event.getAction() != MotionEvent.ACTION_UP) {
	                return false;
	            }
	            /**
	             *如果触屏位置的X坐标 大于 输入内容框的宽度-左右填充--右侧图片的宽度，那么就表示是点击到了显示登录密码的图标
	             */
	            if (event.getX() > editSmtpPwd.getWidth() - editSmtpPwd.getPaddingRight()  - right.getIntrinsicWidth()) {
	            	// The placeholder is set as the left drawable in both branches, so the left
	            	// side stays the same whichever icon is shown.
	            	Drawable nullDrawable = getResources().getDrawable(
							R.drawable.null_placeholder);
	            	nullDrawable.setBounds(0, 0, nullDrawable.getMinimumWidth(),nullDrawable.getMinimumHeight());
	                // True means the password is currently visible, so this branch hides it again
	                // and shows the passwd_off icon.
	                if (isShowOrHidePwd) {
						/**
						 * 显示密码指示图标
						 */
						Drawable rightImage = getResources().getDrawable(
								R.drawable.passwd_off);
						// The icon is given bounds 20 wider than its minimum width. The hit test
						// above still uses its intrinsic width.
						rightImage.setBounds(0, 0, rightImage.getMinimumWidth() + 20,
								rightImage.getMinimumHeight());
						editSmtpPwd.setCompoundDrawables(nullDrawable, null,
								rightImage, null);
						/**
						 * 设置输入的密码不可见
						 */
						editSmtpPwd
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						isShowOrHidePwd = false;
					} else {
						/**
						 * 显示密码指示图标
						 */
						Drawable rightImage = getResources().getDrawable(
								R.drawable.passwd_on);
						rightImage.setBounds(0, 0, rightImage.getMinimumWidth() + 20,
								rightImage.getMinimumHeight());
						editSmtpPwd.setCompoundDrawables(nullDrawable, null,
								rightImage, null);
						/**
						 * 设置输入的密码可见
						 */
						editSmtpPwd
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
						isShowOrHidePwd = true;
					}
					// Returning false leaves the touch to the EditText, so it still takes focus
					// and places the cursor.
					return false;
	            }
	            return false;
			}
		});
		
		TextView tvSmtpServer = (TextView) findViewById(R.id.mail_tv_smtp_server);
		TextView tvSmtpPwd = (TextView) findViewById(R.id.mail_tv_smtp_pwd);
		editReceiver1 = (EditText) findViewById(R.id.mail_edit_receiver1);
		editReceiver2 = (EditText) findViewById(R.id.mail_edit_receiver2);
		editReceiver3 = (EditText) findViewById(R.id.mail_edit_receiver3);
		editReceiver4 = (EditText) findViewById(R.id.mail_edit_receiver4);
		editSSL = (EditText) findViewById(R.id.mail_edit_ssl);		
		imgBtnSmtpServerDown = (ImageButton) findViewById(R.id.mail_img_smtp_down);
		imgBtnSSLDown = (ImageButton) findViewById(R.id.mail_img_ssl_down);		
		cbxCheck = (CheckBox) findViewById(R.id.mail_cbx_check);
		cbxView = findViewById(R.id.mail_check_view);
		btnOk = (Button) findViewById(R.id.mail_ok);
		btnCancel = (ImageButton) findViewById(R.id.mail_cancel);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		// When the language is French, these two labels are set to 10 sp.
		if (LanguageUtil.isFr(this))
		{
			tvSmtpServer.setTextSize(10.0f);
			tvSmtpPwd.setTextSize(10.0f);
		}

		//对拖动条监听
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Any touch on the scroll view closes an open pop-up list through onTouch.
		scrollView.setOnTouchListener(this);
	
			Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
			BitmapDrawable drawable = new BitmapDrawable(mBitmap);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			drawable.setDither(true);
	}
	private void setListener() 
	{
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		imgBtnSmtpServerDown.setOnClickListener(this);
		imgBtnSSLDown.setOnClickListener(this);		
		cbxCheck.setOnCheckedChangeListener(this);
		// Tapping the SSL field opens the same list as its arrow button.
		editSSL.setOnClickListener(this);
		// Each watcher is keyed by its view id, so afterTextChanged knows which mailBean field to
		// set.
		MyTextWitch editReceiver1Witch = new MyTextWitch(R.id.mail_edit_receiver1);
		editReceiver1.addTextChangedListener(editReceiver1Witch);
		MyTextWitch editReceiver2Witch = new MyTextWitch(R.id.mail_edit_receiver2);
		editReceiver2.addTextChangedListener(editReceiver2Witch);
		MyTextWitch editReceiver3Witch = new MyTextWitch(R.id.mail_edit_receiver3);
		editReceiver3.addTextChangedListener(editReceiver3Witch);
		MyTextWitch editReceiver4Witch = new MyTextWitch(R.id.mail_edit_receiver4);
		editReceiver4.addTextChangedListener(editReceiver4Witch);
		MyTextWitch editSenderWitch = new MyTextWitch(R.id.mail_edit_sender);
		editSender.addTextChangedListener(editSenderWitch);
		MyTextWitch editSmtpPortWitch = new MyTextWitch(R.id.mail_edit_smtp_port);
		editSmtpPort.addTextChangedListener(editSmtpPortWitch);
		MyTextWitch editSmtpUserWitch = new MyTextWitch(R.id.mail_edit_smtp_user);
		editSmtpUser.addTextChangedListener(editSmtpUserWitch);
		
		MyTextWitch editSmtpPwdWitch = new MyTextWitch(R.id.mail_edit_smtp_pwd);
		editSmtpPwd.addTextChangedListener(editSmtpPwdWitch);
		MyTextWitch editSmtpServerWitch = new MyTextWitch(R.id.mail_edit_smtp_server);
		editSmtpServer.addTextChangedListener(editSmtpServerWitch);
		// The dialog is shown before this listener is attached, but that happens within the same
		// onCreate, before any key can reach it.
		progressDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key keeps the loading dialog up until the settings arrive or
				// runnable closes it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		
	}
	/**
	 * False means the next tap on the icon will reveal the password; the touch listener flips it
	 * on each toggle.
	 */
	public boolean isShowOrHidePwd = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) 
	{
		// One switch serves the form buttons and every item in both pop-up lists, since each of
		// them registers this activity as its listener.
		switch (v.getId()) {
		case R.id.mail_edit_ssl:
		case R.id.mail_img_ssl_down:
			// A second tap while the list is open does nothing, so two windows never stack up.
			if (null != sslPopWindow && sslPopWindow.isShowing())
			{
				return;
			}
			showSslPopWindow();
			break;
		case R.id.mail_img_smtp_down:
			if (null != smtpPopWindow && smtpPopWindow.isShowing())
			{
				return;
			}
			showSmtpPopWindow();
			break;
		// The codes set here (SSL 1, NONE 0, TLS 2) match how mHandler maps the camera's value
		// back to text. editSSL has no watcher, so mailBean must be set directly.
		case R.id.mail_ssl_ssl:
			sslPopWindow.dismiss();
			mailBean.setSsl(1);
			editSSL.setText("SSL");
			break;
		case R.id.mail_ssl_none:
			sslPopWindow.dismiss();
			mailBean.setSsl(0);
			editSSL.setText("NONE");
			break;
		case R.id.mail_ssl_tsl:
			sslPopWindow.dismiss();
			mailBean.setSsl(2);
			editSSL.setText("TLS");
			break;
		// Sends whatever mailBean holds; the screen closes only after the camera reports success.
		case R.id.mail_ok:
			setMail();
			break;
		case R.id.mail_cancel:
			finish();
			break;
		// Each provider entry closes the list and writes its server string into mailBean and into
		// the field. The field's watcher then stores the same value again.
		case R.id.mail_alias_163:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_163));
			editSmtpServer.setText(R.string.mail_163);
			break;
		case R.id.mail_alias_aim:
			smtpPopWindow.dismiss();	
			mailBean.setSvr(getResources()
					.getString(R.string.mail_aim_com));
			editSmtpServer.setText(R.string.mail_aim_com);
			break;
		case R.id.mail_alias_aol:
			smtpPopWindow.dismiss();		
			mailBean.setSvr(getResources()
					.getString(R.string.mail_aol_com));
			editSmtpServer.setText(R.string.mail_aol_com);
			break;
		case R.id.mail_alias_att:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_att_com));
			editSmtpServer.setText(R.string.mail_att_com);
			break;
		case R.id.mail_alias_cox:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_cox_com));
			editSmtpServer.setText(R.string.mail_cox_com);
			break;
		case R.id.mail_alias_century:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_centurylink_com));
			editSmtpServer.setText(R.string.mail_centurylink_com);
			break;
		case R.id.mail_alias_comcast:	
			smtpPopWindow.dismiss();		
			mailBean.setSvr(getResources()
					.getString(R.string.mail__comcast_com));
			editSmtpServer.setText(R.string.mail__comcast_com);
			break;
		case R.id.mail_alias_gmx:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_gmx_com));
			editSmtpServer.setText(R.string.mail_gmx_com);
			break;
		case R.id.mail_alias_gmail:
			smtpPopWindow.dismiss();	
			mailBean.setSvr(getResources()
					.getString(R.string.mail_gmail));
			editSmtpServer.setText(R.string.mail_gmail);
			break;
		// This entry and the later mail_alias_live entry both set the same server string.
		case R.id.mail_alias_hotmail:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_outlook_com));
			editSmtpServer.setText(R.string.mail_outlook_com);
			break;
		case R.id.mail_alias_inte:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_integrity_com));
			editSmtpServer.setText(R.string.mail_integrity_com);
			break;
		case R.id.mail_alias_icloud:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_mailme_com));
			editSmtpServer.setText(R.string.mail_mailme_com);
			break;
		case R.id.mail_alias_live:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_outlook_com));
			editSmtpServer.setText(R.string.mail_outlook_com);
			break;
		case R.id.mail_alias_me:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_me_com));
			editSmtpServer.setText(R.string.mail_me_com);
			break;
		case R.id.mail_alias_mac:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_mac_com));
			editSmtpServer.setText(R.string.mail_mac_com);
			break;
		case R.id.mail_alias_outlook:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_office365_com));
			editSmtpServer.setText(R.string.mail_office365_com);
			break;
		case R.id.mail_alias_qq:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_qq));
			editSmtpServer.setText(R.string.mail_qq);
			break;
		case R.id.mail_alias_sohu:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_sohu));
			editSmtpServer.setText(R.string.mail_sohu);
			break;			
		case R.id.mail_alias_ver:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_verizon_com));
			editSmtpServer.setText(R.string.mail_verizon_com);
			break;
		case R.id.mail_alias_yaho:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_yahoo_com));
			editSmtpServer.setText(R.string.mail_yahoo_com);
			break;
		case R.id.mail_alias_zoho:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_zoho_com));
			editSmtpServer.setText(R.string.mail_zoho_com);
			break;	
		case R.id.mail_alias_zit:
			smtpPopWindow.dismiss();
			mailBean.setSvr(getResources()
					.getString(R.string.mail_zitomedia_com));
			editSmtpServer.setText(R.string.mail_zitomedia_com);
			break;	
		}
	}
	
	 /**
	  * Returns the first run of decimal digits in content, for example "a12b34" gives "12". With
	  * no digits it returns the empty string.
	  */
	 public static String getNumbers(String content) {
		  Pattern pattern = Pattern.compile("\\d+");
		  Matcher matcher = pattern.matcher(content);
		  if (matcher.find()) {
		   return matcher.group(0);
		  }
		  return "";
		 }
	private void setMail() 
	{
		// With authentication unchecked the camera is sent empty user and password strings,
		// whatever the fields still show; checked, it is sent what they show.
		if (!mailBean.isChecked())
		{
			mailBean.setUser("");
			mailBean.setPwd("");
		}
		else
		{
			mailBean.setUser(editSmtpUser.getText().toString());
			mailBean.setPwd(editSmtpPwd.getText().toString());
		}
		if (null != mailBean)
		{
			// '&' and '\'' are not accepted in any mail field
			if (!ConfigureWifiActivity.containsString(mailBean.getPwd(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getPwd(),"'")
					&& !ConfigureWifiActivity.containsString(mailBean.getSvr(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getSvr(),"'")
					&& !ConfigureWifiActivity.containsString(mailBean.getSender(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getSender(),"'")
					&& !ConfigureWifiActivity.containsString(mailBean.getUser(),"&")    && !ConfigureWifiActivity.containsString(mailBean.getUser(),"'")
					&& !ConfigureWifiActivity.containsString(mailBean.getReceiver1(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getReceiver1(),"'") 
					&& !ConfigureWifiActivity.containsString(mailBean.getReceiver2(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getReceiver2(),"'") 
					&& !ConfigureWifiActivity.containsString(mailBean.getReceiver3(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getReceiver3(),"'") 
					&& !ConfigureWifiActivity.containsString(mailBean.getReceiver4(),"&")  && !ConfigureWifiActivity.containsString(mailBean.getReceiver4(),"'") ) {
			
			// Port and SSL code come straight from mailBean, and the subject is "Alarm:" plus
			// cameraName. The camera's reply arrives in onMsg and decides between SUCCESS and
			// FAIL.
			if (m_curCamObj != null) {
				m_curCamObj.setEmailInfo(mailBean.getSvr(), mailBean.getUser(),
						mailBean.getPwd(), mailBean.getSender(), mailBean.getReceiver1(),
						mailBean.getReceiver2(), mailBean.getReceiver3(),mailBean.getReceiver4(),"Alarm:"+ cameraName,
						mailBean.getPort(), mailBean.getSsl(), "Alarm");
			}
		}else {
			// The toast adds the two forbidden characters after the localized limit message.
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.input_limit)+": '   & " , Toast.LENGTH_LONG).show();
		}
		}
	}
	
	/**
	 * A new window is built on each call. It is 160 px wide and shifted 160 px left of the arrow
	 * button, so its right edge lines up with the button's left edge.
	 */
	private void showSslPopWindow()
	{
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.settingmail_ssl_popwindow, null);
		TextView mailSsl = (TextView) contentView.findViewById(R.id.mail_ssl_ssl);
		TextView mailNone = (TextView) contentView.findViewById(R.id.mail_ssl_none);
		TextView mailTsl = (TextView) contentView.findViewById(R.id.mail_ssl_tsl);
		
		mailSsl.setOnClickListener(this);
		mailNone.setOnClickListener(this);
		mailTsl.setOnClickListener(this);
		// The width is in pixels, so the window does not scale with screen density.
		sslPopWindow = new PopupWindow(contentView, 160, LayoutParams.WRAP_CONTENT);
		sslPopWindow.showAsDropDown(imgBtnSSLDown, -160, 4);
	}
	
	/**
	 * Builds the provider list and routes every entry to onClick, which fills in the matching
	 * server.
	 */
	private void showSmtpPopWindow()
	{
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.settingmail_smtp_popwindow, null);
		TextView mailGmail = (TextView) contentView.findViewById(R.id.mail_alias_gmail);
		TextView mailYaho = (TextView) contentView.findViewById(R.id.mail_alias_yaho);
		TextView mailHotmail = (TextView) contentView.findViewById(R.id.mail_alias_hotmail);
		TextView mailLive = (TextView) contentView.findViewById(R.id.mail_alias_live);
		TextView mailOutlook = (TextView) contentView.findViewById(R.id.mail_alias_outlook);
		TextView mailIcloud = (TextView) contentView.findViewById(R.id.mail_alias_icloud);
		TextView mailMe = (TextView) contentView.findViewById(R.id.mail_alias_me);
		TextView mailMac = (TextView) contentView.findViewById(R.id.mail_alias_mac);
		TextView mailAim = (TextView) contentView.findViewById(R.id.mail_alias_aim);
		TextView mailAol = (TextView) contentView.findViewById(R.id.mail_alias_aol);
		TextView mailAtt = (TextView) contentView.findViewById(R.id.mail_alias_att);
		TextView mailCox = (TextView) contentView.findViewById(R.id.mail_alias_cox);
		TextView mailCentury = (TextView) contentView.findViewById(R.id.mail_alias_century);
		TextView mailComcast = (TextView) contentView.findViewById(R.id.mail_alias_comcast);
		TextView mailGmx = (TextView) contentView.findViewById(R.id.mail_alias_gmx);
		TextView mailInte = (TextView) contentView.findViewById(R.id.mail_alias_inte);
		TextView mailVer = (TextView) contentView.findViewById(R.id.mail_alias_ver);
		TextView mailZoho = (TextView) contentView.findViewById(R.id.mail_alias_zoho);
		TextView mailZit = (TextView) contentView.findViewById(R.id.mail_alias_zit);
		TextView mailQq  =  (TextView) contentView.findViewById(R.id.mail_alias_qq);
		TextView mail163  =  (TextView) contentView.findViewById(R.id.mail_alias_163);
		TextView mailSohu  =  (TextView) contentView.findViewById(R.id.mail_alias_sohu);
		
		
		mailGmail.setOnClickListener(this);
		mailYaho.setOnClickListener(this);
		mailHotmail.setOnClickListener(this);
		mailLive.setOnClickListener(this);
		mailOutlook.setOnClickListener(this);
		mailIcloud.setOnClickListener(this);
		mailMe.setOnClickListener(this);
		mailMac.setOnClickListener(this);
		mailAim.setOnClickListener(this);
		mailAol.setOnClickListener(this);
		mailAtt.setOnClickListener(this);
		mailCox.setOnClickListener(this);
		mailCentury.setOnClickListener(this);
		mailComcast.setOnClickListener(this);
		mailGmx.setOnClickListener(this);
		mailInte.setOnClickListener(this);
		mailVer.setOnClickListener(this);
		mailZoho.setOnClickListener(this);
		mailZit.setOnClickListener(this);
		mailQq.setOnClickListener(this);
		mail163.setOnClickListener(this);
		mailSohu.setOnClickListener(this);
		// 400 px wide and shifted 210 px left of the arrow button, so it spans from 210 px before
		// the button's left edge to 190 px past it.
		smtpPopWindow = new PopupWindow(contentView, 400, LayoutParams.WRAP_CONTENT);
		smtpPopWindow.showAsDropDown(imgBtnSmtpServerDown, -210, 0);
	}
		@Override
	protected void onDestroy() 
	{
		// Unregistering stops CallbackService from delivering onMsg to this finished activity.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
	/**
	 * A null str gives false. An empty subString gives true for any non-null str, because every
	 * string contains it.
	 */
	public static  boolean  containsString(String str, String subString){   
		//判断str是否包含subString子串   
		if(str!=null && str.contains(subString)){   
		    return true;
		}else{   
		    return false;  
		}   
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{		
		// Unchecking clears user and password only in mailBean, not in the edit fields. After
		// re-checking, setMail takes them from the fields again.
		mailBean.setChecked(isChecked);
		// cbxView is visible only while the box is checked.
		if (isChecked)
			cbxView.setVisibility(View.VISIBLE);
		else
		{
			mailBean.setUser("");
			mailBean.setPwd("");
			cbxView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies one field's text into mailBean after every change, including changes made by setText
	 * in mHandler and onClick.
	 */
	private class MyTextWitch implements TextWatcher
	{
		private int id;
		public MyTextWitch(int id)
		{
			this.id = id;
		}
		@Override
		public void afterTextChanged(Editable s) 
		{
			String str = s.toString();
			switch (id) {
			case R.id.mail_edit_receiver1:
				mailBean.setReceiver1(str);
				break;
			case R.id.mail_edit_receiver2:
				mailBean.setReceiver2(str);
				break;
			case R.id.mail_edit_receiver3:
				mailBean.setReceiver3(str);
				break;
			case R.id.mail_edit_receiver4:
				mailBean.setReceiver4(str);
				break;
			case R.id.mail_edit_smtp_port:
				{
					// An empty port field, or text that is not a decimal int such as a value
					// above 2147483647, keeps the previous port in mailBean.
					if (!TextUtils.isEmpty(str))
						try {
							// Integer.valueOf also accepts a leading sign, so "-1" parses and is
							// stored as it is.
							mailBean.setPort(Integer.valueOf(str));
						} catch (NumberFormatException e) {
						}
				}
				break;	
			case R.id.mail_edit_sender:
				mailBean.setSender(str);
				break;
			
			// User and password typed while the box is unchecked still reach mailBean, but setMail
			// replaces them with empty strings at send time.
			case R.id.mail_edit_smtp_user:
				mailBean.setUser(str);
				break;
			
			case R.id.mail_edit_smtp_pwd:
				mailBean.setPwd(str);
				break;
			case R.id.mail_edit_smtp_server:
				mailBean.setSvr(str);
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
	}
	
	/**
	 * Closes either pop-up on any touch and drops the reference, so the next arrow tap builds a
	 * fresh window. Returning false lets the scroll view still scroll.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (null != sslPopWindow && sslPopWindow.isShowing())
		{
			sslPopWindow.dismiss();
			sslPopWindow = null;
		}
		if (null != smtpPopWindow && smtpPopWindow.isShowing())
		{
			smtpPopWindow.dismiss();
			smtpPopWindow = null;
		}
		return false;
	}

	@Override
	public void onMsg(String did, int cmd, byte[] params, int len, int param) 
	{
		// CallbackService delivers callbacks for every camera, so only those whose device id
		// matches are handled. Registration happens only when m_curCamObj is non-null.
		if (did == null || !m_curCamObj.getDid().equals(did)) {
			return;
		}
		// mail settings read from the camera
		if (cmd == 369) 
		{
			// Parsing and the writes to mailBean run on the callback's thread. Only the posted
			// PARAMS touches views, on the thread that owns mHandler.
			MSG_GET_EMAIL_INFO_RESP emailResp = new MSG_GET_EMAIL_INFO_RESP(params);
			mailBean.setSender(emailResp.getSender());
			mailBean.setSvr(emailResp.getSMTPSvr());
			mailBean.setPort(emailResp.getnSMTPPort());
			mailBean.setUser(emailResp.getSMTPUser());
			mailBean.setPwd(emailResp.getPwd());
			mailBean.setSsl(emailResp.getSSlAuth());
			mailBean.setReceiver1(emailResp.getReceiver1());
			mailBean.setReceiver2(emailResp.getReceiver2());
			mailBean.setReceiver3(emailResp.getReceiver3());
			mailBean.setReceiver4(emailResp.getReceiver4());
			mailBean.setSubject(emailResp.getSubject());
			mHandler.sendEmptyMessage(PARAMS);
		}
		// result of writing the mail settings
		if (cmd == 371)
		{
			// The first byte of params is the status: 0 posts SUCCESS and any other value posts
			// FAIL. Null params post nothing and leave the form as it is.
			if (params != null) {
				if (params[0] == 0) {
					mHandler.sendEmptyMessage(SUCCESS);
				} else {
					mHandler.sendEmptyMessage(FAIL);
				}
			}
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//设置邮件信息成功
			case SUCCESS:				
				// On success the screen closes right after the toast.
				showToast(R.string.mail_setting_success);
				finish();
				break;
			//设置邮件信息失败
			case FAIL:
				// On failure the form stays open with the user's edits, ready for another try.
				showToast(R.string.mail_setting_failed);			
				break;
			//获取邮件信息
			case PARAMS:
			{
				// Set before the cancel, so runnable skips its dismiss if it runs later.
				successFlag = true;
				progressDialog.cancel();
				// Each setText fires that field's watcher, which writes the same value back into
				// mailBean.
				editSender.setText(mailBean.getSender());
				editSmtpServer.setText(mailBean.getSvr());
				editReceiver1.setText(mailBean.getReceiver1());
				editReceiver2.setText(mailBean.getReceiver2());
				editReceiver3.setText(mailBean.getReceiver3());
				editReceiver4.setText(mailBean.getReceiver4());
			
				// The int port is shown as text and its watcher parses it back, so 25 becomes "25"
				// and then 25 again.
				editSmtpPort.setText(String.valueOf(mailBean.getPort()));
				// A code other than 0, 1 or 2 leaves editSSL as it was, while mailBean keeps the
				// raw value.
				switch (mailBean.getSsl()) 
				{
				case 0:
					editSSL.setText("NONE");
					break;
				case 1:
					editSSL.setText("SSL");
					break;	
				case 2:
					editSSL.setText("TLS");
					break;	
				}
				// A non-empty user from the camera turns authentication on. An empty one turns it
				// off and leaves the user and password fields untouched.
				if (!TextUtils.isEmpty(mailBean.getUser()))
				{
					mailBean.setChecked(true);
					// When the state changes, setChecked also fires onCheckedChanged, which sets
					// the same flag and visibility again.
					cbxCheck.setChecked(true);
					cbxView.setVisibility(View.VISIBLE);
					editSmtpUser.setText(mailBean.getUser());
					editSmtpPwd.setText(mailBean.getPwd());
				}
				else
				{
					cbxView.setVisibility(View.GONE);
					mailBean.setChecked(false);
				}
			}
				break;
			}
		}
	};
	/**
	 * Posted once from onCreate. If no settings have arrived after ten seconds, it only closes the
	 * spinner, leaving the form usable but not filled in.
	 */
	private Runnable runnable = new Runnable() 
	{	
		@Override
		public void run() {
			if (!successFlag)
			progressDialog.dismiss();
		}
	};

}
