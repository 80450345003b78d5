package unnamed;

import java.io.Serializable;

/**
 * Encapsulation points 2d ou 3d, les coordonnees infinies sont remplacees par NaN
 */
public class Point3D implements Serializable {

  private double x;
  private double y;
  private double z;

  public Point3D() {
    this.resetCoordinates();
  }

  public Point3D(double x, double y) {
    this.set_2Dpt(x, y);
  }

  public Point3D(double x, double y, double z) {
    this.set_3Dpt(x, y, z);
  }

  /**
   * A null source gives a point with all coordinates NaN, which isEmpty reports as empty.
   */
  public Point3D(Point3D pt) {
    this.resetCoordinates();
    if(pt != null) {
      this.set_x(pt.x);
      this.set_y(pt.y);
      this.set_z(pt.z);
    }
  }


  private void resetCoordinates() {
    set_x(Double.NaN);
    set_y(Double.NaN);
    set_z(Double.NaN);
  }

  /**
   * This is identity comparison, so two points with equal coordinates are not equal.
   */
  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }

  public double get_x() {
    return this.x;
  }

  public double get_y() {
    return this.y;
  }

  public double get_z() {
    return this.z;
  }

  /**
   * Only x and y count here; a NaN z does not make a point empty.
   */
  public boolean isEmpty() {
    return Double.isNaN(x) || Double.isNaN(y)
     || Double.isInfinite(x) || Double.isInfinite(y);
  }

  /**
   * z is set to 0 rather than left NaN, so a 2D point has a defined z.
   */
  public void set_2Dpt(double x, double y) {
    this.resetCoordinates();
    this.set_x(x);
    this.set_y(y);
    this.set_z(0);
  }

  public void set_3Dpt(double x, double y, double z) {
    this.resetCoordinates();
    this.set_x(x);
    this.set_y(y);
    this.set_z(z);
  }

  /**
   * Infinity becomes NaN, so the point then reads as empty.
   */
  public void set_x(double value) {
    if(Double.isInfinite(value)){
      this.x = Double.NaN;
    }else{
      this.x = value;
    }
  }

  public void set_y(double value) {
    if(Double.isInfinite(value)){
      this.y = Double.NaN;
    }else{
      this.y = value;
    }
  }

  public void set_z(double value) {
    if(Double.isInfinite(value)){
      this.z = Double.NaN;
    }else{
      this.z = value;
    }
  }


  /**
   * printing x and y coordinates
   */
  public String toString() {
    // z is not printed.
    String toRet = "point: " + this.x + " " + this.y + " ";
    return toRet;
  }
}
