/*
 * Stand-in for the host comparison tool's byte-for-byte comparison of items
 * (com.mathworks.comparisons.compare.concr.BinaryComparison): true when the contents are equal.
 */
package com.mathworks.comparisons.compare.concr;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class BinaryComparison {
    private BinaryComparison() {
    }

    public static boolean compare(ComparisonSource left, ComparisonSource right) throws IOException {
        return compareContents(left, right);
    }

    /** True when every item has the contents of the first. */
    public static boolean compare(List<ComparisonSource> sources) throws IOException {
        for (int i = 1; i < sources.size(); i++) {
            if (!compareContents(sources.get(0), sources.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean compareContents(ComparisonSource left, ComparisonSource right) throws IOException {
        try (InputStream a = new BufferedInputStream(open(left)); InputStream b = new BufferedInputStream(open(right))) {
            int x;
            do {
                x = a.read();
                if (x != b.read()) {
                    return false;
                }
            } while (x != -1);
            return true;
        }
    }

    private static InputStream open(ComparisonSource source) throws IOException {
        if (source.hasProperty(CSPropertyInputStream.getInstance())) {
            InputStream in = source.getPropertyValue(CSPropertyInputStream.getInstance(), new ComparisonSourcePropertyInfo[0]);
            if (in != null) {
                return in;
            }
        }
        Object file = source.getPropertyValue(CSPropertyReadableLocation.getInstance());
        if (file instanceof File) {
            return new FileInputStream((File) file);
        }
        throw new IOException("Cannot read the comparison source " + source);
    }
}
