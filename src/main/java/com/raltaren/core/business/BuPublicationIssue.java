/*
 * Reads the publication's issue list from the server as JSON, turns each entry into an
 * EnPublicationIssue, and reads and writes issues through PublicationIssueSqliteService. The class
 * holds no state; each method opens its own service. getlastLocalIssueIndex supplies the lastindex
 * value for the server request. saveIssuesListToDatabase keeps the device's own change timestamps
 * for downloaded issues. The updateDatabaseForVersion methods copy server timestamps into stored
 * issues after a schema upgrade. The schedule value forms a download queue: 0 means not queued,
 * and a higher number means later in line.
 */
package com.raltaren.core.business;

import android.content.Context;

import com.raltaren.core.R;
import com.raltaren.core.database.services.PublicationIssueSqliteService;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.entity.EnTerritory;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * The publication's issues: the server's list (SERVER_API /issues_list) and the stored ones
 * (PublicationIssueSqliteService), with their download schedule and their folders.
 */
public class BuPublicationIssue {

    /**
     * The stored issues by server index; with a tag text only the issues tagged with it (null or "" means all).
     */
    public static ArrayList<EnPublicationIssue> getPublicationIssuesListFromDatabase(Context context, boolean isTablet,
            String targetPublication, String publicationFolder, byte[] appKey, String pwd1, String pwd2, String tagText) {
        return new PublicationIssueSqliteService(context).getIssueList(tagText);
    }

    /**
     * The stored issue with this id, or null.
     */
    public static EnPublicationIssue getPublicationIssueByIDFromDatabase(Context context, boolean isTablet, String targetPublication,
            String publicationFolder, String uniqueID) {
        return new PublicationIssueSqliteService(context).getIssue(uniqueID);
    }

    /**
     * The scheduled issue that is next in line (lowest schedule value above 0), or null when none is scheduled.
     */
    public static EnPublicationIssue getNextPublicationIssueToDownloadFromDatabase(Context context) {
        // Only values above 0 count. The strict "<" means a tie keeps the first issue in list
        // order. Example: stored values 0, 3, 1, 2 give the issue with 1; all 0 gives null.
        EnPublicationIssue next = null;
        for (EnPublicationIssue issue : new PublicationIssueSqliteService(context).getIssueList()) {
            if (issue.getScheduledForDownload() > 0 && (next == null || issue.getScheduledForDownload() < next.getScheduledForDownload())) {
                next = issue;
            }
        }
        return next;
    }

    /**
     * Puts the issue at the end of the download queue (its schedule value becomes one above the highest stored)
     * and stores it.
     */
    public static void scheduleIssueForDownload(EnPublicationIssue issue, Context context) {
        // Scans every stored issue, queued or not. Gaps left by finished downloads are never
        // closed, so values only grow; the lowest-above-0 rule of
        // getNextPublicationIssueToDownloadFromDatabase does not need them to be consecutive.
        PublicationIssueSqliteService service = new PublicationIssueSqliteService(context);
        int last = 0;
        for (EnPublicationIssue stored : service.getIssueList()) {
            last = Math.max(last, stored.getScheduledForDownload());
        }
        // Example: stored values 0, 2, 5 give 6; an empty table gives 1. If this issue is already
        // stored, its own value is part of the maximum, so scheduling it again moves it to the
        // end.
        issue.setScheduledForDownload(last + 1);
        service.saveIssue(issue);
    }

    public static void saveIssueToDatabase(EnPublicationIssue issue, Context context) {
        new PublicationIssueSqliteService(context).saveIssue(issue);
    }

    /**
     * Stores the server's list. A downloaded issue keeps its stored change timestamps of the downloaded parts (what
     * is on the device), which initializeCovers compares with the server's to offer the update.
     */
    public static void saveIssuesListToDatabase(ArrayList<EnPublicationIssue> issues, Context context) {
        PublicationIssueSqliteService service = new PublicationIssueSqliteService(context);
        ArrayList<EnPublicationIssue> toSave = new ArrayList<EnPublicationIssue>();
        for (EnPublicationIssue issue : issues) {
            // Only issues the server marks as downloaded and ready are looked up. Any other issue,
            // or a downloaded one with no stored row, is saved with the server's timestamps
            // unchanged.
            EnPublicationIssue stored = issue.isDownloadedAndReady() ? service.getIssue(issue.getUniqueID()) : null;
            if (stored != null) {
                try {
                    // The timestamps are set on the object clone() returns. A
                    // CloneNotSupportedException is rethrown unchecked, and since nothing is
                    // written before the loop ends, a failure stores nothing.
                    issue = issue.clone();
                } catch (CloneNotSupportedException e) {
                    throw new IllegalStateException(e);
                }
                // Only the timestamps of downloaded parts go back to the stored values; cover,
                // title and settings timestamps stay as the server sent them. A later server
                // document timestamp against the kept one is what marks the issue as changed.
                issue.setChangeTimestampDocument(stored.getChangeTimestampDocument());
                issue.setChangeTimestampContent(stored.getChangeTimestampContent());
                issue.setChangeTimestampTaparea(stored.getChangeTimestampTaparea());
                issue.setChangeTimestampAudio(stored.getChangeTimestampAudio());
                issue.setChangeTimestampVideo(stored.getChangeTimestampVideo());
                issue.setChangeTimestampGalleryImage(stored.getChangeTimestampGalleryImage());
            }
            toSave.add(issue);
        }
        // The whole list is written in one call after the loop, so an exception inside the loop
        // leaves the table unchanged.
        service.saveIssues(toSave);
    }

    /**
     * Deletes the stored issue and, with deleteFiles, its folders (internal and on the SD card).
     */
    public static void deletePublicationIssueByID(Context context, String targetPublication, String publicationFolder,
            String uniqueID, boolean deleteFiles) {
        // The database row goes first. The internal and SD card folders are both deleted whatever
        // storage the issue used.
        new PublicationIssueSqliteService(context).deleteIssue(uniqueID);
        if (deleteFiles) {
            Utils.deleteDirectory(new File(Utils.getIssueFolderPathInInternal(context, publicationFolder, uniqueID)));
            Utils.deleteDirectory(new File(Utils.getIssueFolderPathInSDCard(context, publicationFolder, uniqueID)));
        }
    }

    /**
     * Deletes the folder of a download that was cancelled.
     */
    public static void deleteFolderRecursiveCancelDownload(File folder) {
        Utils.deleteDirectory(folder);
    }

    /**
     * The highest server index among the issues, 0 for none.
     */
    public static int getlastLocalIssueIndex(List<EnPublicationIssue> issues) {
        // Example: server indexes 3, 7, 5 give 7. A null or empty list gives 0, and so do lists
        // whose indexes are all 0 or below.
        int last = 0;
        if (issues != null) {
            for (EnPublicationIssue issue : issues) {
                last = Math.max(last, issue.getIssueServerIndex());
            }
        }
        return last;
    }

    /**
     * The publication's issues from the server; the JSON keys are the issue columns, plus "territories" and
     * "tags".
     *
     * @throws IOException when there is no answer
     * @throws JSONException when the answer is no list of issues
     */
    public static ArrayList<EnPublicationIssue> getPublicationIssuesListFromServer(Context context, String targetPublication,
            int lastLocalIssueIndex, String devModeEnabled) throws IOException, JSONException {
        PreferenceManager pm = new PreferenceManager(context);
        // Every value except the platform passes through encode, so a null preference or argument
        // is sent as an empty parameter instead of the text "null". The udid preference defaults
        // to "".
        String url = BuGlobals.getInstance(context).serverIssueListURL()
                + "?lang=" + encode(context.getString(R.string.languageID))
                + "&pdid=" + encode(pm.getString("udid", ""))
                + "&publication=" + encode(targetPublication)
                + "&platform=" + Utils.getHardwarePlatform()
                + "&cv=" + encode(Utils.getClientVersion(context))
                + "&lastindex=" + lastLocalIssueIndex
                + "&devmode=" + encode(devModeEnabled);
        // The JSONArray constructor throws JSONException when the answer is not a JSON array, for
        // example an error page.
        JSONArray array = new JSONArray(FilesDownloader.readText(context, url));
        ArrayList<EnPublicationIssue> issues = new ArrayList<EnPublicationIssue>();
        for (int i = 0; i < array.length(); i++) {
            // One entry that is not an object, or that has no uniqueID, throws and fails the whole
            // list; no partial list is returned.
            issues.add(issueOf(array.getJSONObject(i)));
        }
        APGLog.d("getPublicationIssuesListFromServer " + issues.size() + " issues");
        return issues;
    }

    /**
     * After the upgrade to database version 4 (cover, document, title and settings change timestamps): takes those
     * timestamps of the server issues into the stored issues, so existing issues do not count as changed.
     */
    public static void updateDatabaseForVersion4(List<EnPublicationIssue> visibleIssues, ArrayList<EnPublicationIssue> serverIssues,
            PreferenceManager pm, Context context) {
        // The version number only picks which group of timestamps takeServerTimestamps copies.
        takeServerTimestamps(visibleIssues, serverIssues, context, 4);
    }

    /**
     * After the upgrade to database version 5: as updateDatabaseForVersion4 for the content and tap area timestamps.
     */
    public static void updateDatabaseForVersion5(List<EnPublicationIssue> visibleIssues, ArrayList<EnPublicationIssue> serverIssues,
            PreferenceManager pm, Context context) {
        takeServerTimestamps(visibleIssues, serverIssues, context, 5);
    }

    /**
     * After the upgrade to database version 14: as updateDatabaseForVersion4 for the audio, video and gallery
     * image timestamps.
     */
    public static void updateDatabaseForVersion14(List<EnPublicationIssue> visibleIssues, ArrayList<EnPublicationIssue> serverIssues,
            PreferenceManager pm, Context context) {
        takeServerTimestamps(visibleIssues, serverIssues, context, 14);
    }

    private static void takeServerTimestamps(List<EnPublicationIssue> localIssues, List<EnPublicationIssue> serverIssues, Context context,
            int version) {
        // Without a server list there is nothing to compare, so the stored issues stay as they
        // are.
        if (serverIssues == null) {
            return;
        }
        PublicationIssueSqliteService service = new PublicationIssueSqliteService(context);
        if (localIssues == null) {
            // Callers may pass null to mean every stored issue.
            localIssues = service.getIssueList();
        }
        ArrayList<EnPublicationIssue> changed = new ArrayList<EnPublicationIssue>();
        for (EnPublicationIssue local : localIssues) {
            for (EnPublicationIssue server : serverIssues) {
                // Ids match regardless of case. If the server lists the same id twice, the local
                // issue is added to changed twice and ends with the later entry's values.
                if (local.getUniqueID().equalsIgnoreCase(server.getUniqueID())) {
                    // Any version other than 4 or 5 falls to the audio, video and gallery group;
                    // the public methods pass only 4, 5 and 14.
                    if (version == 4) {
                        local.setChangeTimestampCover(server.getChangeTimestampCover());
                        local.setChangeTimestampDocument(server.getChangeTimestampDocument());
                        local.setChangeTimestampTitle(server.getChangeTimestampTitle());
                        local.setChangeTimestampSettings(server.getChangeTimestampSettings());
                    } else if (version == 5) {
                        local.setChangeTimestampContent(server.getChangeTimestampContent());
                        local.setChangeTimestampTaparea(server.getChangeTimestampTaparea());
                    } else {
                        local.setChangeTimestampAudio(server.getChangeTimestampAudio());
                        local.setChangeTimestampVideo(server.getChangeTimestampVideo());
                        local.setChangeTimestampGalleryImage(server.getChangeTimestampGalleryImage());
                    }
                    changed.add(local);
                }
            }
        }
        // Only matched issues are saved. Stored issues the server no longer lists keep their old
        // timestamps.
        if (!changed.isEmpty()) {
            service.saveIssues(changed);
        }
    }

    /**
     * Only uniqueID is required; getString throws JSONException without it. Every other key is
     * optional with a default: 0, false or "" for most, 1 for renderScalePageFactor, 17 for
     * vertContentTableFontSize, and true for isForceDelete. Some JSON keys differ from their
     * setters: isForceDelete sets forceRemove, sortOrder sets sortOrderDate, isNonEditable sets
     * nonEditable. The doubles from optDouble are narrowed to float.
     */
    private static EnPublicationIssue issueOf(JSONObject o) throws JSONException {
        EnPublicationIssue issue = new EnPublicationIssue();
        issue.setUniqueID(o.getString("uniqueID"));
        issue.setTitle(o.optString("title", ""));
        issue.setCoverLabeltext(o.optString("coverLabeltext", ""));
        issue.setItunesID(o.optString("itunesID", ""));
        issue.setEpap(o.optString("epap", ""));
        issue.setEpapVersion(o.optInt("epapVersion", 0));
        issue.setPap(o.optString("pap", ""));
        issue.setRenderXOffset(o.optInt("renderXOffset", 0));
        issue.setRenderScalePageFactor((float) o.optDouble("renderScalePageFactor", 1));
        issue.setRenderBlackBordersPortrait(o.optBoolean("renderBlackBordersPortrait", false));
        issue.setRenderBlackBordersLandscape(o.optBoolean("renderBlackBordersLandscape", false));
        issue.setFirstPageToDisplay(o.optInt("firstPageToDisplay", 0));
        issue.setVertContentTableFontSize(o.optInt("vertContentTableFontSize", 17));
        issue.setNonEditable(o.optBoolean("isNonEditable", false));
        issue.setCanNotBeDeleted(o.optBoolean("canNotBeDeleted", false));
        issue.setSingleFirstPageInLandscape(o.optBoolean("singleFirstPageInLandscape", false));
        issue.setHasPreview(o.optBoolean("hasPreview", false));
        issue.setDoNotRemoveClientSideFlag(o.optBoolean("doNotRemoveClientSideFlag", false));
        issue.setVersion(o.optInt("version", 0));
        issue.setIssueServerIndex(o.optInt("issueServerIndex", 0));
        issue.setCoverURL(o.optString("coverURL", ""));
        issue.setSmallCoverURL(o.optString("smallCoverURL", ""));
        issue.setPreviewURL(o.optString("previewURL", ""));
        issue.setPrice((float) o.optDouble("price", 0));
        issue.setLocalizedPriceStr(o.optString("localizedPriceStr", ""));
        issue.setLandscapeNoFacingPages(o.optBoolean("landscapeNoFacingPages", false));
        issue.setForceRemove(o.optBoolean("isForceDelete", true));
        issue.setChangeTimestampCover(o.optLong("changeTimestampCover", 0));
        issue.setChangeTimestampDocument(o.optLong("changeTimestampDocument", 0));
        issue.setChangeTimestampTitle(o.optLong("changeTimestampTitle", 0));
        issue.setChangeTimestampSettings(o.optLong("changeTimestampSettings", 0));
        issue.setChangeTimestampContent(o.optLong("changeTimestampContent", 0));
        issue.setChangeTimestampTaparea(o.optLong("changeTimestampTaparea", 0));
        issue.setChangeTimestampAudio(o.optLong("changeTimestampAudio", 0));
        issue.setChangeTimestampVideo(o.optLong("changeTimestampVideo", 0));
        issue.setChangeTimestampGalleryImage(o.optLong("changeTimestampGalleryImage", 0));
        issue.setLogEvents(o.optBoolean("logEvents", false));
        issue.setExpiration(o.optLong("expiration", 0));
        issue.setSortOrderDate(o.optString("sortOrder", ""));
        issue.setClientNoLocalEncryption(o.optBoolean("clientNoLocalEncryption", false));
        issue.setDownloadLimit(o.optBoolean("downloadLimit", false));
        issue.setOpenExternally(o.optBoolean("openExternally", false));
        issue.setIssueEmailForwarding(o.optBoolean("issueEmailForwarding", false));
        issue.setSubscriberCanEdit(o.optBoolean("subscriberCanEdit", false));
        // A missing territories array gives an empty list, never null. Inside each territory, id,
        // latitude, longitude and radius are required, so one incomplete territory fails the whole
        // issue and, through the caller, the list.
        ArrayList<EnTerritory> territories = new ArrayList<EnTerritory>();
        JSONArray terrs = o.optJSONArray("territories");
        for (int i = 0; terrs != null && i < terrs.length(); i++) {
            JSONObject t = terrs.getJSONObject(i);
            EnTerritory territory = new EnTerritory();
            territory.setId(t.getInt("id"));
            territory.setTitle(t.optString("title", ""));
            territory.setComment(t.optString("comment", ""));
            territory.setAddress(t.optString("address", ""));
            territory.setLatitude(t.getDouble("latitude"));
            territory.setLongitude(t.getDouble("longitude"));
            territory.setRadius(t.getDouble("radius"));
            territories.add(territory);
        }
        issue.setTerritories(territories);
        ArrayList<String> tags = new ArrayList<String>();
        // A missing tags array likewise gives an empty tag list.
        JSONArray tagArray = o.optJSONArray("tags");
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(tagArray.getString(i));
        }
        issue.setTags(tags);
        return issue;
    }

    /**
     * A null value becomes "". URLEncoder writes spaces as "+". The UnsupportedEncodingException
     * it declares is a kind of IOException, which is why IOException is thrown here.
     */
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
