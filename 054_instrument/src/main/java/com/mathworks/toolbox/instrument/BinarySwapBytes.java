package com.mathworks.toolbox.instrument;

/**
 * Reverses the byte order of binary values, for an instrument whose byte order differs from the
 * platform's. The values are one number or an array; the type is the precision index (0 and 5
 * bytes, 1 short, 2 int, 3 float, 4 double); count values of an array are swapped.
 */
public class BinarySwapBytes {

    public static Object swap(Object data, int type, int count) throws Exception {
        if (data instanceof byte[] || data instanceof Byte || type == 0 || type == 5)
            return data;
        if (data instanceof Short)
            return Short.valueOf(Short.reverseBytes((Short) data));
        if (data instanceof Integer)
            return Integer.valueOf(Integer.reverseBytes((Integer) data));
        if (data instanceof Float)
            return Float.valueOf(swap(((Float) data).floatValue()));
        if (data instanceof Double)
            return Double.valueOf(swap(((Double) data).doubleValue()));
        if (data instanceof short[]) {
            short[] values = ((short[]) data).clone();
            for (int i = 0; i < Math.min(count, values.length); i++)
                values[i] = Short.reverseBytes(values[i]);
            return values;
        }
        if (data instanceof int[]) {
            int[] values = ((int[]) data).clone();
            for (int i = 0; i < Math.min(count, values.length); i++)
                values[i] = Integer.reverseBytes(values[i]);
            return values;
        }
        if (data instanceof float[]) {
            float[] values = ((float[]) data).clone();
            for (int i = 0; i < Math.min(count, values.length); i++)
                values[i] = swap(values[i]);
            return values;
        }
        if (data instanceof double[]) {
            double[] values = ((double[]) data).clone();
            for (int i = 0; i < Math.min(count, values.length); i++)
                values[i] = swap(values[i]);
            return values;
        }
        throw new Exception("The data could not be converted to the instrument's byte order.");
    }

    private static float swap(float value) {
        return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(value)));
    }

    private static double swap(double value) {
        return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(value)));
    }
}
