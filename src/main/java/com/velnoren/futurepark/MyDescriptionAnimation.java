/*
 * Hides the description layout of each slider item both when the current item starts to leave and
 * when the next one is prepared, so no caption shows during transitions; the appear and disappear
 * callbacks do nothing.
 */
package com.velnoren.futurepark;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

public class MyDescriptionAnimation implements BaseAnimationInterface {
    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        View descriptionLayout = current.findViewById(R.id.description_layout);
        descriptionLayout.setVisibility(View.GONE);

    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View descriptionLayout = next.findViewById(R.id.description_layout);
        descriptionLayout.setVisibility(View.GONE);

    }

    @Override
    public void onCurrentItemDisappear(View view) {

    }

    @Override
    public void onNextItemAppear(View view) {

    }
}
