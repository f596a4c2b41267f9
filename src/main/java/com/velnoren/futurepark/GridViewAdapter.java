/*
 * Adapter that builds grid tiles from a caption list and a parallel list of image URLs. getView
 * inflates a tile only when no recycled view is offered, sets its image margins and typeface once,
 * and stores the holder as the tag. Every call then sets the caption and asks the shared image
 * loader for the URL at that position.
 */
package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The News hub grid: one tile per caption, with the image loaded from its URL. A URL of "null"
 * (no reply from the server) shows the blank image.
 */
public class GridViewAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> text, url;
	GridViewHolder gridViewHolder;
	DisplayImageOptions options;
	Typeface BOLD;

	public GridViewAdapter(Context context, ArrayList<String> text, ArrayList<String> url) {
		this.context = context;
		this.text = text;
		this.url = url;
		BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/PSL242pro.ttf");

		options = ConfigUniversal.rowImageOptions(context);
	}

	@Override
	public int getCount() {
		return text.size();
	}

	@Override
	public Object getItem(int position) {
		// Clicks use only the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_news_gridview_item, null);
			gridViewHolder = new GridViewHolder();
			gridViewHolder.image = (ImageView) convertView.findViewById(R.id.gridview_item_image);
			LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) gridViewHolder.image.getLayoutParams();
			// These margins are in pixels, so they look smaller on screens of higher density.
			par.setMargins(8, 8, 8, 8);

			gridViewHolder.textGridView = (TextView) convertView.findViewById(R.id.gridview_item_text);
			gridViewHolder.textGridView.setTypeface(BOLD);

			convertView.setTag(gridViewHolder);
		} else {
			gridViewHolder = (GridViewHolder) convertView.getTag();
		}

		gridViewHolder.textGridView.setText(text.get(position));

		// A URL list shorter than the captions is tolerated, because a missing entry is treated as
		// no image.
		String imageUri = position < url.size() ? url.get(position) : null;
		// An empty URL is mapped to null along with the string "null", so both render like a
		// missing entry.
		if ("null".equals(imageUri) || "".equals(imageUri)) {
			imageUri = null;
		}
		ImageLoader.getInstance().displayImage(imageUri, gridViewHolder.image, options);

		return convertView;
	}

	private class GridViewHolder {
		public ImageView image;
		public TextView textGridView;
	}
}
