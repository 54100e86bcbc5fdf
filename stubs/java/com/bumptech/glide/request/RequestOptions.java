// Stand-in for Glide's RequestOptions (served only as an AAR): only centre-cropping is asked for.
package com.bumptech.glide.request;

public class RequestOptions {
    public boolean centerCrop;

    public static RequestOptions centerCropTransform() {
        RequestOptions options = new RequestOptions();
        options.centerCrop = true;
        return options;
    }
}
