/*
 * Declares the one callback a license path text field uses to report its current path.
 */
package com.mathworks.activationclient.view.licensefile;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface LicenseFileController extends PanelControllerInterface {
    void setLicenseFile(String licensePath);
}
