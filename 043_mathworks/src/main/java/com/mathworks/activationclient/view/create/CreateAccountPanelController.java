package com.mathworks.activationclient.view.create;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface CreateAccountPanelController
    extends PanelControllerInterface {
    /**
     * Links the given panel back to this controller. This method is intended to
     * be called only by a CreateAccountPanelFactory, during panel creation.
     */
    void setPanel(CreateAccountPanel panel);


    /**
     * Read during panel construction, before the key field exists, because the field is built with
     * this mask.
     */
    String getActivationKeyMask();

    /**
     * May return null. The panel shows only a non-null key that validates.
     */
    String getActivationKey();

    void setActivationKey(String activationKey);

    void updateEmailAddress(String string);

    void updateFirstName(String string);

    void updateLastName(String string);
}
