/*
 * Shows a list of hot deals and a second history list, each fetched by an HTTP POST and parsed
 * from a JSON array. onCreateView reads the language from UserData, pops the back stack, binds and
 * styles the views and wires the listeners. It then starts LoadcontentAsyncTask for the first list
 * and checks the Android version and Bluetooth LE support. Two buttons switch a ViewFlipper
 * between the lists and reload the matching one through LoadcontentAsyncTask or LoadEventHistory;
 * each fills its own set of parallel string lists in the background and hands them to an
 * AdapterNewsListView on the UI thread. Tapping a row adds a detail fragment on top of this one,
 * and each resume sends a screen view to Google Analytics.
 */
package com.velnoren.futurepark;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must provide the R.id.Container view used for detail fragments, and its
 * Application must be a MyApplication so the tracker can be fetched in onCreate.
 */
public class Hotdeal extends Fragment{

	View rootView;
	String language = "";
	int menu = 2;
	ListView listView,listView2;
	/**
	 * Parallel lists filled by LoadcontentAsyncTask. Index i in each one is row i of the adapter
	 * built from them, so that adapter's id_topic.get(position) gives the clicked item.
	 */
	private ArrayList<String> txt_topic;
	private ArrayList<String> id_topic;
	private ArrayList<String> txt_place;
	private ArrayList<String> txt_date;
	
	/**
	 * Same parallel-list layout as the first set, but filled by LoadEventHistory and read only by
	 * setItemListviewHistory for the history list.
	 */
	private ArrayList<String> txt_topic2;
	private ArrayList<String> id_topic2;
	private ArrayList<String> txt_place2;
	private ArrayList<String> txt_date2;
	private ArrayList<String> url_images;
	private ArrayList<String> url_images2;
	/**
	 * Rebuilt by LoadcontentAsyncTask on every run as the configured base URL plus hotdeal_2.php.
	 */
	String MY_URL = "";	
	/**
	 * Shared by every LoadcontentAsyncTask run and cleared only when a non-empty response arrives,
	 * so an empty response leaves the previous rows in place.
	 */
	private ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
	
	ImageView exit_section;
	TextView txt_section;
	View layout_header;
	View layout_txt_section;	
	Button btn_event,btn_history;
	Fragment frag;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	ViewFlipper viewFlipper;
	
	Context context;
	UserData userData; 
	Bundle bundle, bundle_history;
	
	/** GA Google Analytics Start */
	Tracker mTracker;
	/**
	 * onResume overwrites this with "Hot Deal List" before stampGa reads it.
	 */
	String ga_stamp_pagename = "xxxx";
	/** GA Google Analytics End */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_event, container, false);
		context = getActivity();
		
		// Order matters: userData must exist before the task reads the user id, and widgets must
		// be bound before setWidget and eventListener use them.
		getDataSharedPreferences();
		clearBackStack();
		bindWidget();
		setWidget();
		eventListener();
		// The hot-deal list loads at once; the history list is fetched only when its button is
		// pressed.
		new LoadcontentAsyncTask().execute();
		
		// The device checks only show dialogs and never stop the load already started.
		checkDevice();
		  
		return rootView;
	}
	
	/**
	 * Builds a one-button dialog; when status is "1" the Close handler skips its explicit dismiss
	 * call, and any other value dismisses. Both checkDevice calls pass "1".
	 */
	public void MyAlertDialog(final String status, String title, String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);  
		ad.setMessage(msg); 
		ad.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!"1".equals(status)) {
					dialog.dismiss();
				}
			}
		});
		ad.show();
	}
	
    /**
     * A false result from AltBeacon's availability check shows a dialog, and closing that dialog
     * in any way opens the system Bluetooth settings. A RuntimeException from the check shows a
     * not-supported dialog whose dismiss handler does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void verifyBluetooth() {

        try {
            if (!BeaconManager.getInstanceForApplication(getActivity()).checkAvailability()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	                builder.setTitle("Bluetooth not enabled");
	                builder.setMessage("Please enable bluetooth in settings");
	                builder.setPositiveButton(android.R.string.ok, null);
	                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                    @Override
	                    public void onDismiss(DialogInterface dialog) {
	                    	Intent settingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
	                        startActivity(settingsIntent);
	                    }
	                });
	                builder.show();
                
            }
        }
        catch (RuntimeException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Bluetooth LE not available");
            builder.setMessage("Sorry, this device does not support Bluetooth LE.");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                	
                }
            });
            builder.show();

        }

    }
	
	private void checkDevice() {
		// Below API 18 a warning is shown, but the method still goes on to the Bluetooth checks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			MyAlertDialog("1", "", "Request android version 4.3 or or later.");
		}		
		PackageManager pm = getActivity().getPackageManager();
		pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
		// Only devices reporting the LE feature reach the runtime availability check; the rest get
		// a warning dialog.
		boolean isBLE = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if (isBLE) {
			verifyBluetooth();
		} else {
			MyAlertDialog("1", "", "Request bluetooth version 4.0 or or later.");
		}
	}
	
	private void clearBackStack() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// popBackStack only queues a pop, so the count stays the same while the loop runs, and one
		// pop is queued for each entry that existed on entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
		   	Log.e("999", "getBackStack..."+fm.getBackStackEntryCount());
			fm.popBackStack();
		}
		Log.e("999", "getBackStack___"+fm.getBackStackEntryCount());
	}
	
	private void getDataSharedPreferences() {
		userData = new UserData(context);
		language = userData.getLanguage();
	}
	
	private void eventListener() {
		btn_event.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped tab takes the bordered, coloured style and the other tab is reset to
				// the plain style.
				btn_event.setBackgroundResource(R.drawable.border_btn_event);
				btn_event.setTextColor(Color.parseColor("#BEC03B"));
				btn_history.setBackgroundResource(R.drawable.border_btn_event_2);
				btn_history.setTextColor(Color.parseColor("#ffffff"));
				// The page is found by view id rather than by a fixed index, so lay1 is shown
				// whatever its position among the flipper's children.
				viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(rootView.findViewById(R.id.lay1)));
				
				// Every tap starts a new task with its own loading dialog and rebuilds the list,
				// even when this tab is already showing.
				new LoadcontentAsyncTask().execute();			
			}
		});
		
		btn_history.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				btn_history.setBackgroundResource(R.drawable.border_btn_event);
				btn_history.setTextColor(Color.parseColor("#BEC03B"));
				btn_event.setBackgroundResource(R.drawable.border_btn_event_2);
				btn_event.setTextColor(Color.parseColor("#ffffff"));
				viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(rootView.findViewById(R.id.lay2)));
				
				// The history reload shows no loading dialog; the list simply refreshes when the
				// task finishes.
				new LoadEventHistory().execute();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				bundle = new Bundle();
		        bundle.putInt("event_or_hot", 1);
		        // The id is read from the adapter's own list rather than this fragment's id_topic,
		        // so it matches the rows on screen even after a later load has replaced the field
		        // with a new list.
		        bundle.putString("id", ((AdapterNewsListView) adapter.getAdapter()).id_topic.get(position));
		        Log.e("99901", "event_page..."+((AdapterNewsListView) adapter.getAdapter()).id_topic.get(position));
		        frag = new EventDetail();	    	    
		        frag.setArguments(bundle);

		        fragmentManager = getFragmentManager();
		        fragmentTransaction = fragmentManager.beginTransaction();
		        // add keeps this fragment and its view under the detail, and the back-stack entry
		        // lets Back remove the detail again.
		        fragmentTransaction.add(R.id.Container, frag, "EventDetail");
		        fragmentTransaction.addToBackStack("EventDetail");
		        fragmentTransaction.commit();
			}
		});
		
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				bundle_history = new Bundle();
				bundle_history.putInt("event_or_hot", 1);
				// The history rows pass the same event_or_hot flag as the first list, but open
				// EventHistoryDetail instead.
				bundle_history.putString("id", ((AdapterNewsListView) adapter.getAdapter()).id_topic.get(position));
		        frag = new EventHistoryDetail();	    	    
		        frag.setArguments(bundle_history);

		        fragmentManager = getFragmentManager();
		        fragmentTransaction = fragmentManager.beginTransaction();
		        // The fragment tag is "EventDetail", the same as the first list, while the
		        // back-stack entry is named "EventHistoryDetail".
		        fragmentTransaction.add(R.id.Container, frag, "EventDetail");
		        fragmentTransaction.addToBackStack("EventHistoryDetail");
		        fragmentTransaction.commit();
			}
		});
		
		exit_section.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setWidget hides this button, so the listener acts only if something makes it
				// visible again.
				getFragmentManager().popBackStack();
			}
		});
	}
	
	private void bindWidget() {
		Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface typeface_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");
		
		btn_event = (Button) rootView.findViewById(R.id.button1);
		btn_event.setTextColor(Color.parseColor("#BEC03B"));
		btn_history = (Button) rootView.findViewById(R.id.btn_login_facebook);
		btn_history.setTextColor(Color.parseColor("#ffffff"));
		viewFlipper = (ViewFlipper)rootView.findViewById(R.id.viewFlipper1);
		exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(typeface_bold);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView2 = (ListView) rootView.findViewById(R.id.listViewHistory);
		
		layout_header = rootView.findViewById(R.id.layout_header);
		UserData userData = new UserData(context);
		// header height is 12% of the screen height, in pixels
		int h = (int) (userData.getDpHeight()*0.12);
		// The 12% is taken in dp and truncated before scaling, for example 640 dp × 0.12 = 76.8,
		// truncated to 76, then × density 2.0 = 152 px.
		h = (int) (h*userData.getDeviceDensity());
		layout_header.getLayoutParams().height = h;
		Log.e("999", "layout_header_H.."+(h*0.4));
		
		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title's top margin is 20% of the header's pixel height; with 152 px that is
		// 30.4, truncated to 30 px.
		h = (int) (h*0.2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout_txt_section.getLayoutParams();
        params.setMargins(0, h, 0, 0);
        layout_txt_section.setLayoutParams(params);
	}
	
	private void setWidget() {
		exit_section.setVisibility(View.INVISIBLE);
		txt_section.setText("Hot Deal");
		btn_event.setText("Hot Deal");
	}

	/**
	 * Blocking network call, so it must run off the UI thread; both tasks call it from
	 * doInBackground. The result is an empty string on a non-200 status or an I/O error.
	 */
	public String getHttpPost(String url,List<NameValuePair> params) {
	    StringBuilder str = new StringBuilder();
	    HttpClient client = new DefaultHttpClient();
	    HttpPost httpPost = new HttpPost(url);
	    try {
	    	
	    	// Each pair is sent as an application/x-www-form-urlencoded body, with the values
	    	// encoded in UTF-8.
	    	httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		    HttpResponse response = client.execute(httpPost);
		    StatusLine statusLine = response.getStatusLine();
		    int statusCode = statusLine.getStatusCode();
		    if(statusCode == HttpStatus.SC_OK){
		        HttpEntity entity = response.getEntity();
		        InputStream content = entity.getContent();
		        // The reader uses the platform's default charset, and lines are appended with
		        // their separators dropped, which is harmless for a JSON array.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		        String line;
		        while((line = reader.readLine()) != null){
		            str.append(line);
		        }
		    } else{
		        Log.e("Log", "Failed to download result..");
		    }
	    } catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
		    // Runs whether or not the request failed, so every call uses and releases its own
		    // client.
		    client.getConnectionManager().shutdown();
		}
	    return str.toString();
	}
	
	/**
	 * Touches views, so it is called from onPostExecute on the UI thread after the parallel lists
	 * have been rebuilt.
	 */
	public void setItemListview() {		
		listView.setDivider(null);
		listView.setAdapter(new AdapterNewsListView(context,menu,id_topic,txt_topic,txt_place,txt_date,url_images));
	}
	
	public void setItemListviewHistory() {		
		listView2.setDivider(null);
		listView2.setAdapter(new AdapterNewsListView(context,menu,id_topic2,txt_topic2,txt_place2,txt_date2,url_images2));
	}
	
	class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog loadingDialog;
		String resultHttp = "";
		@Override
		protected Void doInBackground(Void... params) {
			// Both request parameters are read from fields set in onCreateView: language, and
			// userData for the uid.
			MY_URL = getResources().getString(R.string.MY_URL)+"hotdeal_2.php";
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();   
			dataParams.add(new BasicNameValuePair("language",language));
			dataParams.add(new BasicNameValuePair("uid",userData.getUser_id()));
			Log.e("9990", MY_URL);
			resultHttp = getHttpPost(MY_URL, dataParams);
				
			Log.e("9990", "resultHttp..."+resultHttp);
			// Parsing must come first, because makeDataListVew copies whatever MyArrList holds
			// afterwards.
			detectDataMenu(resultHttp);
			
			makeDataListVew(MyArrList.size());
			return null;
		}
		
		/**
		 * New lists are created on each run, so adapters built earlier keep their own old lists
		 * instead of seeing them change underneath.
		 */
		private void makeDataListVew(int size) {
			txt_topic = new ArrayList<String>();
			txt_place = new ArrayList<String>();
			txt_date = new ArrayList<String>();
			id_topic = new ArrayList<String>();
			url_images = new ArrayList<String>();
			
			for (int i = 0; i < size; i++) {
				txt_topic.add(MyArrList.get(i).get("topic"));
				txt_place.add(MyArrList.get(i).get("place"));
				txt_date.add(MyArrList.get(i).get("date"));
				
				id_topic.add(MyArrList.get(i).get("id"));
				url_images.add(MyArrList.get(i).get("image"));
				Log.e("99988", "id_topic..."+MyArrList.get(i).get("id"));
			}
		}
		
		/**
		 * Expects a JSON array of objects with image, topic and hotdeal_id; for example
		 * [{"image":"a.jpg","topic":"T","hotdeal_id":"7"}] becomes one map with id "7", image
		 * "a.jpg", topic "T" and empty place and date.
		 */
		private void detectDataMenu(String resultHttp) {
			Log.e("9990", "detectDataMenu");
			// An empty response, which getHttpPost returns on any failure, skips the clear, so the
			// list is rebuilt from the previous rows.
			if(!resultHttp.equals("")){
				MyArrList.clear();
				try {
					JSONArray data = new JSONArray(resultHttp);
				
					for(int i = 0; i<data.length(); i++){
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("image", c.getString("image"));
						map.put("topic", c.getString("topic"));
						map.put("place", "");
						map.put("date", "");
						map.put("id", c.getString("hotdeal_id"));
						
						MyArrList.add(map);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in onPreExecute on the UI thread and dismissed in
			// onPostExecute once the adapter is set; being cancelable, the user can close it early
			// without stopping the task.
			loadingDialog = new ProgressDialog(getActivity());
		    loadingDialog.setTitle("");
		    loadingDialog.setMessage("loading...");
		    loadingDialog.setIndeterminate(true);
		    loadingDialog.setCancelable(true);
		    loadingDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is set and the dialog dismissed only when the task was not cancelled.
			if(!isCancelled()){
				setItemListview();
				
				if(null!=loadingDialog && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}else{
				Log.e("998", "isCancelled()..."+isCancelled());
			}
		}
	}
	
	class LoadEventHistory extends AsyncTask<Void, Void, Void>{

		/**
		 * Belongs to each task instance, so every history load starts empty, and a failed or empty
		 * response gives an empty history list rather than the old one.
		 */
		private ArrayList<HashMap<String, String>> MyArrList2 = new ArrayList<HashMap<String, String>>();
		String resultHttp2 = "";
		@Override
		protected Void doInBackground(Void... params) {
			String MyUrl =getResources().getString(R.string.MY_URL)+"hotdeal_history.php";   

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();   
			dataParams.add(new BasicNameValuePair("language",language));
			dataParams.add(new BasicNameValuePair("uid",userData.getUser_id()));
			resultHttp2 = getHttpPost(MyUrl, dataParams);
				
				Log.e("9991", "history..."+MyUrl);
				Log.e("9991", "history..."+resultHttp2);
			// Parsing runs inline here, with the same keys and the same partial result on error as
			// detectDataMenu.
			if(!resultHttp2.equals("")){
				MyArrList2.clear();
				try {
					JSONArray data = new JSONArray(resultHttp2);
				
					for(int i = 0; i<data.length(); i++){
						JSONObject c = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("image", c.getString("image"));
						map.put("topic", c.getString("topic"));
						map.put("place", "");
						map.put("date", "");
						map.put("id", c.getString("hotdeal_id"));
						
						MyArrList2.add(map);
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
			// Runs even when the response was empty, so the history list fields are always
			// replaced with new lists.
			makeDataListVew(MyArrList2.size());
			return null;
		}
		
		private void makeDataListVew(int size) {
			txt_topic2 = new ArrayList<String>();
			txt_place2 = new ArrayList<String>();
			txt_date2 = new ArrayList<String>();
			id_topic2 = new ArrayList<String>();
			url_images2 = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				txt_topic2.add(MyArrList2.get(i).get("topic"));
				txt_place2.add(MyArrList2.get(i).get("place"));
				txt_date2.add(MyArrList2.get(i).get("date"));
				
				id_topic2.add(MyArrList2.get(i).get("id"));
				url_images2.add(MyArrList2.get(i).get("image"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Sets the history adapter on the UI thread; unlike the other task, it does not check
			// isCancelled.
			super.onPostExecute(result);
			setItemListviewHistory();
		}
	}

	/** GA Google Analytics Start */
	public void stampGa(){
		// Needs mTracker from onCreate; since onResume always runs after onCreate, the call there
		// always has a tracker.
		mTracker.setScreenName(ga_stamp_pagename);  
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    Log.i("ga_stamp", mTracker.toString());
	    Log.i("ga_stamp", "name: " + ga_stamp_pagename);
	}
	/** GA Google Analytics End */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       Log.i("hotdeal", "onCreate");
	       /** GA Google Analytics Start */
	       MyApplication application = (MyApplication) getActivity().getApplication();
		   // The tracker comes from the application object, so all fragments that use
		   // getDefaultTracker share its settings.
		   mTracker = application.getDefaultTracker();
		   /** GA Google Analytics End */
	}
	
	@Override
	public void onResume(){
		super.onResume();
		/** GA Google Analytics Start */
		Log.i("hotdeal", "Setting screen name: " + ga_stamp_pagename);
		// The name is set before stampGa, which reads it, so each resume sends a hit named "Hot
		// Deal List".
		ga_stamp_pagename = "Hot Deal List";
		stampGa();
		/** GA Google Analytics End */
	}
	
	
}
