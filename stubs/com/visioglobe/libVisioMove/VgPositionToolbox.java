// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// Positions are longitude/latitude in degrees and altitude in metres; distances are great-circle on a sphere, with the altitude difference.
public class VgPositionToolbox {
    static final double EARTH_RADIUS = 6371000.0;

    public double computeDistance(VgPosition a, VgPosition b) {
        double lat1 = Math.toRadians(a.getMYOrLatitude()), lat2 = Math.toRadians(b.getMYOrLatitude());
        double sLat = Math.sin((lat2 - lat1) / 2), sLon = Math.sin(Math.toRadians(b.getMXOrLongitude() - a.getMXOrLongitude()) / 2);
        double ground = 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(sLat * sLat + Math.cos(lat1) * Math.cos(lat2) * sLon * sLon)));
        double dz = b.getMZOrAltitude() - a.getMZOrAltitude();
        return Math.sqrt(ground * ground + dz * dz);
    }

    // heading in degrees clockwise from north, pitch in degrees above the horizon (negative looks down).
    public VgPosition offsetPosition(VgPosition p, double heading, double pitch, double distance) {
        double horizontal = distance * Math.cos(Math.toRadians(pitch));
        return moved(p, horizontal * Math.sin(Math.toRadians(heading)), horizontal * Math.cos(Math.toRadians(heading)),
                distance * Math.sin(Math.toRadians(pitch)));
    }

    public boolean convert(VgPosition p, VgSRSConstRefPtr srs) {
        p.setMSRS(srs);
        return true;
    }

    static VgPosition moved(VgPosition p, double east, double north, double up) {
        VgPosition r = new VgPosition(p);
        r.setMYOrLatitude(p.getMYOrLatitude() + Math.toDegrees(north / EARTH_RADIUS));
        r.setMXOrLongitude(p.getMXOrLongitude() + Math.toDegrees(east / (EARTH_RADIUS * Math.cos(Math.toRadians(p.getMYOrLatitude())))));
        r.setMZOrAltitude(p.getMZOrAltitude() + up);
        return r;
    }

    // east and north offsets in metres from a to b
    static double[] offsets(VgPosition a, VgPosition b) {
        double north = Math.toRadians(b.getMYOrLatitude() - a.getMYOrLatitude()) * EARTH_RADIUS;
        double east = Math.toRadians(b.getMXOrLongitude() - a.getMXOrLongitude()) * EARTH_RADIUS * Math.cos(Math.toRadians(a.getMYOrLatitude()));
        return new double[] { east, north };
    }
}
