package com.mathworks.activationclient.view.selection;

import com.mathworks.activationclient.view.PanelInterface;
import com.mathworks.mlwebservices.Account;

/**
 * The licence to activate: one of the account's, or another by its activation key.
 */
public interface EntitlementSelectionPanel extends PanelInterface {

    void setAccount(Account account);

    /** True: a licence of the list; false: an activation key. */
    void setSelectingEntitlement(boolean selectingEntitlement);
}
