package com.mathworks.toolbox.ecoder.canlib.ccp;

/**
 * The target answered a command with a command return message that carries an error code.
 */
public class CRMException extends Exception {
    private final CRM fCRM;

    public CRMException(CRM crm) {
        super("Command return message with error code " + crm.getCode() + ": " + crm);
        fCRM = crm;
    }

    public CRM getCRM() {
        return fCRM;
    }
}
