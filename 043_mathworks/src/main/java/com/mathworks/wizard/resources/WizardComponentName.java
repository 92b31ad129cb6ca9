package com.mathworks.wizard.resources;

import com.mathworks.wizard.ui.ComponentName;

/**
 * Names for wizard UI components. Declaration order sets ordinal() and values(), so reordering or
 * inserting constants changes both.
 */
public enum WizardComponentName implements ComponentName {
    WIZARD_FRAME,

    //Error and Warning Dialogs
    QUESTION_DIALOG,
    QUESTION_TEXT_PANE,

    ERROR_DIALOG,
    ERROR_TEXT_PANE,

    WARNING_TEXT_PANE,
    WARNING_DIALOG,

    //Welcome panel
    WELCOME_UPPER_TEXT,
    WELCOME_LOWER_TEXT,
    WELCOME_ONLINE_RADIOBUTTON,
    WELCOME_ADVANCED_BUTTON,
    WELCOME_OFFLINE_RADIOBUTTON,

    //Navigation buttons
    BACK_BUTTON,
    NEXT_BUTTON,
    FINISH_BUTTON,
    CANCEL_BUTTON,
    HELP_BUTTON,
    PRINT_BUTTON,

    //License panel
    LICENSE_AGREEMENT_YES_RADIOBUTTON,
    LICENSE_AGREEMENT_NO_RADIOBUTTON,
    LICENSE_AGREEMENT_LABEL,
    LICENSE_AGREEMENT_TEXT_AREA,

    //File Installation Key panel
    FIK_UPPER_TEXT,
    /**
     * These are component names, separate from the ResourceKeys constants that share the name.
     */
    FIK_RB1,
    FIK_RB2,
    FIK_LOWER_TEXT,
    FIK_TEXTFIELD,
    LICENSE_NUMBER_LABEL,
    LICENSE_TEXTFIELD,
    TWO_SV_UPPER_TEXT,
    TWO_SV_TEXTFIELD,
    TWO_SV_LOWER_TEXT,
    TWO_SV_FIELD_LABEL,
    SETUP_TEXT_PANE,
    INSTALLAGENT_FINAL_COMPLETE_TITLE,

    //Folder panel
    OFFLINE_TEXTPANE,
    TYPICALCUSTOM_LABEL_TOP,
    TYPICALCUSTOM_RB_TYPICAL,
    TYPICALCUSTOM_LABEL_TYPICAL,
    TYPICALCUSTOM_RB_CUSTOM,
    TYPICALCUSTOM_LABEL_CUSTOM,
    DIRECTORY_BROWSE_BUTTON,
    DIRECTORY_RESET_BUTTON,
    DIRECTORY_LABEL,
    PRODUCT_LABEL,
    DIRECTORY_TEXTFIELD,
    DIRECTORY_SPACE_AVAIL,
    DIRECTORY_SPACE_REQD,
    FOLDER_CREATE_DIALOG,
    FOLDER_CREATE_TEXTPANE,

    //Confirmation panel
    CONFIRMATION_TEXT_PANE,
    CONFIRMATION_LABEL,

    //Final panel
    FINAL_LABEL_SUCCESS,
    FINAL_CHECKBOX_ACTIVATE,
    FINAL_LABEL_NOTE,
    FINAL_LABEL_HELP,

    //Status dialog
    STATUS_OVERALL_LABEL,
    STATUS_CURRENT_LABEL,
    STATUS_DETAILS_LABEL,
    STATUS_TIME_LABEL,
    STATUS_PAUSE_RESUME_BUTTON


}
