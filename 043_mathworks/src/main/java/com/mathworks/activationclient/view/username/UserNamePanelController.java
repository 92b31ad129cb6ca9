package com.mathworks.activationclient.view.username;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface UserNamePanelController extends PanelControllerInterface {

    void setPanel(UserNamePanel panel);

    void updateMyUserName(String userName);
}
