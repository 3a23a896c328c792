package com.raltaren.core.business;

import android.content.Context;
import android.util.Base64;

import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Document encryption (AES). The app key is a random key kept in "app.key" in the internal publication folder,
 * encrypted with the password. Every encrypted file ("<name>.padcloud") has a random file key of its own, kept
 * encrypted with the app key and password in "<name>.key" in the issue folder; its content key is built from the
 * file name, the app key, the file key and the password (see cryptKey).
 */
public class BuEncryption {

    private static final String APP_KEY_FILE = "app.key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;

    /**
     * Makes a new random app key and stores it, encrypted with the password, in the publication folder.
     *
     * @return the key, or null when it could not be stored
     */
    public static byte[] generateAppKey(Context context, PreferenceManager pm, String password) {
        byte[] appKey = new byte[KEY_LENGTH];
        new SecureRandom().nextBytes(appKey);
        File file = appKeyFile(context, pm);
        try {
            file.getParentFile().mkdirs();
            writeEncrypted(appKey, file, password);
        } catch (IOException e) {
            APGLog.e("BuEncryption", "generateAppKey " + e.getMessage());
            return null;
        }
        return appKey;
    }

    /**
     * The app key from app.key, or null when there is none.
     */
    public static byte[] getAppKey(Context context, PreferenceManager pm, String password) throws IOException {
        File file = appKeyFile(context, pm);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        return readEncrypted(file, password);
    }

    /**
     * The file key of a file of the issue folder (made when the file was encrypted).
     */
    public static byte[] getFileKey(Context context, String password, String issueFolderPath, String fileName) throws IOException {
        File keyFile = new File(issueFolderPath, fileName + GlobalConstants.KEY_TYPE);
        if (!keyFile.exists()) {
            throw new IOException("no key for " + fileName);
        }
        return readEncrypted(keyFile, keyPassword(appKeyOf(context, password), password));
    }

    /**
     * The content key of an encrypted file: its plain name, then Base64 (DEFAULT) of the app key and of the file
     * key, then the password; the same string AcTitleCoversView builds to open an encrypted issue externally.
     */
    public static String cryptKey(String fileName, byte[] appKey, byte[] fileKey, String password) {
        return fileName + Base64.encodeToString(appKey == null ? new byte[0] : appKey, Base64.DEFAULT)
                + Base64.encodeToString(fileKey, Base64.DEFAULT) + password;
    }

    /**
     * Encrypts plain into encrypted with a new file key, stored as "<plain name>.key" in the issue folder.
     */
    public static void encryptFile(Context context, byte[] appKey, String password, String issueFolderPath, File plain,
            File encrypted) throws IOException {
        byte[] fileKey = createFileKey(appKey, password, issueFolderPath, plain.getName());
        InputStream in = new FileInputStream(plain);
        try {
            encrypt(in, encrypted, cryptKey(plain.getName(), appKey, fileKey, password));
        } finally {
            in.close();
        }
    }

    /**
     * Makes a new random file key for the file of the issue folder and stores it as "<fileName>.key".
     */
    public static byte[] createFileKey(byte[] appKey, String password, String issueFolderPath, String fileName) throws IOException {
        byte[] fileKey = new byte[KEY_LENGTH];
        new SecureRandom().nextBytes(fileKey);
        writeEncrypted(fileKey, new File(issueFolderPath, fileName + GlobalConstants.KEY_TYPE), keyPassword(appKey, password));
        return fileKey;
    }

    /**
     * Writes what the stream gives into the file, encrypted with the content key.
     */
    public static void encrypt(InputStream in, File encrypted, String cryptKey) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        OutputStream out = new FileOutputStream(encrypted);
        try {
            out.write(iv);
            CipherOutputStream cipherOut = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, cryptKey, iv));
            copy(in, cipherOut);
            cipherOut.close();
        } finally {
            out.close();
        }
    }

    /**
     * A stream of the plain content of an encrypted file.
     */
    public static InputStream decrypt(File encrypted, String cryptKey) throws IOException {
        InputStream in = new FileInputStream(encrypted);
        byte[] iv = new byte[IV_LENGTH];
        if (in.read(iv) != IV_LENGTH) {
            in.close();
            throw new IOException("not an encrypted file: " + encrypted);
        }
        return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, cryptKey, iv));
    }

    /**
     * The plain content of an encrypted file of the issue folder, decrypted with its file key (kept under pwd1) and
     * the app key (content key ending in pwd2).
     */
    public static byte[] decryptFile(Context context, byte[] appKey, String pwd1, String pwd2, String issueFolderPath, String plainName)
            throws IOException {
        byte[] fileKey = getFileKey(context, pwd1, issueFolderPath, plainName);
        return readEncrypted(new File(issueFolderPath, plainName + GlobalConstants.PAD_CLOUD_TYPE),
                cryptKey(plainName, appKey, fileKey, pwd2));
    }

    /** Writes the rest of in into file, replacing what it held. */
    static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            out.close();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[GlobalConstants.IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static File appKeyFile(Context context, PreferenceManager pm) {
        return new File(Utils.getPublicationFolderInInternal(context, pm.getString("KEY_PUBLICATION_FOLDER", "")), APP_KEY_FILE);
    }

    private static byte[] appKeyOf(Context context, String password) throws IOException {
        return getAppKey(context, new PreferenceManager(context), password);
    }

    private static String keyPassword(byte[] appKey, String password) {
        return Base64.encodeToString(appKey == null ? new byte[0] : appKey, Base64.NO_WRAP) + password;
    }

    private static void writeEncrypted(byte[] data, File file, String password) throws IOException {
        encrypt(new ByteArrayInputStream(data), file, password);
    }

    private static byte[] readEncrypted(File file, String password) throws IOException {
        InputStream in = decrypt(file, password);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
