/*
 * Models one Bluetooth beacon: its identity (address, major, minor), the raw RSSI samples
 * collected for it, the values derived from them, and a set of calibration and map values loaded
 * from a zone record or another beacon. Samples flow in through addSample. computeEstimate reduces
 * them to a mean RSSI and a standard deviation according to the mode held in gridX, and in mode 2
 * applyKalmanFilter then refines that mean. estimateProximity and estimateDistance turn the
 * results into distances. NaN is the "unset" marker for most doubles, and each estimate method
 * returns NaN when an input it checks is unset. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class Beacon implements Parcelable {

    private static final String TAG = Beacon.class.getSimpleName();

    /**
     * Number of samples at the last computeEstimate or countSamples call; it is not updated on
     * each addSample.
     */
    private int sampleTotal;
    private int gridX;
    private int gridY;
    private double lastDistance;
    private double lastRawValue;
    private boolean inZone;
    private String address;
    private String modelName;
    private double estimateError;
    private double pathLoss;

    public int getPathIndex() {
        return pathIndex;
    }

    private int pathIndex;

    public double getRssiSum() {
        return rssiSum;
    }

    public double getRssiMean() {
        return rssiMean;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public double getRssiMedian() {
        return rssiMedian;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public double getRssiMax() {
        return rssiMax;
    }

    public String getLabel() {
        return label;
    }

    public double getRssiMin() {
        return rssiMin;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getMissCount() {
        return missCount;
    }

    public String getMapName() {
        return mapName;
    }

    public int getSampleTotal() {
        return sampleTotal;
    }

    public int getFloorLevel() {
        return floorLevel;
    }

    public int getZoneId() {
        return zoneId;
    }

    public double getXPos() {
        return xPos;
    }

    public double getYPos() {
        return yPos;
    }

    private double rssiSum;
    private double rssiMean;
    private int sampleCount;
    private double rssiMedian;
    private int windowSize;
    private double rssiMax;
    private String label;
    private double rssiMin;
    private int hitCount;
    private int missCount;
    private String mapName;

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }


    private int floorLevel;
    private int zoneId;
    private double xPos;
    private double yPos;
    /**
     * Time in milliseconds of the last accepted sample, which addSample compares with the clock to
     * decide whether its window has expired.
     */
    private long timestamp;

    public double getProximityLimit() {
        return proximityLimit;
    }

    public ArrayList getSamples() {
        return samples;
    }

    public double getLastDistance() {
        return lastDistance;
    }

    /**
     * Standard deviation of the unclipped samples, set only by mode 2 of computeEstimate. While it
     * is NaN, applyKalmanFilter does nothing.
     */
    private double proximityLimit;

    /**
     * Great-circle distance (spherical law of cosines) between the beacon position,
     * converted from UTM in the given zone, and the given geographic point.
     */
    public double computeGeoDistance(double yPos, double xPos, double zoneId) {

        // Both calibrated values must be finite, because they become the beacon's position handed
        // to the conversion below.
        if (Double.isNaN(getCalibratedB()) || Double.isNaN(getCalibratedA()) || Double.isInfinite(getCalibratedB()) || Double.isInfinite(getCalibratedA())) {
            return Double.NaN;
        }

        if (Double.isNaN(yPos) || Double.isNaN(xPos) || Double.isInfinite(yPos) || Double.isInfinite(xPos)) {
            return Double.NaN;
        }

        // The beacon's position is built from calibratedA, calibratedB and pathLoss and converted
        // in the given zone; the geographic result is then read back through get_geox and
        // get_geoy.
        LocationFix currentLoc = new LocationFix(getCalibratedA(), getCalibratedB(),getPathLoss());
        UtmConverter.convertUtmToGeo(zoneId, currentLoc);

        LocationFix destLoc = new LocationFix();

        destLoc.set_geoy(yPos);
        destLoc.set_geox(xPos);

        // The conversion can leave NaN in the coordinates, so they are checked again before any
        // trigonometry.
        if (Double.isNaN(currentLoc.get_geox()) || Double.isNaN(currentLoc.get_geoy()) || Double.isNaN(destLoc.get_geox()) || Double.isNaN(destLoc.get_geoy())) {
            return Double.NaN;
        }

        double lat1Rad = Math.toRadians(destLoc.get_geoy());

        double lat0Rad = Math.toRadians(currentLoc.get_geoy());

        double lon1Rad = Math.toRadians(destLoc.get_geox());

        double lon0Rad = Math.toRadians(currentLoc.get_geox());

        // Math.acos gives the central angle in radians between the two points, and the constant
        // scales it to a length. Identical points give an argument of 1 and a distance of 0.
        double distance =  6367445 * Math.acos(Math.sin(lat1Rad) * Math.sin(lat0Rad) + Math.cos(lat1Rad) * Math.cos(lat0Rad) * Math.cos(lon1Rad - lon0Rad));

        return distance;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setRssi(double rssi) {
        this.rssi = rssi;
    }

    /**
     * Accepts only finite samples and ignores them while the list is null. tailleFenetreTemps is
     * the window in milliseconds: if more than that has passed since the last accepted sample, the
     * old samples are dropped first, so the list only holds samples that arrived close together.
     * For example, with a 2000 ms window, a sample arriving 2500 ms after the previous one starts
     * a fresh list of one.
     */
    public void addSample(double pSample, double tailleFenetreTemps) {

        if (!Double.isInfinite(pSample) && !Double.isNaN(pSample)) {
            if ((samples != null)) {
                // With the initial Long.MIN_VALUE timestamp the subtraction overflows to a
                // negative number, so the first sample never clears the list; the list is empty at
                // that point anyway.
                if ((System.currentTimeMillis() - getTimestamp()) > tailleFenetreTemps) {
                    samples.clear();
                }
                samples.add(pSample);
                setTimestamp(System.currentTimeMillis());
            }
        }
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    private String beaconId;
    private int major;
    private int minor;

    private double distanceLow;
    private double distanceHigh;
    private double calibratedA;
    private double calibratedB;
    private double calibratedC;
    private double fallbackDistance;
    private int floorCode;
    private int rowCount;
    private int colCount;
    private int levelIndex;
    private int channel;

    private double txPower;
    private double stdDev;
    private boolean estimated;
    private BluetoothDevice device;
    /**
     * Raw list whose elements the estimate methods cast back to Double, so any list given through
     * setSamples must hold only Double values.
     */
    private ArrayList samples;

    /**
     * Supplies the mean and standard deviation used by computeEstimate.
     */
    private SampleStatistics statistics;

    private double rssi;

    /**
     * Rebuilds a beacon through the Parcel constructor, so it relies on that constructor reading
     * fields in the order writeToParcel writes them.
     */
    public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel source) {
            return new Beacon(source);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Loads identity, txPower, calibration and map values from a zone record. Each setter is
     * paired with one record getter by position, not by matching name. The device, RSSI, samples,
     * estimateError, timestamp, proximityLimit and sampleTotal are left untouched. Marking the
     * beacon as in zone is what enables estimateProximity and the extra toString output.
     */
    public void copyFromRecord(ZoneInfo pInfoAP) {

        setAddress(pInfoAP.getCode());
        setMajor(pInfoAP.getLevel());
        setMinor(pInfoAP.getType());
        setTxPower(pInfoAP.getNorth());
        setPathLoss(pInfoAP.getLongitude());
        setChannel(pInfoAP.getPriority());
        setBeaconId(pInfoAP.getMessage());
        setDistanceLow(pInfoAP.getSouth());
        setDistanceHigh(pInfoAP.getEast());
        setCalibratedA(pInfoAP.getWest());
        setCalibratedB(pInfoAP.getMaxSpeed());
        setCalibratedC(pInfoAP.getStartTime());
        setFallbackDistance(pInfoAP.getEndTime());
        setFloorCode(pInfoAP.getStatus());
        setRowCount(pInfoAP.getCount());
        setColCount(pInfoAP.getUnit());
        setLevelIndex(pInfoAP.getRank());
        setPathIndex(pInfoAP.getColor());
        setRssiSum(pInfoAP.getDistance());
        setRssiMean(pInfoAP.getSpeed());
        setSampleCount(pInfoAP.getSize());
        setRssiMedian(pInfoAP.getThreshold());
        setWindowSize(pInfoAP.getWidth());
        setRssiMax(pInfoAP.getHeight());
        setLabel(pInfoAP.getTitle());
        setRssiMin(pInfoAP.getDepth());
        setHitCount(pInfoAP.getAltitude());
        setMissCount(pInfoAP.getAngle());
        setMapName(pInfoAP.getLabel());
        setFloorLevel(pInfoAP.getMinZoom());
        setZoneId(pInfoAP.getMaxZoom());
        setXPos(pInfoAP.getStartDistance());
        setYPos(pInfoAP.getEndDistance());
        setGridX(pInfoAP.getOrder());
        setGridY(pInfoAP.getRotation());
        setModelName(pInfoAP.getDescription());
        setLastDistance(pInfoAP.getScale());

        setInZone(true);

    }

    /**
     * Copies the calibration, map and estimate state of another beacon, but not its device,
     * address, major, minor, txPower or samples; the copy constructor sets those before calling
     * this.
     */
    public void copyFromBeacon(Beacon pAP) {

        setPathLoss(pAP.getPathLoss());
        setChannel(pAP.getChannel());
        setBeaconId(pAP.getBeaconId());
        setDistanceLow(pAP.getDistanceLow());
        setDistanceHigh(pAP.getDistanceHigh());
        setCalibratedA(pAP.getCalibratedA());
        setCalibratedB(pAP.getCalibratedB());
        setCalibratedC(pAP.getCalibratedC());
        // estimateRatio(NaN) always takes its fallback branch, so this copies the other beacon's
        // fallbackDistance field.
        setFallbackDistance(pAP.estimateRatio(Double.NaN));
        setFloorCode(pAP.getFloorCode());
        setRowCount(pAP.getRowCount());
        setColCount(pAP.getColCount());
        setLevelIndex(pAP.getLevelIndex());
        setPathIndex(pAP.getPathIndex());
        setRssiSum(pAP.getRssiSum());
        setRssiMean(pAP.getRssiMean());
        setSampleCount(pAP.getSampleCount());
        setRssiMedian(pAP.getRssiMedian());
        setWindowSize(pAP.getWindowSize());
        setRssiMax(pAP.getRssiMax());
        setLabel(pAP.getLabel());
        setRssiMin(pAP.getRssiMin());
        setHitCount(pAP.getHitCount());
        setMissCount(pAP.getMissCount());
        setMapName(pAP.getMapName());
        setFloorLevel(pAP.getFloorLevel());
        setZoneId(pAP.getZoneId());
        setXPos(pAP.getXPos());
        setYPos(pAP.getYPos());
        setGridX(pAP.getGridX());
        setGridY(pAP.getGridY());
        setModelName(pAP.getModelName());
        setEstimateError(pAP.getEstimateError());
        setTimestamp(pAP.getTimestamp());
        setProximityLimit(pAP.getProximityLimit());
        setLastDistance(pAP.getLastDistance());

        setInZone(true);

    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns NaN unless pathLoss, rssi and txPower are all set. rssi only gates the calculation;
     * the value comes from -20·ln(pathLoss) + txPower. With pathLoss 1 the logarithm is 0 and the
     * result equals txPower. With the default pathLoss of 0 the logarithm is negative infinity, so
     * the result is positive infinity.
     */
    public double estimateDistance() {

        double distance = Double.NaN;

        if (!Double.isNaN(pathLoss) && !Double.isNaN(rssi) && !Double.isNaN(txPower)) {
            distance = (-20 * Math.log(pathLoss)) + txPower;
        }

        return distance;
    }

    /**
     * Starts from initFields so that fields not carried in the parcel (samples, statistics,
     * proximityLimit, lastRawValue) get their defaults. It then reads each value in the order
     * writeToParcel writes it, so reordering either side shifts every later field.
     */
    Beacon(Parcel in) {

        initFields();

        setDevice((BluetoothDevice) in.readParcelable(null));
        setAddress(in.readString());
        setMajor(in.readInt());
        setMinor(in.readInt());
        setRssi(in.readDouble());
        setStdDev(in.readDouble());
        setTxPower(in.readDouble());

        // Booleans travel as one byte each, and any non-zero byte reads as true.
        setEstimated(in.readByte() != 0);
        setInZone(in.readByte() != 0);

        setPathLoss(in.readDouble());
        setChannel(in.readInt());
        setBeaconId(in.readString());

        setDistanceLow(in.readDouble());
        setDistanceHigh(in.readDouble());
        setCalibratedA(in.readDouble());
        setCalibratedB(in.readDouble());
        setCalibratedC(in.readDouble());
        setFallbackDistance(in.readDouble());
        setFloorCode(in.readInt());
        setRowCount(in.readInt());
        setColCount(in.readInt());
        setLevelIndex(in.readInt());
        setPathIndex(in.readInt());
        setRssiSum(in.readDouble());
        setRssiMean(in.readDouble());
        setSampleCount(in.readInt());
        setRssiMedian(in.readDouble());
        setWindowSize(in.readInt());
        setRssiMax(in.readDouble());
        setLabel(in.readString());
        setRssiMin(in.readDouble());
        setHitCount(in.readInt());
        setMissCount(in.readInt());
        setMapName(in.readString());
        setFloorLevel(in.readInt());
        setZoneId(in.readInt());
        setXPos(in.readDouble());
        setYPos(in.readDouble());
        setSampleTotal(in.readInt());
        setGridX(in.readInt());
        setGridY(in.readInt());
        setModelName(in.readString());
        setEstimateError(in.readDouble());
        setTimestamp(in.readLong());
        setLastDistance(in.readDouble());


    }

    /**
     * Sets each field it touches to its unset value: NaN for most doubles so the estimate methods'
     * NaN checks skip them, empty strings for text, and a fresh sample list and statistics helper.
     * Every constructor calls it first.
     */
    private void initFields() {

        setDevice((BluetoothDevice) null);
        setAddress("");
        setMajor(-1);
        setMinor(-1);
        setRssi(Double.NaN);
        setStdDev(Double.NaN);
        setTxPower(Double.NaN);

        setEstimated(false);
        setInZone(false);

        samples = new ArrayList();

        statistics = new SampleStatistics();

        lastRawValue = Double.NaN;

        // pathLoss starts at 0 rather than NaN, so estimateProximity still applies its pathLoss
        // step. With 0, that step leaves any positive distance unchanged, since sqrt(d² − 0) = d.
        setPathLoss(0.0);

        setChannel(0);
        setBeaconId("");

        setDistanceLow(Double.NaN);
        setDistanceHigh(Double.NaN);
        setCalibratedA(Double.NaN);
        setCalibratedB(Double.NaN);
        setCalibratedC(Double.NaN);
        setFallbackDistance(Double.NaN);
        setFloorCode(0);
        setColCount(0);
        setLevelIndex(0);
        setPathIndex(0);
        setRssiSum(Double.NaN);
        setRssiMean(Double.NaN);
        setSampleCount(0);
        setRssiMedian(Double.NaN);
        setWindowSize(0);
        setRssiMax(Double.NaN);
        setLabel("");
        setRssiMin(20.0);
        setHitCount(0);
        setMissCount(0);
        setMapName("");
        setSampleTotal(0);
        setFloorLevel(1);
        setZoneId(1);
        setXPos(Double.NaN);
        setYPos(Double.NaN);
        // gridX -1 sends computeEstimate to its default branch, a plain mean, and makes
        // applyKalmanFilter do nothing.
        setGridX(-1);
        setGridY(Integer.MAX_VALUE);
        setModelName(null);
        setLastDistance(Double.NaN);
        setEstimateError(Double.NaN);
        setTimestamp(Long.MIN_VALUE);
        setProximityLimit(Double.NaN);

    }

    public boolean isInZone() {
        return inZone;
    }
    public int getFloorCode() {
        return floorCode;
    }

    /**
     * Returns NaN unless rssi, calibratedC and txPower are set and the beacon is in zone. A
     * txPower of exactly -84 uses a fixed exponential curve. Any other txPower uses the ratio
     * rssi/txPower, switching to a power-of-ten formula with calibratedC in the divisor once that
     * ratio reaches 1. Either way the result is then reduced by pathLoss as one leg of a right
     * triangle.
     */
    public double estimateProximity() {
        double distance = Double.NaN;
        if (!Double.isNaN(getRssi()) && !Double.isNaN(getCalibratedC()) && !Double.isNaN(getTxPower()) && isInZone()) {
            if (getTxPower() == -84) {
                Log.i("SVO", "proximity for -84");
                // For example, an rssi of -82.588 makes the exponent 0, giving a distance of 1.
                distance = Math.exp((getRssi() * 1 + 82.588) / -6.505);
                if (!Double.isNaN(getPathLoss())) {
                    // A distance no greater than pathLoss collapses to 0; a larger one becomes
                    // sqrt(d² − pathLoss²), so d = 5 with pathLoss 3 gives 4.
                    if (distance > getPathLoss()) {
                        distance = Math.sqrt(Math.abs(Math.pow(distance, 2) - Math.pow(getPathLoss(), 2)));
                    } else {
                        distance = 0;
                    }
                }
            } else {

                // An rssi of exactly 0 skips the calculation and leaves the result NaN.
                if (getRssi() != 0) {
                    double ratio_db = getRssi() * 1 / getTxPower();
                    // Example with txPower -70: rssi -60 gives a ratio of about 0.857 and a
                    // distance of 0.857^10 ≈ 0.21. rssi -80 gives a ratio above 1 and, with
                    // calibratedC 2, a distance of 10^(10/20) ≈ 3.16.
                    if (ratio_db < 1.0)
                        distance = Math.pow(ratio_db, 10);
                    else {
                        distance = Math.pow(10, ((getTxPower() * 1) - getRssi()) * 1 / (getCalibratedC() * 10));
                    }
                    if (!Double.isNaN(getPathLoss())) {
                        if (distance > getPathLoss()) {
                            distance = Math.sqrt(Math.abs(Math.pow(distance, 2) - Math.pow(getPathLoss(), 2)));
                        } else {
                            distance = 0;
                        }
                    }
                }
            }
        }

        return distance;
    }

    public double getEstimateError() {
        return this.estimateError;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getPathLoss() {
        return pathLoss;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    /**
     * Returns 0 for a null list; otherwise it also records the size in sampleTotal.
     */
    public int countSamples() {
        int count = 0;
        if (samples != null) {
            count = samples.size();
            setSampleTotal(samples.size());
        }
        return count;
    }

    /**
     * Reduces the sample list to rssi (the mean) and stdDev according to gridX. Modes 1 and 2 drop
     * samples more than two standard deviations from the first mean and then recompute; any other
     * value uses every sample. Mode 2 also keeps the unclipped deviation in proximityLimit and
     * leaves the beacon unestimated, so applyKalmanFilter must follow to finish it. With no
     * samples, rssi and stdDev become -1E06 and 1E06 and estimateError is cleared. The list must
     * not be null.
     */
    public void computeEstimate() {
        double[] values;
        ArrayList clipped;
        ArrayList<Double> extrapolated;

        if (samples.size() > 0) {
            values = new double[samples.size()];
            clipped = new ArrayList(samples);
            extrapolated = new ArrayList<Double>();
            setSampleTotal(samples.size());
            switch (getGridX()) {
                // Simple
                case 0:
                    // Tout est pris en compte
                    for (int i = 0; i < clipped.size(); i++) {
                        values[i] = (Double) clipped.get(i);
                    }
                    // Calcul
                    setRssi(statistics.computeMean(values));
                    setStdDev(statistics.computeStdDev(values));
                    setEstimated(true);
                    break;
                // supprime 2 sigma
                case 1:
                    // Tout est pris en compte
                    for (int i = 0; i < clipped.size(); i++) {
                        values[i] = (Double) clipped.get(i);
                    }
                    // Calcul
                    setRssi(statistics.computeMean(values));
                    setStdDev(statistics.computeStdDev(values));
                    // On ecarte les valeurs extreme
                    clipped.clear();
                    for (double d : values) {
                        // Uses the rssi and stdDev just set; for example, with mean -62 and
                        // deviation 2, only samples from -66 to -58 are kept.
                        if (Math.abs(rssi - d) <= 2 * stdDev) {
                            clipped.add(d);
                        }
                    }
                    // On recalcule
                    values = new double[clipped.size()];
                    for (int i = 0; i < clipped.size(); i++) {
                        values[i] = (Double) clipped.get(i);
                    }
                    setRssi(statistics.computeMean(values));
                    setStdDev(statistics.computeStdDev(values));
                    setEstimated(true);
                    break;
                // Proximity
                case 2:
                    // Tout est pris en compte
                    for (int i = 0; i < clipped.size(); i++) {
                        values[i] = (Double) clipped.get(i);
                    }
                    // Calcul
                    setRssi(statistics.computeMean(values));
                    setStdDev(statistics.computeStdDev(values));

                    // Saved before clipping; applyKalmanFilter passes this value to the Kalman
                    // filter as its third argument.
                    setProximityLimit(getStdDev());
                    // On ecarte les valeurs extreme
                    extrapolated.clear();
                    for (double d : values) {
                        if (Math.abs(rssi - d) <= 2 * stdDev) {
                            extrapolated.add(d);
                        }
                    }
                    // On recalcule
                    values = new double[extrapolated.size()];
                    for (int i = 0; i < extrapolated.size(); i++) {
                        values[i] = extrapolated.get(i);
                    }
                    setRssi(statistics.computeMean(values));
                    setStdDev(statistics.computeStdDev(values));
                    // Left false here; applyKalmanFilter sets it true once the filter has run.
                    setEstimated(false);
                    break;
                // Simple
                default:
                    // Tout est pris en compte
                    for (int i = 0; i < clipped.size(); i++) {
                        values[i] = (Double) clipped.get(i);
                    }
                    // Calcul
                    setRssi(statistics.computeMean(values));
                    setStdDev(statistics.computeStdDev(values));
                    setEstimated(true);
                    break;
            }
        } else {
            setEstimated(false);
            setRssi(-1E06);
            setStdDev(1E06);
            setEstimateError(Double.NaN);
        }
    }

    /**
     * Runs the collected samples through a Kalman filter (mode 2 only), seeded with the
     * current RSSI; the error estimate is reset from the standard deviation when unset
     * or when the area changed.
     */
    public void applyKalmanFilter(boolean areaChanged) {
        if (samples.size() > 0) {
            double[] values = new double[samples.size()];
            ArrayList pending = new ArrayList(samples);
            new ArrayList();
            switch (getGridX()) {
                case 2:
                    // proximityLimit is set only by mode 2 of computeEstimate, so that call must
                    // come first. Otherwise nothing happens and estimated keeps its previous
                    // value.
                    if (!Double.isNaN(getProximityLimit())) {
                        double initialRssi = getRssi();
                        PisLogger.getInstance().logInfo(TAG,
                                "TESTSVO AreaChanged:" + String.valueOf(areaChanged) + " Error Estimated:" + String.valueOf(getEstimateError())
                                + " Code:" + getLabel());
                        // The error estimate carries over between calls and restarts from the
                        // current stdDev when it is unset or when areaChanged is true.
                        if (Double.isNaN(getEstimateError()) || areaChanged) {
                            PisLogger.getInstance().logInfo(TAG, "TESTSVO Init Error Estimated Code:" + getLabel());
                            setEstimateError(getStdDev());
                        }
                        // A zero sum skips filtering, but the beacon is still marked estimated,
                        // with the clipped mean left as rssi.
                        if (getEstimateError() + getProximityLimit() != 0.0) {
                            PisLogger.getInstance().logInfo(TAG,
                                    "TESTSVO beacon:" + getLabel() + "emea:" + getProximityLimit() + " errorEstimated:" + getEstimateError()
                                    + " initial RSSI:" + initialRssi);
                            // The filter starts from the mean found by computeEstimate and is fed
                            // every sample in list order, including those clipped there. Only the
                            // last output is kept, together with the filter's final error
                            // variance, which seeds the next call.
                            KalmanFilter kalman = new KalmanFilter(initialRssi, getEstimateError(), getProximityLimit());
                            Double filtered = Double.NaN;
                            for (int i = 0; i < pending.size(); i++) {
                                filtered = kalman.updateEstimate(((Double) pending.get(i)).doubleValue());
                            }
                            setEstimateError(kalman.getErrorVariance());
                            setRssi(filtered.doubleValue());
                        }
                        setEstimated(true);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With no samples the estimate is cleared, including proximityLimit, so filtering
            // waits until computeEstimate runs again on fresh samples.
            setEstimated(false);
            setRssi(-1E06);
            setStdDev(1E06);
            setEstimateError(Double.NaN);
            setProximityLimit(Double.NaN);
        }
    }

    public void setProximityLimit(double limitCheck) {
        this.proximityLimit = limitCheck;
    }

    public void setEstimateError(double estErr) {
        this.estimateError = estErr;
    }

    private void setStdDev(double stdDev) {
        this.stdDev = stdDev;
    }

    public void setSampleTotal(int total) {
        this.sampleTotal = total;
    }

    public void setEstimated(boolean estimated) {
        this.estimated = estimated;
    }

    public void setGridX(int gridX) {
        this.gridX = gridX;
    }

    public void setGridY(int gridY) {
        this.gridY = gridY;
    }

    public void setTxPower(double txPower) {
        this.txPower = txPower;
    }

    public void setPathLoss(double pathLoss) {
        this.pathLoss = pathLoss;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setInZone(boolean inZone) {
        this.inZone = inZone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setDistanceLow(double distanceLow) {
        this.distanceLow = distanceLow;
    }

    public void setDistanceHigh(double distanceHigh) {
        this.distanceHigh = distanceHigh;
    }

    public void setCalibratedA(double calibratedA) {
        this.calibratedA = calibratedA;
    }

    public void setCalibratedB(double calibratedB) {
        this.calibratedB = calibratedB;
    }

    public void setCalibratedC(double calibratedC) {
        this.calibratedC = calibratedC;
    }

    public void setFallbackDistance(double estimateDistance) {
        this.fallbackDistance = estimateDistance;
    }

    public void setFloorCode(int floorCode) {
        this.floorCode = floorCode;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setRssiSum(double rssiSum) {
        this.rssiSum = rssiSum;
    }

    public void setRssiMean(double rssiMean) {
        this.rssiMean = rssiMean;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setRssiMedian(double rssiMedian) {
        this.rssiMedian = rssiMedian;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public void setRssiMax(double rssiMax) {
        this.rssiMax = rssiMax;
    }

    public void setLabel(String pLabelAP) {
        this.label = pLabelAP;
    }

    public void setRssiMin(double rssiMin) {
        this.rssiMin = rssiMin;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setFloorLevel(int floorLevel) {
        this.floorLevel = floorLevel;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setXPos(double xPos) {
        this.xPos = xPos;
    }

    public void setYPos(double yPos) {
        this.yPos = yPos;
    }

    public void setLastDistance(double lastDistance2) {
        this.lastDistance = lastDistance2;
    }

    public void setLastRawValue(double lastRawValue) {
        this.lastRawValue = lastRawValue;
    }

    /**
     * Divides estimateDistance by target, falling back to the stored fallbackDistance when either
     * is NaN. A target of 0 is not caught and gives an infinite or NaN ratio.
     */
    public double estimateRatio(double target) {
        double distance = estimateDistance();

        if ((Double.isNaN(target)) || (Double.isNaN(distance))) {
            return fallbackDistance;
        } else {
            return distance / target;
        }
    }

    public double getRssi() {
        return rssi;
    }

    public double getStdDev() {
        return stdDev;
    }

    /**
     * Stores the given list itself, so the caller and this beacon share it.
     */
    public void setSamples(ArrayList samples) {
        this.samples = samples;
    }

    /**
     * A null txPower becomes NaN, which makes estimateDistance and estimateProximity return NaN.
     */
    public Beacon(BluetoothDevice device, String address, int major, int minor, Double txPower) {

        initFields();

        setDevice(device);
        setAddress(address);
        setMajor(major);
        setMinor(minor);
        setTxPower(txPower != null ? txPower : Double.NaN);

    }

    public Beacon(String address, int major, int minor) {

        initFields();

        setAddress(address);
        setMajor(major);
        setMinor(minor);

    }

    public Beacon() {
        initFields();
    }

    /**
     * Copies identity and the current estimate. The sample list is the same object as the
     * source's, so adding to or clearing either affects both. Calibration and map values are
     * copied only when the source is in zone.
     */
    public Beacon(Beacon from) {

        initFields();

        this.setDevice(from.getDevice());
        this.setAddress(from.address);
        this.setMajor(from.major);
        this.setMinor(from.minor);
        this.setTxPower(from.txPower);

        setRssi(from.getRssi());
        setSamples(from.getSamples());
        setSampleTotal(from.getSampleTotal());
        setStdDev(from.getStdDev());
        setEstimated(from.isEstimated());

        if (from.inZone) {
            this.copyFromBeacon(from);
        }

    }

    /**
     * Does nothing when setSamples has left the list null.
     */
    public void clearSamples() {
        if ((samples != null)) {
            samples.clear();
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getChannel() {
        return channel;
    }

    public double getTxPower() {
        return txPower;
    }

    public String getModelName() {
        return modelName;
    }

    public double getDistanceLow() {
        return distanceLow;
    }

    public double getDistanceHigh() {
        return distanceHigh;
    }

    public double getCalibratedA() {
        return calibratedA;
    }

    public double getCalibratedB() {
        return calibratedB;
    }

    public double getCalibratedC() {
        return calibratedC;
    }

    public boolean isEstimated() {
        return estimated;
    }

    /**
     * Two beacons are equal when their addresses match ignoring case and their major and minor
     * values match; the device and all estimates are ignored. This beacon's address must not be
     * null.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (o != null && getClass() == o.getClass()) {
            Beacon other = (Beacon) o;
            if (getAddress().equalsIgnoreCase(other.getAddress()) && minor == other.getMinor() && major == other.getMajor()) {
                same = true;
            }
        }
        return same;
    }

    /**
     * Passes each address character through upper then lower case, so addresses that differ only
     * in case hash alike, consistent with equals. A null address contributes nothing.
     */
    @Override
    public int hashCode() {
        int h = 17;
        if (address != null) {
            for (int i = 0; i < address.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(address.charAt(i)));
            }
        }
        h = 31 * h + major;
        h = 31 * h + minor;
        return h;
    }

    /**
     * The device part appears only when a device is set. The in-zone suffix reports
     * fallbackDistance, through estimateRatio(NaN).
     */
    @Override
    public String toString() {
        String text = "";
        if (device != null) {
            text = device.getAddress() + ":m:" + major + ":M:" + minor + ":rssi:" + rssi + ":stddev:" + stdDev;
        }
        return isInZone() ? text + "Map:{" + getDistanceLow() + ";" + getDistanceHigh() + "} mloc:" + getFloorCode() + " mN:" + getCalibratedC() + " mG:" + estimateRatio(Double.NaN) : text;
    }

    /**
     * This field order defines the parcel layout read by the Parcel constructor. samples,
     * proximityLimit and lastRawValue are not written, so they come back as their defaults on the
     * receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, 1);
        dest.writeString(address);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeDouble(rssi);
        dest.writeDouble(stdDev);
        dest.writeDouble(txPower);
        dest.writeByte((byte) (estimated ? 1 : 0));
        dest.writeByte((byte) (!inZone ? 0 : 1));
        dest.writeDouble(pathLoss);
        dest.writeInt(channel);
        dest.writeString(beaconId);
        dest.writeDouble(distanceLow);
        dest.writeDouble(distanceHigh);
        dest.writeDouble(calibratedA);
        dest.writeDouble(calibratedB);
        dest.writeDouble(calibratedC);
        dest.writeDouble(fallbackDistance);
        dest.writeInt(floorCode);
        dest.writeInt(rowCount);
        dest.writeInt(colCount);
        dest.writeInt(levelIndex);
        dest.writeInt(pathIndex);
        dest.writeDouble(rssiSum);
        dest.writeDouble(rssiMean);
        dest.writeInt(sampleCount);
        dest.writeDouble(rssiMedian);
        dest.writeInt(windowSize);
        dest.writeDouble(rssiMax);
        dest.writeString(label);
        dest.writeDouble(rssiMin);
        dest.writeInt(hitCount);
        dest.writeInt(missCount);
        dest.writeString(mapName);
        dest.writeInt(floorLevel);
        dest.writeInt(zoneId);
        dest.writeDouble(xPos);
        dest.writeDouble(yPos);
        dest.writeInt(sampleTotal);
        dest.writeInt(gridX);
        dest.writeInt(gridY);
        dest.writeString(modelName);
        dest.writeDouble(estimateError);
        dest.writeLong(timestamp);
        dest.writeDouble(lastDistance);
    }

}
