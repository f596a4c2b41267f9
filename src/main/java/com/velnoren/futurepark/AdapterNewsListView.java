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
 * Rows of the news, event and hot-deal lists: image, topic, place and date. For menu 2 (Magnet
 * and Hot Deal) there is no place or date, so their icons are hidden.
 */
public class AdapterNewsListView extends BaseAdapter {

	Context context;
	int menu;
	ArrayList<String> id_topic, txt_topic, txt_place, txt_date, url_images;
	ListViewHolder listViewHolder;
	DisplayImageOptions options;
	Typeface NORMAL, BOLD;

	public AdapterNewsListView(Context context, int menu, ArrayList<String> id_topic,
			ArrayList<String> txt_topic, ArrayList<String> txt_place, ArrayList<String> txt_date,
			ArrayList<String> url_images) {
		this.context = context;
		this.menu = menu;
		this.id_topic = id_topic;
		this.txt_topic = txt_topic;
		this.txt_place = txt_place;
		this.txt_date = txt_date;
		this.url_images = url_images;
		NORMAL = Typeface.createFromAsset(context.getAssets(), "fonts/PSL240pro.ttf");
		BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/PSL242pro.ttf");

		options = ConfigUniversal.rowImageOptions(context);
	}

	@Override
	public int getCount() {
		// The row count follows txt_topic; the other lists are parallel to it.
		return txt_topic.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers use the position with their own lists.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_event_item_listview, null);
			listViewHolder = new ListViewHolder();
			listViewHolder.txt_topic = (TextView) convertView.findViewById(R.id.text_listview_item_title);
			listViewHolder.txt_topic.setTypeface(BOLD);
			listViewHolder.txt_place = (TextView) convertView.findViewById(R.id.txt_place);
			listViewHolder.txt_place.setTypeface(NORMAL);
			listViewHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			listViewHolder.txt_date.setTypeface(NORMAL);
			listViewHolder.image_topic = (ImageView) convertView.findViewById(R.id.imageview_listview_item_floor);
			listViewHolder.image_place_icon = (ImageView) convertView.findViewById(R.id.image_place_icon);
			listViewHolder.image_date_icon = (ImageView) convertView.findViewById(R.id.image_date_icon);
			listViewHolder.btn_see_detail = (ImageView) convertView.findViewById(R.id.btn_see_detail);

			// menu is fixed for this adapter, so every row gets the same icon state.
			if (menu == 2) {
				listViewHolder.image_place_icon.setVisibility(View.INVISIBLE);
				listViewHolder.image_date_icon.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ListViewHolder) convertView.getTag();
		}

		// Place and date may be null (Magnet) or "" (Hot Deal); both show as empty text.
		listViewHolder.txt_topic.setText(txt_topic.get(position));
		listViewHolder.txt_place.setText(txt_place.get(position));
		listViewHolder.txt_date.setText(txt_date.get(position));

		ImageLoader.getInstance().displayImage(url_images.get(position), listViewHolder.image_topic, options);

		return convertView;
	}

	private class ListViewHolder {
		public TextView txt_topic, txt_place, txt_date;
		public ImageView image_topic, image_place_icon, image_date_icon;
		public ImageView btn_see_detail;
	}
}
