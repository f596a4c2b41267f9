/*
 * Lists the privileges of one category for the member's card. The menu argument, 0 to 8, maps to a
 * category type and section title, and the card type picks which UserData point set fills the
 * header. A background task posts language, type and card to privilege.php. The reply is parsed
 * into MyArrList, split into three parallel lists of topic, date and id, and shown through
 * MyListViewAdapter. Tapping a row opens PrivilegeDetail for that row's id on top of this list and
 * on the back stack, so the detail's exit button returns here.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PrivilegeListView extends Fragment {
	View rootView;
	TextView txt_section;
	TextView tv_name;
	TextView tv_point;
	ListView listView;

	String type_card;
	/**
	 * Stays "0", and is shown as the title, when the arguments are missing or hold a menu outside
	 * 0 to 8.
	 */
	String type_name_section = "0";
	private UserData userData;
	Context context;

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	Fragment frag;
	Bundle bundle;
	/**
	 * Parsed rows keyed "topic", "date" and "m_privilege_id". Written on the background thread and
	 * read before onPostExecute.
	 */
	ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

	int menu;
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
	/**
	 * These three lists stay null until makeDataListVew builds them. They always have equal
	 * length, and index i in each belongs to the same row.
	 */
	ArrayList<String> txt_topic;
	ArrayList<String> txt_date;
	ArrayList<String> m_privilege_id;
	ImageView exit_section;

	public PrivilegeListView() {
		// Empty constructor required for fragment subclasses
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_privilege_listview,
				container, false);
		context = getActivity();
		userData = new UserData(context);
		// Must run before the task starts: it sets type, type_card and language, which the request
		// sends.
		getIntentParam();

		bindWidget();

		new LoadDataPrivilege().execute();

		setWidget();
		eventListener();
		return rootView;

	}

	private void eventListener() {
		exit_section.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// Set at creation, but rows exist only once setItemListview has attached the adapter, so
		// position always indexes lists that have been built.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				frag = new PrivilegeDetail();
				bundle = new Bundle();
				bundle.putString("type_card", type_card);
				// The position maps straight to m_privilege_id because the adapter shows the rows
				// in list order.
				bundle.putString("m_privilege_id",m_privilege_id.get(position));
				frag.setArguments(bundle);

				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				// add keeps this list underneath the detail instead of replacing it. The back
				// stack entry lets popBackStack in PrivilegeDetail remove the detail again.
				fragmentTransaction.add(R.id.Container, frag,
						"privilegelistview");
				fragmentTransaction.addToBackStack("privilegelistview");
				fragmentTransaction.commit();

			}
		});

	}

	private void setWidget() {
		tv_name.setText(profile_name);
		if ("thai".equals(userData.getLanguage())) {
			// Remaining points are now minus history, e.g. 1500 and 300 give "1200 คะแนน". Both
			// stay 0 when no arguments arrived.
			tv_point.setText((p_now - p_his) + " คะแนน");
		} else {
			tv_point.setText((p_now - p_his) + " Point");
		}
		txt_section.setText(type_name_section);

	}

	private void bindWidget() {
		Typeface.createFromAsset(getActivity().getAssets(),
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
		// 12% of the screen height in dp converted to pixels, e.g. 640 dp at density 2.0 gives 76,
		// then 152 px. The title margin below is 20% of that, 30 px.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData
				.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + (headerSize_height * 0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		headerSize_height = (int) (headerSize_height * 0.2);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section
				.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

		tv_name = (TextView) rootView.findViewById(R.id.profile_name);
		tv_point = (TextView) rootView.findViewById(R.id.profile_point);

		listView = (ListView) rootView.findViewById(R.id.listView1);

	}

	private void getIntentParam() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type_card = bundle.getString("type_card");
			// getInt returns 0 for a missing key, so a bundle without "menu" selects Fashion Park.
			menu = bundle.getInt("menu");
			detecMenu(menu);

			// Any card type other than "P", including null, reads the T set. Integer.parseInt
			// below also throws NumberFormatException on null, leaving that int at 0.
			if ("P".equals(type_card)) {
				point_now = userData.getPers_point_now_P();
				point_history = userData.getPers_point_history_P();
				profile_name = userData.getPers_firstname_P();
				crm = userData.getPers_personid_P();
				Log.e("redemP", "now " + point_now);
				Log.e("redemP", "his " + point_history);
			} else {
				point_now = userData.getPers_point_now_T();
				point_history = userData.getPers_point_history_T();
				profile_name = userData.getPers_firstname_T();
				crm = userData.getPers_personid_T();
			}

			try {
				p_now = Integer.parseInt(point_now);
				p_his = Integer.parseInt(point_history);
			} catch (NumberFormatException nfe) {
				Log.e("Redem", "Could not parse " + nfe);
			}
		}

		language = userData.getLanguage();
	}

	/**
	 * Maps a menu index to the server's category type and the section title. Types are shifted by
	 * one, e.g. menu 3 gives type "4" and "Digital Park". Menu 8 gives type "0" with "All". Any
	 * other value leaves type null and the title "0".
	 */
	private void detecMenu(int menu) {
		switch (menu) {
		case 0: {
			type = "1";
			type_name_section = "Fashion Park";
		}
			break;
		case 1: {
			type = "2";
			type_name_section = "Gourmet Park";
		}
			break;

		case 2: {
			type = "3";
			type_name_section = "Campus Park";
		}
			break;

		case 3: {
			type = "4";
			type_name_section = "Digital Park";
		}
			break;

		case 4: {
			type = "5";
			type_name_section = "Health&Beauty";
		}
			break;

		case 5: {
			type = "6";
			type_name_section = "Service";
		}
			break;

		case 6: {
			type = "7";
			type_name_section = "Gold&Jewelry";
		}
			break;

		case 7: {
			type = "8";
			type_name_section = "Other";
		}
			break;
		case 8: {
			type = "0";
			type_name_section = "All";
		}
			break;

		}
	}

	/**
	 * Blocking UTF-8 form POST that returns the reply body with line breaks removed. It returns ""
	 * on a non-200 status or a protocol error, and any partial text on an I/O error. A new client
	 * is made per call and shut down in finally.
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
			client.getConnectionManager().shutdown();
		}
		return str.toString();

	}

	/**
	 * Must run on the main thread after makeDataListVew. Each call installs a new adapter over the
	 * current lists, which are passed as references.
	 */
	public void setItemListview() {
		listView.setDivider(null);
		listView.setAdapter(new MyListViewAdapter(context, m_privilege_id, txt_topic, txt_date));

	}

	/**
	 * Shows one row per privilege, with the topic as title and the date in the place line. It
	 * stores references to the three parallel lists rather than copies.
	 */
	class MyListViewAdapter extends BaseAdapter {

		private ListViewHolderPrivilege holderPrivilege;
		Context context;
		ArrayList<String> m_privilege_id;
		ArrayList<String> txt_topic;
		ArrayList<String> txt_date;

		public MyListViewAdapter(Context context, 
				ArrayList<String> m_privilege_id, 
				ArrayList<String> txt_topic,
				ArrayList<String> txt_date) {
			this.context = context;
			this.m_privilege_id = m_privilege_id;
			this.txt_topic = txt_topic;
			this.txt_date = txt_date;
		}

		@Override
		public int getCount() {
			// The id list sets the row count. The topic and date lists have the same length
			// because all three are filled in one loop.
			return this.m_privilege_id.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object or id; the click listener uses the position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both typefaces are loaded from assets on every call, including calls that reuse a
			// row.
			Typeface NORMAL = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/PSL240pro.ttf");
			Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/PSL242pro.ttf");

			// A new row is inflated only when no recycled view is offered. Its holder is stored as
			// the tag, so later reuse skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_listview_item_privilege, null);
				holderPrivilege = new ListViewHolderPrivilege();

				holderPrivilege.text_listview_item_title = (TextView) convertView
						.findViewById(R.id.text_listview_item_title);
				holderPrivilege.text_listview_item_title.setTypeface(BOLD);
				
				holderPrivilege.txt_place = (TextView) convertView
						.findViewById(R.id.txt_place);
				holderPrivilege.txt_place.setTypeface(NORMAL);

			
				convertView.setTag(holderPrivilege);

			} else {
				holderPrivilege = (ListViewHolderPrivilege) convertView.getTag();
			}
			
			// Runs for new and reused rows alike, so a recycled row never shows stale text.
			holderPrivilege.text_listview_item_title.setText(txt_topic.get(position));
			holderPrivilege.txt_place.setText(txt_date.get(position));
			return convertView;
		}

		class ListViewHolderPrivilege {
			TextView text_listview_item_title;
			TextView txt_place;
		}

	}

	class LoadDataPrivilege extends AsyncTask<Void, Void, Void> {
		String resultHttp = ""; // json data

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the background thread. Fragment.getResources needs the fragment to still be
			// attached to its activity.
			String MY_URL = getResources().getString(R.string.MY_URL);
			MY_URL += "privilege.php";

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("language", language));
			dataParams.add(new BasicNameValuePair("type", type));
			dataParams.add(new BasicNameValuePair("card", type_card));
			Log.e("privilegeListview", "dataParams... " + dataParams);
			Log.e("privilegeListview", "MY_URL... " + MY_URL);

			resultHttp = getHttpPost(MY_URL, dataParams);
			Log.e("privilegeListview", "resultHttp... " + resultHttp);

			// Parse first, then split. If the reply was "", MyArrList keeps its earlier contents,
			// which are empty on first load, so the list shows nothing.
			detectData(resultHttp);
			makeDataListVew();
			return null;
		}
		
		/**
		 * Builds fresh lists on each run rather than clearing the old ones. For example, two
		 * parsed rows give three lists of size 2, aligned by index.
		 */
		private void makeDataListVew() {
			txt_topic = new ArrayList<String>();
			txt_date = new ArrayList<String>();
			m_privilege_id = new ArrayList<String>();
			for (int i = 0; i < MyArrList.size(); i++) {
				txt_topic.add(MyArrList.get(i).get("topic"));
				txt_date.add(MyArrList.get(i).get("date"));
				m_privilege_id.add(MyArrList.get(i).get("m_privilege_id"));
			}

		}

		/**
		 * An empty reply leaves MyArrList untouched. Otherwise it is cleared and refilled. A
		 * missing key or non-array text throws JSONException, and the rows added before the
		 * failure are kept.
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

						map.put("topic", item.getString("topic"));
						map.put("date", item.getString("date"));
						map.put("m_privilege_id", item.getString("m_privilege_id"));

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
			loadingDialog.setCancelable(true);
			// Cancelable, but with no listener, so dismissing it leaves the task running.
			loadingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// The list is shown before the dialog closes; an empty response gives an empty list,
				// and a failed one also the no-connection alert.
				setItemListview();
				if ("".equals(resultHttp)) new MyAlertdialogNetwork(context).AlertExit();

				// Dismissed only after the adapter and any alert are in place.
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
