/*
 * Smooths a stream of scalar measurements with a one-dimensional Kalman filter that treats the
 * true value as constant. Each updateEstimate call computes a gain from the current error variance
 * and the measurement noise, moves the estimate toward the measurement by that gain and shrinks
 * the variance.
 */
package unnamed;

public class KalmanFilter {
    private double errorVariance; //Fehlervarianz der Messwerte
    private double measurementNoise; // Messrauschen
    private double estimate; // Ausgangsschätzwert
    private double lastGain; // Kalmanverstärkung, wenn keine berechnet werden kann

    public KalmanFilter(double initialEstimate, double initialVariance, double noise) {
        this.errorVariance = initialVariance;
        this.measurementNoise = noise;
        this.estimate = initialEstimate;
        this.lastGain = Double.NaN;
    }


    private double computeGain() {
        double gain = lastGain;
        if(!Double.isNaN(errorVariance) && !Double.isInfinite(errorVariance) && !Double.isNaN(measurementNoise) && !Double.isInfinite(measurementNoise) && (errorVariance + measurementNoise) != 0) {
            gain = errorVariance / (errorVariance + measurementNoise);
        }
        return gain;
    }



    public double getErrorVariance() {
        return this.errorVariance;
    }

    /**
     * Example: estimate 0, variance 1, noise 1 and measurement 10 give gain 0.5, estimate 5 and
     * variance 0.5, and a second 10 gives gain 1/3 and estimate 6.67. A NaN or infinite
     * measurement returns NaN and leaves the state unchanged, while an unusable gain returns the
     * current estimate.
     */
    public double updateEstimate(double newMeasurement) {
        double updatedEstimate = Double.NaN;
        double gain = computeGain();
        if(!Double.isNaN(newMeasurement) && !Double.isInfinite(newMeasurement) && !Double.isNaN(estimate) && !Double.isInfinite(estimate) && !Double.isNaN(gain) && !Double.isInfinite(gain)) {
            updatedEstimate = this.estimate + gain * (newMeasurement - this.estimate);
            this.estimate = updatedEstimate;
            this.errorVariance = (1 - gain) * errorVariance;

        } else if(Double.isNaN(gain) || Double.isInfinite(gain)) {
             updatedEstimate = this.estimate; // keine Veränderung
        }
        return updatedEstimate;
    }
}
