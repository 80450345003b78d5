// Stand-in for the VisioMove SDK (not served by any registry), written from this project's calls; it renders nothing.
package com.visioglobe.libVisioMove;

// Seen straight from above for the screen mapping: the view spans 60 degrees across its width around the camera's ground point, turned by the heading.
public class VgICamera {
    private static final double HALF_FOV_TAN = Math.tan(Math.toRadians(30));
    private VgPosition position = new VgPosition();
    private double heading, pitch = -90;
    private int width = 1, height = 1;

    VgICamera() {}

    public VgPosition getPosition() { return new VgPosition(position); }
    public void setPosition(VgPosition p) { position = new VgPosition(p); }
    public double getHeading() { return heading; }
    public double getPitch() { return pitch; }

    public void setViewpoint(VgIViewPoint vp) {
        position = new VgPosition(vp.getMPosition());
        heading = vp.getMHeading();
        pitch = vp.getMPitch();
    }

    void setViewport(int w, int h) { width = w; height = h; }

    private double halfWidth() { return Math.max(position.getMZOrAltitude(), 1) * HALF_FOV_TAN; }
    private double halfHeight() { return halfWidth() * height / width; }

    // x from the left, y from the top of the surface, both as fractions of its size.
    public boolean pickGeographicPoint(double x, double y, VgPosition out) {
        double right = (x - 0.5) * 2 * halfWidth(), forward = (0.5 - y) * 2 * halfHeight();
        double h = Math.toRadians(heading);
        VgPosition p = VgPositionToolbox.moved(position, right * Math.cos(h) + forward * Math.sin(h), forward * Math.cos(h) - right * Math.sin(h), 0);
        out.setMXOrLongitude(p.getMXOrLongitude());
        out.setMYOrLatitude(p.getMYOrLatitude());
        out.setMZOrAltitude(0);
        out.setMSRS(VgSRSConstRefPtr.getNull());
        return true;
    }

    // x from the left, y from the bottom of the surface, as fractions of its size; z is the height below the camera.
    public boolean projectOnScreen(VgPosition p, double[] x, double[] y, double[] z) {
        double[] d = VgPositionToolbox.offsets(position, p);
        double h = Math.toRadians(heading);
        double right = d[0] * Math.cos(h) - d[1] * Math.sin(h), forward = d[0] * Math.sin(h) + d[1] * Math.cos(h);
        x[0] = 0.5 + right / (2 * halfWidth());
        y[0] = 0.5 + forward / (2 * halfHeight());
        z[0] = position.getMZOrAltitude() - p.getMZOrAltitude();
        return x[0] >= 0 && x[0] <= 1 && y[0] >= 0 && y[0] <= 1;
    }
}
