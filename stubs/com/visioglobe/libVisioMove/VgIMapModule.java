// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Keeps the bundle's places with the names, colours and icons the code sets. tapPlace(id) does what a visitor's tap
// on that place does: every place listener hears notifyPlaceSelected with the place's position.
public class VgIMapModule extends VgIModule {
    static class Place {
        final String id, layer;
        final VgPosition position;
        String name;
        VgColor color;
        VgPlaceIconDescriptor icon;

        Place(String id, String layer, String name, VgPosition position) { this.id = id; this.layer = layer; this.name = name; this.position = position; }
    }

    private final LinkedHashMap<String, Place> places = new LinkedHashMap<String, Place>();
    private final ArrayList<VgIPlaceListenerRefPtr> listeners = new ArrayList<VgIPlaceListenerRefPtr>();

    VgIMapModule(VgIApplication application) { super(application); }

    public boolean queryPlaceDescriptor(String id, VgPlaceDescriptor out) {
        Place p = places.get(id);
        if (p == null) return false;
        VgIViewPoint vp = new VgIViewPoint();
        vp.setMPosition(p.position);
        vp.setMPitch(-90);
        out.fill(vp, p.layer);
        return true;
    }

    public void queryAllPlaceIDs(VgStringVector out) {
        for (String id : places.keySet()) out.add(id);
    }

    public boolean getHeightRangeForLayer(String layerName, float[] floor, float[] roof) {
        VgLayer l = application.editEngine().editLayerManager().find(layerName);
        if (l == null) return false;
        floor[0] = l.floor;
        roof[0] = l.roof;
        return true;
    }

    public void addListener(VgIPlaceListenerRefPtr l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
    public void removeListener(VgIPlaceListenerRefPtr l) { listeners.remove(l); }

    public boolean setPlaceIcon(String id, VgPlaceIconDescriptor icon) {
        Place p = places.get(id);
        if (p != null) p.icon = new VgPlaceIconDescriptor(icon);
        return p != null;
    }

    public VgPlaceIconDescriptor getPlaceIcon(String id) { Place p = places.get(id); return p == null ? null : p.icon; }

    public boolean setPlaceName(String id, String name) {
        Place p = places.get(id);
        if (p != null) p.name = name;
        return p != null;
    }

    public boolean getPlaceName(String id, String[] out) {
        Place p = places.get(id);
        if (p != null) out[0] = p.name;
        return p != null;
    }

    public boolean setPlaceColor(String id, VgColor color) {
        Place p = places.get(id);
        if (p != null) p.color = color;
        return p != null;
    }

    public boolean resetPlaceColor(String id) { return setPlaceColor(id, null); }

    public VgColor getPlaceColor(String id) { Place p = places.get(id); return p == null ? null : p.color; }

    public boolean tapPlace(String id) {
        Place p = places.get(id);
        if (p == null) return false;
        for (VgIPlaceListenerRefPtr l : new ArrayList<VgIPlaceListenerRefPtr>(listeners)) {
            if (l.isValid()) l.get().notifyPlaceSelected(application, id, new VgPosition(p.position));
        }
        return true;
    }

    Place place(String id) { return places.get(id); }
    void addPlace(String id, String layer, String name, VgPosition position) { places.put(id, new Place(id, layer, name, position)); }
    void clear() { places.clear(); }

    void notifyLoaded() {
        for (VgIPlaceListenerRefPtr l : new ArrayList<VgIPlaceListenerRefPtr>(listeners)) {
            if (l.isValid()) l.get().notifyMapDatabaseLoaded(application);
        }
    }
}
