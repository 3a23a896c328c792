/*
 * Binds feed entries to list rows, picking a row layout by feed type and filling text, images,
 * media thumbnails and a timestamp. getView reads each item's feed type and uses it twice: once to
 * choose the layout when no recycled view is supplied, and again to decide which views to fill.
 * All images go through the shared ImageLoader with the options built in the constructor. A static
 * listener fades each image URI in only the first time it is displayed in the process. Tweet and
 * Facebook text get their links from one FeedsLinkify created per adapter.
 */
package com.raltaren.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnFeedAttachment;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.feeds.OnLinkClickHandler;
import com.raltaren.core.feeds.view.FeedsLinkify;
import com.raltaren.core.feeds.view.HandleSpanClickTextView;
import com.raltaren.core.feeds.view.ShortTimeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FeedItemAdapter extends ArrayAdapter<EnFeedItem> {
	public class ViewHolder {
		LinearLayout card;
		TextView     title;
		TextView     description;
		ImageView    image;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in. The list is static, so it is shared by every adapter
		 * and lasts for the process; the list is synchronized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load gives a null bitmap, so nothing is animated or recorded, and
			// a later successful load of that URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms. On later displays the URI is already listed, so the
					// image appears without a fade through SimpleBitmapDisplayer.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// [Public Functions]
	/**
	 * @return the mLinkify
	 */
	public final FeedsLinkify getLinkify() {
		return mLinkify;
	}

	/**
	 * Built once in the constructor, with a click handler bound to the context the adapter was
	 * created with.
	 */
	private final FeedsLinkify                       mLinkify;

	private ImageLoadingListener  animateFirstListener  = new AnimateFirstDisplayListener();

	protected ImageLoader         imageLoader           = ImageLoader.getInstance();

	DisplayImageOptions           options;

	public FeedItemAdapter(Context context) {
		super(context, 0);
		mLinkify = new FeedsLinkify(new OnLinkClickHandler(context));
		// The stub shows while loading, the empty drawable for a null or empty URI and the error
		// drawable on failure. Bitmaps are cached in memory and on disk, and EXIF orientation is
		// honoured.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final EnFeedItem rowItem = getItem(position);
		// The feed type chooses both the inflated layout and the binding branch below.
		int feedType = getItem(position).getFeedType();
		// The layout is chosen only when inflating a new row; a recycled convertView is bound as
		// given.
		if (convertView == null) {
			int layout = R.layout.row;
			// The three YouTube types use the video layout; every other type falls back to
			// R.layout.row.
			switch (FeedType.forValue(feedType)) {
			case FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS:
			case FEED_TYPE_YOUTUBE_PLAYLIST:
			case FEED_TYPE_YOUTUBE_CHANNEL:
				layout = R.layout.feed_source_list_item_youtube;
				break;
			default:
				break;
			}
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			convertView = mInflater.inflate(layout, null);
		}
		final FeedsLinkify linkify = getLinkify();

		// Looked up for every type, but summary is only written in the Twitter and Facebook
		// branches.
		final ShortTimeView time = (ShortTimeView) convertView.findViewById(R.id.time);
		final HandleSpanClickTextView summary = (HandleSpanClickTextView) convertView.findViewById(R.id.text);

		switch (FeedType.forValue(feedType)) {

		case FEED_TYPE_TWITTER_USERS_LATEST_TWEETS: {
			final ImageView icon = (ImageView) convertView.findViewById(R.id.profile_image);
			final Spanned tweet = Html.fromHtml(getItem(position).getText());

			// Add links to the tweet
			linkify.applyAllLinks(summary, getItem(position).getAccountId(), getItem(position).isIsPossiblySensitive());

			summary.setMovementMethod(null);

			summary.setText(tweet);

			time.setTimePrefixText(getContext().getString(R.string.twitter_prefix));

			imageLoader.displayImage(rowItem.getImageUrl(), icon, options, animateFirstListener);

			ImageView mediaThumb = (ImageView) convertView.findViewById(R.id.media_thumbnail);
			ImageView mediaThumbAlbum = (ImageView) convertView.findViewById(R.id.album_thumb);
			TextView mediaInfo = (TextView) convertView.findViewById(R.id.album_count);
			// A null mediaThumb means the layout has no media area, so media handling is skipped.
			// Only the first attachment is shown, and tweets never show the album overlay or
			// count.
			if (getItem(position).hasAttachments() && mediaThumb != null) {
				ArrayList<EnFeedAttachment> photoList = getItem(position).getAttachments();
				imageLoader.displayImage(photoList.get(0).getUrl(), mediaThumb, options, animateFirstListener);
				mediaThumb.setVisibility(View.VISIBLE);
				mediaThumbAlbum.setVisibility(View.GONE);
				mediaInfo.setVisibility(View.GONE);
			} else if (mediaThumb != null) {
				mediaThumb.setVisibility(View.GONE);
				mediaThumbAlbum.setVisibility(View.GONE);
				mediaInfo.setVisibility(View.GONE);
			}
			break;
		}
		case FEED_TYPE_FACEBOOK_PAGE_GROUP_POSTS:
		case FEED_TYPE_FACEBOOK_PAGE_PUBLIC_POSTS:
		case FEED_TYPE_FACEBOOK_PAGE_ALBUM:
		{
			final ImageView icon = (ImageView) convertView.findViewById(R.id.profile_image);
			final Spanned text = Html.fromHtml(getItem(position).getText());

			// Add links to the fb post
			linkify.applyAllLinks(summary, getItem(position).getAccountId(), getItem(position).isIsPossiblySensitive());

			summary.setMovementMethod(null);
			summary.setText(text);

			imageLoader.displayImage(rowItem.getImageUrl(), icon, options, animateFirstListener);

			time.setTimePrefixText(getContext().getString(R.string.facebook_prefix));

			ImageView mediaThumb = (ImageView) convertView.findViewById(R.id.media_thumbnail);
			ImageView mediaThumbAlbum = (ImageView) convertView.findViewById(R.id.album_thumb);
			TextView mediaInfo = (TextView) convertView.findViewById(R.id.album_count);
			if (getItem(position).hasAttachments() && mediaThumb != null) {
				ArrayList<EnFeedAttachment> photoList = getItem(position).getAttachments();
				imageLoader.displayImage(photoList.get(0).getUrl(), mediaThumb, options, animateFirstListener);
				mediaThumb.setVisibility(View.VISIBLE);
				// The overlay appears only with more than one attachment, and the count is the
				// total. For example, 3 photos show the first as the thumbnail and "+3".
				if(photoList.size()>1){
					mediaInfo.setText("+"+String.valueOf(photoList.size()));
					mediaThumbAlbum.setVisibility(View.VISIBLE);
					mediaInfo.setVisibility(View.VISIBLE);
				}else{
					mediaThumbAlbum.setVisibility(View.GONE);
					mediaInfo.setVisibility(View.GONE);
				}
			} else if (mediaThumb != null) {
				mediaThumb.setVisibility(View.GONE);
				mediaThumbAlbum.setVisibility(View.GONE);
				mediaInfo.setVisibility(View.GONE);
			}
			break;
		}// ---------------------------------------------- YOUTUBE ----------------------------------------------------------//
		case FEED_TYPE_YOUTUBE_USERS_LATEST_VIDEOS:
		case FEED_TYPE_YOUTUBE_PLAYLIST:
		case FEED_TYPE_YOUTUBE_CHANNEL:
			final ImageView videoImage = (ImageView) convertView.findViewById(R.id.video);
			final TextView videoTitle = (TextView) convertView.findViewById(R.id.title);
			videoTitle.setText(getItem(position).getTitle());

			final TextView author = (TextView) convertView.findViewById(R.id.name);
			author.setText(getItem(position).getName());

			// An empty prefix stops a recycled row from keeping a Twitter or Facebook prefix.
			time.setTimePrefixText("");
			imageLoader.displayImage(rowItem.getImageUrl(), videoImage, options, animateFirstListener);
			break;
		default:
			break;
		}

		// With no date, setTime is skipped and the time view keeps whatever it held before.
		if (getItem(position).getDate() != null) {
			time.setTime(getItem(position).getDate().getTime());
		}



		return convertView;
	}
}
