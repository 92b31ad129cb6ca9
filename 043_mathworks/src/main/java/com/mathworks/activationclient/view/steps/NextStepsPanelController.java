package com.mathworks.activationclient.view.steps;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface NextStepsPanelController extends PanelControllerInterface {

    void setPanel(NextStepsPanel panel);
}
