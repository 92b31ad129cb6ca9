package com.mathworks.instutil.licensefiles;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads licence file text: one entry a line, a line ending in a backslash goes on in the next,
 * "#" starts a comment. A licence counts only on a line whose keyword stands as licence files write it, in upper
 * case, with its fields:
 * a SERVER line is "SERVER host hostid ..."; an INCREMENT (or FEATURE) line is
 * "INCREMENT feature vendor version expiry count ...", its count a number, or "uncounted" (or 0) for a licence
 * that no server counts. hasCountedIncrementLine reads INCREMENT lines only (its keyword in any case), as its
 * name (given by its first callers) says; a FEATURE line's count is not read.
 */
public class LicenseFileParserImpl implements LicenseFileParser {

    private static final String SERVER = "SERVER";
    private static final String INCREMENT = "INCREMENT";
    private static final int HOSTID_FIELD = 2;
    private static final int COUNT_FIELD = 5;

    public boolean containsServerLine(String licenseText) {
        for (String[] fields : entries(licenseText)) {
            if (fields[0].equals(SERVER) && fields.length > HOSTID_FIELD) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCountedIncrementLine(String licenseText) {
        for (String[] fields : entries(licenseText)) {
            if (fields[0].equalsIgnoreCase(INCREMENT) && fields.length > COUNT_FIELD && isCounted(fields[COUNT_FIELD])) {
                return true;
            }
        }
        return false;
    }

    public List<String> getFeatureNames(String licenseText) {
        List<String> features = new ArrayList<String>();
        for (String[] fields : entries(licenseText)) {
            if ((fields[0].equals(INCREMENT) || fields[0].equals("FEATURE")) && fields.length > COUNT_FIELD) {
                features.add(fields[1]);
            }
        }
        return features;
    }

    private static boolean isCounted(String count) {
        try {
            return Integer.parseInt(count) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static List<String[]> entries(String licenseText) {
        List<String[]> entries = new ArrayList<String[]>();
        if (licenseText == null) {
            return entries;
        }
        String joined = licenseText.replaceAll("\\\\\\r?\\n", " ");
        for (String line : joined.split("\\r?\\n")) {
            String entry = line.trim();
            if (entry.length() > 0 && !entry.startsWith("#")) {
                entries.add(entry.split("\\s+"));
            }
        }
        return entries;
    }
}
