package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.remote.Credential;

/**
 * The Windows remote execution service: it runs as the signed-in user and takes no credential,
 * so this shows only a note.
 */
@SuppressWarnings("serial")
public class PeerSCCredentialUI extends AbstractCredentialUI {

    public PeerSCCredentialUI() {
        addLine(new MJLabel(sRes.getString("remote.credentialui.sc.note")));
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public Credential getCredential() {
        return null;
    }
}
