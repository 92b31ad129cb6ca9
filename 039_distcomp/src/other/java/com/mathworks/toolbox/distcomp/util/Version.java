package com.mathworks.toolbox.distcomp.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Stores the current code version in the MATLAB Distributed Computing Toolbox.</p>
 *
 */
public class Version {

	/**
	 * This must stay above VERSION_STRING and MINIMUM_COMPATIBLE_VERSION_STRING. Static fields
	 * initialise in textual order, so moving it below them would make getVersionStringFromNumber
	 * read a null map during class initialisation.
	 */
	private static final Map<Integer, VersionReleasePair> VERSION_NUMBER_AND_STRING_MAP = createVersionNumberStringMap();
	
	/**
	 * Integer representing a version, used for interaction between components
	 * at different versions.
	 */
	public static final int VERSION_NUM = 24;
	
	/**
	 * Version string of the Distributed Computing Toolbox corresponding to VERSION_NUM.
	 */
	public static final String VERSION_STRING = getVersionStringFromNumber(VERSION_NUM);
	
	/**
	 * Minimum compatible version between two processes. If the two processes do not share
	 * any version in common in their ranges, they are not allowed to communicate.
	 */
	public static final int MINIMUM_COMPATIBLE_VERSION_NUM = 23;
	
	/**
	 * Version string of the Distributed Computing Toolbox corresponding to
	 * MINIMUM_COMPATIBLE_VERSION_NUM.
	 */
	public static final String MINIMUM_COMPATIBLE_VERSION_STRING = getVersionStringFromNumber(MINIMUM_COMPATIBLE_VERSION_NUM);

    private static final int[] JRMP_ONLY_VERSIONS = new int[]{ MINIMUM_COMPATIBLE_VERSION_NUM};
    
    public static int[] getJrmpOnlyVersions() {
        // Returns a copy so callers cannot change the shared array.
        return Arrays.copyOf(JRMP_ONLY_VERSIONS, JRMP_ONLY_VERSIONS.length);
    }
    
    private static final int[] DUPLEX_PEERRMI_CAPABLE_VERSIONS = new int[] { VERSION_NUM };
    
    public static int[] getDuplexPeerRmiCapableVersions() {
    	return Arrays.copyOf(DUPLEX_PEERRMI_CAPABLE_VERSIONS, DUPLEX_PEERRMI_CAPABLE_VERSIONS.length);
    }

	/**
	 * Prints the version string, or only the version number when "-num" is given.
	 */
	public static void main(String[] args) {
		// Check for "-num" option
        if ((args.length > 0) && args[0].equals("-num")) {
            // Display version number only (for internal use)
        	System.out.println(VERSION_NUM);
        } else {
            // Display version string
        	System.out.print(VERSION_STRING);
        }
	}
	
	/**
	 * Determines whether the given version is not lower than the current version.
	 * 
	 * @param version - version to compare against the current version.
	 * @return true if the current version is at most the given version
	 */
	public static boolean isCompatibleServerVersion(int version) { 		
		// True for any given version at or above 24. For example, 24 and 25 pass and 23 fails.
		return (VERSION_NUM <= version);
	}
	
	/**
	 * Determines whether the current version lies between lowerVersion and upperVersion.
	 */
	public static boolean isCompatibleServerVersion(int upperVersion, int lowerVersion) {
		// Upper bound comes first. For example, (25, 23) is true and (23, 22) is false.
		return (VERSION_NUM <= upperVersion && VERSION_NUM >= lowerVersion);
	}
	
	/**
	 * This method will determine if the current version is a compatible client version for client
	 * clientVersion.
	 * 
	 * @param clientVersion
	 * @return true if server is compatible with client
	 */
	public static boolean isCompatibleClientVersion(int clientVersion) {
		// Accepts clients from 23 to 24 inclusive. A newer client such as 25 is rejected.
		return (clientVersion <= VERSION_NUM && clientVersion >= MINIMUM_COMPATIBLE_VERSION_NUM);
	}

	/**
	 * Returns an empty string for numbers with no entry, such as 1 or 25.
	 */
	public static String getVersionStringFromNumber(int versionNumber) {
		String result = "";

		if (VERSION_NUMBER_AND_STRING_MAP.containsKey(versionNumber)) {
			result = VERSION_NUMBER_AND_STRING_MAP.get(versionNumber).getVersion();
		}

		return result;
	}

	public static String getReleaseStringFromNumber(int versionNumber) {
		String result = "";

		if (VERSION_NUMBER_AND_STRING_MAP.containsKey(versionNumber)) {
			result = VERSION_NUMBER_AND_STRING_MAP.get(versionNumber).getRelease();
		}
		
		return result;
	}
	
	/**
	 * Null or unknown strings give 0. No version number is 0, so 0 cannot be mistaken for a real
	 * version.
	 */
	public static int getVersionNumberFromVersionString(String version) {
		int result = 0; // Return 0 if the String is invalid
		
		// HashMap iteration order is unspecified. The result is only well defined while every
		// version string in the map is distinct.
		for (Integer number : VERSION_NUMBER_AND_STRING_MAP.keySet()) {
			if (VERSION_NUMBER_AND_STRING_MAP.get(number).getVersion().equals(version)) {
				result = number;
				break;
			}
		}

		return result;
	}

	/**
	 * Raising VERSION_NUM needs a matching entry here. Otherwise VERSION_STRING silently becomes
	 * an empty string.
	 */
	private static Map<Integer, VersionReleasePair> createVersionNumberStringMap() {
		Map<Integer, VersionReleasePair> result = new HashMap<Integer, VersionReleasePair>();

		result.put(2, new VersionReleasePair("2.0", "R14SP3"));
		result.put(3, new VersionReleasePair("2.0.1", "R2006a"));
		result.put(4, new VersionReleasePair("3.0", "R2006b"));
		result.put(5, new VersionReleasePair("3.1", "R2007a"));
		result.put(6, new VersionReleasePair("3.2", "R2007b"));
		result.put(7, new VersionReleasePair("3.3", "R2008a"));
		result.put(8, new VersionReleasePair("4.0", "R2008b"));
		result.put(9, new VersionReleasePair("4.1", "R2009a"));
		result.put(10, new VersionReleasePair("4.2", "R2009b"));
		result.put(11, new VersionReleasePair("4.3", "R2010a"));
		result.put(12, new VersionReleasePair("5.0", "R2010b"));
		result.put(13, new VersionReleasePair("5.1", "R2011a"));
		result.put(14, new VersionReleasePair("5.2", "R2011b"));
		result.put(15, new VersionReleasePair("6.0", "R2012a"));
		result.put(16, new VersionReleasePair("6.1", "R2012b"));
		result.put(17, new VersionReleasePair("6.2", "R2013a"));
		result.put(18, new VersionReleasePair("6.3", "R2013b"));
		result.put(19, new VersionReleasePair("6.4", "R2014a"));
		result.put(20, new VersionReleasePair("6.5", "R2014b"));
		result.put(21, new VersionReleasePair("6.6", "R2015a"));
		result.put(22, new VersionReleasePair("6.7", "R2015b"));
		result.put(23, new VersionReleasePair("6.8", "R2016a"));
		result.put(24, new VersionReleasePair("6.9", "R2016b"));
		
		// Wrapped so that the shared lookup table cannot be altered after class initialisation.
		return Collections.unmodifiableMap(result);
	}

	private static final class VersionReleasePair {
		private final String fVersion;
		private final String fRelease;

		VersionReleasePair(String aVersion, String aRelease) {
			this.fVersion = aVersion;
			this.fRelease = aRelease;
		}

		public String getVersion() {
			return fVersion;
		}

		public String getRelease() {
			return fRelease;
		}
	}
}
