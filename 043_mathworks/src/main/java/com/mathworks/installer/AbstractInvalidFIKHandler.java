/*
 * Handles a FIK that failed validation: if the string passes the activation key check, its spaces
 * and hyphens are removed and it goes to processAK; otherwise a new DefaultInvalidFIKHandler
 * handles it instead.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.mlwebservices.AccountFactoryImpl;

abstract class AbstractInvalidFIKHandler implements InvalidFIKHandler {
  public boolean handleInvalidFIK(String FIK, InstWizardIntf oInst) {
    if (AccountFactoryImpl.validateActivationKey(FIK))
      return processAK(FIK.replaceAll(" ", "").replaceAll("-", ""), oInst);
    // Not an activation key, fall back to the default handling
    InvalidFIKHandler oDefault= new DefaultInvalidFIKHandler();
    return oDefault.handleInvalidFIK(FIK, oInst);
  }
  abstract boolean processAK(String sAK, InstWizardIntf oInst);
}
