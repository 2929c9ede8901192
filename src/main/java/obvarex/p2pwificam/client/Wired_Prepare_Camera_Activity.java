/*
 * The search button clears the list, registers this activity for LAN search answers and starts the
 * search. Each answer is parsed to a DID on the library's thread and passed to searchHandler,
 * which lists it if new. Choosing a DID stops the search and opens EditCameraActivity with it.
 * onDestroy stops the search and pauses the GIF.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.gifview.GifView;
import com.p2p.SEARCH_RESP;

/**
 * Wired guide: the prepare page (plug the camera into the router), then a LAN search that lists the
 * DIDs found; choosing one opens the add form with that DID.
 */
public class Wired_Prepare_Camera_Activity extends BaseActivity implements CallbackService.ILANSearch
{
	public GifView wired_prepare_gifview = null;
	public ListView wired_camera_list = null;
	/**
	 * Holds the DIDs found; the list has no header, so a clicked position indexes it directly.
	 */
	public ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wired_prepare_camera);
		findViewById(R.id.wired_prepare_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Wired_Prepare_Camera_Activity.this.finish();
			}
		});
		wired_prepare_gifview = (GifView) findViewById(R.id.wired_prepare_gifview);
		// Loads the raw GIF resource into the prepare view.
		wired_prepare_gifview.setMovieResource(R.raw.wired_prepare_camera);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		wired_camera_list = (ListView) findViewById(R.id.wired_camera_list);
		wired_camera_list.setAdapter(adapter);
		wired_camera_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stopped before leaving, so answers no longer reach this screen while the add
				// form is open.
				stopSearch();
				Intent intent = new Intent(Wired_Prepare_Camera_Activity.this, EditCameraActivity.class);
				intent.putExtra("camera_option", 65535);
				intent.putExtra("cameraid", adapter.getItem(position));
				startActivity(intent);
			}
		});

		findViewById(R.id.wired_search_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cleared so a repeated search starts empty; the listener is set before the search
				// starts, so early answers are not lost.
				adapter.clear();
				CallbackService.setLANSearchInterface(Wired_Prepare_Camera_Activity.this);
				CamObj.startSearchInLAN();
			}
		});
	}

	/**
	 * Search answers arrive on the library's thread; each DID is listed once, on the main thread.
	 */
	Handler searchHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String did = (String) msg.obj;
			// getPosition gives -1 for a DID not yet listed, so a camera that answers twice
			// appears once.
			if (adapter.getPosition(did) < 0)
				adapter.add(did);
		}
	};

	@Override
	public void onLANSearch(byte[] result, int len)
	{
		// Only obj carries data; the handler ignores the what value 0.
		searchHandler.obtainMessage(0, new SEARCH_RESP(result).getDID()).sendToTarget();
	}

	public void stopSearch()
	{
		CamObj.stopSearchInLAN();
		// Cleared after stopping, so answers that arrive late are not delivered to this screen.
		CallbackService.setLANSearchInterface(null);
	}

	@Override
	protected void onDestroy()
	{
		stopSearch();
		// Pauses the GIF as the screen goes away.
		wired_prepare_gifview.setPaused(true);
		super.onDestroy();
	}
}
