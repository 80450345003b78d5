/*
 * Turns two points into a line, kept either as x = verticalX or as y = slope*x + intercept, with
 * kind 0 meaning no line has been set yet.
 */
package unnamed;

public class LineEquation {

    private double slope;
    private double intercept;
    private double verticalX;
    private int kind=0;

    public LineEquation() {
        kind=0;
    }

    public double getSlope() {
        return slope;
    }

    /**
     * Null or empty points change nothing, so a line from an earlier call stays in place.
     */
    public void setPoints(Point3D p1, Point3D p2) {
		/*y=m*x+b
		m=(y1-y2)/(x1-x2)*/
        if ((p1 == null)||(p2==null)||(p1.isEmpty())||(p2.isEmpty())){

        }else if (p1.get_x()==p2.get_x()){//vertical
            kind=1;// vertical
            verticalX=p1.get_x();
        }else{
            kind=2;// slope intercept
            // Example: (1,3) and (3,7) give slope (3-7)/(1-3) = 2 and intercept 3-2*1 = 1.
            slope=(p1.get_y()-p2.get_y())/(p1.get_x()-p2.get_x());
            intercept=p1.get_y()-(slope*p1.get_x());
        }

    }

    public double getIntercept() {
        return intercept;
    }

    public boolean isUnset() {
        return (kind==0)?true:false;
    }

    public boolean isVertical() {
        return kind==1;
    }

    public double getVerticalX() {
        return verticalX;
    }
}
