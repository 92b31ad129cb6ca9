/*
 * Wraps a delegate LicenseLocationFactory so that every location it returns is decorated with
 * OverrideableLicenseFileLocation, letting the installLicenseFileDir and installLicenseFileName
 * properties replace the directory or file name of any location kind. Each get method forwards its
 * arguments unchanged to the delegate and passes the result through decorateLocation.
 */
package com.mathworks.instutil.licensefiles;

import java.util.Properties;

public final class OverrideableLicenseLocationFactory implements LicenseLocationFactory {

    private final LicenseLocationFactory factory;
    private final Properties props;

    public OverrideableLicenseLocationFactory(Properties nProps) {
        this(new LicenseLocationFactoryImpl(), nProps);
    }

    OverrideableLicenseLocationFactory(LicenseLocationFactory nFactory, Properties nProps) {
        factory = nFactory;
        // The caller's Properties becomes the defaults of a new, empty Properties, so getProperty
        // lookups fall through to nProps and later changes to nProps are still seen; a null nProps
        // simply means no overrides.
        props = new Properties(nProps);
    }

    public LicenseFileLocation getMachineLicenseLocation(String nMatlabRoot, String nNumber, String nXXXXXNumber) {
        return decorateLocation(factory.getMachineLicenseLocation(nMatlabRoot, nNumber, nXXXXXNumber));
    }

    public LicenseFileLocation getNetworkClientLicenseLocation(String nMatlabRoot) {
        return decorateLocation(factory.getNetworkClientLicenseLocation(nMatlabRoot));
    }

    public LicenseFileLocation getNetworkServerLicenseLocation(String nMatlabRoot) {
        return decorateLocation(factory.getNetworkServerLicenseLocation(nMatlabRoot));
    }

    public LicenseFileLocation getStandaloneTSURLicenseLocation(String nMatlabRoot, String nRelNumber, String nIeid) {
        return decorateLocation(factory.getStandaloneTSURLicenseLocation(nMatlabRoot, nRelNumber, nIeid));
    }

    public LicenseFileLocation getUserLicenseLocation(String nativeLibPath, String nNumber, String nXXXXXNumber) {
        return decorateLocation(factory.getUserLicenseLocation(nativeLibPath, nNumber, nXXXXXNumber));
    }

    public LicenseFileLocation getOtherUserLicenseLocation(String nativeLibPath, String nNumber, String nXXXXXNumber) {
        return decorateLocation(factory.getOtherUserLicenseLocation(nativeLibPath, nNumber, nXXXXXNumber));
    }

    /**
     * Each call builds a new wrapper, which reads the override properties once, in its
     * constructor.
     */
    private LicenseFileLocation decorateLocation(LicenseFileLocation nInput) {
        return new OverrideableLicenseFileLocation(nInput, props);
    }


}
