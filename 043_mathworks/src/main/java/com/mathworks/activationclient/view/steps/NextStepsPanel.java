package com.mathworks.activationclient.view.steps;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The last page when activation is left for later: what to do next, to print.
 */
public interface NextStepsPanel extends PanelInterface {

    void setContentPaneText(String text);

    void showIcon(boolean show);
}
