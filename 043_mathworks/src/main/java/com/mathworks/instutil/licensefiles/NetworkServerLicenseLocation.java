package com.mathworks.instutil.licensefiles;

import com.mathworks.util.PlatformInfo;

import java.io.File;

/**
 * Network Server license location, license.dat in matlabroot/flexlm on Windows
 * or matlabroot/etc on Unix.
 *
 */
class NetworkServerLicenseLocation implements LicenseFileLocation
{

  private final String fMatlabRoot;
  
  // Name of network server license file.
  private static final String NETWORK_SERVER_NAME = "license.dat";

  public NetworkServerLicenseLocation(String nMatlabRoot)
  {
    // Same normalisation as the other locations, so "/opt/m" and "/opt/m/" both give "/opt/m/etc"
    // off Windows.
    if (nMatlabRoot.endsWith(File.separator))
      fMatlabRoot = nMatlabRoot;
    else
      fMatlabRoot = nMatlabRoot + File.separator;
  }

  public String getLicenseLocation()
  {
    // For Windows network license server file goes in flexlm, for everybody else it goes in etc.
    String location;
    // The platform is checked on every call, not fixed at construction.
    if (PlatformInfo.isWindows())
      location = fMatlabRoot + "flexlm";
    else
      location = fMatlabRoot + "etc";
    return location;
  }

  public String getLicenseName()
  {
    return NETWORK_SERVER_NAME;
  }

}
