package com.mathworks.activationclient.view.welcome;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface WelcomePanelController extends PanelControllerInterface {

    void setPanel(WelcomePanel panel);

    void activateOnline(boolean activateOnline);

    void setDcAnonymous(boolean anonymous);

    boolean isDcAnonymous();
}
