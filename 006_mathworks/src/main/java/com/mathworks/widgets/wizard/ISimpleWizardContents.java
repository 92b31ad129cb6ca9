package com.mathworks.widgets.wizard;

/**
 * Wizard contents whose listener handling AbstractSimpleWizardContents provides.
 */
public interface ISimpleWizardContents extends IWizardContents
{
}
