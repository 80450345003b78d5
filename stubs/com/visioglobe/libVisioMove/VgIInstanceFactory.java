// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;

public class VgIInstanceFactory {
    private final ArrayList<VgPoint> points = new ArrayList<VgPoint>();

    VgIInstanceFactory() {}

    public VgPointRefPtr instantiate(VgPointDescriptorRefPtr descriptor) {
        if (descriptor == null || !descriptor.isValid()) return new VgPointRefPtr(null);
        VgPoint p = new VgPoint(descriptor.get());
        points.add(p);
        return new VgPointRefPtr(p);
    }

    public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr descriptor) {
        return new VgAnimationRefPtr(descriptor == null || !descriptor.isValid() ? null : new VgAnimation(descriptor.get()));
    }

    VgSpatialList select(VgQuery query) {
        VgSpatialList list = new VgSpatialList();
        for (VgPoint p : points) if (query.matches(p)) list.items.add(p);
        return list;
    }
}
