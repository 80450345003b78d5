/*
 * A Circle filled from a Beacon only when that beacon reports being in its zone, with its own
 * loaded flag deciding emptiness.
 */
package unnamed;

public class BeaconCircle extends Circle  {
    private boolean loaded;
    private int beaconId=0;

    public BeaconCircle(){
        super();
    }

    public BeaconCircle(Beacon b){
        super();
        this.loaded=false;
        if ((b!=null)&&(b.isInZone())){
            this.setCenter(new Point3D(b.getDistanceLow(),b.getDistanceHigh(),b.getPathLoss()));
            this.setRadius(b.estimateProximity());
            this.beaconId=b.getChannel();
            this.loaded=true;
        }
    }

    /**
     * Overrides Circle.isEmpty, so a loaded circle counts as non-empty even when setRadius stored
     * NaN.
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
