package unnamed;

/**
 * 3x3 float matrix, stored row by row.
 */
public class Matrix3 {
    public float[] values = new float[9];

    public Matrix3 set(float m00, float m01, float m02, float m10, float m11, float m12,
                       float m20, float m21, float m22) {
        values[0] = m00; values[1] = m01; values[2] = m02;
        values[3] = m10; values[4] = m11; values[5] = m12;
        values[6] = m20; values[7] = m21; values[8] = m22;
        return this;
    }
}
