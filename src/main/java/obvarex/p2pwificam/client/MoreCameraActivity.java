/*
 * Shows an "about" list whose only entry opens AboutActivity. onCreate stores the package name and
 * the installed version name in static fields. It then starts a background task that downloads the
 * app's store page and cuts a version string from it into serverVersionCode. onItemClick also has
 * branches that open the store listing, or that compare the fetched version with the installed one
 * and offer an upgrade dialog.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import obvarex.p2pipcam.adapter.MoreListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreCameraActivity extends BaseActivity implements OnItemClickListener{
	/**
	 * Holds the installed versionName, filled in by getAppVersionCode. It is static, so every
	 * instance shares one value.
	 */
	public static String appVersionCode = "";
	public static String packageName = "";
	private ListView mListView = null; 
	private List<String> listItems = null;
	
	private List<String> moreMsgItems= null;
	
	/**
	 * Store page URL that getServerVersionCode downloads. It is built in onCreate from the package
	 * name.
	 */
	public String loadUrl="";
	private String content="";
	public String serverVersionCode=null;
	public TextView app_current_ver=null;
	
	private String showVersionCode="";
	
	public int timeTag=0;
	public int timeOne= 0;
	public int timeTwo = 0;
	
	public MoreListAdapter adapter = null;
	public TextView more_camera_txt=null;
	public ImageButton more_camera_cancel=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_camera);
		
		
		 more_camera_txt=(TextView)findViewById(R.id.textview_add_camera);
		 more_camera_txt.setText(getResources().getString(R.string.about));
		
		initData();
		mListView = (ListView) findViewById(R.id.more_camera_list);
		
		// Each title in listItems pairs with the detail string at the same index in moreMsgItems.
		adapter=new MoreListAdapter(this, listItems, moreMsgItems,false);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		more_camera_cancel= (ImageButton) findViewById(R.id.more_camera_cancel);
		more_camera_cancel.setVisibility(View.VISIBLE);
		more_camera_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		
		// Must run before getAppVersionCode, because that method looks up the static packageName
		// and not the context's own name.
		packageName = getPackageName();
		loadUrl="https://play.google.com/store/apps/details?id="+MoreCameraActivity.packageName;
		System.out.println("MoreCameraActivity.java, loadUrl="+loadUrl);
		getAppVersionCode(MoreCameraActivity.this);
		// Runs the store-page download off the UI thread. The result arrives only through the
		// serverVersionCode field.
		new MyVersionAsyn().execute();
	}
	
	private void initData(){
		listItems = new ArrayList<String>();
		moreMsgItems= new ArrayList<String>();
		Resources res=getResources();
		listItems.add(res.getString(R.string.string_about));
				
		moreMsgItems.add("");
		
	}
	public static String getAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
			try {
				// If the lookup fails, the stack trace is printed and the previous static value is
				// returned.
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				appVersionCode = info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		return appVersionCode;
	}
	
	public String getServerVersionCode(){
		try {
			content = NetworkTool.getReplyContent(loadUrl);
			System.out.println("devuser content="+content);
			int index=content.indexOf("softwareVersion");
			if(index!=-1)
			{
				// version text sits at a fixed offset after the key in the store page markup
				int start=content.indexOf("softwareVersion")+18;
				int end=content.indexOf("softwareVersion")+23;
				// For example, if the key starts at index 100, characters 118 to 122 are taken: a
				// five-character slice, trimmed of spaces.
				serverVersionCode = content.substring(start, end ).trim();
				System.out.println("MoreCameraActivity getServerVersionCode() serverVersionCode" + serverVersionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverVersionCode;
	}
	
	/**
	 * Raw AsyncTask whose only work is getServerVersionCode. The pre and post hooks just call
	 * super.
	 */
	public class MyVersionAsyn extends AsyncTask{

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The returned version is dropped here, because getServerVersionCode already stores it
			// in the field.
			getServerVersionCode();
			return null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listItems.clear();
		listItems = null;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position){
		case 0:
			startActivity(new Intent(this,AboutActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 1:{
			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case 2:
			// With either version missing, the user gets the "end update" toast and no comparison
			// is made.
			if(serverVersionCode==null || appVersionCode==null){
	    		showToast(getResources().getString(R.string.end_update));
	    	}
			else {
				// Both strings drop their first four characters and the rest is parsed as an
				// integer, so "1.0.12" becomes 12.
				String serveVer=serverVersionCode.substring(4);
				String appVer=appVersionCode.substring(4);
				int server=Integer.parseInt(serveVer);
				int app=Integer.parseInt(appVer);
				// Only a strictly newer server number opens the upgrade dialog. Equal or lower
				// numbers show the "end update" toast.
				if(server>app)
				{
					AlertDialog.Builder builder = null;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						builder = new AlertDialog.Builder(MoreCameraActivity.this);
					}else{	
						builder = new AlertDialog.Builder(MoreCameraActivity.this,AlertDialog.THEME_TRADITIONAL);
					}
					builder.setTitle(getResources().getString(R.string.software_upgrading))
					.setMessage(getResources().getString(R.string.upgrading_msg) + serverVersionCode + "," + getResources().getString(R.string.download_now))
					.setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    MoreCameraActivity.this.startActivity(intent);		

						}
					}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				
				else {
					
					showToast(R.string.end_update);
				}
			}
			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSureDialog(this);
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
