package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** UTM (WGS84, k0 0.9996) to latitude/longitude, checked against known grid points. */
public class UtmConverterTest {

    private static LocationFix geo(double zone, double easting, double northing) {
        LocationFix p = new LocationFix(easting, northing);
        UtmConverter.convertUtmToGeo(zone, p);
        return p;
    }

    @Test
    public void knownPointsOfZone32() {
        LocationFix onMeridian = geo(32, 500000, 4982950.4); // 45 N on the zone's central meridian, 9 E
        assertEquals(45.0, onMeridian.get_geoy(), 1e-5);
        assertEquals(9.0, onMeridian.get_geox(), 1e-9);
        LocationFix onEquator = geo(32, 611280.9, 0); // one degree east of it on the equator
        assertEquals(0.0, onEquator.get_geoy(), 1e-9);
        assertEquals(10.0, onEquator.get_geox(), 1e-4);
        LocationFix unknown = geo(32, Double.NaN, 0);
        assertTrue(Double.isNaN(unknown.get_geox()));
    }
}
