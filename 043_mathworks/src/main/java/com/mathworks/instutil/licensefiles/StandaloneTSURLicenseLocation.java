/*
 * Places a trial license in matlabroot/licenses, under a file name built from the entitlement ID
 * and the release number.
 */
package com.mathworks.instutil.licensefiles;

import java.io.File;

class StandaloneTSURLicenseLocation implements LicenseFileLocation
{
  private final String fMatlabRoot;
  private final String fRelNumber;
  private final String fEntitlementID;

  private static final String NAME_PREFIX = "trial";

  public StandaloneTSURLicenseLocation(String nMatlabRoot, String nRelNumber, String nEntitlementID)
  {
    if (nMatlabRoot.endsWith(File.separator))
      fMatlabRoot = nMatlabRoot;
    else
      fMatlabRoot = nMatlabRoot + File.separator;
    fRelNumber = nRelNumber;
    fEntitlementID = nEntitlementID;
  }

  public String getLicenseLocation()
  {
    return fMatlabRoot + "licenses";
  }

  public String getLicenseName()
  {
    // For example, entitlement E1 and release R1 give trial_E1_R1.lic; a null part is appended as
    // the text null.
    return NAME_PREFIX + "_" + fEntitlementID + "_" + fRelNumber + ".lic";
  }
}
