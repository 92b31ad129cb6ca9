package com.mathworks.widgets.wizard;

/**
 * When the contents implement this, WizardFrame shows a generate-code check box. The box starts
 * from getGenerateCodeOnFinish and writes every toggle back through setGenerateCodeOnFinish.
 */
public interface ICodeGenerator extends IWizardContents
{
    /**
     * Set the state of the M-code generation "gate".
     *
     * @param generateCode <CODE>true</CODE> if the view-specific code should be
     * generated when the task is completed; otherwise <CODE>false</CODE>.
     */
    void setGenerateCodeOnFinish(boolean generateCode);

    /**
     * Get the state of the M-code generation "gate".
     *
     * @return <CODE>true</CODE> if the view-specific code should be
     * generated when the task is completed; otherwise <CODE>false</CODE>.
     */
    boolean getGenerateCodeOnFinish();

}  // end com.mathworks.widgets.wizard.ICodeGenerator
