/*
 * Shows the news menu as a four-cell grid whose pictures come from a server list, and opens a news
 * list or event screen for the tapped cell. Creating the view first clears the fragment back
 * stack, then reads the saved language, binds and sizes widgets, which starts the background load,
 * and finally sets the tap handler. The load posts the language to the server, parses a JSON array
 * into maps, takes the first object's four image URLs and hands them with fixed captions to the
 * grid adapter. A screen-view hit is sent on each resume.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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

public class News extends Fragment {
	View rootView;
	Context context;
	private GridView gridView;
	private ArrayList<Bitmap> images;
	private ArrayList<String> text;
	private ArrayList<String> url_image;
	UserData userData;
	LoadcontentAsyncTask mLoadcontentAsyncTask;
	String language = "";
	/**
	 * Filled by the background load with one map per JSON object, holding the keys image1 to
	 * image4; only the first map is read afterwards.
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
	Tracker mTracker;
	String ga_stamp_pagename = "News Menu";//GA Stamp

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	Fragment frag;
	Bundle bundle;

	View layout_header;
	View layout_txt_section;
	TextView txt_section;




	/**
	 * Order matters: the language must be read before bindWidget starts the load that sends it,
	 * and the grid must be bound before eventListener sets its click handler.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_news, container, false);
		context = this.getActivity();
		clearBackStack();
		getDataSharedPreferences();
		bindWidget();
		eventListener();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Google Analytics
		Log.i("News", "onCreate");
		MyApplication application = (MyApplication) getActivity().getApplication();

		// The tracker is fetched here because onResume, which always runs after onCreate, uses it
		// without a null check.
		mTracker = application.getDefaultTracker();
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("News", "Setting screen name: " + ga_stamp_pagename);
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp",mTracker.toString());		
	}

	private void eventListener(){

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				// Positions follow the caption order built in makeImageBitmap: 0 to 2 open a news
				// list with "menu" set to the position, 3 opens the event screen, and any other
				// position does nothing.
				switch (position) {
				case 0:
					bundle= new Bundle();
					bundle.putInt("menu", 0);

					frag=new NewsListView();
					frag.setArguments(bundle);

					fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					// The screen is added rather than replaced, so this menu stays under it and
					// Back returns here; the next onCreateView pops these entries through
					// clearBackStack.
					fragmentTransaction.add(R.id.Container, frag,"News1");
					fragmentTransaction.addToBackStack("newslist");
					fragmentTransaction.commit();

					break;

				case 1:
					bundle= new Bundle();
					bundle.putInt("menu", 1);

					frag=new NewsListView();
					frag.setArguments(bundle);

					fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.Container, frag,"News1");
					fragmentTransaction.addToBackStack("newslist");
					fragmentTransaction.commit();

					break;

				case 2:
					bundle= new Bundle();
					bundle.putInt("menu", 2);

					frag=new NewsListView();
					frag.setArguments(bundle);

					fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.Container, frag,"News1");
					fragmentTransaction.addToBackStack("newslist");
					fragmentTransaction.commit();

					break;

				case 3:

					bundle= new Bundle();
					bundle.putInt("menu", 3);

					frag=new Event();
					frag.setArguments(bundle);

					fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.Container, frag,"News1");
					fragmentTransaction.addToBackStack("newslist");
					fragmentTransaction.commit();

					break;
				}

			}
		});
	}

	private void bindWidget(){
		Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface PSL242pro = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView)rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(PSL242pro);

		gridView = (GridView) rootView.findViewById(R.id.gridView1);
		layout_header = rootView.findViewById(R.id.layout_news_header);

		UserData userData = new UserData(context);

		// Header height is 12 percent of the screen height in dp, converted to pixels; for example
		// a height of 640 dp gives 76 after truncation, and a density of 2.0 makes that 152 px.
		int header_height = (int) (userData.getDpHeight()*0.12);
		header_height = (int) (header_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = header_height;

		Log.e("999","layout_header_H.."+(header_height*0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title is pushed down by 20 percent of the header's pixel height, so a 152 px
		// header gives a 30 px top margin.
		int layout_txt_section_H = (int) (header_height*0.2);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		p.setMargins(0,layout_txt_section_H, 0, 0);         // but in pixel
		layout_txt_section.setLayoutParams(p);

		setImageGridView();
	}

	/**
	 * Returns at once; the grid gets its adapter only later, in onPostExecute, once the load has
	 * finished.
	 */
	private void setImageGridView() {
		mLoadcontentAsyncTask = new LoadcontentAsyncTask();
		mLoadcontentAsyncTask.execute();
	}

	/**
	 * onPreExecute shows a dialog on the UI thread, doInBackground fetches and parses the list,
	 * and onPostExecute fills the grid and closes the dialog.
	 */
	class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog loadingDialog;
		/**
		 * Stays empty when getHttpPost gets a non-200 status or an exception, and that empty value
		 * is what both later checks test.
		 */
		String resultHttp = "";

		@Override
		protected Void doInBackground(Void... vParams) {
			
			String MY_URL = getResources().getString(R.string.MY_URL)+"hilight_image.php";
			Log.e("url", MY_URL);
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("language", language));

			resultHttp = getHttpPost( MY_URL, dataParams );
			Log.e("999","Bitmap_resultHttp..."+resultHttp);

			// An empty reply skips parsing and leaves the list from any earlier load in place; a
			// non-empty reply first clears it.
			if(!resultHttp.isEmpty()){
				MyArrList.clear();

				try {
					JSONArray data = new JSONArray(resultHttp);
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);

						HashMap<String, String> map = new HashMap<String, String>();
						
						// getString throws when a key is missing, which ends the loop, so objects
						// parsed before the bad one stay in the list.
						map.put("image1", item.getString("image1"));
						map.put("image2", item.getString("image2"));
						map.put("image3", item.getString("image3"));
						map.put("image4", item.getString("image4"));

						MyArrList.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs whether or not parsing succeeded, so the caption and URL lists are always
			// rebuilt before onPostExecute uses them.
			makeImageBitmap();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			// The back key can close the dialog, but that alone does not cancel the task, which
			// still sets the adapter when it finishes.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			// After cancel() from onDestroyView this branch is skipped, so the adapter is never
			// set on a destroyed view.
			if(!isCancelled()){
				gridView.setAdapter(new GridViewAdapter( getActivity(), text, url_image ));
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
			}
			else{
				Log.e("998","isCancelled()..."+isCancelled());
			}
		}

		private void makeImageBitmap() {

			text = new ArrayList<String>();
			text.add("SHOP PROMOTION");
			text.add("WEEKLY SHOPPING");
			text.add("MAGNET");
			text.add("EVENTS");

			images = new ArrayList<Bitmap>();
			url_image = new ArrayList<String>();

			for (int i = 1; i <= 4; i++) {


				// Only the first object's image1 to image4 are used. An empty response, or one that
				// yields no object, gives four "null" strings, so url_image always has four entries
				// matching the four captions.
				if (!resultHttp.isEmpty() && !MyArrList.isEmpty()) {
					url_image.add(MyArrList.get(0).get("image"+i));
				}
				else {
					url_image.add("null");
				}
			}
		}
	}

	/**
	 * popBackStack only queues the pop, so the count does not fall inside the loop; with three
	 * entries it is called three times, and the closing log still shows three.
	 */
	private void clearBackStack() {
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		for(int i = 0; i < fm.getBackStackEntryCount(); i++) {
			Log.e("999", "getBackStack..."+fm.getBackStackEntryCount());
			fm.popBackStack();
		}
		Log.e("999", "getBackStack___"+fm.getBackStackEntryCount());
	}
	private void getDataSharedPreferences(){

		userData = new UserData(context);
		// Read here so the background load can post it as the "language" form field.
		language = userData.getLanguage();
		Log.e("999", language);

		Log.e("999", "isLogin()..."+userData.isLogin());

	}

	//===============DB===============
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){ 
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// Lines are joined without separators, which suits the single JSON array this
				// screen expects but drops line breaks from any other body.
				while((line = reader.readLine()) != null){
					str.append(line);
				}
			}
			else{
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}//getHttpPost

	@Override
	public void onDestroyView() {



		// Stops a pending load so onPostExecute does not touch this view after it is gone, and
		// closes its loading dialog, which onPostExecute then no longer closes.
		if(mLoadcontentAsyncTask != null){
			mLoadcontentAsyncTask.cancel(true);
			mLoadcontentAsyncTask.loadingDialog.dismiss();
		}
		super.onDestroyView();
	}
}
