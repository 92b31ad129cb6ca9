/*
 * When an activation key is provided online, asks the user through a message panel. On a yes
 * answer it looks up the entitlement for the key, and if one exists, stores the key on the
 * installer account and returns the outcome of getFIKForEntitlement. Any other answer, or a
 * missing entitlement, returns false.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import javax.swing.JOptionPane;

class OnlineInvalidFIKHandler extends AbstractInvalidFIKHandler
{
    @Override
    boolean processAK(String ak, InstWizardIntf app)
    {
        final InstUtilResourceBundle resources = app.getResources();
        final String message = resources.getString("online.valid.activationkey.message"); //$NON-NLS-1$
        final String title = resources.getString("activationkey.provided.title"); //$NON-NLS-1$
        final int returnVal = app.showPanel(message, title, 1, -1);

        // Only the Swing YES_OPTION result continues; any other return value falls through to
        // false.
        if (returnVal == JOptionPane.YES_OPTION)
        {
            final ActivationServiceWrapper activator = ActivationServiceWrapper.getInstance();
            final MWAEntitlement entitlement = activator.getEntitlementByActivationKey(ak);

            if (entitlement != null)
            {
                // The key is set on the account before the FIK request, so it stays set even if
                // that request returns false.
                Installer.getInstance().getAccount().setActivationKey(ak);

                return activator.getFIKForEntitlement(entitlement);
            }
        }

        return false;
    }
}
