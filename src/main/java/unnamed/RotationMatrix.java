package unnamed;

/**
 * Rotation as a 3x3 matrix stored row by row, built from a rotation vector sensor reading or a
 * matrix, and read back as Euler angles (radians).
 */
public class RotationMatrix extends Matrix3 {

    public static class EulerOrder {
        public enum ORDERS {
            cEO_ZXY
        }
    }

    public RotationMatrix() {
        set(1, 0, 0, 0, 1, 0, 0, 0, 1);
    }

    /**
     * axis is the unit rotation axis and sinHalfAngle the length of the sensor's rotation vector
     * (sin of half the angle), as the rotation vector sensor gives them.
     */
    public RotationMatrix setFromRotationVector(Vector3 axis, float sinHalfAngle) {
        double s = Math.min(1.0, sinHalfAngle);
        double w = Math.sqrt(1.0 - s * s);
        double x = axis.values[0] * s, y = axis.values[1] * s, z = axis.values[2] * s;
        set((float) (1 - 2 * (y * y + z * z)), (float) (2 * (x * y - z * w)), (float) (2 * (x * z + y * w)),
                (float) (2 * (x * y + z * w)), (float) (1 - 2 * (x * x + z * z)), (float) (2 * (y * z - x * w)),
                (float) (2 * (x * z - y * w)), (float) (2 * (y * z + x * w)), (float) (1 - 2 * (x * x + y * y)));
        return this;
    }

    public RotationMatrix setFromMatrix(Matrix3 m) {
        System.arraycopy(m.values, 0, values, 0, 9);
        return this;
    }

    /**
     * ZXY: this = Rz(out[0]) * Rx(out[1]) * Ry(out[2]).
     */
    public Vector3 toEuler(Vector3 out, EulerOrder.ORDERS order) {
        float[] m = values;
        double sx = Math.max(-1.0, Math.min(1.0, m[7]));
        out.values[1] = (float) Math.asin(sx);
        if (Math.abs(sx) < 0.9999) {
            out.values[0] = (float) Math.atan2(-m[1], m[4]);
            out.values[2] = (float) Math.atan2(-m[6], m[8]);
        } else {
            out.values[0] = (float) Math.atan2(m[3], m[0]);
            out.values[2] = 0;
        }
        return out;
    }
}
