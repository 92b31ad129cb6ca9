package com.mathworks.jmi;

/*
 * Part of the engine stand-in (see NativeMatlab): the bit error rate tool's calls on the engine's
 * bertool (com.mathworks.toolbox.comm). It is no engine. bertool('calculate', 'berawgn', {EbNo,
 * 'PSK', M, encoding}) works out the theoretical bit error rate of 2- and 4-PSK in white Gaussian
 * noise, Q(sqrt(2 Eb/No)) (differentially encoded 2-PSK: 2p(1-p) of it), at each Eb/No in dB that
 * the text gives (a range a:b or a:step:b, a matrix, a variable of the base workspace), and
 * answers {'unique', Eb/No, BER}; any other curve, and an Eb/No that is no number, is answered
 * {'failed', message, ''}. bertool('plot', EbNo, BER, label) answers the new line's handle, one
 * more each line.
 */
public class NativeCommunications {

    private static int sLines;

    private NativeCommunications() {
    }

    /** The answer to bertool(...), or null where the call is none of it. */
    static synchronized Object answer(String function, Object[] args) {
        if (!"bertool".equals(function) || args == null || args.length < 2)
            return null;
        if ("plot".equals(args[0]))
            return new double[] {++sLines};
        if (!"calculate".equals(args[0]) || args.length < 3 || !(args[2] instanceof Object[]))
            return null;
        Object[] a = (Object[]) args[2];
        double[] ebno;
        try {
            ebno = decibels(String.valueOf(a[0]));
        } catch (IllegalArgumentException e) {
            return new Object[] {"failed", "Invalid EbNo: " + e.getMessage(), ""};
        }
        boolean psk = "berawgn".equals(args[1]) && a.length == 4 && "PSK".equals(a[1]) && ("2".equals(a[2]) || "4".equals(a[2]));
        boolean differential = psk && "2".equals(a[2]) && "diff".equals(a[3]);
        if (!psk || !(differential || "nondiff".equals(a[3])))
            return new Object[] {"failed", "The engine stand-in works out no " + args[1] + " curve of these settings.", ""};
        double[] ber = new double[ebno.length];
        for (int i = 0; i < ebno.length; i++) {
            double p = 0.5 * erfc(Math.sqrt(Math.pow(10, ebno[i] / 10)));
            ber[i] = differential ? 2 * p * (1 - p) : p;
        }
        return new Object[] {"unique", ebno, ber};
    }

    /** The values of a range a:b or a:step:b, else of the matrix the text gives. */
    private static double[] decibels(String text) {
        String[] range = text.trim().split("\\s*:\\s*");
        if (range.length == 2 || range.length == 3) {
            try {
                double from = Double.parseDouble(range[0]);
                double step = range.length == 3 ? Double.parseDouble(range[1]) : 1;
                double to = Double.parseDouble(range[range.length - 1]);
                int n = step == 0 ? 0 : Math.max(0, (int) Math.floor((to - from) / step + 1e-10) + 1);
                double[] values = new double[n];
                for (int i = 0; i < n; i++)
                    values[i] = from + i * step;
                return values;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(text);
            }
        }
        double[][] matrix = NativeNeuralNetwork.parse(text);
        double[] values = new double[matrix.length * (matrix.length > 0 ? matrix[0].length : 0)];
        for (int j = 0, k = 0; matrix.length > 0 && j < matrix[0].length; j++)
            for (int i = 0; i < matrix.length; i++)
                values[k++] = matrix[i][j];
        return values;
    }

    /** The complementary error function (a Chebyshev fit, relative error below 1.2e-7). */
    private static double erfc(double x) {
        double t = 1 / (1 + 0.5 * Math.abs(x));
        double y = t * Math.exp(-x * x - 1.26551223 + t * (1.00002368 + t * (0.37409196 + t * (0.09678418
                + t * (-0.18628806 + t * (0.27886807 + t * (-1.13520398 + t * (1.48851587
                + t * (-0.82215223 + t * 0.17087277)))))))));
        return x >= 0 ? y : 2 - y;
    }
}
