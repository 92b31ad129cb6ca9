package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultInvalidFIKHandler implements InvalidFIKHandler {
    /**
     * Shows an alert for an invalid FIK
     *
     * @param fik
     *  - the invalid FIK
     * @param installer
     *  - the install wizard object
     * @return
     *  - always false
     */
    @Override
    public boolean handleInvalidFIK(String fik, InstWizardIntf installer) {
        InstUtilResourceBundle resources = installer.getResources();
        String title = resources.getString("plperroralert.title"); //$NON-NLS-1$

        String plpKeyRegex = "^\\s*1[0-8]\\s*-.+"; //$NON-NLS-1$
        Matcher m = Pattern.compile(plpKeyRegex).matcher(fik);

        String msg = null;

        if (m.matches()) {
            msg = resources.getString("plperroralert.plp"); //$NON-NLS-1$
        } else {
            msg = resources.getString("plperroralert.incorrect"); //$NON-NLS-1$
        }

        installer.showPanel(msg, title, 0, -1);

        return false;
    }
}
