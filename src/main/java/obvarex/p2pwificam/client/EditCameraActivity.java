/*
 * Edits one camera entry, picked by index from IpcamClientActivity's shared camera list, or opens
 * an add form that may carry only a DID. initView loads the entry into the text fields and
 * registers the activity for IMN callbacks, which onDestroy undoes. It then uses the camera's
 * status, admin flag and device type to decide which advanced, alarm and push rows are shown, and
 * attaches the listeners. done() validates the fields, updates the database, stores the alarm
 * checkbox state in shared preferences keyed by DID, broadcasts the edited values and finishes.
 * Subscribe and unsubscribe acknowledgements come in through onIMNMsgCallback and are shown as
 * toasts through toastHandler.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.firebase.messaging.FirebaseMessaging;
import com.imn.IMNmsg;

import obvarex.p2pipcam.utils.DataBaseHelper;

public class EditCameraActivity extends BaseActivity implements IMNmsg{
    private EditText		devNameEdit		=	null;
    private EditText		userEdit	=	null; 
    private EditText		pwdEdit		=	null;
    private EditText		didEdit		=	null;
    private ImageButton back		=	null;
	private Button		done		=	null;
	
	private Button		advancedSetting	=	null;
	
	
	/**
	 * Every outgoing intent sends this as "camera_type", and nothing in the class changes it from
	 * 1.
	 */
	private int		CameraType	=	1;
	
    /**
     * done() treats 65535 as an add and rewrites it to 1; any other value is forwarded together
     * with camera_old_id. initView overwrites it from the "camera_option" extra, and Bundle.getInt
     * reads a missing key as 0.
     */
    private int				option			=	65535;
    /**
     * DID as it was when the screen opened. It is sent as camera_old_id, keys the initial alarm
     * preference and prefixes the acknowledgement toasts.
     */
    public String				devIdstr		=	"";
    /**
     * Keeps the 0xffffff default unless an existing camera is loaded; only the value 11 lets the
     * admin-only rows appear.
     */
    public int				status			=	0xffffff;
    public String				strUser			=	"";
    public String 			strPwd			=	"";
    /**
     * Stays empty until done() copies the DID field or advancedSetting copies devIdstr;
     * obtainAlarmCheckedState builds its preference key from it.
     */
    public String				strDID 			=	"";
    
    public String devNamestr = "";
    public String devPwdstr = "";
    public String devUserstr = "";
	  
	  public LinearLayout advancedLine = null;
	  public LinearLayout baojingcheckedLine = null;
	  /**
	   * The "what" codes that onIMNMsgCallback posts to toastHandler, one per acknowledgement
	   * type.
	   */
	  public static final int EDIT_MSG_UNSUBSCRIBE_ACK = 0x11;
	  public static final int EDIT_MSG_SUBSCRIBE_ACK = 0x12;
	  public static  String SHARE ="share_baojing";
	  /**
	   * Both statics are shared by every instance of the activity; isBaojingChecked mirrors
	   * cbx_baojing whenever the box changes or the state is saved.
	   */
	  public static String strDevName ="";
	  public  static boolean isBaojingChecked = true;
	  /**
	   * -1 means no index was passed, so the screen acts as an add form and advancedSetting
	   * refuses to open.
	   */
	  private int m_curIndex 					= 	-1;
	  
	  private CamObj m_curCamObj				=	null;
	  private DataBaseHelper	helper	=	null;
	  public int nDeviceType = 0;
	  public boolean isShowOrHidePwd = false;
	  public CheckBox cbx_baojing = null;
	  public CheckBox cbx_allow_device_push = null;
	  public LinearLayout device_push_linearlayout = null;
	  public TextView textview_edit_camera = null;
	  public TextView didText = null;
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
		
	}
	
	
	    @Override
		protected void onDestroy() {
	    	// Balances the registration made in initView, so the IMN API stops delivering
	    	// callbacks to this activity once it is destroyed.
	    	CamObj.imn_api.unregAPI_IMNMsg(this);
			super.onDestroy();
		}
	    
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.camera_edit);
	        initView();
	        // helper is assigned after initView, but only done() reads it, and done() runs on a
	        // click, so listeners attached in initView are safe to wire first.
	        helper			=	DataBaseHelper.getInstance(this);
	    }
	    
	    public void initView(){
	    	devNameEdit		=	(EditText)this.findViewById(R.id.editDevName1);
	    	userEdit		=	(EditText)this.findViewById(R.id.editUser1);
	    	pwdEdit			=	(EditText)this.findViewById(R.id.editPwd1);
	    	didEdit			=	(EditText)this.findViewById(R.id.editDID1);
	    	cbx_baojing		=	(CheckBox) this.findViewById(R.id.cbx_baojing);
	    	back	=	(ImageButton)findViewById(R.id.back);
	    	done			=	(Button)this.findViewById(R.id.done);
	    	 advancedSetting	=	(Button)this.findViewById(R.id.advancedSetting);
	         advancedLine		=	(LinearLayout)this.findViewById(R.id.advanceLine);
	         baojingcheckedLine	=	(LinearLayout)this.findViewById(R.id.baojingcheckedLine);
	         cbx_allow_device_push		=	(CheckBox) this.findViewById(R.id.cbx_allow_device_push);
	         device_push_linearlayout	=	(LinearLayout) this.findViewById(R.id.device_push_linearlayout);
	         textview_edit_camera		=	(TextView) this.findViewById(R.id.textview_edit_camera);
	         didText		=	(TextView)this.findViewById(R.id.didText);
	         Intent intent			=	this.getIntent();
	         m_curIndex				=	intent.getIntExtra("camobj_index", -1);      
	         // Only a non-negative index into a non-empty list selects a camera; otherwise
	         // m_curCamObj stays null and the form starts blank apart from an optional DID.
	         if(m_curIndex >= 0
	        		 && IpcamClientActivity.ms_arrCamObjs.size() > 0){
	        	 m_curCamObj		=	IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
	         }
	         option			=	intent.getExtras().getInt("camera_option");
	         // device type 3 is edited as a gateway
	         if(m_curCamObj != null && m_curCamObj.getM_nDeviceType() == 3){
	        	 textview_edit_camera.setText(getResources().getString(R.string.edit_gateway));
	        	 didText.setText(getResources().getString(R.string.gateway_did));
	         }
	         if(m_curCamObj != null){
	        	 devIdstr		=	m_curCamObj.getDid();
	        	 devNamestr		=	m_curCamObj.getName();
	        	 devPwdstr		=	m_curCamObj.getPwd();
	        	 devUserstr		=	m_curCamObj.getUser();
	        	 status			=	m_curCamObj.getStatus();
	        
	         }
	         // A guide that found the camera (the wired LAN search) hands its DID to the add form.
	         else if(intent.getStringExtra("cameraid") != null){
	        	 devIdstr		=	intent.getStringExtra("cameraid");
	         }
	         CamObj.imn_api.regAPI_IMNMsg(this);
	         devNameEdit.setText(devNamestr);
	         
	         userEdit.setText(devUserstr);
	         pwdEdit.setText(devPwdstr);
	         didEdit.setText(devIdstr);
	         
	         // tapping the right-hand drawable toggles password visibility
	         pwdEdit.setOnTouchListener(new View.OnTouchListener(){  
	        	    @Override  
	        	    public boolean onTouch(View v, MotionEvent event) {  
	        	         
	        	      pwdEdit.getCompoundDrawables();  
	        	        // Index 2 of getCompoundDrawables is the right-hand drawable (the order is
	        	        // left, top, right, bottom); with no right drawable the touch is passed on
	        	        // untouched.
	        	        Drawable drawable = pwdEdit.getCompoundDrawables()[2];  
	        	        if (drawable == null)  
	        	            return false;  
	        	        if (event.getAction() != MotionEvent.ACTION_UP)  
	        	            return false;  
	        	        // Hit test for the eye icon. For example, with width 600, right padding 10
	        	        // and a 48-pixel drawable, only taps with x above 542 toggle.
	        	        if (event.getX() > pwdEdit.getWidth()  
	        	                - pwdEdit.getPaddingRight()  
	        	                - drawable.getIntrinsicWidth())  
	        	        {  
	        	        	// setCompoundDrawables needs explicit bounds, so every drawable is
	        	        	// sized with setBounds first. The placeholder keeps the left slot
	        	        	// filled in both states.
	        	        	Drawable dRight_null = getResources().getDrawable(R.drawable.null_placeholder);
	        	        	dRight_null.setBounds(0, 0, dRight_null.getMinimumWidth(), dRight_null.getMinimumHeight());
	        	            if(isShowOrHidePwd){  
	        	                 Drawable dRight = getResources().getDrawable(R.drawable.passwd_off);  
	        	                 // The right icon's bounds are widened by 20 pixels beyond its
	        	                 // minimum width.
	        	                 dRight.setBounds(0, 0, dRight.getMinimumWidth()+20, dRight.getMinimumHeight());  
	        	                 pwdEdit.setCompoundDrawables(dRight_null, null, dRight, null);  
	        	                 pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());  
	        	                 isShowOrHidePwd = false;  
	        	             }else{     
	        	                 Drawable dRight = getResources().getDrawable(R.drawable.passwd_on);  
	        	                 dRight.setBounds(0, 0, dRight.getMinimumWidth()+20, dRight.getMinimumHeight());  
	        	                 pwdEdit.setCompoundDrawables(dRight_null, null, dRight, null);  
	        	                 pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
	        	                isShowOrHidePwd = true;  
	        	           }  
	        	           // Returning false leaves the touch unconsumed, so the EditText still
	        	           // moves the cursor and opens the keyboard after the toggle.
	        	           return false;  
	        	        }  
	        	        return false;  
	        	    }  
	        	   });  
	         
	         SharedPreferences preferences = getSharedPreferences(SHARE, MODE_APPEND);
	         // The key is the opening DID plus "ischecked", for example "ABCischecked", and it
	         // defaults to checked when nothing has been stored yet.
	         boolean isChecked = preferences.getBoolean(devIdstr+"ischecked", true);
	    	 if(isChecked){
	    		 cbx_baojing.setChecked(true);
	    	 }else{
	    		 cbx_baojing.setChecked(false);
	    	 }
	      
	     
	        	if(m_curCamObj != null){
		        	m_curCamObj.getDevAdminName();
		        	// Without a camera, nDeviceType stays 0; that branch is never reached anyway
		        	// because status keeps its default.
		        	nDeviceType			=   m_curCamObj.getM_nDeviceType();
	        	}
	         // Admin rows need both status 11 and an admin camera. Device type 1 hides them all.
	         // For other types the advanced and alarm rows show, and the push row shows only when
	         // getImnPushFuction() is 1, with its box set from getPush_value_enable().
	         if(status == 11){
      		   if(m_curCamObj != null && m_curCamObj.isAdmin()){
      	   		   if(nDeviceType==1){
      	   			   advancedLine.setVisibility(View.GONE);
      	   			   baojingcheckedLine.setVisibility(View.GONE);
      	   			   device_push_linearlayout.setVisibility(View.GONE);
      	   		   }else{
      	   			 advancedLine.setVisibility(View.VISIBLE);
      	   			 baojingcheckedLine.setVisibility(View.VISIBLE);
      	   			 device_push_linearlayout.setVisibility(View.VISIBLE);
    	   			 if(m_curCamObj.getImnPushFuction() == 1){
    	   				 device_push_linearlayout.setVisibility(View.VISIBLE);
    	   				 if(m_curCamObj.getPush_value_enable() == 1){
    	   					cbx_allow_device_push.setChecked(true); 
    	   				 }else{
    	   					cbx_allow_device_push.setChecked(false); 
    	   				 }
    	   			 }else{
    	   				device_push_linearlayout.setVisibility(View.GONE);
    	   			 }
      	   		   }
      		   }else{
      			   advancedLine.setVisibility(View.GONE);
      			   baojingcheckedLine.setVisibility(View.GONE);
      			   device_push_linearlayout.setVisibility(View.GONE);
      			   showToast(R.string.main_not_administrator);
      		   }
      	   }else{
	   			showToast(R.string.main_setting_prompt);
	   			advancedLine.setVisibility(View.GONE);
	   			baojingcheckedLine.setVisibility(View.GONE);
	   			device_push_linearlayout.setVisibility(View.GONE);
      	   }
	         
	         done.setOnClickListener(new  View.OnClickListener()
	        {
				@Override
				public void onClick(View arg0) {
					done();
				}

	        });
	         
	       back.setOnClickListener(new  View.OnClickListener()
	       {
			@Override
			public void onClick(View arg0) {
				// Back sends the same action as done() but with no extras and no package
				// restriction, and nothing is saved.
				Intent intent =	new Intent();
			     intent.setAction("object.ipcam.client.camerainforeceiver");
			     sendBroadcast(intent);	   
					// Each field's window token is passed in turn so the soft keyboard is closed
					// whichever field had focus.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			      	imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0); 
			      	imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0); 
			      	imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0); 
			    	imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0); 
			    	finish();
			    	
			    	
			}
	    	});
	       
	       advancedSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(m_curIndex < 0){
						showToast(R.string.add_camer_no_add);
						return;
					}
					Intent intent = null;
					// Device type 3 opens BatterySettingActivity; every other type opens
					// SettingActivity.
					if(m_curCamObj.getM_nDeviceType() == 3){
						intent = new Intent(EditCameraActivity.this, BatterySettingActivity.class);
					}else{
						intent = new Intent(EditCameraActivity.this, SettingActivity.class);
					}
					if(m_curCamObj != null){
						m_curCamObj.getVersionInfo();
					}	
					// This screen is left without done(), so the camera's DID keys the alarm state.
					strDID = devIdstr;
					// The extras carry the values loaded when the screen opened, not any unsaved
					// edits in the text fields.
					intent.putExtra("camera_name", devNamestr);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", devUserstr);
					intent.putExtra("camera_pwd", devPwdstr);
					intent.putExtra("camera_type",	CameraType);
					intent.putExtra("camobj_index", m_curIndex);
					EditCameraActivity.this.startActivity(intent);
					// The alarm state is saved before finish() so the checkbox choice survives
					// leaving by this route.
					obtainAlarmCheckedState();
					finish();
					
				}
	    	});
	       
	       cbx_baojing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {        
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		    		  // Both branches first record the new state, then require a non-empty
		    		  // published token on the camera and a non-empty CamObj.GCMTOKEN. If either
		    		  // is missing they show a toast and stop. Otherwise they change the Firebase
		    		  // topic and the IMN subscription, and the acknowledgement arrives later
		    		  // through onIMNMsgCallback.
		    		  if(isChecked){
		    			  isBaojingChecked = true;
		    			  cbx_baojing.setChecked(true);
		    			  if(m_curCamObj.getpTokenPublished() == null || m_curCamObj.getpTokenPublished().equals("")){
		    				  	Toast.makeText(getApplicationContext(), getResources().getString(R.string.push_token_isnull), Toast.LENGTH_SHORT).show();
		    				  	return;
		    			  }
		    			  if(CamObj.GCMTOKEN == null || "".equals(CamObj.GCMTOKEN)){
		    				  	Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_token_isnull), Toast.LENGTH_SHORT).show(); 
		    				  	return ;
		    			  }
		    			  if(m_curCamObj.getpTokenPublished() != null && m_curCamObj.getDid() != null && CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)){
		    			    FirebaseMessaging.getInstance().subscribeToTopic("faleemi");	
		    		    	// Subscribes this device's DID with the app token and the camera's
		    		    	// published token; the acknowledgement comes back as msgtype 51.
		    		    	CamObj.imn_api.IMN_Subscribe(m_curCamObj.getDid(), CamObj.GCMTOKEN, m_curCamObj.getpTokenPublished(), CamObj.PBUNDELID, "en", 65535, CamObj.ENSERVICETYPE, CamObj.ESUBOSTYPE);
		    				System.out.println("Acmecam GCM bean.did="+m_curCamObj.getDid()+"sunsubscribe");  
		    			  }
		    		  }else{
		    			    isBaojingChecked = false;
		    			  	cbx_baojing.setChecked(false);
		    			  	if(m_curCamObj.getpTokenPublished() == null || m_curCamObj.getpTokenPublished().equals("")){
			    				  	Toast.makeText(getApplicationContext(), getResources().getString(R.string.push_token_isnull), Toast.LENGTH_SHORT).show();
			    				  	return ;
			    			}
			    			 if(CamObj.GCMTOKEN == null || "".equals(CamObj.GCMTOKEN)){
			    				 	Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_token_isnull), Toast.LENGTH_SHORT).show(); 
			    				 	return ;
			    			 }
		    			  	if(m_curCamObj.getpTokenPublished() != null && m_curCamObj.getDid() != null && CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)){
		    			  		FirebaseMessaging.getInstance().unsubscribeFromTopic("faleemi");
		    			  		// The acknowledgement for this request comes back as msgtype 53.
		    			  		CamObj.imn_api.IMN_UnSubscribe(m_curCamObj.getDid(), CamObj.GCMTOKEN, m_curCamObj.getpTokenPublished(), 65535);
		    		    		System.out.println("Acmecam GCM bean.did="+m_curCamObj.getDid()+"disunsubscribe");   	
		    			  	} 
		    		  }
			}
	      });
	       
	       
	       SharedPreferences sp = getSharedPreferences(IpcamClientActivity.SHARE_PUSH_INFO, MODE_APPEND);
	       sp.getInt(strDID+"ipush",0);
	       // Each change of the box is sent straight to the camera as 1 (checked) or 0 (unchecked)
	       // through set_push_info.
	       cbx_allow_device_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {        
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		    		  if(isChecked){
		    			  m_curCamObj.set_push_info(1);
		    		  }else{
		    			  m_curCamObj.set_push_info(0);
		    		  }
				}
	      });
	    	    
	    }
	    /**
	     * Copies the checkbox into the static flag and writes it under strDID plus "ischecked".
	     * commit() writes synchronously, so the value is stored before the caller finishes the
	     * activity.
	     */
	    private void obtainAlarmCheckedState(){
	    	if(cbx_baojing.isChecked()){
				isBaojingChecked = true; 
			}else{
				isBaojingChecked = false;
			}
	    	SharedPreferences preferences			=	EditCameraActivity.this.getSharedPreferences(SHARE, MODE_APPEND);
	        SharedPreferences.Editor editor									=	preferences.edit();
		    // The key is built from strDID: the DID field text after done(), else the camera's DID.
		    editor.putBoolean(strDID+"ischecked", isBaojingChecked);
		    editor.commit();
	    }
	       /**
	        * Reads the four fields and checks that name, DID and user are non-empty, in that
	        * order, showing a toast for the first one that fails. The password may be empty. A
	        * name containing & or ' is also rejected.
	        */
	       private void done(){
	    	   Intent intent 			=	new Intent();
	    	   strDevName		=	devNameEdit.getText().toString();
	    	   strUser			=	userEdit.getText().toString();
	    	   strPwd			=	pwdEdit.getText().toString();
        	   strDID			=	didEdit.getText().toString();
	    	   
				if( strDevName.length() == 0){
        			showToast(R.string.input_camera_name);
        			return;
        		}
        		if(strDID.length() == 0){
        			showToast(R.string.input_camera_id);
        			return;
        		}
        		if(strUser.length() == 0){
        			showToast(R.string.input_camera_user);
        			return;
        		}
        		
				 if (containsString(strDevName, "&") || containsString(strDevName, "'")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.input_limit)
									+ ": '   & ", Toast.LENGTH_LONG)
							.show();
					return;
				} else {
					intent.setAction("object.ipcam.client.camerainforeceiver");
					// setPackage limits delivery of the broadcast to receivers inside this app.
					intent.setPackage(getPackageName());
	        		if(option == 65535){
	        			option = 1;
	        		}else{
	        			intent.putExtra("camera_old_id", devIdstr);
	        		}
	        		intent.putExtra("camera_option", option);
	        		intent.putExtra("camobj_index", m_curIndex);
	        		intent.putExtra("camera_name", strDevName);
	        		intent.putExtra("cameraid", strDID);
	        		intent.putExtra("camera_user", strUser);
	        		intent.putExtra("camera_pwd", strPwd);
	        		intent.putExtra("camera_type", CameraType);
	        		// The database is updated before the broadcast, and the DID field text is
	        		// passed as both the old and the new DID.
	        		UpdataCamera2db(strDID, strDevName, strDID,
							strUser, strPwd);
	        		// Here strDID holds the DID field text, so the alarm state is stored under the
	        		// DID as typed.
	        		obtainAlarmCheckedState();
	        		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
	        	    imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0); 
	        	    imm.hideSoftInputFromWindow(devNameEdit.getWindowToken(), 0); 
	        	    imm.hideSoftInputFromWindow(didEdit.getWindowToken(), 0); 
	        	    imm.hideSoftInputFromWindow(userEdit.getWindowToken(), 0); 
	        		sendBroadcast(intent);
	        		finish();
				}
	       	   
	       }
	       
	       /**
	        * A null str gives false. String.contains("") is true, so an empty search string
	        * matches any non-null str.
	        */
	       public static boolean containsString(String str,String search) {
	    	   if (str != null) {  
	    	        return str.contains(search);  
	    	    }  
	    	return false; 
	       }
	       
	   	/**
	   	 * Synchronized on the activity instance; it simply delegates to
	   	 * DataBaseHelper.updateCamera and returns its result.
	   	 */
	   	public synchronized 		boolean UpdataCamera2db(String oldDid,String Name,String DID, String User,String Pwd){
	         return helper.updateCamera(oldDid, Name, DID, User, Pwd);
	   		}
		@Override
		public int onIMNMsgCallback(int msgtype, byte[] psbdata, int dwParam,
				int dwUser) {
			// msgtype 53 maps to the unsubscribe acknowledgement and 51 to the subscribe
			// acknowledgement. Other types are ignored, and the method always returns 0.
			if (msgtype == 53) {
				// Only the what code is sent; the toast is shown on the thread that created
				// toastHandler.
				toastHandler.sendEmptyMessage(EDIT_MSG_UNSUBSCRIBE_ACK);
			} else if (msgtype == 51) {
				toastHandler.sendEmptyMessage(EDIT_MSG_SUBSCRIBE_ACK);
			}
			return 0;
		}

		/**
		 * The no-argument Handler binds to the looper of the thread that constructs the activity.
		 * Both toasts prefix the message with devIdstr.
		 */
		Handler toastHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what){
				case EDIT_MSG_UNSUBSCRIBE_ACK:
					Toast.makeText(getApplicationContext(), devIdstr+":edit:"+getResources().getString(R.string.cancel_dingyue), Toast.LENGTH_SHORT).show();
					break;
				case EDIT_MSG_SUBSCRIBE_ACK:
					Toast.makeText(getApplicationContext(), devIdstr+":eidt:"+getResources().getString(R.string.dingyue_success), Toast.LENGTH_SHORT).show();
					break;
				}        
				super.handleMessage(msg);
			}
		};

		  
	}
