package com.velnoren.futurepark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * One home banner slide: the image with its title below, in the slider library's text layout
 * (which holds the description_layout that MyDescriptionAnimation hides).
 */
public class MyTextSliderView extends BaseSliderView {

	public MyTextSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(getContext()).inflate(
				com.daimajia.slider.library.R.layout.render_type_text, null);
		ImageView target = (ImageView) v.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_image);
		TextView description = (TextView) v.findViewById(com.daimajia.slider.library.R.id.description);
		Typeface BOLD = Typeface.createFromAsset(getContext().getAssets(), "fonts/PSL242pro.ttf");
		description.setTypeface(BOLD);
		description.setText(getDescription());
		// Loads the image into target and installs the click listener behind onSliderClick.
		bindEventAndShow(v, target);
		return v;
	}
}
