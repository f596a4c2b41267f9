package com.velnoren.futurepark;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Application subclass with no setup beyond the default onCreate. It also holds the image setup
 * that the list and grid adapters share.
 */
public class ConfigUniversal extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The row image options of the list and grid adapters: the blank image while loading and when
     * there is none, then a fade-in. Also makes them the loader's defaults; init is ignored when
     * the loader is already initialised.
     */
    static DisplayImageOptions rowImageOptions(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.blank_640x400)
                .showImageForEmptyUri(R.drawable.blank_640x400)
                .showImageOnFail(R.drawable.blank_640x400)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(2000))
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(configuration);
        return options;
    }
}
