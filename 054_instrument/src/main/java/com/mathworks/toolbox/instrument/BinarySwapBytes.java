package com.mathworks.toolbox.instrument;

/**
 * Reverses the byte order of binary values, for an instrument whose byte order differs from the
 * platform's. The values are one number or an array; the type is the precision index (0 and 5
 * bytes, 1 short, 2 int, 3 float, 4 double); count values of an array are swapped. It also gives
 * the bytes to write for values in an instrument's byte order, and the values of bytes read.
 */
public class BinarySwapBytes {

    /** The values' bytes, little-endian. */
    public static byte[] breakdownToBytes(Object data, int type) {
        return getBinaryDataToWrite(data, type, 0);
    }

    /** The values' bytes, big-endian. */
    public static byte[] breakdownToBytesAndSwap(Object data, int type) {
        return getBinaryDataToWrite(data, type, 1);
    }

    public static Object convertToLittlePrecision(byte[] data, int type, int count) {
        return toValues(data, type, count, false);
    }

    public static Object convertToBigPrecision(byte[] data, int type, int count) {
        return toValues(data, type, count, true);
    }

    /**
     * count values of the type from the bytes (as many as they hold): unsigned bytes as int[],
     * short[], int[], float[], double[], or text for chars (type 5).
     */
    static Object toValues(byte[] data, int type, int count, boolean bigEndian) {
        int size = (type == 1) ? 2 : (type == 2 || type == 3) ? 4 : (type == 4) ? 8 : 1;
        int n = Math.min(count, data.length / size);
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(data, 0, n * size).slice();
        bytes.order(bigEndian ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case 1: {
                short[] values = new short[n];
                bytes.asShortBuffer().get(values);
                return values;
            }
            case 2: {
                int[] values = new int[n];
                bytes.asIntBuffer().get(values);
                return values;
            }
            case 3: {
                float[] values = new float[n];
                bytes.asFloatBuffer().get(values);
                return values;
            }
            case 4: {
                double[] values = new double[n];
                bytes.asDoubleBuffer().get(values);
                return values;
            }
            case 5:
                return new String(data, 0, n);
            default: {
                int[] values = new int[n];
                for (int i = 0; i < n; i++)
                    values[i] = data[i] & 0xff;
                return values;
            }
        }
    }

    /** The bytes of the values (a number or an array) as the precision's type in the byte order given; null for none. */
    public static byte[] getBinaryDataToWrite(Object data, int precision, int byteOrder) {
        double[] values = Instrument.object2doubleArray(data);
        if (values.length == 0)
            return null;
        int size = (precision == 1) ? 2 : (precision == 2 || precision == 3) ? 4 : (precision == 4) ? 8 : 1;
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(values.length * size);
        bytes.order(byteOrder == 1 ? java.nio.ByteOrder.BIG_ENDIAN : java.nio.ByteOrder.LITTLE_ENDIAN);
        for (double value : values) {
            switch (precision) {
                case 1: bytes.putShort((short) value); break;
                case 2: bytes.putInt((int) value); break;
                case 3: bytes.putFloat((float) value); break;
                case 4: bytes.putDouble(value); break;
                default: bytes.put((byte) value);
            }
        }
        return bytes.array();
    }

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
