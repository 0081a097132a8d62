package com.ixmelia.raldafen.power.location;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixmelia.raldafen.power.json.PlaceResult;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * City search for the manual weather location: a YQL query of Yahoo's geo.places by the typed
 * text, answered as JSON.
 */
public class LocationUtil {
    private static final String TAG = "LocationUtil";
    private static final String YQL_URL = "http://query.yahooapis.com/v1/public/yql";

    public interface FoundLocationListener {
        /**
         * @param placeResult the matching places, or null when nothing matches
         */
        void onSuccessResult(PlaceResult placeResult);
    }

    /**
     * Searches the places whose name matches the query. Runs on the calling thread (it blocks on
     * the network) and calls the listener before it returns; an empty query asks nothing, and a
     * failed search is logged and calls nothing.
     */
    public static void findLocationsAutocomplete(String query, FoundLocationListener listener) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // the query goes inside a quoted YQL string, so it must hold no quotes itself
        String yql = "select * from geo.places where text=\"" + query.replace("\"", "") + "\"";
        HttpUrl url = HttpUrl.parse(YQL_URL).newBuilder()
                .addQueryParameter("q", yql)
                .addQueryParameter("format", "json")
                .build();
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("City search answered " + response.code());
            }
            // {"query": {"count": 2, "results": {"place": [...]}}}; results is null without matches
            JsonElement results = JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("query").get("results");
            PlaceResult placeResult = null;
            if (results != null && !results.isJsonNull()) {
                placeResult = new Gson().fromJson(results, PlaceResult.class);
            }
            listener.onSuccessResult(placeResult);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred during searching locations: " + e);
        }
    }
}
