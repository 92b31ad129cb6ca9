package com.mathworks.activationclient.view.login;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * Sign in with an e-mail address and password, create an account, or give a licence file.
 */
public interface LoginPanel extends PanelInterface {

    void setLoggingInOption();

    void setCreateAccountOption();

    void setProvideLicenseFile();
}
