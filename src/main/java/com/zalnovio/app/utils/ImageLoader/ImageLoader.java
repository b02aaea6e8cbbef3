/*
 * A lazily created singleton that downloads an image from a URL and decodes it into a Bitmap.
 */
package com.zalnovio.app.utils.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalnovio.app.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static ImageLoader sInstance;

    private ImageLoader() {
    }

    /**
     * The method is synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /**
     * Downloads and decodes the image, on the calling thread.
     * @return the image, null when it cannot be had
     */
    public Bitmap syncLoadImage(String url) {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // yields null.
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed whether decoding succeeds or throws, and an IOException
                // from close is caught below like a download error.
                in.close();
            }
        } catch (IOException e) {
            Utils.Log.w("ImageLoader", "syncLoadImage - cannot load " + url, e);
            return null;
        }
    }
}
