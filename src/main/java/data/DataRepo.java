/*
 * Fetches the VOD host's kinds list with the account's headers, turns each entry of data.data_list
 * into a VodKind, and stores them through VodTagDBMgr. The call waits for the HTTP reply in the
 * caller's thread. KindHelper is then initialised from the stored kinds, whether or not the fetch
 * worked.
 */
package data;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodKind;
import com.prinolix.helpers.KindHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import account.AccountClient;

/**
 * The data that the app loads after login: the top-level kinds of the VOD host.
 */
public class DataRepo {
    private static final DataRepo INSTANCE = new DataRepo();

    public static DataRepo instance() {
        return INSTANCE;
    }

    /**
     * Stores the server's kinds, then builds the kind caches from the stored kinds. When the
     * server can't be reached, the kinds stored before are used.
     */
    public void loadKinds(Context context) {
        try {
            String reply = AccountClient.httpGet(HostUtil.Ins().getCurVodHost() + "/api/kinds",
                    AccountClient.instance().getHeaders(context, false));
            JsonArray list = JsonHelper.getAsArray(
                    JsonHelper.getAsObject(JsonHelper.getAsObject(reply), "data"), "data_list");
            List<VodKind> kinds = new ArrayList<>();
            // A reply without data.data_list leaves kinds empty, and that empty list is still
            // saved.
            if (list != null) {
                for (JsonElement e : list) {
                    // Each element must be a JSON object. Anything else throws
                    // IllegalStateException, which is not caught here, so nothing is saved and
                    // KindHelper is not initialised.
                    JsonObject item = e.getAsJsonObject();
                    VodKind kind = new VodKind();
                    kind.setTypeId(JsonHelper.getAsString(item, "type_id"));
                    kind.setName(JsonHelper.getAsString(item, "type_name"));
                    kind.setClasses(JsonHelper.getAsString(item, "classes"));
                    kind.setClassTrans(JsonHelper.getAsString(item, "class_trans"));
                    kind.setAreas(JsonHelper.getAsString(item, "areas"));
                    kind.setAreaTrans(JsonHelper.getAsString(item, "area_trans"));
                    kind.setLangs(JsonHelper.getAsString(item, "langs"));
                    kind.setLangTrans(JsonHelper.getAsString(item, "lang_trans"));
                    kinds.add(kind);
                }
            }
            VodTagDBMgr.Ins().saveKinds(kinds);
        } catch (IOException e) {
            // Only IOException is handled here; the kinds stored earlier stay in place.
            MLog.e("DataRepo", "kinds not loaded: " + e);
        }
        KindHelper.Ins().init(context);
    }
}
