/*
 * Shows one camera's user accounts in three swipe lists grouped by role, and keeps them in step
 * with the camera through CallbackService messages. onCreate takes the camera from
 * IpcamClientActivity.ms_arrCamObjs, builds the views, registers for callbacks and asks for the
 * list with getUserInfo2 while a ten-second countdown dialog runs. onMsg answers the list reply by
 * rebuilding adminList, guestList and viewerList, then posts PARAMS so mHandler resizes and
 * redraws the lists. Add, edit and delete requests come from the swipe menus or from the ADD_USER,
 * EDIT_USER and DEL_USER broadcasts, and each one calls setUserInfo2. The camera's set-user reply
 * becomes a SUCCESS or FAILED message on mHandler.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_USER_INFO2_RESP;
import com.p2p.USER_INFO;
import com.utility.Convert;

import obvarex.p2pipcam.adapter.UserListAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pipcam.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CallbackService.IMsg so camera replies reach onMsg. It registers in findView and
 * unregisters in onDestroy.
 */
public class UserListActivity extends BaseActivity implements CallbackService.IMsg {
	
	private ImageButton user_list_back = null;	
    private ImageView user_list_add = null;    

	public  SwipeMenuListView admin_listview;
	public  SwipeMenuListView guest_listview;
    public SwipeMenuListView visitor_listview = null;
    public UserListAdapter more_item_register_admin_adapter;
    public UserListAdapter more_item_register_guest_adapter;
    public UserListAdapter more_item_register_visitor_adapter = null;
    /**
     * An account with this uid cannot be removed from the admin swipe menu, whatever the logged-in
     * user.
     */
    public static final int ADMIN__UID = 10001;
    
    /**
     * Values of nAddDel, which comes from the camera's getnDelAdd; findView shows the add button
     * only for AddDelEnabled.
     */
    public static final int AddDelDisEnabled = 0;
    public static final int AddDelEnabled = 1;
    /**
     * Shares mHandler with FAILED (0) and SUCCESS (1), so the three message codes must stay
     * distinct.
     */
    public static final int PARAMS = 7;
    
    /**
     * Scratch fields. Each broadcast and each entry of a list reply overwrites them, so they hold
     * only the latest values.
     */
    public int userRole = 0;
    public String userName = "";
    public String userPwd = "";
    public String olduserName = "";
    /** The current user's new name and password, stored once the camera accepts them. */
    public String curUserName = "";
    public String curUserPwd = "";
    public int userPosition = 0;
    public int userUid = 0;
    public int totaluserCount = 0;
    public int curuserRoleId = 0;
    /**
     * The logged-in account's uid. The list reply and the CUR_USER_UID extra set it. It blocks
     * deleting your own admin account and marks an edit of your own account.
     */
    public int nCurUserID = 0;
    
    public final int FAILED = 0;
    public final int SUCCESS = 1;
    
    /**
     * Index into IpcamClientActivity.ms_arrCamObjs; a negative value leaves m_curCamObj null.
     */
    private int m_curIndex = -1;
    private CamObj m_curCamObj = null;
    /**
     * onMsg drops every message whose did differs from this. If no camera was found it stays null
     * and every message is dropped.
     */
    private String strDID = null;
    /**
     * Static, so it outlives this instance. Opening the add or edit screen sets it, which makes
     * onStart reload the list on return; onDestroy clears it.
     */
    public static boolean isTurnOtherPage = false;
    /**
     * These keys name both intent extras and the entries of each user map; the last four strings
     * are broadcast actions and the add/delete flag extra.
     */
    public static final String CUR_USER_UID = "cur_user_uid";
    public static final String USER_ROLE = "user_role";
    public static final String USER_NAME = "user_name";
    public static final String USER_PWD = "user_pwd";
    public static final String OLD_USER_NAME = "old_user_name";
    public static final String USER_POSITION = "user_position";
    public static final String USER_UID = "user_uid";
	public static final String ADD_USER = "add_user";
	public static final String EDIT_USER = "edit_user";
	public static final String DEL_USER  = "del_user";
	public static final String USER_ADD_DEL = "user_add_del";
	
    /**
     * Each map holds USER_NAME, USER_PWD, USER_ROLE and USER_UID as strings. The lists are cleared
     * and refilled in place, never reassigned, so the references given to the adapters in findView
     * stay the ones updated.
     */
    public List<Map<String, String>> adminList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> guestList = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> viewerList = new ArrayList<Map<String, String>>();
    public Map<String, String> adminMap = null;
    public Map<String, String> guestMap = null;
    public Map<String, String> viewerMap = null;
    public UserBroadCastReceiver userBroadCastReceiver = null;
    public ProgressDialog user_progressDialog = null;

	public DataBaseHelper helper = null;
	public boolean isEdit = false;
	public boolean isCurUser = false;
	/**
	 * Add and delete stay disabled until getDataFromOther reads the camera's setting.
	 */
	public int nAddDel = AddDelDisEnabled;
	public TextView user_list_textview = null;
	public int deviceType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findView, which reads m_curCamObj, nAddDel and deviceType.
        getDataFromOther();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.user_list);
    	findView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps a single registration across repeated onStart calls. Only onDestroy
        // unregisters, so the receiver still hears broadcasts while another screen is in front.
        if (userBroadCastReceiver == null) {
			userBroadCastReceiver = new UserBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ADD_USER);
			filter.addAction(EDIT_USER);
			filter.addAction(DEL_USER);
			// Not exported: the account actions come from this app's own screens only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(userBroadCastReceiver, filter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(userBroadCastReceiver, filter);
			}
        }
        // On return from the add or edit screen, restarts the countdown and asks for the list
        // again. The flag is not cleared here, so every later onStart reloads too.
        if (isTurnOtherPage && m_curCamObj != null) {
        	mHandler.post(runnable);
        	m_curCamObj.getUserInfo2();
		}
    }

    public void getDataFromOther() {
    	// A missing extra yields 0, the first camera.
    	m_curIndex = getIntent().getIntExtra("camobj_index", 0);
		if (m_curIndex >= 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
		if (m_curCamObj != null) {
			strDID = m_curCamObj.getDid();
			nAddDel = m_curCamObj.getnDelAdd();
			deviceType = m_curCamObj.getM_nDeviceType();
		}
    }
    @Override
	protected void onDestroy() {
		isTurnOtherPage = false;
	    if (userBroadCastReceiver != null) {
		    unregisterReceiver(userBroadCastReceiver);
		    userBroadCastReceiver = null;
	    }
	    // Stops further onMsg callbacks for this destroyed screen.
	    CallbackService.unregIMsg(this);
	    // Removes any pending countdown run, so it cannot touch the dialog after the activity is
	    // gone.
	    cancelDialog();
    	super.onDestroy();
    }
    
    /**
     * Seconds left in the countdown; reset to 10 whenever it stops.
     */
    int count = 10;
    /**
     * Each run shows the dialog with the seconds left, schedules itself one second later, then
     * counts down. From 10 it shows 10, 9 … 1; on the tenth run count reaches 0, so the run
     * cancels the dialog, removes the pending repost, resets count and shows the failure toast.
     */
    Runnable runnable = new Runnable() {
    	public void run() {
    		user_progressDialog.setMessage(getResources().getString(R.string.user_getparams) + "("+ count+ getResources().getString(R.string.str_second)+")");
    		user_progressDialog.show();
    		mHandler.postDelayed(runnable, 1000);
    		count--;
    		if(count <= 0) {   			
    			if(user_progressDialog != null) {
    				user_progressDialog.cancel();
    				mHandler.removeCallbacks(runnable);
    				count = 10;
    			}
    			showToast(R.string.user_getparams_failed);
    		}
    	}
    };
    
	/**
	 * Stops the countdown. Every handler result calls it, so a reply within the ten seconds ends
	 * the wait without the failure toast. It needs user_progressDialog, which findView creates.
	 */
	public void cancelDialog() {
    	if(user_progressDialog.isShowing())
    		user_progressDialog.cancel();
    	mHandler.removeCallbacks(runnable);
    	count = 10;
	}
	
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * replies from onMsg and the receiver are handled there.
     */
    Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what) {
	    		case FAILED:
	    			// Clears the edit flags so a later success is not taken as a change to the
	    			// logged-in account.
	    			cancelDialog();
					isEdit = false;
					isCurUser = false;
					showToast(R.string.user_set_failed);
					break;
	    		case SUCCESS:
	    			cancelDialog();			
					// Only after editing your own account: the camera now expects the new
					// credentials, so they go to the database and the CamObj, an update broadcast
					// is sent, and the screen closes.
					if(isEdit && isCurUser)
					{			
					   helper.updateCameraUser(m_curCamObj.getDid(), curUserName, curUserPwd);
					   m_curCamObj.setUser(curUserName);
					   m_curCamObj.setPwd(curUserPwd);
					   // Option 3 and camobj_index go to the camera-info receiver; setPackage
					   // limits delivery to this app.
					   Intent sameintent = new Intent("object.ipcam.client.camerainforeceiver");
					   sameintent.putExtra("cameraid", m_curCamObj.getDid());
					   sameintent.putExtra("camera_user", userName);
					   sameintent.putExtra("camera_pwd", userPwd);
					   sameintent.putExtra("camera_old_id",m_curCamObj.getDid());
					   sameintent.putExtra("camera_option", 3);
					   sameintent.putExtra("camobj_index", m_curIndex);
					   sameintent.setPackage(getPackageName());
					   // Posted with a 1 ms delay, so the broadcast goes out on a later handler
					   // pass, after finish() below.
					   mHandler.postDelayed(new Runnable() {
								public void run() {							
									UserListActivity.this.sendBroadcast(sameintent); // update camera info immediately
								}
							}, 1);
					   Intent backIntent = new Intent("myback");
					   sendBroadcast(backIntent);
					   finish();
					   isEdit = false;
					   isCurUser = false;
					}							
					// The success toast also shows after the own-account path has called finish();
					// its text depends on whether the product series is "L".
					if (m_curCamObj.getProductSeriesStr().equals("L")) {
						showToast(R.string.user_set_success);
					} else {
						showToast(R.string.m_user_setting_success);
					}					
					break;
	    		case PARAMS:
        			cancelDialog();        				
  					// Each list is sized to its full content height before its adapter is
  					// notified.
  					setListViewHeightBasedOnChildren(more_item_register_admin_adapter, admin_listview);
  					more_item_register_admin_adapter.notifyDataSetChanged();  					 	    
  					setListViewHeightBasedOnChildren(more_item_register_guest_adapter, guest_listview);
  					more_item_register_guest_adapter.notifyDataSetChanged();
  					setListViewHeightBasedOnChildren(more_item_register_visitor_adapter, visitor_listview);
  					more_item_register_visitor_adapter.notifyDataSetChanged();
        			break;
	    		default:
	    			break;
    		}
    	}
    };

	public void findView() {
		user_list_textview = (TextView)findViewById(R.id.user_list_title);
		// Portuguese gets a smaller title text.
		if (LanguageUtil.isPt(this)) {
			user_list_textview.setTextSize(15f);
		}
		helper = DataBaseHelper.getInstance(this);	
		admin_listview      = (SwipeMenuListView)findViewById(R.id.adminlistview);	
		guest_listview      = (SwipeMenuListView)findViewById(R.id.guestlistview);
        visitor_listview = (SwipeMenuListView)findViewById(R.id.visitorlistview);

        // Registers before the request below, so the reply cannot arrive before the screen
        // listens.
        CallbackService.regIMsg(this);
		// The dialog must exist before the countdown is posted, because the runnable uses it.
		user_progressDialog = new ProgressDialog(this);
		mHandler.post(runnable);
		// Without a camera no request is sent, so the countdown runs its full ten seconds and
		// shows the failure toast.
		if (m_curCamObj != null) {
			m_curCamObj.getUserInfo2();
		}
		
		more_item_register_admin_adapter     = new UserListAdapter(this, adminList);
		more_item_register_guest_adapter     = new UserListAdapter(this, guestList);
		more_item_register_visitor_adapter = new UserListAdapter(this, viewerList);
				
		admin_listview.setAdapter(more_item_register_admin_adapter);
		guest_listview.setAdapter(more_item_register_guest_adapter);
        visitor_listview.setAdapter(more_item_register_visitor_adapter);

  		more_item_register_admin_adapter.notifyDataSetChanged();  	
		admin_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                Intent intent = new Intent(UserListActivity.this, EditUserActivity.class);
                // Makes onStart reload the list when the edit screen returns.
                isTurnOtherPage = true;
                intent.putExtra(USER_NAME, adminList.get(position).get(USER_NAME));
                intent.putExtra(USER_PWD, adminList.get(position).get(USER_PWD));
                intent.putExtra(USER_POSITION, position);
                intent.putExtra(USER_UID, "" + adminList.get(position).get(USER_UID));
                intent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_ADMIN);
                // Only the admin list passes the logged-in uid to the edit screen.
                intent.putExtra(CUR_USER_UID, ""+nCurUserID);
                intent.putExtra(USER_ADD_DEL, nAddDel);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
        });
		guest_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                Intent intent = new Intent(UserListActivity.this, EditUserActivity.class);
                isTurnOtherPage = true;
                intent.putExtra(USER_NAME, guestList.get(position).get(USER_NAME));
                intent.putExtra(USER_PWD, guestList.get(position).get(USER_PWD));
                intent.putExtra(USER_POSITION, position);
                intent.putExtra(USER_UID, guestList.get(position).get(USER_UID));
                intent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_GUEST);
                intent.putExtra(USER_ADD_DEL, nAddDel);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
        });
		visitor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                Intent intent = new Intent(UserListActivity.this, EditUserActivity.class);
                isTurnOtherPage = true;
                intent.putExtra(USER_NAME, viewerList.get(position).get(USER_NAME));
                intent.putExtra(USER_PWD, viewerList.get(position).get(USER_PWD));
                intent.putExtra(USER_POSITION, position);
                intent.putExtra(USER_UID, viewerList.get(position).get(USER_UID));
                intent.putExtra(USER_ROLE, CamObj.X_ROLE_ID_USER);
                intent.putExtra(USER_ADD_DEL, nAddDel);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
        });
		   // create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				
		            // create delete item
		            SwipeMenuItem openItem = new SwipeMenuItem(
		                    getApplicationContext());
		            // set item background
		            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
		                    0x3F, 0x25)));
		            // set item width
		            openItem.setWidth(dp2px(80));
		            // set a icon
		            openItem.setIcon(R.drawable.ic_delete);
		            // add to menu
		            menu.addMenuItem(openItem);
			}
		};
		
		admin_listview.setMenuCreator(creator);					
		guest_listview.setMenuCreator(creator);
        visitor_listview.setMenuCreator(creator);

		admin_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// Blocks deleting ADMIN__UID and the logged-in account. USER_UID must be a
					// decimal string or parseInt throws; maps built in onMsg always are.
					if ((Integer.parseInt(adminList.get(position).get(USER_UID)) != ADMIN__UID)
						&& (Integer.parseInt(adminList.get(position).get(USER_UID)) != nCurUserID)) {
				    	deladminUser(position);
					} else {
						showToast(R.string.this_user_no_delete);
					}
				}
		});
		guest_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Guest and viewer deletes have no such guard.
				delguestUser(position);
			}
		});
        visitor_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				delviewerUser(position);
			}
		});
        
		user_list_back = (ImageButton)findViewById(R.id.user_list_back);
        user_list_add = (ImageView)findViewById(R.id.user_list_add);        
        user_list_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
                finish();
            }
        });
        user_list_add.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {				
               Intent intent = new Intent(UserListActivity.this, AddUserActivity.class);
               isTurnOtherPage = true;
               startActivity(intent);
               overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        LinearLayout line1 = (LinearLayout) findViewById(R.id.administratorline);
        LinearLayout line2 = (LinearLayout) findViewById(R.id.operatorline);
        LinearLayout line3 = (LinearLayout) findViewById(R.id.viewerline);
        // When deviceType is 3 the add button and all three role headers are hidden. Otherwise the
        // administrator header shows and the add button follows nAddDel; a value other than 0 or 1
        // leaves its layout default.
        if (deviceType == 3) {
        	user_list_add.setVisibility(View.INVISIBLE);
        	line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        } else {
        	line1.setVisibility(View.VISIBLE);
        	if (nAddDel == AddDelDisEnabled) {
        		user_list_add.setVisibility(View.INVISIBLE);
        	} else if (nAddDel == AddDelEnabled) {
        		user_list_add.setVisibility(View.VISIBLE);
        	}
        }
	}
	
	/**
	 * Converts with the screen density. At density 2.0, 80 dp becomes 160 px; the cast drops any
	 * fraction.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
	
	/**
	 * Sends the delete (second argument 2, as for DEL_USER), then removes the row at once without
	 * waiting for the reply. The later reply only picks the toast; the row stays gone either way.
	 */
	public void deladminUser(int position) {
		m_curCamObj.setUserInfo2(1,2,adminList.get(position).get(USER_NAME),  adminList.get(position).get(USER_PWD), 
				  Integer.parseInt(adminList.get(position).get(USER_ROLE)), 
				  Integer.parseInt(adminList.get(position).get(USER_UID)));	
		more_item_register_admin_adapter.delUser(adminList.get(position).get(USER_NAME), Integer.parseInt(adminList.get(position).get(USER_UID)));
		mHandler.sendEmptyMessage(PARAMS);
	}

	/**
	 * Same as deladminUser, for the guest list.
	 */
	public void delguestUser(int position) {
		m_curCamObj.setUserInfo2(1,2,guestList.get(position).get(USER_NAME),  guestList.get(position).get(USER_PWD), 
				  Integer.parseInt(guestList.get(position).get(USER_ROLE)), 
				  Integer.parseInt(guestList.get(position).get(USER_UID)));
		
		more_item_register_guest_adapter.delUser(guestList.get(position).get(USER_NAME), Integer.parseInt(guestList.get(position).get(USER_UID)));
		mHandler.sendEmptyMessage(PARAMS);
	}

	/**
	 * Same as deladminUser, for the viewer list.
	 */
	public void delviewerUser(int position) {
		m_curCamObj.setUserInfo2(1,2,viewerList.get(position).get(USER_NAME),  viewerList.get(position).get(USER_PWD), 
				  Integer.parseInt(viewerList.get(position).get(USER_ROLE)),
				  Integer.parseInt(viewerList.get(position).get(USER_UID)));
				  
		more_item_register_visitor_adapter.delUser(viewerList.get(position).get(USER_NAME), Integer.parseInt(viewerList.get(position).get(USER_UID)));
		mHandler.sendEmptyMessage(PARAMS);
	}
	
    /**
     * Every action first copies the extras into the scratch fields. USER_UID and CUR_USER_UID are
     * parsed only when present, so a missing one keeps its last value; a non-numeric one throws.
     */
    class UserBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			userRole = intent.getIntExtra(USER_ROLE, 0);
			userName = intent.getStringExtra(USER_NAME);
			userPwd = intent.getStringExtra(USER_PWD);
			olduserName = intent.getStringExtra(OLD_USER_NAME);
			userPosition = intent.getIntExtra(USER_POSITION, 0); 
			if (intent.getStringExtra(USER_UID) != null) {
				userUid = Integer.parseInt(intent.getStringExtra(USER_UID));
			}
			if (intent.getStringExtra(CUR_USER_UID) != null) {
				nCurUserID = Integer.parseInt(intent.getStringExtra(CUR_USER_UID));
			}
			// Sends an add request (second argument 1) with uid 0 for a matching role; a role
			// outside the three sends nothing. The visible lists are only re-laid out.
			if (action.equals(ADD_USER)) {
				if (userRole == CamObj.X_ROLE_ID_ADMIN) {
					adminMap = new HashMap<String, String>();
					adminMap.put(USER_NAME, userName);
					adminMap.put(USER_PWD,  userPwd);
					adminMap.put(USER_ROLE, "" + userRole);
					m_curCamObj.setUserInfo2(1,1, userName, userPwd, userRole, 0);
					adminMap.put(USER_UID, "" + userUid);
				}
				if (userRole == CamObj.X_ROLE_ID_GUEST) {
					guestMap = new HashMap<String, String>();
					guestMap.put(USER_NAME, userName);
					guestMap.put(USER_PWD,  userPwd);
					guestMap.put(USER_ROLE, "" + userRole);
					m_curCamObj.setUserInfo2(1,1, userName, userPwd, userRole, 0);
					guestMap.put(USER_UID, "" + userUid);
				}
				if (userRole == CamObj.X_ROLE_ID_USER) {
					viewerMap = new HashMap<String, String>();
					viewerMap.put(USER_NAME, userName);
					viewerMap.put(USER_PWD,  userPwd);
					viewerMap.put(USER_ROLE, "" + userRole);
					m_curCamObj.setUserInfo2(1,1, userName, userPwd, userRole, 0);
					viewerMap.put(USER_UID, "" + userUid);
				}
				mHandler.sendEmptyMessage(PARAMS);
			}
			// Sends an edit request (second argument 3). When the uid equals nCurUserID, the new
			// credentials are kept for the SUCCESS branch.
			if (action.equals(EDIT_USER)) {
				isEdit = true;
				if (nCurUserID == userUid) {
					isCurUser = true;
					curUserName = userName;
					curUserPwd = userPwd;
				}
				if (userRole == CamObj.X_ROLE_ID_ADMIN) {
					m_curCamObj.setUserInfo2(1,3,userName, userPwd, userRole, userUid);						
				}			
				if (userRole == CamObj.X_ROLE_ID_GUEST) {
					m_curCamObj.setUserInfo2(1,3,userName, userPwd, userRole, userUid);			
				}			
				if (userRole == CamObj.X_ROLE_ID_USER) {
					m_curCamObj.setUserInfo2(1,3,userName, userPwd, userRole, userUid);		
				}
				mHandler.sendEmptyMessage(PARAMS);
			}
			// Sends the delete request, then drops the matching row from that role's adapter.
			if (action.equals(DEL_USER)) {
				if (userRole == CamObj.X_ROLE_ID_ADMIN) {
					m_curCamObj.setUserInfo2(1,2,userName, userPwd, userRole, userUid);
					more_item_register_admin_adapter.delUser(userName, userUid);
				}
				if (userRole == CamObj.X_ROLE_ID_USER) {
					m_curCamObj.setUserInfo2(1,2,userName, userPwd, userRole, userUid);
					more_item_register_visitor_adapter.delUser(userName, userUid);
				}
				if (userRole == CamObj.X_ROLE_ID_GUEST) {
					m_curCamObj.setUserInfo2(1,2,userName, userPwd, userRole, userUid);
					more_item_register_guest_adapter.delUser(userName, userUid);
				}
				mHandler.sendEmptyMessage(PARAMS);
			}
		}
	}
	
	/**
	 * Sums each row's natural height plus the dividers between rows. Three rows of 60 px with a 1
	 * px divider give 180 + 2 = 182 px.
	 */
	public void setListViewHeightBasedOnChildren(
			UserListAdapter adapter, SwipeMenuListView listView) {
	    if(adapter == null) {
	        return;
	    }
	    int totalHeight = 0;
	    for(int i=0, len = adapter.getCount(); i<len; i++) {
	        View listItem = adapter.getView(i, null, listView);
	        // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its own wanted
	        // size.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight()*(adapter.getCount()-1));	    
	    // The cast requires the parent to give margin layout params; the margins are 10 raw
	    // pixels, not dp.
	    ViewGroup.MarginLayoutParams lpm = (ViewGroup.MarginLayoutParams)params; 
	    lpm.setMargins(10, 10, 10, 10); 
	    listView.setLayoutParams(params);
	}

	@Override
	public void onMsg(String did, int type, byte[] data, int len, int pos) {
		if ((did == null) || (!did.equals(strDID))) return;
		// user list response
		if (type == 325) {
			// The old entries are cleared, then refilled by role from the parsed reply.
			MSG_GET_USER_INFO2_RESP resp = new MSG_GET_USER_INFO2_RESP(data);
			totaluserCount = resp.getnUserNum();
			curuserRoleId = resp.getnCurRoleID();
			nCurUserID = resp.getnCurUserID();
			USER_INFO[] userInfos = resp.getArrUserInfo();	
			
			if(adminList != null) {
				adminList.clear();
			}
			if(viewerList != null) {
				viewerList.clear();
			}
			if(guestList != null) {
				guestList.clear();
			}
			// Uses at most as many entries as the array holds. A count of 5 with 3 entries gives
			// 3; a negative count or a null array gives 0.
			int userCount = (userInfos == null) ? 0 : Math.min(Math.max(totaluserCount, 0), userInfos.length);
			for (int i = 0; i < userCount; i++) {
				userName = userInfos[i].getUserName();
				userPwd  = userInfos[i].getUserPwd();
				userRole = userInfos[i].getnUserRoleID();
				userUid = userInfos[i].getnUserID();
				// Entries whose role matches none of the three lists are left out.
				if(userRole == CamObj.X_ROLE_ID_ADMIN) {
					adminMap = new HashMap<String, String>();
					adminMap.put(USER_NAME, userName);
					adminMap.put(USER_PWD,  userPwd);
					adminMap.put(USER_ROLE, ""+CamObj.X_ROLE_ID_ADMIN);
					adminMap.put(USER_ROLE, ""+userRole);
					adminMap.put(USER_UID, "" + userUid);
					// Only admin maps carry CUR_USER_UID.
					adminMap.put(CUR_USER_UID, nCurUserID+"");
					adminList.add(adminMap);
				}
				if(userRole == CamObj.X_ROLE_ID_GUEST) {
					guestMap = new HashMap<String, String>();
					guestMap.put(USER_NAME, userName);
					guestMap.put(USER_PWD,  userPwd);
					guestMap.put(USER_UID, "" + userUid);
					guestMap.put(USER_ROLE, ""+CamObj.X_ROLE_ID_GUEST);
					guestMap.put(USER_ROLE, ""+userRole);
					guestList.add(guestMap);
				}
				if(userRole == CamObj.X_ROLE_ID_USER){
					viewerMap = new HashMap<String, String>();
					viewerMap.put(USER_NAME, userName);
					viewerMap.put(USER_PWD,  userPwd);
					viewerMap.put(USER_UID, "" + userUid);
					viewerMap.put(USER_ROLE, ""+userRole);
					viewerMap.put(USER_ROLE, ""+CamObj.X_ROLE_ID_USER);
					viewerList.add(viewerMap);
				}
				// PARAMS goes once per entry, so a reply with no users sends none and the dialog
				// stays until the countdown ends.
				mHandler.sendEmptyMessage(PARAMS);
			}					
		}
				
		// set user response: result byte, role/user ids, next user id at offset 16
		if (type == 327) {
			byte[] nResult = new byte[1];
			byte[] nCurRoleID = new byte[1];
			byte[] nCurUserID = new byte[1];
			byte[] NextUserID = new byte[4];
			// The reply must hold at least 20 bytes: the 4-byte next user id sits at offset 16.
			if (data == null || data.length < 16 + NextUserID.length) {
				return;
			}
			System.arraycopy(data, 0, nResult, 0, nResult.length);
			System.arraycopy(data, 0+1, nCurRoleID, 0, nCurRoleID.length);
			System.arraycopy(data, 0+2, nCurUserID, 0, nCurUserID.length);
			System.arraycopy(data, 0+16, NextUserID, 0, NextUserID.length);
			int result = 0;
			// Only the first byte decides the outcome: 0 sends SUCCESS, any other value FAILED.
			result = Convert.byteArrayToInt_Little(nResult);
			Convert.byteArrayToInt_Little(nCurRoleID);
			Convert.byteArrayToInt_Little(nCurUserID);
			// The next user id replaces userUid, decoded with Convert.byteArrayToInt_Little.
			userUid = Convert.byteArrayToInt_Little(NextUserID);
			if(data != null) {
				if (result == 0) {
					mHandler.sendEmptyMessage(SUCCESS);
				} else {
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		}
	}
}
