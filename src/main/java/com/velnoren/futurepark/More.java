/*
 * Builds a screen inside a support fragment that shows fixed contact, address and opening-hours
 * text and opens a floor plan or a settings page on tap. The "thai" text set is used when the
 * stored language is "thai", and the other set for any other value. onCreateView clears the
 * activity's back stack, reads the language from UserData, then binds and styles the views, fills
 * them and wires the two taps, in that order. onCreate takes the shared Tracker from the
 * application so that onResume can send a "More" screen view through stampGa.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class More extends Fragment {

    /**
     * Static, so one value is shared by every instance of this fragment; addGoogleAnalytics
     * assigns both this and tracker.
     */
    public static GoogleAnalytics analytics; // Analytics instance
    public static Tracker tracker; // Tracker instance

    View rootView;
    View set1, set2;
    TextView txt_h1,txt_des,txt_phone,txt_contact,txt_floorplan;
    /**
     * Bound in bindWidget to ids whose names don't follow this numbering (txt_8 is textView1,
     * txt_9 is textView2), so check bindWidget before renaming or reordering.
     */
    TextView txt_1,txt_2,txt_3,txt_4,txt_5,txt_6,txt_7,txt_8,txt_9;
    TextView txt_section, txt_setting;

    ImageButton imbtnHome, imbtnCard, imbtnNews, imbtnMore, imbtnHotdeal;
    ImageView imbtnexit_section;
    ImageView im_go_setting;
    View layout_header;
    View layout_txt_section;

    Context context;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Reused by both click handlers; each tap overwrites frag, fragmentManager and
     * fragmentTransaction.
     */
    Fragment frag;

    UserData userData;
    /**
     * Filled by getIntentParam and read again in setWidget, where "thai" picks the first text set.
     */
    String language = "";


    Tracker mTracker;
    /**
     * Screen name sent by stampGa; onResume sets it to "More" just before calling stampGa.
     */
    String ga_stamp_pagename = "xxxx";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle  savedInstanceState) {
            // attachToRoot is false so the container only supplies layout params; the fragment
            // manager attaches the returned view itself.
            rootView = inflater.inflate(R.layout.layout_more, container, false);

            context = getActivity();
            // Runs before anything else so earlier fragment entries are popped when this screen
            // opens; see clearBackStack for how the pops are queued.
            clearBackStack();
            // Must come before setWidget, which reads the language from the userData set here;
            // without it userData is still null there.
            getIntentParam();

            // bindWidget fills the view fields that setWidget writes into and that eventListener
            // attaches listeners to, so it must run before both.
            bindWidget();
            setWidget();

            eventListener();


            Log.e("888","onCreateView");

        return rootView;
    }

    private void addGoogleAnalytics() {
        analytics = GoogleAnalytics.getInstance(getActivity());
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.setScreenName("BABA");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        Log.e("analytics","tracker.. "+tracker);
    }

    /**
     * Both handlers add, rather than replace, the new fragment in R.id.Container and push the
     * transaction onto the back stack, so this screen stays underneath and Back removes the added
     * page.
     */
    private void eventListener() {
        set1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag = new FloorPlan();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.Container, frag, "FloorPlan");
                fragmentTransaction.addToBackStack("FloorPlan");
                fragmentTransaction.commit();
            }
        });
        set2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag = new SettingMenu();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // The tag "Setting" differs from the back stack name "SettingMenu":
                // findFragmentByTag needs the first, popBackStack by name needs the second.
                fragmentTransaction.add(R.id.Container, frag, "Setting");
                fragmentTransaction.addToBackStack("SettingMenu");
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Re-reads the language from userData, so userData must already be set. Only txt_1 to txt_5,
     * txt_8 and txt_9 differ between the branches; the other five texts are identical, and
     * txt_contact, txt_floorplan, txt_setting and txt_section keep their layout text.
     */
    private void setWidget() {

        language = userData.getLanguage();

        if ("thai".equals(language)) {

            txt_h1.setText("Sample Holdings Ltd.");
            txt_des.setText("1 Example Road, Sample District 00000");
            txt_phone.setText("0-0000-0000");
            txt_1.setText("เคาน์เตอร์ Contact Center Point ชั้น G");
            txt_2.setText("วันจันทร์ - วันพฤหัสบดี");
            txt_3.setText("10.30 - 21.30 น.");
            txt_4.setText("วันศุกร์");
            txt_5.setText("10.30 - 22.00 น.");
            txt_8.setText("วันเสาร์ - วันอาทิตย์");
            txt_9.setText("10.00 - 22.00 น.");
            txt_6.setText("SAMPLE INVESTMENT TRUST");
            txt_7.setText("2 Example Tower, Sample Road, Sample City 00000");
        }else {


            txt_h1.setText("Sample Holdings Ltd.");
            txt_des.setText("1 Example Road, Sample District 00000");
            txt_phone.setText("0-0000-0000");
            txt_1.setText("Contact Center Point Floor G");
            txt_2.setText("Monday - Thursday");
            txt_3.setText("10.30 AM. - 9.30 PM.");
            txt_4.setText("Friday");
            txt_5.setText("10.30 AM. - 10.00 PM.");
            txt_8.setText("Saturday - Sunday");
            txt_9.setText("10.00 AM. - 10.00 PM.");
            txt_6.setText("SAMPLE INVESTMENT TRUST");
            txt_7.setText("2 Example Tower, Sample Road, Sample City 00000");
        }





    }

    /**
     * Applies pixel margins only when the view's layout params support margins; any other params
     * type leaves the view untouched. requestLayout makes the change show on the next layout pass.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Looks up each view in rootView, so it must run after inflation. Each text view gets either
     * the regular or the bold asset font, and the header and section margin are sized from the
     * screen height.
     */
    private void bindWidget() {

        Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
        Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");

        txt_section = (TextView) rootView.findViewById(R.id.txt_section);
        txt_section.setTypeface(BOLD);
        imbtnexit_section = (ImageView) rootView.findViewById(R.id.exit_section);
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        imbtnexit_section.setVisibility(View.INVISIBLE);





        txt_h1 = (TextView) rootView.findViewById(R.id.txt_h1);
        txt_h1.setTypeface(NORMAL);
        txt_des = (TextView) rootView.findViewById(R.id.txt_des);
        txt_des.setTypeface(NORMAL);
        txt_phone = (TextView) rootView.findViewById(R.id.txt_phone);
        txt_phone.setTypeface(NORMAL);
        txt_contact = (TextView) rootView.findViewById(R.id.txt_contact);
        txt_contact.setTypeface(NORMAL);

        txt_1 = (TextView) rootView.findViewById(R.id.text_listview_item_unit);
        txt_1.setTypeface(BOLD);
        txt_2 = (TextView) rootView.findViewById(R.id.profile_point);
        txt_2.setTypeface(NORMAL);
        txt_3 = (TextView) rootView.findViewById(R.id.textView3);
        txt_3.setTypeface(NORMAL);

        txt_4 = (TextView) rootView.findViewById(R.id.tv_topic);
        txt_4.setTypeface(NORMAL);
        txt_5 = (TextView) rootView.findViewById(R.id.textView5);
        txt_5.setTypeface(NORMAL);

        txt_6 = (TextView) rootView.findViewById(R.id.textView6);
        txt_6.setTypeface(BOLD);
        txt_7 = (TextView) rootView.findViewById(R.id.textView7);
        txt_7.setTypeface(NORMAL);

        txt_8 = (TextView) rootView.findViewById(R.id.textView1);
        txt_8.setTypeface(NORMAL);
        txt_9 = (TextView) rootView.findViewById(R.id.textView2);
        txt_9.setTypeface(NORMAL);

        txt_floorplan = (TextView) rootView.findViewById(R.id.txt_floorplan);
        txt_floorplan.setTypeface(BOLD);
        txt_setting = (TextView) rootView.findViewById(R.id.txt_setting);
        txt_setting.setTypeface(BOLD);


        set1 = rootView.findViewById(R.id.set1);
        set2 = rootView.findViewById(R.id.set2);
        // Alpha 25 of 255 gives roughly a 10% grey tint over whatever is behind set2.
        set2.setBackgroundColor(Color.argb(25, 80, 80, 80));
        im_go_setting = (ImageView) rootView.findViewById(R.id.img_go_setting_detail);

        layout_header = rootView.findViewById(R.id.layout_event_header);
        // A new UserData local to this method, separate from the userData field.
        UserData userData = new UserData(context);
        // The header takes 12% of the screen height in dp, truncated, then is converted to pixels.
        // For example, 640 dp gives 76.8, truncated to 76 dp, and at density 2.0 that is 152 px.
        int headerSizeDp = (int) (userData.getDpHeight() * 0.12);
        int headerSize_height = (int) (headerSizeDp * userData.getDeviceDensity());
        layout_header.getLayoutParams().height = headerSize_height;
        Log.e("999","layout_header_H.."+(headerSize_height*0.4));

        layout_txt_section = rootView.findViewById(R.id.layout_txt_section);

        // The section text's top margin is 20% of the header's pixel height, so 152 px gives 30
        // px. The cast requires layout_txt_section's parent to be a LinearLayout, otherwise it
        // throws ClassCastException.
        headerSize_height = (int) (headerSize_height*0.2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
        params.setMargins(0, headerSize_height, 0, 0);
        layout_txt_section.setLayoutParams(params);
    }

    private void clearBackStack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // popBackStack only queues a pop, so the count in the condition stays fixed during the
        // loop and one pop is queued per entry. The log after the loop still shows the count from
        // before the pops run.
        for(int i = 0; i < fm.getBackStackEntryCount(); i++){
            Log.e("999","getBackStack..."+fm.getBackStackEntryCount());
            fm.popBackStack();
        }
        Log.e("999","getBackStack___"+fm.getBackStackEntryCount());
    }

    private void getIntentParam() {
        userData = new UserData(getActivity());
        language = userData.getLanguage();
        Log.e("999","userData.getLanguage() "+language);
    }



    /**
     * Needs mTracker from onCreate. Sends one screen-view hit named by ga_stamp_pagename;
     * setScreenName also keeps that name on the tracker for later hits.
     */
    public void stampGa() {
        // Set screen name.
        mTracker.setScreenName(ga_stamp_pagename);
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Log.i("ga_stamp", mTracker.toString());
        Log.i("ga_stamp", "name: " + ga_stamp_pagename);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("More","onCreate");
        // Obtain the shared Tracker instance.
        MyApplication myApplication = (MyApplication)getActivity().getApplication();
        mTracker = myApplication.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("More","Setting screen name: " + ga_stamp_pagename);
        // Set before stampGa so the hit carries "More".
        ga_stamp_pagename = "More";
        stampGa();
    }
}
