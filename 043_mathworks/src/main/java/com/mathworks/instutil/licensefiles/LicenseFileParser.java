package com.mathworks.instutil.licensefiles;

import java.util.List;

/**
 * Reads the lines of a licence file's text.
 */
public interface LicenseFileParser {

    /** Whether a SERVER line names a licence server. */
    boolean containsServerLine(String licenseText);

    /** Whether an INCREMENT line gives a counted number of seats. */
    boolean hasCountedIncrementLine(String licenseText);

    /** The feature of each INCREMENT or FEATURE line, in order. */
    List<String> getFeatureNames(String licenseText);
}
