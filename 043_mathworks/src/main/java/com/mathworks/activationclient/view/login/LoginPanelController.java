package com.mathworks.activationclient.view.login;

import com.mathworks.activationclient.view.licensefile.LicenseFileController;

public interface LoginPanelController extends LicenseFileController {

    void setPanel(LoginPanel panel);

    void setEmailAddress(String emailAddress);

    void setPassword(String password);

    void setLoggingIn();

    void setCreatingAccount();

    void setActivatingOnlineFromLicenseFile();
}
