package com.mathworks.installer;

import com.mathworks.instwiz.InstWizardIntf;

/**
 * Called when FIK verification fails, with the rejected FIK and the wizard.
 */
public interface InvalidFIKHandler 
{
    /**
     * Handler to be run if FIK verification is unsuccessful.
     * 
     * @param sFIK - FIK associated with the failed verification
     * @param app  - InstWizardInt scope
     */
    boolean handleInvalidFIK(String sFIK, InstWizardIntf app);
}
