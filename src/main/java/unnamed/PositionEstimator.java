/*
 * Estimates a 2D position from a list of beacons, treating the list's first entry as the reference
 * beacon whose floor code picks the method. locate and locateWithSettings either return that
 * beacon's own stored coordinates, trilaterate three circles built from the first three beacons,
 * intersect those circles with geometric fallbacks, take an RSSI-weighted mean of beacon
 * coordinates, or pass the list to a particle filter service. The circle, overlap and residual
 * fields carry state between helpers, so the circles must be set and the matching overlap update
 * run before computeLocation or computeScanLocation. Each call that gets past the in-zone check
 * also records three preset values from the reference beacon for the getters.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.Common.Settings.bo.PISAppBeaconSettings;
import com.renvotia.renvotia_android_sdk.CoreEngine.CoreLocation.ParticuleFilter.PISCoreLocationParticuleFilterIService;
import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;

import java.util.ArrayList;

public class PositionEstimator 
{
  private static final String TAG = PositionEstimator.class.getSimpleName();
  
  /**
   * Overlaps of the reference circles: firstOverlap pairs firstBeacon with secondBeacon,
   * secondOverlap pairs firstBeacon with thirdBeacon. updateReferenceOverlaps rebuilds both, and
   * computeLocation picks its branch from their intersection types.
   */
  protected TwoCircleIntersection firstOverlap;
  protected TwoCircleIntersection secondOverlap;

  /**
   * Circles built by locateWithSettings from the first three beacons of the list. trilaterate
   * needs all three non-null and non-empty, and updateReferenceOverlaps may rewrite secondBeacon's
   * radius, so the radius read later can differ from the one the circle was built with.
   */
  protected BeaconCircle firstBeacon;
  protected BeaconCircle secondBeacon;
  protected BeaconCircle thirdBeacon;
  
  /**
   * Counterparts of the reference circles used by locate; trilaterateScan, updateScanOverlaps and
   * computeScanLocation read only these, never the reference circles.
   */
  protected RegionCircle firstScanBeacon;
  protected RegionCircle secondScanBeacon;
  protected RegionCircle thirdScanBeacon;


  /**
   * Reset to -10000.0 by both overlap updates; computeLocation and computeScanLocation set it
   * again and end with the first circle's radius on every path that returns normally.
   */
  protected double residual;
  
  
  /**
   * Scan counterparts of firstOverlap and secondOverlap: the first scan circle paired with the
   * second, and with the third; rebuilt by updateScanOverlaps.
   */
  protected TwoCircleIntersection firstScanOverlap;
  protected TwoCircleIntersection secondScanOverlap;

/**
 * Written at the end of locate and locateWithSettings from the reference beacon, or Double.NaN
 * when the paired beacon getter does not return 1; left unchanged when a call returns early.
 */
private double presetValue1, presetValue2, presetValue3;
  
  /**
   * Settings from the most recent call; locate replaces only engineSettings, locateWithSettings
   * replaces both.
   */
  private PISCoreEngineSettings engineSettings=null;
  private PISAppBeaconSettings beaconSettings=null;

  /**
   * Geometry helper supplying point distance, circle-circle intersection and line-line
   * intersection to the location methods.
   */
  private SampleStatistics geometry = new SampleStatistics();

  public PositionEstimator()
  {
  }

 
/**
 * Returns an RSSI-weighted mean of the beacons' calibrated A and B values, used as x and y, with
 * the weights sharpened so larger shares grow further. The list is copied and get(0) needs at
 * least one entry; callers pass at least two. The reference beacon's grid and column count decide
 * how many beacons are used and whether the reference itself is skipped, and its estimated
 * distance is fed to every beacon's estimateRatio.
 */
private Point3D computeWeightedPosition(ArrayList<Beacon> pMaxCountBeaconslist) 
{
      ArrayList<Beacon> beaconslist= new ArrayList<Beacon>(pMaxCountBeaconslist);
      Point3D vLocation = new Point3D();
      double[] weights;
      double sum;
      double normalizedSum = 0;
      double Xc = 0;
      double Yc = 0;

	  Beacon beacon = new Beacon(beaconslist.get(0));
	  int startIndex = 0;
      // Reference distance from the first beacon; every weight's exponent comes from estimateRatio
      // of this same value, even when the first beacon itself is skipped.
      double h = beaconslist.get(0).estimateDistance();
      sum = 0.0;

      // Cap on the number of weights: the reference beacon's getGridY, lowered to the list size
      // when the list is short. With column count 1 it drops when size < gridY; otherwise when
      // size <= gridY.
      int maxSize = beacon.getGridY();

      if (beacon.getColCount() == 1)
	     {
		    if (beaconslist.size() < beacon.getGridY())
		    {
		      maxSize = beaconslist.size();
		    }
	     }
	     else
	     {
		     if (beaconslist.size() <= beacon.getGridY())
		     {
		      maxSize = beaconslist.size();
		     }
	     }
        int h2=0;

	// the first beacon is skipped unless the column count is 1
	if (beacon.getColCount() == 1)
	{
	  startIndex = 0; }
	  else
	  {
	  startIndex = 1; 
	  }

      // Example: gridY 3, column count 2 and size 5 give maxSize 3 and weights from beacons 1 to
      // 3; gridY 4, column count 2 and size 3 give maxSize 3 but only beacons 1 and 2, so the last
      // slot stays 0 and adds nothing to either sum.
      weights = new double[maxSize];
     
	 h2=0;
	   
      // h2 fills weight slots from 0 while i walks the list from startIndex; the loop stops when
      // the slots or the list run out.
      for (int i=startIndex;(h2 < maxSize) && (i < beaconslist.size());i ++)
      {
        // The weight equals 10^(rssi·ratio/20), the square root of 10^(rssi/10) raised to the
        // ratio; e.g. rssi -60 with ratio 1 gives 0.001 and rssi -70 gives about 0.000316, so a
        // beacon 10 dB stronger weighs about 3.16 times more.
        weights[h2] = Math.sqrt(Math.pow(Math.pow(10.0, (beaconslist.get(i)).getRssi() / 10.0), (beaconslist.get(i)).estimateRatio(h))); 
       
        sum += weights[h2];
		 h2++;
      }

      // emphasise the stronger weights relative to their share of the total
      for (int i = 0;i < weights.length;i ++)
      {
        // Each weight becomes its share times n^(2·share), n being the slot count, and the results
        // are renormalized by normalizedSum. With raw weights 3 and 1: shares 0.75 and 0.25 become
        // 0.75·2^1.5 ≈ 2.121 and 0.25·2^0.5 ≈ 0.354, giving final shares about 0.857 and 0.143.
        double temp = weights[i]/sum;
        weights[i] = temp * Math.pow(weights.length, 2 * temp);
        normalizedSum += weights[i];
      }

    // i and startIndex advance together, so slot i is paired with the same beacon that produced it
    // in the first loop; with beacons at x 0 and 4 and the shares above, Xc is about 0.571.
    for (int i=0;(i < maxSize) && (startIndex < beaconslist.size());startIndex++,i ++)
    {
      Xc += weights[i] * (beaconslist.get(startIndex)).getCalibratedA() / normalizedSum;
      Yc += weights[i] * (beaconslist.get(startIndex)).getCalibratedB() / normalizedSum;
    }	
     vLocation.set_2Dpt(Xc,Yc);
     return vLocation;
}


/**
 * Same beacon selection and weights as computeWeightedPosition but without the sharpening step:
 * the position is a plain weighted mean over the raw sum. With weights 3 and 1 on beacons at x 0
 * and 4, Xc is (3·0 + 1·4)/4 = 1, against about 0.571 from the sharpened version. locate uses it
 * for floor code 5 and to seed the particle filter for floor code 7.
 */
private Point3D computeWeightedPositionAlt(ArrayList<Beacon> pMaxCountBeaconslist) 
{
      ArrayList<Beacon> beaconslist= new ArrayList<Beacon>(pMaxCountBeaconslist);
      Point3D vLocation = new Point3D();
      double sum=0.0;
      double Xc = 0;
      double Yc = 0;

	  Beacon beacon = new Beacon(beaconslist.get(0));
	  int startIndex = 0;
      double h = beaconslist.get(0).estimateDistance();

      // Same cap and start-index rules as in computeWeightedPosition, so both methods read the
      // same beacons for the same list.
      int maxSize = beacon.getGridY();

      if (beacon.getColCount() == 1)
	   {
		  if (beaconslist.size() < beacon.getGridY())
		  {
		    maxSize = beaconslist.size();
		  }
	   }
	   else
	     {
		  if (beaconslist.size() <= beacon.getGridY())
		  {
		    maxSize = beaconslist.size();
		  }
	     }

	   int h2=0;

       if (beacon.getColCount() == 1)
	  {
	  startIndex = 0; }
	  else
	 {
	 startIndex = 1; 
	 }

        double weights[] = new double[maxSize];
        h2=0;
	   
     
         for (int i=startIndex; (h2 < maxSize) && (i < beaconslist.size());i ++)
      {
        weights[h2] = Math.sqrt(Math.pow(Math.pow(10.0, (beaconslist.get(i)).getRssi() / 10.0), (beaconslist.get(i)).estimateRatio(h))); 
        sum += weights[h2];
		h2++;
      }
   


    // Dividing by the raw sum makes the shares used add up to 1, so the result is a convex
    // combination of the chosen beacons' coordinates.
    for (int i=0;(i < maxSize) && (startIndex < beaconslist.size());startIndex++,i ++)
    {
      Xc += weights[i] * (beaconslist.get(startIndex)).getCalibratedA() / sum;
      Yc += weights[i] * (beaconslist.get(startIndex)).getCalibratedB() / sum;
    }	
     vLocation.set_2Dpt(Xc,Yc);
     return vLocation;
}

/**
 * Rebuilds firstOverlap and secondOverlap from the reference circles and resets residual. A
 * missing circle leaves its overlap null. When the first pair's intersection type is 0 or 1,
 * secondBeacon's radius is rewritten and the intersection computed again, and the rewritten radius
 * stays on the circle for later callers.
 */
private void updateReferenceOverlaps()
{
  this.firstOverlap = null;
  this.secondOverlap = null;
  
  this.residual = -10000.0D;

  if (    (this.firstBeacon != null)
       && (this.secondBeacon != null) )
  {
     this.firstOverlap = new TwoCircleIntersection(this.firstBeacon, this.secondBeacon);
     this.firstOverlap.computeIntersection();

     // adjust the second radius so that both circles just intersect
     if (this.firstOverlap.getIntersectionType() == 0)
     {
       // Sets r2 = d - r1 + 0.0001, so r1 + r2 exceeds the center distance d by 0.0001; e.g. d 10
       // and r1 3 give r2 7.0001.
       this.secondBeacon.setRadius(this.firstOverlap.getDistance() - this.firstBeacon.getRadius() + 0.0001D);

       this.firstOverlap.computeIntersection();
     }
     else if (this.firstOverlap.getIntersectionType() == 1)
     {
       // Sets r2 = d + r1 - 0.0001, so r2 - r1 falls 0.0001 short of d; e.g. d 10 and r1 3 give r2
       // 12.9999.
       this.secondBeacon.setRadius(this.firstOverlap.getDistance() + this.firstBeacon.getRadius() - 0.0001D);

       this.firstOverlap.computeIntersection();
     }
  }
  
  if (    (this.firstBeacon != null)
       && (this.thirdBeacon != null) )
  {
    // The third circle is paired with the first as given, with no radius adjustment.
    this.secondOverlap = new TwoCircleIntersection(this.firstBeacon, this.thirdBeacon);
    this.secondOverlap.computeIntersection();
  }
}

/**
 * Scan counterpart of updateReferenceOverlaps, acting only on the scan circles and scan overlaps;
 * locate calls it for floor code 3 right before computeScanLocation.
 */
private void updateScanOverlaps()
{
  this.firstScanOverlap = null;
  this.secondScanOverlap = null;
  
  this.residual = -10000.0D;

  if (    (this.firstScanBeacon != null)
       && (this.secondScanBeacon != null) )
  {
     this.firstScanOverlap = new TwoCircleIntersection(this.firstScanBeacon, this.secondScanBeacon);
     this.firstScanOverlap.computeIntersection();

     // adjust the second radius so that both circles just intersect
     if (this.firstScanOverlap.getIntersectionType() == 0)
     {
       // Same arithmetic as for the reference pair: r1 + r2 ends 0.0001 above the center distance.
       this.secondScanBeacon.setRadius(this.firstScanOverlap.getDistance() - this.firstScanBeacon.getRadius() + 0.0001D);

       this.firstScanOverlap.computeIntersection();
     }
     else if (this.firstScanOverlap.getIntersectionType() == 1)
     {
       // r2 - r1 ends 0.0001 below the center distance.
       this.secondScanBeacon.setRadius(this.firstScanOverlap.getDistance() + this.firstScanBeacon.getRadius() - 0.0001D);

       this.firstScanOverlap.computeIntersection();
     }
  }
  
  if (    (this.firstScanBeacon != null)
       && (this.thirdScanBeacon != null) )
  {
    this.secondScanOverlap = new TwoCircleIntersection(this.firstScanBeacon, this.thirdScanBeacon);
    this.secondScanOverlap.computeIntersection();
  }
}


/**
 * Solves for the point at the given distances from the three reference centers by subtracting the
 * circle equations pairwise, which leaves two linear equations in x and y. Returns null when any
 * circle is null or empty, or when the system cannot be solved this way. Example: centers (0,0),
 * (4,0), (0,4) with radii √2, √10, √10 give temp1 0, temp2 -4, A -16, hence y 1 and x 1.
 */
private Point3D trilaterate()
{
  Point3D trilaterationPoint = null;

  if (
      (this.firstBeacon != null)
      && (this.secondBeacon != null)
      && (this.thirdBeacon != null)
      && (!this.firstBeacon.isEmpty())
      && (!this.secondBeacon.isEmpty())
      && (!this.thirdBeacon.isEmpty())
     )
  {
    // temp1 is half of x3²-x2²+y3²-y2²+r2²-r3², the constant of circle 3's equation minus circle
    // 2's; temp2 is the same for circle 1 minus circle 2.
    double temp1 = (Math.pow(this.thirdBeacon.getCenter().get_x(), 2) - Math.pow(this.secondBeacon.getCenter().get_x(), 2) + Math.pow(this.thirdBeacon.getCenter().get_y(), 2) - Math.pow(this.secondBeacon.getCenter().get_y(), 2) + Math.pow(this.secondBeacon.getRadius(), 2) - Math.pow(this.thirdBeacon.getRadius(), 2)) / 2.0D;

    double temp2 = (Math.pow(this.firstBeacon.getCenter().get_x(), 2) - Math.pow(this.secondBeacon.getCenter().get_x(), 2) + Math.pow(this.firstBeacon.getCenter().get_y(), 2) - Math.pow(this.secondBeacon.getCenter().get_y(), 2) + Math.pow(this.secondBeacon.getRadius(), 2) - Math.pow(this.firstBeacon.getRadius(), 2)) / 2.0D;

    // A is zero when the three centers are collinear, since the two difference equations then have
    // parallel coefficient vectors.
    double A = (this.firstBeacon.getCenter().get_y() - this.secondBeacon.getCenter().get_y()) * (this.secondBeacon.getCenter().get_x() - this.thirdBeacon.getCenter().get_x()) - (this.thirdBeacon.getCenter().get_y() - this.secondBeacon.getCenter().get_y()) * (this.secondBeacon.getCenter().get_x() - this.firstBeacon.getCenter().get_x());

    // x is found by dividing by temp3, so first and second centers sharing an x value also give
    // null even when the three centers are not collinear.
    double temp3 = this.secondBeacon.getCenter().get_x() - this.firstBeacon.getCenter().get_x();

    if ( (A != 0.0D) && (temp3 != 0.0D) )
    {
      trilaterationPoint = new Point3D();

      double y = (temp2 * (this.secondBeacon.getCenter().get_x() - this.thirdBeacon.getCenter().get_x()) - temp1 * (this.secondBeacon.getCenter().get_x() - this.firstBeacon.getCenter().get_x())) / A;

      // From circle 1 minus circle 2: x·(x2-x1) + y·(y2-y1) + temp2 = 0, solved for x once y is
      // known.
      double x = (y * (this.firstBeacon.getCenter().get_y() - this.secondBeacon.getCenter().get_y()) - temp2) / temp3;

      trilaterationPoint.set_y(y);

      trilaterationPoint.set_x(x);
    }

  }

  return trilaterationPoint;
}


  /**
   * Scan counterpart of trilaterate, using only the three scan circles; locate uses it for floor
   * code 2.
   */
  private Point3D trilaterateScan()
  {
    Point3D trilaterationPoint = null;

    if (    (this.firstScanBeacon != null)
         && (this.secondScanBeacon != null)
         && (this.thirdScanBeacon != null)
         && (!this.firstScanBeacon.isEmpty())
         && (!this.secondScanBeacon.isEmpty())
         && (!this.thirdScanBeacon.isEmpty()) )
    {
      double temp1 = (Math.pow(this.thirdScanBeacon.getCenter().get_x(), 2) - Math.pow(this.secondScanBeacon.getCenter().get_x(), 2) + Math.pow(this.thirdScanBeacon.getCenter().get_y(), 2) - Math.pow(this.secondScanBeacon.getCenter().get_y(), 2) + Math.pow(this.secondScanBeacon.getRadius(), 2) - Math.pow(this.thirdScanBeacon.getRadius(), 2)) / 2.0D;

      double temp2 = (Math.pow(this.firstScanBeacon.getCenter().get_x(), 2) - Math.pow(this.secondScanBeacon.getCenter().get_x(), 2) + Math.pow(this.firstScanBeacon.getCenter().get_y(), 2) - Math.pow(this.secondScanBeacon.getCenter().get_y(), 2) + Math.pow(this.secondScanBeacon.getRadius(), 2) - Math.pow(this.firstScanBeacon.getRadius(), 2)) / 2.0D;

      double A = (this.firstScanBeacon.getCenter().get_y() - this.secondScanBeacon.getCenter().get_y()) * (this.secondScanBeacon.getCenter().get_x() - this.thirdScanBeacon.getCenter().get_x()) - (this.thirdScanBeacon.getCenter().get_y() - this.secondScanBeacon.getCenter().get_y()) * (this.secondScanBeacon.getCenter().get_x() - this.firstScanBeacon.getCenter().get_x());

      double temp3 = this.secondScanBeacon.getCenter().get_x() - this.firstScanBeacon.getCenter().get_x();

      if ( (A != 0.0D) && (temp3 != 0.0D) )
      {
        trilaterationPoint = new Point3D();

        double y = (temp2 * (this.secondScanBeacon.getCenter().get_x() - this.thirdScanBeacon.getCenter().get_x()) - temp1 * (this.secondScanBeacon.getCenter().get_x() - this.firstScanBeacon.getCenter().get_x())) / A;

        double x = (y * (this.firstScanBeacon.getCenter().get_y() - this.secondScanBeacon.getCenter().get_y()) - temp2) / temp3;

        trilaterationPoint.set_y(y);

        trilaterationPoint.set_x(x);
      }

    }

    return trilaterationPoint;
  }

/**
 * Chooses a position from the intersection types of the reference overlaps, so
 * updateReferenceOverlaps must run first; with stale or null overlaps the branch taken no longer
 * matches the current circles. From locateWithSettings all three circles are set, so both overlaps
 * exist and only the first outer branch runs.
 */
public Point3D computeLocation()
{
  Point3D aLocation = null;

  if (    (this.firstOverlap != null)
       && (this.secondOverlap != null) )
  {
    if (    (this.firstOverlap.getIntersectionType() == 4)
         && (this.secondOverlap.getIntersectionType() == 4) )
    {
      // With both overlaps of type 4 the three-circle solution is used, then pulled onto the first
      // circle when it lies outside it.
      aLocation = trilaterate();

      if ( !((aLocation == null) || (aLocation.isEmpty())) )
      {
        double radius = this.geometry.distance(this.firstBeacon.getCenter(), aLocation);

        if (radius > this.firstBeacon.getRadius())
        {
          LineEquation redLine = new LineEquation();

          // The helper circle reaches 0.001 past the first circle's rim, so its crossings with the
          // first circle sit next to the rim point nearest the solution; e.g. center (0,0), radius
          // 3 and a solution at (5,0) give helper radius 2.001 and crossings near (3,0).
          Circle whiteCircle = new Circle(aLocation, radius - this.firstBeacon.getRadius() + 0.0010D);

          TwoCircleIntersection sideOverlap = new TwoCircleIntersection(this.firstBeacon, whiteCircle);

          Point3D firstSideIntersection = new Point3D();
          Point3D secondSideIntersection = new Point3D();

          this.geometry.intersectCircles(sideOverlap, firstSideIntersection, secondSideIntersection, redLine);

          // If the crossings are empty the unadjusted trilateration result is kept.
          if (!firstSideIntersection.isEmpty())
          {
            aLocation = new Point3D(firstSideIntersection);
          }

        }

      }

    }
    else if (    (this.firstOverlap.getIntersectionType() == 4)
              && (this.secondOverlap.getIntersectionType() != 4) )
    {
      // Only the first overlap is type 4: the line produced by intersectCircles is crossed with
      // the line through the first two centers, and that crossing is the result.
      aLocation = new Point3D();

      Point3D firstIntersection = new Point3D();
      Point3D secondIntersection = new Point3D();
      LineEquation line = new LineEquation();

      this.geometry.intersectCircles(this.firstOverlap, firstIntersection, secondIntersection, line);

      LineEquation blackLine = new LineEquation();

      blackLine.setPoints(new Point3D(this.firstBeacon.getCenter()), new Point3D(this.secondBeacon.getCenter()));

      this.geometry.intersectLines(blackLine, line, aLocation);
    }
    else if (    (this.firstOverlap.getIntersectionType() > 1)
              && (this.secondOverlap.getIntersectionType() != 4) )
    {
      // Reached for a first-overlap type above 1 other than 4 with a second overlap that is not
      // type 4; the result is the first point intersectCircles writes.
      aLocation = new Point3D();

      Point3D secondPoint = new Point3D();
      LineEquation line = new LineEquation();

      this.geometry.intersectCircles(this.firstOverlap, aLocation, secondPoint, line);

      if (aLocation != null)
      {
        double distanceFromBeacon = this.geometry.distance(aLocation, this.firstBeacon.getCenter());

        // The gap between the point and the first circle's rim, e.g. a point 3.2 from a center
        // with radius 3 gives 0.2.
        this.residual = Math.abs(distanceFromBeacon - this.firstBeacon.getRadius());
      }

    }
    else if (this.firstBeacon != null)
    {
      // Reached when the first overlap's type is 1 or less, or when only the second overlap is
      // type 4; the result is the first circle's center.
      aLocation = new Point3D(this.firstBeacon.getCenter());
    }

    // Set after the branches, so this outer case leaves residual equal to the first circle's
    // radius whichever branch ran.
    this.residual = this.firstBeacon.getRadius();
  }
  else
  {
    // Reached when at least one overlap is null; only the first overlap and first circle are
    // consulted, with type 2 handled by the line crossing, other types above 1 by the first
    // intersection point, and the rest by the first circle's center.
    if (this.firstOverlap != null)
    {
      if (this.firstOverlap.getIntersectionType() == 2)
      {
        aLocation = new Point3D();

        Point3D firstIntersection = new Point3D();
        Point3D secondIntersection = new Point3D();
        LineEquation line = new LineEquation();

        this.geometry.intersectCircles(this.firstOverlap, firstIntersection, secondIntersection, line);

        LineEquation blackLine = new LineEquation();

        blackLine.setPoints(new Point3D(this.firstBeacon.getCenter().get_x(), this.firstBeacon.getCenter().get_y()), new Point3D(this.secondBeacon.getCenter().get_x(), this.secondBeacon.getCenter().get_y()));

        this.geometry.intersectLines(blackLine, line, aLocation);
      }
      else
      {
        if (this.firstOverlap.getIntersectionType() > 1)
        {
          aLocation = new Point3D();

          Point3D secondPoint = new Point3D();
          LineEquation line = new LineEquation();

          this.geometry.intersectCircles(this.firstOverlap, aLocation, secondPoint, line);
        }
        else
        {
          aLocation = new Point3D(this.firstBeacon.getCenter());
        }
      }
    }
    else if (this.firstBeacon != null)
    {
      // With no first overlap at all, the first circle's center is used.
      aLocation = new Point3D(this.firstBeacon.getCenter());
    }

    this.residual = this.firstBeacon.getRadius();
  }

  return aLocation;
}


  /**
   * Main entry: picks a method from the reference beacon's floor code and returns a LocationFix. A
   * null list or context, an empty list, or a reference beacon not in its zone gives an empty new
   * LocationFix. Floor codes 1 to 5 first stop the particle filter service; codes 7 and 8 with at
   * least three beacons send data to that service and return the empty LocationFix, as
   * resultLocation is not set on those paths.
   */
  public LocationFix locate(ArrayList<Beacon> pMaxCountBeaconslist ,PISCoreEngineSettings engineSettings,Context context)
  {
    LocationFix location = new LocationFix();
    LocationFix resultLocation = new LocationFix();

	this.engineSettings= engineSettings;
    if ((pMaxCountBeaconslist != null) && (context != null))
    {
       if (pMaxCountBeaconslist.size() > 0)
        {
			     // The reference beacon is built from the list's first entry; its floor code
			     // selects the method and its data fill the accuracy, floor and alias floor of
			     // most results.
			     Beacon beacon = new Beacon((Beacon) pMaxCountBeaconslist.get(0));

			     if (!beacon.isInZone())
			     {
			      // An out-of-zone reference beacon also skips the preset updates, so earlier
			      // preset values remain.
			      return location;
			     }

			// A single beacon skips the switch and gets the fallback result from its own data.
			if (pMaxCountBeaconslist.size() > 1)
			{  
		          Log.i(TAG, "taille du scan:" + pMaxCountBeaconslist.size());
		          switch (beacon.getFloorCode())
		          {
		           case 1:
		                 PISCoreLocationParticuleFilterIService.stop(context);
		                 // The fallback result used across this method: the reference beacon's
		                 // calibrated A and B with its path loss, plus accuracy from
		                 // estimateProximity, floor from getChannel and alias floor from
		                 // getBeaconId.
		                 resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

		                 if (beacon.isInZone())
			             {
		                  resultLocation.set_accuracy(beacon.estimateProximity());
		                  resultLocation.set_floor(beacon.getChannel());
		                  resultLocation.set_aliasfloor(beacon.getBeaconId());
		               }
		              break;

				   case 2:
		                 PISCoreLocationParticuleFilterIService.stop(context);
					     // Trilateration needs three circles; with two beacons the fallback result
					     // is returned.
					     if (pMaxCountBeaconslist.size() > 2)
					     {
				               this.firstScanBeacon = new RegionCircle(beacon);
				               this.secondScanBeacon = new RegionCircle(pMaxCountBeaconslist.get(1));
				               this.thirdScanBeacon = new RegionCircle(pMaxCountBeaconslist.get(2));

				             if ( ((this.firstScanBeacon != null) && (this.secondScanBeacon != null)) && (this.thirdScanBeacon != null) )
				             {
				             if ( (this.firstScanBeacon.isEmpty()) || (this.secondScanBeacon.isEmpty()) || (this.thirdScanBeacon.isEmpty()) )
				             {
					                       resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

						               if (beacon.isInZone())
						               {
							                 resultLocation.set_accuracy(beacon.estimateProximity());
							                 resultLocation.set_floor(beacon.getChannel());
					                                 resultLocation.set_aliasfloor(beacon.getBeaconId());
						               }
					     }
					     else
					     {	
						 // Accuracy is the first scan circle's radius rather than the beacon's
						 // proximity estimate.
						 resultLocation = new LocationFix(this.trilaterateScan());
						 resultLocation.set_accuracy(this.firstScanBeacon.getRadius());
						 resultLocation.set_floor(beacon.getChannel());
					         resultLocation.set_aliasfloor(beacon.getBeaconId());
					   }	
					   }
					   else 
					   {
							   resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

						       if (beacon.isInZone())
						       {
							     resultLocation.set_accuracy(beacon.estimateProximity());
							     resultLocation.set_floor(beacon.getChannel());
							     resultLocation.set_aliasfloor(beacon.getBeaconId());
						        }
					   }
				       }
					   else
					   {
							  resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

					      if (beacon.isInZone())
					      {
						     resultLocation.set_accuracy(beacon.estimateProximity());
						     resultLocation.set_floor(beacon.getChannel());
				                     resultLocation.set_aliasfloor(beacon.getBeaconId());
					      }
					   }

				   break;

				   case 3:
					 PISCoreLocationParticuleFilterIService.stop(context);
					  if (pMaxCountBeaconslist.size() > 2)
				         {
				               this.firstScanBeacon = new RegionCircle(beacon);
				               this.secondScanBeacon = new RegionCircle(pMaxCountBeaconslist.get(1));
				               this.thirdScanBeacon = new RegionCircle(pMaxCountBeaconslist.get(2));

					        if ( ((this.firstScanBeacon != null) && (this.secondScanBeacon != null)) && (this.thirdScanBeacon != null) )
					        {
					            if ( (this.firstScanBeacon.isEmpty()) || (this.secondScanBeacon.isEmpty()) || (this.thirdScanBeacon.isEmpty()) )
					            {
					                       resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

						              if (beacon.isInZone())
						              {
							          resultLocation.set_accuracy(beacon.estimateProximity());
							          resultLocation.set_floor(beacon.getChannel());
					                  resultLocation.set_aliasfloor(beacon.getBeaconId());
						              }
					            }
					            else
					            {		     		
						              // The overlaps must be rebuilt from the circles just built,
						              // or computeScanLocation would read those of an earlier
						              // call, or null ones.
						              this.updateScanOverlaps();
						              resultLocation = new LocationFix(this.computeScanLocation());
					               	      resultLocation.set_accuracy(this.firstScanBeacon.getRadius());
						              resultLocation.set_floor(beacon.getChannel());
					                      resultLocation.set_aliasfloor(beacon.getBeaconId());
						    	 }
					         }
					        else
					        {
							 resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

						     if (beacon.isInZone())
						     {
							       resultLocation.set_accuracy(beacon.estimateProximity());
							       resultLocation.set_floor(beacon.getChannel());
				 	                   resultLocation.set_aliasfloor(beacon.getBeaconId());
						     }
					        }
					   }
					   else
					   {
							resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

					        if (beacon.isInZone())
					        {
						  resultLocation.set_accuracy(beacon.estimateProximity());
						  resultLocation.set_floor(beacon.getChannel());
				                  resultLocation.set_aliasfloor(beacon.getBeaconId());
					        }
					   }
			      break;
				  
			   case 7:
				    Log.i(TAG, "PF methode de loc:IB_PR_PARTICULE_FILTER");
					
					if (pMaxCountBeaconslist.size() > 2)
				        {
								// The plain weighted mean seeds the particle filter together with
								// the full list.
								LocationFix initialPosition = new LocationFix(this.computeWeightedPositionAlt(pMaxCountBeaconslist));
								initialPosition.set_accuracy(beacon.estimateProximity());
								initialPosition.set_floor(beacon.getChannel());
				                                initialPosition.set_aliasfloor(beacon.getBeaconId());
								PISCoreLocationParticuleFilterIService.updatePosition(context, initialPosition, pMaxCountBeaconslist);
					}
					else
					{
						// With fewer than three beacons this case builds the result from
						// getDistanceLow and getDistanceHigh instead of the calibrated A and B
						// used by most other cases of this method.
						resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

				        if (beacon.isInZone())
				        {
						resultLocation.set_accuracy(beacon.estimateProximity());
						resultLocation.set_floor(beacon.getChannel());
				                resultLocation.set_aliasfloor(beacon.getBeaconId());
				        }
					}
					
				break;
				
				 case 8:
					Log.i(TAG, "PF methode de loc:IB_PR_PARTICULE_FILTER_WEIGHT");
					if (pMaxCountBeaconslist.size() > 2)
					{
						  Log.i(TAG, "PF updateBeaconsToParticuleFilterProcess");
                          // Only the beacon list is handed over; no initial position is computed
                          // for this code.
                          PISCoreLocationParticuleFilterIService.updateBeacons(context,pMaxCountBeaconslist); 
					}
					else
					{
						resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

				        if (beacon.isInZone())
				        {
						resultLocation.set_accuracy(beacon.estimateProximity());
						resultLocation.set_floor(beacon.getChannel());
				                resultLocation.set_aliasfloor(beacon.getBeaconId());
				        }
					}

				break;
  
				 case 5:
					PISCoreLocationParticuleFilterIService.stop(context);
					Log.i(TAG, "methode de loc:IB_PR_WEIGHTS");
					if (pMaxCountBeaconslist.size() > 1)
					{
						    // The plain weighted mean; accuracy still comes from the reference
						    // beacon's proximity estimate.
						    resultLocation = new LocationFix(this.computeWeightedPositionAlt(pMaxCountBeaconslist));

						    resultLocation.set_accuracy(beacon.estimateProximity());
						    resultLocation.set_floor(beacon.getChannel());
				                    resultLocation.set_aliasfloor(beacon.getBeaconId());
					}
					else
					{
						resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

				        if (beacon.isInZone())
					{
						resultLocation.set_accuracy(beacon.estimateProximity());
						resultLocation.set_floor(beacon.getChannel());
				                resultLocation.set_aliasfloor(beacon.getBeaconId());
				        }
					}

				break;
				
				 case 4:
					PISCoreLocationParticuleFilterIService.stop(context);
					Log.i(TAG, "methode de loc:IB_PR_WEIGHTS IMPROVE");
					
					if (pMaxCountBeaconslist.size() > 1)
					{
						// The sharpened weighted mean, which gives the strongest beacons a larger
						// share than the plain mean used for code 5.
						resultLocation = new LocationFix(this.computeWeightedPosition(pMaxCountBeaconslist));

						resultLocation.set_accuracy(beacon.estimateProximity());
						resultLocation.set_floor(beacon.getChannel());
				                resultLocation.set_aliasfloor(beacon.getBeaconId());
					}
					else
					{
						resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

					        if (beacon.isInZone())
					        {
							resultLocation.set_accuracy(beacon.estimateProximity());
							resultLocation.set_floor(beacon.getChannel());
				                        resultLocation.set_aliasfloor(beacon.getBeaconId());
					        }
					}

				break;
				   
				   default:
					      // Unlisted floor codes get the fallback result; unlike codes 1 to 5 they
					      // do not stop the particle filter service.
					      resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

					      if (beacon.isInZone())
					      {
						       resultLocation.set_accuracy(beacon.estimateProximity());
						       resultLocation.set_floor(beacon.getChannel());
				                         resultLocation.set_aliasfloor(beacon.getBeaconId());
					     }
					break;
			}
		}
				else
				{
						resultLocation = new LocationFix(beacon.getCalibratedA(), beacon.getCalibratedB(), beacon.getPathLoss());

				        if (beacon.isInZone())
				        {
						resultLocation.set_accuracy(beacon.estimateProximity());
						resultLocation.set_floor(beacon.getChannel());
				                resultLocation.set_aliasfloor(beacon.getBeaconId());
				        }
				}

			    // Each preset value copies one RSSI statistic of the reference beacon only when
			    // its paired getter returns exactly 1, otherwise NaN; e.g. getLevelIndex 1 stores
			    // getRssiSum, getLevelIndex 2 stores NaN. Callers must test with Double.isNaN
			    // because NaN never equals itself.
			    if (beacon.getLevelIndex() == 1)
			    {
				     this.setPresetValue1(beacon.getRssiSum());
			    }
			    else
			    {
				    this.setPresetValue1(Double.NaN); 
			    }
			
			    if (beacon.getSampleCount() == 1) 
			    {
				    this.setPresetValue2(beacon.getRssiMedian());
			    }
			    else
			    {	
				    this.setPresetValue2(Double.NaN);
			    }

			    if (beacon.getWindowSize() == 1) 
			    {
				    this.setPresetValue3(beacon.getRssiMax());
			    }
			    else
			    {
				    this.setPresetValue3(Double.NaN);
			    }	  

		}
    }

    return resultLocation;

  } 


/**
 * Counterpart of locate for the reference circles: stores both settings, uses trilaterate for
 * floor code 2 and updateReferenceOverlaps plus computeLocation for code 3, and builds every
 * fallback result from getDistanceLow and getDistanceHigh. It makes no particle filter calls.
 * Returns an empty LocationFix for a null list or context, an empty list or an out-of-zone
 * reference beacon.
 */
public LocationFix locateWithSettings(ArrayList<Beacon> pMaxCountBeaconslist , PISCoreEngineSettings engineSettings,PISAppBeaconSettings beaconSettings,Context context)
{
    LocationFix resultLocation = new LocationFix();
	this.engineSettings= engineSettings;
	this.beaconSettings= beaconSettings;
	

    if ((pMaxCountBeaconslist != null) && (context != null))
    {
       if (pMaxCountBeaconslist.size() > 0)
       {
			     Beacon beacon = new Beacon(pMaxCountBeaconslist.get(0));

			     if (!beacon.isInZone())
			     {
			      return resultLocation;
			     }

					if (pMaxCountBeaconslist.size() > 1)
					{  
							 // Only floor codes 1, 2 and 3 have their own cases here; every other
							 // code shares the default fallback.
							 switch (beacon.getFloorCode())
						     {
				   
				           case 1:
		                   // Code 1 returns the reference beacon's own result directly.
		                   resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());
				           if (beacon.isInZone())
				           {
					             resultLocation.set_accuracy(beacon.estimateProximity());
					             resultLocation.set_floor(beacon.getChannel());
				                  resultLocation.set_aliasfloor(beacon.getBeaconId());
				           }
		               break;
					   
	          case 2:
					 // Fewer than three beacons cannot form the three circles, so the fallback
					 // result is returned.
					 if (pMaxCountBeaconslist.size() > 2)
					 {
				          this.firstBeacon = new BeaconCircle(beacon);
				          this.secondBeacon = new BeaconCircle(pMaxCountBeaconslist.get(1));
				          this.thirdBeacon = new BeaconCircle(pMaxCountBeaconslist.get(2));

				      if ( ((this.firstBeacon != null) && (this.secondBeacon != null)) && (this.thirdBeacon != null) )
				      {
				      if ( (this.firstBeacon.isEmpty()) || (this.secondBeacon.isEmpty()) || (this.thirdBeacon.isEmpty()) )
				      {
					             resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

						   if (beacon.isInZone())
						   {
							 resultLocation.set_accuracy(beacon.estimateProximity());
							 resultLocation.set_floor(beacon.getChannel());
				             resultLocation.set_aliasfloor(beacon.getBeaconId());
						   }
					   }
					   else
					   {		     		
							 // trilaterate reads the circles just built; it returns null when the
							 // centers are collinear or the first two share an x value.
							 resultLocation = new LocationFix(this.trilaterate());
							 resultLocation.set_accuracy(this.firstBeacon.getRadius());
							 resultLocation.set_floor(beacon.getChannel());
				             resultLocation.set_aliasfloor(beacon.getBeaconId());
					   }	
				   }
				   else 
				   {
						       resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

						       if (beacon.isInZone())
						       {
							       resultLocation.set_accuracy(beacon.estimateProximity());
							       resultLocation.set_floor(beacon.getChannel());
				                   resultLocation.set_aliasfloor(beacon.getBeaconId());
						       }
				   }
			   }
			   else
			   {
						    resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

					       if (beacon.isInZone())
					       {
						     resultLocation.set_accuracy(beacon.estimateProximity());
						     resultLocation.set_floor(beacon.getChannel());
						     resultLocation.set_aliasfloor(beacon.getBeaconId());
					     }
			   }

		   break;
		   
			 case 3:
					 if (pMaxCountBeaconslist.size() > 2)
				         {
				          this.firstBeacon = new BeaconCircle(beacon);
				          this.secondBeacon = new BeaconCircle(pMaxCountBeaconslist.get(1));
				          this.thirdBeacon = new BeaconCircle(pMaxCountBeaconslist.get(2));

					      if ( ((this.firstBeacon != null) && (this.secondBeacon != null)) && (this.thirdBeacon != null) )
					      {
					            if ( (this.firstBeacon.isEmpty()) || (this.secondBeacon.isEmpty()) || (this.thirdBeacon.isEmpty()) )
					            {
					                       resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

						              if (beacon.isInZone())
						              {
							          resultLocation.set_accuracy(beacon.estimateProximity());
							          resultLocation.set_floor(beacon.getChannel());
					                  resultLocation.set_aliasfloor(beacon.getBeaconId());
						              }
					            }
						        else
						        {		     		
							      // Must precede computeLocation, which branches on the overlaps
							      // built here; it may rewrite secondBeacon's radius but leaves
							      // firstBeacon's, which supplies the accuracy.
							      this.updateReferenceOverlaps();
							      resultLocation = new LocationFix(this.computeLocation());
							      resultLocation.set_accuracy(this.firstBeacon.getRadius());
							      resultLocation.set_floor(beacon.getChannel());
					                      resultLocation.set_aliasfloor(beacon.getBeaconId());
							}
					      }
					      else
					      {
							  resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

					        if (beacon.isInZone())
					        {
						  resultLocation.set_accuracy(beacon.estimateProximity());
						  resultLocation.set_floor(beacon.getChannel());
				                  resultLocation.set_aliasfloor(beacon.getBeaconId());
					        }
					      }
			      }
				  else
			      {
					resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

					if (beacon.isInZone())
					{
						 resultLocation.set_accuracy(beacon.estimateProximity());
						 resultLocation.set_floor(beacon.getChannel());
					         resultLocation.set_aliasfloor(beacon.getBeaconId());
				     }
			      }

			   break;
				  
	     default:

				  resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

				   if (beacon.isInZone())
					{
						 resultLocation.set_accuracy(beacon.estimateProximity());
						 resultLocation.set_floor(beacon.getChannel());
					         resultLocation.set_aliasfloor(beacon.getBeaconId());
					}

				 break;
	     }
	 
	}
	 else
	 {
		resultLocation = new LocationFix(beacon.getDistanceLow(), beacon.getDistanceHigh(), beacon.getPathLoss());

       if (beacon.isInZone())
       {
		resultLocation.set_accuracy(beacon.estimateProximity());
		resultLocation.set_floor(beacon.getChannel());
				  resultLocation.set_aliasfloor(beacon.getBeaconId());
       }
	 }

	 // Same preset rules as in locate; skipped by the early returns above.
	 if (beacon.getLevelIndex() == 1)
	 {
		  this.setPresetValue1(beacon.getRssiSum());
	 }
	 else
	{
		  this.setPresetValue1(Double.NaN); 
	}
	
	if (beacon.getSampleCount() == 1) 
	{
		this.setPresetValue2(beacon.getRssiMedian());
	}
	else
	{	
		this.setPresetValue2(Double.NaN);
	}
	
    if (beacon.getWindowSize() == 1) 
	{
		this.setPresetValue3(beacon.getRssiMax());
	}
	else
	{
		this.setPresetValue3(Double.NaN);
	}	  
  }
 }
 
 return resultLocation;

}

public void setPresetValue1(double d) {
	this.presetValue1=d;
}


  /**
   * Scan counterpart of computeLocation, branching on firstScanOverlap and secondScanOverlap, so
   * updateScanOverlaps must run first. From locate all three scan circles are set before the call,
   * so both scan overlaps exist and the outer else branch is not reached from there.
   */
  public Point3D computeScanLocation()
  {
    Point3D aLocation = null;

    if    (    (this.firstScanOverlap != null)
            && (this.secondScanOverlap != null) )
    {
      if (    (this.firstScanOverlap.getIntersectionType() == 4)
           && (this.secondScanOverlap.getIntersectionType() == 4) )
      {
        aLocation = trilaterateScan();

        if ( !((aLocation == null) || (aLocation.isEmpty())) )
        {
          double radius = this.geometry.distance(this.firstScanBeacon.getCenter(), aLocation);

          if (radius > this.firstScanBeacon.getRadius())
          {
            LineEquation redLine = new LineEquation();

            // Same pull-back as in computeLocation: the helper circle reaches 0.001 past the first
            // scan circle's rim, so the chosen crossing lies next to the rim point nearest the
            // solution.
            Circle whiteCircle = new Circle(aLocation, radius - this.firstScanBeacon.getRadius() + 0.0010D);

            TwoCircleIntersection sideOverlap = new TwoCircleIntersection(this.firstScanBeacon, whiteCircle);

            Point3D firstSideIntersection = new Point3D();
            Point3D secondSideIntersection = new Point3D();

            this.geometry.intersectCircles(sideOverlap, firstSideIntersection, secondSideIntersection, redLine);

            if (!firstSideIntersection.isEmpty())
            {
              aLocation = new Point3D(firstSideIntersection);
            }

          }

        }

      }
      else if (    (this.firstScanOverlap.getIntersectionType() == 4)
                && (this.secondScanOverlap.getIntersectionType() != 4) )
      {
        // Same line-crossing step as computeLocation uses when only the first overlap is type 4.
        aLocation = new Point3D();

        Point3D firstIntersection = new Point3D();
        Point3D secondIntersection = new Point3D();
        LineEquation line = new LineEquation();

        this.geometry.intersectCircles(this.firstScanOverlap, firstIntersection, secondIntersection, line);

        LineEquation blackLine = new LineEquation();

        blackLine.setPoints(new Point3D(this.firstScanBeacon.getCenter()), new Point3D(this.secondScanBeacon.getCenter()));

        this.geometry.intersectLines(blackLine, line, aLocation);
      }
      else if (    (this.firstScanOverlap.getIntersectionType() > 1)
                && (this.secondScanOverlap.getIntersectionType() != 4) )
      {
        aLocation = new Point3D();

        Point3D secondPoint = new Point3D();
        LineEquation line = new LineEquation();

        this.geometry.intersectCircles(this.firstScanOverlap, aLocation, secondPoint, line);

        if (aLocation != null)
        {
          double distanceFromBeacon = this.geometry.distance(aLocation, this.firstScanBeacon.getCenter());

          this.residual = Math.abs(distanceFromBeacon - this.firstScanBeacon.getRadius());
        }

      }
      else if (this.firstScanBeacon != null)
      {
        // Reached when the first scan overlap's type is 1 or less, or when only the second scan
        // overlap is type 4.
        aLocation = new Point3D(this.firstScanBeacon.getCenter());
      }

      // Whichever branch ran, this outer case ends with residual equal to the first scan circle's
      // radius.
      this.residual = this.firstScanBeacon.getRadius();
    }
    else
    {
      if (this.firstScanOverlap != null)
      {
        if (this.firstScanOverlap.getIntersectionType() == 2)
        {
          aLocation = new Point3D();

          Point3D firstIntersection = new Point3D();
          Point3D secondIntersection = new Point3D();
          LineEquation line = new LineEquation();

          this.geometry.intersectCircles(this.firstScanOverlap, firstIntersection, secondIntersection, line);

          LineEquation blackLine = new LineEquation();

          blackLine.setPoints(new Point3D(this.firstScanBeacon.getCenter().get_x(), this.firstScanBeacon.getCenter().get_y()), new Point3D(this.secondScanBeacon.getCenter().get_x(), this.secondScanBeacon.getCenter().get_y()));

          this.geometry.intersectLines(blackLine, line, aLocation);
        }
        else
        {
          if (this.firstScanOverlap.getIntersectionType() > 1)
          {
            aLocation = new Point3D();

            Point3D secondPoint = new Point3D();
            LineEquation line = new LineEquation();

            this.geometry.intersectCircles(this.firstScanOverlap, aLocation, secondPoint, line);
          }
          else
          {
            aLocation = new Point3D(this.firstScanBeacon.getCenter());
          }
        }
      }
      else if (this.firstScanBeacon != null)
      {
        aLocation = new Point3D(this.firstScanBeacon.getCenter());
      }

      this.residual = this.firstScanBeacon.getRadius();
    }

    return aLocation;
  }

public void setPresetValue2(double d) {
	this.presetValue2=d;

}

public void setPresetValue3(double d) {
	this.presetValue3= d;

}

/**
 * Preset getters return the values stored by the last call that passed the in-zone check, NaN
 * included; before any such call they are 0.0, the default for a double field.
 */
public double getPresetValue1() {
	return this.presetValue1;
}

public double getPresetValue2() {
	return this.presetValue2;
}

public double getPresetValue3() {
	return this.presetValue3;
}

}
