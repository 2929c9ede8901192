/*
 * Shows a dialog where the user picks a day and a recording type, then asks the current camera for
 * that day's recorded files. The constructor shows the given progress dialog at once. onCreate
 * builds a CalendarView layout, or a DatePicker layout on API level 11 and below, and restores
 * earlier choices from the "selectdate" preferences, keyed by the camera's device ID. The OK
 * button registers the given listener on the camera, sends a yyyymmdd query and saves the choice;
 * cancel closes both dialogs. The static AllVideoCheckActivity.isback flag chooses between saved
 * and default values, and OK clears it.
 */
package obvarex.p2pipcam.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;

import obvarex.p2pwificam.client.R;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//自定义日期选择器
public class DateDialog extends Dialog implements IAVListener {

	/**
	 * Picked date. month starts as Calendar's 0-based value and becomes 1-based once a date-change
	 * listener runs; isTouchDate marks which form it holds, and OK formats and saves it to match.
	 */
	private int year;
	private int month;
	private Button btn_ok;

	private Context context = null;

	private CamObj m_curCamObj = null;
	private IAVListener iavlistener = null;

	private DatePicker date_picker = null;// 日期选择器
	private int day = 0; // 日

	private Button btn_cancel = null;// 取消按钮

	private EditText select_date = null;// 显示用户选择的日期

	private Spinner dev_spinner = null;

	private ProgressDialog progressDialog;

	private String[] record_series = null;

	private Spinner record_picker_spinner = null;

	private int PLAY_BACK_TYPE = 1; // 1表示定时，2表示报警，3表示全部

	private String currentTime;

	/**
	 * Device ID read from the camera in the constructor; every preference key in this class is
	 * this ID plus a suffix such as "year" or "record_type", so each camera keeps its own choices.
	 */
	public String obtain_did;

	/**
	 * getDid() is called on m_curCamObj and show() on progressDialog with no null check, so both
	 * must be non-null here; this class dismisses the progress dialog only from cancel or from
	 * updateMsg with ID 425.
	 */
	public DateDialog(Context context, final CamObj m_curCamObj,IAVListener iavlistener, ProgressDialog progressDialog) {
		super(context);
		this.progressDialog = progressDialog;
		this.context = context;
		this.m_curCamObj = m_curCamObj;
		this.iavlistener = iavlistener;
		obtain_did = m_curCamObj.getDid();

		// 显示ProgressDialog

		progressDialog.show();
		
	}

	/**
	 * Returns today as an 8-digit yyyyMMdd number, the same form the OK button sends (month 3 and
	 * day 5 end in 0305), and leaves the string in currentTime.
	 */
	public int getNowTime() {
		// 显示日期
		Date nowdate = new Date(); // 使用当前日期时间
		currentTime = new SimpleDateFormat("yyyyMMdd").format(nowdate);
		return Integer.parseInt(currentTime);
	}

	/**
	 * Set by either date-change listener; false means the date was not changed during this
	 * opening, so OK falls back to saved values or today.
	 */
	public boolean isTouchDate = false;
	private boolean isback = false;

	private String select_year_month_day = "";

	/**
	 * Saved record type 1 to 3, or 0 if none was saved; the spinner is set to obtain_type - 1
	 * because type equals position + 1.
	 */
	public int obtain_type ;//得到录像类型

	public int obtain_year;
	public int obtain_month;
	public int obtain_day;
	/**
	 * Calendar position in epoch milliseconds, saved under the ID plus "datetime"; 0 means nothing
	 * was saved.
	 */
	public long datetime ;
	private static final String MYSHARE = "selectdate";

	// onCreate方法在对象建立时执行
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Build.VERSION.SDK is a string, hence the parse; levels above HONEYCOMB (11) get the
		// CalendarView layout, the rest the DatePicker layout.
		int sysVersion = Integer.parseInt(Build.VERSION.SDK);// 版本
		System.out.println("sysVersion---" + sysVersion);

		if (sysVersion > Build.VERSION_CODES.HONEYCOMB) {
			setContentView(R.layout.calendar);

			// Today, with month 0-based as Calendar gives it; these values are used when OK is
			// pressed without a date change.
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);// 年
			month = c.get(Calendar.MONTH);// 月
			day = c.get(Calendar.DAY_OF_MONTH);// 日
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_cancel = (Button) findViewById(R.id.btn_cancel);
			select_date = (EditText) findViewById(R.id.select_date);
			CalendarView calendar = (CalendarView) findViewById(R.id.calendarView1);

			dev_spinner = (Spinner) findViewById(R.id.record_search_type);
			// 为录像类型的Spinner设置adapter
			record_series = new String[] {
					context.getResources().getString(R.string.plan_record),
					context.getResources().getString(R.string.alarm_record),
					context.getResources().getString(R.string.all_record)};
			ArrayAdapter adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, record_series);
			dev_spinner.setAdapter(adapter);
			// Maps spinner positions 0, 1 and 2 to PLAY_BACK_TYPE 1, 2 and 3, the order of
			// record_series; any other position leaves the type unchanged.
			dev_spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View arg1, int position, long arg3) {
							// 得到用户点击的录像类型的id

							if (position == 0) {

								PLAY_BACK_TYPE = 1;// 1表示定时
							}
							if (position == 1) {

								PLAY_BACK_TYPE = 2;
							}
							if (position == 2) {
								PLAY_BACK_TYPE = 3;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			// When isback is false, the saved date, type and calendar position are restored; when
			// true, the default_ keys are read, the first type is selected and today's calendar
			// position replaces the saved one.
			if(!AllVideoCheckActivity.isback){

				SharedPreferences myPrefs = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // /获取sharePreferences
				obtain_year = myPrefs.getInt(obtain_did + "year", 0);
				obtain_month = myPrefs.getInt(obtain_did + "month", 0);
				obtain_day = myPrefs.getInt(obtain_did + "day", 0);

				 obtain_type = myPrefs.getInt(obtain_did + "record_type", 0);
				dev_spinner.setSelection(obtain_type-1);

				// The last calendar position is kept per device, as the picked date is.
				datetime = myPrefs.getLong(obtain_did + "datetime", 0);
				System.out.println("obtain_day--" + obtain_day+"datetime---"+datetime);
				// With nothing saved, the calendar's own current date is used, so setDate keeps
				// its position.
				if(datetime == 0){
					datetime = calendar.getDate();
				}
				calendar.setDate(datetime);
			}else{
				SharedPreferences myPrefs = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // /获取sharePreferences
				obtain_year = myPrefs.getInt(obtain_did + "default_year", 0);
				obtain_month = myPrefs.getInt(obtain_did + "default_month", 0);
				obtain_day = myPrefs.getInt(obtain_did + "default_day", 0);
				dev_spinner.setSelection(0);
				datetime = calendar.getDate();
				// Saving today here means the next opening without isback set starts the calendar
				// on today rather than on an older pick.
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putLong(obtain_did + "datetime",datetime);
				editor.commit();

			}

			// 设置日期改变的事件监听
			calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

				@Override
				public void onSelectedDayChange(CalendarView view, int year,
						int month, int day) {

					// The month is kept 1-based from here on, which is what OK formats directly
					// when isTouchDate is true.
					DateDialog.this.year = year;
					DateDialog.this.month = month + 1;
					DateDialog.this.day = day;
					isTouchDate = true;
					// 显示TextView
					select_date.setText("-year-" + year + "-month-" + (month + 1) + "-day-"
							+ day);
					long date1 = calendar.getDate();
					System.out.println("date1------"+date1);

					// The position is written at once, so it is kept even if the dialog is then
					// cancelled.
					final SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();//获取Editor
					editor.putLong(obtain_did + "datetime",date1);
					editor.commit(); //提交commit()方法一定不要忘记！
					System.out.println("date1---"+date1);


				}

			});
		} else {
			setContentView(R.layout.date_picker_view);
			// 初始化控件
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_cancel = (Button) findViewById(R.id.btn_cancel);
			select_date = (EditText) findViewById(R.id.select_date);
			date_picker = (DatePicker) findViewById(R.id.datePicker);

			// 得到Spinner控件
			record_picker_spinner = (Spinner) findViewById(R.id.record_picker_search_type);
			// 为录像类型的Spinner设置adapter
			record_series = new String[] {
					context.getResources().getString(R.string.plan_record),
					context.getResources().getString(R.string.alarm_record),
					context.getResources().getString(R.string.all_record)};
			ArrayAdapter adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, record_series);
			record_picker_spinner.setAdapter(adapter);
			record_picker_spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,View arg1, int position, long arg3) {
							// 得到用户点击的录像类型的id

							if (position == 0) {

								PLAY_BACK_TYPE = 1;// 1表示定时
							}
							if (position == 1) {

								PLAY_BACK_TYPE = 2;
							}
							if (position == 2) {
								PLAY_BACK_TYPE = 3;
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});

			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);// 年
			month = c.get(Calendar.MONTH);// 月
			day = c.get(Calendar.DAY_OF_MONTH);// 日
			if(!AllVideoCheckActivity.isback) {

				SharedPreferences myPrefs = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // /获取sharePreferences
				obtain_year = myPrefs.getInt(obtain_did + "year", 0);
				obtain_month = myPrefs.getInt(obtain_did + "month", 0);
				// A missing month is read as 1, so the later updateDate, which subtracts 1, gets
				// month index 0 instead of -1.
				if(obtain_month==0){
					obtain_month = 1;
				}
				obtain_day = myPrefs.getInt(obtain_did + "day", 0);

				obtain_type = myPrefs.getInt(obtain_did + "record_type", 0);
				record_picker_spinner.setSelection(obtain_type - 1);
			}else{
				SharedPreferences myPrefs = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // /获取sharePreferences
				obtain_year = myPrefs.getInt(obtain_did + "default_year", 0);
				obtain_month = myPrefs.getInt(obtain_did + "default_month", 0);
				obtain_day = myPrefs.getInt(obtain_did + "default_day", 0);
				record_picker_spinner.setSelection(0);
			}

			// 初始化当前日期
			date_picker.init(year, month, day,
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							DateDialog.this.year = year;
							DateDialog.this.month = monthOfYear + 1;
							DateDialog.this.day = dayOfMonth;
							isTouchDate = true;
							// 显示TextView
							select_date.setText("-year-" + year + "-month-"
									+ (monthOfYear + 1) + "-day-" + dayOfMonth);
						}
					});

			System.out.println("obtain_year--"+obtain_year+"--obtain_month--"+obtain_month+"--obtain_day--"+obtain_day);
			// Every branch with a nonzero saved year shows the saved date, turning the stored
			// 1-based month into the picker's 0-based index (month 4 becomes 3); with no saved
			// year the picker stays on today.
			if(obtain_year != 0  ){
				if( obtain_month != 1){
					if( obtain_day != 0){
						date_picker.updateDate(obtain_year, obtain_month-1, obtain_day);
					}else if (obtain_day==0){
						date_picker.updateDate(obtain_year, obtain_month-1, obtain_day);
					}
				}else if(obtain_month == 1){
					date_picker.updateDate(obtain_year, obtain_month-1, obtain_day);
				}
			}else if(obtain_year == 0){
				date_picker.updateDate(year, month, day);
			}
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no date change in this opening, the query reuses the last picked date saved
				// per device; if none was ever saved it uses today, the date the dialog opened on.
				if (isTouchDate==false) {
					int touched_year;
					int touched_month;
					int touched_day;
					final SharedPreferences sharedPreferences = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE);
					// The defaults convert month to 1-based, matching the touched keys, which are
					// written only after a date change has made month 1-based.
					touched_year = sharedPreferences.getInt(obtain_did + "touchedyear",year);
					touched_month = sharedPreferences.getInt(obtain_did + "touchedmonth",month + 1);
					touched_day = sharedPreferences.getInt(obtain_did + "touchedday",day);
					// After coming back, today is used even if a changed date was saved earlier.
					if (AllVideoCheckActivity.isback) {
						touched_year = year;
						touched_month = month + 1;
						touched_day = day;
					}
					System.out.println("touchedyear--" + touched_year +
							"touchedmonth--" + (touched_month) + "touchedday---"
							+ touched_day + "istouched false");
					// Zero-padding keeps the string at 8 digits for four-digit years, e.g. month 3
					// and day 5 give the last four digits 0305.
					select_year_month_day = String.format("%04d%02d%02d",
							touched_year, touched_month, touched_day);
				} else {
					// month is already 1-based here because a listener set it.
					select_year_month_day = String.format("%04d%02d%02d", year, month, day);
					System.out.println("day---" + day +  "istouched true");

					SharedPreferences myPrefs = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // /获取sharePreferences
					// 保存当前录像文件的一些属性配置
					SharedPreferences.Editor editor = myPrefs.edit();

					// Only a changed date updates the touched keys, so a later opening without a
					// change repeats that date.
					editor.putInt(obtain_did + "record_type",PLAY_BACK_TYPE);

					editor.putInt(obtain_did + "touchedyear",year);
					editor.putInt(obtain_did + "touchedmonth",month);
					editor.putInt(obtain_did + "touchedday",day);
					editor.commit(); // 提交commit()方法一定不要忘记！
				}

				// The listener is registered before the query so it can receive the camera's
				// reply; with a null camera the query is skipped, but the choice is still saved
				// and the dialog closed.
				if (m_curCamObj != null) {
					m_curCamObj.regAVListener(iavlistener);
					System.out.println("select_year_month_day---"
							+ select_year_month_day);

					 AllVideoCheckActivity.pageNo =2;
					// The 8-digit string is sent as an int together with type 1, 2 or 3.
					m_curCamObj.getRemote_rec_file_by_yyyymmdd(
							Integer.parseInt(select_year_month_day),
							PLAY_BACK_TYPE, true);

				}
				System.out.println("ok year--" + year + "--month--" + month
						+ "--day--" + day);

				// Cleared so that the next opening restores saved values instead of defaults.
				AllVideoCheckActivity.isback = false;
				final SharedPreferences myPrefs = context.getSharedPreferences(MYSHARE, Context.MODE_PRIVATE); // /获取sharePreferences
				// 保存当前录像文件的一些属性配置
				final SharedPreferences.Editor editor = myPrefs.edit();

				// The type and date are saved on every confirm, whether or not the date was
				// changed; the month is saved 1-based either way.
				editor.putInt(obtain_did + "record_type",PLAY_BACK_TYPE);

				editor.putInt(obtain_did + "year", year);
				editor.putInt(obtain_did + "month", isTouchDate ? month : month + 1);
				editor.putInt(obtain_did + "day", day);
				editor.commit(); // 提交commit()方法一定不要忘记！


				DateDialog.this.dismiss();
			}
		});
		// Cancel saves nothing beyond a calendar position already written by the listener, and
		// also closes the progress dialog shown by the constructor.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateDialog.this.dismiss();
				//如果progressDialog不为空，取消，为空则不处理
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Frame callbacks do nothing in this dialog; only updateMsg acts on camera messages.
	 */
	@Override
	public void updateFrameInfo(Object handler, int nVideoWidth,
			int nVideoHeight) {

	}

	@Override
	public void updateBmpFrame(Object handler, byte[] bmpByte, Bitmap bmp) {

	}

	// 收到按日期查询录像文件的消息后关闭ProgressDialog
	@Override
	public void updateMsg(Object handler, int msgCallID, byte[] msgContent,
						  int bArg1, int bArg2) {
		// Only ID 425 is handled; every other message is ignored and leaves the progress dialog
		// showing.
		switch (msgCallID) {
		case 425:
			System.out.println("progressDialog dateDialog");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			break;

		default:
			break;
		}
	}


	@Override
	public void updateFrameTimestamp(Object handler, long timestamp,
			long total_timestamp, int vplayInterval) {

	}

}
