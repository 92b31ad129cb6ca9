package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.mlwebservices.DerivedProperty;
import com.mathworks.mlwebservices.mwaws.ArrayOfKeyPair;
import com.mathworks.mlwebservices.mwaws.KeyPair;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * Encapsulate a check to see if the given entitlement is a network license or
 * not.
 *
 */
final class IsNetworkCommand implements ControllerCommand {
    /**
     * This field is not final because execute replaces it for a network entitlement. The
     * replacement remains for later executions.
     */
    private ControllerCommand command;
    private final MWAEntitlement entitlement;
    /**
     * A shared empty array is returned when there are no derived properties, so the loop does
     * nothing and the successor runs.
     */
    private static final KeyPair[] KEY_PAIRS = new KeyPair[0];

    /**
     * Create a command with a successor command and entitlement
     * to lookup.
     * @param successorCommand {@link ControllerCommand} to call if the entitlement is not
     * a network license.   Otherwise it is not called and the license file retrieval
     * panel command will be called instead.
     * @param entitlement The entitlement to check if it is a network license.
     */
    IsNetworkCommand(ControllerCommand successorCommand, MWAEntitlement entitlement) {
        command = successorCommand;
        this.entitlement = entitlement;
    }

    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        for (KeyPair keyPair : getKeyPairs()) {
            // Keys match ignoring case, and every matching pair is checked, so one true value is
            // enough.
            if (keyPair.getKey().equalsIgnoreCase(DerivedProperty.IS_NETWORK.getKey())) {
                // Boolean.valueOf is true only for "true" in any case. Null or any other value
                // keeps the successor.
                if (Boolean.valueOf(keyPair.getValue())) {
                    command = controller.getCommandFactory().createShowLicenseFileRetrievalPanelCommand();
                }
            }
        }
        command.execute(controller);
    }

    private KeyPair[] getKeyPairs() {
        ArrayOfKeyPair keyPairs = entitlement.getDerivedProperties();
        if (keyPairs != null) {
            KeyPair[] kpArray = keyPairs.getItem();
            if (kpArray != null) {
                return kpArray;
            }
        }
        return KEY_PAIRS;
    }
}
