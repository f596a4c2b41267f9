/*
 * A test fragment that shows the stored test number and refreshes it every 500 ms while its view
 * exists. A worker thread starts a MyScorers task on each tick, and the task reads the number
 * through a new UserData and writes it into the text field. The first button adds TT2 on top,
 * where the number can be changed, and the second pops the back stack. Every lifecycle callback
 * writes a log line so the order of calls can be followed.
 */
package com.velnoren.futurepark;

import android.app.Activity;
import android.content.Context;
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

public class TT extends Fragment {

	Fragment frag;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	Context context;
	View rootView;
	UserData userData;
	
	// test 1
	EditText editText;
	Button back,button;
	/**
	 * Set by myWork on each onCreateView and interrupted in onDestroyView, so each view has its
	 * own polling thread.
	 */
	Thread worker;

	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("myFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.tttt, container, false);
		context = this.getActivity();
		
		userData = new UserData(context);
		
		
		
		
		bindWidget();
		getIntentParram();
		eventListener();
		
		// Polling starts only after bindWidget, because each task writes to editText.
		myWork();
		return rootView;
	}
	
	private void eventListener(){
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				frag=new TT2();
				fragmentManager = getFragmentManager();
				fragmentTransaction=fragmentManager.beginTransaction();
				// add keeps this fragment's view in place, so its worker goes on polling while TT2
				// is shown and picks up any number saved there.
				fragmentTransaction.add(R.id.Container, frag);			
				fragmentTransaction.addToBackStack("TT2");
				fragmentTransaction.commit();
				
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				getFragmentManager().popBackStack();
			}
		});
		
	}
	
	private void getIntentParram(){
		
	}
	
	private void bindWidget(){
		
		editText = (EditText) rootView.findViewById(R.id.editText1);
		// Concatenating with "" turns the int into its decimal text.
		editText.setText(""+userData.getTestnum());
		button = (Button) rootView.findViewById(R.id.button1);
		back = (Button) rootView.findViewById(R.id.button2);
		
	}
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
		Log.e("myFragment", "onAttach()");

    } 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e("myFragment", "onCreate()");
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("myFragment", "onActivityCreated()");
    }
	
	@Override
    public void onStart() {
        super.onStart();
        Log.e("myFragment", "onStart()");
    }
	
	@Override
    public void onResume() {
        super.onResume();
        Log.e("myFragment", "onResume()onResume()onResume()onResume()onResume()");
    }
	
	@Override
    public void onPause() { 
        super.onPause();
        Log.e("myFragment", "onPause()");
    }
	
	@Override
    public void onStop() { 
        super.onStop();
        Log.e("myFragment", "onStop()");
    }

	@Override
    public void onDestroyView() { 
        super.onDestroyView();
        // Interrupting the worker ends its loop, so no further tasks are started for a view that
        // no longer exists.
        worker.interrupt();
        Log.e("myFragment", "onDestroyView()");
    }
	
	@Override
    public void onDestroy() { 
        super.onDestroy();
        Log.e("myFragment", "onDestroy()");
    }
	
	@Override
    public void onDetach() { 
        super.onDetach();
        Log.e("myFragment", "onDetach()");
    }
	
	// polls the stored test number every 500 ms
	public void myWork(){
		// Until onDestroyView interrupts it, this loop starts a new MyScorers task every 500 ms.
		worker = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The loop has no exit condition of its own; only an interrupt ends it.
				while (true) {
					
					
					new MyScorers().execute();
					
					try {
						// If the interrupt arrives while a task is being started, the flag stays
						// set and this sleep throws at once, so the thread still stops on the next
						// tick.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		worker.start();
	}
	
	/**
	 * Each instance makes one refresh: it builds a UserData off the UI thread and shows its value
	 * on the UI thread.
	 */
	class MyScorers extends AsyncTask<Void, Void, Void>{
		
		UserData userData2;

		@Override
		protected Void doInBackground(Void... params) {
			userData2 = new UserData(context);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("TT", "work on " + userData2.getTestnum());
			// onPostExecute runs on the UI thread, which is why the EditText can be changed here.
			editText.setText(""+userData2.getTestnum());
		}
		
	}
	
}
