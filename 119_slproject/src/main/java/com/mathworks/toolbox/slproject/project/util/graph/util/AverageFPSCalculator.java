/*
 * Keeps the most recent timings in a fixed-size ring buffer and turns their sum into an average
 * rate.
 */
package com.mathworks.toolbox.slproject.project.util.graph.util;

public class AverageFPSCalculator {

    private double[] fTimings;
    private int fIndex;

    public AverageFPSCalculator(final int length) {

        this.fTimings = new double[length];

        this.fIndex = 0;
    }

    public void add(final double newTiming) {

        // Overwrites the oldest slot, then wraps fIndex back to 0 at the end, so only the last
        // length timings count.
        this.fTimings[this.fIndex] = newTiming;

        this.fIndex++;

        if (this.fIndex >= this.fTimings.length) {

            this.fIndex = 0;
        }
    }

    public double getAverage() {

        double orderedTiming = 0;

        for (final double timing : this.fTimings) {

            orderedTiming += timing;
        }

        final double averagedTiming = orderedTiming;

        // Computes length * 1e9 / sum; with four timings of 20,000,000 each this is 4e9 / 8e7 =
        // 50. Slots not yet filled count as 0, and a zero sum yields Infinity.
        return (1000000000.0 * this.fTimings.length) / averagedTiming;
    }
}
