package com.raltaren.core.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.business.BuGlobals;
import com.raltaren.core.business.BuManagement;
import com.raltaren.core.entity.EnPublicationIssue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import vn.kloon.android.core.exceptions.ApplicationException;
import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

/**
 * Application helpers: screen and asset helpers, the app's folders (internal files dir and the external files dir,
 * one folder per publication, one sub folder per issue), device identifiers and the small subscriber calls to the
 * publisher API.
 */
public class Utils {

    /** Paths where an su binary is found on rooted devices. */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/.su", "/system/xbin/daemonsu", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    private static Utils instance;

    private Context context;

    /**
     * Gets the shared instance, working in the given context's application.
     *
     * @param context the context
     * @return the instance
     */
    public static synchronized Utils getInstance(Context context) {
        if (instance == null) {
            instance = new Utils();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Gets the alarm manager.
     *
     * @return the alarm manager
     */
    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /* ---------------------------------------------------------------------------------------------
     * Screen and layout
     * ------------------------------------------------------------------------------------------- */

    public static boolean checkOrientationIsPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * A device whose screen diagonal is at least GlobalConstants.TABLET_SIZE inches is a tablet.
     */
    public static boolean isTabletDevice(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height) >= GlobalConstants.TABLET_SIZE;
    }

    /**
     * Loads an image from the assets; null when the asset is missing or is no image.
     */
    public static Drawable getDrawableFromAsset(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Sets the view's background.
     *
     * @return false when there was no drawable to set
     */
    public static boolean setBackgroundDrawable(View view, Drawable drawable) {
        if (view == null || drawable == null) {
            return false;
        }
        view.setBackground(drawable);
        return true;
    }

    /**
     * Enables or disables the button; a disabled button is shown half transparent.
     */
    public static void changeStateAndBackground(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Gives the colour for a name such as "rgb_71_11_11" (red, green, blue as decimals); 0 for no usable colour.
     */
    public static int getColorHexaCode(String colorName) {
        if (StringUtils.isBlank(colorName)) {
            return 0;
        }
        String[] parts = colorName.trim().split("_");
        if (parts.length != 4 || !"rgb".equalsIgnoreCase(parts[0])) {
            return 0;
        }
        try {
            return Color.rgb(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the drawable on the image button, fitted into a square of the given size.
     */
    public static void setImageResource(ImageButton button, Drawable drawable, int sizePx) {
        if (drawable == null) {
            return;
        }
        button.setImageDrawable(drawable);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setAdjustViewBounds(true);
        button.setMaxHeight(sizePx);
        button.setMaxWidth(sizePx);
    }

    /**
     * Sets the button's text with the drawable on its left, scaled to the given height.
     */
    public static void setCompoundDrawablesLeft(Context context, Button button, String text, Drawable drawable, int sizePx) {
        button.setText(text);
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicHeight() > 0
                ? drawable.getIntrinsicWidth() * sizePx / drawable.getIntrinsicHeight() : sizePx;
        drawable.setBounds(0, 0, width, sizePx);
        button.setCompoundDrawables(drawable, null, null, null);
    }

    /* ---------------------------------------------------------------------------------------------
     * Asset and resource paths
     * ------------------------------------------------------------------------------------------- */

    /**
     * The assets folder of the app's configuration files (the same for phones and tablets).
     */
    public static String getAssetFolderPath(boolean isTablet) {
        return GlobalConstants.APP_CONFIG;
    }

    /**
     * For example "android_assets/app_config/ButtonConf~sw720.plist".
     */
    public static String getButtonConfResource(String assetFolder, String base, String qualifier, String ext) {
        return assetFolder + "/" + base + "~" + qualifier + ext;
    }

    /**
     * For example "android_assets/app_config/SocialConf.plist".
     */
    public static String getShareConfResource(String assetFolder, String base, String ext) {
        return assetFolder + "/" + base + ext;
    }

    /**
     * The file of an issue: prefix_publication_uniqueID.ext, inside the folder when one is given.
     */
    public static String getIssueResource(String folder, String prefix, String publication, String uniqueID, String ext) {
        String name = prefix + "_" + publication + "_" + uniqueID + ext;
        return StringUtils.isBlank(folder) ? name : folder + "/" + name;
    }

    public static String getPublicationFolderInInternal(Context context, String publicationFolder) {
        return new File(context.getFilesDir(), publicationFolder).getAbsolutePath();
    }

    public static String getPublicationFolderInSDCard(Context context, String publicationFolder) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files");
        }
        return new File(root, publicationFolder).getAbsolutePath();
    }

    public static String getIssueFolderPathInInternal(Context context, String publicationFolder, String uniqueID) {
        return new File(getPublicationFolderInInternal(context, publicationFolder), uniqueID).getAbsolutePath();
    }

    public static String getIssueFolderPathInSDCard(Context context, String publicationFolder, String uniqueID) {
        return new File(getPublicationFolderInSDCard(context, publicationFolder), uniqueID).getAbsolutePath();
    }

    public static String getHeadlinesFolderPathInInternal(Context context, String publicationFolder) {
        return new File(getPublicationFolderInInternal(context, publicationFolder), GlobalConstants.HEADLINES_FOLDER)
                .getAbsolutePath();
    }

    /**
     * The assets folder of the issues bundled with the app.
     */
    public static String getInternalIssueFolderPathInAsset(boolean isTablet) {
        return GlobalConstants.INTERNAL_ISSUE_FOLDER;
    }

    /* ---------------------------------------------------------------------------------------------
     * Files and storage
     * ------------------------------------------------------------------------------------------- */

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Free bytes of the internal storage.
     */
    public static long getInternalAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static long getFolderSize(File folder) {
        if (folder.isFile()) {
            return folder.length();
        }
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getFolderSize(file);
            }
        }
        return size;
    }

    /**
     * Deletes the folder with everything in it.
     *
     * @return true when it is gone
     */
    public static boolean deleteDirectory(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }
        return folder.delete() || !folder.exists();
    }

    /**
     * Copies the publication folder from the external storage to the internal one. With document encryption, the
     * files of each issue folder (except issues that keep no local encryption) are encrypted after the copy.
     *
     * @throws ApplicationException with the text msg_not_enough_storage_for_migration when the storage runs out
     */
    public static void copyDirectoryAndEncrypt(ArrayList<EnPublicationIssue> issues, File source, File dest, Context context,
                                               byte[] appKey, String pwd1, String pwd2, boolean isDocumentEncryptionClient)
            throws IOException, ApplicationException {
        copyDirectory(source, dest, context);
        if (isDocumentEncryptionClient && issues != null) {
            for (EnPublicationIssue issue : issues) {
                File issueFolder = new File(dest, issue.getUniqueID());
                if (!issue.isClientNoLocalEncryption() && issueFolder.isDirectory()) {
                    encryptData(issueFolder, context, appKey, pwd1, pwd2, issueFolder.getAbsolutePath());
                }
            }
        }
    }

    private static void copyDirectory(File source, File dest, Context context) throws IOException, ApplicationException {
        if (source.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            File[] files = source.listFiles();
            if (files != null) {
                for (File file : files) {
                    copyDirectory(file, new File(dest, file.getName()), context);
                }
            }
            return;
        }
        if (source.length() >= getInternalAvailableSpace()) {
            throw new ApplicationException(context.getString(R.string.msg_not_enough_storage_for_migration));
        }
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[GlobalConstants.IO_BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(in);
            out.close();
        }
    }

    /**
     * Encrypts every plain file of the issue folder into its .padcloud copy (its file key beside it) and removes the
     * plain file.
     */
    public static void encryptData(File issueFolder, Context context, byte[] appKey, String pwd1, String pwd2,
                                   String issueFolderPath) throws IOException {
        File[] files = issueFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                encryptData(file, context, appKey, pwd1, pwd2, issueFolderPath);
            } else if (!file.getName().endsWith(GlobalConstants.PAD_CLOUD_TYPE)
                    && !file.getName().endsWith(GlobalConstants.KEY_TYPE)) {
                BuEncryption.encryptFile(context, appKey, pwd1, issueFolderPath, file,
                        new File(file.getPath() + GlobalConstants.PAD_CLOUD_TYPE));
                file.delete();
            }
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Device and app
     * ------------------------------------------------------------------------------------------- */

    /**
     * True when an su binary is found.
     */
    public static boolean checkDeviceIsRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the app's data: files, databases, preferences and caches (the native libraries stay).
     */
    public static void clearApplicationData(Context context) {
        File appDir = context.getFilesDir().getParentFile();
        File[] children = appDir == null ? null : appDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!"lib".equals(child.getName())) {
                    deleteDirectory(child);
                }
            }
        }
    }

    /**
     * A device id that stays the same for this app on this device: the MD5 of ANDROID_ID and the package name, or of
     * a random id when the device gives none.
     */
    public static String uniqueGlobalDeviceIdentifier(Context context) {
        String androidId = getOldUniqueIdentifier(context);
        if (StringUtils.isBlank(androidId)) {
            androidId = UUID.randomUUID().toString();
        }
        return md5(androidId + context.getPackageName());
    }

    /**
     * The device id of older app versions: ANDROID_ID.
     */
    public static String getOldUniqueIdentifier(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's version name.
     */
    public static String getClientVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device maker and model, in characters that stand in a URL as they are.
     */
    public static String getHardwarePlatform() {
        return (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * A subscriber login or password may hold letters, digits, dots and dashes only.
     */
    public static boolean checkSubscriptionLoginPassword(String text) {
        return text != null && GlobalConstants.STRING_LOGIN_PATTERN.matcher(text).matches();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------------------------------------------------------------------------------------
     * Subscriber calls to the publisher API (the device is named by the "udid" preference)
     * ------------------------------------------------------------------------------------------- */

    /**
     * The parameters every subscriber call sends: lang, pdid, publication, platform and cv.
     */
    private static Map<String, String> deviceParameters(Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("lang", context.getString(R.string.languageID));
        parameters.put("pdid", preferenceManager.getString("udid", ""));
        parameters.put("publication", preferenceManager.getString("KEY_PUBLICATION_ID", ""));
        parameters.put("platform", getHardwarePlatform());
        parameters.put("cv", getClientVersion(context));
        return parameters;
    }

    private static String withParameters(String url, Map<String, String> parameters) {
        StringBuilder result = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            result.append(separator).append(parameter.getKey()).append('=').append(encode(parameter.getValue()));
            separator = '&';
        }
        return result.toString();
    }

    private static String get(Context context, String url) {
        return BuManagement.Instance.getNetService().getSubscriberStatus(withParameters(url, deviceParameters(context)));
    }

    /**
     * Fetches the subscriber configuration (JSON) for this publication.
     *
     * @return the JSON, or "" when there is no answer
     */
    public static String getSubcriberConfigAPI(Context context) {
        String result = get(context, BuGlobals.getInstance(context).serverSubcriberConfigAPIURL());
        return result == null ? "" : result.trim();
    }

    /**
     * Asks the server whether this device is registered for the publication.
     *
     * @return true when the answer is "yes"
     */
    public static boolean checkRegistrationStatusAndForwardToTitle(Context context) {
        String result = get(context, BuGlobals.getInstance(context).serverGetSubscriberStatusURL());
        return result != null && "yes".equals(result.trim());
    }

    /**
     * Asks the server whether this device's subscriber may deregister.
     *
     * @return "yes", "no", another answer, or null when there is none
     */
    public static String isSubcriberDeregistrationAllowed(Context context) {
        String result = get(context, BuGlobals.getInstance(context).serverSubcriberDeregistrationAllowedURL());
        return result == null ? null : result.trim();
    }

    /**
     * Deregisters this device's subscriber.
     *
     * @return true when the server answers "yes"
     */
    public static boolean deregistrateSubcriber(Context context) {
        String result = BuManagement.Instance.getNetService().postToServer(
                BuGlobals.getInstance(context).serverDeregistrateSubcriberURL(), deviceParameters(context));
        return result != null && "yes".equals(result.trim());
    }

    /**
     * Reports a finished download of the issue.
     */
    public static void sendIssueDownloaded(Context context, String uniqueID) {
        Map<String, String> parameters = deviceParameters(context);
        parameters.put("issue", uniqueID);
        String result = BuManagement.Instance.getNetService().postToServer(
                BuGlobals.getInstance(context).serverPUTIssueDownloadedURL(), parameters);
        APGLog.d("sendIssueDownloaded " + uniqueID + ": " + result);
    }
}
