package unnamed;

/**
 * Three-component float vector for CompassSensor. The operations change this vector in place and
 * return it, so they chain. cross(v) takes v's components; combine writes the cross product.
 */
public class Vector3 {
    public static final Vector3 X_AXIS = new Vector3(1, 0, 0);
    public static final Vector3 Y_AXIS = new Vector3(0, 1, 0);
    public static final Vector3 Z_AXIS = new Vector3(0, 0, 1);

    public float[] values = new float[3];

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    /**
     * Takes the first three values (a rotation vector event may carry more).
     */
    public Vector3 set(float[] v) {
        System.arraycopy(v, 0, values, 0, 3);
        return this;
    }

    public Vector3 cross(Vector3 v) {
        return set(v.values);
    }

    /**
     * out = a x b.
     */
    public static Vector3 combine(Vector3 out, Vector3 a, Vector3 b) {
        float x = a.values[1] * b.values[2] - a.values[2] * b.values[1];
        float y = a.values[2] * b.values[0] - a.values[0] * b.values[2];
        float z = a.values[0] * b.values[1] - a.values[1] * b.values[0];
        out.values[0] = x;
        out.values[1] = y;
        out.values[2] = z;
        return out;
    }

    public float lengthSquared() {
        return values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
    }

    public Vector3 divideBy(float d) {
        return scale(1.0F / d);
    }

    public Vector3 scale(float f) {
        for (int i = 0; i < 3; i++)
            values[i] *= f;
        return this;
    }

    public Vector3 add(Vector3 v) {
        for (int i = 0; i < 3; i++)
            values[i] += v.values[i];
        return this;
    }

    /**
     * A zero vector stays zero.
     */
    public Vector3 normalize() {
        float l = (float) Math.sqrt(lengthSquared());
        return l > 0 ? divideBy(l) : this;
    }

    /**
     * this = m * this.
     */
    public Vector3 rotateBy(RotationMatrix m) {
        float[] r = m.values;
        float x = values[0], y = values[1], z = values[2];
        values[0] = r[0] * x + r[1] * y + r[2] * z;
        values[1] = r[3] * x + r[4] * y + r[5] * z;
        values[2] = r[6] * x + r[7] * y + r[8] * z;
        return this;
    }

    public Vector3 toDegrees() {
        for (int i = 0; i < 3; i++)
            values[i] = (float) Math.toDegrees(values[i]);
        return this;
    }
}
