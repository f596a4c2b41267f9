/*
 * Loads one of four server-fed lists, chosen by the "menu" argument, and opens a detail fragment
 * for a tapped row. onCreateView reads the arguments and the stored language, sizes the header,
 * then sets the title and endpoint URL before starting LoadcontentAsyncTask. That task posts the
 * language to the endpoint off the main thread, parses the JSON array into MyArrList, splits it
 * into five parallel lists and hands them to the adapter. The click handler reads the same
 * id_topic list, so a row position maps to its id because all five lists are built from MyArrList
 * in one order. onResume reports a per-menu screen name to the analytics tracker obtained in
 * onCreate.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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

/**
 * Fields are shared between the UI thread and LoadcontentAsyncTask: the task writes MyArrList and
 * the five lists in doInBackground, and the UI thread reads them after onPostExecute.
 */
public class NewsListView extends Fragment{

    View rootView;
    Context mContext;
    ImageView exit_section;
    TextView txt_section;
    ListView listView;
    View layout_header,layout_txt_section;

    Fragment frag;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Tracker mTracker;
    /**
     * Sent as the only form field of the POST request.
     */
    String language = "";
    UserData userData;
    Bundle bundle;

    int menu = 0; // 0 = ShopP, 1 = Weekly, 2 = Magnet, 3 = Event
    /**
     * Built in onCreateView from the R.string.MY_URL base plus a per-menu script name, then read
     * by doInBackground.
     */
    String MY_URL = "";
    /**
     * Each row map holds the keys image, topic, id and, except for menu 2, place and date. The
     * list is cleared and refilled only when a response is non-empty.
     */
    ArrayList<HashMap<String,String>> MyArrList = new ArrayList<HashMap<String, String>>();
    /**
     * These five lists are parallel: index i in each of them describes list row i.
     */
    private ArrayList<String> txt_topic;
    private ArrayList<String> txt_place;
    private ArrayList<String> txt_date;
    private ArrayList<String> url_images;
    private ArrayList<String> id_topic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.layout_news_listview, container, false);

        // The host activity, used for UserData, the progress dialog and the adapter.
        mContext = getActivity();

        // getIntentParam must run before the menu checks below, and bindWidget before setText,
        // because txt_section is only assigned there.
        getIntentParam();
        getDataSharedPreferences();
        bindWidget();
        // A menu value outside 0 to 3 sets no title and starts no load, so the list stays without
        // an adapter.
        if(menu == 0){
            txt_section.setText("Shop Promotion");
            MY_URL = getResources().getString(R.string.MY_URL)+ "shop_promotion.php";
            // The task is started only after MY_URL is assigned, because doInBackground reads the
            // field rather than taking a parameter.
            new LoadcontentAsyncTask().execute();
        }else  if(menu == 1){
            txt_section.setText("Weekly Shopping");
            MY_URL = getResources().getString(R.string.MY_URL)+ "weekly_shopping.php";
            new LoadcontentAsyncTask().execute();

        }else  if(menu == 2){
            txt_section.setText("Magnet");
            MY_URL = getResources().getString(R.string.MY_URL)+ "magnet.php";
            new LoadcontentAsyncTask().execute();
        }else  if(menu == 3){
            txt_section.setText("Event");
            MY_URL = getResources().getString(R.string.MY_URL)+ "event.php";
            new LoadcontentAsyncTask().execute();
        }

        eventListener();

        return rootView;
    }

    String ga_stamp_pagename = "New List";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("NewsListView","onCreate");
        // onCreate runs before onCreateView and onResume, so mTracker is set by the time onResume
        // uses it.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("NewsListView", "Setting screen name: " + ga_stamp_pagename);

        // Maps menu to the analytics screen name. Any other value keeps the current name, which
        // starts as "New List".
        if(menu == 0){
            ga_stamp_pagename = "Shop Promotion List";
        }else  if(menu == 1){
            ga_stamp_pagename = "Weekly Shopping List";
        }else  if(menu == 2){
            ga_stamp_pagename = "Magnet List";
        }else  if(menu == 3){
            ga_stamp_pagename = "Event List";
        }

        mTracker.setScreenName(ga_stamp_pagename);
        // Sends one screen-view hit per onResume call, under the name chosen above.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("ga_stamp",mTracker.toString());
    }

    private void eventListener() {
        exit_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the most recent back-stack transaction.
                getFragmentManager().popBackStack();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // id_topic is filled by the task, and a position indexes it in the same order the
                // adapter received the rows.
                Log.e("999", "id_topic..."+id_topic.get(position));

                // The detail gets both the menu kind and the row id, so it can tell which of the
                // four lists the id belongs to.
                bundle = new Bundle();
                bundle.putInt("menu", menu);
                bundle.putString("id", id_topic.get(position));

                frag =  new NewsDetail();
                frag.setArguments(bundle);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // add, not replace, keeps this list under the detail. Popping the "newslistdetal"
                // entry removes the detail and shows this list again.
                fragmentTransaction.add(R.id.Container, frag, "detail");
                fragmentTransaction.addToBackStack("newslistdetal");
                fragmentTransaction.commit();
            }
        });

    }

    /**
     * Looks up the title, exit button and list views, and sizes the header from the screen height
     * so it scales with the device.
     */
    private void bindWidget() {
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
        Typeface engFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");
        exit_section = (ImageView)rootView.findViewById(R.id.exit_section);
        txt_section = (TextView)rootView.findViewById(R.id.txt_section); txt_section.setTypeface(engFont);
        listView = (ListView)rootView.findViewById(R.id.evetListView);

        layout_header = rootView.findViewById(R.id.layout_event_header);
        UserData userData = new UserData(mContext);
        // Header height is 12% of the screen height in dp, converted to pixels by density. For
        // example, 640 dp at density 2.0 gives (int)76.8 = 76, then 76 × 2.0 = 152 px.
        int headerSize_height =  (int)(userData.getDpHeight() * 0.12);
        headerSize_height = (int)(headerSize_height * userData.getDeviceDensity());
        layout_header.getLayoutParams().height = headerSize_height;
        Log.e("999", "layout_header_H.."+headerSize_height*0.4);

        layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
        // The title's top margin is 20% of the header's pixel height: 152 px gives (int)30.4 = 30
        // px.
        headerSize_height = (int)(headerSize_height*0.2);
        LinearLayout.LayoutParams par_txt = (LinearLayout.LayoutParams)layout_txt_section.getLayoutParams();
        par_txt.setMargins(0, headerSize_height,0, 0);
        layout_txt_section.setLayoutParams(par_txt);

    }

    private void getDataSharedPreferences() {
        // This field keeps its UserData; bindWidget makes a separate local one only for the screen
        // size.
        userData = new UserData(mContext);
        language = userData.getLanguage();
        Log.e("999",language);
    }

    private void getIntentParam() {
        Bundle bundle = getArguments();
        if(bundle != null){
            // The default is 0 when the key is missing. Without arguments menu also stays 0, which
            // means Shop Promotion.
            menu = bundle.getInt("menu",0);
        }

    }

    /**
     * Runs on the main thread from onPostExecute, with lists that makeDataListVew has just
     * replaced.
     */
    private void setItemListview() {
        listView.setDivider(null);
        listView.setAdapter(new AdapterNewsListView(mContext, menu, id_topic, txt_topic, txt_place, txt_date, url_images));
    }

    /**
     * AsyncTask runs onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute on the UI thread, so the network call never blocks the UI.
     */
    class LoadcontentAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog loadingDialog;
        String resultHttp = "";

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("newslistview", ""+MY_URL);
            List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
            // The endpoint receives the stored language so it can return text in that language.
            dataParams.add(new BasicNameValuePair("language",language));

            resultHttp = getHttpPost(MY_URL, dataParams);
            Log.e("newslistview","resultHttp..." +resultHttp);
            // Parsing has to finish before the row count is taken, because makeDataListVew copies
            // exactly size rows out of MyArrList.
            detectDataMenu(resultHttp);

            int size = MyArrList.size();
            makeDataListVew(size);
            return null;
        }

        /**
         * Each branch clears MyArrList only for a non-empty response, so a failed request (an
         * empty string) leaves the rows from any earlier load. A JSONException, including one from
         * getString on a missing key, stops the loop but keeps the rows already added.
         */
        private void detectDataMenu(String resultHttp) {
            if(menu == 0){
                //ShopPromotion
                if(!resultHttp.equals("")){
                    MyArrList.clear();
                    try {
                        JSONArray data = new JSONArray(resultHttp);

                        for(int i = 0; i < data.length(); i++){
                            JSONObject c = data.getJSONObject(i);

                            HashMap map = new HashMap<String, String>();
                            map.put("image", c.getString("image"));
                            map.put("topic", c.getString("topic"));
                            map.put("place", c.getString("place"));
                            map.put("date", c.getString("date"));
                            // Each menu takes the row id from a different JSON key, but stores it
                            // under "id" so later code can treat all menus alike.
                            map.put("id", c.getString("m_shop_promotion_id"));

                            MyArrList.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if(menu == 1){
                //Weekly
                if(!resultHttp.equals("")){
                    MyArrList.clear();
                    try {
                        JSONArray data = new JSONArray(resultHttp);

                        for(int i = 0; i < data.length(); i++){
                            JSONObject c = data.getJSONObject(i);

                            HashMap map = new HashMap<String, String>();
                            map.put("image", c.getString("image"));
                            map.put("topic", c.getString("topic"));
                            map.put("place", c.getString("place"));
                            map.put("date", c.getString("date"));
                            map.put("id", c.getString("m_weekly_promotion_id"));

                            MyArrList.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if(menu == 2){
                //Magnet
                if(!resultHttp.equals("")){
                    MyArrList.clear();
                    try {
                        JSONArray data = new JSONArray(resultHttp);

                        for(int i = 0; i < data.length(); i++){
                            JSONObject c = data.getJSONObject(i);

                            HashMap map = new HashMap<String, String>();
                            map.put("image", c.getString("image"));
                            map.put("topic", c.getString("topic"));
                            // Magnet rows carry no place or date, so makeDataListVew adds null for
                            // those columns.
                            map.put("id", c.getString("m_magnet_id"));

                            MyArrList.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if(menu == 3){
                //Event
                if(!resultHttp.equals("")){
                    MyArrList.clear();
                    try {
                        JSONArray data = new JSONArray(resultHttp);

                        for(int i = 0; i < data.length(); i++){
                            JSONObject c = data.getJSONObject(i);

                            HashMap map = new HashMap<String, String>();
                            map.put("image", c.getString("image"));
                            map.put("topic", c.getString("topic"));
                            map.put("place", c.getString("place"));
                            map.put("date", c.getString("date"));
                            map.put("id", c.getString("m_event_id"));

                            MyArrList.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        /**
         * Replaces all five lists with new ones on every call. Each list gets one entry per
         * MyArrList row in row order, and a size of 0 gives five empty lists.
         */
        private void makeDataListVew(int size) {
            if(menu == 0){
                //ShopPromotion
                txt_topic = new ArrayList<String>();
                txt_place = new ArrayList<String>();
                txt_date = new ArrayList<String>();
                url_images = new ArrayList<String>();
                id_topic = new ArrayList<String>();

                for (int i = 0; i < 1; i++) {
                    for (int j = 0; j < size; j++) {
                        txt_topic.add(MyArrList.get(j).get("topic"));
                        txt_place.add(MyArrList.get(j).get("place"));
                        txt_date.add(MyArrList.get(j).get("date"));
                        id_topic.add(MyArrList.get(j).get("id"));
                        url_images.add(MyArrList.get(j).get("image"));
                    }
                }
            }else if(menu == 1){
                //Weekly
                txt_topic = new ArrayList<String>();
                txt_place = new ArrayList<String>();
                txt_date = new ArrayList<String>();
                url_images = new ArrayList<String>();
                id_topic = new ArrayList<String>();

                for (int j = 0; j < size; j++) {
                    txt_topic.add(MyArrList.get(j).get("topic"));
                    txt_place.add(MyArrList.get(j).get("place"));
                    txt_date.add(MyArrList.get(j).get("date"));
                    id_topic.add(MyArrList.get(j).get("id"));
                    url_images.add(MyArrList.get(j).get("image"));
                }
            }else if(menu == 2){
                //Magnet
                txt_topic = new ArrayList<String>();
                txt_place = new ArrayList<String>();
                txt_date = new ArrayList<String>();
                url_images = new ArrayList<String>();
                id_topic = new ArrayList<String>();

                for (int j = 0; j < size; j++) {
                    // For menu 2 the place and date entries are null, because detectDataMenu never
                    // stores those keys.
                    txt_topic.add(MyArrList.get(j).get("topic"));
                    txt_place.add(MyArrList.get(j).get("place"));
                    txt_date.add(MyArrList.get(j).get("date"));
                    id_topic.add(MyArrList.get(j).get("id"));
                    url_images.add(MyArrList.get(j).get("image"));
                }

            }else if(menu == 3){
                //Event
                txt_topic = new ArrayList<String>();
                txt_place = new ArrayList<String>();
                txt_date = new ArrayList<String>();
                url_images = new ArrayList<String>();
                id_topic = new ArrayList<String>();

                for (int j = 0; j < size; j++) {
                    txt_topic.add(MyArrList.get(j).get("topic"));
                    txt_place.add(MyArrList.get(j).get("place"));
                    txt_date.add(MyArrList.get(j).get("date"));
                    id_topic.add(MyArrList.get(j).get("id"));
                    url_images.add(MyArrList.get(j).get("image"));
                }

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown in onPreExecute, on the UI thread, before the request starts.
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setTitle("");
            loadingDialog.setMessage("loading...");
            loadingDialog.setIndeterminate(true);
            // The user can dismiss the dialog, but no cancel listener is set, so the task keeps
            // running and still fills the list.
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is set and the dialog dismissed only when the task was not cancelled; a
            // cancelled task only logs.
            if(!isCancelled()){
                setItemListview();
                if(loadingDialog != null){
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }else{
                Log.e("newslistview", "isCancelled()..."+ isCancelled());
            }
        }



    }

    private void getScreenDP() {
    }

    /**
     * Sends a form-encoded POST with a new client for each call and returns the response body as
     * one string. A non-200 status or an exception yields an empty string, which detectDataMenu
     * treats as no data.
     */
    public String getHttpPost(String url,List<NameValuePair> params) {
        StringBuilder str = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            // Parameters are encoded as UTF-8 form fields, so non-ASCII values are sent intact.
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
                    // readLine drops line breaks, so a multi-line body is joined into one line.
                    // JSON parsing is unaffected, since line breaks between JSON tokens are only
                    // whitespace.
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
            // The connection manager is shut down whether the request succeeds or throws.
            client.getConnectionManager().shutdown();
        }
        // If an IOException occurs partway through reading, the lines read so far are returned.
        return str.toString();
    }
}
