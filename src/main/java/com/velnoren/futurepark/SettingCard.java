/*
 * Lets the user sign out of either of two stored cards, Platinum or Teen, and reports the screen
 * to analytics. Tapping menu1 or menu2 highlights that row, records "P" or "T" in type and opens a
 * confirm dialog. Submit then clears that card's login flag and personal fields in UserData.
 * onCreate fetches the app's default Tracker, and onResume names the screen and sends a screen
 * view through stampGa.
 */
package com.velnoren.futurepark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingCard extends Fragment {
	View rootView;
	Context context;
	ImageView imbtn_exit;
	View layout_header;
	View layout_txt_section;
	View menu1,menu2;
	TextView txt_section;
	TextView text_change_pass;
	
	/**
	 * Set by a menu click just before AlertConfirm and read by the Submit listener at click time;
	 * any value other than "P" clears the Teen card.
	 */
	String type;
	
	UserData userData;
	
	Tracker mTracker;
	/**
	 * Placeholder that onResume replaces with the real screen name before each stampGa call.
	 */
	String ga_stamp_pagename = "xxxx";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.layout_setting_card, container, false);
		
		context = getActivity();
		
		userData = new UserData(context);
		
		bindWidget();
		eventListener();
		
		
		return rootView;
	}
	
	
	private void eventListener(){
		imbtn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		menu1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Alpha 25 out of 255 gives a faint grey highlight, while the other row gets its
				// bordered background back, so only one row looks selected.
				int alpha = 25;
				menu2.setBackgroundResource(R.drawable.border_setting);
				menu1.setBackgroundColor(Color.argb(alpha, 80, 80, 80));
				 type = "P";
				AlertConfirm("Logout Platinum Card ?");
				
			}
		});
		
		menu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int alpha = 25;
				menu1.setBackgroundResource(R.drawable.border_setting);
				menu2.setBackgroundColor(Color.argb(alpha, 80, 80, 80));
				type="T";
				AlertConfirm("Logout Teen Card ?");
			}
		});
	}
	
	
	private void AlertConfirm(String msg){
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Confirm");
		adb.setMessage(msg);
		adb.setPositiveButton("Submit",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "OK");
				// Logout writes false to the login flag and an empty string to each stored field
				// of the chosen card; the other card's data stays as it was.
				if("P".equals(type)){
					userData.setPlatinumLogin(false);
					userData.setPers_personid_P("");
					userData.setPers_cardtype_P("");
					userData.setPers_firstname_P("");
					userData.setPers_lastname_P("");
					userData.setPers_dateexpired_P("");
					userData.setPers_point_now_P("");
					userData.setPers_point_history_P("");
				}else{
					userData.setTeenLogin(false);
					userData.setPers_personid_T("");
					userData.setPers_cardtype_T("");
					userData.setPers_firstname_T("");
					userData.setPers_lastname_T("");
					userData.setPers_dateexpired_T("");
					userData.setPers_point_now_T("");
					userData.setPers_point_history_T("");
				}
			}
		});
		// Cancel only logs; the dialog closes and UserData is left unchanged.
		adb.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "NO");
			}
		});
		AlertDialog alertDialog = adb.create();
		alertDialog.show();
	}
	
	private void bindWidget(){
		Typeface.createFromAsset(getActivity().getAssets(),  
	            "fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),  
		            "fonts/PSL242pro.ttf");
		
		txt_section = (TextView)rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		
		text_change_pass = (TextView)rootView.findViewById(R.id.text_change_pass);
		text_change_pass.setTypeface(BOLD);
		
		imbtn_exit = (ImageView)rootView.findViewById(R.id.exit_section);
		
		layout_header = rootView.findViewById(R.id.layout_login_header);
		
		// A separate UserData from the field, used here only for screen metrics; the header math
		// matches Register's, 12% of dp height times density, then a 20% top margin.
		UserData userData = new UserData(context); 
		
		int headerSize_height = (int) (userData.getDpHeight() * 0.12);
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		
		layout_header.getLayoutParams().height = headerSize_height;
		
		Log.e("999","layout_header_H.."+ headerSize_height * 0.40);
		
		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		
		headerSize_height = (int) ((headerSize_height) * 0.20);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);
		
		menu1 = rootView.findViewById(R.id.menu1);
		menu2 = rootView.findViewById(R.id.menu2);
		
	}
	
	
	/**
	 * Needs mTracker from onCreate; calling it before onCreate would hit a null tracker.
	 */
	public void stampGa(){
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		Log.i("ga_stamp",mTracker.toString());
		Log.i("ga_stamp","name: "+ga_stamp_pagename );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SettingCard", "onCreate");
		MyApplication application = (MyApplication) getActivity().getApplication();
	    mTracker = application.getDefaultTracker();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logged before the reassignment below, so the first resume prints the placeholder name.
		Log.i("SettingCard", "Setting screen name: " + ga_stamp_pagename);
		ga_stamp_pagename = "Setting-Card";
		stampGa();
		
	}
}
