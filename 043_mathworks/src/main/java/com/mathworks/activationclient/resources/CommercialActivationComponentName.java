package com.mathworks.activationclient.resources;

import com.mathworks.wizard.ui.ComponentName;

/**
 * Identifiers for the activation client's panels and their controls, one constant per component.
 * Declaration order fixes ordinal() and the order of values(), so add new constants at the end
 * rather than inside a panel's group.
 */
public enum CommercialActivationComponentName implements ComponentName {
    // Confirmation Pages
    CONFIRM_PANEL,
    CONFIRM_BACK_BUTTON, CONFIRM_NEXT_BUTTON, CONFIRM_CANCEL_BUTTON, CONFIRM_HELP_BUTTON,

    // Activation Client Create Account Panel
    AC_CREATE_PANEL,
    AC_CREATE_ACTIVATION_KEY_FIELD, AC_CREATE_BACK_BUTTON, AC_CREATE_NEXT_BUTTON, AC_CREATE_CANCEL_BUTTON, AC_CREATE_HELP_BUTTON,
    AC_CREATE_EMAIL_FIELD, AC_CREATE_FIRST_NAME_FIELD, AC_CREATE_LAST_NAME_FIELD,

    // Final Panel
    FINAL_PANEL,
    FINAL_FINISH_BUTTON, FINAL_START_MATLAB_CHECKBOX,

    // Activation Client Key Panel
    AC_KEY_PANEL,
    AC_KEY_AK_FIELD, AC_KEY_BACK_BUTTON, AC_KEY_NEXT_BUTTON, AC_KEY_CANCEL_BUTTON, AC_KEY_HELP_BUTTON,

    // Activation Client Login Panel
    AC_LOGIN_PANEL,
    AC_LOGIN_EMAIL_FIELD, AC_LOGIN_PASSWORD_FIELD, AC_LOGIN_BACK_BUTTON, AC_LOGIN_NEXT_BUTTON, AC_LOGIN_CANCEL_BUTTON, AC_LOGIN_HELP_BUTTON,

    // Activation Client Options Panel
    AC_OPTIONS_PANEL,
    AC_OPTIONS_LICENSE_FIELD, AC_OPTIONS_BACK_BUTTON, AC_OPTIONS_NEXT_BUTTON, AC_OPTIONS_CANCEL_BUTTON, AC_OPTIONS_HELP_BUTTON, AC_OPTIONS_BROWSE_BUTTON,
    AC_OPTIONS_RB1, AC_OPTIONS_RB2,

    // Other Panel
    OTHER_PANEL,
    OTHER_BACK_BUTTON, OTHER_NEXT_BUTTON, OTHER_CANCEL_BUTTON, OTHER_HELP_BUTTON, OTHER_MY_USERNAME_FIELD, OTHER_OTHER_USERNAME_FIELD,
    OTHER_EMAIL_FIELD, OTHER_FIRST_NAME_FIELD, OTHER_LAST_NAME_FIELD,

    // Selection Panel
    SELECTION_PANEL,
    SELECTION_ACTIVATION_KEY_FIELD, SELECTION_BACK_BUTTON, SELECTION_NEXT_BUTTON, SELECTION_CANCEL_BUTTON, SELECTION_HELP_BUTTON,

    // Steps Panel
    STEPS_PANEL,
    STEPS_TEXT_PANE, STEPS_BACK_BUTTON, STEPS_CLOSE_BUTTON, STEPS_PRINT_BUTTON, STEPS_HELP_BUTTON,

    // Type Panel
    TYPE_PANEL,
    TYPE_BACK_BUTTON, TYPE_NEXT_BUTTON, TYPE_CANCEL_BUTTON, TYPE_HELP_BUTTON, TYPE_TOP_LABEL,
    TYPE_SNU_RB, TYPE_DC_RB,

    // Activation Client Username Panel
    USERNAME_PANEL,
    USERNAME_BACK_BUTTON, USERNAME_NEXT_BUTTON, USERNAME_CANCEL_BUTTON, USERNAME_HELP_BUTTON, USERNAME_USER_NAME_FIELD,

    // Activation Client Welcome Panel
    AC_WELCOME_PANEL,
    AC_WELCOME_BACK_BUTTON, AC_WELCOME_NEXT_BUTTON, AC_WELCOME_CANCEL_BUTTON, AC_WELCOME_HELP_BUTTON, AC_WELCOME_ADVANCED_BUTTON,

    // Confirmation Panel
    CONFIRM_TEXT_PANE,

    /**
     * From here on, constants are not placed with their panel, and several panel groups appear
     * again below. Search the whole list before adding a name for a panel.
     */
    AC_MAIN_WINDOW, AC_WELCOME_HEADER_LABEL, AC_WELCOME_ONLINE_RB, STEPS_ICON,
    STEPS_LABEL, 

    // Activation Client Login Panel
    AC_LOGIN_LICENSE_FIELD, AC_LOGIN_LICENSE_RB, AC_LOGIN_BROWSE_BUTTON,
    
    // Final Panel
    FINAL_COMPLETE_LABEL,
    
    // Activation Client Welcome Panel
    AC_WELCOME_OFFLINE_RB,

    // Selection Panel
    SELECTION_ENTITLEMENT_TABLE, SELECTION_TABLE_RB, SELECTION_AK_FIELD_RB, 
    
    // Activation Client Login Panel radio buttons
    AC_LOGIN_LOGIN_RB, AC_LOGIN_CREATE_ACCOUNT_RB,
    
    // Other Panel radio buttons
    OTHER_SELF_RB , OTHER_OTHER_RB,
    
    //DC Installation Component
    AC_PROXY_DC_CB,
    
    AC_PROXY_DIALOG,
    
    // Tooltips
    OTHER_MY_USERNAME_TOOLTIP, OTHER_OTHER_USERNAME_TOOLTIP,
    /**
     * The last constant has no trailing comma. Adding fields or methods to the enum would need a
     * semicolon after it.
     */
    USERNAME_USER_NAME_TOOLTIP
    
}
