/*
 * Shows the detail of one past event or hot deal, chosen by the "event_or_hot" and "id" fragment
 * arguments. onCreateView reads the arguments, sizes and styles the views, starts LoadData and
 * then attaches the click listeners. LoadData posts the id, user id and language to one of two
 * server scripts and parses the returned JSON array into MyArrList, keeping one string map per
 * entry. onPostExecute fills the screen from the first entry, and the Facebook and Twitter share
 * buttons read that same entry when clicked. The first entry's topic is also reported as an
 * analytics screen view.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class EventHistoryDetail extends Fragment {
    /**
     * MY_URL is rebuilt on every LoadData run from the R.string.MY_URL base plus the script name
     * chosen by event_or_hot.
     */
    String language = "",MY_URL="";
    ImageButton imbtnHome,imbtnHotdeal,imbtnCard,imbtnNews,imbtnMore;
    ImageView imbtnexit_section;
    TextView txt_section;

    ImageView imgContent,imvShareFacebook,imvShareTw;
    int imageSize_width;

    LinearLayout linearLayout_event_history_detail,linearLayout_place,linearLayout_date;
    View layout_header,layout_txt_section;
    TextView txtTopic,txtPlace,txtDate,txtDes;
    Button btnGetit;

    Context context;
    View rootView;
    UserData userData;
    String topic_id;
    /**
     * Written on the background thread by LoadData and read on the UI thread by onPostExecute and
     * the share click handlers; only index 0 is ever displayed or shared.
     */
    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();

    //0 for event history detail, anything else for hotdeal history detail
    int event_or_hot,menu;

    //for GA
    Tracker mTracker ;
    /**
     * Suffix appended to the topic in stampGa; onResume replaces the initial value with " |
     * History".
     */
    String ga_stamp_pagename="xxxx";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_event_getit, container, false);
        context = getActivity();
        userData = new UserData(context);
        language = userData.getLanguage();

        // Arguments must be read first, because setWidget and LoadData both branch on
        // event_or_hot.
        getIntentParam();
        bindWidget();
        // setWidget needs the views that bindWidget has just looked up.
        setWidget();

        //google analytic
        MyApplication application = (MyApplication) getActivity().getApplication();
        // The tracker must be set before LoadData starts, because doInBackground calls stampGa.
        mTracker = application.getDefaultTracker();

        //call async task to load data from server
        new LoadData().execute();
        // Listeners are attached right after the task starts; the share handlers read MyArrList
        // only when clicked, so they see whatever has loaded by then.
        EventListener();

        return rootView;
    }

    class LoadData extends AsyncTask<Void, Void, Void> {
        String resultHttp="";
        ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog = new ProgressDialog(context);
            loadingDialog.setTitle("");
            loadingDialog.setMessage("loading...");
            loadingDialog.setIndeterminate(true);
            // A cancelable dialog can be closed by the user while the request keeps running;
            // onPostExecute checks isShowing before dismissing.
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            //check event or hot deal
            if(event_or_hot==0){
                MY_URL = getResources().getString(R.string.MY_URL)+"event_history_data.php";
            }
            else{
                MY_URL = getResources().getString(R.string.MY_URL)+"hotdeal_history_data.php";
            }

            //building parameters
            //post data
            List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
            dataParams.add(new BasicNameValuePair("id", topic_id));
            dataParams.add(new BasicNameValuePair("uid",userData.getUser_id()));
            dataParams.add(new BasicNameValuePair("language", language));
            Log.e("eventhistory","MY_URL..." + MY_URL);
            Log.e("eventhistory","topic_id..." + topic_id);

            // getting JSON string from URL
            resultHttp = getHttpPost(MY_URL, dataParams);
            Log.e("eventhistory","resultHttp..." + resultHttp);

            // getHttpPost returns "" on a non-200 status or an I/O error, so an empty string skips
            // parsing and leaves MyArrList unchanged.
            if(!"".equals(resultHttp)){
                // Clearing before parsing keeps entries from an earlier run from mixing with the
                // new result.
                MyArrList.clear();
                JSONArray data;
                try {
                    if(event_or_hot == 0){ //0 for event history detail
                        data = new JSONArray(resultHttp);
                        for(int i = 0; i < data.length(); i++){
                            // getString throws JSONException if any listed key is missing, which
                            // ends the loop; entries added before that point stay in MyArrList.
                            JSONObject c = data.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("image",c.getString("image"));
                            map.put("topic",c.getString("topic"));
                            map.put("place",c.getString("place"));
                            map.put("date",c.getString("date"));
                            map.put("detail",c.getString("detail"));
                            map.put("event_get_code",c.getString("event_get_code"));
                            map.put("url",c.getString("url"));

                            //add value full map to arrList
                            MyArrList.add(map);
                        }

                        //for GA
                        if(!MyArrList.isEmpty()){
                            // Only the first entry's topic is reported, e.g. topic "Summer Fair"
                            // with suffix " | History" gives the screen name "Summer Fair |
                            // History".
                            stampGa(MyArrList.get(0).get("topic"));
                        }


                    }
                    else{ //hotdeal detail

                        // Hot deal entries have no place or date, and their code comes from
                        // "code_gen"; both are mapped onto the same keys as events so
                        // onPostExecute can treat both kinds alike.
                        data = new JSONArray(resultHttp);
                        for(int i = 0; i < data.length(); i++){
                            JSONObject c = data.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("image",c.getString("image"));
                            map.put("topic",c.getString("topic"));
                            // Empty strings are stored so the place and date text views are set to
                            // blank rather than reading a null value.
                            map.put("place","");//don't have in data
                            map.put("date","");//don't have in data
                            map.put("detail",c.getString("detail"));
                            map.put("event_get_code",c.getString("code_gen"));
                            map.put("url",c.getString("url"));

                            //add value full map to arrList
                            MyArrList.add(map);
                        }


                        //for GA
                        if(!MyArrList.isEmpty()){
                            stampGa(MyArrList.get(0).get("topic"));
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }//end doInBackground

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Define ImageLoader
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);

            //nothing loaded: only close the dialog
            if(MyArrList.isEmpty()){
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                return;
            }

            //set data from array to textview
            imgContent.setImageResource(R.drawable.blank_img);
            // The blank placeholder set on the line before stays visible until the image at this
            // URL has loaded.
            ImageLoader.getInstance().displayImage(MyArrList.get(0).get("image"), imgContent);
            txtTopic.setText(MyArrList.get(0).get("topic"));
            txtPlace.setText(MyArrList.get(0).get("place"));
            txtDate.setText(MyArrList.get(0).get("date"));
            txtDes.setText(MyArrList.get(0).get("detail"));
            // The content becomes visible only once it has been filled from the first entry.
            linearLayout_event_history_detail.setVisibility(View.VISIBLE);

            if(event_or_hot==0){
                // A code of "0" means no code was issued; any other value becomes the button's
                // text.
                if (!"0".equals(MyArrList.get(0).get("event_get_code"))) {
                    btnGetit.setText(MyArrList.get(0).get("event_get_code"));
                    btnGetit.setVisibility(View.VISIBLE);
                }

                //dismiss progressdialog
                if(loadingDialog!=null){
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }else{
                if (!"0".equals(MyArrList.get(0).get("event_get_code"))) {
                    btnGetit.setText(MyArrList.get(0).get("event_get_code"));
                    btnGetit.setVisibility(View.VISIBLE);
                }

                //dismiss progressdialog
                if(loadingDialog!=null){
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

            }
        }
    }

    private void EventListener(){
        imbtnexit_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });





        //$********************************************* share  *************************************************//
        imvShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the first entry's url, with its topic as the description; this relies on
                // MyArrList holding at least one entry.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(MyArrList.get(0).get("url").toString()))
                        .setContentDescription(MyArrList.get(0).get("topic").toString())
                        .build();

                ShareDialog shareDialog;
                shareDialog = new ShareDialog(getActivity());
                // Mode.AUTOMATIC lets the Facebook SDK pick between the native app dialog and its
                // web fallback.
                shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC);
            }
        });

        imvShareTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Topic and url are form-encoded before going into the tweet intent query string,
                // e.g. a space in the topic becomes "+".
                String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        urlEncode(MyArrList.get(0).get("topic").toString()),
                        urlEncode(MyArrList.get(0).get("url").toString()));

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // Lists every activity that can open the tweet URL; if one belongs to a package
                // starting with "com.twitter", the intent is pinned to it, and the last such match
                // wins.
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        intent.setPackage(info.activityInfo.packageName);
                    }
                }
                // With no Twitter app pinned, the intent opens with whatever app handles the https
                // URL, such as a browser.
                startActivity(intent);

            }
        });
    }

    private void bindWidget(){
        Typeface NORMAL =Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL240pro.ttf");
        Typeface BOLD =Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL242pro.ttf");

        txt_section = (TextView) rootView.findViewById(R.id.txt_section);
        txt_section.setText("Event History Detail");
        txt_section.setTypeface(BOLD);

        imbtnexit_section = (ImageView) rootView.findViewById(R.id.exit_section);


        imgContent = (ImageView) rootView.findViewById(R.id.img_news_topic);
        // The width is the screen width in dp converted to pixels by the device density, e.g. 360
        // dp at density 2.0 gives 720.
        imageSize_width = userData.getDpWidth()*1;
        imageSize_width = (int)(imageSize_width*userData.getDeviceDensity());
        imgContent.setImageResource(R.drawable.blank_img);

        imvShareFacebook = (ImageView) rootView.findViewById(R.id.imvshare_facebook);
        imvShareTw = (ImageView) rootView.findViewById(R.id.imvshare_tw);


        txtTopic = (TextView) rootView.findViewById(R.id.text_listview_item_title);
        txtTopic.setTypeface(BOLD);
        txtPlace = (TextView) rootView.findViewById(R.id.txt_place);
        txtPlace.setTypeface(BOLD);
        txtDate = (TextView) rootView.findViewById(R.id.txt_date);
        txtDate.setTypeface(BOLD);
        txtDes = (TextView) rootView.findViewById(R.id.txt_des);
        txtDes.setTypeface(NORMAL);

        linearLayout_event_history_detail = (LinearLayout) rootView.findViewById(R.id.linearlayout_eventgetit_content);
        linearLayout_event_history_detail.setVisibility(View.INVISIBLE);

        btnGetit = (Button) rootView.findViewById(R.id.button1);
        btnGetit.setTypeface(BOLD);
        // The button is a square a quarter of the screen width in pixels, e.g. 360 dp * 0.25 = 90,
        // times density 2.0 = 180 px on each side.
        int btn_width = (int) (userData.getDpWidth()*0.25);
        btn_width = (int) (btn_width*userData.getDeviceDensity());
        btnGetit.getLayoutParams().width = btn_width;
        btnGetit.getLayoutParams().height = btn_width;
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) btnGetit.getLayoutParams();
        int marginHalfW = btn_width/2;
        // This turns the half width into its negative, e.g. 90 becomes 90 - 180 = -90, so the top
        // margin pulls the button up by half its own height.
        marginHalfW -= marginHalfW*2;
        params2.setMargins(0, marginHalfW, 0, 0);
        btnGetit.setVisibility(View.VISIBLE);

        layout_header = rootView.findViewById(R.id.layout_header);
        UserData userData = new UserData(context);
        // The header is 12% of the screen height in pixels, e.g. 640 dp * 0.12 = 76 after
        // truncation, times density 2.0 = 152 px.
        int headerSize_height = (int) (userData.getDpHeight() * 0.12);
        headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
        layout_header.getLayoutParams().height = headerSize_height;
        Log.e("999","layout_header_H.."+headerSize_height*0.4);

        layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
        // The section title's top margin is 20% of the header height, e.g. 152 * 0.2 = 30 px.
        headerSize_height = (int) (headerSize_height*0.2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
        params.setMargins(0, headerSize_height, 0, 0);
        layout_txt_section.setLayoutParams(params);

        linearLayout_place = (LinearLayout) rootView.findViewById(R.id.linearlayout_place);
        linearLayout_date = (LinearLayout) rootView.findViewById(R.id.linearlayout_date);

    }

    private void setWidget(){
        // Any value other than 0 is treated as a hot deal, which has no place or date rows.
        if(event_or_hot!=0){// hotdeal history detail
            txt_section.setText("Hot Deal History Detail");
            linearLayout_place.setVisibility(View.GONE);
            linearLayout_date.setVisibility(View.GONE);
        }
    }

    private void getIntentParam(){
        //getData
        Bundle bundle = getArguments();
        if(bundle!=null) {
            // event_or_hot defaults to 0 (event) when the key is absent; topic_id stays null if
            // "id" is missing, and it is then posted as the "id" parameter.
            event_or_hot = bundle.getInt("event_or_hot",00); //0 for event history detail,1 for hotdeal history detail
            topic_id = bundle.getString("id");
        }
    }

    /**
     * Sends the parameters as a UTF-8 form POST and returns the response body, or "" on any
     * non-200 status or I/O failure. Lines are joined without separators, so a multi-line JSON
     * body comes back as one line.
     */
    public String getHttpPost(String url,List<NameValuePair> params) {
        StringBuilder str = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try{
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if(statusCode == HttpStatus.SC_OK){  // Status OK 200
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));

                String line;
                while((line = reader.readLine()) != null) {
                    str.append(line);
                }
            } else {
                Log.e("Log", "Failed to download result..");
            }
        } catch(ClientProtocolException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // both the success and the error paths.
            client.getConnectionManager().shutdown();
        }
        return str.toString();
    }// end fct getHttpPost

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void stampGa(String content_name){
        // The screen name is the content name followed directly by the current suffix, with no
        // separator added here.
        mTracker.setScreenName(content_name +ga_stamp_pagename);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("ga_stamp", mTracker.toString());
        Log.i("ga_stamp", "name: "+content_name +ga_stamp_pagename);
    }

    @Override
    public void onResume(){
        super.onResume();

        Log.i("EventsDetail","Setting screen name: " + ga_stamp_pagename);

        // Both branches set the same suffix, so events and hot deals report under the same " |
        // History" label.
        if(event_or_hot==0){ // 0 for event history detail,1 for hotdeal history detail
            ga_stamp_pagename = " | History";
        }else{
            ga_stamp_pagename = " | History";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Form-encodes s as UTF-8, so for example a space becomes "+" and "&" becomes "%26". The
     * checked exception is rethrown unchecked, since Java requires every platform to support
     * UTF-8.
     */
    public static String urlEncode (String s){
        try{
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e){
            Log.e( "999","UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }
}
