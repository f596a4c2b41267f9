/*
 * Shows one reward item for the selected card and lets the user redeem it, or shows a past
 * redemption with its code. The arguments choose the card type (P, otherwise T), the item or
 * record id, and the mode. onCreateView reads that card's points and name from UserData, builds
 * and sizes the views, then starts LoadDataDetail. That task posts to the detail or history
 * endpoint, keeps the parsed rows in MyArrList and fills the screen from the first row. In redeem
 * mode, GET IT checks the balance, asks for confirmation and runs GetCodeGetIt, whose reply gives
 * the code and new point totals; these are saved to UserData and redrawn, while code, hitbtn_getit
 * and out_of_stock carry state between the button, the dialogs and the tasks.
 */
package com.velnoren.futurepark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

public class RedemDetail extends Fragment {

	View rootView;
	Context context;
	UserData userData;
	TextView tv_topic,tv_item_point,tv_date_start,tv_date_end,tv_des,tv_name,tv_point,txt_section;
	ImageView iv_topic,exit_section;
	LinearLayout linearLayout_des,linearLayoutContent;
	/**
	 * totle_point is the balance left after taking the item's price, computed on a first GET IT
	 * press; item_point is that price, read from the first loaded row, and stays 0 if it is
	 * missing or not a number.
	 */
	int totle_point = 0,item_point = 0;
	Button btnGetit,btnCode;
	/**
	 * code is the text the code dialog shows: the generated code after a redemption, or the
	 * not-enough-points message.
	 */
	String code = "",profile_name;
	/**
	 * p_now minus p_his is the spendable balance; event_or_history is 0 for an item to redeem and
	 * any other value for a past redemption, read from the arguments with 0 as the default.
	 */
	int p_now,p_his,event_or_history;
	boolean hitbtn_getit = false,out_of_stock = false;
	/**
	 * The point strings start as the chosen card's values in UserData and are replaced by the
	 * totals in a successful redeem reply; crm is the card's person id sent with that request.
	 */
	String point_now,point_history,crm,type_card,id_topic,card_id;
	View layout_header,layout_txt_section;
	int imageSize_width;
	Bundle bundle ;
	/**
	 * Rows parsed from the last detail reply, each a map with keys topic, image, point, start,
	 * end, detail and, in history mode, code; every use reads index 0.
	 */
	private ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
	String total_crm,uid,total_web;
	TextView textDialogheader;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_redem_detail, container, false);
		
		context = getActivity();
		userData = new UserData(context);
		
		// Order matters: getIntentParam needs userData to pick the card's values, bindWidget must
		// find the views before setWidget writes into them, and the task's onPostExecute later
		// fills those same views.
		getIntentParam();
		bindWidget();   	
    	setWidget();
    	
    	// The content stays INVISIBLE until this background load returns at least one row.
    	new LoadDataDetail().execute();  
    	
    	eventListener();
    	
		return rootView;  
	}

	private void eventListener() {
		
		exit_section.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the previous entry on the fragment back stack.
				getFragmentManager().popBackStack();
				
			}
		});
		
		btnGetit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.e("redemdetailgetit", "hello");
				
				// In history mode the button only repeats the record's code on its face; redeeming
				// happens only in mode 0.
				if(event_or_history==0){

				// Set as soon as the user confirms, not when the code request returns, so every
				// later press only reopens the dialog with the generated code, or the out-of-stock
				// text once that flag is set; until the reply comes, a press shows nothing.
				if(hitbtn_getit){
					Log.e("redemdetailgetit", "hitbtn_getit...two");
					if(!"".equals(code) || out_of_stock) DialogCode("Congratulations!");
				}else{
					Log.e("redemdetailgetit", "hitbtn_getit...one");
					// Example: 500 now, 200 history and an item of 250 leave 50, so confirmation
					// is asked; an item of 350 leaves -50 and shows the message instead.
					// hitbtn_getit stays false here, so the next press checks again.
					totle_point = p_now - p_his;
					totle_point = totle_point - item_point;
					
					if(totle_point<0){ //Not enough point
						
						if("thai".equals(userData.getLanguage())){
							code="คะแนนไม่พอสำหรับการแลก";
							DialogCode("ขออภัยค่ะ!");
						}else{
							code="Not enough point";
							DialogCode("Sorry!");
						}
					}else{
						AlertConfirm();
					}	
				}
				
				}else{
					Log.e("redemdetailgetit", "In History");
					// Spaces are stripped from the stored code, as onPostExecute does when it
					// first shows it.
					btnGetit.setText((MyArrList.get(0).get("code")).replaceAll(" ",""));
				}
			}
		});
		
	}



	private void setWidget() {
		
		// Called again by GetCodeGetIt after a redemption, so it re-parses the point strings that
		// task has just updated.
		if(event_or_history==0){
		txt_section.setText("Redemption Detail");
		}else{
		txt_section.setText("Redemption History Detail");	
		}
		
		tv_name.setText(profile_name);
		
		// If a string is not a number, p_now or p_his keeps its previous value (0 at first) and
		// the shown balance uses that.
		try{
			p_now = Integer.parseInt(point_now);
			p_his = Integer.parseInt(point_history);
		}catch(NumberFormatException nfe){
			Log.e("Redem", "Could not parse " + nfe);
		}
		if("thai".equals(userData.getLanguage())){
			tv_point.setText((p_now - p_his)+" คะแนน");
		}else{
			tv_point.setText((p_now - p_his)+" Point");
		}
		
	}
	

	private void bindWidget() {
		Typeface light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		
		exit_section = (ImageView)rootView.findViewById(R.id.exit_section);
		exit_section.setVisibility(View.VISIBLE);
		
		layout_header = rootView
				.findViewById(R.id.layout_news_header);
		UserData userData = new UserData(context);
		// Sizes are fractions of the screen in dp turned into pixels by the density: a 640 dp tall
		// screen at density 2 gives a 76 dp, 152 px header.
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData
				.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + (headerSize_height * 0.4));

		
		
		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title sits 20% of the header height below its top, 30 px in the example
		// above.
		headerSize_height = (int)(headerSize_height * 0.2);	
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		 params.setMargins(0, headerSize_height, 0, 0);
		 layout_txt_section.setLayoutParams(params);
		
        tv_name = (TextView) rootView.findViewById(R.id.profile_name);
        tv_point = (TextView) rootView.findViewById(R.id.profile_point);
        
        linearLayoutContent = (LinearLayout) rootView.findViewById(R.id.linearlayout_eventgetit_content);
        linearLayoutContent.setVisibility(View.INVISIBLE);
        
        btnGetit= (Button) rootView.findViewById(R.id.button1);     
        btnGetit.setText("GET IT");
        btnGetit.setTypeface(BOLD);
        // The button is a square a quarter of the screen width: 360 dp at density 2 gives 90 dp,
        // 180 px.
        int btn_width = (int) (userData.getDpWidth() * 0.25);
        btn_width = (int) (btn_width * userData
				.getDeviceDensity());
        btnGetit.getLayoutParams().width = btn_width;
        btnGetit.getLayoutParams().height = btn_width;
        
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnGetit.getLayoutParams();
        // marginHalf ends as minus half the button width (90 - 180 = -90 in the example), so the
        // negative top margin pulls the button up by half its height.
        int marginHalf = btn_width/2;
        marginHalf -= marginHalf*2;
		 params2.setMargins(0, marginHalf, 0, 0);
		 
		 btnGetit.setVisibility(View.VISIBLE);
        
        tv_topic = (TextView) rootView.findViewById(R.id.tv_topic);
        tv_topic.setTypeface(BOLD);
        
        iv_topic = (ImageView) rootView.findViewById(R.id.img_news_topic);
       
        tv_item_point = (TextView) rootView.findViewById(R.id.tv_item_point);
        tv_item_point.setTypeface(BOLD);
        
        tv_date_start = (TextView) rootView.findViewById(R.id.tv_date_start);
        tv_date_start.setTypeface(BOLD);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) tv_date_start.getLayoutParams();
        // The dates start half a button width plus 8 px from the left, 98 px in the example.
        params3.setMargins((btn_width/2)+8, 0, 0, 0);
       
        tv_date_end = (TextView) rootView.findViewById(R.id.tv_date_end);
        tv_date_end.setTypeface(BOLD);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) tv_date_end.getLayoutParams();
        params4.setMargins((btn_width/2)+8, 0, 0, 0);
        
        linearLayout_des = (LinearLayout) rootView.findViewById(R.id.linearlayout_des);
        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) linearLayout_des.getLayoutParams();
        // The description moves up by the same half width less 8 px: -82 px in the example.
        params5.setMargins(8, marginHalf+8, 0, 0);
       
        tv_des = (TextView) rootView.findViewById(R.id.tv_des);
        tv_des.setTypeface(BOLD);
     
        
	}
	
	private void AlertConfirm(){
		final AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Confirm");
		adb.setMessage("Do you want to Redeem ?");
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "OK");
				// Setting the flag in this click, before the task's onPostExecute can run on the
				// main thread, means the reply handler sees it true and can clear it on failure.
				new GetCodeGetIt().execute();
				hitbtn_getit = true;
			}
		}
		);

		// No leaves hitbtn_getit false, so the next press checks the balance and asks again.
		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "NO");
			}
		}
		);

		final AlertDialog alertDialog = adb.create();		
		alertDialog.show();
	}
	
	private void getIntentParam(){
	
	// Without arguments none of these fields is set: event_or_history stays 0 and the point
	// strings stay null.
	Bundle bundle = getArguments();
	if (bundle != null) {
		type_card = bundle.getString("type_card");	
		id_topic = bundle.getString("id_topic");
		event_or_history = bundle.getInt("event_or_history", 0);
		
		// Any card type other than "P", including null, reads the T values.
		if("P".equals(type_card)){
			crm = userData.getPers_personid_P();
			point_now = userData.getPers_point_now_P();
			point_history = userData.getPers_point_history_P();
			profile_name =  userData.getPers_firstname_P();
		}else{
			crm = userData.getPers_personid_T();
			point_now = userData.getPers_point_now_T();
			point_history = userData.getPers_point_history_T();
			profile_name =  userData.getPers_firstname_T();
		}
		
		try{
			p_now = Integer.parseInt(point_now);
			p_his = Integer.parseInt(point_history);
		}catch(NumberFormatException nfe){
			Log.e("Redem", "Could not parse " + nfe);
		}
		
	}
	
	}
	
	/**
	 * Posts the form parameters UTF-8 encoded and blocks until the reply is read, so it is called
	 * only from the background step of the two tasks. The body's lines are joined with no
	 * separator; a status other than 200 or an I/O or protocol error gives an empty string, which
	 * callers treat as no data, and the connection manager is shut down in every case.
	 */
	public String getHttpPost(String MY_URL,List<NameValuePair> params) {
		  StringBuilder builder = new StringBuilder();
		  HttpClient client = new DefaultHttpClient();
		  HttpPost httpPost = new HttpPost(MY_URL);
		  
		  try {
		   httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		   HttpResponse response = client.execute(httpPost);
		   StatusLine statusLine = response.getStatusLine();
		   int statusCode = statusLine.getStatusCode();
		   if(statusCode == HttpStatus.SC_OK){
		    HttpEntity entity = response.getEntity();
		    InputStream content = entity.getContent();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		    String line;
		    while((line = reader.readLine()) != null){
		     builder.append(line);   
		    }
		   }else{
		    Log.e("Log", "Failed to download result..");
		   }
		  } catch (ClientProtocolException e) {
		   e.printStackTrace();
		  } catch (IOException e) {
		   e.printStackTrace();
		  } finally {
		   client.getConnectionManager().shutdown();
		  }
		  
		  return builder.toString();
		 }
	
	/**
	 * Shows a custom untitled dialog with the given title above the current code text; both
	 * language branches set the same title. When out_of_stock is set, fixed texts replace both the
	 * title and the code, whatever was passed.
	 */
	private void DialogCode(String title){
		Typeface light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.customdialog_getit);
		dialog.setCancelable(true);

		btnCode = (Button) dialog.findViewById(R.id.btnCode);
		textDialogheader = (TextView) dialog.findViewById(R.id.textdialogheader);
		
		if("thai".equals(userData.getLanguage())){
			textDialogheader.setText(title);
		}else{
			textDialogheader.setText(title);
		}
		
		btnCode.setText(code);
		btnCode.setTypeface(BOLD);
		
		if(out_of_stock){
			textDialogheader.setText("ขออภัยค่ะ");
			btnCode.setText("สินค้าหมดค่ะ");
		}
      
		dialog.show();
		
	}
	
	/**
	 * Fetches the item or history record named by id_topic, parses it off the main thread into
	 * MyArrList and item_point, then fills the views in onPostExecute.
	 */
	class LoadDataDetail extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog loadingDialog ;
        String MY_URL,resultHttp="";
		 
		@Override
		protected Void doInBackground(Void... params) {

			 List<NameValuePair> dataParams = new ArrayList<NameValuePair>();

			if(event_or_history==0){
			 MY_URL = getResources().getString(R.string.MY_URL)+"crm/get_product_data.php";
			 
			 dataParams.add(new BasicNameValuePair("id", id_topic));
	 		 dataParams.add(new BasicNameValuePair("language", userData.getLanguage()));
			 
	 		 Log.e("redemdetail", dataParams.toString());
	 		 
			 resultHttp = getHttpPost(MY_URL, dataParams);
			 detectData(resultHttp);
			}else{
			 MY_URL = getResources().getString(R.string.MY_URL)+"crm/get_product_history_data.php";
			 
			 // In history mode the same id_topic is sent under the name crm.
			 dataParams.add(new BasicNameValuePair("crm", id_topic));
	 		 dataParams.add(new BasicNameValuePair("language", userData.getLanguage()));
			
	 		 Log.e("redemhistory_detail", dataParams.toString());
	 		 
			 resultHttp = getHttpPost(MY_URL, dataParams);
			 
			 Log.e("redemhistory_detail", "resultHttp..."+resultHttp);
			 detectData2(resultHttp);
			}
			
			 Log.e("redemdetail", "resultHttp..."+resultHttp);
			 return null;
			
		}
		
		/**
		 * Works like detectData but also keeps each row's code. A key missing from a row raises
		 * JSONException, which ends the loop with earlier rows kept; an empty reply leaves
		 * MyArrList untouched.
		 */
		private void detectData2(String resultHttp) {
			
			if(!resultHttp.equals("")){ 
	    		MyArrList.clear();
	    		try {	    			
					JSONArray data = new JSONArray(resultHttp);
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("topic", c.getString("topic"));
						map.put("image", c.getString("image"));
						map.put("point", c.getString("prod_point"));
						map.put("start", c.getString("start"));
						map.put("end", c.getString("end"));
						map.put("detail", c.getString("detail"));
						map.put("code", c.getString("code"));
						
						MyArrList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
		    // item_point comes from the first row only.
		    if(MyArrList.isEmpty()) return;
		    try{
				item_point = Integer.parseInt(MyArrList.get(0).get("point"));
			}catch(NumberFormatException nfe){
				Log.e("Redemdetailhistory", "Could not parse " + nfe);
			}
	    	     
		       Log.e("redemdetailhistory", MyArrList.toString());     
			}

		
		}

		/**
		 * Parses a JSON array of product rows; the server's prod_point is stored under the key
		 * point.
		 */
		private void detectData(String resultHttp){
	    	if(!resultHttp.equals("")){
	    		MyArrList.clear();
	    		try {	    			
					JSONArray data = new JSONArray(resultHttp);
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("topic", c.getString("topic"));
						map.put("image", c.getString("image"));
						map.put("point", c.getString("prod_point"));
						map.put("start", c.getString("start"));
						map.put("end", c.getString("end"));
						map.put("detail", c.getString("detail"));
						MyArrList.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    	    if(MyArrList.isEmpty()) return;
	    	    try{
					item_point = Integer.parseInt(MyArrList.get(0).get("point"));
				}catch(NumberFormatException nfe){
					Log.e("Redemdetail", "Could not parse " + nfe);
				}
	    	    
	    	    Log.e("redemdetail", MyArrList.toString());    
		}
	}
		
		protected void onPreExecute() {
			super.onPreExecute();			
			loadingDialog = new ProgressDialog(getActivity());		
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
		
		protected void onPostExecute(Void result) {
		 if (!isCancelled()){
			// With no row (a failed request or an empty or unreadable reply) the detail stays hidden.
			if (MyArrList.isEmpty()) {
				loadingDialog.dismiss();
				return;
			}
			 
			if(event_or_history==0){
		      
			tv_topic.setText(MyArrList.get(0).get("topic"));
			tv_topic.setVisibility(View.VISIBLE);
			
			// Create configuration for ImageLoader (all options are optional)
	        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
	        // Initialize ImageLoader with configuration.
	        ImageLoader.getInstance().init(config);	        
	        // A blank placeholder is set first so the view shows nothing stale while ImageLoader
	        // fetches the URL.
	        iv_topic.setImageResource(R.drawable.blank_img);
	        ImageLoader.getInstance().displayImage(MyArrList.get(0).get("image"), iv_topic);
	       
	        if("thai".equals(userData.getLanguage())){
	        	tv_item_point.setText(MyArrList.get(0).get("point")+" คะแนน");
	        }else{
	        	tv_item_point.setText(MyArrList.get(0).get("point")+" Point");
	        }
	        
	        tv_date_start.setText(MyArrList.get(0).get("start"));
	        tv_date_end.setText(MyArrList.get(0).get("end"));
	        tv_des.setText(MyArrList.get(0).get("detail"));
	        
			}else{
				 tv_topic.setText(MyArrList.get(0).get("topic"));
					tv_topic.setVisibility(View.VISIBLE);
					
					// Create configuration for ImageLoader (all options are optional)
			        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			        // Initialize ImageLoader with configuration.
			        ImageLoader.getInstance().init(config);	        
			        iv_topic.setImageResource(R.drawable.blank_img);
			        ImageLoader.getInstance().displayImage(MyArrList.get(0).get("image"), iv_topic);
			       
			        if("thai".equals(userData.getLanguage())){
			        	tv_item_point.setText(MyArrList.get(0).get("point")+" คะแนน");
			        }else{
			        	tv_item_point.setText(MyArrList.get(0).get("point")+" Point");
			        }
			        
			        tv_date_start.setText(MyArrList.get(0).get("start"));
			        tv_date_end.setText(MyArrList.get(0).get("end"));
			        tv_des.setText(MyArrList.get(0).get("detail"));
			        
			        // History mode also restyles the button and shows the record's code on it,
			        // with spaces removed.
			        btnGetit.setBackgroundResource(R.drawable.round_button2);
			        btnGetit.setText((MyArrList.get(0).get("code")).replaceAll(" ","")); 
				    
			}
	        
	        // The content becomes visible only here, after every view has its text.
	        linearLayoutContent.setVisibility(View.VISIBLE);
			if (loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			
	    }else{
	    	Log.e("redemdetail", "isCancelled()..."+isCancelled());
	    }
		}
	
}
	
/**
 * Asks the server to generate a redemption code for id_topic, sending the card id, card type and
 * the item's price from the first loaded row. A reply of "0" marks the item out of stock; any
 * other non-empty reply is read as JSON holding the code and new point totals, stored both in the
 * fields and in UserData for the chosen card.
 */
class GetCodeGetIt extends AsyncTask<Void, Void, Void>{
	
	ProgressDialog loadingDialog ;
    String MY_URL,resultHttp="";
	 
	@Override
	protected Void doInBackground(Void... params) {

		MY_URL = getResources().getString(R.string.MY_URL)+"crm/gencode.php";
		
		List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
		dataParams.add(new BasicNameValuePair("id", id_topic));
		dataParams.add(new BasicNameValuePair("crm", crm));
		dataParams.add(new BasicNameValuePair("point", MyArrList.get(0).get("point")));
		dataParams.add(new BasicNameValuePair("card", type_card));
		
		Log.e("redemdetailgetit", "submit_getit..."+id_topic);
		
		resultHttp = getHttpPost(MY_URL, dataParams);
		
		Log.e("redemdetailgetit", "resultHttp..."+resultHttp);
		
		 // For "0" code is left unchanged, so out_of_stock alone decides what the dialog shows.
		 if(!"0".equals(resultHttp)){
			  try {
					JSONObject c = new JSONObject(resultHttp);
					
					code = c.getString("gencode");
					point_now = c.getString("point_now");
					point_history = c.getString("point_history");	
					// Totals go to the same card slot that getIntentParam read, so later reads
					// through UserData see the new balance.
					if("P".equals(type_card)){
						userData.setPers_point_now_P(point_now);
						userData.setPers_point_history_P(point_history);
					}else{
						userData.setPers_point_now_T(point_now);
						userData.setPers_point_history_T(point_history);
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
					// No code came back, which onPostExecute tells as a failed request.
					resultHttp = "";
				}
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
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);		
			
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
			 
		  // Three outcomes: "0" only sets out_of_stock, shown on the next GET IT press; empty
		  // means no usable reply; anything else is a code already parsed in doInBackground.
		  if("0".equals(resultHttp)){
			  Log.e("999", "out of stock");
			  out_of_stock = true;
		  }else if("".equals(resultHttp)){
			  // The request failed: GET IT may be pressed again.
			  hitbtn_getit = false;
			  new MyAlertdialogNetwork(context).AlertExit();
		  }else{	  
			Log.e("999", "code..."+code);
			
			// The button takes the same style as a history record and shows the code, and
			// setWidget redraws the balance from the new totals.
			btnGetit.setBackgroundResource(R.drawable.round_button2);
			btnGetit.setText(code);
			
		    
		    setWidget();
		  }
		

	}
	
	
}
	
}
