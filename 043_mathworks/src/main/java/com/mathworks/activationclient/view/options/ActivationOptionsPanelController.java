package com.mathworks.activationclient.view.options;

import com.mathworks.activationclient.view.licensefile.LicenseFileController;

public interface ActivationOptionsPanelController extends LicenseFileController {

    void setPanel(ActivationOptionsPanel panel);

    void activatingFromLicenseFile(boolean selected);
}
