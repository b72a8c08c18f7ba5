package com.belsano.helper.securepreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密存储的 SharedPreferences：值用 AES/CBC 加密（密钥由包名和 ANDROID_ID 派生），每次写入随机 IV，
 * 存为 Base64(IV + 密文)。
 */
public class SecurePreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences mPrefs;
    private final SecretKeySpec mKey;

    public SecurePreferences(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String seed = context.getPackageName()
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            mKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 无此键或无法解密时返回 defValue
     */
    public String getString(String key, String defValue) {
        String stored = mPrefs.getString(key, null);
        if (stored == null) {
            return defValue;
        }
        try {
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        String value = getString(key, null);
        return value == null ? defValue : Long.parseLong(value);
    }

    public Editor edit() {
        return new Editor(mPrefs.edit());
    }

    public class Editor {
        private final SharedPreferences.Editor mEditor;

        private Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public Editor putString(String key, String value) {
            try {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
                byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
                System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
                mEditor.putString(key, Base64.encodeToString(all, Base64.NO_WRAP));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Editor putLong(String key, long value) {
            return putString(key, String.valueOf(value));
        }

        public Editor remove(String key) {
            mEditor.remove(key);
            return this;
        }

        public boolean commit() {
            return mEditor.commit();
        }
    }
}
