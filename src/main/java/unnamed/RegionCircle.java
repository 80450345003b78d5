/*
 * A Circle filled from a Beacon only when that beacon reports being in its zone, centered on the
 * beacon's calibrated A and B values, with a loaded flag deciding emptiness.
 */
package unnamed;

public class RegionCircle extends Circle {
    private boolean loaded;
    private int beaconId=0;

    public RegionCircle(){
        super();
    }

    public RegionCircle(Beacon b){
        super();
        this.loaded=false;
        if ((b!=null)&&(b.isInZone())){
            this.setCenter(new Point3D(b.getCalibratedA(),b.getCalibratedB(),b.getPathLoss()));
            this.setRadius(b.estimateProximity());
            this.beaconId=b.getChannel();
            this.loaded=true;
        }
    }

    /**
     * Emptiness here depends only on whether the constructor loaded a beacon, not on the stored
     * center or radius.
     */
    @Override
    public boolean isEmpty() {
        return !this.loaded;
    }

    @Override
    public String toString() {
        return "center:( "+this.getCenter().get_x()+" ; "+this.getCenter().get_y()+" )"+"r: "+this.getRadius();
    }
}
