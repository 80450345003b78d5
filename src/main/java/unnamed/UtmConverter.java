/*
 * Converts a UTM easting and northing held in a LocationFix to longitude and latitude in degrees
 * with the inverse transverse Mercator series, writing longitude through set_geox and latitude
 * through set_geoy. A null value or a non-finite x or y leaves the value untouched.
 */
package unnamed;

public class UtmConverter {

    private static UtmConverter INSTANCE = new UtmConverter();

    private UtmConverter() {

    }

    public static void convertUtmToGeo(Double zone, LocationFix value) {
        // k0, a and eSquared are the projection scale factor, the ellipsoid's semi-major axis in
        // metres and its squared eccentricity that the series expects.
        Double k0 = .9996;
        Double a = 6378137.;
        Double eSquared = 0.00669438;
        Double e1 = (1 - Math.sqrt(1 - eSquared)) / (1 + Math.sqrt(1 - eSquared));
        if (value != null && !Double.isNaN(value.get_x()) && !Double.isInfinite(value.get_x()) && !Double.isNaN(value.get_y()) && !Double.isInfinite(value.get_y())) {
            // Removing the 500000 m false easting makes x the offset from the zone's central
            // meridian.
            Double x = value.get_x() - 500000.0;
            Double y = value.get_y();
            // Each zone spans 6 degrees: zone 31 gives 30 * 6 - 180 + 3 = 3 degrees.
            Double longitudeCentralMeridian = ((zone - 1) * 6.0) - 180.0 + 3.0;
            Double ePrimeSquared = (eSquared) / (1 - eSquared);
            Double M = y / k0;
            Double mu = M / (a * (1 - eSquared / 4 - 3 * eSquared * eSquared / 64 - 5 * Math.pow(eSquared, 3) / 256));
            Double phi1Rad = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                    + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                    + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu);
            Double N = a / Math.sqrt(1 - eSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad));
            Double T = Math.tan(phi1Rad) * Math.tan(phi1Rad);
            Double C = ePrimeSquared * Math.cos(phi1Rad) * Math.cos(phi1Rad);
            Double R = a * (1 - eSquared) / Math.pow(1 - eSquared * Math.sin(phi1Rad) * Math.sin(phi1Rad), 1.5);
            Double D = x / (N * k0);

            Double lat = phi1Rad - (N * Math.tan(phi1Rad) / R) * (D * D / 2 - (5 + 3 * T + 10 * C - 4 * C * C - 9 * ePrimeSquared) * Math.pow(D, 4) / 24
                    + (61 + 90 * T + 298 * C + 45 * T * T - 252 * ePrimeSquared - 3 * C * C) * Math.pow(D, 6) / 720);
            lat = lat * 180.0 / Math.PI;
            Double lng = (D - (1 + 2 * T + C) * Math.pow(D, 3) / 6 + (5 - 2 * C + 28 * T - 3 * C * C + 8 * ePrimeSquared + 24 * T * T) * Math.pow(D, 5) / 120)
                    / Math.cos(phi1Rad);
            // The series yields the longitude offset in radians, which is added to the central
            // meridian after conversion to degrees.
            lng = longitudeCentralMeridian + lng * 180.0 / Math.PI;
            value.set_geox(lng);
            value.set_geoy(lat);
        }
    }

}
