/*
 * Lets the user pick Thai or English for the app and stores the choice in UserData. onCreateView
 * inflates the layout, bindWidget finds the views and sizes the header, setWidget checks the radio
 * button matching the stored language, and eventWidget wires the controls. Submit opens a Yes/No
 * dialog. Yes calls saveSetting to store the checked language and relabel the button, and No calls
 * setWidget to put the radios back to the stored value. Each resume sends a screen-view hit to the
 * analytics tracker.
 */
package com.velnoren.futurepark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingLanguage extends Fragment {
	Context context;
	UserData userData;

	ImageView image_exit_seciton;
	TextView txt_section, text_change_pass;
	View rootView, layout_header, layout_txt_section;
	Button btn_submit;
	RadioButton rdio_thai, rdio_eng;
	/**
	 * confirm records the last answer given in the confirmation dialog: true after Yes, false
	 * after No.
	 */
	boolean confirm = false ,statusChange = false;
    String ga_stamp_pagename="xxxx";
	Tracker mTracker;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_setting_language, container, false);
		context = getActivity();
		userData = new UserData(context);
		// Order matters here. bindWidget reads the userData field set just above, and setWidget
		// and eventWidget use the views that bindWidget finds.
		bindWidget();
        setWidget();
		eventWidget();
		eventListener();
		Log.e("888","onCreateView()");
		return rootView;
	}



	private void eventListener() {
	}

	private void setWidget() {
		// Any stored value other than "thai", including "eng", checks the English button.
		if ("thai".equals(userData.getLanguage())) {
			rdio_thai.setChecked(true);
			rdio_eng.setChecked(false);
		} else {
			rdio_thai.setChecked(false);
			rdio_eng.setChecked(true);
		}
	}

	private void eventWidget() {
		image_exit_seciton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("999", "" + rdio_thai.isChecked());
				Log.e("999", "" + rdio_eng.isChecked());
				AlertConfirm();
			}
		});

		// These two listeners keep the buttons exclusive by hand, so exactly one is checked after
		// any tap.
		rdio_thai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rdio_thai.setChecked(true);
				rdio_eng.setChecked(false);
			}
		});
		

		rdio_eng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rdio_eng.setChecked(true);
				rdio_thai.setChecked(false);
			}
		});
	}

	/**
	 * Stores "thai" when the Thai button is checked and "eng" otherwise. A fresh UserData then
	 * reads the value back to choose the button label.
	 */
	protected void saveSetting() {
		if (rdio_thai.isChecked()) {
			userData.setLanguage("thai");
		} else {
			userData.setLanguage("eng");
		}
		Log.e("999", "userData.Language..." + userData.getLanguage());
		UserData langData = new UserData(getActivity());
		if ("thai".equals(langData.getLanguage().toString())) {
			btn_submit.setText("ยืนยัน");
		} else
			btn_submit.setText("Submit");
	}

	/**
	 * Nothing is stored until Yes is pressed. No restores the radios from the stored language,
	 * discarding unsaved taps. Cancelling the dialog by tapping outside it runs neither handler,
	 * so the radios stay as tapped.
	 */
	private void AlertConfirm() {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setMessage("Confirm");
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "OK");
				confirm = true;
				saveSetting();
			}
		});
		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("999", "NO");
				confirm = false;
				setWidget();
			}
		});
		final AlertDialog alertDialog = adb.create();
		alertDialog.show();
	}

	private void bindWidget() {
		Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
		Typeface faceManawB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(faceManawB);

		text_change_pass = (TextView) rootView.findViewById(R.id.text_change_pass);
		text_change_pass.setTypeface(faceManawB);

		rdio_thai = (RadioButton) rootView.findViewById(R.id.radioButton1);
		rdio_eng = (RadioButton) rootView.findViewById(R.id.radioButton2);

		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		// When the stored language is Thai, the button keeps its label from the layout; any other
		// value sets "Submit".
		if (!"thai".equals(this.userData.getLanguage().toString()))
			btn_submit.setText("Submit");

		image_exit_seciton = (ImageView) rootView.findViewById(R.id.exit_section);

		layout_header = rootView.findViewById(R.id.layout_login_header);
		UserData userData = new UserData(context);
		// Uses the same sizing as the change-password screen: 12% of the dp height, truncated,
		// then scaled by density. For example, 640 dp at density 2.0 gives 152 px, and the title
		// margin set below is 20% of that, 30 px.
		int headerSize_height = (int) ((userData.getDpHeight() * 0.12));
		headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + (headerSize_height * 0.4));

		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		headerSize_height = (int) (headerSize_height * 0.20);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("888", "onActivityCreated()");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("888", "onAttach()");

	}
	
	/**
	 * Depends on mTracker, which onCreate sets before any onResume call.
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
        Log.i("SettingLanguage", "onCreate");
        MyApplication application = (MyApplication)getActivity().getApplication();
        mTracker= application.getDefaultTracker();
    }


	/**
	 * The lifecycle overrides from here on only call super and write a log line under tag "888".
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("888", "onDestroy()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("888", "onDestroyView()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("888", "onDetach()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("888", "onPause()");
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.i("SettingLanguage", "Setting screen name: " +ga_stamp_pagename);
        // Assigned before stampGa so the hit carries this screen's name. The log line just above
        // still prints the placeholder on the first resume.
        ga_stamp_pagename= "Setting-Setting Language";
        stampGa();
    }

	@Override
	public void onStart() {
		super.onStart();
		Log.e("888", "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("888", "onStop()");
	}
}
