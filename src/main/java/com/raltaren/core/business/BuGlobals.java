/*
 * Runs the splash screen's startup sequence and builds server URLs from stored preferences,
 * through one shared instance from getInstance. executeAppStartAsyncTask starts AppStartAsyncTask,
 * which lays out the splash view, may fetch the subscriber config and then calls appStart.
 * appStart checks the device, app key, device id and storage, then runs the redirect check or the
 * config load, ending in runSplashThread. That thread may register for push messages, then routes
 * to the title covers, the lock screen, an automatic passcode login or a landing page. Server
 * addresses live in preference keys such as SERVER_API, which every URL builder reads at call
 * time.
 */
package com.raltaren.core.business;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.raltaren.core.R;
import com.raltaren.core.activity.AcWebViewPageURL;
import com.raltaren.core.activity.AcLockScreen;
import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.activity.AppActivity;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.parser.plist.PlistParser;
import com.raltaren.core.parser.xml.XMLParser;
import com.raltaren.core.service.NetServices;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.LayoutUtils;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.kloon.android.core.exceptions.DatabaseException;
import vn.kloon.android.core.exceptions.NetworkException;
import vn.kloon.android.core.intents.IntentManager;
import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

@SuppressLint("NewApi")
public class BuGlobals {

    /**
     * The constant sharedGlobalsManager.
     */
    public static BuGlobals sharedGlobalsManager = null;
    /**
     * Root and bottom-layer views of the splash layout; both are assigned in
     * AppStartAsyncTask.onPreExecute and stay null until then, so refreshInterfaceForOrientation
     * depends on that step having run.
     */
    private RelativeLayout layoutSplash;
    private RelativeLayout mRlaLayer3;
    /**
     * Request code handed to the Play Services error dialog so the activity's result callback can
     * recognise its reply.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Push client and registration id, set on the splash thread and again by the registration task
     * in registerInBackground.
     */
    private GoogleCloudMessaging gcm;
    private String regid;
    /**
     * Reference to the running registration task, cleared in its onPostExecute.
     */
    private AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Outcome of the registration status check in runSplashThread; it decides between the title
     * covers and the passcode or lock-screen paths.
     */
    private boolean isRegisted;
    /**
     * Wait dialog shown by runAutomaticLogin; the splash thread checks it to decide whether to
     * keep its message loop running, and CheckPasscodeAsyncTask dismisses it when done.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Text to show the user after a login attempt; getServerInfoForSubscriptionLogin and
     * doSubscriberLoginForLogin write it on a background thread and CheckPasscodeAsyncTask reads
     * it.
     */
    public String message = null;
    /**
     * Set in CheckPasscodeAsyncTask.doInBackground when message and urlOpen are non-blank, and
     * read in its onPostExecute to pick the dialog and the next screen.
     */
    private boolean flagMessage;
    private boolean flagGotoURLPage;
    /**
     * Landing page address with query parameters, built from landingPageURL after a login; when
     * non-blank it takes priority over the title covers.
     */
    public String urlOpen = null;
    /**
     * Raw address taken from a "url:" server reply, before the client query parameters are
     * appended.
     */
    private String landingPageURL;
    /**
     * Asset manager from the constructor's context, used to open the social sharing plist.
     */
    private AssetManager assetMannager;

    private String serverAPI;
    private String serverRegisterAPNSToken;
    private String serverIssueListURL;
    private String serverDevEnabledURL;
    private String serverReadKeysURL;
    private String serverS3DownloadBucket;
    private String clientVersion;
    private String serverS3UploadBucket;
    private String serverFiles;
    private String serverWriteAccessKey;
    private String serverWriteSecretAccessKey;
    private String S3WriteKeysFetched;
    private String serverReadAccessKey;
    private String serverReadSecretAccessKey;
    private boolean S3ReadKeysFetched;
    private boolean serverRedirectChecked;
    private String serverVerifyReceiptURL;
    private String serverUploadPrefix;
    private String serverCheckIssueExistsURL;
    private String serverCheckIssueUpdateAllowedURL;
    private String serverIssueUpdatedNotificationURL;
    private String serverIssueFilesListURL;
    private String serverFileStorageURLPrefix;
    private String serverWriteKeysURL;
    private String serverS3FileBucket;
    /**
     * Preferences built from the context passed to the first getInstance call; they hold the
     * server keys and most startup flags read and written here.
     */
    private PreferenceManager pm;
    private int settingsAnimationspeed;

    /**
     * Delay in milliseconds at the start of the splash thread, before any push or routing work.
     */
    private static final long SLEEP_TIME = 750;

    /**
     * Path suffixes appended to the stored SERVER_API value by the URL builder methods below.
     */
    private static final String REGISTER_PUSH_TOKEN = "/register_push_token";
    private static final String UNREGISTER_PUSH_TOKEN = "/unregister_push_token";
    private static final String ISSUE_LIST = "/issues_list";
    private static final String FILE_LIST = "/files_list";
    private static final String HEADLINES_LIST = "/headlines_list";
    private static final String GET_KEYS = "/getkeys";
    private static final String SUBCRIBER_CONFIG_API = "/subscriber_config";
    private static final String SUBCRIBER_DEREGISTRATION_ALLOWED = "/subscriber_deregistration_allowed";
    private static final String DEREGISTRATE_SUBCRIBER = "/subscriber_deregistrate";
    private static final String ISSUE_DOWNLOADED = "/issue_downloaded";
    private static final String CHECK_SERVER_REDIRECT = "/check_server_redirect";
    private static final String LOGEVENTS = "/logevents";
    private static final String DEV_ENABLED = "/devenabled";

    private static final String FEEDS_LIST = "/feeds_list";

    private static final String SUBSCRLOGIN = "/subscrlogin";

    private static final String SUBSCR_REGISTRATION_STATUS = "/subscrregistrationstatus";

    private static final String LOGEERRORS = "/send_logs_by_email";

    /**
     * Most recent start task; the timeout handler cancels it and the retry handler replaces it.
     */
    private AppStartAsyncTask appStartAsyncTask;
    /**
     * Activity given to executeAppStartAsyncTask; both handlers use it, so that method must have
     * run before either handler receives a message.
     */
    private AppActivity _activity;


    /**
     * Reached once through getInstance; in a new instance both fields are null, so both managers
     * are always built from this context and kept for the life of the singleton.
     */
    public BuGlobals(Context _appContext) {
        if (pm == null) {
            pm = new PreferenceManager(_appContext);
        }
        if (assetMannager == null) {
            assetMannager = _appContext.getAssets();
        }
    }

    /**
     * Get instance of BuGlobals
     * @param _appContext the context
     * @return the shared instance
     */
    public static BuGlobals getInstance(Context _appContext) {
        // Only the first call's context is used; later calls return the same instance and ignore
        // the argument.
        if (sharedGlobalsManager == null) {
            sharedGlobalsManager = new BuGlobals(_appContext);
        }
        return sharedGlobalsManager;
    }

    /**
     * Globals defines
     *
     * @param splashActivity the splash activity
     */
    public void globalsDefines(AppActivity splashActivity) {
        // The asset config is loaded before any flag below is read, and APP_BACKGROUND and the
        // headline push flag are reset on every start.
        PreferenceManager preferenceManager = new PreferenceManager(splashActivity);
        loadPreferencesFromAsset(splashActivity, preferenceManager);
        pm.saveBoolean("APP_BACKGROUND", false);
        pm.saveBoolean("UPDATE_HEADLINES_MODE_PUSH_SUCCESS", true);
        getKeySocialConf(splashActivity.getApplicationContext());
        // When PADCLOUD_ONLY_CLIENT is set, ten feature flags are forced to true; nothing here
        // sets them back to false, so they stay true if the flag is later cleared.
        if (pm.getBoolean("PADCLOUD_ONLY_CLIENT", false)) {
            pm.saveBoolean("ISSUE_EDIT_UPLOAD_ONLY", true);
            pm.saveBoolean("TAPAREAS_FILE_AS_JSON", true);
            pm.saveBoolean("NO_PASSWORD_FOR_ISSUE_UPLOAD", true);
            pm.saveBoolean("DISABLE_UPLOAD_PDF", true);
            pm.saveBoolean("DISABLE_UPLOAD_COVERIMG", true);
            pm.saveBoolean("DISABLE_UPLOAD_SMALLCOVERIMG", true);
            pm.saveBoolean("DISABLE_UPLOAD_VIDEOS", true);
            pm.saveBoolean("DISABLE_UPLOAD_GALLERIES", true);
            pm.saveBoolean("NEW_GALLERY_SUPPORT", true);
            pm.saveBoolean("SORT_ISSUES_BY_SORTORDER", true);
        }

        boolean isLocalTest = pm.getBoolean("LOCAL_TEST", false);

        // With redirect enabled, the defaults are written only until a redirect check succeeds;
        // after that SERVER_REDIRECT_CHECKED keeps the addresses the redirect stored from being
        // overwritten on later starts.
        if (pm.getBoolean("SERVER_REDIRECT_ENABLED", false)) {
            if (!pm.getBoolean("SERVER_REDIRECT_CHECKED", false)) {
                configureServerUrl(splashActivity.getApplicationContext(), isLocalTest);
            }
        } else {
            configureServerUrl(splashActivity.getApplicationContext(), isLocalTest);
        }
    }

    /**
     * Configure server url.
     *
     * @param context     the context
     * @param isLocalTest the is local test
     */
    public void configureServerUrl(Context context, boolean isLocalTest) {
        // Picks one server set and writes the same four keys in every branch: SERVER_API,
        // SERVER_UPLOAD_PREFIX, SERVER_S3_FILE_BUCKET and SERVER_FILES. The tests run in this
        // order: the app's package name, then the KEY_API_SERVER preference, then isLocalTest,
        // then TEST_SERVER, then the default set; all string comparisons ignore case. Several
        // branches write the same values whether isLocalTest is true or false, and some store an
        // empty bucket.
        String packageName = context.getApplicationContext().getPackageName();
        if ("telekombmp1".equalsIgnoreCase(packageName)) {
            if (isLocalTest) {
                pm.saveString("SERVER_API", "https://api.vendor-one.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "files.vendor-one.example");
                pm.saveString("SERVER_S3_FILE_BUCKET", "files.vendor-one.example");
                pm.saveString("SERVER_FILES", "http://files-s3.vendor-one.example");
            } else {
                pm.saveString("SERVER_API", "https://api.vendor-one.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "files.vendor-one.example");
                pm.saveString("SERVER_S3_FILE_BUCKET", "files.vendor-one.example");
                pm.saveString("SERVER_FILES", "http://files-s3.vendor-one.example");
            }
        } else if ("ingenidoc".equalsIgnoreCase(packageName) ||
                "frefc".equalsIgnoreCase(packageName) ||
                "frfunalbum".equalsIgnoreCase(packageName)) {
            if (isLocalTest) {
                pm.saveString("SERVER_API", "https://client-four.example/api");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://client-four.example/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://client-four.example/download");
            } else {
                pm.saveString("SERVER_API", "https://client-four.example/api");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://client-four.example/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://client-four.example/download");
            }
        } else if (("padcloud".equalsIgnoreCase(packageName)) || ("presentations".equalsIgnoreCase(packageName))) {
            if (isLocalTest) {
                pm.saveString("SERVER_API", "http://test-api.vendor-one.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "test-files.vendor-one.example");
                pm.saveString("SERVER_S3_FILE_BUCKET", "test-files.vendor-one.example");
                pm.saveString("SERVER_FILES", "http://test-files-s3.vendor-one.example");
            } else {
                pm.saveString("SERVER_API", "https://azure-api.vendor-one.example/api");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://azure-api.vendor-one.example/api/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://azure-api.vendor-one.example/api/download");
            }
        } else if ("ABOUTSHOPS_API_SERVER".equalsIgnoreCase(pm.getString("KEY_API_SERVER", ""))) {
            if (isLocalTest) {
                pm.saveString("SERVER_API", "https://api.client-two.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://api.client-two.example/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://my.client-two.example");
            } else {
                pm.saveString("SERVER_API", "https://api.client-two.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://api.client-two.example/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://my.client-two.example");
            }
        } else if ("MOBILENETS_API_SERVER".equalsIgnoreCase(pm.getString("KEY_API_SERVER", ""))) {
            if (isLocalTest) {
                pm.saveString("SERVER_API", "https://api.client-three.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://api.client-three.example/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://my.client-three.example");
            } else {
                pm.saveString("SERVER_API", "https://api.client-three.example");
                pm.saveString("SERVER_UPLOAD_PREFIX", "https://api.client-three.example/download/upload_files");
                pm.saveString("SERVER_S3_FILE_BUCKET", "");
                pm.saveString("SERVER_FILES", "https://my.client-three.example");
            }
        } else if (isLocalTest) {
            pm.saveString("SERVER_API", "http://test-api.vendor-one.example");
            pm.saveString("SERVER_UPLOAD_PREFIX", "test-files.vendor-one.example");
            pm.saveString("SERVER_S3_FILE_BUCKET", "test-files.vendor-one.example");
            pm.saveString("SERVER_FILES", "http://test-files-s3.vendor-one.example");
        } else if (pm.getBoolean("TEST_SERVER", false)) {
            pm.saveString("SERVER_API", "http://test-api.vendor-one.example");
            pm.saveString("SERVER_UPLOAD_PREFIX", "test-files.vendor-one.example");
            pm.saveString("SERVER_S3_FILE_BUCKET", "test-files.vendor-one.example");
            pm.saveString("SERVER_FILES", "http://test-files-s3.vendor-one.example");
            pm.saveBoolean("SHOW_SERVER_URL", true);
        } else {
            pm.saveString("SERVER_API", "https://api.vendor-one.example");
            pm.saveString("SERVER_UPLOAD_PREFIX", "files.vendor-one.example");
            pm.saveString("SERVER_S3_FILE_BUCKET", "files.vendor-one.example");
            pm.saveString("SERVER_FILES", "http://files-s3.vendor-one.example");
        }
    }

    /**
     * Gets key social conf.
     *
     * @param context the context
     */
    public void getKeySocialConf(Context context) {
        // The plist path comes from Utils; any failure while opening or parsing is only logged,
        // leaving the social settings unloaded, and the stream is closed in finally whether or not
        // parsing succeeded.
        InputStream inputStream = null;
        String xmlRelPathName = Utils.getShareConfResource(Utils.getAssetFolderPath(false),
                "SocialConf", ".plist");
        try {
            inputStream = assetMannager.open(xmlRelPathName);
            PlistParser.loadShareFromPlist(context, inputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Server api string.
     *
     * @return the string
     */
    public String serverAPI() {
        // Each URL builder reads SERVER_API at call time, so a value stored later by the redirect
        // check applies to the next call; with nothing stored the result is just the path, such as
        // "/issues_list".
        return pm.getString("SERVER_API", "");
    }

    /**
     * Server register push token url string.
     *
     * @return the string
     */
    public String serverRegisterPushTokenURL() {
        return pm.getString("SERVER_API", "") + REGISTER_PUSH_TOKEN;
    }

    /**
     * Server unregister push token url string.
     *
     * @return the string
     */
    public String serverUnregisterPushTokenURL() {
        return pm.getString("SERVER_API", "") + UNREGISTER_PUSH_TOKEN;
    }

    /**
     * Server issue list url string.
     *
     * @return the string
     */
    public String serverIssueListURL() {
        return pm.getString("SERVER_API", "") + ISSUE_LIST;
    }

    /**
     * Server issue files list url string.
     *
     * @return the string
     */
    public String serverIssueFilesListURL() {
        return pm.getString("SERVER_API", "") + FILE_LIST;
    }

    /**
     * Server headlines list url string.
     *
     * @return the string
     */
    public String serverHeadlinesListURL() {
        return pm.getString("SERVER_API", "") + HEADLINES_LIST;
    }

    /**
     * Server get subscriber status url string.
     *
     * @return the string
     */
    public String serverGetSubscriberStatusURL() {
        return pm.getString("SERVER_API", "") + SUBSCR_REGISTRATION_STATUS;
    }

    /**
     * Server read keys url string.
     *
     * @return the string
     */
    public String serverReadKeysURL() {
        return pm.getString("SERVER_API", "") + GET_KEYS;
    }

    /**
     * Server dev enable url string.
     *
     * @return the string
     */
    public String serverDevEnableURL() {
        return pm.getString("SERVER_API", "") + DEV_ENABLED;
    }

    /**
     * Subcription login check url string.
     *
     * @return the string
     */
    public String subcriptionLoginCheckURL() {
        return pm.getString("SERVER_API", "") + SUBSCRLOGIN;
    }

    /**
     * Server redirect check url string.
     *
     * @return the string
     */
    public String serverRedirectCheckURL() {
        return pm.getString("SERVER_API", "") + CHECK_SERVER_REDIRECT;
    }

    /**
     * Server subcriber config api url string.
     *
     * @return the string
     */
    public String serverSubcriberConfigAPIURL() {
        return pm.getString("SERVER_API", "") + SUBCRIBER_CONFIG_API;
    }

    /**
     * Server subcriber deregistration allowed url string.
     *
     * @return the string
     */
    public String serverSubcriberDeregistrationAllowedURL() {
        return pm.getString("SERVER_API", "") + SUBCRIBER_DEREGISTRATION_ALLOWED;
    }

    /**
     * Server deregistrate subcriber url string.
     *
     * @return the string
     */
    public String serverDeregistrateSubcriberURL() {
        return pm.getString("SERVER_API", "") + DEREGISTRATE_SUBCRIBER;
    }

    /**
     * Server put log event url string.
     *
     * @return the string
     */
    public String serverPUTLogEventURL() {
        return pm.getString("SERVER_API", "") + LOGEVENTS;
    }

    /**
     * Check server redirect for publication id boolean.
     *
     * @param publicationID the publication id
     * @param context       the context
     * @return the boolean
     */
    public boolean checkServerRedirectForPublicationID(String publicationID, Context context) {
        // Any exception from the request becomes a null reply and a false result, and a reply of
        // "no" also returns false. Otherwise the reply must split into exactly four lines: API
        // address, upload prefix, file bucket and files address; "a\nb\nc\nd" stores all four and
        // marks SERVER_REDIRECT_CHECKED. split drops a trailing empty line, so "a\nb\nc\nd\n"
        // still counts four, while three lines store nothing and return false.
        boolean result = false;
        String statusResultString = null;
        try {
            statusResultString = BuManagement.Instance.getNetService().getSubscriberStatus(NetServices.createRequestStringForURLServerRedirectForPublicationID(publicationID, context));
        } catch (Exception e) {
            statusResultString = null;
        }
        if ((statusResultString != null) && !statusResultString.equals("no")) {
            String[] resultLines = statusResultString.split("\n");
            if (resultLines.length != 4) {
                APGLog.d("Dev", "server redirect response did not contain 4 lines!");
            } else {
                pm.saveString("SERVER_API", resultLines[0]);
                APGLog.d("Dev", "SERVER_API : " + resultLines[0]);
                pm.saveString("SERVER_UPLOAD_PREFIX", resultLines[1]);
                pm.saveString("SERVER_S3_FILE_BUCKET", resultLines[2]);
                pm.saveString("SERVER_FILES", resultLines[3]);
                pm.saveBoolean("SERVER_REDIRECT_CHECKED", true);
                result = true;
            }
        }
        return result;
    }

    /**
     * Server S3 download bucket string.
     *
     * @return the string
     */
    public String serverS3DownloadBucket() {
        return pm.getString("SERVER_S3_FILE_BUCKET", "");
    }

    /**
     * Reads the whole asset into one string decoded with the platform default charset; returns
     * null if opening or reading throws IOException.
     */
    private String getXml(AppActivity splashActivity, String pathXml) {
        String xml = null;
        AssetManager am = splashActivity.getAssets();
        InputStream is;
        try {
            is = am.open(pathXml);
            int length = is.available();
            byte[] data = new byte[length];
            is.read(data);
            is.close();
            xml = new String(data);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return xml;
    }

    private void loadPreferencesFromAsset(AppActivity splashActivity, PreferenceManager preferenceManager) {
        // The config is parsed only when the asset was read and is not blank; otherwise the
        // preferences stay as they were.
        String xml = getXml(splashActivity, "android_assets/app_config/AppConf.xml");
        if (xml != null && StringUtils.isNotBlank(xml))
            XMLParser.loadPreferencesFromAssetXML(xml, preferenceManager);
    }

    /**
     * App start.
     *
     * @param splashActivity the splash activity
     */
    public void appStart(final AppActivity splashActivity) {

        final PreferenceManager preferenceManager = splashActivity.getPreferenceManager();
        // The rooted-device check runs only when the package is not marked debuggable.
        boolean isDebug = (0 != (splashActivity.getBaseContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (!isDebug && Utils.checkDeviceIsRooted()) {
            // On a rooted device the app data is wiped first, then a non-cancelable dialog appears
            // whose OK finishes the activity; once that dialog is shown, startup stops here.
            Utils.clearApplicationData(splashActivity);
            Dialog dialog = new AlertDialog.Builder(splashActivity)
                    .setCancelable(false)
                    .setMessage(R.string.msg_warning_about_rooted_device)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            splashActivity.finish();
                        }
                    }).create();
            if (!splashActivity.isFinishing()) {
                dialog.show();
                return;
            }
        }

        preferenceManager.saveBoolean("onlineIssueListCheckDone", false);

        // The app key file in the internal publication folder is generated with the code "0000"
        // only when it is missing or empty and no app password has been set; with a password set,
        // a missing file is left alone.
        File appKeyFile = new File(Utils.getPublicationFolderInInternal(splashActivity,
                preferenceManager.getString("KEY_PUBLICATION_FOLDER", "")), "app.key");
        if (!appKeyFile.exists() || !(appKeyFile.length() > 0)) {
            if (!preferenceManager.getBoolean("app_password_set", false)) {
                //missing or empty, generate app.key file
                BuEncryption.generateAppKey(splashActivity, preferenceManager, "0000");
            }

        }

        // The stored device id is replaced when blank or when it equals one fixed value, then
        // saved so later starts reuse it.
        String deviceID = preferenceManager.getString("udid", "");
        APGLog.d("deviceID " + deviceID);
        if (StringUtils.isBlank(deviceID) || "35b9ab5a36f3234dd26db357fd4a0dc1".equalsIgnoreCase(deviceID)) {
            APGLog.d("deviceID " + deviceID);
            deviceID = Utils.uniqueGlobalDeviceIdentifier(splashActivity);
            APGLog.d("deviceID " + deviceID);
            preferenceManager.saveString("udid", deviceID);
        }

        // Unreadable external storage ends startup: the dialog's OK finishes the activity and no
        // task is started.
        if (!Utils.isExternalStorageReadable()) {
            Dialog dialog = new AlertDialog.Builder(splashActivity)
                    .setMessage(splashActivity.getString(R.string.externalStorageIsNotReadable))
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            splashActivity.finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            if (!splashActivity.isFinishing()) {
                dialog.show();
            }

        } else {
            // With redirect enabled and not yet checked, CheckRedirectUrlAsyncTask runs first and
            // starts the config load itself on success; in every other case the config load starts
            // directly. Both routes lead to runSplashThread.
            if (preferenceManager.getBoolean("SERVER_REDIRECT_ENABLED", false)) {
                if (!preferenceManager.getBoolean("SERVER_REDIRECT_CHECKED", false)) {
                    // On Honeycomb and later the task goes to the thread pool so it is not queued
                    // behind other AsyncTasks on the default serial executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new CheckRedirectUrlAsyncTask(splashActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new CheckRedirectUrlAsyncTask(splashActivity).execute(0);
                    }
                } else {
                    executeLoadSubscriberConfigAPIAsyncTask(splashActivity);
                }
            } else {
                executeLoadSubscriberConfigAPIAsyncTask(splashActivity);
            }
        }
    }

    /**
     * Starts the subscriber config load, whose completion step calls runSplashThread.
     */
    private void executeLoadSubscriberConfigAPIAsyncTask(AppActivity splashActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadSubscriberConfigAPIAsyncTask(splashActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadSubscriberConfigAPIAsyncTask(splashActivity).execute();
        }
    }

    @SuppressLint("NewApi")
    private void runSplashThread(final AppActivity splashActivity) {
        // The work runs on a new thread that prepares its own Looper, because runAutomaticLogin
        // shows a ProgressDialog and starts an AsyncTask from here, and a dialog needs a looper on
        // the thread that creates it. After the delay, push registration comes first when
        // PUSH_NOTIFICATIONS is set, then routing. Exceptions are only logged, so a failure leaves
        // the user on the splash screen.
        Thread _splashTread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                try {
                    Thread.sleep(SLEEP_TIME);
                    if (splashActivity.getPreferenceManager().getBoolean("PUSH_NOTIFICATIONS", false)) {
                        // Check device for Play Services APK.
                        if (checkPlayServices(splashActivity)) {
                            gcm = GoogleCloudMessaging.getInstance(splashActivity);
                            regid = getRegistrationId(splashActivity.getApplicationContext());
                            // An empty id means none is stored or the app version changed since it
                            // was stored; only then is a new registration started.
                            if (regid.isEmpty()) {
                                registerInBackground(splashActivity);
                                APGLog.d("GCM Registered in background");
                            } else {
                                APGLog.d("GCM Device already Registered");
                            }
                        } else {
                            APGLog.d("No valid Google Play Services APK found.");
                        }
                    }

                    // With a server lock screen whose registration is not yet finished, a
                    // confirmed registration is recorded and goes to the title covers, a non-blank
                    // default passcode triggers automatic login, and anything else opens the lock
                    // screen. Without the lock screen, or once registration has finished, the
                    // title covers open directly.
                    if (splashActivity.getPreferenceManager().getBoolean("LOCK_SCREEN_SERVER", false)
                            && !splashActivity.getPreferenceManager().getBoolean("appState_lockScreenRegistrationFinished", false)) {
                        isRegisted = Utils.checkRegistrationStatusAndForwardToTitle(splashActivity);
                        String defaultPasscode = splashActivity.getPreferenceManager().getString("DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER", "");
                        APGLog.d("defaultPasscode set " + StringUtils.isNotBlank(defaultPasscode));
                        if (isRegisted) {
                            splashActivity.getPreferenceManager().saveBoolean("appState_lockScreenRegistrationFinished", true);
                            goToTitleCoverScreen(splashActivity);
                        } else if (StringUtils.isNotBlank(defaultPasscode)) {
                            runAutomaticLogin(splashActivity);
                        } else {
                            goToLockScreen(splashActivity);
                        }

                    } else {
                        goToTitleCoverScreen(splashActivity);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Run this thread's message loop while the automatic login's wait dialog, made on this
                // thread, needs it; else end the thread here
                if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                    Looper.myLooper().quit();
                }
                Looper.loop();
            }
        };
        _splashTread.start();
    }

    /**
     * Refresh interface for orientation.
     *
     * @param splashActivity the splash activity
     */
    public void refreshInterfaceForOrientation(AppActivity splashActivity) {

        // Builds asset names from the screen size and device type; for a 1080x1920 phone the
        // background is "android_assets/images/title_background_1080x1920_phone.png" and the
        // bottom layer "android_assets/images/title_background_bottom_1080x1920_phone.png". When
        // an exact asset cannot be set, LayoutUtils supplies one for the screen resolution
        // instead.
        DisplayMetrics metrics = Utils.getDisplayMetrics(splashActivity);
        final int mWidthD = metrics.widthPixels;
        final int mHeightD = metrics.heightPixels;
        Drawable d;
        StringBuilder strBackground = new StringBuilder("android_assets/images/title_background_");
        strBackground.append(mWidthD).append("x").append(mHeightD);
        StringBuilder strBackgroundLayer3 = new StringBuilder("android_assets/images/title_background_bottom_");
        strBackgroundLayer3.append(mWidthD).append("x").append(mHeightD);
        APGLog.d("Screen resolution " + strBackgroundLayer3.toString());
        if (Utils.isTabletDevice(splashActivity)) {
            strBackground.append("_tablet").append(".png");
            strBackgroundLayer3.append("_tablet").append(".png");
        } else {
            strBackground.append("_phone").append(".png");
            strBackgroundLayer3.append("_phone").append(".png");
        }
        //Setup view
        d = Utils.getDrawableFromAsset(splashActivity, strBackground.toString());
        if (!Utils.setBackgroundDrawable(layoutSplash, d)) {
            d = LayoutUtils.getDrawableFromAssetForScreenRes(splashActivity, mWidthD, mHeightD,
                    splashActivity.isTablet(), "title_background_", ".png");
            Utils.setBackgroundDrawable(layoutSplash, d);
        }
        d = Utils.getDrawableFromAsset(splashActivity, strBackgroundLayer3.toString());
        if (Utils.setBackgroundDrawable(mRlaLayer3, d)) {
            // The bottom layer fills the width and keeps the bitmap's aspect ratio; a 1080x300
            // bitmap on a 720 px wide screen gets 300*720/1080 = 200 px. Multiplying before
            // dividing keeps integer precision.
            Bitmap bitmap3 = ((BitmapDrawable) d).getBitmap();
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (bitmap3.getHeight() * mWidthD) / bitmap3.getWidth());
            rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mRlaLayer3.setLayoutParams(rLayoutParams);
        } else {
            d = LayoutUtils.adjustBottomHomeScreen(splashActivity, mWidthD, mHeightD,
                    splashActivity.isTablet(), "title_background_bottom_", ".png", mRlaLayer3);
            Utils.setBackgroundDrawable(mRlaLayer3, d);
        }
    }

    private void goToLockScreen(AppActivity splashActivity) {
        splashActivity.finish();
        IntentManager.startActivity(splashActivity, AcLockScreen.class, null, null);
    }


    private void goToTitleCoverScreen(AppActivity splashActivity) {
        Intent intent = new Intent(splashActivity, AcTitleCoversView.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing title covers activity to the front instead
        // of stacking a second one, and the extra asks it to show the location alert.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("NEEDS_TO_SHOW_LOCATION_ALERT", true);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

    private void addOrUpdateInternalIssues(AppActivity splashActivity) throws DatabaseException {
        ArrayList<EnPublicationIssue> internalIssuesList = new ArrayList<EnPublicationIssue>();
        if (internalIssuesList.size() > 0) {
            try {
                BuPublicationIssue.saveIssuesListToDatabase(internalIssuesList, splashActivity);
                pm.saveBoolean("KEY_INTERNAL_ISSUE_ADDED", true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Fetch s 3 keys boolean.
     *
     * @param context             the context
     * @param strTargetPublication the str target publication
     * @param strPassword         the str password
     * @return the boolean
     */
    public boolean fetchS3Keys(Context context, String strTargetPublication, String strPassword) {
        // Builds the key request from the read-keys address plus language, an empty location, the
        // old and current device ids, publication, client version and password. The reply is
        // expected as two lines, access key then secret key. Returns true once both are saved and
        // S3ReadKeysFetched is set.
        boolean result = true;
        PreferenceManager preferenceManager = new PreferenceManager(context);
        StringBuilder serverURL = new StringBuilder(NetServices.serverReadKeysURL(context));
        serverURL.append("?lang=").append(context.getString(R.string.languageID));
        serverURL.append("&location=");
        serverURL.append("&udid=").append(Utils.getOldUniqueIdentifier(context));
        serverURL.append("&pdid=").append(preferenceManager.getString("udid", ""));
        serverURL.append("&publication=").append(strTargetPublication);
        serverURL.append("&cv=").append(Utils.getClientVersion(context));
        serverURL.append("&pwd=").append(strPassword);

        // The password value is replaced with *** in the logged URL.
        APGLog.d("fetchS3Keys url " + serverURL.toString().replace("&pwd=" + strPassword, "&pwd=***"));

        NetServices netService = new NetServices();
        // The appended space lands on the last line and is removed by trim: for "k\ns" the second
        // line "s " is saved as "s". A one-line reply saves the first line, then fails at lines[1]
        // and returns false without setting the fetched flag.
        String data = netService.fetchS3KeysFromServer(serverURL.toString()) + " ";
        APGLog.d("fetchS3Keys length " + data.length());
        if (StringUtils.isBlank(data)) {
            result = false;
            APGLog.d("fetchS3Keys data blank return false");
        } else {
            try {
                String[] lines = data.split("\n");
                APGLog.d("fetchS3Keys " + "the server should return two strings, seperated by /\n" + " lines.length " + lines.length);
                preferenceManager.saveString("serverReadAccessKey", lines[0]);
                preferenceManager.saveString("serverReadSecretAccessKey", lines[1].trim());
                preferenceManager.saveBoolean("S3ReadKeysFetched", true);
            } catch (Exception e) {
                APGLog.d("fetchS3Keys return false");
                e.printStackTrace();
                return false;
            }
            APGLog.d("fetchS3Keys return true");
        }
        return result;
    }

    /**
     * Run automatic login.
     *
     * @param splashActivity the splash activity
     */
    public void runAutomaticLogin(final AppActivity splashActivity) {
        // Replaces any earlier wait dialog before showing a new one, then checks the stored
        // passcode in CheckPasscodeAsyncTask. It is called from the splash thread and again from
        // dialog buttons when a login attempt is retried.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = ProgressDialog.show(splashActivity, null, splashActivity.getString(R.string.msgPleaseWait));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new CheckPasscodeAsyncTask(splashActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else {
            new CheckPasscodeAsyncTask(splashActivity).execute(0);
        }
    }

    /**
     * Shows a non-cancelable error whose OK starts another automatic login, so a failing passcode
     * keeps cycling between this dialog and a new attempt.
     */
    private void showMessage(String mess, final AppActivity splashActivity) {
        Dialog dialog = new AlertDialog.Builder(splashActivity)
                .setMessage(mess)
                .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        runAutomaticLogin(splashActivity);
                    }
                }).create();
        dialog.setCancelable(false);
        if (!splashActivity.isFinishing()) {
            APGLog.d("Dev", "show dialog 0");
            dialog.show();
        }
    }

    /**
     * Clears the landing URLs and the stored subscription credentials first, so a failed attempt
     * leaves none saved. Blank login or password returns false with no request, and a value
     * failing the format check sets the format error message instead. On a server "yes" the
     * credentials are stored and true is returned. It runs on the passcode task's background
     * thread and writes the shared fields message, landingPageURL and urlOpen.
     */
    public boolean doSubscriberLoginForLogin(String login, String password, String publicationID, AppActivity splashActivity) {
        boolean result = false;
        APGLog.d("doSubscriberLoginForLogin");
        landingPageURL = null;
        urlOpen = null;
        splashActivity.getPreferenceManager().saveString("appState_subscriptionLogin", "");
        splashActivity.getPreferenceManager().saveString("appState_subscriptionPassword", "");
        if (!StringUtils.isBlank(login) && !StringUtils.isBlank(password)) {
            if (Utils.checkSubscriptionLoginPassword(login) && Utils.checkSubscriptionLoginPassword(password)) {
                if (getServerInfoForSubscriptionLogin(login, password, publicationID, splashActivity)) {
                    result = true;
                    splashActivity.getPreferenceManager().saveString("appState_subscriptionLogin", login);
                    splashActivity.getPreferenceManager().saveString("appState_subscriptionPassword", password);
                }
                if (StringUtils.isNotBlank(landingPageURL)) {
                    boolean isDebugMode = (0 != (splashActivity.getBaseContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
                    if (splashActivity.getPreferenceManager().getBoolean("LOCAL_TEST", false) && isDebugMode) {
                        if (landingPageURL.contains("/padcloud/landingpage")) {
                            landingPageURL = landingPageURL.substring(landingPageURL.indexOf("/padcloud/landingpage"));
                            landingPageURL = BuGlobals.getInstance(splashActivity).serverAPI() + landingPageURL;
                        }
                    }
                    String urlWithParams;
                    if (landingPageURL.contains("?")) {
                        urlWithParams = landingPageURL + "&";
                    } else {
                        urlWithParams = landingPageURL + "?";
                    }
                    urlOpen = urlWithParams + "lang="
                            + splashActivity.getString(R.string.languageID) + "&pdid="
                            + splashActivity.getPreferenceManager().getString("udid", "")
                            + "&publication=" + publicationID + "&platform="
                            + Utils.getHardwarePlatform() + "&cv="
                            + Utils.getClientVersion(splashActivity);
                }
            } else {
                APGLog.d("str_subscriptionInputFormatError");
                message = splashActivity.getString(R.string.subscriptionInputFormatError);
            }
        }
        return result;
    }

    private boolean getServerInfoForSubscriptionLogin(String login, String password, String publicationID, AppActivity splashActivity) {
        StringBuilder serverURL = new StringBuilder();
        serverURL.append(BuGlobals.getInstance(splashActivity).subcriptionLoginCheckURL());
        serverURL.append("?lang=").append(splashActivity.getString(R.string.languageID));
        serverURL.append("&pdid=").append(splashActivity.getPreferenceManager().getString("udid", ""));
        serverURL.append("&publication=").append(publicationID);
        serverURL.append("&platform=").append(Utils.getHardwarePlatform());
        serverURL.append("&cv=").append(Utils.getClientVersion(splashActivity));
        serverURL.append("&subscrlogin=").append(login);
        serverURL.append("&subscrpassword=").append(password);

        APGLog.d(getClass(), "getServerInfoForSubscriptionLogin request: "
                + serverURL.toString().replace("&subscrpassword=" + password, "&subscrpassword=***"));
        String statusResultString = null;
        try {
            statusResultString = BuManagement.Instance.getNetService().getSubscriberStatus(serverURL.toString());
        } catch (Exception e) {
            statusResultString = null;
        }
        APGLog.d(getClass(), "getServerInfoForSubscriptionLogin response: " + statusResultString);
        // The no-answer text stays in message only when the request failed; any reply clears it
        // before parsing.
        message = splashActivity.getString(R.string.subscriptionCheckNoAnswer);
        if (statusResultString == null) {
            return false;
        } else {
            message = null;
            landingPageURL = null;
            String[] resultLines = statusResultString.split("\n");
            if (resultLines.length > 1 && resultLines[1].length() > 0) {
                message = resultLines[1];
            }
            // The length test keeps substring from failing on first lines of four characters or
            // fewer, so a bare "url:" sets no address.
            if ((resultLines[0].length() > 4) && ("url:".equals(resultLines[0].substring(0, 4)))) {
                landingPageURL = resultLines[0].substring(4).trim();
            }
            return ("yes".equals(resultLines[0].trim()));
        }
    }

    /**
     * Goto ac landing page url.
     *
     * @param url             the url
     * @param _splashActivity the splash activity
     */
    public void gotoAcLandingPageURL(String url, AppActivity _splashActivity) {
        // Opens the web page activity with the address under "pageURL" and finishes the splash
        // activity.
        Bundle bun = new Bundle();
        bun.putString("pageURL", url);
        IntentManager.startActivity(_splashActivity, AcWebViewPageURL.class, bun, null);
        _splashActivity.finish();
    }

    /**
     * First task of the start sequence, run by executeAppStartAsyncTask and by the retry handler.
     * The server config is requested only when HIERARCHY_UI_MODE is still unset (-1),
     * IS_UPDATE_LOCK_SCREEN_SERVER is false and there is a connection; the waiting dialog gets
     * connectionTimeOutHandler so a timeout can cancel this task.
     */
    private class AppStartAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private AppActivity _splashActivity;
        private String strResult = null;
        private boolean isRequestServerConfig = false;
        private PreferenceManager preferenceManager;

        public AppStartAsyncTask(AppActivity appActivity) {
            _splashActivity = appActivity;
        }

        @Override
        protected void onPreExecute() {
            // Layout and backgrounds are set here on the UI thread, since the two view fields must
            // exist before refreshInterfaceForOrientation uses them.
            _splashActivity.setContentView(R.layout.ac_splash);
            layoutSplash = (RelativeLayout) _splashActivity.findViewById(R.id.layout_splash);
            mRlaLayer3 = (RelativeLayout) _splashActivity.findViewById(R.id.layer_3_view);
            refreshInterfaceForOrientation(_splashActivity);

            preferenceManager = new PreferenceManager(_splashActivity);
            if (preferenceManager.getInt("HIERARCHY_UI_MODE", -1) == -1
                    && !preferenceManager.getBoolean("IS_UPDATE_LOCK_SCREEN_SERVER", false)) {
                if (NetworkUtils.hasInternetConnection(_splashActivity)) {
                    isRequestServerConfig = true;
                    _splashActivity.showReceiveSubcliberConfigDialog(connectionTimeOutHandler);
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            // Records the launching activity's class name as ACTIVITY_MAIN; a lookup failure is
            // only logged.
            PackageManager pckManager = _splashActivity.getPackageManager();
            try {
                ActivityInfo activityInfo = pckManager.getActivityInfo(_splashActivity.getComponentName(), 0);
                preferenceManager.saveString("ACTIVITY_MAIN", activityInfo.name);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (isRequestServerConfig) {
                strResult = Utils.getSubcriberConfigAPI(_splashActivity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Both dialogs are dismissed before deciding. Applying the config may set
            // HIERARCHY_UI_MODE, so the same test is repeated: if the mode is still unset and
            // there is no connection, the error dialog offers a retry, otherwise appStart
            // continues.
            APGLog.d("AppStartAsyncTask getSubcriberConfigAPI strResult " + strResult);
            _splashActivity.dismissReceiveSubcliberConfigDialog();
            _splashActivity.dismissConnectionErrorDialog();
            if ((strResult != null) && !strResult.isEmpty()) {
                applySubsriberServerConfigForClient(strResult);
            }
            if (preferenceManager.getInt("HIERARCHY_UI_MODE", -1) == -1
                    && !preferenceManager.getBoolean("IS_UPDATE_LOCK_SCREEN_SERVER", false)) {
                if (!NetworkUtils.hasInternetConnection(_splashActivity)) {
                    _splashActivity.showConnectionErrorDialog(connectionErrorHandler);
                } else {
                    appStart(_splashActivity);
                }
            } else {
                appStart(_splashActivity);
            }

        }
    }

    /**
     * Logs in with the DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER value. doInBackground returns
     * -1 when it got as far as the server, or a string resource id describing why it stopped;
     * onPostExecute picks the next screen from loginSuccess and the two flags.
     */
    private class CheckPasscodeAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private AppActivity _splashActivity;
        private boolean loginSuccess;

        public CheckPasscodeAsyncTask(AppActivity appActivity) {
            _splashActivity = appActivity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            flagMessage = false;
            flagGotoURLPage = false;
            int returnResult = -1;
            String passcode = _splashActivity.getPreferenceManager().getString("DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER", "");
            // Without registration-code mode the passcode splits at its last "-": "abc-de-fgh"
            // gives login "abc-de" and password "fgh". A value with no dash, such as "abcd", gives
            // password "abcd" and login "" because max(0, 4-4-1) is 0, which then fails the blank
            // check.
            String[] arr = passcode.split("-");
            String login = "", password = "";
            if (arr.length > 0) {
                password = arr[arr.length - 1];
                login = passcode.substring(0, Math.max(0, passcode.length() - password.length() - 1));
            }
            // In registration-code mode the code must be exactly 11 characters with "-" at index
            // 5: "12345-67890" gives login "12345" and password "67890"; anything else yields the
            // empty-field or format error resource.
            if (_splashActivity.getPreferenceManager().getBoolean("SUBSCRIBER_REGISTRATION_CODE", false)) {

                APGLog.d("passcode length " + passcode.length());
                if (StringUtils.isBlank(passcode)) {
                    returnResult = R.string.subscriptionCodeEmptyFieldsError;
                } else if ((passcode.length() != 11) || (!passcode.substring(5, 6).equals("-"))) {
                    returnResult = R.string.subscriptionCodeFormatError;
                } else {
                    login = passcode.substring(0, 5);
                    password = passcode.substring(6);
                }
            } else {
                if (StringUtils.isBlank(login) || StringUtils.isBlank(password)) {
                    returnResult = R.string.subscriptionLoginEmptyFieldsError;
                }
            }
            // Resource ids are positive, so -1 here means no error was found; only then is
            // connectivity checked and the login sent.
            if (returnResult == -1) {
                if (!NetworkUtils.hasInternetConnection(_splashActivity)) {
                    APGLog.d("no internet connection " + R.string.subscriptionLoginNoInternet);
                    returnResult = R.string.subscriptionLoginNoInternet;
                } else {
                    String publicationID = _splashActivity.getPreferenceManager().getString("KEY_PUBLICATION_ID", "");
                    loginSuccess = doSubscriberLoginForLogin(login, password, publicationID, _splashActivity);
                    if (StringUtils.isNotBlank(message)) {
                        flagMessage = true;
                    }
                    if (StringUtils.isNotBlank(urlOpen)) {
                        flagGotoURLPage = true;
                    }
                }
            }
            return returnResult;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            APGLog.d("Dev", "onPostExecute " + result);
            // With a message to show, the next screen is chosen when its OK is pressed: landing
            // page first, then title covers on success, else another automatic login. Without a
            // message the same order applies at once, and a failure with an error resource shows
            // it through showMessage.
            if (flagMessage) {
                new AlertDialog.Builder(_splashActivity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(R.string.buttonOK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (flagGotoURLPage) {
                                            gotoAcLandingPageURL(urlOpen, _splashActivity);
                                        } else if (loginSuccess) {
                                            goToTitleCoverScreen(_splashActivity);
                                        } else {
                                            runAutomaticLogin(_splashActivity);
                                        }
                                    }
                                }).show();
            } else {
                if (flagGotoURLPage) {
                    gotoAcLandingPageURL(urlOpen, _splashActivity);
                } else if (loginSuccess) {
                    goToTitleCoverScreen(_splashActivity);
                } else {
                    APGLog.d("Dev", "result " + result);
                    if (result != -1)
                        showMessage(_splashActivity.getString(result), _splashActivity);
                }
            }
            // The wait dialog is dismissed on every path, after any new screen or dialog has been
            // started.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Loads the subscriber config in the background, applies it when the reply is non-empty and
     * then starts the splash thread, so the config is stored before routing reads
     * LOCK_SCREEN_SERVER.
     */
    private class LoadSubscriberConfigAPIAsyncTask extends AsyncTask<Void, String, String> {
        private AppActivity splashActivity;

        public LoadSubscriberConfigAPIAsyncTask(AppActivity appActivity) {
            splashActivity = appActivity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... voids) {
            return Utils.getSubcriberConfigAPI(splashActivity);
        }

        @Override
        protected void onPostExecute(String result) {
            APGLog.d("LoadSubscriberConfigAPIAsyncTask onPostExecute result " + result);
            if (!result.isEmpty()) {
                applySubsriberServerConfigForClient(result);
            }
            runSplashThread(splashActivity);
        }
    }

    /**
     * doInBackground result codes: 1 means no connection, 2 means the redirect check failed or
     * threw, -1 means the redirect addresses were stored.
     */
    private class CheckRedirectUrlAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        private AppActivity splashActivity;

        public CheckRedirectUrlAsyncTask(AppActivity appActivity) {
            splashActivity = appActivity;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int result = -1;
            if (!NetworkUtils.hasInternetConnection(splashActivity)) {
                result = 1;
            } else {
                // The publication id comes from the singleton's preferences rather than from this
                // task's activity.
                String publicationID = pm.getString("KEY_PUBLICATION_ID", "");
                try {
                    if (!checkServerRedirectForPublicationID(publicationID, splashActivity)) {
                        result = 2;
                    }
                } catch (Exception e) {
                    result = 2;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A failed redirect shows a dialog that finishes the activity. No connection shows a
            // dialog whose OK reruns appStart, which tries the redirect again since
            // SERVER_REDIRECT_CHECKED is still false. Success goes on to the subscriber config
            // load.
            if (result == 2) {
                Dialog dialog = new AlertDialog.Builder(splashActivity)
                        .setMessage(splashActivity.getString(R.string.subscriptionCheckNoAnswer))
                        .setPositiveButton(R.string.buttonOK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        splashActivity.finish();
                                    }
                                }).create();
                if (!splashActivity.isFinishing()) {
                    APGLog.d("Dev", "show dialog 0");
                    dialog.show();
                }
            } else if (result == 1) {
                Dialog dialog = new AlertDialog.Builder(splashActivity)
                        .setMessage(splashActivity.getString(R.string.subscriptionLoginNoInternet))
                        .setPositiveButton(R.string.buttonOK,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        appStart(splashActivity);
                                    }
                                }).create();
                if (!splashActivity.isFinishing()) {
                    APGLog.d("Dev", "show dialog 1");
                    dialog.show();
                }
            } else {
                executeLoadSubscriberConfigAPIAsyncTask(splashActivity);
            }
        }
    }

    // Start a background task to request a registration token for push notifications.
    private void registerInBackground(AppActivity _splashActivity) {
        // Does nothing when GCM_SENDER_ID is empty. The loop body runs once, since backOff goes
        // from 0 to 1 on the first pass. The id is stored only when the backend accepts it, so
        // after a rejection nothing is stored and a later start can register again; each pass ends
        // with a one second pause.
        final AppActivity context = _splashActivity;
        mRegisterTask = new AsyncTask<Void, Void, Void>() {
            final long timeSleep = 1000;

            @Override
            protected Void doInBackground(Void... params) {
                String senderId = pm.getString("GCM_SENDER_ID", "");
                if (!senderId.isEmpty()) {
                    int backOff = 0;
                    while (backOff < 1) {
                        backOff++;
                        try {
                            if (gcm == null) {
                                gcm = GoogleCloudMessaging.getInstance(context);
                            }
                            // register waits on the network, which is why it runs in
                            // doInBackground; an IOException is logged and the pass ends without
                            // storing anything.
                            regid = gcm.register(senderId);
                            APGLog.d("Device registered, registration ID=" + regid);
                            boolean success = sendRegistrationIdToBackend(regid, context);
                            if (success) {
                                storeRegistrationId(context, regid);
                            }
                        } catch (IOException ex) {
                            APGLog.d("Error :" + ex.getMessage());
                        }
                        try {
                            Thread.sleep(timeSleep);
                        } catch (InterruptedException e) {
                            APGLog.d("Error :" + e.getMessage());
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mRegisterTask = null;
            }
        };
        // Started with the default execute, unlike the other tasks here that use the thread pool.
        mRegisterTask.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        // The version code is saved with the id so getRegistrationId can discard the id after an
        // app update.
        final int appVersion = getAppVersion(context);
        APGLog.d("Saving regId on app version " + appVersion);
        pm.saveString("gcm_registration_id", regId);
        pm.saveInt("appVersion", appVersion);
    }

    /**
     * A NetworkException is logged and treated as not accepted, so nothing is stored.
     */
    private boolean sendRegistrationIdToBackend(String regId, AppActivity _splashActivity) {
        boolean result = false;
        try {
            result = BuManagement.Instance.getNetService().registerPushNotification(regId, _splashActivity);
        } catch (NetworkException ex) {
            APGLog.d("sendRegistrationIdToBackend error: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it does not, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices(AppActivity _splashActivity) {
        // Returns false in both failure cases, after showing the resolution dialog when the error
        // is one the user can fix.
        boolean result = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_splashActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, _splashActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                APGLog.d("This device is not supported.");
            }
            result = false;
        }
        return result;
    }

    private String getRegistrationId(Context context) {
        String registrationId = pm.getString("gcm_registration_id", "");
        if (registrationId.isEmpty()) {
            APGLog.d("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = pm.getInt("appVersion", Integer.MIN_VALUE);
        // A missing stored version reads as Integer.MIN_VALUE, which matches no positive version
        // code, so the stored id is discarded.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            APGLog.d("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads the versionCode of this package; a lookup failure is rethrown as a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Applies subsriber server config for client.
     *
     * @param serverJSONConfig the server json config
     */
    public void applySubsriberServerConfigForClient(String serverJSONConfig) {
        // Copies known keys from the server JSON into preferences. The first four are optional and
        // each has its own catch, so a value of the wrong type skips only that key.
        // has_lock_screen and hardcoded_pass are always written, as false and "" when absent, so
        // {"headline_ui_type":2} stores HIERARCHY_UI_MODE 2 and clears the lock screen and default
        // passcode. Text that is not a JSON object writes nothing.
        try {
            JSONObject subscriberConfig = new JSONObject(serverJSONConfig);
            if (subscriberConfig.has("client_eventlog_wait_count")) {
                try {
                    pm.saveInt("client_eventlog_wait_count", subscriberConfig.getInt("client_eventlog_wait_count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (subscriberConfig.has("client_eventlog_wait_min")) {
                try {
                    pm.saveInt("client_eventlog_wait_min", subscriberConfig.getInt("client_eventlog_wait_min"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (subscriberConfig.has("client_eventlog_geo_enabled")) {
                try {
                    pm.saveBoolean("client_eventlog_geo_enabled", subscriberConfig.getBoolean("client_eventlog_geo_enabled"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (subscriberConfig.has("headline_ui_type")) {
                try {
                    pm.saveInt("HIERARCHY_UI_MODE", subscriberConfig.getInt("headline_ui_type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            pm.saveBoolean("LOCK_SCREEN_SERVER", subscriberConfig.optBoolean("has_lock_screen"));
            pm.saveString("DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER", subscriberConfig.optString("hardcoded_pass"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Execute AppStartAsyncTask
     *
     * @param _splashActivity the splash activity
     */
    public void executeAppStartAsyncTask(AppActivity _splashActivity) {
        // Entry point for the start sequence: stores the activity for the two handlers, then
        // starts AppStartAsyncTask on the thread pool where available.
        _activity = _splashActivity;
        appStartAsyncTask = new AppStartAsyncTask(_splashActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appStartAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else {
            appStartAsyncTask.execute(0);
        }
    }

    /**
     * Issue downloaded URL
     *
     * @return URL
     */
    public String serverPUTIssueDownloadedURL() {
        return pm.getString("SERVER_API", "") + ISSUE_DOWNLOADED;
    }

    /**
     * Get Feeds list URL
     *
     * @return URL
     */
    public String getFeedsURL() {
        return pm.getString("SERVER_API", "") + FEEDS_LIST;
    }

    /**
     * The enum Tap area target type.
     */
    public enum TapAreaTargetType {
        /**
         * Animation only tap area target type.
         */
        TapAreaTargetType_AnimationOnly,
        /**
         * Page tap area target type.
         */
        TapAreaTargetType_Page,
        /**
         * Web url internally tap area target type.
         */
        TapAreaTargetType_WebURLInternally,
        /**
         * Web url externally tap area target type.
         */
        TapAreaTargetType_WebURLExternally,
        /**
         * Intern video fullscreen tap area target type.
         */
        TapAreaTargetType_InternVideoFullscreen,
        /**
         * Intern video in page tap area target type.
         */
        TapAreaTargetType_InternVideoInPage,
        /**
         * Extern video fullscreen tap area target type.
         */
        TapAreaTargetType_ExternVideoFullscreen,
        /**
         * Extern video in page tap area target type.
         */
        TapAreaTargetType_ExternVideoInPage,
        /**
         * Content table tap area target type.
         */
        TapAreaTargetType_ContentTable,
        /**
         * Videoframe tap area target type.
         */
        TapAreaTargetType_Videoframe,
        /**
         * Image gallery fullscreen tap area target type.
         */
        TapAreaTargetType_ImageGalleryFullscreen,
        /**
         * Image gallery frame tap area target type.
         */
        TapAreaTargetType_ImageGalleryFrame,
        /**
         * Image select tap area target type.
         */
        TapAreaTargetType_ImageSelect,
        /**
         * Social sharing tap area target type.
         */
        TapAreaTargetType_SocialSharing,
        /**
         * User registration tap area target type.
         */
        TapAreaTargetType_UserRegistration
    }

    public String serverPUTLogErrorURL() {
        return pm.getString("SERVER_API", "") + LOGEERRORS;
    }

    /**
     * Created while the singleton is constructed, so it is bound to that thread's looper. The
     * message data carries the id of the pressed button: "try again" reruns the whole start task
     * with the stored activity, "settings" opens the Wi-Fi settings.
     */
    private Handler connectionErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int select = data.getInt("KEY_CONNECTION_ERROR_SELECT");
            if (select == R.id.btn_try_again) {
                appStartAsyncTask = new AppStartAsyncTask(_activity);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    appStartAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                } else {
                    appStartAsyncTask.execute(0);
                }
            } else if (select == R.id.btn_settings) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                _activity.startActivity(intent);
            }
        }
    };

    /**
     * Fires when the config wait dialog times out. Cancelling with true keeps the task's
     * onPostExecute from running, so this handler takes its place: it dismisses both dialogs and,
     * using the same HIERARCHY_UI_MODE test, either shows the connection error dialog or continues
     * with appStart. Nothing happens if no start task exists.
     */
    private Handler connectionTimeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (appStartAsyncTask != null) {
                appStartAsyncTask.cancel(true);
                _activity.dismissReceiveSubcliberConfigDialog();
                _activity.dismissConnectionErrorDialog();
                PreferenceManager preferenceManager = new PreferenceManager(_activity);
                if (preferenceManager.getInt("HIERARCHY_UI_MODE", -1) == -1 &&
                        !preferenceManager.getBoolean("IS_UPDATE_LOCK_SCREEN_SERVER", false)) {
                    _activity.showConnectionErrorDialog(connectionErrorHandler);
                } else {
                    appStart(_activity);
                }

            }
        }
    };
}
