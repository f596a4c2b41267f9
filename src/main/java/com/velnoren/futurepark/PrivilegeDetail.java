/*
 * Shows one privilege in detail. It reads the card type and privilege id from the fragment
 * arguments and fills a header with the member's name and remaining points from UserData. It then
 * posts the id and language to privilege_data.php on a background task. The returned JSON array is
 * parsed into MyArrList, and the first entry's image, topic, date and detail fill the body, which
 * stays invisible until such an entry exists. onCreateView fixes the call order: userData must
 * exist before getIntentParam reads it, and the task later reads the fields that getIntentParam
 * sets.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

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

public class PrivilegeDetail extends Fragment {
	View rootView;
	TextView txt_section;
	TextView tv_name;
	TextView tv_point;
	ImageView imgContent;
	TextView tv_topic;
	TextView tv_date;
	TextView tv_des;
	LinearLayout  linearlayout_news_detail;
	
	/**
	 * "P" selects the P set of UserData values; any other value, including null, selects the T
	 * set.
	 */
	String type_card;
	
	Context context;

	String m_privilege_id;
	
	/**
	 * Filled on the background thread by detectData and read in onPostExecute, which AsyncTask
	 * runs on the main thread after doInBackground returns.
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
	
	String type;
	String language;
	String profile_name;
	String point_now;
	String point_history;
	String crm;
	int p_now;
	int p_his;
	
	View layout_header;
	View layout_txt_section;
	private UserData userData;
	ImageView exit_section;

	public PrivilegeDetail() {
		// Empty constructor required for fragment subclasses
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_privilege_detail, container, false);
		context = getActivity();
		userData =  new UserData(context);
		// Must run before the task starts, because doInBackground sends the language and
		// m_privilege_id that this sets.
		getIntentParam();
		
		bindWidget();
		// execute() calls onPreExecute at once, so the loading dialog appears while this view is
		// still being built. onPostExecute runs later on the main thread, after bindWidget has
		// bound every view it fills.
		new LoadDataPrivilege().execute(); 

		setWidget();
		eventListener();
		return rootView;

	}
	
	private void eventListener(){
		exit_section.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the transaction that PrivilegeListView added with addToBackStack, which
				// removes this detail and shows the list again.
				getFragmentManager().popBackStack();
			}
		});
	}
	
	private void setWidget(){
		tv_name.setText(profile_name);
		if("thai".equals(userData.getLanguage())){
			// Points left are now minus history, e.g. 1500 and 300 give "1200 คะแนน". Both values
			// stay 0 when no arguments arrived.
			tv_point.setText((p_now-p_his) + " คะแนน");
		}else{
			tv_point.setText((p_now-p_his) + " Point");
		}
		
		txt_section.setText("Privilage Detail");
		
	}

	private void bindWidget() {
		Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		
		exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
		exit_section.setVisibility(View.VISIBLE);
		
		layout_header = rootView.findViewById(R.id.layout_news_header);
		// This local shadows the field but is built from the same context.
		UserData userData = new UserData(context);
		// Header height is 12% of the screen height in dp, converted to pixels. For example, 640
		// dp gives 76, and at density 2.0 that gives 152 px.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData
				.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.."+(headerSize_height * 0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title is pushed down by 20% of the header's pixel height, e.g. 152 gives a
		// 30 px top margin.
		headerSize_height = (int) (headerSize_height * 0.2);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section
				.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);
		
		tv_name = (TextView)rootView.findViewById(R.id.profile_name);
		tv_point = (TextView)rootView.findViewById(R.id.profile_point);
		
		imgContent = (ImageView) rootView
				.findViewById(R.id.img_news_topic);

		tv_topic = (TextView) rootView
				.findViewById(R.id.text_listview_item_title);
		tv_topic.setTypeface(BOLD);

		tv_date = (TextView) rootView.findViewById(R.id.txt_place);
		tv_date.setTypeface(BOLD);

		tv_des = (TextView) rootView.findViewById(R.id.txt_des);
		tv_des.setTypeface(NORMAL);
		
		linearlayout_news_detail = (LinearLayout)rootView.findViewById(R.id.linearlayout_news_detail);
		// Hidden until onPostExecute has at least one parsed entry to show.
		linearlayout_news_detail.setVisibility(View.INVISIBLE);
		
	}

	private void getIntentParam() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type_card = bundle.getString("type_card");
			m_privilege_id = bundle.getString("m_privilege_id");
			
			if("P".equals(type_card)){
				point_now = userData.getPers_point_now_P();
				point_history = userData.getPers_point_history_P();
				profile_name = userData.getPers_firstname_P();
				crm = userData.getPers_personid_P();
				Log.e("redemP", "now "+point_now);
				Log.e("redemP", "his "+point_history);
			}else{
				point_now = userData.getPers_point_now_T();
				point_history = userData.getPers_point_history_T();
				profile_name = userData.getPers_firstname_T();
				crm = userData.getPers_personid_T();
			}
			
			 // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
			 // text, so a missing value leaves its int at 0. p_now is parsed first, so when only
			 // point_history is bad, p_now keeps its parsed value.
			 try {
				 p_now = Integer.parseInt(point_now);
				 p_his = Integer.parseInt(point_history);
				 } catch (NumberFormatException nfe) { 
					 Log.e("Redem", "Could not parse " + nfe); 
				} 
		}

		// Read even when there are no arguments, so the request always carries the current
		// language.
		language = userData.getLanguage();
	}

	/**
	 * Posts args as a UTF-8 form body and blocks until the reply is read, so it must run off the
	 * main thread, as LoadDataPrivilege does. Lines are joined without their line breaks. A
	 * non-200 status or a protocol error returns "", and an I/O error returns whatever was read
	 * before it; callers treat "" as no data.
	 */
	public String getHttpPost(String mainurl, List<NameValuePair> args) {

		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(mainurl);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(args, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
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
			// Each call creates its own client and closes its connections here, on success and on
			// failure.
			client.getConnectionManager().shutdown();
		}
		return str.toString();

	}

	class LoadDataPrivilege extends AsyncTask<Void, Void, Void> {
		String resultHttp = ""; // json data

		@Override
		protected Void doInBackground(Void... params) {

			String MY_URL = getResources().getString(R.string.MY_URL);
			MY_URL += "privilege_data.php";

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("language", language));
			dataParams.add(new BasicNameValuePair("id", m_privilege_id));

			resultHttp = getHttpPost(MY_URL, dataParams);
			Log.e("privilegeDetail", "resultHttp... " + resultHttp);

			// Parsing here keeps JSON work off the main thread; onPostExecute only reads
			// MyArrList.
			detectData(resultHttp);
			return null;
		}
		
		/**
		 * An empty reply leaves MyArrList as it was. Otherwise the list is cleared and refilled
		 * from an array of objects. getString throws JSONException when a key is missing, and so
		 * does new JSONArray when the text is not an array; the catch then keeps only the entries
		 * added before the failure.
		 */
		private void detectData(String resultData) {
			JSONArray data;
			if (!"".equals(resultData)) {
				MyArrList.clear();
				try {
					data = new JSONArray(resultData);
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();

						map.put("url", item.getString("url"));
						map.put("topic", item.getString("topic"));
						map.put("date", item.getString("date"));
						map.put("image", item.getString("image"));
						map.put("detail", item.getString("detail"));

						MyArrList.add(map);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		ProgressDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			// With no cancel listener set, dismissing the dialog by back press leaves the task
			// running.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				// Requests that fail to load show blank_640x400, and images fade in over 1500 ms.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.drawable.blank_640x400)
						.displayer(new FadeInBitmapDisplayer(1500)).build();

				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
						context).defaultDisplayImageOptions(options).build();
				ImageLoader.getInstance().init(configuration);

				// Nothing to show when the request failed or returned no item
				if (!MyArrList.isEmpty()) {
					// Only the first entry is shown, even if the reply holds more.
					ImageLoader.getInstance().displayImage(
							MyArrList.get(0).get("image"),
							imgContent, options);
					
					Log.e("privilegedetail", MyArrList.get(0).get("image"));
					tv_topic.setText(MyArrList.get(0).get("topic"));
					tv_date.setText(MyArrList.get(0).get("date"));
					tv_des.setText(MyArrList.get(0).get("detail"));
					
					linearlayout_news_detail.setVisibility(View.VISIBLE);
				}

				// Dismissed only after the views are filled, so the dialog covers the whole load.
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}

			} else {
				Log.e("998", "isCancelled()..." + isCancelled());
			}

		}
	}
}
