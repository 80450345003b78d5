/*
 * Decides whether a newly computed position should replace the current one, returning a copy of
 * the new position when accepted and null when rejected. Changes of position type depend on the
 * proximity of the master beacon. Unless that beacon's miss count is 1, they also depend on how
 * many qualifying calls have come in a row, counted in matchCount across calls, so one instance
 * should serve one stream of positions.
 */
package unnamed;

import android.util.Log;

public class PositionFilter {
    public static String TAG = PositionFilter.class.getSimpleName();

    /**
     * Qualifying type changes deferred so far; requiredCount is the number to defer before
     * accepting, 0 by default, so the first qualifying change is accepted at once.
     */
    private int matchCount = 0;
    private int requiredCount = 0;
    private boolean loggingEnabled = false;

    public PositionFilter(){}

    /**
     * A null or empty new position always gives null. The new position is accepted at once when
     * there is no current position, when the current one is outdated or when both have the same
     * type.
     */
    public LocationFix filter(LocationFix currentPosition, Beacon beaconMaster, LocationFix newPosition) {
        LocationFix pointToReturn = null;

        if (newPosition != null && !newPosition.isEmpty()) {
            // if current position was null, clear the matchCount
            if (currentPosition == null) {
                if (isLoggingEnabled()) {
                    PisLogger.getInstance().addLine("current position was null");
                    PisLogger.getInstance().addLine("new position is " + newPosition.get_type());
                }
                matchCount = 0;
                pointToReturn = new LocationFix(newPosition);
            } else if (currentPosition.is_outdate() || currentPosition.get_type().equals(newPosition.get_type())) {
                if (isLoggingEnabled()) {
                    PisLogger.getInstance().addLine("current position was same type or outdated");
                    PisLogger.getInstance().addLine("new position is " + newPosition.get_type());
                }
                matchCount = 0;
                pointToReturn = new LocationFix(newPosition);
            } else {
                // With a master beacon, a change to iBeacon needs its estimated proximity at or
                // below getRssiMin, and a change to any other type needs it above; when that
                // fails, null is returned and matchCount is unchanged.
                if (beaconMaster != null) {
                    double beaconMasterProximity = beaconMaster.estimateProximity();

                    if (newPosition.get_type().equals(LocationFix.TYPE_IBEACON)) {
                        if (beaconMasterProximity <= beaconMaster.getRssiMin()) {
                            if (isLoggingEnabled()) PisLogger.getInstance().addLine("new position is " + newPosition.get_type());
                            if (beaconMaster.getMissCount() == 1) {
                                Log.d(TAG, "GPS:IBEACON:new beacon master is a beacon transition");
                                if (isLoggingEnabled()) PisLogger.getInstance().addLine("GPS:IBEACON:new beacon master is a beacon transition");
                                matchCount = 0;
                                pointToReturn = new LocationFix(newPosition);
                            } else {
                                Log.d(TAG, "GPS:IBEACON:nb transtion passed nb:" + matchCount);
                                if (isLoggingEnabled()) PisLogger.getInstance().addLine("GPS:IBEACON:nb transtion passed nb:" + matchCount);
                                // Example with requiredCount 2: the first two qualifying calls
                                // return null and raise matchCount to 1, then 2; the third sees 2
                                // >= 2, accepts and resets it to 0.
                                if (matchCount >= requiredCount) {
                                    matchCount = 0;
                                    pointToReturn = new LocationFix(newPosition);
                                } else matchCount++;
                            }
                        }
                    } else {
                        if (beaconMasterProximity > beaconMaster.getRssiMin()) {
                            if (isLoggingEnabled()) PisLogger.getInstance().addLine("new position is " + newPosition.get_type());
                            if (beaconMaster.getMissCount() == 1) {
                                Log.d(TAG, "BEACON:GPS: beacon master is a beacon transition");
                                if (isLoggingEnabled()) PisLogger.getInstance().addLine("IBEACON:GPS:new beacon master is a beacon transition");
                                matchCount = 0;
                                pointToReturn = new LocationFix(newPosition);
                            } else {
                                Log.d(TAG, "BEACON:GPS:nb transtion passed nb:" + matchCount);
                                if (isLoggingEnabled()) PisLogger.getInstance().addLine("IBEACON:GPS:nb transtion passed nb:" + matchCount);
                                if (matchCount >= requiredCount) {
                                    matchCount = 0;
                                    pointToReturn = new LocationFix(newPosition);
                                } else matchCount++;
                            }
                        }
                    }
                }
                // IBEACON to GPS non-Transition
                else if (currentPosition.get_type().equals(LocationFix.TYPE_IBEACON) && newPosition.get_type().equals(LocationFix.TYPE_GPS)) {
                    if (isLoggingEnabled()) {
                        PisLogger.getInstance().addLine("current position was null");
                        PisLogger.getInstance().addLine("new position is " + newPosition.get_type());
                    }
                    // Without a master beacon, only iBeacon-to-GPS changes are accepted; other
                    // type changes return null and leave matchCount as it is.
                    matchCount = 0;
                    pointToReturn = new LocationFix(newPosition);
                }
            }
        }

        return pointToReturn;
    }

    /**
     * Takes effect on the next comparison; a value at or below the current matchCount makes the
     * next qualifying change accepted.
     */
    public void setRequiredCount(int pRequiredCount) {
        requiredCount = pRequiredCount;
    }

    /**
     * When on, each decision is also written to PisLogger as well as to Logcat.
     */
    public void setLoggingEnabled(boolean pLoggingEnabled) {
        loggingEnabled = pLoggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
