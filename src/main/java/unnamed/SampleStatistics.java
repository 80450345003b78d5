package unnamed;

/**
 * Statistics of RSSI samples (mean, standard deviation) and the plane geometry the position
 * estimation uses: distances, circle-circle and line-line intersections, on x and y.
 */
public class SampleStatistics {

    /**
     * NaN for an empty or null array.
     */
    public double computeMean(double[] values) {
        if (values == null || values.length == 0)
            return Double.NaN;
        double sum = 0;
        for (double v : values)
            sum += v;
        return sum / values.length;
    }

    /**
     * Population standard deviation (divides by n), so a single sample gives 0.
     */
    public double computeStdDev(double[] values) {
        double mean = computeMean(values);
        if (Double.isNaN(mean))
            return Double.NaN;
        double sum = 0;
        for (double v : values)
            sum += (v - mean) * (v - mean);
        return Math.sqrt(sum / values.length);
    }

    /**
     * Planar distance on x and y; NaN when a point is missing.
     */
    public double distance(Point3D a, Point3D b) {
        if (a == null || b == null)
            return Double.NaN;
        return Math.hypot(b.get_x() - a.get_x(), b.get_y() - a.get_y());
    }

    /**
     * Writes the crossing points of the two circles into first and second, and sets line to the
     * line through them (the radical line, perpendicular to the centres' line). Circles that do
     * not meet (types 0 and 1) leave the points and the line unchanged. Touching circles give the
     * same point twice.
     */
    public void intersectCircles(TwoCircleIntersection overlap, Point3D first, Point3D second, LineEquation line) {
        if (overlap == null || overlap.firstCircle == null || overlap.secondCircle == null
                || overlap.firstCircle.isEmpty() || overlap.secondCircle.isEmpty())
            return;
        overlap.computeIntersection();
        if (overlap.getIntersectionType() < 2)
            return;
        Point3D c1 = overlap.firstCircle.getCenter();
        Point3D c2 = overlap.secondCircle.getCenter();
        double r1 = overlap.firstCircle.getRadius();
        double r2 = overlap.secondCircle.getRadius();
        double d = distance(c1, c2);
        if (d == 0 || Double.isNaN(d))
            return;
        double ux = (c2.get_x() - c1.get_x()) / d;
        double uy = (c2.get_y() - c1.get_y()) / d;
        double along = (d * d + r1 * r1 - r2 * r2) / (2 * d);
        double h2 = r1 * r1 - along * along;
        double h = h2 > 0 ? Math.sqrt(h2) : 0;
        double mx = c1.get_x() + along * ux;
        double my = c1.get_y() + along * uy;
        if (first != null)
            first.set_2Dpt(mx - h * uy, my + h * ux);
        if (second != null)
            second.set_2Dpt(mx + h * uy, my - h * ux);
        if (line != null)
            line.setPoints(new Point3D(mx, my), new Point3D(mx - uy, my + ux));
    }

    /**
     * Writes the crossing point of the two lines into result. Unset or parallel lines leave it
     * unchanged.
     */
    public void intersectLines(LineEquation first, LineEquation second, Point3D result) {
        if (first == null || second == null || result == null || first.isUnset() || second.isUnset())
            return;
        double x;
        double y;
        if (first.isVertical() && second.isVertical()) {
            return;
        } else if (first.isVertical()) {
            x = first.getVerticalX();
            y = second.getSlope() * x + second.getIntercept();
        } else if (second.isVertical()) {
            x = second.getVerticalX();
            y = first.getSlope() * x + first.getIntercept();
        } else {
            if (first.getSlope() == second.getSlope())
                return;
            x = (second.getIntercept() - first.getIntercept()) / (first.getSlope() - second.getSlope());
            y = first.getSlope() * x + first.getIntercept();
        }
        result.set_2Dpt(x, y);
    }
}
