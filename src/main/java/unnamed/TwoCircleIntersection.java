/*
 * Finds where two circles meet by eliminating y. It takes the radical line through both
 * intersection points, substitutes it into the first circle's equation and exposes the
 * coefficients and square-rooted discriminant of the resulting quadratic in x. computeIntersection
 * separately classifies how the circles relate by centre distance. Most getters cache their result
 * behind a flag, so the circles must not change after the first call.
 */
package unnamed;

import static java.lang.Math.abs;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class TwoCircleIntersection {

	private static final String simpleName = TwoCircleIntersection.class.getSimpleName();
	public Circle firstCircle;
	public Circle secondCircle;
	double distanceSquared;
	int intersectionType;
	boolean xComputed;
	boolean quadraticAComputed;
	boolean quadraticBComputed;
	boolean quadraticCComputed;
	boolean discriminantComputed;
	double intersectionX;
	double quadraticA;
	double quadraticB;
	double quadraticC;
	double discriminant;
	/**
	 * -1 until computeIntersection runs when built from two circles; the no-argument constructor
	 * leaves this and every other value at 0 with both circles null, so every getter then returns
	 * 0.
	 */
	double distance;
	
	// Konstruktoren
	public TwoCircleIntersection() {
		
	}
	
	/**
	 * Centres with the same y get the second one shifted by 0.01 on a copy, so the caller's circle
	 * stays as it was. All later results of this intersection are offset by that amount.
	 */
	public TwoCircleIntersection(Circle firstCircle, Circle secondCircle) {
		this.xComputed = false;
		this.quadraticAComputed = false;
		this.quadraticBComputed = false;
		this.quadraticCComputed = false;
		this.discriminantComputed = false;
		this.intersectionX = 0;
		this.quadraticA = 0;
		this.quadraticB = 0;
		this.quadraticC = 0;
		this.discriminant = 0;
		this.distance = -1;
		this.firstCircle = firstCircle;
		this.secondCircle = secondCircle;
		// gleiche y-Werte würden zu einer Division durch 0 führen
		if(this.firstCircle != null && this.secondCircle != null && !(this.firstCircle.isEmpty()) && !(this.secondCircle.isEmpty())) {
			if(this.firstCircle.getCenter().get_y() == this.secondCircle.getCenter().get_y()) {
				this.secondCircle = new Circle(this.secondCircle.getCenter(), this.secondCircle.getRadius());
				this.secondCircle.getCenter().set_y(this.secondCircle.getCenter().get_y() + 0.01);
			}
		}
	}
	
	// Getter der Klasse
	
	
	public double getDistance() {
		return this.distance;
	}
	
	public int getIntersectionType() {
		return this.intersectionType;
	}
	
	public double getIntersectionX() {
		// Subtracting the two circle equations and setting x = 0 gives this value, the y at which
		// the radical line crosses x = 0. Example: centres (0,0) and (0,6), both of radius 5, give
		// (25 − 25 − 0 + 0 − 36 + 0) / (2·(0 − 6)) = 3.
		if(!(this.xComputed) && this.firstCircle != null && this.secondCircle != null  && !(this.firstCircle.isEmpty()) && !(this.secondCircle.isEmpty())){
			double xNumerator = ((secondCircle.getRadius() * secondCircle.getRadius()) - (firstCircle.getRadius() * firstCircle.getRadius()) - (secondCircle.getCenter().get_x() * secondCircle.getCenter().get_x()) + (firstCircle.getCenter().get_x() * firstCircle.getCenter().get_x()) - (secondCircle.getCenter().get_y() * secondCircle.getCenter().get_y()) + (firstCircle.getCenter().get_y() * firstCircle.getCenter().get_y()));
			double xDenominator = 2* (firstCircle.getCenter().get_y()-secondCircle.getCenter().get_y());
			if(xDenominator != 0) {
				this.intersectionX = xNumerator/xDenominator;
				this.xComputed = true;
			}
		}
		return this.intersectionX;
		
	}
	
	public double getQuadraticA() {
		if(!(this.quadraticAComputed) && this.firstCircle != null && this.secondCircle != null  && !(this.firstCircle.isEmpty()) && !(this.secondCircle.isEmpty())){
			
			double aNumerator = firstCircle.getCenter().get_x() - secondCircle.getCenter().get_x();
			double aDenominator = (firstCircle.getCenter().get_y()-secondCircle.getCenter().get_y());
			
			if(aDenominator != 0) {
				// With k = (x1 − x2)/(y1 − y2) the radical line is y = Y0 − k·x, where Y0 comes
				// from getIntersectionX, and substituting it gives A = 1 + k²; the example has k =
				// 0 and A = 1.
				this.quadraticA = ((aNumerator / aDenominator) * (aNumerator / aDenominator)) + 1;
				this.quadraticAComputed = true;
			}

		}
		return this.quadraticA;
		
	}
	
	public double getQuadraticB() {
		if(this.firstCircle != null && this.secondCircle != null  && !(this.firstCircle.isEmpty()) && !(this.secondCircle.isEmpty())){
			double intersectionX = getIntersectionX();
			double bNumerator = firstCircle.getCenter().get_x() - secondCircle.getCenter().get_x();
			
			double bDenominator = firstCircle.getCenter().get_y() - secondCircle.getCenter().get_y()  ;
			if(bDenominator != 0) {
				// B = 2k·y1 − 2k·Y0 − 2x1 from expanding (x − x1)² + (Y0 − kx − y1)²; unlike the
				// other getters this one recomputes on every call. The example gives B = 0.
				this.quadraticB = (firstCircle.getCenter().get_y() * 2 * (bNumerator/bDenominator)) - (intersectionX * 2 * (bNumerator/bDenominator)) - (firstCircle.getCenter().get_x() * 2);
				this.quadraticBComputed = true;
			}


		}
		return this.quadraticB;
	}

	public double getQuadraticC() {
		if(!(this.quadraticCComputed) && this.firstCircle != null && this.secondCircle != null  && !(this.firstCircle.isEmpty()) && !(this.secondCircle.isEmpty())){
			double intersectionX = getIntersectionX();
			double cNumerator = (firstCircle.getCenter().get_x() * firstCircle.getCenter().get_x()) + (firstCircle.getCenter().get_y() * firstCircle.getCenter().get_y()) + (intersectionX * intersectionX);
			double cNumerator2 = 2* (intersectionX * firstCircle.getCenter().get_y())  ;
			
			// C = x1² + (Y0 − y1)² − r1², written out term by term; the example gives 0 + 9 − 25 =
			// −16.
			this.quadraticC = cNumerator - (firstCircle.getRadius() * firstCircle.getRadius()) - cNumerator2;
			this.quadraticCComputed = true;
		}
		return this.quadraticC;
	}

	public double getDiscriminant() {
		if(!(this.discriminantComputed)){
			double quadA = getQuadraticA();
			double quadB = getQuadraticB();
			double quadC = getQuadraticC();
			
			// If A is exactly 0 the result stays 0 and uncached, and the next call
			// recomputes it.
			if(quadA != 0) {
				// The stored value is already the square root, so the intersection x values are
				// (−B ± discriminant) / 2A, and a negative radicand yields NaN, which is cached as
				// well. Example: √(0 + 64) = 8 gives x = ±4 and, on the line, the points (±4, 3).
				double discriminantNumerator = (quadB * quadB) - (4 * quadA * quadC);
				this.discriminant = sqrt(discriminantNumerator);
				this.discriminantComputed = true;
			}
		}
		return this.discriminant;
	}
	
	public void computeIntersection(){
		if(this.firstCircle != null && this.secondCircle != null  && !(this.firstCircle.isEmpty()) && !(this.secondCircle.isEmpty())){
			double distanceSquared = pow((secondCircle.getCenter().get_x() - firstCircle.getCenter().get_x()), 2) + pow((secondCircle.getCenter().get_y() - firstCircle.getCenter().get_y()), 2);
			
			this.distanceSquared = distanceSquared;
			this.distance = sqrt(pow((secondCircle.getCenter().get_x() - firstCircle.getCenter().get_x()), 2) + pow((secondCircle.getCenter().get_y() - firstCircle.getCenter().get_y()), 2));
			
			double sumRadii = firstCircle.getRadius() + secondCircle.getRadius();
			double deltaRadii = abs(firstCircle.getRadius() - secondCircle.getRadius());
	
			// reject impossible intersections
			if (distance > sumRadii) {
				this.intersectionType = 0;
			} else if (distance < deltaRadii) {
				this.intersectionType = 1;
			} else if (distance == sumRadii) {
				// Is a single intersection, that is, first circle is tangent to
				// second circle
				this.intersectionType = 2;
			} else {
				if (distance == deltaRadii) {
					this.intersectionType = 3;
				}
				// Is an intersection between the two points
				if(distance > deltaRadii && distance < sumRadii) {
					this.intersectionType = 4;
				}
			}
		}
		
	}

}
