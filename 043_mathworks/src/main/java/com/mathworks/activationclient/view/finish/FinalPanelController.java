/*
 * Declares how the finish view reaches its controller: registering the panel and reporting the
 * start checkbox choice.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface FinalPanelController extends PanelControllerInterface {
    void setPanel(FinalPanel panel);

    void startMatlab(boolean start);
}
