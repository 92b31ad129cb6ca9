/*
 * Holds the string keys used to look up wizard text in a resource bundle, grouped by screen, with
 * one constant per title, label, help text, accessible description or button. The values are bare
 * key strings, so a key missing from a bundle only shows up when it is looked up, not at compile
 * time.
 */
package com.mathworks.wizard.resources;

public final class ResourceKeys {
    //General
    /** help.activate */
    public static final String HELP_ACTIVATE = "help.activate";
    /**
     * Key cancel.title; like the other General key, its value is just the key text.
     */
    public static final String CANCEL_TITLE = "cancel.title";

    //Offnetwork strings

    /** offnetwork.title */
    public static final String OFFNETWORK_TITLE = "offnetwork.title";

    /** label.user. */
    public static final String LABEL_USER = "label.user.";

    /** help.offnetwork */
    public static final String HELP_OFFNETWORK = "help.offnetwork";

    /** offnetwork.text */
    public static final String OFFNETWORK_TEXT = "offnetwork.text";

    /**
     * Key hostid.nodetect, grouped with the offnetwork screen keys.
     */
    public static final String HOSTID_NODETECT = "hostid.nodetect";

    /**
     * Key offnetwork.accessible, one of the per-screen accessible keys, alongside
     * typicalcustom.accessible, confirm.accessible and complete.accessible.
     */
    public static final String OFFNETWORK_ACCESSIBLE = "offnetwork.accessible";

    //Typical or Custom strings

    /** typicalcustom.title */
    public static final String TYPICALCUSTOM_TITLE = "typicalcustom.title";

    /** help.typicalcustom */
    public static final String HELP_TYPICALCUSTOM = "help.typicalcustom";

    /** typcust.label */
    public static final String TYPICALCUSTOM_LABEL_TOP = "typcust.label";

    /** button.typical */
    public static final String TYPICALCUSTOM_RB_TYPICAL = "button.typical";

    /** typicalcustom.text.typical */
    public static final String TYPICALCUSTOM_LABEL_TYPICAL = "typicalcustom.text.typical";

    /** button.custom */
    public static final String TYPICALCUSTOM_RB_CUSTOM = "button.custom";

    /** typicalcustom.text.custom */
    public static final String TYPICALCUSTOM_LABEL_CUSTOM = "typicalcustom.text.custom";

    /**
     * Key typicalcustom.accessible for the typical or custom screen.
     */
    public static final String TYPICALCUSTOM_ACCESSIBLE = "typicalcustom.accessible";

    //Product Information strings

    /** confirm.title */
    public static final String CONFIRM_TITLE = "confirm.title";

    /** help.confirm */
    public static final String HELP_CONFIRM = "help.confirm";

    /** confirm.text */
    public static final String CONFIRM_TEXT = "confirm.text";

    /** confirm.accessible */
    public static final String CONFIRM_ACCESSIBLE = "confirm.accessible";

    //Folder Information strings

    /** folder.title */
    public static final String FOLDER_TITLE = "folder.title";

    /** folder.label */
    public static final String FOLDER_LABEL = "folder.label";

    /** folder.field.label */
    public static final String FOLDER_FIELD_LABEL = "folder.field.label";

    /** help.folder */
    public static final String HELP_FOLDER = "help.folder";

    /** help.folder.network */
    public static final String HELP_FOLDER_NETWORK = "help.folder.network";

    /** folder.accessible */
    public static final String FOLDER_FIELD_ACCESSIBLE = "folder.accessible";

    /** spaceavail.label */
    public static final String SPACEAVAIL_LABEL = "spaceavail.label";

    /** maxspace.label */
    public static final String MAXSPACE_LABEL = "maxspace.label";

    /** folder.browse.button */
    public static final String FOLDER_BROWSE_BUTTON = "folder.browse.button";

    /** folder.create */
    public static final String FOLDER_CREATE_LABEL = "folder.create";

    /** folder.browse.title */
    public static final String FOLDER_BROWSE_TITLE = "folder.browse.title";

    /**
     * AbstractFolder reads the same key, folder.nonenglish, through a literal string when a path
     * holds a character outside printable ASCII, so changing this constant alone does not change
     * that lookup.
     */
    public static final String FOLDER_NON_ENGLISH = "folder.nonenglish";

    /**
     * AbstractFolder reads the same key, folder.invalid, through a literal and formats it with
     * MessageFormat and one argument, the list of rejected characters. The bundle text can place
     * that list with {0}, and any single quote meant literally in that text must be doubled.
     */
    public static final String FOLDER_INVALID_PATH_CHARS = "folder.invalid";

    /** folder.invalid2 */
    public static final String FOLDER_NO_ROOT_DIRECTORY = "folder.invalid2";

    //Final panel strings

    /** complete.title */
    public static final String FINAL_TITLE = "complete.title";

    /** help.final */
    public static final String HELP_FINAL = "help.final";

    /** complete.accessible */
    public static final String FINAL_ACCESSIBLE = "complete.accessible";

    //install complete strings

    /** complete.success */
    public static final String FINAL_LABEL_SUCCESS = "complete.success";

    /** start.checkbox */
    public static final String FINAL_CHECKBOX_ACTIVATE = "start.checkbox";

    /** start.note */
    public static final String FINAL_LABEL_NOTE = "start.note";

    /** complete.help */
    public static final String FINAL_LABEL_HELP = "complete.help";

    //Status Window strings

    /** status.title */
    public static final String STATUS_TITLE = "status.title";

    /**
     * Key status.accessible; the neighbouring keys status.title and status.title1 are separate
     * entries.
     */
    public static final String STATUS_ACCESSIBLE = "status.accessible";

    /** status.title1 */
    public static final String STATUS_TITLE1 = "status.title1";

    /** time.min */
    public static final String STATUS_TIME_MIN = "time.min";

    /** time.less */
    public static final String STATUS_TIME_LESS = "time.less";

    /** time.about */
    public static final String STATUS_TIME_ABOUT = "time.about";

    //Button defaults
    /** button.cancel */
    public static final String BUTTON_CANCEL = "button.cancel";

    /** button.pause */
    public static final String BUTTON_PAUSE = "button.pause";

    /** button.no */
    public static final String BUTTON_NO = "button.no";

    /** button.no.mnemonic */
    public static final String BUTTON_NO_MNEMONIC = "button.no.mnemonic";

    /** button.install */
    public static final String BUTTON_INSTALL = "button.install";

    /** button.back */
    public static final String BUTTON_BACK = "button.back";

    /** button.help */
    public static final String BUTTON_HELP = "button.help";

    /** button.next */
    public static final String BUTTON_NEXT = "button.next";

    /** button.advanced */
    public static final String BUTTON_ADVANCED = "button.advanced";

    /** button.ok */
    public static final String BUTTON_OK = "button.ok";

    /** button.yes */
    public static final String BUTTON_YES = "button.yes";

    /**
     * Key button.yes.mnemonic, the counterpart of button.no.mnemonic above.
     */
    public static final String BUTTON_YES_MNEMONIC = "button.yes.mnemonic";

    /** button.finish */
    public static final String BUTTON_FINISH = "button.finish";

    /** button.print */
    public static final String BUTTON_PRINT = "button.print";

    /**
     * Same value, fik.rb1, as FIK_RB1 below, so both constants look up one bundle entry.
     */
    public static final String FIK_RADIOBUTTON_HASFIK = "fik.rb1";
    /**
     * Same value, fik.rb2, as FIK_RB2 below, so both constants look up one bundle entry.
     */
    public static final String FIK_RADIOBUTTON_NOFIK = "fik.rb2";

    /**
     * Key plperroralert.title, used under the name as written.
     */
    public static final String PLPERRORALERT_TITLE = "plperroralert.title";

    //File Installation Key strings

    /** fik.bold */
    public static final String FIK_BOLD = "fik.bold";

    /** fik.rb1 */
    public static final String FIK_RB1 = "fik.rb1";

    /** fik.rb2 */
    public static final String FIK_RB2 = "fik.rb2";

    /** fik.bottom */
    public static final String FIK_BOTTOM = "fik.bottom";

    /** fik.title */
    public static final String FIK_TITLE = "fik.title";

    /** help.fik */
    public static final String HELP_FIK = "help.fik";

    // License information strings

    /** license.title */
    public static final String LICENSE_TITLE = "license.title";

    /** help.license */
    public static final String HELP_LICENSE = "help.license";

    /** license.text.question */
    public static final String LICENSE_TEXT_QUESTION = "license.text.question";

    /**
     * Key yes.accessible, placed with the license strings.
     */
    public static final String YES_ACCESSIBLE = "yes.accessible";

    /**
     * Key license.accessible for the license screen.
     */
    public static final String LICENSE_ACCESSIBLE = "license.accessible";

    //Release string

    /** releasenum.text */
    public static final String RELEASE = "releasenum.text";

    //Welcome header strings

    /** welcome.title */
    public static final String WELCOME_TITLE = "welcome.title";

    /** welcome.header.professional */
    public static final String WELCOME_HEADER_PROFESSIONAL = "welcome.header.professional";

    /** welcome.text.professional */
    public static final String WELCOME_TEXT_PROFESSIONAL = "welcome.text.professional";

    /** welcome.accessible */
    public static final String WELCOME_ACCESSIBLE = "welcome.accessible";

    /** help.welcome */
    public static final String HELP_WELCOME = "help.welcome";

    /**
     * Text used for welcome reg online button
     */
    public static final String WELCOME_RADIOBUTTON_ONLINE = "welcome.rb1";

    /**
     * Text used for welcome reg offline button
     */
    public static final String WELCOME_RADIOBUTTON_OFFLINE = "welcome.rb2";

    /**
     * Key trademark.text, the last key in the class.
     */
    public static final String TRADEMARK = "trademark.text";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private ResourceKeys() { }

}
