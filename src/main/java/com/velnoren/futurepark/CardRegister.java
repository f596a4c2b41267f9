/*
 * Lets a user enter a member card ID and posts it, with the card type and user ID, to a
 * verify_card.php endpoint; a successful reply stores the card holder's fields and opens CardMenu.
 * The card type arrives in the fragment arguments under "type_card": "P" selects the platinum
 * example image and the Platinum set of UserData setters, and any other value selects the Teen
 * set. onCreateView sizes and binds the views, and the submit button then starts SubmitData.
 * SubmitData's background step posts the form and saves a parsed reply; its UI step shows an alert
 * or navigates. The analytics tracker is fetched in onCreate, before onCreateView and onResume
 * send screen hits.
 */
package com.velnoren.futurepark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CardRegister extends Fragment {

    UserData userData;
    Context context;
    View rootView;
    TextView txt_section;
    EditText edt_card_id;
    Button btn_submit;
    ImageView exit_section,img_example_card;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    Fragment frag;
    Bundle bundle;
    ArrayList<HashMap<String, String>> MyArrList = new ArrayList<HashMap<String, String>>();
    View layout_txt_section,layout_header;
    TextView text_listview_item_title,text_listview_item_unit;
    /**
     * type_card comes from the arguments and uid from UserData, and card_no is read from the input
     * on each submit; SubmitData reads all three on its background thread.
     */
    String type_card,card_no,uid;
    int imageSize_width;
    /**
     * Set in onCreate, which runs before onCreateView and onResume, so stampGa and any later
     * stampGaSubmit call find it assigned.
     */
    Tracker mTracker;
    /**
     * Screen name used by stampGa; onResume overwrites it from type_card before each hit.
     */
    String ga_stamp_pagename = "xxxx";

    public CardRegister(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_card_register, container, false);
        context = getActivity();
        userData = new UserData(context);
        uid = userData.getUser_id();

        // set sizing card_ex
        imageSize_width = (int) (userData.getDpWidth() * 0.95);
        // Converts the dp width to pixels after taking 95%: with 360 dp and density 2.0, 360 *
        // 0.95 = 342, then 342 * 2 = 684 px.
        imageSize_width = (int) (imageSize_width * userData.getDeviceDensity());
        Log.e("size", "Device_width..." + userData.getDpWidth() );
        Log.e("size", "imageSize_width..." + imageSize_width );

        // The order matters: getIntentParam sets type_card, which setWidget reads, and bindWidget
        // must find the views, using imageSize_width computed above, before setWidget and
        // eventListener touch them.
        getIntentParam();
        bindWidget();
        setWidget();
        eventListener();

        return rootView;
    }

    /*============================================= FUNCTION =============================================*/

    private void setWidget() {
        // Only the Platinum type swaps the example card image; every other type keeps the image
        // set in the layout.
        if("P".equals(type_card)){
            img_example_card.setImageResource(R.drawable.platinum_back);
        }
    }

    private void eventListener() {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first, so that it does not cover the alert or the
                // progress dialog that follows.
                closeKeyboard(getActivity(), edt_card_id.getWindowToken());
                card_no = edt_card_id.getText().toString();
                Log.e("999", "count..."+card_no.length() );

                int numCard = card_no.length();
                // Exactly seven characters start the request, and fewer show an alert; longer
                // input matches neither branch, so nothing is sent and no message appears.
                if(numCard < 7){ //check if the card_ID < 7
                    AlertError("Input Member ID Last 7 character");
                }else if(numCard <= 7){

                    new SubmitData().execute();
                }
            }
        });

        exit_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen by popping the top back stack entry, with no request made.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void bindWidget() {
        Typeface PSL240pro = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
        Typeface PSL242pro = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");
        txt_section = (TextView) rootView.findViewById(R.id.txt_section);txt_section.setTypeface(PSL242pro);
        text_listview_item_title = (TextView) rootView.findViewById(R.id.text_listview_item_title);text_listview_item_title.setTypeface(PSL242pro);
        text_listview_item_unit = (TextView) rootView.findViewById(R.id.text_listview_item_unit);text_listview_item_unit.setTypeface(PSL242pro);
        img_example_card=(ImageView) rootView.findViewById(R.id.img_card_ex);
        // Applies the pixel width from onCreateView; this is why bindWidget must run after that
        // value is computed.
        img_example_card.getLayoutParams().width = imageSize_width;
        exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
        edt_card_id = (EditText) rootView.findViewById(R.id.edt_card_id);
        btn_submit=(Button) rootView.findViewById(R.id.btn_ok);

        layout_header=rootView.findViewById(R.id.layout_login_header);
        UserData userData = new UserData(context);
        // The header takes 12% of the screen height in dp, converted to pixels: with 640 dp and
        // density 2.0, 640 * 0.12 = 76.8, truncated to 76, then 76 * 2 = 152 px.
        int headerSize_height = (int) (userData.getDpHeight() *0.12);
        headerSize_height = (int) (headerSize_height * userData.getDeviceDensity());
        layout_header.getLayoutParams().height = headerSize_height;
        Log.e("999", "layout_header_H.." + headerSize_height*0.4 );

        //set top margin layout_txt_section
        layout_txt_section=rootView.findViewById(R.id.layout_txt_section);
        // Reuses the header height as a base, so the section's top margin is 20% of it: 152 * 0.2
        // = 30.4, which becomes a 30 px top margin.
        headerSize_height = (int) (headerSize_height *0.2);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_txt_section.getLayoutParams();
        params.setMargins(0, headerSize_height, 0, 0);
        layout_txt_section.setLayoutParams(params);
    }

    /**
     * Reads the card type from the fragment arguments; without arguments, type_card stays null and
     * is sent that way to the server.
     */
    private void getIntentParam() {
        Log.e("999", "Type_card..." );
        Bundle bundle = getArguments();
        if (bundle != null) {
            type_card = bundle.getString("type_card");
        }
        Log.e("999", "Type_card..." + type_card );
    }

    /**
     * Shows a one-button "Verify Card" dialog with the given message; Close only logs and
     * dismisses, leaving the user on the form to retry.
     */
    private void AlertError(String msg){
        AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
        adb.setTitle("Verify Card");
        adb.setMessage(msg);

        adb.setPositiveButton("Close",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e("999", "OK");
            }
        });

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    /*============================================= FETCH DATA CARD  =============================================*/
    public String getHttpPost(String url, List<NameValuePair> params) {

        // Sends params as a UTF-8 form body and returns the response body with its lines joined
        // without line breaks. A non-200 status, or a protocol or I/O error, returns an empty
        // string, which SubmitData reports as a network problem.
        StringBuilder str = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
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
            // Runs on every path, including errors, and releases the connections of the client
            // created for this call.
            client.getConnectionManager().shutdown();
        }
        return str.toString();
    }

    /**
     * Parses a success reply into the card holder fields and stores them in UserData under the
     * type picked by type_card. It also sets the login flag that onPostExecute later checks.
     */
    public void saveCardVerify(String resultHttp) {
        // Every field starts empty. getString throws at the first missing key or on non-JSON text,
        // so the fields after that point stay empty, and an empty pers_personid means nothing at
        // all is stored.
        String pers_personid="",pers_cardtype="",pers_firstname="",pers_lastname="",pers_dateexpired="";

        try {
            JSONObject json = new JSONObject(resultHttp);
            pers_personid=json.getString("pers_personid");
            pers_cardtype=json.getString("pers_cardtype");
            pers_firstname=json.getString("pers_firstname");
            pers_lastname=json.getString("pers_lastname");
            pers_dateexpired=json.getString("pers_dateexpired");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("card", pers_personid);
        if(!"".equals(pers_personid)){
            if("P".equals(type_card)){
                userData.setPers_personid_P(pers_personid);
                userData.setPers_cardtype_P(pers_cardtype);
                userData.setPers_firstname_P(pers_firstname);
                userData.setPers_lastname_P(pers_lastname);
                userData.setPers_dateexpired_P(pers_dateexpired);
                userData.setPlatinumLogin(true);
                // Reached from doInBackground, so this analytics hit is sent from the worker
                // thread and not from the UI thread.
                stampGaSubmit("submit Platinum card | Member Card");

            }else {
                // Any type other than "P" saves into the Teen fields and sets the Teen login flag.
                userData.setPers_personid_T(pers_personid);
                userData.setPers_cardtype_T(pers_cardtype);
                userData.setPers_firstname_T(pers_firstname);
                userData.setPers_lastname_T(pers_lastname);
                userData.setPers_dateexpired_T(pers_dateexpired);
                userData.setTeenLogin(true);
                stampGaSubmit("submit Teen card | Member Card");
            }
        }
    }

    /**
     * Runs the verify request in two steps: doInBackground fills resultHttp and saves a success
     * reply, then onPostExecute on the UI thread reads the same resultHttp to choose an alert or
     * navigation.
     */
    class SubmitData extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so if the request fails the empty value makes onPostExecute show the
         * network alert.
         */
        String resultHttp="";
        ProgressDialog loadingDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The endpoint is the base URL from the MY_URL string resource with the verify path
            // appended.
            String MY_URL = getResources().getString(R.string.MY_URL)+"crm/verify_card.php";
            Log.e("url", "cardregis..." + MY_URL);
            List<NameValuePair> dataParams = new ArrayList<NameValuePair>();
            dataParams.add(new BasicNameValuePair("card_no", card_no));
            dataParams.add(new BasicNameValuePair("card_type", type_card));
            dataParams.add(new BasicNameValuePair("uid", uid));
            Log.e("card", "dataParrams..."+ dataParams);

            resultHttp = getHttpPost(MY_URL, dataParams);
            Log.e("card", "resultHttp..." + resultHttp);

            // The server answers with one of three status words or with card JSON; only a reply
            // that is none of the words goes on to saveCardVerify, and the words are only logged
            // here.
            if(!"".equals(resultHttp)){
                if("nocard".equals(resultHttp)){
                    Log.e("card","nocard");
                }else if("other".equals(resultHttp)){
                    Log.e("card","other");
                }else if("expire".equals(resultHttp)){
                    Log.e("card","expire");
                }else{
                    Log.e("card","WOOOOOOOOOOOOOOOOOOOOOOOOO");
                    saveCardVerify(resultHttp);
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
            // Cancelling the dialog only hides it; the task does not watch the dialog and keeps
            // running to onPostExecute.
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The user may already have cancelled the dialog, so it is dismissed only while still
            // shown.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Same reply words as in doInBackground, here mapped to user messages. An empty reply
            // (a failed request) shows the no-connection alert.
            if(!"".equals(resultHttp)){
                if("nocard".equals(resultHttp)){
                    Log.e("card","nocard");
                    AlertError("No card, Please re-enter your card number.");
                }else if("other".equals(resultHttp)){
                    Log.e("card","other");
                    AlertError("Your card is already exists, Please re-enter your card number.");
                }else if("expire".equals(resultHttp)){
                    Log.e("card","expire");
                    AlertError("Your card has expired");
                }else{
                    Log.e("card","WOO55555555OOOOO");
                    // Builds a fresh UserData so that the login flags saved during the background
                    // step are read here.
                    userData = new UserData(context);
                    // Platinum adds CardMenu on top of this fragment with a back stack entry, so
                    // Back returns to the form. If the flag is not set, for example because the
                    // JSON lacked pers_personid, nothing happens after the dialog closes.
                    if("P".equals(type_card) && userData.isPlatinumLogin()){
                        bundle = new Bundle();
                        bundle.putString("type_card", type_card);
                        frag = new CardMenu();
                        frag.setArguments(bundle);
                        fragmentManager = getFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.Container, frag, "card_menu");
                        fragmentTransaction.addToBackStack("card_regis");
                        fragmentTransaction.commit();
                    }else if("T".equals(type_card) && userData.isTeenLogin()){
                        // Teen first pops the top back stack entry and then adds CardMenu. A type
                        // that is neither "P" nor "T" matches no branch and does not navigate.
                        getFragmentManager().popBackStack();
                        bundle = new Bundle();
                        bundle.putString("type_card", type_card);
                        frag = new CardMenu();
                        frag.setArguments(bundle);
                        fragmentManager = getFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.Container, frag, "card_menu");
                        fragmentTransaction.addToBackStack("card_regis");
                        fragmentTransaction.commit();
                    }
                }
            }else{
                // An empty reply, from a non-200 status or a failed request, shows the shared
                // network alert.
                new MyAlertdialogNetwork(context).AlertExit();
            }

        }
    }


    /*============================================= TOOL  =============================================*/
    public static void closeKeyboard(Context c, IBinder windowToken) {
        // Static, so it needs only a Context and the token of the window that owns the focused
        // input.
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    public void stampGa(){
        // Sends a screen view under the current ga_stamp_pagename; it relies on mTracker from
        // onCreate.
        mTracker.setScreenName(ga_stamp_pagename);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("ga_stamp", mTracker.toString());
        Log.i("ga_stamp", "name: " + ga_stamp_pagename);
    }
    public void stampGaSubmit(String pagename){
        // Same as stampGa but with a caller-given name; saveCardVerify uses it to mark a
        // successful Platinum or Teen submit.
        mTracker.setScreenName(pagename);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.i("ga_stamp", mTracker.toString());
        Log.i("ga_stamp", "name: " + pagename);
    }

    /*============================================= ACTIVITY STAMP GOOGLE ANALYTIC  =============================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Card", "onCreate");
        // The cast needs the app's Application class to be MyApplication, which supplies the
        // shared tracker.
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        mTracker = myApplication.getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Card", "Setting screen name: " + ga_stamp_pagename);

        // Chooses the screen name on each resume: "T" maps to the Teen name and any other type to
        // the Platinum name.
        if(type_card.equals("T")){
            ga_stamp_pagename = "Verify Teen Card | Member Card";
        }else{
            ga_stamp_pagename = "Verify Platinum Card | Member Card";
        }
        stampGa();
    }

}
