/*
 * Backs the camera list screen: an Android BaseAdapter whose rows mirror the static list
 * IpcamClientActivity.ms_arrCamObjs, so the row count and row content come from that shared list,
 * not from adapter state. getView binds each CamObj to a recycled row holder. It picks a snapshot
 * (live bitmap, stored first picture, or a type-specific icon with drawn text) and turns the
 * numeric connection status into a string. The other methods add, find, update and remove cameras
 * in that list and in two companion lists, and each one that adds, updates or removes a camera
 * does so inside synchronized(this). Snapshots saved through UpdateCameraImage are written as
 * JPEGs and their path is stored in the database, and getFirstPic reads that path back when a
 * camera has no live bitmap.
 */
package obvarex.p2pipcam.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.google.firebase.messaging.FirebaseMessaging;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreInformationActivity;
import obvarex.p2pwificam.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import obvarex.p2pwificam.client.SaveFileUtil;

/**
 * Holds no camera list of its own; positions index straight into
 * IpcamClientActivity.ms_arrCamObjs, so after that list changes this adapter needs
 * notifyDataSetChanged before the rows show it.
 */
public class CameraListAdapter extends BaseAdapter {
    
	private Activity activity;
    private LayoutInflater listContainer = null;
    private DataBaseHelper helper = null;
    private Context context = null;
    public boolean isSearching = false;
    public static boolean isdelpushCamera;
	/**
	 * Log file name and text used by delpushCamera; filecontent is only ever appended to, so each
	 * deletion adds lines and the whole accumulated text is written out again.
	 */
	public String filename="";
    public String filecontent="";
    /**
     * Last bitmap built by drawTextAtBitmap; each call replaces it, and that method returns this
     * field.
     */
    Bitmap newbit = null;
    private IpcamClientActivity ipcamClientActivity;
    /**
     * Row view holder: getView stores one in each inflated row's tag so recycled rows skip the
     * findViewById lookups. getView fills in neither leftBtn nor devType.
     */
    public class CameraListItem {  
        public ImageView imgSnapShot;        
        public TextView devName;
        public TextView devType;
        public TextView devID;
        public TextView devStatus;
        public ImageButton imgBtnSetting;
        public TextView devIsIpcOrNVR;
        public CheckBox cbx;
        public ImageView imgAlarm;
        public Button leftBtn;
    }
    
    private static final String LOG_TAG = "CameraListAdapter";
    
    /**
     * With this constructor ipcamClientActivity stays null.
     */
    public CameraListAdapter(Context context) {  
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        helper = DataBaseHelper.getInstance(this.context);
    }
    
    
    /**
     * Only this constructor sets ipcamClientActivity, the object the settings button's touch
     * listener calls showSetting on.
     */
    public CameraListAdapter(Context context,
    		IpcamClientActivity ipcamClientActivity) {
        this.ipcamClientActivity = ipcamClientActivity;
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        helper = DataBaseHelper.getInstance(this.context);
    }

	/**
	 * The row count comes straight from the shared static camera list, so getView positions are
	 * indices into that list.
	 */
	public int getCount() {
        return IpcamClientActivity.ms_arrCamObjs.size();
    }

    /**
     * Returns the position itself, not the camera; getItemCamera or getOnItem return the CamObj.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one camera to a row. It reuses or inflates the view and attaches the checkbox and
     * touch listeners for this position. Then it sets the alarm icon, checkbox, settings icon,
     * name, DID, snapshot, type label and status text. If the CamObj at this position is null, the
     * row keeps its old content and only the checkbox listener is replaced.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    { 
	    synchronized(this)
	    {
	        CameraListItem item = null;
	        View streamView;
	        // A new row is inflated only when the list offers no view to recycle; a recycled row
	        // already carries its holder in the tag.
	        if (convertView == null)
	        {  
	            // 获取list_item布局文件的视图  
	        	item = new CameraListItem();
            	
	            streamView = listContainer.inflate(R.layout.camera_list_item, null);
	            // 获取控件对象 
	            item.cbx = (CheckBox)streamView.findViewById(R.id.camera_list_cbx);
	            item.imgSnapShot = (ImageView)streamView.findViewById(R.id.imgSnapshot);  
	            item.devName = (TextView)streamView.findViewById(R.id.cameraDevName);
	            item.devID = (TextView)streamView.findViewById(R.id.cameraDevID);
	            item.devStatus = (TextView)streamView.findViewById(R.id.textPPPPStatus);
	            item.imgBtnSetting = (ImageButton)streamView.findViewById(R.id.imgBtnPPPPSetting);
	            item.devIsIpcOrNVR = (TextView)streamView.findViewById(R.id.isIpcorNvr);
	            item.imgAlarm = (ImageView)streamView.findViewById(R.id.imgalarm);
	            // 设置控件集到convertView  
	            streamView.setTag(item);  
	        } else
	        {  
	            streamView = convertView;  
	            item = (CameraListItem)streamView.getTag(); 
	        }

	        // The listener is attached before setChecked. When a recycled box's state differs from
	        // this camera's, setChecked fires it for this position, which sets the camera's
	        // selection to the state it already has.
	        MyCheckListener myCheckListener=new MyCheckListener(position);  
			//为checkBox添加事件监听
	        item.cbx.setOnCheckedChangeListener(myCheckListener);
	        CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(position);
	        if(null != obj)
	        {	
				// alarm onoff
				if (obj.getImnPushFuction() == 1) {
					// The alarm icon shows only when the push function value is exactly 1.
					item.imgAlarm.setVisibility(View.VISIBLE);
				} else {
					item.imgAlarm.setVisibility(View.GONE);
				}
	        	if(obj.isSelected())
	        	{
	        		item.cbx.setChecked(true);
	        		
	        	}else
	        	{
	        		item.cbx.setChecked(false);
	        	}
             //设备的设置工具 
	        MyOnTouchListener mOnTouchListener = new MyOnTouchListener(position);
			item.imgBtnSetting.setOnTouchListener(mOnTouchListener);
			// The settings icon is decoded and scaled to 80x80 on every bind. For example, a
			// 160x120 source gives scale factors 0.5 and about 0.667, and createBitmap with that
			// matrix and filtering on yields 80x80.
			Bitmap bitmapCamera = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.main_right_menu);
			int w = bitmapCamera.getWidth();
			int h = bitmapCamera.getHeight();
			 int newWidth = 80;
			 int newHeight = 80;
			 // 计算缩放比例
			 float scaleWidth = ((float) newWidth) / w;
			 float scaleHeight = ((float) newHeight) / h;
			 Matrix matrix = new Matrix();
			 // 缩放图标的操作
			 matrix.postScale(scaleWidth, scaleHeight);

			 Bitmap resizedBitmap = Bitmap.createBitmap(bitmapCamera, 0,
					 0, w, h, matrix, true);
			item.imgBtnSetting.setImageBitmap(resizedBitmap);
	        item.devName.setText(obj.getName());
	        item.devID.setText(obj.getDid());
	        // Types 1 and 3 get their labelled icon in every branch below. Only other types show a
	        // picture: the live bitmap if set, else the stored first picture, else the default
	        // vidicon drawable. getFirstPic is queried whenever the live bitmap is null, whatever
	        // the type.
	        Bitmap newBmp = obj.getBmp();
	        int nBatteryCameraPairNum = obj.getnBatteryCameraPairNum();
	        // device type 1 is an NVR, 3 is a battery camera
	        if(null != newBmp)
	        {   
	        	 
	            if(obj.getM_nDeviceType() == 1){
		        	 showNVRBmp(item.imgSnapShot, obj.getNVRMaxChannelNum());
		         }else if(obj.getM_nDeviceType() == 3){
		        	 showBatteryCameraBmp(item.imgSnapShot,nBatteryCameraPairNum);
		         }else{
		        	 BitmapDrawable drawable = new BitmapDrawable(newBmp);
		        	item.imgSnapShot.setBackgroundDrawable(drawable);
		         }	        	
	        }else{
	        	 Bitmap firstPic =  getFirstPic(obj.getDid());
	        	 if(null != firstPic){
			         if(obj.getM_nDeviceType() == 1){
			        	 showNVRBmp(item.imgSnapShot, obj.getNVRMaxChannelNum());
			         }else if(obj.getM_nDeviceType() == 3){
			        	 showBatteryCameraBmp(item.imgSnapShot,nBatteryCameraPairNum);
			         }else{
			        	 BitmapDrawable drawable = new BitmapDrawable(firstPic);
			        	item.imgSnapShot.setBackgroundDrawable(drawable);
			         }	        	
	        	 }else{
		        	 if(obj.getM_nDeviceType() == 1){
		        	 	showNVRBmp(item.imgSnapShot,obj.getNVRMaxChannelNum());
		        	 }else if(obj.getM_nDeviceType() == 3){
		        		 showBatteryCameraBmp(item.imgSnapShot,nBatteryCameraPairNum);
		        	 }else{
			        	 Bitmap bitamIpc=BitmapFactory.decodeResource(context.getResources(), R.drawable.vidicon);
			        	 BitmapDrawable drawable = new BitmapDrawable(bitamIpc);
			             item.imgSnapShot.setBackgroundDrawable(drawable);
		        	 }
	        	 }
	        }
	        // The row-level touch listener reports this camera's status to IpcamClientActivity on
	        // every touch event.
	        streamView.setOnTouchListener(new MyOnTouchLister(position));
	        // Example: status 11 maps to the online string, 9 falls through to the default
	        // connecting string, and 0 or 0xFFFFFF skip the switch and keep the connecting string
	        // set just below.
	        int currentStatus = obj.getStatus();
	        System.out.println("CameraListAdapter status="+obj.getDid()+",="+currentStatus);
             int nStatusRsp = R.string.pppp_status_connecting;
             int nDeviceType = obj.getM_nDeviceType();
            // 0 and 0xFFFFFF mean the connection is still being set up
            if (currentStatus != 0 && currentStatus != 0xFFFFFF) {
            switch (currentStatus) {
            case 3:
             nStatusRsp = R.string.pppp_status_connect_failed;
             break;
            case 4:
             nStatusRsp = R.string.pppp_status_disconnect;
             break;
            case 5:
             nStatusRsp = R.string.pppp_status_invalid_id;
             break;
            case 6:
             nStatusRsp = R.string.device_not_on_line;
             break;
            case 7:
             nStatusRsp = R.string.pppp_status_connect_timeout;
             break;
            case 8:
             nStatusRsp = R.string.pppp_status_connect_log_errer;
             break;
            case 10:
		     nStatusRsp = R.string.pppp_status_exceedmaxuser;
		     break;
            case 11:
		     nStatusRsp = R.string.pppp_status_online;
		     break;
            default:
		     nStatusRsp = R.string.pppp_status_connecting;
             break;
             }
            }
            // The type label is "NVR" only for type 1; every other type, battery cameras included,
            // gets an empty label.
            item.devIsIpcOrNVR.setText(TypeConvertToStr(nDeviceType));
            item.devStatus.setText(nStatusRsp);
	        System.out.println("CameraListAdapter status="+obj.getDid()+",="+nStatusRsp); 
	        }
	    
	        return streamView;  
	    }
    }  
    
    /**
     * Draws "NVR:<channels>" onto the NVR icon (16 channels gives "NVR:16") and sets the result as
     * the view's background, not its image source.
     */
    public void showNVRBmp(ImageView imgSnapShot,int nMaxChl){
    	      Bitmap nvrTmpMap = null;
    	      Bitmap bitamNVR=BitmapFactory.decodeResource(context.getResources(), R.drawable.nvr_icon_android);
	    	  nvrTmpMap = drawTextAtBitmap(bitamNVR,String.format("NVR:%d",nMaxChl));
	      	  BitmapDrawable nvrDrawable = new BitmapDrawable(nvrTmpMap); 
	      	  imgSnapShot.setBackgroundDrawable(nvrDrawable);
    }
    
    /**
     * Works like showNVRBmp but uses the battery icon and a "BS:<pair count>" label; 2 paired
     * cameras gives "BS:2".
     */
    public void showBatteryCameraBmp(ImageView imgSnapShot,int nBatteryCameraPairNum){
	      Bitmap bsTmpMap = null;
	      Bitmap bitamBS=BitmapFactory.decodeResource(context.getResources(), R.drawable.bs_skipimg);
    	  bsTmpMap = drawTextAtBitmap(bitamBS,String.format("BS:%d",nBatteryCameraPairNum));
      	  BitmapDrawable bsDrawable = new BitmapDrawable(bsTmpMap); 
      	  imgSnapShot.setBackgroundDrawable(bsDrawable);
}
    
    /**
     * Counted from the cameras' selection, which the row boxes' listeners keep.
     */
    public int getCountToDel()
    {
    	int count = 0;
    	for (CamObj obj : IpcamClientActivity.ms_arrCamObjs)
    		if (obj.isSelected()) count++;
    	return count;
    }
    
    /**
     * Looks up the first-picture row for this DID and decodes the file named in its filepath
     * column. With no row it returns null, and BitmapFactory.decodeFile also returns null when the
     * file is missing or is not an image. The cursor is closed before decoding.
     */
    private Bitmap getFirstPic(String did)
    {
    	Cursor cursor = helper.queryFirstpic(did);
    	String fileName = null;
    	if(cursor.getCount() > 0)
    	{
    		// Only the first row is read when several match.
    		cursor.moveToNext();
    		fileName = cursor.getString(cursor.getColumnIndex("filepath"));
    	}
    	if(cursor != null)
    	{
    		cursor.close();
    	}
    	if(fileName != null)
    	{
    		return BitmapFactory.decodeFile(fileName);
    	}else
    	{
    		return null;
    	}
    }
    
    /**
     * No bounds check: an out-of-range position makes List.get throw IndexOutOfBoundsException.
     */
    public CamObj getItemCamera(int position)
    {
    	return IpcamClientActivity.ms_arrCamObjs.get(position); 
    }
    /**
     * Returns null for a DID already in the list. Otherwise it builds a CamObj in the
     * not-connected state (mode -1, status 0xFFFFFF, shown as connecting) and appends it.
     * strPushFuction must be a decimal integer, or Integer.parseInt throws NumberFormatException
     * before the camera is added and the list stays unchanged.
     */
    public CamObj AddCamera(long nDBId, String strName, String strDid, String strUser, String strPwd, int nDeviceType, int nMaxChannel, String strPushFuction, int nVideoReso)
    {
    	CamObj camObj = null;
    	boolean isAdd = CheckCameraInfo(strDid);
    	if(!isAdd)
    		return null;
    	camObj = new CamObj(context);
    	camObj.setDBId(nDBId);
    	camObj.setName(strName);
    	camObj.setDid(strDid);
    	camObj.setUser(strUser);
    	camObj.setPwd(strPwd);
    	camObj.setM_nDeviceType(nDeviceType);
    	camObj.setnMaxChannel(nMaxChannel);
    	camObj.setMode(-1);
    	// not connected yet
    	camObj.setStatus(0xFFFFFF);
    	camObj.setImnPushFuction(Integer.parseInt(strPushFuction));
    	camObj.setnVideoReso(nVideoReso);
    	synchronized(this)
    	{
    		IpcamClientActivity.ms_arrCamObjs.add(camObj);
    		// The NVR child objects are created after the camera is in the list, while the lock is
    		// still held.
    		if(nDeviceType == 1){
    			camObj.createNVRObjList();
    		}
    	}
    	return camObj;
    }
    
    /**
     * Copies bitm into a new ARGB_8888 bitmap of the same size, then draws bold 40 px text with
     * its left edge at width minus 130 and its baseline at y 44; a 300 px wide icon puts the text
     * at x 170. On any exception the trace is printed and the field newbit is returned as it
     * stands, which may be null or the result of an earlier call.
     */
    private Bitmap drawTextAtBitmap(Bitmap bitm, String text){
      try
      {
        int bm_width = bitm.getWidth();
// 创建一个新的和  bitm 相同属性的 bitmap 对象
        newbit = Bitmap.createBitmap(bm_width, bitm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();
//      通过 Canvas 将位图的内容画到  newbit 这个对象上。
        canvas.drawBitmap(bitm, 0, 0, paint);
        paint.setColor(ContextCompat.getColor( context, R.color.text_color));
        paint.setFakeBoldText(true);
        paint.setTextSize(40);
        canvas.drawText(text, bm_width-130 , 44, paint);
        
        canvas.save();
        canvas.restore();
      }
      catch ( Exception e)
      {
        e.printStackTrace();
      }
        return newbit;

      }
    
    
    /**
     * Removes the first camera with this DID from the main list and reports whether one was found.
     * Breaking right after remove(i) keeps the loop from reading indices that the removal shifted.
     */
    public boolean delCamera(String strDid)
    {
    	boolean bIsDelete = false;
    	synchronized(this)
    	{
	    	int i = 0;
	    	int count = IpcamClientActivity.ms_arrCamObjs.size();
	    	for(i=0;i<count;i++)
	    	{
	    		CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(i);
	    		if(obj.getDid().equals(strDid))
	    		{
	    			IpcamClientActivity.ms_arrCamObjs.remove(i);
	    			bIsDelete = true;
	    			break;
	    		}
	    	}
    	}
    	return bIsDelete;
    }
    
    /**
     * Same removal as delCamera, applied to the ms_ipcarrCamObjs list.
     */
    public boolean delipcCamera(String strDid)
    {
    	boolean bIsDelete = false;
    	synchronized(this)
    	{
	    	int i = 0;
	    	int count = IpcamClientActivity.ms_ipcarrCamObjs.size();
	    	for(i=0;i<count;i++)
	    	{
	    		CamObj obj = IpcamClientActivity.ms_ipcarrCamObjs.get(i);
	    		if(obj.getDid().equals(strDid))
	    		{
	    			IpcamClientActivity.ms_ipcarrCamObjs.remove(i);
	    			bIsDelete = true;
	    			break;
	    		}
	    	}
    	}
    	return bIsDelete;
    }
    
    /**
     * Removes the camera with this DID from the push list. Before removing, it appends log lines
     * that show tokens only as <set> or null. It unsubscribes from push when both a published
     * token and a non-empty GCMTOKEN exist, rewrites the log file, and refreshes the push list
     * screen's adapter if one exists. Then it waits one second. All of this runs under the adapter
     * lock, so the other synchronized methods here wait as well.
     */
    public boolean delpushCamera(String strDid)
    {
    	boolean bIsDelete = false;
    	synchronized(this)
    	{
	    	int i = 0;
	    	String p2pid = null;
	    	int count = IpcamClientActivity.ms_pushCamObjs.size();
	    	for(i=0;i<count;i++)
	    	{
	    		CamObj obj = IpcamClientActivity.ms_pushCamObjs.get(i);
	    		p2pid = obj.getDid();
	    		
	    		if(p2pid.equals(strDid))
	    		{
						filename = "faleemi_push_log.xml";
					    filecontent += "\n["+new Date(System.currentTimeMillis())+"]"+"[DelCamera] "+ "Device info:"+"DID:"+p2pid;
				        filecontent += "\n[DelCamera] "+"getpTokenPublished="+(IpcamClientActivity.ms_pushCamObjs.get(i).getpTokenPublished() != null ? "<set>" : "null");
				        filecontent += "\n[DelCamera] "+"CamObj.GCMTOKEN="+(CamObj.GCMTOKEN != null ? "<set>" : "null");
	    				if(IpcamClientActivity.ms_pushCamObjs.get(i).getpTokenPublished() != null
	    						&& p2pid != null&& CamObj.GCMTOKEN != null && !"".equals(CamObj.GCMTOKEN)){

	    					// The Firebase topic unsubscribe and the IMN unsubscribe run only in
	    					// this branch; the IMN result code is appended to the log.
	    					FirebaseMessaging.getInstance().unsubscribeFromTopic("faleemi");
	
							int iMN_result = CamObj.imn_api.IMN_UnSubscribe(p2pid,CamObj.GCMTOKEN,IpcamClientActivity.ms_pushCamObjs.get(i).getpTokenPublished(),0xFFFF);
						     filecontent += "\n[DelCamera] "+"UnSubscribe="+iMN_result;
							System.out.println("GCM delete bean.did="+p2pid+",disunsubscribe");
						}
	    				
				        SaveFileUtil.createSDCardXML(filename, filecontent );
						    if (MoreInformationActivity.imn_listAdapter != null) {
							MoreInformationActivity.imn_listAdapter.notifyDataSetChanged();
						    }
	                 try{
	                	 // The one-second pause comes before remove(i), so the camera is still in
	                	 // the push list while it runs.
	                	 Thread.sleep(1000);
	                 }catch(Exception e){
	                	 e.printStackTrace();
	                 }
	    			 IpcamClientActivity.ms_pushCamObjs.remove(i);
	    			bIsDelete = true;
	    			break;
	    		}
	    	}
    	}
    	return bIsDelete;
    }

    /**
     * Matches by the old DID, sets the DID to strNewDid, and resets the status to 0xFFFFFF so the
     * row shows connecting until a new status arrives. Returns false when no camera has strDid.
     */
    public boolean UpdateCamera(String strDid, String strName, String strNewDid, String strUser, String strPwd)
    {
    	synchronized(this)
    	{
	    	int i = 0;
	    	int count = IpcamClientActivity.ms_arrCamObjs.size();
	    	for(i=0;i<count;i++)
	    	{
	    		CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(i);
	    		if(strDid.equals(obj.getDid()))
	    		{
	    			obj.setName(strName);
	    			obj.setDid(strNewDid);
	    			obj.setUser(strUser);
	    			obj.setPwd(strPwd);
	    			obj.setStatus(0xFFFFFF);
	    			return true;
	    		}
	    	}
    	}
    	return false;
    }
    
     /**
      * Sets the live bitmap of the matching camera and saves it as that camera's JPEG; returns
      * true only when a camera matched. The file write also runs under the adapter lock.
      */
     public boolean UpdateCameraImage(String strDid, Bitmap bmp)
     {
    	 synchronized(this)
     	{
	     	int i = 0;
	     	int count = IpcamClientActivity.ms_arrCamObjs.size();
	     	for(i=0;i<count;i++)
	     	{
	     		CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(i);
	     		if(obj.getDid().equals(strDid))
	     		{
	     			obj.setBmp(bmp);
	     			saveBmpToSDcard(strDid, bmp);
	     			return true;
	     		}
	     	}     	
     	}
     	return false;
     }
     
    public void upadeUserAuthority(String strDid, String strUser, String strPwd)
    {
    	for(CamObj obj : IpcamClientActivity.ms_arrCamObjs)
    	{
    		if(obj.getDid().equals(strDid))
    		{
    			String gotUser = obj.getUser();
    			String gotPwd = obj.getPwd();
    			if(strUser.equals(gotUser) && strPwd.equals(gotPwd))
    			{
    				return;
    			}
    			else
    			{
    				return;
    			}
    		}
    	}
    }
    
    /**
     * Returns true only when the stored status actually changes; an unknown DID or an equal status
     * returns false and leaves the camera untouched. Example: stored 0xFFFFFF and new 11 gives
     * true, and a second call with 11 gives false.
     */
    public boolean UpdataCameraStatus(String strDid, int nStatus)
    {
    	synchronized(this)
    	{
	    	int i = 0;
	    	int count = IpcamClientActivity.ms_arrCamObjs.size();
	    	for(i=0;i<count;i++)
	    	{
	    		CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(i);
	    		if(strDid.equals(obj.getDid()))
	    		{
	    			if(obj.getStatus() == nStatus)
						return false;
					obj.setStatus(nStatus);

	    			return true;
	    		}
	    	}
    	}
    	return false;
    }
    /**
     * Same change detection as UpdataCameraStatus, applied to the camera's mode, which AddCamera
     * starts at -1.
     */
    public boolean UpdataCameraType(String strDid, int nType)
    {
    	synchronized(this)
    	{
    		for(CamObj obj : IpcamClientActivity.ms_arrCamObjs )
    		{
    			if(obj.getDid().equals(strDid))
    			{
    		    		if(obj.getMode() == nType)
    						return false;
    		    		obj.setMode(nType);
    	    			return true;
    			}
    				
    		}
    	}
    	return false;
    }
    
    /**
     * Returns true when no camera in the main list has this DID, meaning it may be added;
     * AddCamera depends on this.
     */
    public boolean CheckCameraInfo(String strDid)
    {
    	synchronized(this)
    	{
	    	int i = 0;
	    	int count = IpcamClientActivity.ms_arrCamObjs.size();
	    	for(i=0;i<count;i++)
	    	{
	    		CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(i);
	    		if(obj.getDid().equals(strDid))
	    		{
	    			return false;
	    		}
	    	}
    	}
    	return true;
    }
    
    /**
     * An empty list gives null; a non-empty list with an out-of-range position still throws.
     */
    public CamObj getOnItem(int position)
    {
    	synchronized(this)
    	{
    		if(IpcamClientActivity.ms_arrCamObjs.size() <= 0)
    			return null;
    		return IpcamClientActivity.ms_arrCamObjs.get(position);
    	}
    }
    
    /**
     * Broadcasts one camera_status_change intent per camera, carrying its DID as cameraid and its
     * raw status as pppp_status; an empty list sends nothing.
     */
    public void sendCameraStatus()
    {
    	CamObj obj = null;
    	int i = 0;
    	int nStatus = 0;
    	String strDid = null;
    	int count = IpcamClientActivity.ms_arrCamObjs.size();
    	for(i=0;i<count;i++)
    	{
    		obj = IpcamClientActivity.ms_arrCamObjs.get(i);
    		nStatus = obj.getStatus();
    		strDid = obj.getDid();
    		
    		Intent intent=new Intent("camera_status_change"); 
    		intent.putExtra("cameraid", strDid);
    		intent.putExtra("pppp_status", nStatus);
    		context.sendBroadcast(intent);
    	}
    }
    
    /**
     * Writes the bitmap as a quality-80 JPEG to ipcamera/picid/<did>.jpg under external storage,
     * overwriting earlier saves. The path goes into the first-picture table only when no row
     * exists for the DID. Because the file name is fixed per DID, the stored path still points at
     * the latest image. Errors are printed and swallowed.
     */
    private void saveBmpToSDcard(String did, Bitmap bmp)
    {
        File dirSD = new File(Environment.getExternalStorageDirectory(), "ipcamera/picid");
        // mkdirs also creates any missing parent folders.
        if(!dirSD.exists())
        	dirSD.mkdirs();
		try {
			String fileName = did + ".jpg";
			File file = new File(dirSD, fileName);
        	FileOutputStream out = new FileOutputStream(file);
        	if(bmp.compress(Bitmap.CompressFormat.JPEG, 80, out))
        	{
        		out.flush();
        		Cursor cursor = helper.queryFirstpic(did);
        		if(cursor.getCount() <= 0)
        		{
        			String filePath = file.getAbsolutePath();
        			helper.addFirstpic(did, filePath);
        		}
        		cursor.close();
        		out.close();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public String TypeConvertToStr(int type) {
        String strStatusMsg = "";
       switch(type) {
           case 1:
             strStatusMsg = "NVR";
             break;
       }
        return strStatusMsg;
        }
    
    /**
     * Keeps a camera's selection flag in step with its row checkbox, using the position captured
     * at bind time; getCountToDel reads these flags.
     */
    private class MyCheckListener implements CompoundButton.OnCheckedChangeListener{   
        
        private int position;  
  
        public MyCheckListener(int position)
        {  
            this.position = position;  
        }
        
		@Override//检测状态是否选中
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(position);
			if(isChecked){
				obj.setSelected(true);
			}
			else
			{
				obj.setSelected(false);
			}
		}
	}
    
    /**
     * Opens the settings for the captured position on ACTION_DOWN; returning false leaves the
     * event unconsumed, so the button still handles it normally.
     */
    private class MyOnTouchListener implements View.OnTouchListener
    {
    	private int position;  
    	  
        public MyOnTouchListener(int position)
        {  
            this.position = position;  
        }
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
            	ipcamClientActivity.showSetting(position);
            }
			}
			return false;
		} 
    }
    
    /**
     * Passes the touched row's camera status to IpcamClientActivity.changerCameraStatus on every
     * event type, down, move and up alike; returning false lets the row's own click handling go
     * ahead. An empty list skips the lookup.
     */
    private class MyOnTouchLister implements View.OnTouchListener {

		private int position;

		public MyOnTouchLister(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(position);
				IpcamClientActivity.changerCameraStatus(obj.getStatus());
			}
			return false;
		}

	}


}
