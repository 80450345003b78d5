/*
 * Runs a particle filter in an IntentService that estimates a position from beacon scans, position
 * fixes and walking steps. Static helpers and callers send intents, and onHandleIntent stores
 * their data in shared fields: the beacon list, the area bounds, per-beacon distances or RSSI
 * weights, the mode and a pending step offset. It then seeds the particles and starts a one-shot
 * Timer task. Each pass of runFilter averages the weighted particles into an estimate for
 * PositionSender, shifts the particles by the pending step, spreads them at random every
 * walkInterval passes, re-weights them against the beacon measurements and resamples them. It then
 * schedules the next pass while the running flag is set. runFilter and onHandleIntent are both
 * synchronized on the service, so a timer pass and an intent never interleave.
 */
package com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.ParticuleFilter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Beacon;
import unnamed.LocationFix;
import unnamed.PositionSender;
import unnamed.WeightedPoint;

public class PISCoreLocationParticuleFilterIService extends IntentService {
    private static String TAG = PISCoreLocationParticuleFilterIService.class.getSimpleName();
    /**
     * Mode labels are compared with equals. A beacon-only update selects MODE_WEIGHTS and a
     * position update selects MODE_DISTANCES, and the mode decides which measurement list
     * runFilter weights particles against.
     */
    private static String MODE_WEIGHTS ="PARTICULE FILTER BY WEIGHTS";
    private static String MODE_DISTANCES = "PARTICULE FILTER BY DISTANCES";
    private Handler handler;
    private LocationFix previousPosition;


    /**
     * Returns 1 when p equals q and falls linearly to 0 at a gap of maxDistance; it goes negative
     * beyond that. Example: maxDistance 100, p 10, q 30 gives (100-20)/100 = 0.8. maxDistance is
     * the bounds diagonal set by updateBounds.
     */
    private double similarity(double p,double q){
        double diff =  Math.abs(p-q);
        return (maxDistance - diff)/maxDistance;
    }

    private double euclideanDistance(double ax, double ay,double bx, double by){
        double x = ax - bx;
        double y = ay - by;
        return Math.sqrt(x*x  + y*y);
    }

    /**
     * Returns one distance per beacon, in the list's order, from the position to each beacon's
     * calibrated (A,B) point. The list is empty when the position is null or empty or there are no
     * beacons. runFilter relies on this order to pair distance i with beacon i.
     */
    private ArrayList<Double> distancesTo(LocationFix position, ArrayList<Beacon> listBeacons){
        ArrayList<Beacon> mListBeasons = new ArrayList<>(listBeacons);
        ArrayList<Double> mDistances = new ArrayList<>();
        double ax = 0.0;
        double ay = 0.0;
        if(listBeacons != null && position != null && !position.isEmpty() && mListBeasons.size()>0) {
            for (Beacon itBeacon : mListBeasons) {
                ax = itBeacon.getCalibratedA();
                ay = itBeacon.getCalibratedB();
                double bw = position.get_x();
                double bh = position.get_y();
                double dist = euclideanDistance(bw, bh, ax, ay);
                mDistances.add(dist);
            }
        }
        return mDistances;

    }

    /**
     * The STOP action both cancels the timer and clears all filter state, so the next update
     * starts from fresh particles.
     */
    public static void stop(Context c){
        if(c!=null){
            c.startService(new Intent(c,PISCoreLocationParticuleFilterIService.class).setAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.STOP_PF_PROCESS"));
        }
    }

    //TIMER
    private TimerTask walkTask = null;
    /**
     * Each pass uses a new one-shot TimerTask scheduled timerDelayMs after the previous pass ends,
     * so passes run back to back rather than at a fixed rate.
     */
    private Timer timer = null;
    private int timerDelayMs = 300;

    //PARTICULES
    private ArrayList<WeightedPoint> particles = null;
    /**
     * These are snapshots copied from intents. beacons fixes the index order that
     * _beaconsDistances and _beaconsWeights follow.
     */
    private ArrayList<Beacon> beacons = null;
    private LocationFix _currentPosition = null;
    private LocationFix estimatedPosition;
    private String mode = MODE_DISTANCES;
    /**
     * Counts passes that reached the weighting stage. It drives the random walk through stepcount
     * % walkInterval.
     */
    private int stepcount = 0;
    /**
     * With 5, the random walk runs on passes 0, 5, 10 and so on. A value of 0 turns it off.
     */
    private int walkInterval = 5;
    private int historySize = 100;
    private int particleCount = 1000;
    /**
     * Distance added on every side of the beacons' extent when the particle bounds are built.
     */
    private double margin = 30.0;
    private boolean _running =false;
    public PISCoreLocationParticuleFilterIService() {
        super("PISLocationManagerParticuleFilterIService");
        handler = new Handler();
    }

    public PISCoreLocationParticuleFilterIService(String name) {
        super(name);
    }

    /**
     * stopFilter runs first and leaves walkTask and timer null, so a fresh task and Timer are
     * always created here. It also clears the running flag, which is set again just before
     * scheduling. When this is called from runFilter on the timer's own thread, cancelling that
     * timer lets the current run finish and then ends the thread, and a new Timer carries the next
     * pass.
     */
    private void  startFilter(){

        stopFilter();

        if(walkTask == null){

            walkTask = new TimerTask() {

                @Override
                public void run() {

                    runFilter();

                }
            };

        }

        if(walkTask!=null){
            Log.i(TAG, "PIS (intern) start Particule Filter");
            if(timer == null)
                timer = new Timer();
            setRunning(true);
            timer.schedule(walkTask, (long) timerDelayMs);

        }
    }

    /**
     * Acts only when a task exists; otherwise the running flag is left as it is.
     */
    private void stopFilter(){
        if(walkTask!=null){

            walkTask.cancel();
            if(timer != null){
                timer.cancel();
                timer.purge();
            }
            walkTask = null;
            timer = null;
            setRunning(false);
            Log.i(TAG, "PIS (intern) stop Particule Filter");
        }
    }

    /**
     * Resets every piece of measured and derived state to its initial value, but leaves mode and
     * the tuning fields alone. Leaving particles null makes the next beacon or position update
     * seed new ones once the bounds are known again.
     */
    private void clearValues(){
        Log.i(TAG, "PIS (intern) clear values");
        if(particles!=null){
            particles.clear();

        }
        particles = null;
        if(beacons!= null)
            beacons.clear();
        beacons = null;
        maxDistance = 75.0;
        mMaxX = Double.NaN;
        mMinX = Double.NaN;
        mMaxY = Double.NaN;
        mMinY = Double.NaN;
        _currentPosition = null;
        previousPosition = null;
        estimatedPosition = null;
        _pendingdx = 0.0;
        _pendingdy = 0.0;
        _stepdistance = Double.NaN;
        _stepazimuth = Double.NaN;
        stepcount = 0;
        _beaconsWeights = null;
        _beaconsDistances = null;

    }

    /**
     * Seeds particleCount particles by calling randomizeWithin on the current bounds. It needs
     * settings to load, all four bounds to be finite and the reinit flag set by setBeacons;
     * otherwise it does nothing and particles stays null. It clears the flag afterwards.
     */
    private void initParticles(){
        //INIT FILTER

        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
        if(settings!=null && !Double.isNaN(mMaxX)&& !Double.isInfinite(mMaxX) && !Double.isNaN(mMaxY) && !Double.isInfinite(mMaxY) && !Double.isNaN(mMinX)&& !Double.isInfinite(mMinX) && !Double.isNaN(mMinY) && !Double.isInfinite(mMinY) && particles_needinit ){

            Log.i(TAG, "PIS (intern) Particules init particules");
            this.particles = new ArrayList<WeightedPoint>();
            for (int i = 0; i < particleCount; i++) {
                WeightedPoint p = new WeightedPoint();
                p.randomizeWithin(mMaxX, mMaxY, mMinX, mMinY);
                particles.add(p);
            }
            particles_needinit = false;
            Log.i(TAG, "PIS (intern) Particules nb particules" + particles.size());
        }
    }

    /**
     * One filter pass. It needs particles, beacons, settings and a current position, plus
     * distances in distance mode. A position is required even in weight mode, because
     * _currentPosition is tested unconditionally. It returns true only when resampling ran, and
     * the TimerTask discards that result.
     */
    private synchronized boolean runFilter(){
        boolean res = false;
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
        Log.i(TAG,"PIS (intern) step 0 particleFilterByDist()");
        if(particles == null)
            Log.i(TAG,"PIS (intern) step 0 particleFilterByDist, particules null");
        if(beacons == null)
            Log.i(TAG,"PIS (intern) step 0 particleFilterByDist, listbeacons null");
        if(_currentPosition == null)
            Log.i(TAG,"PIS (intern) step 0 particleFilterByDist, current position null");
        if(particles!=null && beacons !=null && settings != null && _currentPosition != null && (_beaconsDistances  !=null  || mode.equals(MODE_WEIGHTS))){
            Log.i(TAG, "PIS (intern) step 0 particleFilter, nb beacons:" + beacons.size() + " nb particules:"+particles.size() + " current position:" + _currentPosition.toString());
            if(beacons.size()>0 && (!_currentPosition.isEmpty() || mode.equals(MODE_WEIGHTS)) && particles.size() > 0) {

                // The measurement list is index-aligned with listbeacon: measured distances in
                // distance mode, or RSSI weights that sum to 1 in weight mode.
                ArrayList<Double> mList = null;
                if (mode.equals(MODE_DISTANCES))
                    mList = new ArrayList<>(_beaconsDistances);
                else if (mode.equals(MODE_WEIGHTS))
                    mList = new ArrayList<>(_beaconsWeights);
                ArrayList<Beacon> listbeacon = new ArrayList<Beacon>(beacons);

                double averageX = 0.0;
                double averageY = 0.0;
                double normalFactor = 0.0;
                double weight;
                Log.i(TAG, "PIS (intern) step 1 process weight to particules");

                // The estimate is the weight-averaged particle position from the previous pass's
                // weights. Example: particles (0,0) with weight 1 and (10,0) with weight 3 give x
                // = 30/4 = 7.5.
                for (WeightedPoint p : particles) {
                    weight = p.getWeight();
                    averageX += weight * p.getX();
                    averageY += weight * p.getY();
                    normalFactor += weight;
                }

                Log.i(TAG, "PIS (intern) step 2 calculate position");
                estimatedPosition = new LocationFix();
                // Floor and floor alias are taken from the first beacon's channel and id.
                estimatedPosition.set_floor(listbeacon.get(0).getChannel());
                estimatedPosition.set_aliasfloor(listbeacon.get(0).getBeaconId());
                estimatedPosition.set_x(averageX / normalFactor);
                estimatedPosition.set_y(averageY / normalFactor);
                estimatedPosition.set_type(LocationFix.TYPE_IBEACON);
                estimatedPosition.set_geox(Double.NaN);
                estimatedPosition.set_geoy(Double.NaN);

                // The estimate is handed over before the particles move in this pass, so it
                // reflects the state left by the last resampling.
                positionSender.sendGreenPositionIfDue(estimatedPosition);

                ////////////////////////////////////////
                // process the step with a given distance and azimuth
                Log.i(TAG, "PIS (intern) step 3 Step process");
                // The pending offset accumulates every step applied since the previous pass, so
                // the particles move by the same total as _currentPosition.
                if (_pendingdx != 0.0 || _pendingdy != 0.0) {
                    // Every particle moves by the accumulated step offset and is clamped into the
                    // bounds. Example: x 95 plus dx 10 with mMaxX 100 ends at 100.
                    ArrayList<WeightedPoint> particlestemp = new ArrayList<>();
                    for (WeightedPoint itpoint : particles) {
                        double px = itpoint.getX() + _pendingdx;
                        double py = itpoint.getY() + _pendingdy;
                        if (px > mMaxX)
                            px = mMaxX;
                        if (px < mMinX)
                            px = mMinX;
                        if (py > mMaxY)
                            py = mMaxY;
                        if (py < mMinY)
                            py = mMinY;
                        itpoint.setX(px);
                        itpoint.setY(py);
                        WeightedPoint wp = new WeightedPoint(itpoint);
                        particlestemp.add(wp);
                    }

                    particles.clear();
                    particles = null;
                    particles = new ArrayList<WeightedPoint>(particlestemp);

                    // Zeroed once applied so the same step is not added again on the next pass.
                    _pendingdx = 0.0;
                    _pendingdy = 0.0;
                }

                Log.i(TAG, "PIS (intern) step 4 walk process");

                if (walkInterval != 0 && stepcount % walkInterval == 0) {

                    ArrayList<WeightedPoint> particlestemp = new ArrayList<>();
                    for (WeightedPoint p : this.particles) {
                        // Math.random() * (maxDistance + 1) - maxDistance / 2 lies in
                        // [-maxDistance/2, maxDistance/2 + 1), for example [-50, 51) when
                        // maxDistance is 100. These moves are not clamped to the bounds.
                        double dx = Math.random() * (maxDistance + 1) - maxDistance / 2;
                        double dy = Math.random() * (maxDistance + 1) - maxDistance / 2;

                        p.setX(dx + p.getX());
                        p.setY(dy + p.getY());
                        WeightedPoint wp = new WeightedPoint(p);
                        particlestemp.add(wp);
                    }

                    particles.clear();
                    particles = null;
                    particles = new ArrayList<WeightedPoint>(particlestemp);
                }


                Log.i(TAG, "PIS (intern) step 5 calculate weight");

                // Every particle's weight is recomputed from scratch. If the measurement list is
                // missing or its size differs from the beacon count, every weight stays 0.
                double maxweight = 0;
                for (WeightedPoint p : particles) {
                    weight = 0;
                    if (mList != null && mList.size() == listbeacon.size()) {

                        // The weight is the mean similarity between each measured distance and the
                        // particle's distance to that beacon. Example: maxDistance 100, measured
                        // 20 and 40, particle distances 30 and 40 gives sims 0.9 and 1.0, so the
                        // weight is 0.95.
                        if (mode.equals(MODE_DISTANCES)) {
                            int inc = 0;
                            for (Beacon itBeacon : listbeacon) {
                                double filterDistance = mList.get(inc);
                                double dist = euclideanDistance(p.getX(), p.getY(), itBeacon.getCalibratedA(), itBeacon.getCalibratedB());
                                double sim = similarity(filterDistance, dist);
                                weight += sim;
                                inc++;
                            }
                            weight = weight / (listbeacon.size());
                        } else if (mode.equals(MODE_WEIGHTS)) {
                            // The particle's distances to the beacons become fractions of their
                            // total, and each fraction is compared with that beacon's RSSI weight.
                            // The weight is the mean of 1/|difference|. Example: fractions 0.4 and
                            // 0.6 against weights 0.5 and 0.5 give 1/0.1 + 1/0.1 = 20, and 20/2 =
                            // 10.
                            int inc = 0;
                            double[] cumdists = new double[listbeacon.size()];
                            double[] wksps = new double[listbeacon.size()];
                            double totaldist = 0.0;
                            for (Beacon itBeacon : listbeacon) {

                                double dist = euclideanDistance(p.getX(), p.getY(), itBeacon.getCalibratedA(), itBeacon.getCalibratedB());
                                cumdists[inc] = dist;
                                totaldist += dist;
                                inc++;
                            }
                            // If every distance is zero, the fractions stay 0 instead of dividing
                            // by zero.
                            if (totaldist > 0) {
                                for (int k = 0; k < cumdists.length; k++)
                                    wksps[k] = cumdists[k] / totaldist;
                            }

                            if (mList.size() == wksps.length) {
                                inc = 0;
                                for (double dis : wksps) {

                                    double filterWeight = mList.get(inc);
                                    double d = Math.abs(filterWeight - dis);
                                    // An exact match would divide by zero, so the gap is floored
                                    // at 1e-27. That particle then gets a very large weight.
                                    if (d == 0.0) {
                                        d = 1e-27;
                                    }
                                    weight += 1.0 / d;
                                    inc++;
                                }
                            }
                            weight = weight / (listbeacon.size());

                        }
                    }
                    p.setWeight(weight);
                    if (weight > maxweight) {
                        maxweight = weight;
                    }
                }

                Boolean ok = true;

                Log.i(TAG, "PIS (intern) step 6 normalize maxweight:" + maxweight);

                // Weights are scaled by the largest one, and weightsum collects the results for
                // the resampling wheel. If divideWeight reports false for any particle, the pass
                // skips resampling and returns false.
                double weightsum = 0;
                for (WeightedPoint p : this.particles) {
                    if (p.divideWeight(maxweight)) {
                        weightsum = weightsum + p.getWeight();
                    } else {
                        ok = false;
                        break;
                    }
                }
                Log.i(TAG, "PIS (intern) step 6 get weight:" + (this.particles.get(0)).getWeight());
                if (ok) {


                    // Roulette-wheel resampling: each draw takes rnd in [0, weightsum) and
                    // subtracts weights in list order, copying the particle that brings rnd to
                    // zero or below. Example: weights 0.2, 1.0, 0.5 and rnd 0.9 give 0.7, then
                    // -0.3, so index 1 is copied. The pLen - 1 bound picks the last particle if
                    // rounding leaves rnd positive.
                    ArrayList<WeightedPoint> nextGen = new ArrayList<>();
                    int pLen = this.particles.size();
                    Log.i(TAG, "PIS (intern) step 7 threshold");
                    for (int i = 0; i < pLen; i++) {

                        double rnd = Math.random() * weightsum;
                        int payload = -1;
                        do {
                            payload++;
                            rnd -= this.particles.get(payload).getWeight();
                        } while (rnd > 0 && payload < pLen - 1);

                        WeightedPoint wp = new WeightedPoint(particles.get(payload));
                        nextGen.add(wp);

                    }
                    particles.clear();
                    particles = null;
                    particles = new ArrayList<WeightedPoint>(nextGen);
                    res = true;
                } else
                    res = false;

                // Counted even when resampling was skipped, as long as the pass got past its
                // preconditions.
                this.stepcount++;
            }
        }
        // schedule the next filter pass unless the filter was stopped meanwhile
        if (isRunning())
            startFilter();
        return res;
    }

    /**
     * Defaults to 75 until beacons give bounds. It scales both the similarity score and the random
     * walk size.
     */
    private double maxDistance = 75.0;
    /**
     * The bounds stay NaN until beacons are known, and NaN keeps initParticles from seeding.
     */
    private double mMaxX = Double.NaN;
    private double mMinX = Double.NaN;
    private double mMaxY = Double.NaN;
    private double mMinY = Double.NaN;

    /**
     * Builds the beacons' bounding box, widens it by margin on each side, and uses the box
     * diagonal as maxDistance. Example: x from 0 to 20 and y from 0 to 10 with margin 30 gives x
     * -30..50 and y -30..40, so the diagonal is sqrt(80² + 70²) ≈ 106.3.
     */
    private void updateBounds() {
        if (beacons != null) {

            double px = 0.0;
            double py = 0.0;
            double maxX = -Double.MAX_VALUE;
            double minX = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;

            for (Beacon bc : beacons) {
                px = bc.getCalibratedA();
                if (px > maxX)
                    maxX = px;
                if (px < minX)
                    minX = px;
                py = bc.getCalibratedB();
                if (py > maxY)
                    maxY = py;
                if (py < minY)
                    minY = py;
            }
            mMaxX = maxX + margin;
            mMinX = minX - margin;
            mMaxY = maxY + margin;
            mMinY = minY - margin;
            maxDistance = euclideanDistance(mMaxX, mMaxY, mMinX, mMinY);
            Log.i(TAG, "mMaxX:" + mMaxX + " mMinX:" + mMinX + " mMaxY:" + mMaxY + " mMinY:" + mMinY + " mMaxDist:" + maxDistance);
        } else {
            maxDistance = 75.0;
            mMaxX = Double.NaN;
            mMinX = Double.NaN;
            mMaxY = Double.NaN;
            mMinY = Double.NaN;
        }
    }

    /**
     * NaN means no step is waiting.
     */
    private double _stepdistance = Double.NaN;
    private double _stepazimuth = Double.NaN;
    private double _pendingdx = 0.0;
    private double _pendingdy = 0.0;
    /**
     * The azimuth is in radians, with 0 along +y and π/2 along +x, so dx = sin·d and dy = cos·d.
     * Exact axis angles are set directly, and an azimuth outside [-π, π] gives a zero step.
     * Example: π/6 with distance 2 gives dx 1 and dy ≈ 1.732. The step is added to any offset not
     * yet used by runFilter.
     */
    private void applyStep(){
        if(!Double.isNaN(_stepdistance) && !Double.isNaN(_stepazimuth)) {
            double prevdx = _pendingdx;
            double prevdy = _pendingdy;
            _pendingdx = 0.0;
            _pendingdy = 0.0;
            if (_stepazimuth == 0.0) {
                _pendingdx = 0.0;
                _pendingdy = _stepdistance;
            } else if (_stepazimuth > 0 && _stepazimuth < Math.PI / 2) {
                _pendingdx = Math.sin(_stepazimuth) * _stepdistance;
                _pendingdy = Math.cos(_stepazimuth) * _stepdistance;
            } else if (_stepazimuth == Math.PI / 2) {
                _pendingdx = _stepdistance;
                _pendingdy = 0;
            } else if (_stepazimuth > Math.PI / 2 && _stepazimuth < Math.PI) {
                _pendingdx = Math.sin(_stepazimuth) * _stepdistance;
                _pendingdy = Math.cos(_stepazimuth) * _stepdistance;
            } else if (_stepazimuth == Math.PI || _stepazimuth == -Math.PI) {
                _pendingdx = 0;
                _pendingdy = -_stepdistance;
            } else if (_stepazimuth < 0 && _stepazimuth > (-Math.PI) / 2) {
                _pendingdx = Math.sin(_stepazimuth) * _stepdistance;
                _pendingdy = Math.cos(_stepazimuth) * _stepdistance;
            } else if (_stepazimuth == -Math.PI / 2) {
                _pendingdx = -_stepdistance;
                _pendingdy = 0.0;
            } else if (_stepazimuth < -Math.PI / 2 && _stepazimuth > -Math.PI) {
                _pendingdx = Math.sin(_stepazimuth) * _stepdistance;
                _pendingdy = Math.cos(_stepazimuth) * _stepdistance;
            }
            // Both inputs are cleared on every path, so each step intent is used alone. A distance
            // that arrives without an azimuth is dropped.
            _stepdistance = Double.NaN;
            _stepazimuth = Double.NaN;
            double stepdx = _pendingdx;
            double stepdy = _pendingdy;
            _pendingdx = prevdx + stepdx;
            _pendingdy = prevdy + stepdy;

            // The current position moves by this step only, and the distances are recomputed in
            // beacon order so distance mode measures from the moved position.
            if (_currentPosition != null && beacons != null && !_currentPosition.isEmpty()){
                double x = _currentPosition.get_x();
                double y = _currentPosition.get_y();
                x = x + stepdx;
                y = y + stepdy;
                _currentPosition.set_x(x);
                _currentPosition.set_y(y);

                _beaconsDistances = null;
                _beaconsDistances = new ArrayList<>(distancesTo(_currentPosition, beacons));
            }
        }
        else{
            _stepdistance = Double.NaN;
            _stepazimuth = Double.NaN;
        }
    }

    /**
     * Set by every setBeacons call and cleared only when initParticles seeds new particles.
     */
    private boolean particles_needinit = false;
    ArrayList<Double> _beaconsWeights = null;
    ArrayList<Double> _beaconsDistances = null;
    //SENDER UPDATE POSITION

    private PositionSender positionSender=null;

    /**
     * Converts each RSSI from dB to linear power with p = 10^(rssi/10) and raises it to the
     * beacon's estimateRatio, using the first beacon's estimated distance. It takes the square
     * root and normalizes so the weights sum to 1. Example: ratios of 1 and RSSI -60 and -70 give
     * 1e-3 and about 3.16e-4, which normalize to about 0.76 and 0.24.
     */
    private ArrayList<Double> computeBeaconWeights(ArrayList<Beacon> listbeacons){

        ArrayList<Beacon> mBeacons = new ArrayList<>(listbeacons);

        Beacon firstBeacon = null;
        ArrayList<Double> mWeights = new ArrayList<>();

        if (mBeacons.size() > 0) {
            double[] tempw = null;
            firstBeacon = new Beacon(mBeacons.get(0));
            tempw = new double[mBeacons.size()];
            double t = firstBeacon.estimateDistance();
            double dt = 0.0;

            // weight each beacon from its RSSI, normalized over all beacons
            for (int i = 0; i < mBeacons.size(); i++) {

                double p = Math.pow(10, (mBeacons.get(i).getRssi()) / 10.0);
                double r = mBeacons.get(i).estimateRatio(t);
                tempw[i] = Math.sqrt(Math.pow(p, r));

                dt += tempw[i];
            }

            for (double wa : tempw) {
                double wb = wa / dt;
                mWeights.add(wb);
            }
        }

        return mWeights;

    }

    /**
     * Both branches copy the list, rebuild the bounds and maxDistance, and mark the particles for
     * reseeding. Seeding happens only where initParticles is called while particles is null.
     */
    public void setBeacons(ArrayList<Beacon> listbeacons){
        if(beacons!=null){

            beacons = new ArrayList<Beacon>(listbeacons);

            updateBounds();
            particles_needinit = true;
        }
        else{
            beacons = new ArrayList<>(listbeacons);
            updateBounds();
            particles_needinit = true;
        }
        Log.i(TAG, "PIS (intern) nb beacons set " +beacons.size());
    }

    /**
     * The fix must be Parcelable at runtime because of the cast. Nothing is sent if any argument
     * is null.
     */
    static public void updatePosition(Context c, LocationFix position, ArrayList<Beacon> listbscan){
        if(position !=null && listbscan !=null && c !=null){
            Intent intent = new Intent(c,PISCoreLocationParticuleFilterIService.class).setAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_POSITION_PF_PROCESS");
            intent.putParcelableArrayListExtra("com.renvotia.CoreEngine.LocationManager.LIST_IBSCAN",listbscan);
            intent.putExtra("com.renvotia.CoreEngine.LocationManager.POINT",(Parcelable) position);
            c.startService(intent);
        }
    }

    /**
     * Nothing is sent if the context or the list is null.
     */
    static public void updateBeacons(Context c, ArrayList<Beacon> listbscan){
        if(listbscan !=null && c !=null){
            Intent intent = new Intent(c,PISCoreLocationParticuleFilterIService.class).setAction("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_BEACONS_PF_PROCESS");
            intent.putParcelableArrayListExtra("com.renvotia.CoreEngine.LocationManager.LIST_IBSCAN",listbscan);
            c.startService(intent);
        }
    }

    public void setRunning(boolean running) {
        this._running = running;
    }

    public boolean isRunning(){
        return _running;
    }

    /**
     * Binding returns this service instance, so a caller in the same process can call its public
     * methods directly.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder{

        public PISCoreLocationParticuleFilterIService getService(){

            return PISCoreLocationParticuleFilterIService.this;

        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }
    @Override
    public void onCreate() {
        // The sender is created here, before any intent is handled or any pass runs.
        positionSender = new PositionSender(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Takes the service lock so the timer is not torn down in the middle of a pass or an
        // intent.
        synchronized (this) {
            stopFilter();
        }
        super.onDestroy();
    }


    @Override
    protected synchronized void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getApplicationContext());
        if(action !=null && settings !=null) {

            Log.i(TAG, "PIS start process action:" + action);
            if (action.equals("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.START_PF_PROCESS")) {

                startFilter();

            } else if (action.equals("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.STOP_PF_PROCESS")) {

                // Stops the passes, then clears the state, so a later START without new data finds
                // no particles and its pass does nothing.
                stopFilter();
                clearValues();

            } else if (action.equals("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_BEACONS_PF_PROCESS")) {




                // A non-empty beacon list replaces the beacons and bounds, computes the RSSI
                // weights and switches to weight mode. An empty list only reaches the seeding and
                // start checks.
                ArrayList<Beacon> listbeacons = intent.getParcelableArrayListExtra("com.renvotia.CoreEngine.LocationManager.LIST_IBSCAN");
                Log.i(TAG, " PF ACTION_UPDATE_BEACONS_PF_PROCESS");
                if (listbeacons != null && listbeacons.size() > 0){


                    //UPDATE ALL MATRIX BEACON
                    setBeacons(listbeacons);
                    _beaconsWeights = new ArrayList<>(computeBeaconWeights(listbeacons));
                    mode = MODE_WEIGHTS;

                }

                // _running stays true from the first start until STOP, because startFilter sets it
                // again after its own stopFilter call. Particles are created on the first usable
                // beacon or position update while none exist, whether or not the filter is already
                // running, even though every setBeacons call sets the reinit flag.
                if (particles == null)
                    initParticles();
                if(!isRunning()) {
                    startFilter();
                }

            }else if (action.equals("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_POSITION_PF_PROCESS")) {


                // A null or empty fix keeps the previous _currentPosition. Beacons are taken only
                // once some position exists.
                ArrayList<Beacon> listbeacons = intent.getParcelableArrayListExtra("com.renvotia.CoreEngine.LocationManager.LIST_IBSCAN");
                LocationFix point = intent.getParcelableExtra("com.renvotia.CoreEngine.LocationManager.POINT");
                Log.i(TAG, " PF ACTION_UPDATE_POSITION_PF_PROCESS");
                if (point != null ){
                    Log.i(TAG, " PF "+point.toString());
                    if(!point.isEmpty())
                        _currentPosition = new LocationFix(point);
                }

                if (listbeacons != null && _currentPosition != null && listbeacons.size() > 0){


                    //UPDATE ALL MATRIX BEACON
                    setBeacons(listbeacons);
                    _beaconsDistances = null;
                    // Distances follow the order of listbeacons, which matches the beacons copy
                    // made just above.
                    _beaconsDistances = new ArrayList<>(distancesTo(_currentPosition, listbeacons));
                    mode = MODE_DISTANCES;

                }

                if (particles == null)
                    initParticles();
                if(!isRunning()) {
                    startFilter();
                }



            }
            else if (action.equals("com.renvotia.CoreEngine.LocationManager.ParticuleFilter.UPDATE_STEP_PF_PROCESS")) {

                // A missing extra reads as NaN. applyStep acts only when both the distance and the
                // azimuth are present.
                double distance = intent.getDoubleExtra("com.renvotia.CoreEngine.LocationManager.DISTANCE", Double.NaN);
                double azimuth = intent.getDoubleExtra("com.renvotia.CoreEngine.LocationManager.AZIMUTH", Double.NaN);
                if(!Double.isNaN(distance)){
                    if (Double.isNaN(_stepdistance)){
                        _stepdistance = distance;
                    }
                    else
                        _stepdistance = distance + _stepdistance;

                }
                if(!Double.isNaN(azimuth)){
                    _stepazimuth = azimuth;
                }

                applyStep();

            }
        }
    }


}
