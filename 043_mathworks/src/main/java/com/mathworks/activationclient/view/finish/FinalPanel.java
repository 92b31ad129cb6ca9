/*
 * Declares the operations the finish step's view offers its controller: setting and showing the
 * start checkbox, and switching its label to a restart notice.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.activationclient.view.PanelInterface;

public interface FinalPanel extends PanelInterface {
    void setStartMatlabSelected(boolean startMatlabSelected);

    void setStartMatlabVisible(boolean visible);

    void updateLabelToAdviseRestart();
}
