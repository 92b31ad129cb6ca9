package com.mathworks.instutil;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * utility class to extract version information from given VersionInfo.xml
 */
public class VersionInfo {
    
    private static final String VERSION_INFO_FILE_NAME = "VersionInfo.xml";
    
    private static final String EMPTY_STRING = "";
    private static final String UNDER_SCORE = "_";
    private static final String DEFAULT = "default";
	private static final String PRERELEASE_DESCRIPTION = "Prerelease";

    /**
     * Gets the updateLevel
     *
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return Such as 14a_Update2.
     */
    public static String getCurrentUpdateLevel(String versionInfoDir) {
        // With no readable file, both values are empty and the result is "".
        final Element rootElement = getRootElement(versionInfoDir);
        String updateLevel = getValue(rootElement, "release");
        final String description = getValue(rootElement, "description");

        if (description != null && !description.isEmpty()) {
            // Each whitespace character becomes one underscore. For example, release "14a" with
            // description " Update 2 " gives "14a_Update_2".
            final String modifiedDescription = description.trim().replaceAll("\\s", UNDER_SCORE);
            updateLevel = updateLevel + UNDER_SCORE + modifiedDescription;
        }
        return updateLevel;
    }

    /**
     * Gets update level for DWS. If there is no prerelease info, then
     * release string is returned, like 14a_Update2
     * The release string shall be defaulted for prerelease and patch.
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return updateLevel required to configure DWS
     */
    public static String getUpdateLevelForDWS(String versionInfoDir) {
        // Reads VersionInfo.xml three times. "default" is returned when there is no info, for a
        // prerelease, or when the file's release differs from the RELEASE resource value.
        final String release = InstutilResourceKeys.RELEASE.getString();
        final String updateLevel = getRelease(versionInfoDir);
        final String release_updateLevel = getCurrentUpdateLevel(versionInfoDir);

        final boolean nullInfo = release_updateLevel.isEmpty();
        // A prerelease only counts when the release matches, because a mismatch is already covered
        // by isPatch.
        final boolean isPrerelease = release.equals(updateLevel) && isPrerelease(getDescription(versionInfoDir));
        final boolean isPatch = !release.equals(updateLevel);

        if(nullInfo || isPrerelease || isPatch){
            return DEFAULT;
        } else {
            return release_updateLevel;
        }
    }

    /**Gets release tag in VersionInfo.xml
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return release value
     */
    public static String getRelease(String versionInfoDir){
        final Element rootElement = getRootElement(versionInfoDir);
        return getValue(rootElement, "release");
    }

    /**
     * Gets description tag in VersionInfo.xml
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return description value 'Update N'.
     */
    public static String getDescription(String versionInfoDir){
        final Element rootElement = getRootElement(versionInfoDir);
        return getValue(rootElement, "description");
    }

    /**Parses the existing VersionInfo.xml to get latest update number
     * from the updateLevel specified within <description> tag
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return an int representing the latest update number of the MATLAB if found
     *         else returns 0.
     */
    public static int getCurrentUpdateLevelNumber(String versionInfoDir) {
        // Any failure yields 0. This includes a parse error from text without a numeric tail, such
        // as "14a".
        int latestUpdateLevel = 0;
        try {
            String updateLevel = getCurrentUpdateLevel(versionInfoDir);
            latestUpdateLevel = getUpdateNumberFromReleaseText(updateLevel);
        }catch (Exception e) {
            // On exception return 0
        }
        return latestUpdateLevel;
    }

    /**Gets the update number from MATLAB release text.
     * MATLAB release text is obtained from VersionInfo.xml
     * ex: MATLABR 14b Update 4 is obtained by appending
     * release to description tag. <release>14b</release>, <desciption>Update 4</description>
     * In such cases, this method parses and sends back the update number
     * @param updateLevelFromVersionInfo parses for update number and returns it.
     * @return an int representing the latest update number from the string
     */
    public static int getUpdateNumberFromReleaseText(String updateLevelFromVersionInfo) {
        // Takes the text after the last underscore, so "14a_Update_2" gives 2. With no underscore
        // the index is -1 and the whole string is parsed. Non-numeric text throws
        // NumberFormatException.
        final int lastUnderScoreIndex = updateLevelFromVersionInfo.lastIndexOf(UNDER_SCORE);
        return Integer.valueOf(updateLevelFromVersionInfo.substring(lastUnderScoreIndex + 1));
    }

    /**
     * References release and description information to form the prerelease information.
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return prerelease info formulated from release and description assuming description
     *         field is for prerelease info. Else an empty string
     */
    public static String getPrerelease(String versionInfoDir) {
    	// For example, release "14a" with a Prerelease description gives "14a_Prerelease".
    	// Otherwise the result is "".
    	String prerelease = EMPTY_STRING;
        final Element rootElement = getRootElement(versionInfoDir);
        final String description = getValue(rootElement, "description");
        if (isPrerelease(description)) {
            final String release = getValue(rootElement, "release");
            prerelease = release.concat(UNDER_SCORE).concat(PRERELEASE_DESCRIPTION);
        }
        return prerelease;
    }

    /**
     * @param description value of description field parsed from VersionInfo.xml
     * @return true if the description marks a prerelease
     */
    public static boolean isPrerelease(String description) {
        // This is a case-sensitive substring test, so a lower-case "prerelease" does not match.
        return description != null && description.contains(PRERELEASE_DESCRIPTION);
    }

    /**
     * Gets the VersionInfo.
     *
     * @param versionInfoDir installation dir of MATLAB that contains VersionInfo.xml.
     * @return the version.
     */
    public static String getVersion(String versionInfoDir) {
        final Element rootElement = getRootElement(versionInfoDir);
        return getValue(rootElement, "version");
    }

    /**
     * Returns null when the directory string is empty, the file is missing or is a directory, or
     * parsing fails. Callers go through getValue to handle the null.
     */
    private static Element getRootElement(String versionInfoDir) {
        Element rootElement = null;
        if (!versionInfoDir.isEmpty()) {
            // Expects the directory that contains VersionInfo.xml, not the path of the file
            // itself.
            final File productInfoFile = new File(versionInfoDir + File.separator + VERSION_INFO_FILE_NAME);
            if (productInfoFile.exists() && !productInfoFile.isDirectory()) {
                try {
                    final SAXBuilder builder = new SAXBuilder();
                    // Do not resolve external entities
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    final Document productDoc = builder.build(productInfoFile);
                    rootElement = productDoc.getRootElement();
                } catch (JDOMException | IOException ex) {
                    // An invalid or unreadable file yields no root element.
                }
            }
        }
        return rootElement;
    }

    private static String getValue(Element rootElement, String tag) {
        // A null root gives "". A root that lacks the tag gives null from getChildText.
        return rootElement != null ? rootElement.getChildText(tag) : "";
    }
}
