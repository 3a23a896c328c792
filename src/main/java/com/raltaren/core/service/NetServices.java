package com.raltaren.core.service;

import android.content.Context;

import com.raltaren.core.R;
import com.raltaren.core.business.BuGlobals;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.kloon.android.core.exceptions.NetworkException;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * The plain-text calls to the publisher API: GET requests whose parameters are in the URL, and POST requests whose
 * parameters are form fields. Each answer is the response body as text.
 */
public class NetServices {

    private static final int TIMEOUT = 30000;

    /**
     * The redirect check for the publication: /check_server_redirect?publication&lang&pdid&platform&cv.
     *
     * @param publicationID the publication id
     * @param context       the context
     * @return the url
     */
    public static String createRequestStringForURLServerRedirectForPublicationID(String publicationID, Context context) {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        StringBuilder url = new StringBuilder(BuGlobals.getInstance(context).serverRedirectCheckURL());
        url.append("?publication=").append(encode(publicationID));
        url.append("&lang=").append(context.getString(R.string.languageID));
        url.append("&pdid=").append(encode(preferenceManager.getString("udid", "")));
        url.append("&platform=").append(Utils.getHardwarePlatform());
        url.append("&cv=").append(encode(Utils.getClientVersion(context)));
        return url.toString();
    }

    /**
     * The url of the S3 read keys (/getkeys).
     *
     * @param context the context
     * @return the url
     */
    public static String serverReadKeysURL(Context context) {
        return BuGlobals.getInstance(context).serverReadKeysURL();
    }

    /**
     * Gets the answer of a subscriber request (GET).
     *
     * @param url the request with its parameters
     * @return the answer, or null when there is none
     */
    public String getSubscriberStatus(String url) {
        try {
            return request(url, null);
        } catch (IOException e) {
            APGLog.d("getSubscriberStatus error: " + e);
            return null;
        }
    }

    /**
     * Fetches the S3 read keys (GET): the server returns the access key and the secret key on two lines.
     *
     * @param url the request with its parameters
     * @return the answer, or "" when there is none
     */
    public String fetchS3KeysFromServer(String url) {
        try {
            return request(url, null);
        } catch (IOException e) {
            APGLog.d("fetchS3KeysFromServer error: " + e);
            return "";
        }
    }

    /**
     * Registers the device's push token: POST /register_push_token with token, lang, pdid, publication, platform and
     * cv.
     *
     * @param regId   the push registration id
     * @param context the context
     * @return true when the server answers "yes"
     * @throws NetworkException when the server cannot be reached
     */
    public boolean registerPushNotification(String regId, Context context) throws NetworkException {
        PreferenceManager preferenceManager = new PreferenceManager(context);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("token", regId);
        fields.put("lang", context.getString(R.string.languageID));
        fields.put("pdid", preferenceManager.getString("udid", ""));
        fields.put("publication", preferenceManager.getString("KEY_PUBLICATION_ID", ""));
        fields.put("platform", Utils.getHardwarePlatform());
        fields.put("cv", Utils.getClientVersion(context));
        try {
            return "yes".equals(request(BuGlobals.getInstance(context).serverRegisterPushTokenURL(), fields).trim());
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * Sends the fields as a form (POST).
     *
     * @param url    the url
     * @param fields the form fields
     * @return the answer, or null when there is none
     */
    public String postToServer(String url, Map<String, String> fields) {
        try {
            return request(url, fields);
        } catch (IOException e) {
            APGLog.d("postToServer error: " + e);
            return null;
        }
    }

    /** GET when fields is null, else POST of the form fields; any status other than 200 is an error. */
    private static String request(String url, Map<String, String> fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (fields != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(encode(field.getKey())).append('=').append(encode(field.getValue()));
                }
                byte[] body = form.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url.replaceFirst("\\?.*", ""));
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, read);
                }
                return answer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
