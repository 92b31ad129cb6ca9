/*
 * Base for the activation wizard's panels. It adds the activate and help button text keys to those
 * the wizard base supplies. Before each display it gives the application window the panel's title
 * as its accessible name.
 */
package com.mathworks.activationclient.view;

import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.wizard.ui.ComponentName;

import java.util.Collection;

public abstract class CommercialActivationPanel extends WIPanel
{
    protected CommercialActivationPanel(InstWizardIntf app, ComponentName name)
    {
        super(app, name);
    }

    @Override
    protected Collection<String> getBottomButtonTextResourceKeys()
    {
        // The collection returned by the superclass is modified in place and must therefore accept
        // additions.
        Collection<String> result = super.getBottomButtonTextResourceKeys();
        result.add("button.activate");
        result.add("button.help");
        return result;
    }

    public void preDisplay()
    {
        getApp().getAccessibleContext().setAccessibleName(getTitle());
    }

}
