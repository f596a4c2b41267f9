/*
 * Shows the member's name and remaining points for one of two card types, plus a grid of nine
 * fixed images, each of which opens PrivilegeListView. getIntentParam picks the P or T set of
 * stored values by the type_card argument and parses the two point strings. setWidget then shows
 * the name and the difference between the points and installs the grid adapter. Tapping a cell
 * passes its position as "menu", together with type_card, to the list fragment.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class Privilege extends  Fragment{

    View rootView;

    Context context;
    UserData userData;

    ImageView exit_section;
    TextView txt_section;
    View layout_header,layout_txt_section;
    TextView tv_name, tv_point;
    /**
     * These strings come from the UserData getters chosen by type_card; p_now and p_his are their
     * parsed integer forms.
     */
    String type_card, profile_name, point_now, point_history, crm;
    int p_now, p_his;

    GridView gridView;

    Bundle bundle;
    Fragment frag;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.layout_privilege, container, false);
        context = getActivity();
        // userData must exist before getIntentParam, which reads its getters.
        userData = new UserData(context);

        // Values must be read before setWidget displays them, and views bound before setWidget and
        // eventListener use them.
        getIntentParam();
        bindWidget();
        setWidget();
        eventListener();
        return rootView;
    }

    private void eventListener() {
        exit_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                frag =  new PrivilegeListView();
                bundle = new Bundle();
                // Grid position 0 to 8 becomes "menu", so the order of imgUri decides which
                // category each number stands for in PrivilegeListView.
                bundle.putInt("menu", pos);
                bundle.putString("type_card", type_card);
                frag.setArguments(bundle);
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // Adding with a back-stack entry lets back or the exit button return to this grid.
                fragmentTransaction.add(R.id.Container, frag, "privilegelistview");
                fragmentTransaction.addToBackStack("privilegelistview");
                fragmentTransaction.commit();
            }
        });
    }

    private void setWidget() {
        tv_name.setText(profile_name);

        if("thai".equals(userData.getLanguage())){
            // The balance is now minus history: 1500 and 300 show "1200 Point". The Thai label is
            // used only when the language equals "thai"; any other value gets the English one.
            tv_point.setText((p_now - p_his)+" คะแนน");
        }else{
            tv_point.setText((p_now - p_his)+" Point");
        }

        txt_section.setText("Redemption");

        gridView.setAdapter(new GridviewPrivilegeAdapter(context));
    }

    private void bindWidget() {

        Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL240pro.ttf");
        Typeface engFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/PSL242pro.ttf");
        txt_section = (TextView)rootView.findViewById(R.id.txt_section); txt_section.setTypeface(engFont);
        // The exit button is made visible here.
        exit_section = (ImageView)rootView.findViewById(R.id.exit_section);exit_section.setVisibility(View.VISIBLE);

        layout_header = rootView.findViewById(R.id.layout_news_header);
        UserData userData = new UserData(context);
        // Same sizing as the news list: 12% of the dp screen height times density, and a title
        // margin of 20% of that.
        int headerSize_height =  (int)(userData.getDpHeight() * 0.12);
        headerSize_height = (int)(headerSize_height * userData.getDeviceDensity());
        layout_header.getLayoutParams().height = headerSize_height;
        Log.e("999", "layout_header_H.."+headerSize_height*0.4);

        layout_txt_section = rootView.findViewById(R.id.layout_txt_section);
        headerSize_height = (int)(headerSize_height*0.2);
        LinearLayout.LayoutParams par_txt = (LinearLayout.LayoutParams)layout_txt_section.getLayoutParams();
        par_txt.setMargins(0, headerSize_height,0, 0);
        layout_txt_section.setLayoutParams(par_txt);

        tv_name = (TextView)rootView.findViewById(R.id.profile_name);
        tv_point = (TextView)rootView.findViewById(R.id.profile_point);

        gridView = (GridView)rootView.findViewById(R.id.gridView1);
    }

    private void getIntentParam() {

        Bundle bundle = getArguments();
        if(bundle != null){
            type_card = bundle.getString("type_card");
            // Only the exact string "P" selects the P values; anything else, including null, takes
            // the T values.
            if("P".equals(type_card)){
                point_now = userData.getPers_point_now_P();
                point_history = userData.getPers_point_history_P();
                profile_name = userData.getPers_firstname_P();
                crm = userData.getPers_personid_P();

                Log.e("redemP", "now "+point_now);
                Log.e("redemP", "his "+point_history);

            }else{
                point_now = userData.getPers_point_now_T();
                point_history = userData.getPers_point_history_T();
                profile_name = userData.getPers_firstname_T();
                crm = userData.getPers_personid_T();
            }

            // If point_now fails to parse, neither field is assigned and both keep their earlier
            // values (0 on a new instance). If only point_history fails, p_now is updated and
            // p_his keeps its earlier value. A null string also throws NumberFormatException.
            try {
                p_now = Integer.parseInt(point_now);
                p_his = Integer.parseInt(point_history);
            } catch(NumberFormatException nfe) {
                Log.e("Redem", "Could not parse " + nfe);
            }
        }
    }

    /**
     * Serves one image-only cell per entry of a fixed list of drawable URIs.
     */
    class GridviewPrivilegeAdapter extends BaseAdapter{
        Context context;
        ArrayList<String> imgUri;
        ArrayList<Drawable> image;
        GridviewPrivilegeAdapter.GridViewHolder gridViewHolder;
        public GridviewPrivilegeAdapter(Context context){
            this.context = context;

            // There are nine entries, and getCount returns this list's size, so the grid shows
            // nine cells in this order.
            imgUri = new ArrayList<String>();
            imgUri.add("drawable://2130837675");
            imgUri.add("drawable://2130837677");
            imgUri.add("drawable://2130837673");
            imgUri.add("drawable://2130837674");
            imgUri.add("drawable://2130837678");
            imgUri.add("drawable://2130837680");
            imgUri.add("drawable://2130837676");
            imgUri.add("drawable://2130837679");
            imgUri.add("drawable://2130837672");

        }

        @Override
        public int getCount() {
            return imgUri.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated once and its holder stored in the view tag. A recycled cell
            // takes its holder back from the tag, avoiding repeated findViewById calls.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_news_gridview_item, null);
                gridViewHolder = new GridViewHolder();
                gridViewHolder.image = (ImageView)convertView.findViewById(R.id.gridview_item_image);
                LinearLayout.LayoutParams par = (LinearLayout.LayoutParams)gridViewHolder.image.getLayoutParams();
                // Margins are raw pixels, 8 on each side, not scaled by density.
                par.setMargins(8, 8, 8, 8);

                gridViewHolder.textGridView = (TextView)convertView.findViewById(R.id.gridview_item_text);
                // The label view from the shared item layout is hidden, so cells show only the
                // image.
                gridViewHolder.textGridView.setVisibility(View.GONE);

                convertView.setTag(gridViewHolder);

            }else{
                gridViewHolder = (GridViewHolder) convertView.getTag();
            }


            // The options give a 2000 ms fade-in; they are built, and the configuration passed to
            // the ImageLoader singleton, on every getView call.
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(2000)).build();
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build();
            ImageLoader.getInstance().init(configuration);

            String imageUri = imgUri.get(position);
            // The image loads into the holder's ImageView, so a recycled cell is given the image
            // for its new position.
            ImageLoader.getInstance().displayImage(imageUri, gridViewHolder.image, options);

            return convertView;
        }

        private class GridViewHolder{
            public ImageView image;
            public TextView textGridView;
        }

    }
}
