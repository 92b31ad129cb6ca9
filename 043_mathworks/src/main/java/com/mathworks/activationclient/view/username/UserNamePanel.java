package com.mathworks.activationclient.view.username;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The login name of the user who may use the activated product.
 */
public interface UserNamePanel extends PanelInterface {

    void setUserNameTextField(String userName);
}
