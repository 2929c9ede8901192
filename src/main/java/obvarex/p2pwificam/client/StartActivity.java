/*
 * Launch screen: when it is the task root it starts CallbackService and runs ConnectServerAsyn,
 * which calls CamObj.initAPI off the UI thread, then opens MainActivity and finishes. Meanwhile it
 * checks Google Play services and, when they are available, stores the Firebase token in
 * CamObj.GCMTOKEN, showing a toast if no token exists yet. Camera id, user and password extras are
 * passed on to MainActivity only when the id and user are both non-empty.
 */
package obvarex.p2pwificam.client;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

public class StartActivity extends BaseActivity {
	public ProgressBar mProgressBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second launch on top of an existing task closes at once instead of starting the app
		// again.
		if (!isTaskRoot()) { 
					finish();
					return;
				} 
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去标题栏  
		this.setContentView(R.layout.start);
		Intent intent = new Intent();
		intent.setClass(StartActivity.this, CallbackService.class);
		startService(intent);
		new ConnectServerAsyn().execute();
		
		if (checkPlayService() == com.google.android.gms.common.ConnectionResult.SUCCESS) {		      
			CamObj.GCMTOKEN = FirebaseInstanceId.getInstance().getToken();
			System.out.println("GCM Token received=" + (CamObj.GCMTOKEN != null));
		      if(CamObj.GCMTOKEN == null){
		    	  Toast.makeText(getApplicationContext(), getResources().getString(R.string.start_token_isnull), Toast.LENGTH_LONG).show();
		      }
		}
	}
	
	public int checkPlayService() {
	      GoogleApiAvailability api = GoogleApiAvailability.getInstance();
	      int result = api.isGooglePlayServicesAvailable(getApplicationContext());
	      // Recoverable errors show the platform's resolution dialog; the status code is returned
	      // either way, so only SUCCESS fetches the token.
	      if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
	        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, this, 1);
	        if (dialog != null)
	          dialog.show();
	      }
	      return result;
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash cannot be dismissed while setup runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/** 链接服务器的异步 */
	public class ConnectServerAsyn extends AsyncTask{
		@Override
		protected void onPreExecute() {
			if (mProgressBar == null) {
				mProgressBar = (ProgressBar)findViewById(R.id.bar2);		
			}
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			CamObj.initAPI(getPackageName());//链接服务器
			try {
				// Keeps the splash up for a further second after initAPI returns.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Void... values) {
			if(isCancelled()){
				return;
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mProgressBar != null) {
				mProgressBar = null;
			}
			Intent	intent = new Intent(StartActivity.this, MainActivity.class);
			
			String camId = getIntent().getStringExtra("p2papp_iSmartViewPro_did");
			String camUser = getIntent().getStringExtra("p2papp_iSmartViewPro_user");
			String camPwd = getIntent().getStringExtra("p2papp_iSmartViewPro_pwd");
			
			// The password is passed on even when it is null or empty, as long as the id and user
			// are present.
			if(!(camId == null || camId.isEmpty() || camUser == null || camUser.isEmpty())){
				intent.putExtra("p2papp_iSmartViewPro_did", camId);
				intent.putExtra("p2papp_iSmartViewPro_user", camUser);
				intent.putExtra("p2papp_iSmartViewPro_pwd", camPwd);
			}	
			startActivity(intent);
			finish();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Any message opens MainActivity and closes this screen.
	 */
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(StartActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();			
		}		
	};	
}
