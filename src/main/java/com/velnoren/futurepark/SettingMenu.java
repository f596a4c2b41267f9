/*
 * Shows the settings menu: it sizes the header from the screen height, then turns presses on four
 * rows into navigation to the password, language and card screens or into a logout dialog.
 * onCreateView runs bindWidget and then eventListener, so every listener can use the views that
 * bindWidget found. Logging out clears the login and card data in UserData, ends the Facebook
 * session and puts the Login screen in the container. onCreate takes the analytics tracker from
 * MyApplication, and each onResume sends a "Setting Menu" screen view through stampGa.
 */
package com.velnoren.futurepark;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingMenu extends Fragment {

	Context context;
	View rootView;
	ImageView imbtn_exit;
	View menu1,menu2,menu3,menu4;
	
	View layout_header,layout_txt_section;
	UserData userData;
	TextView txt_section,text_listview_item_unit,profile_point,textView3,tv_topic;
	FragmentTransaction fragmentTransaction;
	FragmentManager fragmentManager;
	/**
	 * Every navigation handler shares frag, fragmentManager and fragmentTransaction and refills
	 * all three before it commits, so nothing carries over from one tap to the next.
	 */
	Fragment frag;
	
	Tracker mTracker;
	
	ImageView go11,go22,go33,go44;
	
	/**
	 * onResume overwrites this before each stampGa call, so the initial value is never sent from
	 * the code here.
	 */
	String ga_stamp_pagename="xxxx";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.layout_setting, container, false);
		context = this.getActivity();
		
		// The UserData must exist before bindWidget, which reads isFacebookLogin, and before any
		// listener that changes login or card data.
		userData = new UserData(context);
		
		// bindWidget must run before eventListener because the listeners attach to fields that
		// bindWidget sets; in the other order they would be null.
		bindWidget();
		eventListener();
		
		
		return rootView;
	}

	private void bindWidget(){
		
		Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		// Every visible text label on the screen gets this typeface.
		Typeface MenuThaiBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");
		
		
		imbtn_exit = (ImageView) rootView.findViewById(R.id.exit_section);
		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(MenuThaiBold);
		
		text_listview_item_unit = (TextView) rootView.findViewById(R.id.text_listview_item_unit);
		text_listview_item_unit.setTypeface(MenuThaiBold);
		
		profile_point = (TextView) rootView.findViewById(R.id.profile_point);
		profile_point.setTypeface(MenuThaiBold);
		textView3 = (TextView) rootView.findViewById(R.id.textView3);
		textView3.setTypeface(MenuThaiBold);
		
		tv_topic = (TextView) rootView.findViewById(R.id.tv_topic);
		tv_topic.setTypeface(MenuThaiBold);
		
		layout_header = rootView.findViewById(R.id.layout_event_header);

		UserData userdata = new UserData(context);		
		// The header takes 12% of the screen height in dp and is then converted to pixels, with
		// truncation at each step; for example a dpHeight of 640 gives 76 and a density of 2.0
		// gives 152 px.
		int headerSize_height= (int) (userdata.getDpHeight()*0.12);
		headerSize_height= (int) (headerSize_height * userdata.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;  // header height
		Log.e("999", "layout_header_H.."+headerSize_height*0.4);
		
		
		//section text follow layout_header 
		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section title's top margin is 20% of the pixel header height, so a 152 px header
		// gives a 30 px margin.
		headerSize_height = (int) (headerSize_height*0.2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);


		menu1 = rootView.findViewById(R.id.menu1);
		// Facebook accounts never see the password-change row.
		if(userData.isFacebookLogin()){
			menu1.setVisibility(View.GONE);
		}
		menu2 = rootView.findViewById(R.id.menu2);
		menu3 = rootView.findViewById(R.id.menu3);
		menu4 = rootView.findViewById(R.id.menu4);
		
		go11 = (ImageView) rootView.findViewById(R.id.imageView11);
		go22 = (ImageView) rootView.findViewById(R.id.imageView22);
		go33 = (ImageView) rootView.findViewById(R.id.imageView33);
		go44 = (ImageView) rootView.findViewById(R.id.imageView44);

	}
	
	private void eventListener(){
		imbtn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				frag=new More();
				fragmentManager = getFragmentManager();
				fragmentTransaction=fragmentManager.beginTransaction();
				// replace removes this menu and puts More in its place, and the back stack entry
				// lets Back bring the menu back.
				fragmentTransaction.replace(R.id.Container, frag,"More");
				fragmentTransaction.addToBackStack("More");
				fragmentTransaction.commit();
			}
		});
		
		menu1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each row uses the same pattern: a press darkens the background and opens its
				// screen at once, and a release or a move restores the border drawable. Returning
				// true consumes the event, so the later UP and MOVE events still arrive here.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					menu1.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				// Navigation happens on ACTION_DOWN, not on release, so even a touch that turns
				// into a drag opens the screen.
				case MotionEvent.ACTION_DOWN: {	
					
					menu1.setBackgroundColor(Color.argb(25,80,80,80));
					

						frag=new SettingChangePass();
						fragmentManager = getFragmentManager();
						fragmentTransaction=fragmentManager.beginTransaction();
						// add places the new screen on top of this menu without removing it, and
						// popping "SettingMenu_password" removes only the added screen.
						fragmentTransaction.add(R.id.Container, frag, "setting_password");
						fragmentTransaction.addToBackStack("SettingMenu_password");
						fragmentTransaction.commit();

					return true;
				}
				case MotionEvent.ACTION_MOVE:{

					menu1.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				}
				
				return false;
			}
		});
		
		menu2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					menu2.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				case MotionEvent.ACTION_DOWN: {	
					
					menu2.setBackgroundColor(Color.argb(25,80,80,80));

					frag=new SettingLanguage();
					fragmentManager = getFragmentManager();
					fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.Container, frag, "setting_language");
					fragmentTransaction.addToBackStack("SettingMenu_language");
					fragmentTransaction.commit();


					return true;
				}
				case MotionEvent.ACTION_MOVE:{

					menu2.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				}
				return false;
			}
		});
		
		menu3.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					menu3.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				case MotionEvent.ACTION_DOWN: {	
					
					menu3.setBackgroundColor(Color.argb(25,80,80,80));

					frag=new SettingCard();
					fragmentManager = getFragmentManager();
					fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.Container, frag, "setting_card");
					fragmentTransaction.addToBackStack("SettingMenu_card");
					fragmentTransaction.commit();

					return  true;
				}
				case MotionEvent.ACTION_MOVE:{

					menu3.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				}
				return false;
			}
		});
		
		menu4.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {

					menu4.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				case MotionEvent.ACTION_DOWN: {	
					
					menu4.setBackgroundColor(Color.argb(25,80,80,80));
					
					
					
					// log out confirmation dialog
					final Dialog dialog = new Dialog(getActivity());
					// The title bar is removed before setContentView, because a window feature
					// cannot be requested after content is set.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					// Only a language value of exactly "thai" selects the Thai layout; any other
					// value, null included, uses the English one.
					if("thai".equals(userData.getLanguage())){
						dialog.setContentView(R.layout.customdialog_logout);
					}else{
						dialog.setContentView(R.layout.customdialog_logout_eng);
					}
					// Back and outside touches cannot close the dialog, so only its two buttons
					// dismiss it.
					dialog.setCancelable(false);
					Button btnY = (Button) dialog.findViewById(R.id.button1);
					Button btnN = (Button) dialog.findViewById(R.id.btn_login_facebook);
					btnN.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					
					btnY.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
									// The stored user id, email and both login flags are reset
									// before the card data and the Facebook session are cleared,
									// so the Login screen starts from a logged-out state.
									userData.setUser_id("");
									userData.setEmail("");
									userData.setLogin(false);
									userData.setFacebookLogin(false);
									clearAllCard();
									facebookLogout();
									
									dialog.cancel();
									
									//fragment transation
									frag=new Login();
									fragmentManager = getFragmentManager();
									fragmentTransaction=fragmentManager.beginTransaction();
									// The Login screen replaces the current screen and no back
									// stack entry is added for it, so Back does not lead to a
									// settings screen that belongs to the ended session.
									fragmentTransaction.replace(R.id.Container, frag,"login");
									fragmentTransaction.commit();
						}
					});

					dialog.show();		
					
					
					
					
					
					return true;
				}
				case MotionEvent.ACTION_MOVE:{

					menu4.setBackgroundResource(R.drawable.border_setting);
					return true;
				}
				}
				return false;
			}
		});
		
		
	}

	
	/**
	 * Clears both card sets, the platinum fields ending in _P and the teen fields ending in _T, by
	 * turning off each card's login flag and writing an empty string to every stored detail.
	 */
	public void clearAllCard(){
		
		//platinum
		userData.setPlatinumLogin(false);
		userData.setPers_personid_P("");
		userData.setPers_cardtype_P("");
		userData.setPers_firstname_P("");
		userData.setPers_lastname_P("");
		userData.setPers_dateexpired_P("");
		userData.setPers_point_now_P("");
		userData.setPers_point_history_P("");
		
		//teen
		userData.setTeenLogin(false);
		userData.setPers_personid_T("");
		userData.setPers_cardtype_T("");
		userData.setPers_firstname_T("");
		userData.setPers_lastname_T("");
		userData.setPers_dateexpired_T("");
		userData.setPers_point_now_T("");
		userData.setPers_point_history_T("");

		
	}
	
	public void facebookLogout(){
		LoginManager.getInstance().logOut();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void stampGa(){	
		// mTracker is set in onCreate, which Android always calls before onResume, so it is ready
		// when onResume calls this method.
		mTracker.setScreenName(ga_stamp_pagename);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.i("ga_stamp", mTracker.toString());
		Log.i("ga_stamp", "name: "+ga_stamp_pagename);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        Log.i("FloorWeb", "onCreate");
		
		// The cast requires the hosting activity's application object to be a MyApplication.
		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("999","inResume");
		
		// The name is set again on each resume, so every return to this screen sends a new screen
		// view.
		ga_stamp_pagename="Setting Menu";
		stampGa();
		
	}
	
	@Override
    public void onPause() { 
        super.onPause();
    }

	@Override
    public void onDestroyView() { 
        super.onDestroyView();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
