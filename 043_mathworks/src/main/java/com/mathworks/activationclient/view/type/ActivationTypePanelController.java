package com.mathworks.activationclient.view.type;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivationTypePanelController extends PanelControllerInterface {

    void setPanel(ActivationTypePanel panel);

    /** Standalone named user. */
    void updateModelSnu();

    /** Designated computer. */
    void updateModelDc();
}
