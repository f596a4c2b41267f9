/*
 * Fragment for email and password sign-in. A tap on login hides the keyboard, checks that neither
 * field is empty and starts SubmitData. SubmitData reads the fields and shows a progress dialog on
 * the main thread, posts them through getHttpPost in the background, then branches on the trimmed
 * reply. Any reply other than "0" or empty is stored in UserData as the user id, together with the
 * email and the login flags. After that the News fragment replaces the container contents, and
 * onResume uses the Tracker fetched in onCreate.
 */
package com.velnoren.futurepark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

/**
 * Email and password sign-in. login.php answers the user's id, or "0" for wrong credentials. On
 * success the user is stored and News replaces this screen. Register opens on top of it.
 */
public class Login extends Fragment {

	View rootView;
	Context context;
	View layout_header, layout_txt_section;
	TextView txt_section;
	EditText edt_email, edt_password;
	Button btn_login, btn_register;

	Fragment frag;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	Tracker mTracker;
	String ga_stamp_pagename = "xxxx";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_login, container, false);
		context = getActivity();
		bindWidget();
		eventListener();
		return rootView;
	}

	private void eventListener() {

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before any dialog opens; the token comes from the password
				// field but serves the whole window.
				imm.hideSoftInputFromWindow(edt_password.getWindowToken(), 0);

				// Only empty text is rejected, and only the first missing field is reported, so
				// spaces alone are sent to the server.
				if ("".equals(edt_email.getText().toString())) {
					MyAlertDialog("Email", "Please enter your Email");
				} else if ("".equals(edt_password.getText().toString())) {
					MyAlertDialog("Password", "Please enter your Password");
				} else {
					// A new task is made on each tap, since an AsyncTask instance can only be
					// executed once.
					new SubmitData().execute();
				}
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Added on top of this screen; Register's exit pops it.
				frag = new Register();
				fragmentManager = getFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				// Back returns to this form with its typed fields in place, because this fragment
				// is not removed.
				fragmentTransaction.add(R.id.Container, frag, "register");
				fragmentTransaction.addToBackStack("register");
				fragmentTransaction.commit();
			}
		});
	}

	/**
	 * Posts the email and password off the main thread and acts on the reply on the UI thread.
	 */
	class SubmitData extends AsyncTask<Void, Void, Void> {

		ProgressDialog loadingDialog;
		String resultHttp = "";
		String email, password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the main thread before the post starts.
			email = edt_email.getText().toString();
			password = edt_password.getText().toString();

			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("Loading...");
			loadingDialog.setIndeterminate(true);
			// Cancelling only closes the dialog; the post keeps running and onPostExecute still
			// acts on its reply.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The endpoint is the base URL from the string resources with "login.php" appended.
			String MY_URL = getResources().getString(R.string.MY_URL) + "login.php";
			Log.e("url", MY_URL);

			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("email", email));
			dataParams.add(new BasicNameValuePair("password", password));

			// Trimming lets a reply such as "0" followed by whitespace still match the checks in
			// onPostExecute.
			resultHttp = getHttpPost(MY_URL, dataParams).trim();
			Log.e("login", "resultHttp..." + resultHttp);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog may already be gone if the user cancelled it.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			// Order matters here: "0" and "" are the only two replies treated as failures, so any
			// other text, such as "123", is taken as the user id.
			if ("0".equals(resultHttp)) {
				MyAlertDialog("Login", "Your email or password is incorrect.");
			} else if ("".equals(resultHttp)) {
				// getHttpPost gives "" on a non-200 status or an I/O error.
				MyAlertDialog("Login", "Error");
			} else {
				UserData userData = new UserData(context);
				userData.setUser_id(resultHttp);
				userData.setEmail(email);
				// Marks this as an email sign-in rather than a Facebook one.
				userData.setLogin(true);
				userData.setFacebookLogin(false);

				// As HomeSlider's logged-in banner tap: highlight News, then show it.
				((MainActivity) getActivity()).setMenuByFrag();
				frag = new News();
				// replace removes this form and anything else in the container, and with no
				// addToBackStack the change cannot be undone with Back.
				fragmentTransaction = getFragmentManager().beginTransaction()
						.replace(R.id.Container, frag, "news");
				fragmentTransaction.commit();
			}
		}
	}

	private void bindWidget() {
		Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);

		layout_header = rootView.findViewById(R.id.layout_login_header);
		UserData userData = new UserData(context);
		// Same header sizing as the other screens: 12% of the dp height in px, title margin 20%.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + headerSize_height * 0.40);

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// Example: a 152 px header gives a 30 px top margin for the title.
		headerSize_height = (int) (headerSize_height * 0.20);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

		edt_email = (EditText) rootView.findViewById(R.id.edt_email);
		edt_password = (EditText) rootView.findViewById(R.id.edt_password);

		btn_login = (Button) rootView.findViewById(R.id.btn_login);
		btn_login.setTypeface(NORMAL);
		btn_register = (Button) rootView.findViewById(R.id.btn_register);
		btn_register.setTypeface(NORMAL);
	}

	public void MyAlertDialog(String title, String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/**
	 * Blocking call, so it runs off the main thread. It returns the response body, or "" on a
	 * non-200 status or an I/O error.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try {
			// Form-encodes the parameters as UTF-8 so non-ASCII input arrives intact.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Any status other than 200 leaves the builder empty, so the caller sees "" and shows
			// the generic error.
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// Lines are joined without separators, so a multi-line body arrives as one string.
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
		}

		return str.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Login", "onCreate");
		MyApplication application = (MyApplication) getActivity().getApplication();
		// Fetched here so that onResume, which runs later, can send the screen view.
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Login", "Setting screen name: " + ga_stamp_pagename);
		ga_stamp_pagename = "Login";
		// Same steps as the other screens' stampGa, done inline here.
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp", mTracker.toString());
	}
}
