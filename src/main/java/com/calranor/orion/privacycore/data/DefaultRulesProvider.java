package com.calranor.orion.privacycore.data;

import android.content.Context;

import com.calranor.orion.privacycore.logger.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// The rules used offline or when they can't be downloaded: the asset named after the rules key
public class DefaultRulesProvider
{
    public static String GetRules(Context context, String key) {
        try (InputStream in = context.getAssets().open(key + ".json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.logError("GetRules: no default rules for " + key + ": " + e.getMessage());
            return "";
        }
    }
}
