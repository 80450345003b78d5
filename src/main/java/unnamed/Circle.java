/*
 * Holds a center point and a radius; isEmpty is true when there is no center, the center itself
 * reports empty, or the radius is NaN.
 */
package unnamed;

public class Circle {
    private Point3D center;
    private double radius;

    public Circle(){
        this.reset();
    }


    public Circle(Point3D p,double r){
        this.reset();
        this.setCenter(p);
        this.setRadius(r);
    }


    private void reset(){
        this.center=null;
        this.radius=Double.NaN;
    }

    /**
     * Any radius that is NaN, zero, negative or infinite is stored as NaN; for example
     * setRadius(-2) leaves isEmpty true.
     */
    public void setRadius(double r){
        if ((Double.isNaN(r))||(r<=0)||(Double.isInfinite(r))){
            this.radius= Double.NaN;
        }else {
            this.radius=r;
        }
    }

    public void setCenter(Point3D p){

        // Stores a new Point3D built from p, not p itself.
        if (p!=null){
            this.center=new Point3D(p);
        }else {
            this.center=null;
        }
    }

    public boolean isEmpty(){

        return ((this.center==null)||(this.center.isEmpty())||(Double.isNaN(this.radius)))?true:false;
    }

    public Point3D getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
