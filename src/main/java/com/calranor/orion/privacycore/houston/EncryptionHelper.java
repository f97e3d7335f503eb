/*
 * Builds the encrypted JSON request bodies for account deletion, deletion cancellation and account
 * registration, plus the AES and Base64 helpers they use. Each Create method formats its seconds
 * timestamp as a GMT date string, XORs the secret with that string to get the AES key, serializes
 * the request fields to JSON, encrypts them in CTR mode under a fresh random 16-byte IV, and wraps
 * the Base64 IV and ciphertext in an outer JSON object beside the game id. All members are static
 * and keep no shared state, so calls need no particular order.
 */
package com.calranor.orion.privacycore.houston;

import android.util.Base64;

import com.calranor.orion.privacycore.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class EncryptionHelper
{
    /**
     * CTR makes AES a stream cipher, so no padding is added and the ciphertext has exactly as many
     * bytes as the UTF-8 plaintext; the IV must be 16 bytes, the AES block size.
     */
    private static final String CipherTransformation = "AES/CTR/NoPadding";
    private static final String CipherAlgorithm = "AES";

    /**
     * The key string is used byte for byte as the AES key, so it must be 16, 24 or 32 ASCII
     * characters or Cipher.init throws; characters outside ASCII are encoded as '?'. Returns raw
     * ciphertext, which callers Base64 encode.
     */
    public static byte[] Encrypt(byte[] iv, String key, String plainText) throws Exception
    {
        byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);
        byte[] plainTextBytes = plainText.getBytes(StandardCharsets.UTF_8);

        Cipher encryptionCipher = Cipher.getInstance(CipherTransformation);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, CipherAlgorithm);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        encryptionCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
        return encryptionCipher.doFinal(plainTextBytes);
    }

    /**
     * Reverses Encrypt given the same IV and key string; with CTR and no padding a wrong key
     * yields garbled text rather than an exception.
     */
    public static String Decrypt(byte[] iv, String key, byte[] cipherText) throws Exception
    {
        byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);

        Cipher decryptionCipher = Cipher.getInstance(CipherTransformation);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, CipherAlgorithm);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        decryptionCipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
        byte[] plainTextBytes = decryptionCipher.doFinal(cipherText);
        return new String(plainTextBytes, StandardCharsets.UTF_8);
    }

    /**
     * The result has the length of aStr, and bStr repeats cyclically when shorter: "AB" with "C"
     * gives 0x41^0x43 = 0x02 and 0x42^0x43 = 0x01. An empty bStr throws ArithmeticException from
     * the modulo unless aStr is empty too. XOR of two ASCII characters stays below 128, so the
     * result passes through the US_ASCII encoding in Encrypt unchanged.
     */
    public static String XorStrings(String aStr, String bStr) throws Exception
    {
        char[] a = aStr.toCharArray();
        char[] b = bStr.toCharArray();
        int lenA = a.length;
        int lenB = b.length;

        char[] c = new char[lenA];
        for (int i = 0; i < lenA; i++) {
            c[i] = (char) (a[i] ^ b[(i % lenB)]);
        }
        return new String(c);
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline, so it fits inside a JSON
     * string value.
     */
    public static String ToBase64(byte[] value)
    {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * Expects unwrapped Base64 like that produced by the ToBase64 overloads.
     */
    public static byte[] FromBase64(String value)
    {
        return Base64.decode(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String ToBase64(String value)
    {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String ConvertToRfc7231()
    {
        return ConvertToRfc7231(Calendar.getInstance().getTime());
    }

    /**
     * The GMT zone and Locale.ROOT keep the text independent of the device's zone and language,
     * which matters because the Create methods XOR this string into the key. A new
     * SimpleDateFormat per call avoids sharing that non-thread-safe class.
     */
    public static String ConvertToRfc7231(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ROOT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static String ConvertToRfc7231(long timestamp)
    {
        Logger.logVerbose("[EncryptionHelper] ConvertToRfc7231");

        // timestamp is in seconds; multiplying by 1000 gives the milliseconds Date expects, so 90
        // becomes 90000.
        return ConvertToRfc7231(new Date(timestamp * 1000));
    }

    public static String CreateHoustonDeleteAccountRequestPayload(
            int gameId, String secret, long timestamp, String appId, String idType, String id, boolean isTest,
            String gameProfileId, String[] gameParams, String helpshiftAccountId, String gameKitId)
            throws Exception
    {
        Logger.logVerbose("[EncryptionHelper] CreateHoustonDeleteAccountRequestPayload for [" + appId + "] " + idType + " = " + id);
        String date = ConvertToRfc7231(timestamp);
        Logger.logVerbose("[EncryptionHelper] date: " + date);

        // The key length equals the secret length, so the secret must be 16, 24 or 32 ASCII
        // characters for Encrypt to accept it.
        String key = XorStrings(secret, date);

        JSONObject data = new JSONObject();
        data.put("timestamp", timestamp);
        data.put("platform", "Google");

        JSONObject services = new JSONObject();

        JSONObject bi = new JSONObject();
        bi.put("appId", appId);
        bi.put("idType", idType);
        bi.put("id", id);
        // isTest is sent as the string "true" or "false", not as a JSON boolean.
        bi.put("isTest", isTest ? "true" : "false");
        services.put("bi", bi);

        // A null or empty profile id omits the whole game section, gameParams included.
        if (gameProfileId != null && !gameProfileId.isEmpty())
        {
            JSONObject game = new JSONObject();
            game.put("id", gameProfileId);
            if (gameParams != null)
            {
                // gameParams alternates key and value; stopping before length-1 drops an unpaired
                // last entry, so a 3-element array adds only the pair at 0 and 1. JSONObject.put
                // replaces an existing key, so a parameter named id overrides gameProfileId.
                for (int idx = 0; idx < gameParams.length-1; idx += 2)
                {
                    game.put(gameParams[idx], gameParams[idx + 1]);
                }
            }
            services.put("game", game);
        }

        // Only null is checked, so an empty helpshift id still adds this section.
        if (helpshiftAccountId != null)
        {
            JSONObject helpshift = new JSONObject();
            helpshift.put("id", helpshiftAccountId);
            services.put("helpshift", helpshift);
        }

        if (gameKitId != null && !gameKitId.isEmpty())
        {
            JSONObject sdk = new JSONObject();
            // The ads section reuses the bi id and pairs it with gameKitId under gaid.
            sdk.put("id", id);
            sdk.put("gaid", gameKitId);
            services.put("ads", sdk);
        }

        data.put("services", services);

        String dataJson = data.toString();
        Logger.logVerbose("[EncryptionHelper] dataJson: " + dataJson);

        // A fresh random IV per request keeps the CTR keystream from repeating when the same
        // secret and timestamp give the same key.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = Encrypt(iv, key, dataJson);

        String iv64 = ToBase64(iv);
        String cipherText64 = ToBase64(cipherText);

        // Only the data field is encrypted; gameId and platform stay readable, and iv must travel
        // with data for decryption.
        JSONObject payload = new JSONObject();
        payload.put("gameId", gameId);
        payload.put("iv", iv64);
        payload.put("data", cipherText64);
        payload.put("platform", "Google");

        return payload.toString();
    }

    public static String CreateHoustonCancelDeleteAccountRequestPayload(int gameId, String secret, long timestamp, String requestId)
            throws Exception
    {
        Logger.logVerbose("[EncryptionHelper] CreateHoustonCancelDeleteAccountRequestPayload for [" + gameId + "] requestId=" + requestId);
        String date = ConvertToRfc7231(timestamp);
        Logger.logVerbose("[EncryptionHelper] date: " + date);

        String key = XorStrings(secret, date);

        // The encrypted body holds only requestId, and the outer object carries no platform field.
        JSONObject data = new JSONObject();
        data.put("requestId", requestId);

        String dataJson = data.toString();
        Logger.logVerbose("[EncryptionHelper] dataJson: " + dataJson);

        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = Encrypt(iv, key, dataJson);

        String iv64 = ToBase64(iv);
        String cipherText64 = ToBase64(cipherText);

        JSONObject payload = new JSONObject();
        payload.put("gameId", gameId);
        payload.put("iv", iv64);
        payload.put("data", cipherText64);

        return payload.toString();
    }

    public static String CreateHoustonRegisterAccountRequestPayload(int gameId, String secret, long timestamp, String appId, String dnaId)
            throws Exception
    {
        Logger.logVerbose("[EncryptionHelper] CreateHoustonRegisterAccountRequestPayload for [" + gameId + "] appId=" + appId + " dnaId=" + dnaId);
        String date = ConvertToRfc7231(timestamp);
        Logger.logVerbose("[EncryptionHelper] date: " + date);

        String key = XorStrings(secret, date);

        // Here the timestamp goes inside the encrypted data, while platform sits in the outer
        // object next to gameId.
        JSONObject data = new JSONObject();
        data.put("appId", appId);
        data.put("dnaId", dnaId);
        data.put("timestamp", timestamp);

        String dataJson = data.toString();
        Logger.logVerbose("[EncryptionHelper] dataJson: " + dataJson);

        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = Encrypt(iv, key, dataJson);

        String iv64 = ToBase64(iv);
        String cipherText64 = ToBase64(cipherText);

        JSONObject payload = new JSONObject();
        payload.put("gameId", gameId);
        payload.put("platform", "Google");
        payload.put("iv", iv64);
        payload.put("data", cipherText64);

        return payload.toString();
    }
}
