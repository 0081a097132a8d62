/*
 * Parses a JSON list of WatchModel from a string resource with Gson into a static list.
 * getWatchModel builds models for a given screen size from that list. getInstance or init must run
 * before getWatchModel or the static lookups are used.
 */
package com.ixmelia.raldafen.power.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmelia.raldafen.power.R;

import java.lang.reflect.Type;
import java.util.List;

public class WatchModelUtil {

    private static WatchModelUtil instance;
    private static String gsonWatchModels;

    private static List<WatchModel> watchModels;

    private WatchModelUtil() {
        Type type = new TypeToken<List<WatchModel>>() {
        }.getType();
        watchModels = new Gson().fromJson(gsonWatchModels, type);
    }

    /**
     * Refreshes gsonWatchModels on every call, but only the first call parses it; later calls
     * return the cached instance.
     */
    public static WatchModelUtil getInstance(Context context) {
        gsonWatchModels = context.getString(R.string.watchModels);
        if (instance == null) {
            instance = new WatchModelUtil();
        }
        return instance;
    }

    /**
     * Needs a parsed, non-empty list. Since the returned model shares the map, putPosition on it
     * changes every model returned here.
     */
    public static WatchModel getWatchModel(float width, float height, boolean isRound) {
        // every model reuses the positions of the first configured model
        WatchModel firstModel = watchModels.get(0);
        return new WatchModel(width, height, isRound, firstModel.getPositions());
    }

    /**
     * A missing key yields a new zero offset, which is not stored in the map.
     */
    public static TranslatePosition getPosition(WatchModel watchModel, String key) {
        return watchModel.getPositions().containsKey(key) ? watchModel.getPositions().get(key) : new TranslatePosition(0f, 0f);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Stores the int offsets as floats and replaces any entry under the same key.
     */
    public void putPosition(WatchModel watchModel, String key, int translateX, int translateY) {
        watchModel.getPositions().put(key, new TranslatePosition(translateX, translateY));
    }
}
