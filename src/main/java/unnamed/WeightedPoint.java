package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class WeightedPoint implements Parcelable {

  private static String TAG = WeightedPoint.class.getSimpleName();
  private double x;
  private double y;
  private double weight;

  public WeightedPoint() {
    x = 0;
    y = 0;
    weight = 1;
  }

  /**
   * Fields are copied directly, bypassing setWeight, so the source weight is kept exactly as it
   * is.
   */
  public WeightedPoint(WeightedPoint pt) {
    this.x = pt.getX();
    this.y = pt.getY();
    this.weight = pt.getWeight();

  }

  public double getWeight() {
    return this.weight;
  }

  /**
   * Non-finite weights are stored as NaN, so infinity never reaches a later division.
   */
  public void setWeight(double w) {
    if(Double.isNaN(w) || Double.isInfinite(w)){
      this.weight = Double.NaN;
    }else{
      this.weight = w;
    }
  }



  /**
   * The bounds are given max first, then min. Any non-finite bound leaves the point unchanged.
   * Because Math.random() is in [0,1), x falls in [xMin, xMax); for example, 0.5 with bounds 10
   * and 0 gives 5.
   */
  public void randomizeWithin(double xMax,double yMax,double xMin,double yMin){
    if(Double.isNaN(xMax) || Double.isInfinite(xMax)
      || Double.isNaN(yMax) || Double.isInfinite(yMax)
      || Double.isNaN(xMin) || Double.isInfinite(xMin)
      || Double.isNaN(yMin) || Double.isInfinite(yMin)){
        return;
    }
    this.x = Math.random() * (xMax - xMin) + xMin;
    this.y = Math.random() * (yMax - yMin) + yMin;
  }

  public double getX() {
    return this.x;
  }


  public double getY() {
    return this.y;
  }

  public void setY(double value) {
    this.y = value;
  }

  public void setX(double value) {
    this.x = value;
  }

  /**
   * Returns false and leaves the weight untouched when unit is zero, NaN or infinite. Otherwise,
   * weight 3 with unit 4 becomes 0.75.
   */
  public boolean divideWeight(double unit) {
    if(!Double.isNaN(unit) && !Double.isInfinite(unit)){
      if (unit == 0) {
        Log.e(TAG, "PIS (intern) error - maxWeight 0 (check weight function)");
        return false;
      } else {
        this.weight = this.weight / unit;
        return true;
      }
    }else{
      Log.e(TAG, "PIS (intern) error - maxWeight 0 (check weight function)");
      return false;
    }

  }

  @Override
  public int describeContents() {
    return 0;
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {

    // The write order x, y, weight must match the read order in the Parcel constructor.
    dest.writeDouble(this.x);
    dest.writeDouble(this.y);
    dest.writeDouble(this.weight);
  }


  protected WeightedPoint(Parcel in) {
    this.x = in.readDouble();
    this.y = in.readDouble();
    this.weight = in.readDouble();
  }


  public static final Creator<WeightedPoint> CREATOR = new Creator<WeightedPoint>() {
    @Override
    public WeightedPoint createFromParcel(Parcel source) {
      return new WeightedPoint(source);
    }

    @Override
    public WeightedPoint[] newArray(int size) {
      return new WeightedPoint[size];
    }
  };
}
