/*
 * When an activation key is provided offline, shows a message panel built from resource strings,
 * then returns false so that processAK never accepts the key.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;

class OfflineInvalidFIKHandler extends AbstractInvalidFIKHandler
{
    @Override
    boolean processAK(String ak, InstWizardIntf app)
    {
        final InstUtilResourceBundle resources = app.getResources();
        final String message = resources.getString("offline.valid.activationkey.message"); //$NON-NLS-1$
        final String title = resources.getString("activationkey.provided.title"); //$NON-NLS-1$
        app.showPanel(message, title, 0, -1);

        return false;
    }
}
