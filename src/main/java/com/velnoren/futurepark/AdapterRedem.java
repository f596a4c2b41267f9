/*
 * Adapter over parallel lists that makes one row per entry of txt_topic, each showing a title, a
 * date, a points label and a remote image. The constructor loads the two typefaces and takes the
 * shared row image options once. getView inflates a row only when no recycled view is offered and
 * keeps its views in a holder set as the row's tag. On every call it rebinds the texts and starts
 * the image load for that position.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of the redeemable products and of the redemption history: image, topic, date and points.
 */
public class AdapterRedem extends BaseAdapter {

	Context context;
	/**
	 * These lists are indexed by row position, so txt_date, txt_point and url_images must be at
	 * least as long as txt_topic.
	 */
	ArrayList<String> id_topic, txt_topic, txt_date, url_images, txt_point;
	ListViewHolder listViewHolder;
	DisplayImageOptions options;
	Typeface NORMAL, BOLD;

	public AdapterRedem(Context context, ArrayList<String> id_topic, ArrayList<String> txt_topic,
			ArrayList<String> txt_date, ArrayList<String> url_images, ArrayList<String> txt_point) {
		this.context = context;
		this.id_topic = id_topic;
		this.txt_topic = txt_topic;
		this.txt_date = txt_date;
		this.url_images = url_images;
		this.txt_point = txt_point;
		NORMAL = Typeface.createFromAsset(context.getAssets(), "fonts/PSL240pro.ttf");
		BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/PSL242pro.ttf");

		options = ConfigUniversal.rowImageOptions(context);
	}

	@Override
	public int getCount() {
		return txt_topic.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_redem_item_listview, null);
			listViewHolder = new ListViewHolder();
			listViewHolder.iv_image = (ImageView) convertView.findViewById(R.id.imageview_listview_item);
			listViewHolder.tv_title = (TextView) convertView.findViewById(R.id.text_listview_item_title);
			listViewHolder.tv_title.setTypeface(BOLD);
			listViewHolder.tv_date = (TextView) convertView.findViewById(R.id.txt_date);
			listViewHolder.tv_date.setTypeface(NORMAL);
			listViewHolder.tv_point = (TextView) convertView.findViewById(R.id.txt_point);
			listViewHolder.tv_point.setTypeface(BOLD);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ListViewHolder) convertView.getTag();
		}

		listViewHolder.tv_title.setText(txt_topic.get(position));
		listViewHolder.tv_date.setText(txt_date.get(position));
		// The raw point string gets a suffix, so "150" shows as "150 Point", and a null entry
		// shows as "null Point".
		listViewHolder.tv_point.setText(txt_point.get(position) + " Point");

		// ImageLoader.getInstance() is the library's shared loader, and it must have been
		// initialised before any row is drawn.
		ImageLoader.getInstance().displayImage(url_images.get(position), listViewHolder.iv_image, options);

		return convertView;
	}

	private class ListViewHolder {
		public ImageView iv_image;
		public TextView tv_title, tv_date, tv_point;
	}
}
