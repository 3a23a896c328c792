package com.raltaren.core.business;

import android.content.Context;

import com.raltaren.core.R;
import com.raltaren.core.database.services.HeadlineSqliteService;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Headlines: the server's list (SERVER_API /headlines_list) and the stored ones (HeadlineSqliteService).
 */
public class BuHeadline {

    /**
     * The stored children of the headline ("" for the top level) by position, or null when there are none.
     */
    public static List<EnHeadline> getAllHeadlinesListFromDatabase(Context context, String parentHeadlineId) {
        return new HeadlineSqliteService(context).getHeadlinesList(parentHeadlineId);
    }

    /**
     * The stored headline, or null when there is none.
     */
    public static EnHeadline getHeadlineFromDatabase(Context context, String id) {
        return new HeadlineSqliteService(context).getHeadlineById(id);
    }

    public static boolean isHeadlineInDatabase(Context context, String id) {
        return new HeadlineSqliteService(context).getHeadlineById(id) != null;
    }

    /**
     * The publication's headlines from the server; the JSON keys are the headline columns.
     *
     * @throws IOException when there is no answer
     * @throws JSONException when the answer is no list of headlines
     */
    public static List<EnHeadline> getHeadlinesListFromServer(Context context, String targetPublication) throws IOException, JSONException {
        PreferenceManager pm = new PreferenceManager(context);
        String url = BuGlobals.getInstance(context).serverHeadlinesListURL()
                + "?lang=" + URLEncoder.encode(context.getString(R.string.languageID), "UTF-8")
                + "&pdid=" + URLEncoder.encode(pm.getString("udid", ""), "UTF-8")
                + "&publication=" + URLEncoder.encode(targetPublication, "UTF-8")
                + "&platform=" + Utils.getHardwarePlatform()
                + "&cv=" + URLEncoder.encode(Utils.getClientVersion(context), "UTF-8");
        JSONArray array = new JSONArray(FilesDownloader.readText(context, url));
        List<EnHeadline> headlines = new ArrayList<EnHeadline>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            EnHeadline headline = new EnHeadline();
            headline.setId(o.getString("id"));
            headline.setParentID(o.optString("parentId", ""));
            headline.setImageName(o.optString("image", ""));
            headline.setTitle(o.optString("title", ""));
            headline.setTagText(o.optString("tagText", ""));
            headline.setPassword(o.optString("password", ""));
            headline.setTextAlignment(o.optInt("textAlignment", 0));
            headline.setPosition(o.optInt("position", i));
            headline.setUrl(o.optString("url", ""));
            headline.setImageUrl(o.optString("image_url", ""));
            headline.setDescription(o.optString("description", ""));
            headline.setChangeTSImage(o.optString("change_ts_image", ""));
            headlines.add(headline);
        }
        return headlines;
    }
}
