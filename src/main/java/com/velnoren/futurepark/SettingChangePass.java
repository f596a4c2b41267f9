/*
 * Lets a signed-in user change their password on a settings screen. onCreateView inflates the
 * layout, bindWidget looks up the views and sizes the header from the screen height, and
 * eventListener wires the exit icon to pop the back stack and the submit button to local checks.
 * When the new password passes isPasswordValid and matches the confirmation, SubmitData posts the
 * user id, old password and confirmation through getHttpPost on a background thread. It then shows
 * a result dialog chosen from the reply text. A screen-view hit goes to the analytics tracker each
 * time the fragment resumes.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class SettingChangePass extends Fragment {
	Context context;
	UserData userData;

	ImageView img_exit;
	TextView txt_section, text_change_pass;
	View rootView, layout_header, layout_txt_section;
	EditText edt_oldpass, edt_newpass, edt_conpass;
	Button btn_submit;
	Tracker mTracker;
    /**
     * Screen name sent with the analytics hit. It holds the placeholder until onResume replaces
     * it, so the log line printed at the start of the first onResume still shows the placeholder.
     */
    String ga_stamp_pagename="xxxx";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.layout_setting_change_pass,
				container, false);
		context = getActivity();
		userData = new UserData(context);
		// bindWidget must run before eventListener, because the listeners are attached to the
		// views that bindWidget looks up.
		bindWidget();
		eventListener();
		return rootView;
	}

	private void eventListener() {
		img_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The character rule on the new password is checked first, then equality with the
				// confirmation field. The request starts only when both pass; the old-password
				// field gets no local check.
				if (isPasswordValid(edt_newpass.getText().toString())) {
					if (edt_conpass.getText().toString().equals(edt_newpass.getText().toString())) {
						new SubmitData().execute();
					} else {
						MyAlertDialog("1", "Confirm Password", "Your password and confirmation password do not match.");
					}
				} else {
					MyAlertDialog("1", "Incorrect Password", "Please use the characters a-z, 0-9.");
				}
			}
		});
	}

	private void bindWidget() {
		Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface faceManawB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		img_exit = (ImageView) rootView.findViewById(R.id.exit_section);

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(faceManawB);

		text_change_pass = (TextView) rootView.findViewById(R.id.text_change_pass);
		text_change_pass.setTypeface(faceManawB);

		layout_header = rootView.findViewById(R.id.layout_login_header);
		UserData userData = new UserData(context);
		// Header height is 12% of the screen height in dp, truncated, then converted to pixels by
		// the device density. For example, 640 dp gives 76 dp, and at density 2.0 that is 152 px.
		int headerSize_height = (int) ((userData.getDpHeight() * 0.12));
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + (headerSize_height * 0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The title block's top margin is 20% of the pixel header height, which is 30 px in the
		// 152 px example.
		headerSize_height = (int) (headerSize_height * 0.20);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

		// The old-password field uses the layout id edt_email. The three fields are read again
		// later, when SubmitData runs.
		edt_oldpass = (EditText) rootView.findViewById(R.id.edt_email);
		edt_newpass = (EditText) rootView.findViewById(R.id.edt_password);
		edt_conpass = (EditText) rootView.findViewById(R.id.edt_conpassword);

		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		// Any stored language other than "thai" gives the English label.
		if ("thai".equals(userData.getLanguage().toString())) btn_submit.setText("ยืนยัน");
		else btn_submit.setText("Submit");
	}

	/**
	 * Shows a dialog with one Close button. The status argument only decides whether the button's
	 * handler calls dismiss itself. Every caller here passes "1", so that call is skipped and the
	 * dialog closes through the builder's default button behaviour.
	 */
	public void MyAlertDialog(final String status, String title , String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!"1".equals(status))
					dialog.dismiss();
			}
		});
		ad.show();
	}

	public boolean isPasswordValid(String password) {
		boolean isValid = false;

		// Accepts one or more ASCII letters, digits or hyphens and nothing else. For example,
		// "abc-12" passes, while "" and "ab c" fail. CASE_INSENSITIVE changes nothing because both
		// cases are already listed.
		String expression = "^[a-zA-Z0-9-]+$";
		CharSequence inputStr = password;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * onPreExecute shows a spinner on the UI thread, doInBackground performs the POST, and
	 * onPostExecute maps the reply to a dialog. resultHttp carries the reply text between the
	 * background and UI steps.
	 */
	class SubmitData extends AsyncTask<Void, Void, Void> {
		String resultHttp = "";
		ProgressDialog loadingDialog;
		@Override
		protected Void doInBackground(Void... params) {
			// The endpoint is the base URL from a string resource with change_pass.php appended.
			final String MY_URL = getResources().getString(R.string.MY_URL)+ "change_pass.php";
			Log.e("change", "MY_URL "+MY_URL);

			UserData userData = new UserData(context);
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("uid", userData.getUser_id().toString()));
			dataParams.add(new BasicNameValuePair("old_pass", edt_oldpass.getText().toString()));
			// con_pass carries the confirmation text, which the submit handler has already found
			// equal to the new-password field.
			dataParams.add(new BasicNameValuePair("con_pass", edt_conpass.getText().toString()));
			resultHttp = getHttpPost(MY_URL, dataParams);
			Log.e("change", "resultHttp "+resultHttp);

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			// Because the dialog is cancelable, the back key can hide the spinner while the
			// request keeps running. This is why onPostExecute checks isShowing before dismissing
			// it.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// "1" and "0" are the server's success and failure replies. Anything else, including
			// the empty string that getHttpPost returns after a non-200 status or an I/O error,
			// opens the network alert.
			if ("1".equals(resultHttp)) {
				MyAlertDialog("1", "Change Password", "Complete!");
			} else if ("0".equals(resultHttp)) {
				MyAlertDialog("1", "Change Password", "Fail!, Please try again");
			} else {
				new MyAlertdialogNetwork(context).AlertExit();
			}
		}
	}


	/**
	 * Sends the params as a UTF-8 form-encoded POST and returns the body lines joined with their
	 * line breaks removed. It returns "" rather than null when the status is not 200 or an
	 * exception is caught.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder str = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // ติด
																				// UTF-8
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statuscode = statusLine.getStatusCode();
			if (statuscode == HttpStatus.SC_OK) {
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
			// A new client is built on every call, so shutting down its connection manager in
			// finally releases its connections on every path, including failures.
			client.getConnectionManager().shutdown();
		}
		return str.toString();
	}
	
    /**
     * Depends on mTracker, which onCreate sets; onCreate always runs before onResume calls this.
     */
    public void stampGa(){
    	mTracker.setScreenName(ga_stamp_pagename);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("ga_stamp",mTracker.toString());
        Log.i("ga_stamp","name: "+ga_stamp_pagename);
    }	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SettingChangePass", "onCreate");
        MyApplication application = (MyApplication)getActivity().getApplication();
        mTracker= application.getDefaultTracker();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("SettingChangePass", "Setting screen name: " +ga_stamp_pagename);
        // The name is assigned before stampGa, so the hit carries this screen's name rather than
        // the placeholder.
        ga_stamp_pagename= "Setting-Change Password";
        stampGa();
    }
}
