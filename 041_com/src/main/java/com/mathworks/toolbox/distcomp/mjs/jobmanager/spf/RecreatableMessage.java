package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

/**
 * Interface for exceptions that can be recreated in-context on the MATLAB client side of the MJS service.
 */
public interface RecreatableMessage extends I18nMatlabIdentifiedException {

   /**
    * The arguments of the message identified by {@link #getMessageID()} that should be inserted into the message when
    * it is recreated MATLAB side.
    *
    * @return the message arguments, must be of type compatible with the type in the accompanying XML message resource.
    */
   Object[] getArguments();
}
