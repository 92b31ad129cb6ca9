/*
 * Accepts a server's reported version only when its user and display equal those of this client
 * process and its MATLAB root names the same directory as the expected root. Both paths are
 * canonicalized before comparison, so different spellings of one directory still match.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.APIUtil;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.collections15.Predicate;

public class ClientLinkVersionPredicate implements Predicate<LinkVersion>
{
    private final File fMatlabRoot;
    private final Logger fLogger;

    public ClientLinkVersionPredicate(final File matlabRoot, final Logger logger)
    {
        fMatlabRoot = matlabRoot;
        fLogger = logger;
    }

    @Override
    public boolean evaluate(LinkVersion linkVersion)
    {
        // Stays false when the reported root is null or canonicalization throws, so such a server
        // is rejected.
        boolean matlabRootCheck = false;
        try {
            final String matlabRoot = linkVersion.getMatlabRoot();
            // Canonical forms make, for example, /opt/m/../m equal to /opt/m.
            matlabRootCheck = matlabRoot != null && fMatlabRoot.getCanonicalFile().equals(new File(matlabRoot).getCanonicalFile());
        } catch (IOException e) {
            fLogger.log(Level.WARNING, e);
        }

        final String requestingUser = APIUtil.getUser();
        final String requestingDisplay = APIUtil.getDisplay();
        return ((requestingUser.equals(linkVersion.getUser())) && (requestingDisplay.equals(linkVersion.getDisplay())) && matlabRootCheck);
    }
}
