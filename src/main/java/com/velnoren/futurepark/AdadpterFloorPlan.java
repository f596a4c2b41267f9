/*
 * Adapter that turns two parallel arrays, floor names and drawable ids, into list rows built from
 * one inflated layout each. getCount sizes the list from the names alone. getView recycles rows
 * through a holder kept in the row's tag, so the views are looked up and the bold typeface applied
 * only once per inflated row. Later calls only rebind the text and image for the position.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the floor list: the floor's icon and name. The URLs stay with FloorPlan's click
 * handler, which indexes them by the same position.
 */
public class AdadpterFloorPlan extends BaseAdapter {

	Context context;
	String[] txt_name;
	int[] image_res;
	ArrayList<String> url_webview;
	ListViewHolder listViewHolder;
	Typeface BOLD;

	public AdadpterFloorPlan(Context context, String[] txt_name, int[] image_res, ArrayList<String> url_webview) {
		this.context = context;
		this.txt_name = txt_name;
		this.image_res = image_res;
		this.url_webview = url_webview;
		BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/PSL242pro.ttf");
	}

	@Override
	public int getCount() {
		// The count follows txt_name alone, so image_res needs at least as many entries or getView
		// throws for the last rows.
		return txt_name.length;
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

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_floorplan_item, null);
			listViewHolder = new ListViewHolder();
			listViewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imageview_listview_item_floor);
			listViewHolder.tv_title = (TextView) convertView.findViewById(R.id.text_listview_item_title);
			listViewHolder.tv_title.setTypeface(BOLD);
			convertView.setTag(listViewHolder);
		} else {
			// A recycled row already has its holder and typeface, so only the text and image below
			// are refreshed.
			listViewHolder = (ListViewHolder) convertView.getTag();
		}

		listViewHolder.tv_title.setText(txt_name[position]);
		listViewHolder.iv_image.setImageResource(image_res[position]);

		return convertView;
	}

	private class ListViewHolder {
		public ImageView iv_image;
		public TextView tv_title;
	}
}
