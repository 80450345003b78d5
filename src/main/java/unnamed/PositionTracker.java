/*
 * Turns incoming location fixes into a floor, a map position and an accuracy value, and reports
 * them as events named by the tracker's ID. update stores the fix and, while tracking, queues work
 * on the surface view. That work derives a candidate position, keeps it only if it lies near the
 * first map dataset, and posts floor, position and accuracy events to the main thread through
 * EventDispatcher. lastFix and position are written both by the queued work and by setLastFix, so
 * both lock this object. start and stop toggle the active flag and post start and end events.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIDatabaseDatasetDescriptor;
import com.visioglobe.libVisioMove.VgIDatabaseDatasetDescriptorVector;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgSRSConstRefPtr;

public class PositionTracker implements LocationProviderSource
{
    /* Zugriff auf Karte */
    protected VgMySurfaceView surfaceView;
    /**
     * Map state checked before each queued update; while it reports interactive, fixes are
     * ignored.
     */
    protected MapScene mapState;
    protected EventListener listener;

    /* aktuelle Etage und Zielgebäudeposition */
    protected String currentFloor;
    /**
     * Last accepted map position. A fresh VgPosition means no position and is set by an empty fix
     * or by a candidate outside the dataset.
     */
    protected VgPosition position;

    /* letzte bekannte Fix-Position */
    protected LocationFix lastFix;
    protected Activity activity;

    /* zusätzlicher Indikator */
    protected int accuracy;
    private static final String TAG = PositionTracker.class.getSimpleName();
    /**
     * update queues work only while this is true. start and stop each act only when the flag is
     * not already in their target state.
     */
    private boolean active;

    /**
     * Returned by getName and used as the source name on every posted event.
     */
    protected String trackerId;

    public PositionTracker(String id,Activity activity_p, VgMySurfaceView view, MapScene map)
    {
        /* Hilfs-Referenzen initialisieren */
        activity = activity_p;
        surfaceView = view;
        mapState = map;

        listener = null;

        /* Etagen initialisieren */
        currentFloor = "";

        /* letzte bekannte Fix Position des Nutzers */
        lastFix = new LocationFix();

        position = new VgPosition();

        active = false;

        trackerId = id;
    }

    /**
     * Only the first dataset descriptor is tested. With w the distance between its minimum and
     * maximum corners, the position passes when it is closer than w to both corners. For example,
     * with corners 100 apart, a point 40 from the minimum and 70 from the maximum passes, while
     * one 110 from the minimum fails. With no surface view or no datasets the result is false.
     */
    private boolean isInsideDataset(VgPosition position_p) {
        boolean inside = false;

        if (surfaceView != null) {
            VgIDatabaseDatasetDescriptorVector datasets = surfaceView.getApplication()
                    .editEngine().editDatabase().getDatasetDescriptors();

            if (datasets.size() > 0) {
                VgPositionToolbox positionToolbox = surfaceView.getApplication().editEngine()
                        .getPositionToolbox();

                VgIDatabaseDatasetDescriptor dataset = datasets.get((int) 0);

                double datasetWidth = positionToolbox .computeDistance(dataset
                        .getMMinimum(), dataset.getMMaximum());

                double minDistance = positionToolbox.computeDistance(dataset
                        .getMMinimum(), position_p);
                double maxDistance = positionToolbox.computeDistance(dataset
                        .getMMaximum(), position_p);

                if (minDistance < datasetWidth && maxDistance < datasetWidth)
                    inside = true;
            }
        }

        return inside;
    }

    public void update(LocationFix lastFix_p) {
        this.setLastFix(lastFix_p);

        if(this.isTracking())
        {
            // The queued work runs later, so it reads whatever lastFix holds then, which may be
            // newer than lastFix_p.
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Locking the tracker keeps this work from interleaving with setLastFix, which
                    // is synchronized on the same object.
                    synchronized (PositionTracker.this) {
                    // nicht während Nutzer in Kartenansicht interagiert
                    if (mapState.isInteractive() || lastFix == null)
                        return;

                    /* ohne Fix Genauigkeit zurücksetzen */
                    if (lastFix.isEmpty()) {
                        // An empty fix sends accuracy 0; setLastFix has already reset the
                        // position.
                        accuracy = 0;

                        // The main-thread task reads the accuracy field when it runs, not the
                        // value it had when posted.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         EventDispatcher.getInstance().onEventValue(getName(),accuracy);
                                                                     }
                                                                 });
                    }
                    // empfangene Koordinaten übernehmen, wenn vorhanden
                    else {
                        /* neue Etage anzeigen, wenn nötig */
                        String candidateFloor = lastFix.get_aliasfloor();
                        // An empty alias never replaces the shown floor; any other alias replaces
                        // it unless it is exactly equal.
                        if(!candidateFloor.isEmpty() && !currentFloor.equals(candidateFloor)) {
                            // Floor changes go out as text events, and the posted task reads
                            // currentFloor when it runs.
                            currentFloor = candidateFloor;
                            // Darstellung dieser ansetzen
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    EventDispatcher.getInstance().onEventText(getName(),currentFloor);
                                }
                            });

                        }

                        /* Gebäudepositionskandidaten ermitteln */
                        // Grundlage
                        VgICamera cam = surfaceView.getApplication().editEngine().editCamera();
                        // These camera values feed only the local-coordinate branch below.
                        VgPosition camPos = cam.getPosition();
                        double pitch = cam.getPitch();
                        // The next line's ground distance d is camera altitude divided by the
                        // absolute sine of pitch, with pitch in degrees: altitude 100 at pitch 30
                        // gives 100 / 0.5 = 200. At pitch 0 the divisor is 0, so d becomes
                        // infinite, or NaN when altitude is also 0.
                        double heading = cam.getHeading();

                        // Entfernung auf Boden
                        double d = camPos.getMZOrAltitude() / Math.abs(Math.sin(Math.PI * pitch / 180));

                        VgPositionToolbox  toolBox = surfaceView.getApplication().editEngine().getPositionToolbox();
                        // geografische Koordinaten übernehmen, wenn empfangen
                        VgPosition candidatePosition;
                        // The geographic branch is taken when neither geox nor geoy is NaN.
                        // Altitude is then fixed at 1.0.
                        if (!(Double.isNaN(lastFix.get_geox())) && !(Double.isNaN(lastFix.get_geoy()))) {
                            // Longitude comes from geox and latitude from geoy, with the null SRS
                            // reference.
                            candidatePosition = new VgPosition(
                                    lastFix.get_geox(),
                                    lastFix.get_geoy(),
                                    1.0,
                                    VgSRSConstRefPtr.getNull());
                        }
                        // sonst lokale Koordinaten ausgehend von der Kameraposition umrechnen
                        else {

                            // The camera position is offset by heading, pitch and d, then its x
                            // and y are overwritten with the fix's local coordinates. Only the
                            // offset result's other fields, such as altitude, remain before
                            // conversion to the null SRS.
                            candidatePosition = toolBox.offsetPosition(camPos, heading, pitch, d);
                            candidatePosition.setMXOrLongitude(lastFix.get_x());
                            candidatePosition.setMYOrLatitude(lastFix.get_y());

                            toolBox.convert(candidatePosition, VgSRSConstRefPtr.getNull());
                        }

                        /* Position übernehmen und sichtbar machen, wenn auf Karte */
                        if (isInsideDataset(candidatePosition)) {
                            // achte auf echte Veränderung
                            if (position.getMXOrLongitude() != candidatePosition.getMXOrLongitude() ||
                                position.getMYOrLatitude() != candidatePosition.getMYOrLatitude() ||
                                position.getMZOrAltitude() != candidatePosition.getMZOrAltitude()) {

                                // Exact double comparison on all three fields, so an identical
                                // candidate posts nothing. The posted task reads the position
                                // field when it runs on the main thread.
                                position = candidatePosition;

                                // Als Marker platzieren
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                             @Override
                                                                             public void run() {
                                                                                 EventDispatcher.getInstance().onEventPosition(getName(),position);
                                                                             }
                                                                         });
                            }
                        }
                        // sonst Position zurücksetzen
                        else {
                            // A candidate outside the dataset clears the position but posts no
                            // position event, so listeners keep the last one they received.
                            position = new VgPosition();
                        }

                        // Genauigkeit anpassen
                        accuracy = ((int) Math.round(lastFix.get_accuracy()));

                        // Accuracy is rounded half up before this post: 2.5 becomes 3 and 2.4
                        // becomes 2. It is sent for every non-empty fix, whether the candidate was
                        // inside the dataset or not.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         EventDispatcher.getInstance().onEventValue(getName(),accuracy);
                                                                     }
                                                                 });
                        }

                    }
                }
            });
        }
    }

    /**
     * Same flag as isActive; both read active.
     */
    public boolean isTracking() {
        return active;
    }

    @Override
    public String getName() {
        return trackerId;
    }

    /* Setter für andere Akteure */
    public synchronized void setLastFix(LocationFix fix_p) {
        // Stores a new LocationFix built from fix_p. fix_p is dereferenced by isEmpty just below,
        // so it must not be null.
        lastFix = new LocationFix(fix_p);

        // wenn leer, dann Position nullen, um Marker wieder zu entfernen
        if (fix_p.isEmpty())
            position = new VgPosition();


    }

    @Override
    public void start()
    {
        // The start event is posted before active is set. The flag, not the event, gates update.
        if (!isTracking()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             EventDispatcher.getInstance().onEvent(getName());
                                                         }
                                                     });

            active = true;
        }
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void stop() {
        if (isTracking()) {
            // Clearing the flag first means later update calls queue nothing, though work already
            // queued still runs.
            active = false;


            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventDispatcher.getInstance().onEventEnd(getName());
                }
            });

        }
    }

    public LocationFix getLastFix()
    {
        // Returns the stored object itself, the one setLastFix created, not a copy.
        return lastFix;
    }

}
