package com.mathworks.activationclient.view.other;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivateOtherPanelController extends PanelControllerInterface {

    void setPanel(ActivateOtherPanel panel);

    void activatingForSelf();

    void activatingForOther();

    void setUserNameForSelf(String userName);

    void setFirstNameForOther(String firstName);

    void setLastNameForOther(String lastName);

    void setEmailForOther(String emailAddress);

    void setUserNameForOther(String userName);
}
