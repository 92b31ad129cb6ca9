package com.mathworks.activationclient.view.selection;

import com.mathworks.activationclient.view.PanelControllerInterface;

public interface EntitlementSelectionPanelController extends PanelControllerInterface {

    void setPanel(EntitlementSelectionPanel panel);

    void setSelectingEntitlement(boolean selectingEntitlement);

    String getActivationKeyMask();

    void selectEntitlement(String entitlementId);

    void setActivationKey(String activationKey);
}
