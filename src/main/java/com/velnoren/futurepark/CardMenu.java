/*
 * Shows a two-row card menu (Redemption and Privilege) for one card type, with item counts fetched
 * from a server. onCreateView reads the card type from the arguments, picks the matching person id
 * from UserData, sizes the header from the screen height and starts LoadData. LoadData posts the
 * id and type, parses the points and totals, stores the points back into UserData, then fills the
 * list and shows it. Tapping a row stacks a Redem or Privilege fragment carrying the same card
 * type, and the exit icon pops this screen. The totals are fields shared by the task and the
 * adapter it builds.
 */
package com.velnoren.futurepark;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class CardMenu extends Fragment{
	
	View rootView,layout_header,layout_txt_section;
	TextView txt_section;
	ImageView exit_section;
	String uid;
	int imageSize_width;
	String card_id,point_now,point_history;
	/**
	 * Item counts for the two rows; they stay "0" when the request returns nothing or parsing
	 * fails before reaching them, so the menu still builds.
	 */
	String total_crm = "0";
	String total_web = "0";
	String type_card ;
	ListView listView;
	UserData userData;
	Context context;
	Bundle bundle;
	Fragment frag = null;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_card_menu, container, false);
		context =getActivity();
		userData = new UserData(context);
		// getIntentParam must run before LoadData, which sends card_id and type_card; bindWidget
		// must run before setWidget and eventListener, which use its views. onPostExecute runs on
		// the main thread after onCreateView returns, so listView is bound by then.
		getIntentParam();
		bindWidget();
		new LoadData().execute();
		setWidget();
		eventListener();
		
		return rootView;
	}

	/**
	 * Any type other than "P", including null when no arguments were passed, selects the T person
	 * id.
	 */
	private void getIntentParam() {

		Log.e("999", "Type_card999...");
	    Bundle bundle = this.getArguments();
	    if (bundle != null) {
            type_card = bundle.getString("type_card");
        }
		if("P".equals(type_card)){
			card_id = userData.getPers_personid_P();
		}else{
			card_id = userData.getPers_personid_T();
		}
		Log.e("cardMenu", "Type_card999..." + type_card);
	}
	
	public void bindWidget(){
		Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL240pro.ttf");
		Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL242pro.ttf");
		
		txt_section = (TextView) rootView.findViewById(R.id.txt_section);
		txt_section.setTypeface(BOLD);
		exit_section = (ImageView) rootView.findViewById(R.id.exit_section);
		exit_section.setVisibility(View.VISIBLE);
		
		layout_header = rootView.findViewById(R.id.layout_news_header);
		UserData userData =new UserData(context);
		// Header height is 12% of the dp height scaled to pixels, for example 640 dp gives (int)
		// 76.8 = 76, then 76 × 2.0 density = 152 px.
		int headerSize_height = (int) (userData.getDpHeight()*0.12);
		headerSize_height = (int) (headerSize_height*userData.getDeviceDensity());
		layout_header.getLayoutParams().height = headerSize_height;
		Log.e("999", "layout_header_H.." + headerSize_height*0.4);
		
		layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
		// The section text's top margin is 20% of the pixel header height: 152 × 0.20 gives 30 px.
		headerSize_height = (int) (headerSize_height*0.20);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout_txt_section.getLayoutParams();
		params.setMargins(0, headerSize_height, 0, 0);
		layout_txt_section.setLayoutParams(params);
		listView = (ListView) rootView.findViewById(R.id.cardMenuListView); 
		// Stays hidden until onPostExecute sets the adapter, so an empty list is never shown.
		listView.setVisibility(View.INVISIBLE);
		listView.setDivider(null);
	}
	
	public void setWidget(){
		// Uses the same "P" test as getIntentParam, so the title always matches the card id that
		// was sent.
		if("P".equals(type_card)){
			txt_section.setText("Platinum");
		}else{
			txt_section.setText("Teen Club");
		}
	}
	
	
	public void eventListener(){
		
		exit_section.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				Log.e("cardMenu",""+position);

				 // Position 0 is "Redemption", as built in onPostExecute; every other position
				 // opens Privilege. add keeps this menu under the new fragment, and the back stack
				 // entry lets back or exit return to it.
				 if(position == 0){
					 frag =  new Redem();
					 bundle = new Bundle();
					 bundle.putString("type_card", type_card);
					 frag.setArguments(bundle);
			         fragmentManager = getFragmentManager();
				      fragmentTransaction = fragmentManager.beginTransaction();
			           fragmentTransaction.add(R.id.Container, frag, "redem");
				         fragmentTransaction.addToBackStack("redem");
					 fragmentTransaction.commit();
				
				 }else{
					 frag =  new Privilege();
					 bundle = new Bundle();
					 bundle.putString("type_card", type_card);
					 frag.setArguments(bundle);
			        	fragmentManager = getFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
			        	   fragmentTransaction.add(R.id.Container, frag, "privilege");
					fragmentTransaction.addToBackStack("privilege");
					fragmentTransaction.commit();
					  
				 }
			}
		});	
	}

	
	/**
	 * doInBackground runs off the main thread; onPreExecute and onPostExecute run on it, so only
	 * they touch views.
	 */
	class LoadData extends AsyncTask<Void,Void,Void>{
		ProgressDialog loadingDialog;
		String resultHttp = "";
		
		@Override
		protected Void doInBackground(Void... params) {
			String MY_URL = getResources().getString(R.string.MY_URL) + "crm/get_point.php";
			Log.e("url", MY_URL);
	
			List<NameValuePair> dataParams = new ArrayList<NameValuePair>(); 
			dataParams.add(new BasicNameValuePair("crm", card_id)); 
			dataParams.add(new BasicNameValuePair("card", type_card));
			Log.e("cardMenu", "dataParrams..." + dataParams);
			resultHttp = getHttpPost(MY_URL,dataParams);
			
			Log.e("cardMenu0", "resultHttp..." + resultHttp);
			
			// getHttpPost returns "" on a non-200 status or a request exception, so this skips
			// parsing and leaves the stored points unchanged.
			if(!"".equals(resultHttp)){
				detectData(resultHttp);
				if("P".equals(type_card)){
					userData.setPers_point_now_P(point_now);
					userData.setPers_point_history_P(point_history);
				}else{
					userData.setPers_point_now_T(point_now);
					userData.setPers_point_history_T(point_history);
				}
			}	
			
			return null;
		}
		
		/**
		 * getString throws on the first missing key, so later fields keep their earlier values; if
		 * "point_now" is absent, neither total changes.
		 */
		private void detectData(String resultHttp){

			try {
				JSONObject jsonObject = new JSONObject(resultHttp);
				point_now = jsonObject.getString("point_now");
				point_history = jsonObject.getString("point_history");
				total_crm = jsonObject.getString("total_crm");
				total_web = jsonObject.getString("total_web");
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new ProgressDialog(context);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("loading...");
			loadingDialog.setIndeterminate(true);
			// Cancelling only dismisses the dialog; the task keeps running and the list still
			// appears.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}
		
		
		@Override
		protected void onPostExecute(Void  result) {
			// Checked because the user may already have dismissed the cancelable dialog.
			if(loadingDialog !=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			
			// Title order must match RESOURCE_ID and the position test in onItemClick.
			ArrayList<String> txt_title = new ArrayList<String>();
			txt_title.add("Redemption");
			txt_title.add("Privilege");
		
			ArrayList<String> txt_unit = new ArrayList<String>();
			txt_unit.add(total_crm +" item");
			txt_unit.add(total_web +" item");
			
			listView.setAdapter(new AdapterCardMenu(context , txt_title ,txt_unit));
			listView.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	
	/**
	 * A fixed two-row adapter that pairs each title and count with a bundled drawable.
	 */
	class AdapterCardMenu extends BaseAdapter{
       
		
		/**
		 * Indexed by position, so it must hold at least getCount() entries.
		 */
		Integer[] RESOURCE_ID = {R.drawable.redeem, R.drawable.privilege};
		ArrayList<String> txt_title,txt_unit;
		Context mcontext;
		private ListviewHolder listviewHolder;
		int imageSize_width;
		ImageLoader imageLoader;
		
		public AdapterCardMenu(Context context, ArrayList<String> txt_title, ArrayList<String> txt_unit) {
			mcontext = context;
			this.txt_title = txt_title;
			this.txt_unit = txt_unit;
			// Assigns the fragment's userData field. Image width is 35% of the dp width in pixels,
			// for example 360 × 0.35 = 126, then × 3.0 = 378 px.
			userData = new UserData(context);
			imageSize_width=(int) (userData.getDpWidth()*0.35);
			imageSize_width=(int) (imageSize_width*userData.getDeviceDensity());
			setOptinImageUniversal();
		}
		
	    DisplayImageOptions options;

	    private void setOptinImageUniversal() {
	    	
	    	  // Placeholder and failure images, memory-only caching, exact scaling and no fade.
	    	  DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
	          optionBuilder.showImageOnLoading(R.drawable.blank_news);
	          optionBuilder.showImageForEmptyUri(R.drawable.ic_launcher);
	          optionBuilder.showImageOnFail(R.drawable.ic_launcher);
	          optionBuilder.cacheInMemory(true);
	          optionBuilder.cacheOnDisk(false);
	          optionBuilder.imageScaleType(ImageScaleType.EXACTLY);
				optionBuilder.displayer(new FadeInBitmapDisplayer(0));
	          
			options = optionBuilder.build();
		}
	    
		@Override
		public int getCount() {
			// Fixed at two, so txt_title and txt_unit must each hold two entries or get(position)
			// throws.
			return 2;
		}
	
		@Override
		public Object getItem(int position) {
	
			return null;
		}
	
		@Override
		public long getItemId(int position) {
	
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 final Typeface NORMAL = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL240pro.ttf");
			 final Typeface BOLD = Typeface.createFromAsset(getActivity().getAssets(),"fonts/PSL242pro.ttf");
				DisplayImageOptions options = new DisplayImageOptions.Builder()
	  			.showImageForEmptyUri(R.drawable.blank_640x400)
						.showImageOnFail(R.drawable.blank_640x400)
						.showImageOnLoading(R.drawable.blank_640x400)
	  			.cacheInMemory(true)
					.displayer(new FadeInBitmapDisplayer(2000))
	  			.build();
				
				// Initialises the shared ImageLoader so the displayImage calls below run on an
				// initialised instance.
				ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
				ImageLoader.getInstance().init(configuration);
				
				// A new row is inflated and its views cached in a holder stored as the tag; a
				// recycled row reuses that holder instead of calling findViewById again.
				if (convertView == null) {
					convertView = LayoutInflater.from(mcontext).inflate(R.layout.layout_cardmenu_item_listview, null);
					listviewHolder = new ListviewHolder();
					listviewHolder.tv_title = (TextView) convertView.findViewById(R.id.text_listview_item_title);	
					listviewHolder.tv_title.setTypeface(BOLD);
					listviewHolder.tv_unit = (TextView) convertView.findViewById(R.id.text_listview_item_unit);
					listviewHolder.tv_unit.setTypeface(NORMAL);
					listviewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imageview_listview_item);
					// Only the image width is set from the screen size; its height comes from the
					// layout.
					listviewHolder.iv_image.getLayoutParams().width=imageSize_width;
					
					ImageLoader.getInstance().displayImage("drawable://" + RESOURCE_ID[position], listviewHolder.iv_image, options);
					
					// hidden until the image has finished loading
					listviewHolder.iv_image.setVisibility(View.INVISIBLE);
					
					convertView.setTag(listviewHolder);
				} else {
					listviewHolder = (ListviewHolder) convertView.getTag();
				}
				
				
			// The listener fires for every row, not only new ones. onLoadingComplete makes the
			// image visible again after the INVISIBLE set when the row was inflated. It acts on
			// the view the image was loaded into, whichever row getView handled last.
			ImageLoader.getInstance().displayImage("drawable://" + RESOURCE_ID[position], listviewHolder.iv_image,options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					view.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
				
				// Set on every call, so recycled rows show this position's text and not the row
				// they came from.
				listviewHolder.tv_title.setText(txt_title.get(position));
				listviewHolder.tv_unit.setText(txt_unit.get(position));
				return convertView;
			
				}
		
			/**
			 * Caches a row's three views so recycling skips the lookups.
			 */
			class ListviewHolder {
				public ImageView iv_image;
				public TextView tv_title;
				public TextView tv_unit;
			}
	     }
	
	/**
	 * Hides any soft keyboard left open by the previous screen; getView() is the view onCreateView
	 * returned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	 }

	/**
	 * Form-encodes the parameters as UTF-8 and posts them. The response body is returned only for
	 * status 200; other statuses give "", and an exception gives any text read before it.
	 */
	public String getHttpPost(String url, List<NameValuePair> params) {
		StringBuilder result = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) { // Download OK
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				// readLine drops line breaks, so a multi-line body comes back as one joined
				// string.
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			} else {
				Log.e("Log", "Failed to download result..");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so every call releases its own client's connections.
			client.getConnectionManager().shutdown();
		}

		return result.toString();
	}
	
	
}
