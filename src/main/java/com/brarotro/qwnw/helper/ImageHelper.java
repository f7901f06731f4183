/*
 * Joins the trimmed, slash-stripped base address with a fixed folder name for logos, banners and
 * menu pages.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;

import com.brarotro.qwnw.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Builds the addresses of the place images from one base address, the string resource
 * image_base_url. Callers append "/" + id + ".png" (logo, banner) or "/" + placeId + "/" + n + ".jpg"
 * (menu pages).
 */
@EBean
public class ImageHelper {
    /**
     * Set by ImageHelper_.init_. On an instance made with new it stays null, and getBaseURL then
     * throws NullPointerException.
     */
    @RootContext
    Context context;

    /**
     * The base address without a trailing "/".
     */
    String getBaseURL() {
        String base = context.getString(R.string.image_base_url).trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    public String getLogoURLPrefix() {
        return getBaseURL() + "/logo";
    }

    public String getBannerURLPrefix() {
        return getBaseURL() + "/banner";
    }

    public String getMenuURLPrefix() {
        return getBaseURL() + "/menu";
    }
}
