/*
 * Shows the detail of one item (shop promotion, weekly shopping, magnet or event), chosen by the
 * "menu" and "id" fragment arguments. onCreateView reads those arguments, binds and sizes the
 * views, sets the header title, then starts LoadcontentAsyncTask. That task form-posts language
 * and id to a menu-specific script through getHttpPost on a background thread. It parses the JSON
 * array reply into MyArrList, which the share buttons also read. Only the first entry is shown,
 * sent to the analytics Tracker and shared. The detail panel stays hidden until onPostExecute
 * finds at least one entry.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class NewsDetail extends Fragment{
	View layout_header, layout_txt_section;

	TextView txt_section, txtTopic, txtPlace, txtDate, txtDes;
	LinearLayout linearlayout_news_detail;
	ImageView imgContent, imgPlace_icon, imgDate_icon;

	ImageButton imbtnHome,imbtnCard, imbtnHotdeal, imbtnMore, imbtnNews;
	ImageView imbtnexit_section,imvShareFacebook,imvShareTw;
	/**
	 * Selects the content kind: 0 shop promotion, 1 weekly shopping, 2 magnet, 3 event. It stays 0
	 * when there is no arguments bundle. Any other value starts no load and leaves the header
	 * title unset.
	 */
	int menu;
	Bitmap bm;
	String topic_id, language = "thai", MY_URL = "";
	View rootView;
	Context context;
	/**
	 * Written by the background task and read on the main thread in onPostExecute and by the share
	 * listeners; only index 0 is ever displayed, stamped or shared.
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();


	Tracker mTracker;
	/**
	 * Suffix appended to the item topic to form the analytics screen name; onResume replaces this
	 * initial value with a menu-specific one.
	 */
	String ga_stamp_pagename = "News Detail";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_news_detail, container,
				false);
		context = getActivity();
		// The order matters: menu and topic_id must be read before setWidget and loadcontent use
		// them, and bindWidget must run first because it finds the views and sets the language
		// that the request sends.
		getIntentParam();
		bindWidget();
		setWidget();
		loadcontent();
		eventListener();
		
		return rootView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        Log.i("NewsDetail", "onCreate");
        // The cast requires the hosting activity's application to be MyApplication; the tracker is
        // fetched here, before any load starts, so stampGa can use it when a reply arrives.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        
    }
	
	
	/**
	 * Builds the screen name by appending the current suffix to the topic, e.g. topic "Summer
	 * Sale" with menu 0 after onResume gives "Summer Sale | Shop Promotion". It is called from
	 * doInBackground, so it reads whatever suffix is set at that moment.
	 */
	public void stampGa(String content_name){
  		//Stamp
  		mTracker.setScreenName(content_name+ga_stamp_pagename);
  		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  		Log.i("ga_stamp", mTracker.toString());
  		Log.i("ga_stamp", "name: "+content_name+ga_stamp_pagename);
  	}
	
	@Override 
    public void onResume() {
        super.onResume();
        // The log prints the suffix before the branches below replace it.
        Log.i("NewsDetail", "Setting screen name: "+ga_stamp_pagename);
        if(menu==0){
        	ga_stamp_pagename = " | Shop Promotion";
        }else if(menu==1){
        	ga_stamp_pagename = " | Weekly Shopping";
        }else if(menu==2){
        	ga_stamp_pagename = " | Magnet";
        }else if(menu==3){
        	ga_stamp_pagename = " | Event";
        }
    }
 
    @Override 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
 
    @Override 
    public void onPause() {
        super.onPause();
    }
 
    @Override 
    public void onDestroy() {
        super.onDestroy();
    }
	
	private void loadcontent() {
		
		// The branches differ only in the script appended to the base URL resource; MY_URL is set
		// before execute because doInBackground reads the field.
		if (menu == 0) {
			MY_URL = this.getResources().getString(R.string.MY_URL)+ "shop_promotion_data.php";
			new LoadcontentAsyncTask().execute();
		} else if (menu == 1) {
			MY_URL = this.getResources().getString(R.string.MY_URL)+ "weekly_shopping_data.php";
			new LoadcontentAsyncTask().execute();
		} else if (menu == 2) {
			MY_URL = this.getResources().getString(R.string.MY_URL)+ "magnet_data.php";
			new LoadcontentAsyncTask().execute();
		} else if (menu == 3) {
			MY_URL = this.getResources().getString(R.string.MY_URL)+ "event_data.php";
			new LoadcontentAsyncTask().execute();
		}
		Log.e("newsdetail", "loadcontent()");

	}

	private void eventListener() {
		imbtnexit_section.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the fragment shown before this one.
				getFragmentManager().popBackStack();

			}
		});
		
		
		//button facebook
		imvShareFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Shares the first loaded item's url and topic, so it needs a load that produced
				 // at least one entry.
				 ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(MyArrList.get(0).get("url").toString()))
                .setContentDescription(MyArrList.get(0).get("topic").toString())
            .build();

				ShareDialog shareDialog = new ShareDialog(getActivity());
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			}
		});
		
		imvShareTw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are form-encoded so spaces and '&' in the topic or url cannot break
				// the query string.
				String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
					    urlEncode(MyArrList.get(0).get("topic").toString()), urlEncode(MyArrList.get(0).get("url").toString()));
				
			    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

		        // Narrow down to official Twitter app, if available:
		        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		        // Every match is checked, so when several packages start with com.twitter the last
		        // one wins. With none, the intent stays implicit and any app that handles the web
		        // link can open it.
		        for (ResolveInfo info : matches) {
		            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
		                intent.setPackage(info.activityInfo.packageName);
		            }
		        }

		        startActivity(intent);
			}
		});
	}
	   /**
	    * Form-style encoding: a space becomes '+' and '&' becomes %26, so "a b&c" turns into
	    * "a+b%26c". The checked exception is rethrown unchecked, so callers need no try block.
	    */
	   public static String urlEncode(String s) {
		    try {
		        return URLEncoder.encode(s, "UTF-8");
		    } catch (UnsupportedEncodingException e) {
		        Log.e("999", "UTF-8 should always be supported", e);
		        throw new RuntimeException("URLEncoder.encode() failed for " + s);
		    }
		}
	private void setWidget() {
		if(menu == 0){
			txt_section.setText("Shop Promotion Detail");
			
		}else if(menu == 1){

			txt_section.setText("Weekly Shopping Detail");
			
		}else if(menu == 2){
			txt_section.setText("Magnet Detail");

			// Magnet items carry no place or date, so their icons are hidden; INVISIBLE keeps the
			// space they take in the layout.
			imgPlace_icon.setVisibility(View.INVISIBLE);
			imgDate_icon.setVisibility(View.INVISIBLE);
		}else if(menu == 3){
			txt_section.setText("Event Detail");
			
		}
	
		Log.e("999", "setWidget()");
	}

	private void bindWidget() {

		Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL242pro.ttf");
		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		imbtnexit_section = (ImageView) rootView.findViewById(R.id.exit_section);

		linearlayout_news_detail = (LinearLayout)rootView.findViewById(R.id.linearlayout_news_detail);
		// Kept hidden until onPostExecute has an entry to fill it with.
		linearlayout_news_detail.setVisibility(View.INVISIBLE);
		imgContent = (ImageView) rootView.findViewById(R.id.img_news_topic);
		imgContent.setImageResource(R.drawable.blank_img);
		
		txtTopic = (TextView) rootView.findViewById(R.id.text_listview_item_title);
		txtTopic.setTypeface(NORMAL);
		txtPlace = (TextView) rootView.findViewById(R.id.txt_place);
		txtPlace.setTypeface(BOLD);
		txtDate = (TextView) rootView.findViewById(R.id.txt_date);
		txtDate.setTypeface(BOLD);
		txtDes = (TextView) rootView.findViewById(R.id.txt_des);
		txtDes.setTypeface(NORMAL);
		
		imgPlace_icon = (ImageView)rootView.findViewById(R.id.image_place_icon);
		imgDate_icon = (ImageView)rootView.findViewById(R.id.image_date_icon);
		
		imvShareFacebook = (ImageView) rootView
				.findViewById(R.id.imvshare_facebook);
		imvShareTw = (ImageView) rootView.findViewById(R.id.imvshare_tw);

		
		layout_header = rootView.findViewById(R.id.layout_header);
		UserData d = new UserData(context);
		// This language value is posted with every request, which is why bindWidget runs before
		// loadcontent.
		language = d.getLanguage();
		// The header height is 12% of getDpHeight, truncated, then scaled by getDeviceDensity. For
		// example, 640 gives 76, and a density of 2.0 then gives 152 pixels.
		int headerSize_height = (int)(d.getDpHeight()*(0.12));
		
		headerSize_height =(int)(headerSize_height*(d.getDeviceDensity()));
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.."+headerSize_height*0.40);
		

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title's top margin is 20% of the header height: 152 gives 30.
		headerSize_height = (int)(headerSize_height*0.2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);
		
		Log.e("999", "bindWidget()");

	}
	private void getIntentParam() {

		// get data from arguments
		Bundle bundle = this.getArguments();
		// Without a bundle, menu stays 0 and topic_id stays null.
		if (bundle != null) {
			menu = bundle.getInt("menu");
			topic_id = bundle.getString("id");
		}
	}// End getIntentParam

	class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog loadingDialog;
		String resultHttp = "";

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("999", "doInBackground()");

			// in out value
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();

			dataParams.add(new BasicNameValuePair("language", language));
			dataParams.add(new BasicNameValuePair("id", topic_id));
			Log.e("newsdetail", MY_URL);
			Log.e("newsdetail", dataParams.toString());

			// getHttpPost returns an empty string on a non-200 status or a thrown I/O error.
			// detectDataMenu treats that as no data and leaves MyArrList as it was.
			resultHttp = getHttpPost(MY_URL, dataParams);

			Log.e("newsdetail", "resultHttp..." + resultHttp);
			// Parsing runs here, off the main thread; onPostExecute reads MyArrList only after
			// this returns.
			detectDataMenu(resultHttp);

			return null;
		}// end doInBackground

		/**
		 * Blocking download of the first entry's image into bm; any exception is logged and leaves
		 * bm null. It opens a network stream, so it must run off the main thread.
		 */
		private void makeBitmap() {
			String urldisplay = MyArrList.get(0).get("image");
			bm = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bm = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}

		}// end makeBitmap

		/**
		 * Runs on the background thread. Only a non-empty response clears the list. A JSON error
		 * keeps the items parsed before it, which may be none. The first item, if there is one, then
		 * feeds analytics and the screen.
		 */
		private void detectDataMenu(String resultHttp) {

			if (menu == 0) { // shop promotion
				if (!"".equals(resultHttp)) {
					MyArrList.clear();// clear existing data
					{
						try {
							JSONArray data = new JSONArray(resultHttp);
							// Each object must have image, topic, place, date, detail and url,
							// because getString throws on a missing key and ends the loop.
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								HashMap<String, String> map;
								map = new HashMap<String, String>();
								map.put("image", c.getString("image"));
								map.put("topic", c.getString("topic"));
								map.put("place", c.getString("place"));
								map.put("date", c.getString("date"));
								map.put("detail", c.getString("detail"));
								map.put("url", c.getString("url"));

								MyArrList.add(map);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					
					if (!MyArrList.isEmpty()) stampGa(MyArrList.get(0).get("topic"));
				}// end if(resultHttp!="")
			} else if (menu == 1) { // Weekly Shopping

				if (!"".equals(resultHttp)) {

					MyArrList.clear();// clear existing data

					{
						try {
							JSONArray data = new JSONArray(resultHttp);
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								HashMap<String, String> map;
								map = new HashMap<String, String>();
								map.put("image", c.getString("image"));
								map.put("topic", c.getString("topic"));
								map.put("place", c.getString("place"));
								map.put("date", c.getString("date"));
								map.put("detail", c.getString("detail"));
								// Weekly items also need m_weekly_promotion_id, stored under the
								// key "id".
								map.put("id",
										c.getString("m_weekly_promotion_id"));
								map.put("url", c.getString("url"));
								MyArrList.add(map);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					
					if (!MyArrList.isEmpty()) stampGa(MyArrList.get(0).get("topic"));
				}// end if(resultHttp!="")
			} else if (menu == 2) { // Magnet
				if (!"".equals(resultHttp)) {
					MyArrList.clear();// clear existing data

					{
						try {
							JSONArray data = new JSONArray(resultHttp);
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								HashMap<String, String> map;
								map = new HashMap<String, String>();
								// Magnet entries store only image, topic, id and url, so place,
								// date and detail are absent when the view is filled.
								map.put("image", c.getString("image"));
								map.put("topic", c.getString("topic"));
								map.put("id", c.getString("m_magnet_id"));
								map.put("url", c.getString("url"));
								MyArrList.add(map);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					
					if (!MyArrList.isEmpty()) stampGa(MyArrList.get(0).get("topic"));
				}// end if(resultHttp!="")
			} else if (menu == 3) { // Event
				if (!"".equals(resultHttp)) {
					MyArrList.clear();// clear existing data

					{
						try {
							JSONArray data = new JSONArray(resultHttp);
							for (int i = 0; i < data.length(); i++) {
								JSONObject c = data.getJSONObject(i);
								HashMap<String, String> map;
								map = new HashMap<String, String>();
								// Event entries have no detail key; their id comes from
								// m_event_id.
								map.put("image", c.getString("image"));
								map.put("topic", c.getString("topic"));
								map.put("place", c.getString("place"));
								map.put("date", c.getString("date"));
								map.put("id", c.getString("m_event_id"));
								map.put("url", c.getString("url"));
								MyArrList.add(map);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
					
					if (!MyArrList.isEmpty()) stampGa(MyArrList.get(0).get("topic"));
				}// end if(resultHttp!="")
			}

		}// end detectDataMenu

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be dismissed with back, but that only hides it; the task keeps
			// running and still fills the view.
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// ทำงานต่อจาก doInBackground เมื่อทำเสร็จแล้ว
			// With no item (a failed request or an empty or unreadable reply) the detail stays hidden.
			if (MyArrList.isEmpty()) {
				loadingDialog.dismiss();
				return;
			}
				
		    // ImageLoader is a shared singleton configured here before use. displayImage loads
		    // asynchronously, so the blank drawable shows until the image arrives.
		    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
	        ImageLoader.getInstance().init(config);
	        //imagedisplay
	        imgContent.setImageResource(R.drawable.blank_img);
	        ImageLoader.getInstance().displayImage(MyArrList.get(0).get("image"),imgContent);
	        Log.e("888", MyArrList.get(0).get("image"));

			txtTopic.setText(MyArrList.get(0).get("topic"));
			// For magnet and event entries some keys were never stored, so get returns null for
			// them.
			txtPlace.setText(MyArrList.get(0).get("place"));
			txtDate.setText(MyArrList.get(0).get("date"));
			txtDes.setText(MyArrList.get(0).get("detail"));
			linearlayout_news_detail.setVisibility(View.VISIBLE);
			

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		}

	}// end class LoadcontentAsyncTask

	/**
	 * Posts the same language and id to MY_URL as the load task, but only logs the reply; it
	 * parses nothing and changes no view.
	 */
	class LogcontentAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog loadingDialog;
		String resultHttp = "";

		@Override
		protected Void doInBackground(Void... params) {

			// in out value
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();

			dataParams.add(new BasicNameValuePair("language", language));
			dataParams.add(new BasicNameValuePair("id", topic_id));

			resultHttp = getHttpPost(MY_URL, dataParams);

			Log.e("999", "resultHttp..." + resultHttp);

			return null;
		}// end doInBackground

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// ทำงานต่อจาก doInBackground เมื่อทำเสร็จแล้ว
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		}

	}// end class LogcontentAsyncTask

	// get HTTP
	public String getHttpPost(String url, List<NameValuePair> params) {
		// Builds a new client for each call. The parameters are sent as a UTF-8 form body, and the
		// reply body is collected only for status 200.
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line breaks, so a multi-line reply is joined into one string.
				// JSON still parses, since raw newlines may only appear as whitespace between
				// tokens.
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
			} else {
				// Any status other than 200 leaves str empty.
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so every call releases its client's connections.
			client.getConnectionManager().shutdown();
		}
		// Empty on failure. An IOException during reading returns whatever lines were appended
		// before it.
		return str.toString();
	}
}
