/*
 * Pairs each option-pane button with resource keys for its label, mnemonic and accessible name,
 * plus a component name and the Response it yields. OptionType builds its button lists from these
 * constants. The getters look up the key strings on each call.
 */
package com.mathworks.wizard.ui;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKey;

import static com.mathworks.wizard.resources.WizardResourceKeys.*;

/**
 * Enumeration used by {@link OptionType} to get text, mnemonic, name and response information
 */
public enum OptionPaneButtonProperties implements ButtonProperties {
    CANCEL(BUTTON_CANCEL, BUTTON_CANCEL_MNEMONIC, BUTTON_CANCEL_ACCESSIBLE, WizardComponentName.OPTION_PANE_CANCEL_BUTTON, Response.CANCEL),
    OK(BUTTON_OK, BUTTON_OK_MNEMONIC, BUTTON_OK_ACCESSIBLE, WizardComponentName.OK_BUTTON, Response.OK),
    YES(BUTTON_YES, BUTTON_YES_MNEMONIC, BUTTON_YES_ACCESSIBLE, WizardComponentName.YES_BUTTON, Response.YES),
    YESTOALL(BUTTON_YESTOALL, BUTTON_YESTOALL_MNEMONIC, BUTTON_YESTOALL_ACCESSIBLE, WizardComponentName.YES_TO_ALL_BUTTON, Response.YES_TO_ALL),
    NO(BUTTON_NO, BUTTON_NO_MNEMONIC, BUTTON_NO_ACCESSIBLE, WizardComponentName.NO_BUTTON, Response.NO),
    NOTOALL(BUTTON_NOTOALL, BUTTON_NOTOALL_MNEMONIC, BUTTON_NOTOALL_ACCESSIBLE, WizardComponentName.NO_TO_ALL_BUTTON, Response.NO_TO_ALL),
    /**
     * RECOMMEND reuses the Yes button's component name and Response.YES, so to callers choosing it
     * reads the same as Yes; only the label, mnemonic and accessible name differ.
     */
    RECOMMEND(BUTTON_RECOMMEND, BUTTON_RECOMMEND_MNEMONIC, BUTTON_RECOMMEND_ACCESSIBLE, WizardComponentName.YES_BUTTON, Response.YES),
    /**
     * ACCEPT likewise reuses the No button's component name and Response.NO.
     */
    ACCEPT(BUTTON_ACCEPT, BUTTON_ACCEPT_MNEMONIC, BUTTON_ACCEPT_ACCESSIBLE, WizardComponentName.NO_BUTTON, Response.NO);

    private final WizardResourceKey textKey;
    private final WizardResourceKey mnemonicKey;
    private final WizardResourceKey accessibleNameKey;
    private final ComponentName componentName;

    /**
     * Returned by getResponse; OptionType sets it as the pane's value when this button is clicked.
     */
    private final Response resp;

    private OptionPaneButtonProperties(final WizardResourceKey textKey,
                                       final WizardResourceKey mnemonicKey,
                                       final WizardResourceKey accessibleNameKey,
                                       final ComponentName name,
                                       final Response resp) {
        this.textKey = textKey;
        this.mnemonicKey = mnemonicKey;
        this.accessibleNameKey = accessibleNameKey;
        this.componentName = name;
        this.resp = resp;
    }

    @Override
    public String getText() {
        // The resource string is looked up on each call, not stored at construction.
        return textKey.getString();
    }

    @Override
    public String getMnemonic() {
        return mnemonicKey.getString();
    }

    @Override
    public String getAccessibleName() {
        return accessibleNameKey.getString();
    }

    public ComponentName getName() {
        return componentName;
    }
    
    public Response getResponse() {
        return resp;
    }
}
