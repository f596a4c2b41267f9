/*
 * Displays a list of items fetched from one of four server endpoints, chosen by the integer "menu"
 * extra the activity is started with, and opens NewsDetail for a tapped row. onCreate reads the
 * extra, binds and labels the views, then starts LoadcontentAsyncTask. That task posts the
 * language as a form field, parses the JSON array reply into MyArrList, copies it into parallel
 * per-row lists and downloads each row's image, all on a background thread. When it finishes, the
 * UI thread installs MyAdapterEvent over those lists, and the click handler reads the same id list
 * by position, so the lists must stay equal in length and order.
 */
package com.velnoren.futurepark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class NewMenuListView extends Activity {
	Context context;
	ImageView imbtnexit_section;
	ImageButton imbtnHome,imbtnNews,imbtnCard,imbtnHotdeal,imbtnMore;
	/**
	 * Holds one decoded bitmap per row, or null where that row's download failed, so its indexes
	 * line up with the text lists.
	 */
	private ArrayList<Bitmap> images;
	/**
	 * Parallel per-row lists rebuilt by makeDataListVew; index i in each refers to the same parsed
	 * row, and id_topic is what a tap sends on.
	 */
	private ArrayList<String> id_topic, txt_topic, txt_place, txt_date;
	TextView txt_section;
	ListView eventListView;
	/**
	 * Sent to the server as the "language" form field of every request.
	 */
	String language = "thai";
	int menu;
	/**
	 * Stays empty until setListview appends an endpoint for a known menu value; the background
	 * task reads it.
	 */
	String MY_URL = "";
	/**
	 * One map per parsed JSON object, keyed "image", "topic", "id" and, except for menu 2, "place"
	 * and "date".
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_event);
		context = this;
		// The extra must be read first, because setWidget and setListview both branch on menu, and
		// bindWidget must run before any view is touched.
		getIntentParam();
		bindWidget();
		setWidget();
		setListview();
		eventListener();
	}

	private void getIntentParam() {
		// Values 0 to 3 each select an endpoint and title; for any other value no request is
		// started and no adapter is set.
		menu = getIntent().getExtras().getInt("menu");
		Log.d("999", "menu...." + menu);
	}

	private void setListview() {
		if (menu == 0) {
			// The endpoint is the shared base address from the string resources plus a per-menu
			// script name, e.g. menu 3 gives base + "event.php".
			MY_URL = getResources().getString(R.string.MY_URL)
					+ "shop_promotion.php";
			new LoadcontentAsyncTask().execute();

		} else if (menu == 1) {
			MY_URL = getResources().getString(R.string.MY_URL)
					+ "weekly_shopping.php";
			new LoadcontentAsyncTask().execute();
		} else if (menu == 2) {
			MY_URL = getResources().getString(R.string.MY_URL) + "magnet.php";
			new LoadcontentAsyncTask().execute();
		} else if (menu == 3) {
			MY_URL = getResources().getString(R.string.MY_URL) + "event.php";
			new LoadcontentAsyncTask().execute();
		}
	}

	private void eventListener() {
		imbtnexit_section.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// position indexes id_topic directly; this matches the row because the adapter draws rows
		// from lists filled in the same loop order.
		eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						 Log.i("999", "id.."+id_topic.get(position));
						 	Intent i = new Intent(context,NewsDetail.class);
						 	i.putExtra("menu", menu);
						 	// NewsDetail gets both the menu and the row id, so it can tell which
						 	// kind of item the id belongs to.
						 	i.putExtra("id", id_topic.get(position));
						 	startActivity(i);
						
					}
				});
		

	}

	private void setWidget() {
		// Swaps the news tab to its highlighted image whatever menu is chosen.
		imbtnNews.setImageResource(R.drawable.news_r);	
		if (menu == 0) {
			txt_section.setText("Shop Promotion");
		} else if (menu == 1) {
			txt_section.setText("Weekly Shopping");
		} else if (menu == 2) {
			txt_section.setText("Magnet");
		} else if (menu == 3) {
			txt_section.setText("Event");
		}

	}

	private void bindWidget() {
		txt_section = (TextView) findViewById(R.id.txt_section);
		imbtnexit_section = (ImageView) findViewById(R.id.exit_section);
		imbtnHome = (ImageButton) findViewById(R.id.img_menu_home);
		imbtnNews = (ImageButton) findViewById(R.id.img_menu_news);
		imbtnCard = (ImageButton) findViewById(R.id.img_menu_card);
		imbtnHotdeal = (ImageButton) findViewById(R.id.img_menu_hotdeal);
		imbtnMore = (ImageButton) findViewById(R.id.img_menu_more);
		eventListView = (ListView) findViewById(R.id.evetListView);

	}

	/**
	 * Runs the network and image work off the UI thread; onPreExecute and onPostExecute run on the
	 * UI thread before and after doInBackground.
	 */
	class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog loadingDialog;
		String resultHttp = "";

		@Override
		protected Void doInBackground(Void... param) {
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			// The request body is form-encoded as language=thai.
			dataParams.add(new BasicNameValuePair("language", language));
			resultHttp = getHttpPost(MY_URL, dataParams);
			Log.e("999", "resultHttp..." + resultHttp);
			// Parsing must come before makeDataListVew, which sizes its loop from MyArrList.
			detectDataMenu(resultHttp);
			Log.e("999", "MyArrList..." + MyArrList.size());
			int size = MyArrList.size();
			makeDataListVew(size);
			return null;
		}

		/**
		 * Turns the JSON array text into MyArrList rows; the branches differ only in which JSON
		 * key holds the id and whether place and date are read.
		 */
		private void detectDataMenu(String resultHttp) {
			if(menu==0){
				// An empty reply (any HTTP or I/O failure in getHttpPost) skips parsing and leaves
				// MyArrList as it was, not cleared.
				if (!resultHttp.equals("")) {
					MyArrList.clear();
					JSONArray myJsonArray;
					try {
						myJsonArray = new JSONArray(resultHttp);
						for (int i = 0; i < myJsonArray.length(); i++) {
							JSONObject c = myJsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", c.getString("image")); //ส่งค่าภาพ
							map.put("topic", c.getString("topic"));//ส่งหัวข้อ
							map.put("place", c.getString("place"));//ส่งสถานที่
							map.put("date", c.getString("date"));//ส่งวันที่
							// getString throws JSONException when a key is missing, so rows parsed
							// before the bad object stay and later ones are dropped; e.g. a bad
							// second object leaves one row.
							map.put("id", c.getString("m_shop_promotion_id"));
							MyArrList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}else if(menu==1){
				if (!resultHttp.equals("")) {
					MyArrList.clear();
					JSONArray myJsonArray;
					try {
						myJsonArray = new JSONArray(resultHttp);
						for (int i = 0; i < myJsonArray.length(); i++) {
							JSONObject c = myJsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", c.getString("image")); //ส่งค่าภาพ
							map.put("topic", c.getString("topic"));//ส่งหัวข้อ
							map.put("place", c.getString("place"));//ส่งสถานที่
							map.put("date", c.getString("date"));//ส่งวันที่
							map.put("id", c.getString("m_weekly_promotion_id"));
							MyArrList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			else if(menu==2){
				if (!resultHttp.equals("")) {
					 MyArrList.clear();
						JSONArray myJsonArray;
					
							try {
								myJsonArray = new JSONArray(resultHttp);
								for (int i = 0; i < myJsonArray.length(); i++) {
									JSONObject c = myJsonArray.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("image", c.getString("image")); //ส่งค่าภาพ
									map.put("topic", c.getString("topic"));//ส่งหัวข้อ
									// Only image, topic and id are stored here, so map.get returns
									// null for "place" and "date" later.
									map.put("id", c.getString("m_magnet_id"));
									MyArrList.add(map);
								}
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
							
						
					
					}
			}else if(menu==3){
				if (!resultHttp.equals("")) {
					MyArrList.clear();
					JSONArray myJsonArray;
					try {
						myJsonArray = new JSONArray(resultHttp);
						for (int i = 0; i < myJsonArray.length(); i++) {
							JSONObject c = myJsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("image", c.getString("image")); //ส่งค่าภาพ
							map.put("topic", c.getString("topic"));//ส่งหัวข้อ
							map.put("place", c.getString("place"));//ส่งสถานที่
							map.put("date", c.getString("date"));//ส่งวันที่
							map.put("id", c.getString("m_event_id"));
							MyArrList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the UI thread before the download starts; setCancelable(true) lets the user
			// dismiss it, but the task keeps running.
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
			// Each known menu installs the same adapter; it reads the lists makeDataListVew has
			// just filled.
			if(menu==0){
				eventListView.setAdapter(new MyAdapterEvent());
			}else if(menu==1){
				eventListView.setAdapter(new MyAdapterEvent());
			}else if(menu==2){
				eventListView.setAdapter(new MyAdapterEvent());
			}else if(menu==3){
				eventListView.setAdapter(new MyAdapterEvent());
			}
			
			
			
			// The dialog may already be gone if the user cancelled it, so dismiss is called only
			// while it is still showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

		/**
		 * Rebuilds the per-row lists as fresh objects, then fills them from MyArrList in order;
		 * each image is fetched with a blocking stream read, so this must stay on the background
		 * thread.
		 */
		private void makeDataListVew(int size) {
			if(menu==0){
				txt_topic = new ArrayList<String>();
				txt_place = new ArrayList<String>();
				txt_date = new ArrayList<String>();
				images = new ArrayList<Bitmap>();
				id_topic = new ArrayList<String>();
				
				for (int a = 0; a < 1; a++) {
					for (int i = 0; i < size; i++) {
						txt_topic.add(MyArrList.get(i).get("topic"));
						txt_place.add(MyArrList.get(i).get("place"));
						txt_date.add(MyArrList.get(i).get("date"));
						id_topic.add(MyArrList.get(i).get("id"));
						// The "image" value is used as a full URL string; a malformed or
						// unreachable one lands in the catch below.
						String urldisplay = MyArrList.get(i).get("image");
						try {
							// Each image is downloaded one at a time. A failure is logged, the row
							// gets a null bitmap, and the loop moves on to the next row.
							InputStream in = new java.net.URL(urldisplay).openStream();
				 			Bitmap mBitmap = BitmapFactory.decodeStream(in);
				 			in.close();
				 			images.add(mBitmap);
						} catch (Exception e) {
				 			// Adding null keeps images the same length as the text lists, so
				 			// getView's images.get(position) never runs past the end.
				 			images.add(null);
				 			Log.e("Error", e.getMessage());
				 			e.printStackTrace();
						}
					}
				}
			}else if(menu==1){
				txt_topic = new ArrayList<String>();
				txt_place = new ArrayList<String>();
				txt_date = new ArrayList<String>();
				images = new ArrayList<Bitmap>();
				id_topic = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					txt_topic.add(MyArrList.get(i).get("topic"));
					txt_place.add(MyArrList.get(i).get("place"));
					txt_date.add(MyArrList.get(i).get("date"));
					id_topic.add(MyArrList.get(i).get("id"));
					String urldisplay = MyArrList.get(i).get("image");
					try {
						InputStream in = new java.net.URL(urldisplay).openStream();
			 			Bitmap mBitmap = BitmapFactory.decodeStream(in);
			 			in.close();
			 			images.add(mBitmap);
					} catch (Exception e) {
			 			images.add(null);
			 			Log.e("Error", e.getMessage());
			 			e.printStackTrace();
					}
					
				}
			}else if(menu==2){
				txt_topic = new ArrayList<String>();
				txt_place = new ArrayList<String>();
				txt_date = new ArrayList<String>();
				images = new ArrayList<Bitmap>();
				id_topic = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					// For menu 2 these get null, because detectDataMenu stores no place or date
					// there.
					txt_topic.add(MyArrList.get(i).get("topic"));
					txt_place.add(MyArrList.get(i).get("place"));
					txt_date.add(MyArrList.get(i).get("date"));
					id_topic.add(MyArrList.get(i).get("id"));
					String urldisplay = MyArrList.get(i).get("image");
					try {
						InputStream in = new java.net.URL(urldisplay).openStream();
			 			Bitmap mBitmap = BitmapFactory.decodeStream(in);
			 			in.close();
			 			images.add(mBitmap);
					} catch (Exception e) {
			 			images.add(null);
			 			Log.e("Error", e.getMessage());
			 			e.printStackTrace();
					}
					
				}
			}else if(menu==3){
				txt_topic = new ArrayList<String>();
				txt_place = new ArrayList<String>();
				txt_date = new ArrayList<String>();
				images = new ArrayList<Bitmap>();
				id_topic = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					txt_topic.add(MyArrList.get(i).get("topic"));
					txt_place.add(MyArrList.get(i).get("place"));
					txt_date.add(MyArrList.get(i).get("date"));
					id_topic.add(MyArrList.get(i).get("id"));
					String urldisplay = MyArrList.get(i).get("image");
					try {
						InputStream in = new java.net.URL(urldisplay).openStream();
			 			Bitmap mBitmap = BitmapFactory.decodeStream(in);
			 			in.close();
			 			images.add(mBitmap);
					} catch (Exception e) {
			 			images.add(null);
			 			Log.e("Error", e.getMessage());
			 			e.printStackTrace();
					}
					
				}
			}
			}

		/**
		 * Note the argument order is height before width. Scales by independent factors, e.g. a
		 * 200x100 bitmap with newHeight 50 and newWidth 100 gives scaleWidth 0.5 and scaleHeight
		 * 0.5, so a 100x50 result.
		 */
		public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);
			// createBitmap returns a new bitmap built from the whole source through the matrix;
			// filtering is off.
			return resizedBitmap;
		}
		
		private void getScreenDp(){
			// Reads the display size in physical pixels and only logs it.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int deviceH = displaymetrics.heightPixels;
			int deviceW= displaymetrics.widthPixels;
			 Log.i("999", "deviceW..."+deviceW);
			 Log.i("999", "deviceH..."+deviceH);	
		}

		private void sizeImage() {
		}
		
		/**
		 * Builds a one-row topic list and up to four images from keys "image1" to "image4" of
		 * MyArrList's first entry, so it needs at least one parsed row.
		 */
		private void makeImageBitmap() {
			txt_topic = new ArrayList<String>();
			txt_topic.add("SHOP PROMOTION");
			images = new ArrayList<Bitmap>();
			for (int i = 1; i <=4; i++) {
				String urldisplay = MyArrList.get(0).get("image"+i);
				try {
				 InputStream in = new java.net.URL(urldisplay).openStream();
				 Bitmap mBitmap = BitmapFactory.decodeStream(in);
				 in.close();
				images.add(mBitmap);				
				} 
				catch (Exception e) {
				 images.add(null);
				 Log.e("Error", e.getMessage());
				 e.printStackTrace();
				}	
			}
		}
	}

	/**
	 * Blocking POST that returns the body as one string, or "" on a non-200 status or an
	 * exception, which callers treat as no data.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			// Form fields are encoded as UTF-8 in the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// readLine strips line breaks, so multi-line bodies are joined without separators;
				// that is harmless for JSON.
				while ((line = reader.readLine()) != null) {
					str.append(line);
				}
			} else {			
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, releasing the connections of this one-off client.
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}

	/**
	 * Draws one row per entry of txt_topic, reading txt_place, txt_date and images at the same
	 * position.
	 */
	class MyAdapterEvent extends BaseAdapter {

		ListViewHolder listViewHolder;

		@Override
		public int getCount() {
			// The lists are only non-null after makeDataListVew has run, which happens before
			// onPostExecute sets this adapter.
			return txt_topic.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows have no item objects or ids; the click handler works from position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New rows are inflated once and their child views cached in a holder stored as the
			// tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_event_item_listview, null);
				listViewHolder = new ListViewHolder();
				listViewHolder.txt_topic = (TextView) convertView.findViewById(R.id.text_listview_item_title);
				listViewHolder.txt_place = (TextView) convertView.findViewById(R.id.txt_place);
				listViewHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
				listViewHolder.image_topic = (ImageView) convertView.findViewById(R.id.imageview_listview_item_floor);
				listViewHolder.image_place_icon = (ImageView) convertView.findViewById(R.id.image_place_icon);
				listViewHolder.image_date_icon = (ImageView)convertView.findViewById(R.id.image_date_icon);
				listViewHolder.btn_see_detail = (ImageView) convertView.findViewById(R.id.btn_see_detail);

				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ListViewHolder) convertView.getTag();
			}
			listViewHolder.txt_topic.setText(txt_topic.get(position));
			listViewHolder.txt_place.setText(txt_place.get(position));
			listViewHolder.txt_date.setText(txt_date.get(position));
			// A placeholder drawable is set first and then replaced by the downloaded bitmap (none if
			// its download failed).
			listViewHolder.image_topic.setImageDrawable(getResources().getDrawable(R.drawable.home_r));
			listViewHolder.image_topic.setImageBitmap(images.get(position));
			// Visibility is never set back to visible, which is fine because menu is fixed for the
			// activity's lifetime, so every row gets the same setting.
			if(menu==2){
				listViewHolder.image_place_icon.setVisibility(View.INVISIBLE);
				listViewHolder.image_date_icon.setVisibility(View.INVISIBLE);		
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
		 */
		private class ListViewHolder {
			public TextView txt_topic, txt_place, txt_date;
			public ImageView image_topic,image_place_icon,image_date_icon;
			public ImageView btn_see_detail;

		}
	}
	 
}
