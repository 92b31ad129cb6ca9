/*
 * Controller contract for the confirmation step; setPanel links the created panel back to it.
 */
package com.mathworks.activationclient.view.confirm;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ConfirmationPanelController
    extends PanelControllerInterface {
    void setPanel(ConfirmationPanel panel);
}
