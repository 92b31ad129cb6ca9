package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.dialog.MWAlert;

/*
 * Pop-up shown when entered information is incorrect.
 */
class NNWarningDialog extends MWAlert {
  public NNWarningDialog(MWFrame parent,String message) {
    // The title is fixed, and callers supply only the message text.
    super(parent,"Incorrectly Entered Information",message,1);
  }
}
