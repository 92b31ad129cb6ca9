package com.mathworks.instwiz.proxy;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.InstWizardIntf;

/**
 * Makes the proxy settings dialog of a wizard.
 */
public final class ProxyUIFactory {

    private ProxyUIFactory() {
    }

    public static ProxyDialog createProxyDialog(InstWizardIntf app) {
        return new ProxyDialog(app, ((InstWizard) app).getTransportClientProperties());
    }
}
