/*
 * Shows a registration form, checks its entries on submit and posts them in the background to
 * register.php under the server's base URL. onCreateView inflates the layout, then bindWidget
 * looks up the views and sizes the header, then eventListener wires the close icon and submit
 * button. Submit runs every check and starts SubmitData only when none failed. SubmitData sends
 * the fields through getHttpPost, and onPostExecute turns the reply text into a dialog and, on
 * success, a switch to the Login fragment. Listeners read views bound earlier, which
 * onCreateView's call order guarantees.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Register extends Fragment {
	
	/**
	 * Set in onCreateView; every other method reaches views through rootView and builds dialogs
	 * from context, so none of them may run before it.
	 */
	View rootView;
	Context context;
	
	EditText edt_email, 
				edt_password,
				edt_conpassword,
				edt_firstname,
				edt_lastname,
				edt_phonenumber;
	Button btn_submit;
	View text_listview_item_title;
	View layout_header;
	View layout_txt_section;
	TextView txt_section;
	ImageView exit_section;
	Fragment frag;
	FragmentTransaction fragmentTransaction;
	FragmentManager fragmentManager;
	
	/**
	 * Reset to true at each submit and cleared by any failing check; it alone decides whether
	 * SubmitData starts.
	 */
	Boolean statusDataRegis = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_register, container, false);
		context = getActivity();
		bindWidget();
		eventListener();
		
		return rootView;
	}

	private void eventListener(){
		
		exit_section.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing returns to the previous back-stack entry; with an empty back stack
				// nothing is popped.
				getFragmentManager().popBackStack();
				
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("999", "btn_submit...");
				// Every check below runs even after one fails, so each failing field opens its own
				// dialog and several can stack, with the email one on top.
				statusDataRegis = true;
				
				// Only a field with no characters at all fails here; a field of spaces passes.
				if("".equals(edt_lastname.getText().toString()) ){
						MyAlertDialog("1","Last name","Please enter your Last Name");
						statusDataRegis = false;
				}
				
				if("".equals(edt_firstname.getText().toString()) ){
					MyAlertDialog("1","First name","Please enter your First Name");
					statusDataRegis = false;
				}
				
				// Two empty password fields count as equal here, leaving the empty password to
				// fail isPasswordValid below.
				if(!(edt_conpassword.getText().toString().equals(edt_password.getText().toString()))){
					MyAlertDialog("1","Confirm Password","Your password and confirmation password do not match.");
					statusDataRegis = false;
				}
				
				if(! isPasswordValid(edt_password.getText().toString()) ){
						MyAlertDialog("1","Incorrect Password","Please use the characters a-z, 0-9.");
						statusDataRegis = false;
				}
				
				Log.e("999", "Email..."+edt_email.getText().toString());
				if(! isEmailValid(edt_email.getText().toString()) ){
					MyAlertDialog("1","Incorrect Email","Please re-enter your Email.");
					statusDataRegis = false;
				}
				
				if(statusDataRegis){
					
					SubmitData sbumitData = new SubmitData();
					sbumitData.execute();
					
				}
				
				
			}
		});
		
	}
	
	/**
	 * Runs the request off the UI thread; doInBackground fills register_status, and onPostExecute
	 * reads it back on the UI thread, with the progress dialog shown before and dismissed after.
	 */
	class SubmitData extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog loadingDialog;
		
		String resultHttp = "";
		/**
		 * Defaults to "0", so an empty reply from getHttpPost (non-200 status or an exception)
		 * ends in the Error dialog.
		 */
		String register_status = "0";

		@Override
		protected Void doInBackground(Void... params) {
			
			String MY_URL = getResources().getString(R.string.MY_URL);
			
			// The endpoint name is appended directly to the base URL string resource with no
			// separator added.
			MY_URL += "register.php";
			
			// These keys are the form field names sent to the server; the phone number goes out
			// without any check.
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
			dataParams.add(new BasicNameValuePair("regis_email", edt_email.getText().toString() ));
			dataParams.add(new BasicNameValuePair("regis_password", edt_password.getText().toString() ));
			dataParams.add(new BasicNameValuePair("regis_con_password", edt_conpassword.getText().toString() ));
			dataParams.add(new BasicNameValuePair("regis_firstname", edt_firstname.getText().toString() ));
			dataParams.add(new BasicNameValuePair("regis_surname", edt_lastname.getText().toString() ));
			dataParams.add(new BasicNameValuePair("regis_telephone", edt_phonenumber.getText().toString() ));
			
			// Blocks this worker thread until the server answers or the request fails.
			resultHttp = getHttpPost(MY_URL, dataParams);
			
			Log.e("999", "resultHttp..."+resultHttp);
			
			if(!"".equals(resultHttp)){
				register_status = resultHttp;
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			// Cancelling only hides the dialog; the task keeps running and onPostExecute still
			// acts on the reply.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
			
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The null and isShowing checks cover a dialog the user has already cancelled.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			// register_status is never empty, so "1".endsWith(...) holds only for exactly "1"; a
			// reply such as "3" or a longer text matches no branch and shows no dialog.
			if("1".endsWith(register_status)){
				MyAlertDialog(register_status,"Register Succeed","Please verification your Email.");
				// The form may have been left while the request ran; then there is nothing to replace.
				if (!isAdded()) return;
				frag = new Login();
				fragmentTransaction = getFragmentManager().beginTransaction()
										.replace(R.id.Container, frag,"login");

				fragmentTransaction.commit();
				
			}else if("2".endsWith(register_status)){
				MyAlertDialog(register_status,"Register","Register...Fail");
			}else if("0".endsWith(register_status)){
				MyAlertDialog(register_status,"Register","Error");
			}
			
		}
		
		
		
	}
	
	
	private void bindWidget(){
		Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(),  
	            "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),  
		            "fonts/PSL242pro.ttf");
		
		exit_section = (ImageView)rootView.findViewById(R.id.exit_section);
		exit_section.setVisibility(View.VISIBLE);

		
		txt_section = (TextView)rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		
		text_listview_item_title = rootView.findViewById(R.id.text_listview_item_title);
		((TextView) text_listview_item_title).setTypeface(NORMAL);
		
		layout_header = rootView.findViewById(R.id.layout_login_header);
		
		UserData userData = new UserData(context); 
		
		// The header takes 12% of the screen height in dp, then is converted to pixels: with 640
		// dp and density 2.0, (int) 76.8 = 76, then 152 px.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		
		layout_header.getLayoutParams().height = headerSize_height;
		
		Log.e("999","layout_header_H.."+ headerSize_height * 0.40);
		
		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		
		// The section title is pushed down by 20% of the pixel header height, (int) 30.4 = 30 px
		// in the 152 px example.
		headerSize_height = (int) ((headerSize_height) * 0.20);
		
		// This cast needs layout_txt_section's parent to be a LinearLayout, otherwise it throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);
		
		
		
		edt_email = (EditText)rootView.findViewById(R.id.edt_email);
		edt_password = (EditText)rootView.findViewById(R.id.edt_password);
		edt_conpassword = (EditText)rootView.findViewById(R.id.edt_conpassword);
		edt_firstname = (EditText)rootView.findViewById(R.id.edt_firstname);
		edt_lastname = (EditText)rootView.findViewById(R.id.edt_lastname);
		edt_phonenumber = (EditText)rootView.findViewById(R.id.edt_phonenumber);
		
		
		btn_submit = (Button)rootView.findViewById(R.id.btn_submit);
		
	}
	
	public boolean isEmailValid(String email)
	{
		boolean isValid = false;

		String expression = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		if(matcher.matches())
		{
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Accepts only a non-empty run of ASCII letters, digits and hyphens, so an empty password,
	 * spaces or symbols such as "!" fail.
	 */
	public boolean isPasswordValid(String password)
	{
		boolean isValid = false;

		String expression = "^[a-zA-Z0-9-]+$";
		CharSequence inputStr = password;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		if(matcher.matches())
		{
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Builds and shows a one-button dialog on context; the Close listener calls dismiss itself
	 * only when status is not "1".
	 */
	public void MyAlertDialog(final String status,final String title,String msg){
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		  ad.setTitle(title);
		  ad.setMessage(msg);
		  ad.setPositiveButton("Close", new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    if(!"1".equals(status)){
		     dialog.dismiss();
		    }
		   }
		  });
		  
		  ad.show();
	}
	
	/**
	 * Sends params as a UTF-8 form body and returns the response lines joined without separators.
	 * A non-200 status or a protocol or IO error yields an empty string, and the connection
	 * manager is shut down in every case. The call blocks, so it must run off the UI thread, as
	 * SubmitData does.
	 */
	public String getHttpPost(String url,List<NameValuePair> params) {
	    StringBuilder str = new StringBuilder();
	    HttpClient client = new DefaultHttpClient();
	    HttpPost httpPost = new HttpPost(url);

	    try {
	        httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	        HttpResponse response = client.execute(httpPost);
	        StatusLine statusLine = response.getStatusLine();
	        int statusCode = statusLine.getStatusCode();
	        if (statusCode == HttpStatus.SC_OK) { // Download OK
	            HttpEntity entity = response.getEntity();
	            InputStream content = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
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
	
}
