// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Map bundle format. loadConfiguration(configPath, secret, licenseUrl) reads the UTF-8 JSON file at configPath:
 * {
 *   "secret": 812913769,                                   optional: when present, the secret passed must equal it
 *   "layers": [ {"name": "L0", "floor": 0, "roof": 4}, ... ],
 *                                                          floors, lowest first; floor and roof heights in metres
 *   "places": [ {"id": "STA-A01", "layer": "L0", "x": 6.11810, "y": 46.23510, "name": "A01"}, ... ],
 *                                                          x longitude, y latitude (WGS84 degrees); name optional ("")
 *   "bounds": {"min": [x, y], "max": [x, y]},              optional: the dataset's extent; default the places'
 *                                                          extent widened by 0.0005 degrees on each side
 *   "camera": {"x": .., "y": .., "z": 150, "heading": 0, "pitch": -90}
 *                                                          optional: the start view; default 150 m above the
 *                                                          middle of the dataset, looking straight down
 * }
 * A place stands on its layer's floor height. At least one layer is needed; every place must name a known layer.
 * The licence URL is kept, not contacted. After a load the map module's place listeners hear notifyMapDatabaseLoaded.
 */
public class VgIDatabase {
    private final VgIApplication application;
    private VgIDatabaseDatasetDescriptorVector datasets = new VgIDatabaseDatasetDescriptorVector();
    private String licenseUrl;

    VgIDatabase(VgIApplication application) { this.application = application; }

    public boolean loadConfiguration(String configPath, long secret, String licenseUrl) {
        VgIEngine engine = application.editEngine();
        File file = new File(configPath == null ? "" : configPath);
        if (!file.isFile()) {
            engine.setError(VgErrorCode.eVgFileNotFound, "no map bundle at " + configPath);
            return false;
        }
        try {
            JSONObject root = new JSONObject(read(file));
            if (root.has("secret") && root.getLong("secret") != secret) {
                engine.setError(VgErrorCode.eVgInvalidLicense, "the secret code does not match the map bundle");
                return false;
            }
            JSONArray layers = root.getJSONArray("layers");
            if (layers.length() == 0) throw new JSONException("no layers");
            VgILayerManager layerManager = engine.editLayerManager();
            layerManager.clear();
            for (int i = 0; i < layers.length(); i++) {
                JSONObject l = layers.getJSONObject(i);
                layerManager.add(new VgLayer(l.getString("name"), (float) l.getDouble("floor"), (float) l.getDouble("roof")));
            }
            VgIMapModule map = libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map"));
            map.clear();
            JSONArray places = root.optJSONArray("places");
            double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
            for (int i = 0; places != null && i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                VgLayer layer = layerManager.find(p.getString("layer"));
                if (layer == null) throw new JSONException("place " + p.getString("id") + " names an unknown layer");
                double x = p.getDouble("x"), y = p.getDouble("y");
                map.addPlace(p.getString("id"), layer.name, p.optString("name", ""), new VgPosition(x, y, layer.floor, VgSRSConstRefPtr.getNull()));
                box = new double[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
            }
            JSONObject bounds = root.optJSONObject("bounds");
            if (bounds != null) {
                JSONArray min = bounds.getJSONArray("min"), max = bounds.getJSONArray("max");
                box = new double[] { min.getDouble(0), min.getDouble(1), max.getDouble(0), max.getDouble(1) };
            } else if (box[0] <= box[2]) {
                box = new double[] { box[0] - 0.0005, box[1] - 0.0005, box[2] + 0.0005, box[3] + 0.0005 };
            } else {
                box = new double[] { 0, 0, 0, 0 };
            }
            datasets = new VgIDatabaseDatasetDescriptorVector();
            datasets.add(new VgIDatabaseDatasetDescriptor(new VgPosition(box[0], box[1], 0, VgSRSConstRefPtr.getNull()),
                    new VgPosition(box[2], box[3], 0, VgSRSConstRefPtr.getNull())));
            JSONObject camera = root.optJSONObject("camera");
            VgIViewPoint start = new VgIViewPoint();
            start.setMPosition(new VgPosition(camera != null && camera.has("x") ? camera.getDouble("x") : (box[0] + box[2]) / 2,
                    camera != null && camera.has("y") ? camera.getDouble("y") : (box[1] + box[3]) / 2,
                    camera != null ? camera.optDouble("z", 150) : 150, VgSRSConstRefPtr.getNull()));
            start.setMHeading(camera != null ? camera.optDouble("heading", 0) : 0);
            start.setMPitch(camera != null ? camera.optDouble("pitch", -90) : -90);
            engine.editCamera().setViewpoint(start);
            this.licenseUrl = licenseUrl;
            engine.setError(VgErrorCode.eVgNoError, "");
            map.notifyLoaded();
            return true;
        } catch (JSONException | IOException e) {
            unloadConfiguration();
            engine.setError(VgErrorCode.eVgInvalidConfiguration, e.getMessage());
            return false;
        }
    }

    public void unloadConfiguration() {
        application.editEngine().editLayerManager().clear();
        libVisioMove.castToIMapModule(application.editModuleManager().queryModule("Map")).clear();
        datasets = new VgIDatabaseDatasetDescriptorVector();
    }

    public boolean selectDataset(int index) { return index >= 0 && index < datasets.size(); }

    public VgIDatabaseDatasetDescriptorVector getDatasetDescriptors() { return datasets; }

    private static String read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }
}
