package com.mathworks.activationclient.view.other;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * Whom an administrator activates for: themself (with a login name) or another user (name,
 * e-mail address, login name).
 */
public interface ActivateOtherPanel extends PanelInterface {

    void setActivatingSelf();

    void setActivatingOther();

    void setUserNameFieldText(String userName);

    void setUserNameRequired(boolean required);

    void setOtherFirstName(String firstName);

    void setOtherLastName(String lastName);

    void setOtherEmailAddress(String emailAddress);

    void setOtherUserName(String userName);
}
