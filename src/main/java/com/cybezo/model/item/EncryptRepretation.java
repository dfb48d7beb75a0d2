/*
 * Stores an entity that pairs a file version key with an encoded password, and decrypts that
 * password with AES in CBC mode. decryptPassword turns the stored text back into standard Base64
 * and passes it to decrypt. decrypt uses a key from getKey and an IV from getIv, both chosen by
 * the same build and server test. Any failure returns an empty string instead of throwing.
 */
package com.cybezo.model.item;

import android.util.Base64;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.env.EnvManager;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Entity
public class EncryptRepretation {

    @PrimaryKey
    public String fileVersionKey;

    public String password;
    private static String KEY = "YOUR_AES_KEY_PLACEHOLDER";
    private static String IV = "S.|/GS`MwxQ\"n/8n";
    private static String PRODUCTION_KEY = "YOUR_PRODUCTION_AES_KEY_PLACEHOLDER";
    private static String PRODUCTION_IV = "/(?&ZdemqHl,ifE0";

    public String decryptPassword() {
        try {
            // Maps '-', '_' and '~' back to '+', '/' and '=' to give standard Base64; a null
            // password throws here, is caught, and yields empty.
            return decrypt(password.replace('-', '+').replace('_', '/').replace('~', '='), getKey());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");// 创建密码器
            // The IV always comes from getIv, whatever key the caller passes in.
            byte[] myIv = getIv().getBytes();
            IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(myIv, myIv.length));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getKey() {
        // A release build on a non-production server gets KEY; a debug build, or the production
        // server, gets PRODUCTION_KEY.
        return !AppDebug.isDebugBuild() && !EnvManager.instance.isProductionServer() ? KEY : PRODUCTION_KEY;
    }

    private static String getIv() {
        return !AppDebug.isDebugBuild() && !EnvManager.instance.isProductionServer() ? IV : PRODUCTION_IV;
    }

    public EncryptRepretation(String fileVersionKey, String password) {
        this.fileVersionKey = fileVersionKey;
        this.password = password;
    }

    public EncryptRepretation() {

    }
}
