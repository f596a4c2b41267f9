/*
 * Lists the floors of the shopping mall and opens the floor plan a user taps. onCreate fetches the
 * analytics tracker, and onResume reports the "Floor Plan List" screen view. onCreateView lays out
 * the header, fills the list from two resource arrays plus five hard-coded page URLs, and attaches
 * the listeners. A tap adds a FloorPlanWebView on top of R.id.Container, passing it the URL at the
 * tapped position and a floor name, and puts it on the back stack so Back returns to the list.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FloorPlan extends Fragment {
    Context context;
    View rootView,layout_header,layout_txt_section;
    ImageView exit_section;
    TextView txt_section;

    ListView listView;

    //for GA
    Tracker mTracker ;
    String ga_stamp_pagename="xxxx";
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment frag;
    Bundle bundle;
    /**
     * Holds the floor page URLs in list order; the click handler reads it by the tapped position,
     * so it must line up with the adapter's rows.
     */
    ArrayList<String> url_webview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_setting_list_floor, container, false);
        context = getActivity();

        bindWidget();
        setItemListview();
        eventListener();
        return rootView;
    }

    private void eventListener(){
        exit_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("999", url_webview.get(position));
                bundle = new Bundle();
                bundle.putString("floor_url", url_webview.get(position));
                // Positions 0 to 3 map to Floor-B, Floor-G, Floor-1 and Floor-2, and any other
                // position, in practice 4, maps to Floor-3, matching the order of url_webview.
                if(position==0){
                    bundle.putString("floor_name", "Floor-B");
                } else if(position==1){
                    bundle.putString("floor_name","Floor-G");
                } else if(position==2){
                    bundle.putString("floor_name","Floor-1");
                } else if(position==3){
                    bundle.putString("floor_name","Floor-2");
                }else{
                    bundle.putString("floor_name","Floor-3");
                }

                frag = new FloorPlanWebView();
                frag.setArguments(bundle);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // add() places the detail over the list without removing it, and the back stack
                // entry lets popBackStack or Back remove only the detail.
                fragmentTransaction.add(R.id.Container, frag,"FloorPlan_detail");
                fragmentTransaction.addToBackStack("FloorPlan_detail");
                fragmentTransaction.commit();
            }
        });

    }

    private void setItemListview(){
        listView.setDivider(null);

        // Image ids and labels come from resource arrays, while URLs come from url_webview; the
        // adapter receives all three side by side.
        int[] array_res = getImageArray(R.array.my_image_array, R.drawable.ic_launcher);
        String[] array_string = getStringArray(R.array.my_string_array);

        url_webview = new ArrayList<String>();
        url_webview.add("https://www.shoppingmall.example/floorplan/floor_b.php");
        url_webview.add("https://www.shoppingmall.example/floorplan/floor_g.php");
        url_webview.add("https://www.shoppingmall.example/floorplan/floor_1.php");
        url_webview.add("https://www.shoppingmall.example/floorplan/floor_2.php");
        url_webview.add("https://www.shoppingmall.example/floorplan/floor_3.php");

        listView.setAdapter(new AdadpterFloorPlan(context, array_string, array_res, url_webview));
    }


    private void bindWidget(){
        Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL240pro.ttf");
        Typeface BOLD =Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL242pro.ttf");

        exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
        txt_section = (TextView) rootView.findViewById(R.id.txt_section);
        txt_section.setTypeface(BOLD);
        listView = (ListView) rootView.findViewById(R.id.evetListView);

        layout_header = rootView.findViewById(R.id.layout_event_header);
        UserData userData = new UserData(context);
        // The header is 12% of the screen height in pixels, e.g. 640 dp * 0.12 = 76 after
        // truncation, times density 2.0 = 152 px, and the title's top margin is 20% of that, 30
        // px.
        int headerSize_height = (int) (userData.getDpHeight() * 0.12);
        headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
        layout_header.getLayoutParams().height = headerSize_height;
        Log.e("999", "layout_header_H.." + headerSize_height * 0.4);

        layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
        headerSize_height = (int) (headerSize_height*0.2);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
        params.setMargins(0, headerSize_height, 0, 0);
        layout_txt_section.setLayoutParams(params);
    }

    /**
     * Resolves each entry of a typed array resource to a drawable id, using defImageID for any
     * entry that is not a resource. The TypedArray is recycled because it is a shared resource
     * object that must be returned after use.
     */
    public int[] getImageArray(int arrayID, int defImageID) {
        TypedArray imgs = getResources().obtainTypedArray(arrayID);
        int[] condensedData = new int[imgs.length()];
        for (int i = 0; i < condensedData.length; i++)
            condensedData[i] = imgs.getResourceId(i, defImageID);

        imgs.recycle();
        return condensedData;
    }

    /**
     * Reads each entry of a typed array resource as a string; getString gives null for an entry
     * that cannot be read as text.
     */
    public String[] getStringArray(int arrayID) {
        TypedArray imgs = getResources().obtainTypedArray(arrayID);
        String[] condensedData = new String[imgs.length()];
        for (int i = 0; i < condensedData.length; i++)
            condensedData[i] = imgs.getString(i);

        imgs.recycle();
        return condensedData;
    }

    public void stampGa(){
        mTracker.setScreenName(ga_stamp_pagename);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("ga_stamp", mTracker.toString());
        Log.i("ga_stamp", "name: "+ga_stamp_pagename);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Floor", "onCreate");
        //for GA
        MyApplication application = (MyApplication) getActivity().getApplication();
        // The tracker is fetched in onCreate, which runs before onResume, where stampGa first uses
        // it.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.i("Floor","Setting screen name: "+ ga_stamp_pagename);

        //for ga
        ga_stamp_pagename = "Floor Plan List";
        stampGa();
    }
}
