/*
 * Declares what the activation key view needs from its controller: registration, the key mask, key
 * updates and the root directory.
 */
package com.mathworks.activationclient.view.key;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface ActivationKeyPanelController extends PanelControllerInterface {

    void setPanel(ActivationKeyPanel panel);

    String getActivationKeyMask();

    void updateActivationKey(String activationKey);

    String getRootDir();
}
