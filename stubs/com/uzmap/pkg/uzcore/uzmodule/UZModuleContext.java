// Stand-in for the APICloud engine's UZModuleContext: one call of a module method,
// with the script's JSON arguments; its results go to the callback the host hands it.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    public interface Callback {
        void onResult(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onResult(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.onResult(false, ret, err, delete);
    }
}
