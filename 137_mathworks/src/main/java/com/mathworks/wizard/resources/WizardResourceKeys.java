/*
 * Maps each wizard text, image and button entry either to a resource key or to a string fetched
 * once from InstutilResourceKeys, and turns it into display text on request. Constants built from
 * a plain key keep it in key and leave resourceString null, so getString passes them to a
 * ResourceRetriever. The two constants built from an InstutilResourceKeys value keep the
 * already-fetched text in resourceString and leave key null, so getString formats that text itself
 * with MessageFormat. Callers either pass their own retriever or use the overload without one,
 * which creates a fresh ResourceRetrieverImpl on every call. Nothing here changes after the class
 * has initialized.
 */
package com.mathworks.wizard.resources;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.ResourceRetrieverImpl;

import java.text.MessageFormat;

/**
 * Callers reference the constant names, while the string in parentheses is what getKey returns.
 * Renaming a constant and changing its key are therefore separate edits, and either one can break
 * lookups elsewhere.
 */
public enum WizardResourceKeys implements WizardResourceKey {
    //TOP LEVEL KEYS
    // Resolved once through InstutilResourceKeys instead of the resource retriever.
    TRADEMARK(InstutilResourceKeys.TRADEMARK),
    RELEASE(InstutilResourceKeys.RELEASE),


    // IMAGES
    MAIN_IMAGE_100("image.main.100"),
    MAIN_IMAGE_125("image.main.125"),
    MAIN_IMAGE_150("image.main.150"),
    MAIN_IMAGE_200("image.main.200"),
    FOOTER_IMAGE_100("image.footer.100"),
    FOOTER_IMAGE_125("image.footer.125"),
    FOOTER_IMAGE_150("image.footer.150"),
    FOOTER_IMAGE_200("image.footer.200"),
    ICON_16("icon.16"),
    ICON_32("icon.32"),
    ICON_48("icon.48"),


    // GLOBAL SCREENS
    CANCEL_TITLE("cancel.title"),
    CANCEL_TEXT("cancel.text"),
    PRODUCT_TABLE_ACCESSIBLE("product.table.accessible"),




    // OPTIONS
    OPTIONS_SYMLINKS_BORDER("options.symlinks.border"),
    OPTIONS_SYMLINKS_CHECKBOX("options.symlinks.checkbox"),



    // UNINSTALL
    UNINSTALL_PRODUCTSELECTION_TITLE("uninstall.title"),
    UNINSTALL_PRODUCTSELECTION_TITLE_ACCESSIBLE("uninstall.accessible"),
    UNINSTALL_TEXT("uninstall.text"),
    UNINSTALL_TEXT_MCR("uninstall.text.mcr"),
    UNINSTALL_MATLAB_PREFS("uninstall.pref"),
    UNINSTALL_FINISH_TITLE("uninstall.finish.title"),
    /**
     * This constant uses the same key string as UNINSTALL_FINISH_TITLE, so getKey returns equal
     * values for both. Wherever the retriever resolves by key, editing that one resource entry
     * changes both the visible title and the accessible name.
     */
    UNINSTALL_FINISH_ACCESSIBLE("uninstall.finish.title"),
    UNINSTALL_FINISH_LABEL("uninstall.remaining"),
    // ERROR DISPLAY
    DISPLAY_ERROR("error.display"),




    // ENTITLEMENT SELECTION
    ENTITLEMENT_SELECTION_TITLE("licsel.title"),
    ENTITLEMENT_SELECTION_BOLD_LABEL("licsel.bold"),
    ENTITLEMENT_SELECTION_SUB_LABEL("licsel.label"),
    ENTITLEMENT_SELECTION_SELECT_LICENSE_BUTTON("licsel.rb1"),
    ENTITLEMENT_SELECTION_ACTIVATION_KEY_BUTTON("licsel.key"),
    ENTITLEMENT_SELECTION_ACTIVATION_KEY_DESCRIPTION("licsel.key.bottom"),
    HELP_ENTITLEMENT_SELECTION("help.select"),
    ENTITLEMENT_SELECTION_TABLE_ACCESSIBLE("entitlement.table.accessible"),


    // ENTITLEMENT KEY
    ACTIVATION_KEY_TITLE("activationkey.title"),
    ACTIVATION_KEY_BOLD_LABEL("activationkey.bold.label"),
    ACTIVATION_KEY_LABEL("activationkey.label"),
    ACTIVATION_KEY_BOTTOM("activationkey.bottom"),
    HELP_ACTIVATION_KEY("help.key"),




    // DOWNLOAD OR INSTALL
    DOWNLOAD_INSTALL_TITLE("dlinstall.title"),
    DOWNLOAD_INSTALL_BOLD_TEXT("dlinstall.bold.text"),
    DOWNLOAD_INSTALL_RB_INSTALL("dlinstall.install"),
    DOWNLOAD_INSTALL_INSTALL_LABEL("dlinstall.install.label"),
    DOWNLOAD_INSTALL_RB_DOWNLOAD("dlinstall.download"),
    DOWNLOAD_INSTALL_DOWNLOAD_LABEL("dlinstall.download.label"),
    DOWNLOAD_INSTALL_ACCESSIBLENAME("dlinstall.title.accessible"),
    DOWNLOAD_INSTALL_HELP("help.dlinstall"),

    //DOWNLOAD FOLDER
    DOWNLOAD_FOLDER_TITLE("download.folder.title"),
    DOWNLOAD_FOLDER_FIELD_LABEL("download.folder.field.label"),
    PLATFORM_SELECTION_LABEL("platform.selection.label"),
    HELP_DOWNLOAD_FOLDER("help.download.folder"),


    // SERVICE
    SERVICE_TITLE("ws.title"),
    SERVICE_LOGIN_MESSAGE("ws.login"),
    SERVICE_ENTITLEMENT_MESSAGE("ws.entitlement"),
	// EXCEPTION
    EXCEPTION_TITLE("exception.title"),
    EXCEPTION_MESSAGE("exception.message"),
    EXCEPTION_TEXT_CLOSE("exception.text.close"),

    SERVICE_CREATE_ACCOUNT_MESSAGE("ws.login"),

    SERVICE_PROXY_MESSAGE("ws.proxy"),

    // MATHWORKS ACCOUNT
    CREATE_ACCOUNT_TITLE("create.title"),
    /**
     * Sharing a key string does not merge constants: CREATE_ACCOUNT_TITLE and this one stay
     * distinct enum values for ==, switch and EnumMap; only their getKey results are equal.
     */
    CREATE_ACCOUNT_ACCESSIBLENAME("create.title"),
    CREATE_ACCOUNT_LABEL_EMAIL("label.email"),
    CREATE_ACCOUNT_LABEL_EMAIL_RETYPE("label.email.retype"),
    CREATE_ACCOUNT_LABEL_PASSWORD("label.password"),
    CREATE_ACCOUNT_LABEL_RETYPE_PASSWORD("label.password.retype"),
    CREATE_ACCOUNT_LABEL_BOLD("create.bold"),
    CREATE_ACCOUNT_LABEL_MAIN("create.text"),
    CREATE_ACCOUNT_LABEL_FIRSTNAME("label.first"),
    CREATE_ACCOUNT_LABEL_LASTNAME("label.last"),
    CREATE_ACCOUNT_LABEL_ACTIVATIONKEY("label.key"),
    CREATE_ACCOUNT_LABEL_BOTTOM("create.bottom"),

    /**
     * Uses the same key string as CREATE_ACCOUNT_LABEL_EMAIL, so the login screen and the
     * account-creation screen read one shared resource entry when resolved by key.
     */
    LOGIN_EMAIL_LABEL("label.email"),
    LABEL_PRIVACYPOLICY("privacy.online"),

    HELP_CREATE_ACCOUNT("help.create"),
    LOGIN_CAN("login.can"),

    HELP_EMAIL_VERIFICATION("help.email_verification"),

    //TYPICAL CUSTOM
    TYPICALCUSTOM_LABEL_TYPICAL_NETWORK("typicalcustom.text.typical.network"),
    TYPICALCUSTOM_LABEL_TYPICAL("typicalcustom.text.typical"),
    TYPICALCUSTOM_LABEL_TYPICAL_NETWORK_DWS("typicalcustom.text.typical.network.dws"),
    TYPICALCUSTOM_LABEL_TYPICAL_DWS("typicalcustom.text.typical.dws"),


    // LICENSE FILE
    LICENSE_FILE_TITLE("licensefile.title"),
    LICENSE_FILE_ACCESSIBLE("licensefile.accessible"),
    LICENSE_FILE_BOLD_LABEL("licensefile.bold.label"),
    LICENSE_FILE_FIELD_LABEL("licensefile.field.label"),
    LICENSE_FILE_FIELD_DESCRIPTION("licensefile.bottom"),
    LICENSE_FILE_BROWSE_TITLE("licensefile.browse.title"),
    LICENSE_FILE_BROWSE_FILTER("licensefile.browse.filterdesc"),
    HELP_LICENSE_FILE("help.licensefile"),


    //SERVICE
    LICENSE_SERVICE_TITLE("service.title"),
    LICENSE_SERVICE_RADIOBUTTON_DO("service.install.label"),
    LICENSE_SERVICE_LABEL_DO("service.install.text"),
    LICENSE_SERVICE_RADIOBUTTON_DONT("service.notinstall.label"),
    LICENSE_SERVICE_LABEL_DONT("service.notinstall.text"),
    LICENSE_SERVICE_ACCESSIBLE_NAME("service.accessible"),
    LICENSE_SERVICE_CHECKBOX("service.checkbox"),
    LICENSE_SERVICE_USERNAME("service.username"),
    LICENSE_SERVICE_NOTE("service.note"),
    LICENSE_SERVICE_SETTINGS_TITLE("service.dialog.title"),
    LICENSE_SERVICE_SETTINGS_LABEL_MAIN("service.dialog.text"),
    LICENSE_SERVICE_SETTINGS_LABEL_SERVICE_NAME("service.install.service"),
    LICENSE_SERVICE_SETTINGS_LABEL_LMGRD_LOCATION("service.install.lmgrd"),
    LICENSE_SERVICE_SETTINGS_LABEL_LICENSE_FILE_LOCATION("service.install.file"),
    LICENSE_SERVICE_SETTINGS_LABEL_LOG_LOCATION("service.install.log"),

    HELP_LICENSE_MANAGER_CONFIG("help.service"),

    // PROXY
    PROXY_TITLE("proxy.title"),
    PROXY_TOP_LABEL("proxy.text"),
    PROXY_SERVER_LABEL("proxy.label.server"),
    PROXY_PORT_LABEL("proxy.label.port"),
    PROXY_USER_LABEL("proxy.label.user"),
    PROXY_PASSWORD_LABEL("proxy.label.password"),
    PROXY_ERROR_TITLE("proxy.error.title"),
    PROXY_ERROR_MESSAGE("proxy.error.text"),

    //CHECKBOXES
    FINAL_CHECKBOX_DELETE("delete.checkbox"),

    //2svcode
    TWO_SV_PANEL_TITLE("twosvcode.title"),
    TWO_SV_ACCESSIBLE_NAME("twosvcode.accessible.name"),
    TWO_SV_FIELD_LABEL("twosvcode.field.label"),
    TWO_SV_BOTTOM("twosvcode.bottom"),
    TWO_SV_HELP_LINK("help.2sv.link"),


    // BUTTONS
    BUTTON_NEXT("button.next"),
    BUTTON_NEXT_MNEMONIC("button.next.mnemonic"),
    BUTTON_NEXT_ACCESSIBLE("button.next.accessible"),

    BUTTON_BACK("button.back"),
    BUTTON_BACK_MNEMONIC("button.back.mnemonic"),
    BUTTON_BACK_ACCESSIBLE("button.back.accessible"),

    BUTTON_HELP("button.help"),
    BUTTON_HELP_MNEMONIC("button.help.mnemonic"),
    /**
     * BUTTON_HELP_ACCESSIBLE shares "button.help" with BUTTON_HELP, unlike BUTTON_NEXT_ACCESSIBLE,
     * which has its own key. Check the key string before assuming a separate accessible text
     * exists.
     */
    BUTTON_HELP_ACCESSIBLE("button.help"),

    BUTTON_CANCEL("button.cancel"),
    BUTTON_CANCEL_MNEMONIC("button.cancel.mnemonic"),
    BUTTON_CANCEL_ACCESSIBLE("button.cancel"),

    BUTTON_INSTALL("button.install"),
    BUTTON_INSTALL_MNEMONIC("button.install.mnemonic"),
    BUTTON_INSTALL_ACCESSIBLE("button.install.accessible"),

    BUTTON_FINISH("button.finish"),
    BUTTON_FINISH_MNEMONIC("button.finish.mnemonic"),
    BUTTON_FINISH_ACCESSIBLE("button.finish"),

    BUTTON_UNINSTALL("button.uninstall"),
    BUTTON_UNINSTALL_MNEMONIC("button.uninstall.mnemonic"),
    BUTTON_UNINSTALL_ACCESSIBLE("button.uninstall"),

    BUTTON_ADVANCED("button.advanced"),
    BUTTON_ADVANCED_MNEMONIC("button.advanced.mnemonic"),
    BUTTON_ADVANCED_ACCESSIBLE("button.advanced"),

    BUTTON_PRINT("button.print"),
    BUTTON_PRINT_MNEMONIC("button.print.mnemonic"),
    BUTTON_PRINT_ACCESSIBLE("button.print"),

    BUTTON_BROWSE("button.browse"),
    BUTTON_BROWSE_MNEMONIC("button.browse.mnemonic"),
    BUTTON_BROWSE_ACCESSIBLE("button.browse.accessible"),

    BUTTON_RESET("button.reset"),
    BUTTON_RESET_MNEMONIC("button.reset.mnemonic"),
    BUTTON_RESET_ACCESSIBLE("button.reset"),

    BUTTON_PAUSE("button.pause"),
    BUTTON_PAUSE_MNEMONIC("button.pause.mnemonic"),
    BUTTON_PAUSE_ACCESSIBLE("button.pause"),

    BUTTON_RESUME("button.resume"),
    BUTTON_RESUME_MNEMONIC("button.resume.mnemonic"),
    BUTTON_RESUME_ACCESSIBLE("button.resume"),

    /**
     * Key prefixes do not always follow constant names: these button constants use
     * "service.button" rather than a "button." prefix. Search by the key string when tracing a
     * resource entry.
     */
    BUTTON_SERVICE_SETTINGS("service.button"),
    BUTTON_SERVICE_SETTINGS_MNEMONIC("service.button.mnemonic"),
    BUTTON_SERVICE_SETTINGS_ACCESSIBLE("service.button"),

    BUTTON_OK("button.ok"),
    BUTTON_OK_MNEMONIC("button.ok.mnemonic"),
    BUTTON_OK_ACCESSIBLE("button.ok"),

    BUTTON_YES("button.yes"),
    BUTTON_YES_MNEMONIC("button.yes.mnemonic"),
    BUTTON_YES_ACCESSIBLE("button.yes"),


    BUTTON_YESTOALL("button.yestoall"),
    BUTTON_YESTOALL_MNEMONIC("button.yestoall.mnemonic"),
    BUTTON_YESTOALL_ACCESSIBLE("button.yestoall"),


    BUTTON_NO("button.no"),
    BUTTON_NO_MNEMONIC("button.no.mnemonic"),
    BUTTON_NO_ACCESSIBLE("button.no"),


    BUTTON_NOTOALL("button.notoall"),
    BUTTON_NOTOALL_MNEMONIC("button.notoall.mnemonic"),
    BUTTON_NOTOALL_ACCESSIBLE("button.notoall"),


    BUTTON_LATEST("button.latest"),
    BUTTON_LATEST_MNEMONIC("button.latest.mnemonic"),
    BUTTON_LATEST_ACCESSIBLE("button.latest"),

    BUTTON_LOCAL("button.local"),
    BUTTON_LOCAL_MNEMONIC("button.local.mnemonic"),
    BUTTON_LOCAL_ACCESSIBLE("button.local"),

    FOLDER_BROWSE_BUTTON("folder.browse.button"),

	STATUS_TITLE_PERCENT("status.title1"),

    BUTTON_RECOMMEND("button.recommend"),
    BUTTON_RECOMMEND_MNEMONIC("button.recommend.mnemonic"),
    BUTTON_RECOMMEND_ACCESSIBLE("button.recommend"),

    BUTTON_ACCEPT("button.accept"),
    BUTTON_ACCEPT_MNEMONIC("button.accept.mnemonic"),
    BUTTON_ACCEPT_ACCESSIBLE("button.accept"),



    // ACCESSIBLE NAMES
    FINAL_ACCESSIBLE("complete.accessible"),
    CONFIRM_ACCESSIBLE("confirm.accessible"),
    // FIK
    FIK_BOLD("fik.bold"),
    LICENSE_NUMBER_FIELD_LABEL("license.number.field.label"),
    LICENSE_ACCESSIBLE("license.accessible"),
    OPTIONS_ACCESSIBLE("options.accessible"),
    OFFNETWORK_ACCESSIBLE("offnetwork.accessible"),
    SETUP_ACCESSIBLE("setup.accessible"),
    PRODUCTSELECTION_ACCESSIBLE("product.accessible"),
    TYPICALCUSTOM_ACCESSIBLE("typicalcustom.accessible"),
    WELCOME_ACCESSIBLE("welcome.accessible"),

    // STEPS
    STEP_1("step.1"),
    STEP_2("step.2"),


    // TITLES
    CONFIRM_TITLE("confirm.title"),
    SETUP_TITLE("setup.title"),
    FINAL_TITLE("complete.title"),
    OFFNETWORK_TITLE("offnetwork.title"),
    FIK_TITLE("fik.title"),
    LICENSENUMBER_TITLE("licensenumber.title"),
    FOLDER_TITLE("folder.title"),
    LICENSE_TITLE("license.title"),
    OPTIONS_TITLE("options.title"),
    LOGIN_TITLE("login.title"),
    PRODUCTSELECTION_TITLE("product.title"),
    STATUS_TITLE("status.title"),
    TYPICALCUSTOM_TITLE("typicalcustom.title"),
    WELCOME_TITLE("welcome.title"),

    // TEXT CONTENT
    PRODUCT_NAME("product.name"),
	WELCOME_HEADER_PROFESSIONAL("welcome.header.professional"),
	WELCOME_TEXT_PROFESSIONAL("welcome.text.professional"),
	WELCOME_FOOTER("welcome.footer"),
	HELP_WELCOME("help.welcome"),
    HELP_WELCOME_OFFLINEONLY("help.welcome.offlineonly"),
    WELCOME_RADIOBUTTON_ONLINE("welcome.rb1"),
    WELCOME_RADIOBUTTON_ONLINE_SUBTEXT("welcome.rb1.subtext"),
    WELCOME_RADIOBUTTON_OFFLINE("welcome.rb2"),
    WELCOME_RADIOBUTTON_OFFLINE_SUBTEXT("welcome.rb2.subtext"),
    WELCOME_FIK_LINK("welcome.fik.link"),

    FAILURE_TITLE("failure.title"),
    FAILURE_MESSAGE("failure.message"),
    CONFIRMATION_DOWNLOAD_DIRECTORY("confirm.download.directory"),
    CONFIRM_PRODUCTS("confirm.products"),
    CONFIRM_DIR("confirm.dir"),

    BUTTON_DOWNLOAD("button.download"),
    BUTTON_DOWNLOAD_MNEMONIC("button.download.mnemonic"),
    BUTTON_DOWNLOAD_ACCESSIBLE("button.download.accessible"),

    CONFIRM_OVERWRITE("confirm.overwrite"),
    MINIMAL_PRODUCT_SELECTION("product.label.minimalProducts"),
    MINIMAL_PRODUCT_CONFIRMATION_NOTE("minimal.products.confirmation.note"),
    SETUP_LABEL_TOP("setup.top"),
    FINAL_CHECKBOX_OPEN("final.checkbox.openlocation"),
    FINAL_DOWNLOAD_TITLE("final.download.title"),
    FINAL_DOWNLOAD_ACCESSIBLE("final.download.accessible"),
    FINAL_DOWNLOAD_LABEL("final.download.text"),

    MCR_FOLDER_TITLE("mcr.folder.title"),

    MCR_FOLDER_LABEL("mcr.folder.label"),

    INSTALL_FOLDER_FIELD_LABEL("install.folder.field.label"),

    MCR_DOWNLOAD_SIZE_LABEL("mcr.download.size.label") ,

    MCR_ALREADY_INSTALLED_LABEL("mcr.already.installed.label"),

    MCR_NEED_UPDATE_LABEL("mcr.need.update.label"),

    INSTALLAGENT_FINAL_COMPLETE_LABEL("install.agent.final.complete.label"),

    PRODUCT_CONFIGURATION_NOTES_LABEL("product.configuration.notes.label"),

    INSTALLAGENT_OPEN_DOWNLOAD_LOCATION("install.agent.mcr.open.download.location"),
    INSTALLAGENT_OPEN_GETTING_STARTED("install.agent.mcr.open.getting.started"),
    INSTALL_AGENT_APP_INSTALL_LABEL("install.agent.app.install.label"),

    INSTALL_AGENT_CONFIRMATION_MCR_LABEL("install.agent.confirmation.mcr.label"),


    INSTALL_AGENT_MCR_NOT_INSTALLED_CONFIRMATION_LABEL("install.agent.mcr.not.installed.confirmation.label"),

    INSTALL_AGENT_MCR_INSTALLED_CONFIRMATION_LABEL("install.agent.mcr.installed.confirmation.label"),

    INSTALL_AGENT_MCR_INSTALLED_INCREMENTAL_CONFIRMATION_LABEL("install.agent.mcr.installed.incremental.confirmation.label"),

    INSTALL_AGENT_WELCOME_TITLE_LABEL("install.agent.welcome.title.label"),
    INSTALL_AGENT_COMPATIBILITY_ERROR("install.agent.error.compatibility"),
    INSTALL_AGENT_COMPATIBILITY_ERROR_ACCESSIBLE("install.agent.error.compatibility.accessible"),

    ALL_PRODUCTS_ALREADY_DOWNLOADED("all.products.already.downloaded"),

    PRODUCTS_ALREADY_DOWNLOADED_TITLE("products.already.downloaded.title"),

    ERROR_CREATING_DEFAULT_OUTPUTFILE("error.default.outputfile"),

    ERROR_CREATING_OUTPUTFILE("error.outputfile"),

    WELCOME_LABEL_TRIALS_TEXT("welcome.label.trials.text"),
	CONFIRM_REQUIRED_PRODUCTS("confirm.required.products"),
	CONFIRM_REQUIRED_PRODUCTS_MESSAGE("confirm.required.products.message"),

    FINAL_MESSAGE("final.message"),
    
    LAUNCH_MATLAB("launch.matlab"),
    
    MISSING_DEPENDENCIES_NOTES_HEADER("missing.dependencies.notes.header"),
    MISSING_DEPENDENCIES_NOTES_FOOTER("missing.dependencies.notes.footer"),

    UNINSTALL_COMPLETE("uninstall.complete"),
    ADDONS_UNINSTALL_WELCOME_LABEL_TEXT("addons.uninstall.welcome.label.text"),
    PRODUCT_UNINSTALLER("product.uninstaller"),
    CANCEL_UNINSTALL_TEXT("cancel.uninstall.text"),
    
    OPT_IN_CHECKBOX_TEXT("opt.in.checkbox.text"),
    OPT_IN_TITLE("opt.in.title"),
    PRIVACY_POLICY_LABEL("privacy.policy.label"),
    
    UPDATE_ALREADY_INSTALLED_TITLE("update.installed.title"),
    UPDATE_ALREADY_INSTALLED_ERROR("update.installed.error"),
    
    DOWNLOAD_ERROR_TITLE("download.error.title"),
	/**
	 * The semicolon ends the constant list. New constants go before it with a comma, because Java
	 * requires the fields and constructors below to follow all enum constants.
	 */
	INCOMPATIBLE_DOWNLOAD_FOLDER("incompatible.download.folder");

    /**
     * Set only by the String constructor, so it is null for TRADEMARK and RELEASE. It is not
     * final, but nothing in this enum assigns it after construction.
     */
    private String key;
    /**
     * Set only by the InstutilResourceKeys constructor and acts as the switch in getString between
     * local formatting and the retriever. If InstutilResourceKeys.getString() returned null, the
     * constant would fall through to the retriever with both fields null.
     */
    private String resourceString;


    /**
     * Used by every keyed constant. It leaves resourceString null, so getString always hands these
     * constants to the retriever.
     */
    WizardResourceKeys(String key) {
        this.key = key;
    }

    /**
     * Fetches the text eagerly, once per class load. Later changes to whatever
     * InstutilResourceKeys reads from are not seen by this constant.
     */
    WizardResourceKeys(InstutilResourceKeys instMgrKeys) {
        resourceString = instMgrKeys.getString();
    }

    /**
     * Formats locally when text was prefetched; otherwise it passes this constant itself (not only
     * its key) and the arguments to the retriever. The local path follows MessageFormat rules:
     * with resourceString "A {0} B" and arguments {"x"} the result is "A x B". With no arguments,
     * the placeholder stays as "{0}". A single quote starts a quoted section and is dropped unless
     * doubled, and an unbalanced brace throws IllegalArgumentException. The retriever is not
     * touched on the local path, so it may be null there, but on the keyed path a null retriever
     * throws NullPointerException.
     */
    public String getString(ResourceRetriever resourceRetriever, Object... arguments) {
        if (resourceString != null) {
            return MessageFormat.format(resourceString, arguments);
        } else {
            return resourceRetriever.getResource(this, arguments);
        }
    }

    /**
     * Creates a new ResourceRetrieverImpl on every call, so nothing is reused between calls at
     * this level. Pass a retriever to the other overload to share one. For TRADEMARK and RELEASE
     * the new retriever is created but never used.
     */
    @Override
    public String getString(Object... arguments) {
        return getString(new ResourceRetrieverImpl(), arguments);
    }


    /**
     * Returns the key string, or null for TRADEMARK and RELEASE. Code that needs text for every
     * constant should call getString rather than looking up getKey itself, since only getString
     * handles the prefetched case.
     */
    @Override
    public String getKey() {
        return key;
    }
}
