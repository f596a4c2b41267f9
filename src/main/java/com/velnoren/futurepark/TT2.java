/*
 * A test fragment that edits the stored test number. It shows the current value, saves the typed
 * text as an int when the submit button is pressed, and pops the back stack when back is pressed.
 * Each lifecycle callback logs its name with a "(2)" marker so that its entries can be told apart
 * from TT's.
 */
package com.velnoren.futurepark;

import android.app.Activity;
import android.content.Context;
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

public class TT2 extends Fragment {

	Fragment frag;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	Context context;
	View rootView;
	UserData userData;
	
	// test 1
	EditText editText;
	Button submit,back;
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("myFragment", "onCreateView(2)");
        rootView = inflater.inflate(R.layout.tttt2, container, false);
		context = this.getActivity();
		
		userData = new UserData(context);
		
		
		
		
		bindWidget();
		getIntentParram();
		eventListener();
		
		
		
		return rootView;
	}
	
	private void eventListener(){
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// Input such as "42" is stored as 42. Empty text, non-digit text like "4.2" or
					// a value outside the int range throws, and the stored number is then left
					// unchanged.
					userData.setTestnum(Integer.parseInt(editText.getText().toString()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Popping removes this screen and shows the screen that added it.
				getFragmentManager().popBackStack();
				
			}
		});
		
	}
	
	private void getIntentParram(){
		
	}
	
	private void bindWidget(){
		
		editText = (EditText) rootView.findViewById(R.id.editText1);
		editText.setText(""+userData.getTestnum());
		back = (Button) rootView.findViewById(R.id.button1);
		// The ids are swapped compared with TT: here button1 is back and button2 is submit.
		submit = (Button) rootView.findViewById(R.id.button2);
		
		
		
	}
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		Log.e("myFragment", "onAttach(2)");

    } 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e("myFragment", "onCreate(2)");
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("myFragment", "onActivityCreated(2)");
    }
	
	@Override
    public void onStart() {
        super.onStart();
        Log.e("myFragment", "onStart(2)");
    }
	
	@Override
    public void onResume() {
        super.onResume();
        Log.e("myFragment", "onResume(2)onResume(2)onResume(2)onResume(2)onResume(2)");
    }
	
	@Override
    public void onPause() { 
        super.onPause();
        Log.e("myFragment", "onPause(2)");
    }
	
	@Override
    public void onStop() { 
        super.onStop();
        Log.e("myFragment", "onStop(2)");
    }

	@Override
    public void onDestroyView() { 
        super.onDestroyView();
        Log.e("myFragment", "onDestroyView(2)");
    }
	
	@Override
    public void onDestroy() { 
        super.onDestroy();
        Log.e("myFragment", "onDestroy(2)");
    }
	
	@Override
    public void onDetach() { 
        super.onDetach();
        Log.e("myFragment", "onDetach(2)");
    }
	
}
