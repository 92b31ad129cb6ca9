package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.EmptyCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * A protocol whose credential holds nothing: there are no fields.
 */
@SuppressWarnings("serial")
public class EmptyCredentialUI extends AbstractCredentialUI {

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public Credential getCredential() {
        return EmptyCredentialDescription.INSTANCE.create(new ParameterMap());
    }
}
