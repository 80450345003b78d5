package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The maps a download server offers, read one after the other. The server answers with a JSON
 * array of {"name", "version", "licenseId", "secretCode", "url"} objects ("url" defaults to
 * "<server>/<name>.zip").
 */
public class MapDownloadList {

    public static class MapDownloadItem {
        public String name;
        public String version;
        public String licenseId;
        public long secretCode;
        public String url;
    }

    private ArrayList<MapDownloadItem> items = new ArrayList<MapDownloadItem>();
    private int position = 0;

    public MapDownloadList(String json, String serverUrl) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            MapDownloadItem item = new MapDownloadItem();
            item.name = o.getString("name");
            item.version = o.optString("version", "");
            item.licenseId = o.optString("licenseId", "");
            item.secretCode = o.optLong("secretCode", 0L);
            item.url = o.optString("url", serverUrl + "/" + item.name + ".zip");
            items.add(item);
        }
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean isAtEnd() {
        return position >= items.size();
    }

    public MapDownloadItem next() {
        return items.get(position++);
    }
}
