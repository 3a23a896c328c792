/*
 * Puts a headline image into an ImageView without blocking the UI thread. loadBitmap builds a
 * LoadTask holding the view, the optional progress bar, the key material, the cache and the cache
 * key. start shows the placeholder and progress bar on the calling thread. doInBackground decodes
 * the plain file or, when it is absent, the bytes from BuEncryption.decryptFile. onPostExecute
 * then runs back on the UI thread, hides the progress bar, and sets and caches a non-null bitmap.
 */
package com.raltaren.core.encrypted.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.util.GlobalConstants;

import java.io.File;
import java.io.IOException;

/**
 * Loads a headline image into its view off the UI thread: the plain file, or the encrypted "<file>.padcloud"
 * beside it when only that exists. The bitmap is kept in the cache under the headline id.
 */
public class HeadlineImagesLoader {

    /**
     * Shows the placeholder and the progress bar, then the loaded image; the image stays the placeholder when it
     * can't be read.
     */
    public static void loadBitmap(Context context, String plainImagePath, ImageView imageView, ProgressBar progressBar,
            Bitmap placeholder, byte[] appKey, String pwd1, String pwd2, LruCache<String, Bitmap> memoryCache, String cacheKey) {
        // The task keeps the application context, not the one passed in, for as long as the load
        // runs.
        new LoadTask(context.getApplicationContext(), plainImagePath, imageView, progressBar, appKey, pwd1, pwd2, memoryCache, cacheKey)
                .start(placeholder);
    }

    private static class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final Context context;
        private final String path;
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final byte[] appKey;
        private final String pwd1;
        private final String pwd2;
        private final LruCache<String, Bitmap> memoryCache;
        private final String cacheKey;

        LoadTask(Context context, String path, ImageView imageView, ProgressBar progressBar, byte[] appKey, String pwd1, String pwd2,
                LruCache<String, Bitmap> memoryCache, String cacheKey) {
            this.context = context;
            this.path = path;
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.appKey = appKey;
            this.pwd1 = pwd1;
            this.pwd2 = pwd2;
            this.memoryCache = memoryCache;
            this.cacheKey = cacheKey;
        }

        void start(Bitmap placeholder) {
            if (placeholder != null) {
                imageView.setImageBitmap(placeholder);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // THREAD_POOL_EXECUTOR lets several headline loads run at once instead of queueing on
            // AsyncTask's serial default.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            File plain = new File(path);
            // When the plain file exists it is used and no decryption is tried; decodeFile returns
            // null for an undecodable file, which leaves the placeholder shown.
            if (plain.exists()) {
                return BitmapFactory.decodeFile(plain.getPath());
            }
            try {
                byte[] data = BuEncryption.decryptFile(context, appKey, pwd1, pwd2, plain.getParent(), plain.getName());
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                // A read failure yields null, which onPostExecute treats like a failed decode.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (bitmap != null) {
                // The bitmap is cached only when both a cache and a key are given; a null bitmap
                // is never cached or shown.
                if (memoryCache != null && cacheKey != null) {
                    memoryCache.put(cacheKey, bitmap);
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
