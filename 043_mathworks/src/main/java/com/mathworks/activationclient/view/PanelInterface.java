/*
 * Gives the view a panel's wizard page and control of its next button.
 */
package com.mathworks.activationclient.view;

import com.mathworks.instwiz.WIPanel;

public interface PanelInterface
{
    public WIPanel getPanel();

    public void setNextButtonEnabled(boolean b);
}
