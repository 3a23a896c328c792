/*
 * Loads the latest tweets for one feed source through twitter4j and maps each status to a feed
 * item, with the status's media as attachments. construct creates the client once from four stored
 * OAuth preferences, and doLoad reuses that client on every call. Every item is tagged with the
 * latest-tweets feed type, whatever type the source holds.
 */
package com.raltaren.core.feeds.loaders;

import android.content.Context;

import com.raltaren.core.entity.EnFeedAttachment;
import com.raltaren.core.entity.EnFeedItem;
import com.raltaren.core.entity.EnFeedSource;
import com.raltaren.core.feeds.FeedLoader;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.feeds.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import vn.kloon.android.core.util.PreferenceManager;

public class TwitterFeedLoader extends FeedLoader {

    private Twitter mTwitter;

    public TwitterFeedLoader(EnFeedSource feedSource, Context context) {
        super(FeedType.FEED_TYPE_TWITTER_USERS_LATEST_TWEETS, context);
        construct(feedSource);
    }

    @Override
    protected void construct(EnFeedSource feedSource) {
        fs = feedSource;
        // The client is built once here, so preference changes made later take effect only in a
        // new loader.
        mTwitter = getTwitter();
    }

    private Twitter getTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        PreferenceManager preferenceManager = new PreferenceManager(getContext());
        cb.setOAuthConsumerKey(preferenceManager.getString("TWITTER_CONSUMER_KEY", ""));
        cb.setOAuthConsumerSecret(preferenceManager.getString("TWITTER_SECRET_KEY", ""));
        cb.setOAuthAccessToken(preferenceManager.getString("TWITTER_ACCESS_TOKEN", ""));
        cb.setOAuthAccessTokenSecret(preferenceManager.getString("TWITTER_ACCESS_TOKEN_SECRET", ""));
        return new TwitterFactory(cb.build()).getInstance();
    }

    @Override
    public List<EnFeedItem> doLoad() {
        List<EnFeedItem> feedItems = new ArrayList<EnFeedItem>();
        List<Status> statuses = new ArrayList<Status>();

        try {
            // The source's page URL value is passed as the user whose timeline is read. If this
            // call throws, the empty list is returned; a failure partway through the loop returns
            // the items built before it.
            statuses = mTwitter.getUserTimeline(fs.getPageurl());
            ArrayList<EnFeedAttachment> attachments;
            for (Status s : statuses) {
                EnFeedAttachment at;
                attachments = new ArrayList<EnFeedAttachment>();
                EnFeedItem fi = new EnFeedItem();
                fi.setId(String.valueOf(s.getId()));
                fi.setAccountId(s.getUser().getId());
                fi.setFeedType(FeedType.FEED_TYPE_TWITTER_USERS_LATEST_TWEETS.getValue());
                fi.setText(Utils.formatStatusText(s));
                fi.setTitle(s.getSource());
                fi.setDate(s.getCreatedAt());
                fi.setImageUrl(s.getUser().getProfileImageURL());
                fi.setScreenName(s.getUser().getScreenName());
                fi.setFeedSourceId(fs.getId());

                for (MediaEntity mediaEntity : s.getMediaEntities()) {
                    at = new EnFeedAttachment();
                    at.setTargetId(String.valueOf(mediaEntity.getId()));
                    // The media URL serves as both the target and the display URL.
                    at.setTargetUrl(mediaEntity.getMediaURL());
                    at.setType(mediaEntity.getType());
                    at.setUrl(mediaEntity.getMediaURL());
                    attachments.add(at);
                }

                // A status without media still gets a list, which is empty.
                fi.setAttachments(attachments);
                feedItems.add(fi);
            }
        } catch (Exception e) {
        }
        return feedItems;
    }

    @Override
    public void setOffset(String pageAfter) {

    }

}
