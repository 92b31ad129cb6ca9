/*
 * Drives an activation wizard. It holds the user's account, a second account used when activating
 * for another person, the activation key, the entitlement id and whether activation runs online or
 * offline. Setters and validators report through ActivationMessage objects sent to every attached
 * observer, so the view reacts to messages instead of polling. Web requests go through the
 * injected WebServiceCaller. The activation itself is handed to one of two ActivateState objects
 * from the ActivateStateFactory, one for online and one for offline, chosen by activatingOnline.
 * Native machine data is loaded lazily from the install root, so setRootDir must come before any
 * machine or permissions query.
 */
package com.mathworks.activationclient.model;

import com.mathworks.activationclient.model.message.ActivatingOnline;
import com.mathworks.activationclient.model.message.ActivationMessage;
import com.mathworks.activationclient.model.message.CreatingAccountForSelf;
import com.mathworks.activationclient.model.message.DcAnonymous;
import com.mathworks.activationclient.model.message.DcSelected;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.model.message.FeaturesActivated;
import com.mathworks.activationclient.model.message.IsLicenseAdmin;
import com.mathworks.activationclient.model.message.LeuData;
import com.mathworks.activationclient.model.message.SetSelectingEntitlement;
import com.mathworks.activationclient.model.message.SnuSelected;
import com.mathworks.activationclient.model.message.StartStateId;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateStandard;
import com.mathworks.activationclient.model.message.StartStateToken;
import com.mathworks.activationclient.model.message.StartStateTokenId;
import com.mathworks.activationclient.model.message.StartStateTokenKey;
import com.mathworks.activationclient.model.message.UpdatedEntitlements;
import com.mathworks.activationclient.model.message.UserNameRequired;
import com.mathworks.activationclient.model.message.ValidActivationKey;
import com.mathworks.activationclient.model.message.ValidActivationKeyForA2akOffEntitlement;
import com.mathworks.activationclient.model.message.ValidCreateAccountData;
import com.mathworks.activationclient.model.message.ValidEmailAndPassword;
import com.mathworks.activationclient.model.message.ValidEntitlement;
import com.mathworks.activationclient.model.message.ValidMyUserName;
import com.mathworks.activationclient.model.states.ActivateState;
import com.mathworks.activationclient.model.states.ActivateStateFactory;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.LicenseUtility;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.AccountFactory;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.mwaws.MWAEntitledPerson;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mlwebservices.mwaws.MWAGetPeopleResponse;
import com.mathworks.mlwebservices.mwaws.MWAMachineAttribute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This object is passed to LicenseUtility in activate in its LicenseFileWriter role, and
 * createWriteChannel at the end of the class opens the output channels for that role.
 */
public final class ActivationModelImpl implements ActivationModel, LicenseFileWriter {
    /**
     * A password needs at least this many characters, so any non-empty password passes the length
     * part of the check.
     */
    private static final int REQUIRED_PASSWORD_LENGTH = 1;
    private static final boolean DEFAULT_ACTIVATE_ONLINE = true;
    private static final boolean DEFAULT_LOGGING_IN = true;
    private static final boolean DEFAULT_SELECTING_ENTITLEMENT = true;
    /**
     * Filled once in the static block. setEntitlement looks up the selected entitlement's
     * activation type id here and forwards the mapped message; an id not in the map sends nothing.
     */
    private static final Map<String, ActivationMessage> activationTypeMap;
    private final LicenseLocationFactory licLocFactory;

    private final Set<ActivationModelObserver> observers =
            new LinkedHashSet<ActivationModelObserver>();
    private final AccountFactory accountFactory;
    /**
     * Holds the details of the other person when activating on their behalf. It is created once
     * with an empty user name and, unlike account, is never replaced.
     */
    private final Account accountForOther;
    private boolean activatingOnline;
    private final WebServiceCaller webServiceCaller;
    private String rootDir;
    private final InstWizardIntf view;
    private boolean loggingIn;
    private boolean selectingEntitlement;
    private String offlineLicenseFile;
    private String onlineLicenseFile;
    private final ActivateStateFactory activateStateFactory;
    /**
     * Used while activatingOnline is true. It is swapped by activatingForSelf, activatingForOther,
     * setDcAnonymous and activatingFromLicenseFile.
     */
    private ActivateState onlineActivateState;
    /**
     * Used while activatingOnline is false. It starts as the no-op state and is changed only by
     * activatingFromLicenseFile and notActivating.
     */
    private ActivateState offlineActivateState;
    private String activationKey;
    private String entitlementId;
    private boolean dcAnonymous;
    /**
     * Replaced by clearAccountForDCAnonSelection, so a reference obtained from getAccount can go
     * stale after that call.
     */
    private Account account;
    /**
     * Built lazily by loadNativeLib unless injected through setMachineInfo first.
     */
    private Machine info;
    private FilePermissionsUtil filePermUtil;
    private LicenseUtility licenseUtility;
    /**
     * License text returned by the last activate call. installLicense and the network checks read
     * it, so they give meaningful results only after activate has succeeded.
     */
    private String licenseString;
    /**
     * Set by setInitialState; true only when an activation key was supplied at start.
     * clearAccountForDCAnonSelection reads it to copy that key into the fresh account.
     */
    private boolean activationKeyPassedIn;
    private MWAEntitledPerson fPerson;
    /**
     * Activation key seen by the last processed getPeople call; a case-insensitively equal key
     * skips processing the people list.
     */
    private String fPreviousActivationKey;

    static {
        // One instance of each message is shared by every id that maps to it.
        SnuSelected snuSelected = new SnuSelected();
        DcSelected dcSelected = new DcSelected();

        // activation type ids mapped to the message describing the activation method
        activationTypeMap = new HashMap<String, ActivationMessage>();
        activationTypeMap.put("186", snuSelected);
        activationTypeMap.put("693", snuSelected);
        activationTypeMap.put("187", dcSelected);
        activationTypeMap.put("278", dcSelected);
        activationTypeMap.put("277", dcSelected);
    }

    /**
     * The model is registered with the web service caller, and the factory receives the model and
     * the caller, before any state is created. Online then starts in the self state and offline in
     * the no-op state.
     */
    public ActivationModelImpl(InstWizardIntf view,
                               WebServiceCaller webServiceCaller,
                               ActivateStateFactory activateStateFactory,
                               AccountFactory accountFactory,
                               LicenseLocationFactory licLocFactory) {
        this.view = view;
        this.licLocFactory = licLocFactory;
        loggingIn = DEFAULT_LOGGING_IN;
        selectingEntitlement = DEFAULT_SELECTING_ENTITLEMENT;
        this.accountFactory = accountFactory;
        account = this.accountFactory.createAccount();
        accountForOther = accountFactory.createAccount();
        // Gives the other-person account an explicit empty user name from the start.
        accountForOther.setUserName("");
        activatingOnline = DEFAULT_ACTIVATE_ONLINE;
        this.webServiceCaller = webServiceCaller;
        this.webServiceCaller.setModel(this);

        this.activateStateFactory = activateStateFactory;
        this.activateStateFactory.setActivationModel(this);
        this.activateStateFactory.setWebServiceCaller(webServiceCaller);

        onlineActivateState = this.activateStateFactory.createActivateSelfState();
        offlineActivateState = this.activateStateFactory.createActivateNoOpState();
    }

    public boolean isActivatingOnline() {
        return activatingOnline;
    }

    /**
     * Besides storing the flag, this tells observers and runs notifyState and validate on the
     * state for the new mode, because the flag decides which ActivateState is current.
     */
    public void setActivatingOnline(boolean activatingOnline) {
        this.activatingOnline = activatingOnline;
        sendMessage(new ActivatingOnline(activatingOnline));
        notifyActivateState();
    }

    public void attach(final ActivationModelObserver observer) {
        this.observers.add(observer);
    }

    /**
     * Observers are called in attach order because the set is a LinkedHashSet; attaching the same
     * observer twice has no further effect.
     */
    public void sendMessage(final ActivationMessage message) {
        for (final ActivationModelObserver view : this.observers) {
            view.sendMessage(message);
        }
    }

    /**
     * Asks the current state for license text. On null or empty text it returns false and leaves
     * licenseUtility as it was. Otherwise it builds a new LicenseUtility from the text, the
     * selected entitlement id and the other-person account, ready for installLicense.
     */
    public boolean activate() {
        // get the license data
        licenseString = getActivateState().activate();

        // if we dont have a string return false
        if (licenseString == null || "".equals(licenseString)) {
            return false;
        }

        final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
        String selectedEntitlementId;
        if (selectedEntitlement == null) {
            // The id "0" is used when no entitlement is selected, so LicenseUtility always
            // receives a non-null id.
            selectedEntitlementId = "0";
        } else {
            selectedEntitlementId = selectedEntitlement.getId();
        }

        // create license util with the license text
        licenseUtility = new LicenseUtility(
                this,
                licenseString,
                selectedEntitlementId,
                accountForOther);
        // we have a string to process
        return true;
    }

    /**
     * Requires a prior successful activate(), since licenseUtility stays null until then.
     * FeaturesActivated is sent only when installation succeeds; a text that holds no licence
     * (neither a feature nor a server line) gets the licence file error.
     */
    public boolean installLicense() {
        // One parser instance serves the installation and the feature and server-line checks that
        // follow it.
        final LicenseFileParserImpl licParser = new LicenseFileParserImpl();
        final boolean success = licenseUtility.installLicense(licParser);
        if (success) {
            final List featureNames = licenseUtility.getFeatureNames(licParser);
            sendMessage(new FeaturesActivated(featureNames));
        } else if (licenseUtility.getFeatureNames(licParser).isEmpty() && !licParser.containsServerLine(licenseString)) {
            sendMessage(new ErrorMessage(getResources().getString("error.license.title"), getResources().getString("error.license")));
        }
        return (success);
    }

    public Account getAccount() {
        return account;
    }

    public Account getActivatingAccount() {
        // Always reads the online state's account, even while activating offline.
        return onlineActivateState.getAccount();
    }

    /**
     * Each machine query calls loadNativeLib first; after a successful load it only builds objects
     * that are still missing.
     */
    public String getMachineID() {
        // load the native library, this only has to be done once
        loadNativeLib();
        return info.getLockingString();
    }

    public MWAMachineAttribute[] getMachineAttributes() {
        // load the native library, this only has to be done once
        loadNativeLib();
        return info.getMachineAttributes();
    }

    public Machine getMachineInfo() {
        // load the native library, this only has to be done once
        loadNativeLib();
        return info;
    }

    public void setMachineInfo(final Machine info) {
        this.info = info;
    }

    /**
     * Builds MachineInfo and FilePermissionsUtil only when each is still null, so instances
     * injected through the setters are kept. Both use the bin/arch directory under rootDir.
     */
    private void loadNativeLib() {
        // build the path to the install dir
        final String libDirPath = getLibDirPath();

        try {
            // load the native library once on demand
            if (info == null) {
                info = new MachineInfo(libDirPath);
            }
            // Do the same for the file permissions util object
            if (filePermUtil == null) {
                this.filePermUtil = new FilePermissionsUtil(libDirPath);
            }
        } catch (JNIException e) {
            // A JNIException is reported to the view with printing enabled instead of being
            // thrown, and any object not yet built stays null.
            view.exception(e, true);
        }
    }

    /**
     * Loads lazily, like the machine queries.
     */
    public FilePermissions getFilePermissionsUtility() {
        loadNativeLib();
        return filePermUtil;
    }

    public void setFilePermissionsUtility(final FilePermissionsUtil util) {
        this.filePermUtil = util;
    }

    /**
     * Reads licenseString, so it depends on a prior activate.
     */
    public boolean isNetworkBased() {
        final LicenseFileParserImpl parser = new LicenseFileParserImpl();
        return isNetworkBased(licenseString, parser);
    }

    /**
     * Network based means the text has a counted increment line or a server line. The static
     * overloads take the text and parser explicitly and need no model instance.
     */
    static boolean isNetworkBased(final String licText, final LicenseFileParser parser) {
        return parser.hasCountedIncrementLine(licText) || parser.containsServerLine(licText);
    }

    public boolean isNetworkClient(final LicenseFileParser parser) {
        return isNetworkClient(licenseString, parser);
    }

    /**
     * Whether a license is a client license depends on a server line alone.
     */
    static boolean isNetworkClient(final String licText, final LicenseFileParser parser) {
        return parser.containsServerLine(licText);
    }

    public boolean isNetworkServer(final LicenseFileParser parser) {
        return isNetworkServer(licenseString, parser);
    }

    static boolean isNetworkServer(final String licText, final LicenseFileParser parser) {
        return false;
    }

    public void sendMessage(final String title, final String message) {
        // The message text goes to showPanel first and the title second.
        this.view.showPanel(message, title, 0, -1);
    }

    /**
     * Example: rootDir "/opt/app" gives "/opt/app/bin/" followed by the architecture name from
     * MachineInfo.getArch. The separator is appended only when missing, so "/opt/app/" gives the
     * same path. rootDir must be set, because endsWith on null throws.
     */
    public String getLibDirPath() {
        // build the path to the install dir
        String rootDir = this.rootDir;
        if (!rootDir.endsWith(File.separator)) {
            rootDir += File.separator;
        }
        final String arch = MachineInfo.getArch();
        return rootDir + "bin" + File.separator + arch;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(final String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Only FAIL and CANCELLED count as failure; every other returned state counts as success.
     */
    public boolean connectToServices(final boolean tryPreviousLogin) {
        boolean success = true;

        ServiceThreadState res = webServiceCaller.connectNow(tryPreviousLogin);
        if (res == ServiceThreadState.FAIL || res == ServiceThreadState.CANCELLED) {
            success = false;
        }
        return (success);
    }

    public boolean login(final String email, final String password) {
        final ServiceThreadState state = webServiceCaller.login(email, password);
        // Unlike connectToServices, only SUCCESS counts as success here.
        return state == ServiceThreadState.SUCCESS;
    }

    public void setLoginServiceLocation(String loginServiceURL) {
        webServiceCaller.setLoginServiceLocation(loginServiceURL);
    }

    public void setActivationServiceLocation(String activationServiceURL) {
        webServiceCaller.setActivationServiceLocation(activationServiceURL);
    }

    public ServiceThreadState fetchEntitlements() {
        // UpdatedEntitlements is sent whatever the fetch result, so observers get it even after a
        // failed fetch.
        final ServiceThreadState result = webServiceCaller.getEntitlements();
        sendMessage(new UpdatedEntitlements());
        return result;
    }

    public boolean hasEntitlements() {
        return !account.getEntitlements().isEmpty();
    }

    public void setEmailAddress(final String emailAddress) {
        account.setEmailAddress(emailAddress);
    }

    public void setPassword(final String password) {
        account.setPassword(password);
    }

    public void setFirstName(final String firstName) {
        account.setFirstName(firstName);
    }

    public void setLastName(final String lastName) {
        account.setLastName(lastName);
    }

    /**
     * Checks the stored account: a password of at least one character and an email address
     * accepted by EmailValidator. A null password gives false without validating the email.
     */
    private void validateEmailPassword() {
        boolean validPassword = false;
        final String password = account.getPassword();
        if (null != password) {
            if (password.length() >= REQUIRED_PASSWORD_LENGTH &&
                    EmailValidator.validate(account.getEmailAddress())) {
                validPassword = true;
            }
        }
        sendMessage(new ValidEmailAndPassword(validPassword));
    }

    /**
     * Same rule as the private overload, applied to the given values; a null email is rejected
     * before the validator is called.
     */
    public void validateEmailPassword(final String emailId, final String password) {
        boolean validPwd = false;
        if (null != password) {
            if (password.length() >= REQUIRED_PASSWORD_LENGTH &&
                    emailId != null && EmailValidator.validate(emailId)) {
                validPwd = true;
            }
        }
        sendMessage(new ValidEmailAndPassword(validPwd));
    }

    /**
     * All four parts must pass: a valid email, non-empty first and last names, and an activation
     * key whose length without spaces matches the mask's.
     */
    public void validateCreateAccountData(String email, String fName, String lname, String aKey) {
        boolean validData = false;
        if (email != null && EmailValidator.validate(email)  &&
                fName != null && fName.length() > 0 &&
                lname != null && lname.length() > 0 &&
                validateActivationKey(aKey)) {
            validData = true;
        }
        sendMessage(new ValidCreateAccountData(validData));
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Login mode also turns entitlement selection on and republishes whether the stored email and
     * password are valid.
     */
    public void setLoggingIn() {
        loggingIn = true;
        selectingEntitlement = true;
        //Notifies the view of the email/password validity
        validateEmailPassword();
    }

    /**
     * Creating an account turns entitlement selection off as well as login.
     */
    public void setCreatingAccount() {
        loggingIn = false;
        selectingEntitlement = false;
        sendMessage(new CreatingAccountForSelf(true));
    }

    /**
     * True for a text with counted increment lines but no server line. It reads licenseString, so
     * it needs a prior activate.
     */
    public boolean activatingNetworkLicenseFileWithoutServerLine() {

        final LicenseFileParser parser = new LicenseFileParserImpl();
        return (!parser.containsServerLine(licenseString)
                && parser.hasCountedIncrementLine(licenseString));
    }

    /**
     * Get the activationkey mask from Account factory
     *
     * @return String
     */
    public String getActivationKeyMask() {
        return AccountFactoryImpl.getActivationKeyMask();
    }

    public boolean getSelectingEntitlement() {
        return selectingEntitlement;
    }

    /**
     * Turning selection on revalidates the stored entitlement id. Turning it off clears the
     * selected entitlement by passing an empty id, then checks the stored key.
     */
    public void setSelectingEntitlement(final boolean selectingEntitlement) {
        this.selectingEntitlement = selectingEntitlement;

        sendMessage(new SetSelectingEntitlement(selectingEntitlement));
        if (this.selectingEntitlement) {
            validateEntitlementById(this.entitlementId);
        } else {
            account.setSelectedEntitlement("");
            validateActivationKey(this.activationKey);
        }
    }

    public MWAEntitlement getEntitlement() {
        return account.getSelectedEntitlement();
    }

    /**
     * Order matters here. The entitlement is selected on the account first, so isAdmin and
     * getSelectedEntitlement see it. The activation type id then picks an optional message from
     * activationTypeMap. A null id still sends IsLicenseAdmin but no activation method message.
     */
    public void setEntitlement(final String entitlementIdParam) {
        account.setSelectedEntitlement(entitlementIdParam);

        sendMessage(new IsLicenseAdmin(account.isAdmin(entitlementIdParam)));

        entitlementId = entitlementIdParam;

        // Send messages describing the activation methods available
        if (null != entitlementId) {
            final MWAEntitlement entitlement = account.getSelectedEntitlement();
            if (entitlement != null) {
                final String activationTypeId = entitlement.getActivationTypeId();
                if (activationTypeId != null) {
                    final ActivationMessage message = activationTypeMap.get(activationTypeId);
                    if (null != message) {
                        sendMessage(message);
                    }
                }
            }
        }
    }

    public void setActivationKey(final String activationKeyParam) {
        account.setActivationKey(activationKeyParam);
        activationKey = activationKeyParam;
    }

    public void validateEntitlementById(final String entitlementId) {
        boolean validEntitlement = false;
        // An empty or null id is rejected and leaves the stored entitlementId unchanged; only a
        // valid id replaces it.
        if (entitlementId != null && !"".equalsIgnoreCase(entitlementId)) {
            validEntitlement = true;
            this.entitlementId = entitlementId;
        }
        sendMessage(new ValidEntitlement(validEntitlement));
    }

    /**
     * Differs from validateActivationKeyForNewEntitlement only in the message type sent.
     */
    public boolean validateActivationKeyForA2akOffEntitlement(final String activationKeyParam) {
        final boolean validActivationKey = validateActivationKey(activationKeyParam);
        sendMessage(new ValidActivationKeyForA2akOffEntitlement(validActivationKey));
        return validActivationKey;
    }

    public boolean validateActivationKeyForNewEntitlement(final String activationKeyParam) {
        final boolean validActivationKey = validateActivationKey(activationKeyParam);
        sendMessage(new ValidActivationKey(validActivationKey));
        return validActivationKey;
    }

    /**
     * Only length is compared. Spaces are stripped from both the key and the mask before
     * comparing, so the content and grouping of the key are not checked. Example: for a mask
     * "XXXXX XXXXX" (10 without spaces), the key "ab cde fghij" strips to 10 characters and
     * passes. A null key fails.
     */
    private boolean validateActivationKey(final String activationKeyParam) {
        boolean validActivationKey = false;
        String keyWithoutBlanks = null;
        String keyMaskWithoutBlanks = null;
        if (null != activationKeyParam) {
            keyWithoutBlanks = activationKeyParam.replaceAll(" ", "");
            keyMaskWithoutBlanks = getActivationKeyMask().replaceAll(" ", "");
            validActivationKey = (keyWithoutBlanks.length() == keyMaskWithoutBlanks.length());
        }
        return validActivationKey;
    }


    /**
     * Checks the user's own account name, not the other-person account's.
     */
    public boolean validateMyUserName() {
        boolean validUserName = false;
        final String userName = account.getUserName();
        if (userName != null && !"".equalsIgnoreCase(userName)) {
            validUserName = true;
        }
        sendMessage(new ValidMyUserName(validUserName));
        return validUserName;
    }

    /**
     * A found entitlement makes the current state notify and validate again; a null result leaves
     * the states untouched.
     */
    public MWAEntitlement getEntitlementByActivationKey(String activationKey) {
        final MWAEntitlement entitlement = webServiceCaller.getEntitlementByActivationKey(activationKey);
        if (entitlement != null) {
            notifyActivateState();
        }
        return entitlement;
    }

    /**
     * The web call runs on every invocation, and only the processing is skipped when the key
     * matches the previous one. With exactly one person, the emails are compared
     * case-insensitively to choose self or other activation. Zero or several people always means
     * self activation.
     */
    public void getPeople() {
        final MWAGetPeopleResponse response = webServiceCaller.getPeople();

        //Prevent multiple checks when no changes have been made
        final boolean changedKey = !(fPreviousActivationKey != null && fPreviousActivationKey.equalsIgnoreCase(account.getActivationKey()));
        // A null previous key always counts as changed, so the first call is always processed.
        if (changedKey) {
            fPreviousActivationKey = account.getActivationKey();

            final int iPeopleCount = response.getTotalCount();

            if (iPeopleCount == 1) {

                final MWAEntitledPerson person = response.getPeople().getPeople()[0];
                // Requires the account's email address to be non-null.
                if (account.getEmailAddress().equalsIgnoreCase(person.getEmailAddress())) {
                    //LEU is the same as the current user
                    clearLeuData();
                } else {
                    //There is only LEU on the people list, and it is not the current user
                    sendMessage(new LeuData(person.getFirstName(), person.getLastName(), person.getEmailAddress()));
                    // Switches the online state to the other-person state after that person's
                    // details have been published.
                    activatingForOther();
                }
            } else if (iPeopleCount == 0 || iPeopleCount > 1) {
                //No people or several people: activate for the current user
                clearLeuData();
            }
        }
    }

    /**
     * Publishes empty LEU details and returns the online state to self activation.
     */
    private void clearLeuData() {
        sendMessage(new LeuData("", "", ""));
        activatingForSelf();
    }

    /**
     * Combines the user's security token and activation key with the other person's email and
     * names.
     */
    public boolean createProfileForOther() {
        final String secToken = account.getSecurityToken();
        final String email = accountForOther.getEmailAddress();
        final String firstName = accountForOther.getFirstName();
        final String lastName = accountForOther.getLastName();
        final String aKey = account.getActivationKey();
        final ServiceThreadState result = webServiceCaller.createProfileForOther(secToken, email, firstName, lastName, aKey);
        return result == ServiceThreadState.SUCCESS;
    }

    public boolean createProfileForSelf(final String email, final String password, final String first, final String last) {
        return webServiceCaller.createProfileForSelf(email, password, first, last) == ServiceThreadState.SUCCESS;
    }

    /**
     * Builds a fresh state from the factory. notifyActivateState then acts on the current state,
     * which is the offline one when not online.
     */
    public void activatingForOther() {
        onlineActivateState = activateStateFactory.createActivateOtherState();
        notifyActivateState();
    }

    public void activatingForSelf() {
        onlineActivateState = activateStateFactory.createActivateSelfState();
        notifyActivateState();
    }

    /**
     * Replaces only the state that belongs to the current mode.
     */
    public void activatingFromLicenseFile() {
        if (activatingOnline) {
            onlineActivateState = activateStateFactory.createActivateFromLicenseFileState();
        } else {
            offlineActivateState = activateStateFactory.createActivateFromLicenseFileState();
        }
        notifyActivateState();
    }

    public void notActivating() {
        offlineActivateState = activateStateFactory.createActivateNoOpState();
        notifyActivateState();
    }

    private ActivateState getActivateState() {
        ActivateState activateState;
        if (activatingOnline) {
            activateState = onlineActivateState;
        } else {
            activateState = offlineActivateState;
        }
        return activateState;
    }

    /**
     * notifyState runs before validate on whichever state is current.
     */
    public void notifyActivateState() {
        final ActivateState activateState = getActivateState();
        activateState.notifyState();
        activateState.validate();
    }

    /**
     * These per-field setters always validate the online state, whatever the current mode.
     */
    public void setUserNameForSelf(String userName) {
        account.setUserName(userName);
        onlineActivateState.validate();
    }

    public void setFirstNameForOther(String firstNameParam) {
        accountForOther.setFirstName(firstNameParam);
        onlineActivateState.validate();
    }

    public void setLastNameForOther(String lastNameParam) {
        accountForOther.setLastName(lastNameParam);
        onlineActivateState.validate();
    }

    public void setEmailForOther(String emailAddressParam) {
        accountForOther.setEmailAddress(emailAddressParam);
        onlineActivateState.validate();
    }

    public void setUserNameForOther(String usernameParam) {
        accountForOther.setUserName(usernameParam);
        onlineActivateState.validate();
    }

    /**
     * Requires a selected entitlement. It overwrites the type id with one that activationTypeMap
     * maps to DcSelected and takes the label from resources.
     */
    public void setActivationTypeDc() {
        final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
        selectedEntitlement.setActivationTypeId("187");
        selectedEntitlement.setActivationType(view.getResources().getString("dc"));
        sendMessage(new DcSelected());
    }

    /**
     * Same as setActivationTypeDc, but with an id that activationTypeMap maps to SnuSelected.
     */
    public void setActivationTypeSnu() {
        final MWAEntitlement selectedEntitlement = account.getSelectedEntitlement();
        selectedEntitlement.setActivationTypeId("186");
        selectedEntitlement.setActivationType(view.getResources().getString("snu"));
        sendMessage(new SnuSelected());
    }

    /**
     * Asks the service for the properties required by the selected entitlement's id and the given
     * type, and answers true when they contain "username". Requires a selected entitlement.
     */
    public boolean checkUserNameRequired(final String activationTypeId) {
        final String entitlementID = account.getSelectedEntitlement().getId();
        final Collection<String> requiredActivationProperties =
                webServiceCaller.getRequiredActivationProperties(entitlementID, activationTypeId);
        final boolean usernameRequired =
                requiredActivationProperties.contains("username");

        sendMessage(new UserNameRequired(usernameRequired));

        return usernameRequired;
    }

    public Account getOtherAccount() {
        return accountForOther;
    }

    /**
     * Anonymous mode installs the anon state. Turning it off goes through activatingForSelf, so
     * both branches notify and validate.
     */
    public void setDcAnonymous(boolean anonDc) {
        dcAnonymous = anonDc;
        sendMessage(new DcAnonymous(anonDc));
        if (anonDc) {
            onlineActivateState = activateStateFactory.createActivateAnonState();
            notifyActivateState();
        } else {
            activatingForSelf();
        }
    }

    public boolean isDcAnonymous() {
        return dcAnonymous;
    }

    /**
     * Each mode keeps its own file name, so a file chosen online is not returned by getLicenseFile
     * while offline.
     */
    public void setLicenseFile(final String licFileName) {
        if (activatingOnline) {
            setOnlineLicenseFileAndState(licFileName);
        } else {
            setOfflineLicenseFileAndState(licFileName);
        }
    }

    private void setOfflineLicenseFileAndState(final String licFileName) {
        offlineLicenseFile = licFileName;
        offlineActivateState.validate();
    }

    private void setOnlineLicenseFileAndState(final String licFileName) {
        onlineLicenseFile = licFileName;
        onlineActivateState.validate();
    }

    public String getLicenseFile() {
        if (activatingOnline) {
            return onlineLicenseFile;
        }
        return offlineLicenseFile;
    }

    public InstUtilResourceBundle getResources() {
        return view.getResources();
    }

    public InstUtilResourceBundle getInstUtilResources() {
        return view.getResources();
    }

    public void exception(Throwable e, boolean printException) {
        view.exception(e, printException);
    }

    public void setWebServiceTrack(String serviceTrack) {
        webServiceCaller.setWebServiceTrack(serviceTrack);
    }

    public void setWebServiceProtocol(String webProtocol) {
        webServiceCaller.setWebServiceProtocol(webProtocol);
    }

    public void validateActivateState() {
        getActivateState().validate();
    }

    public String getServiceLocation() {
        return webServiceCaller.getLoginServiceLocation();
    }

    /**
     * Uses the stored entitlementId, not the selected entitlement's id that checkUserNameRequired
     * uses.
     */
    public Collection<String> getRequiredProperties(){
        String activationTypeId = getAccount().getSelectedEntitlement().getActivationTypeId();
        return webServiceCaller.getRequiredActivationProperties(entitlementId, activationTypeId);

    }

    public String getUserName(){
        return info.getUName();
    }

    public void setSecurityToken(String token){
        getAccount().setSecurityToken(token);
    }

    /**
     * Seeds the selected entitlement first, then picks the start message from which of activation
     * key, security token and entitlement id are set. Example: a key with a token gives
     * StartStateTokenKey, and a token with only an id gives StartStateTokenId. Only the two
     * branches with a key set activationKeyPassedIn to true.
     */
    public void setInitialState() {
        setInitialEntitlement();
        final Account acct = getAccount();
        String secToken = acct.getSecurityToken();
        ActivationMessage message;
        if ((activationKey == null) && (secToken == null) && (entitlementId == null)) {
            // we are using standard install
            message = new StartStateStandard();
            activationKeyPassedIn = false;
        } else if ((activationKey == null) && (entitlementId == null)) {
            // only a security token was passed in
            message = new StartStateToken();
            activationKeyPassedIn = false;
        } else if ((secToken == null) && (activationKey != null)) {
            // activation key without a security token
            message = new StartStateKey();
            activationKeyPassedIn = true;
        } else if ((secToken != null) && (activationKey != null)) {
            message = new StartStateTokenKey();
            activationKeyPassedIn = true;
        } else if (secToken != null) {
            // security token and entitlement id
            message = new StartStateTokenId();
            activationKeyPassedIn = false;
        } else {
            // only an entitlement id was passed in
            message = new StartStateId();
            activationKeyPassedIn = false;
        }
        sendMessage(message);
    }

    /**
     * Builds a new entitlement holding only the given id and/or key and makes it the selected one.
     * When neither is set, the account is left unchanged.
     */
    private void setInitialEntitlement() {
        // if an entitlement id or activation key was passed in
        Account acct = getAccount();
        if ((entitlementId != null) || (activationKey != null)) {
            MWAEntitlement ent = new MWAEntitlement();
            if (entitlementId != null) {
                ent.setId(entitlementId);
            }
            if (activationKey != null) {
                acct.setActivationKey(activationKey);
                ent.setActivationKey(activationKey);
            }
            acct.setSelectedEntitlement(ent);
        }
    }

    /**
     * Each call returns a new tester. Its run drops the current connection and reconnects, trying
     * the previous login. isSuccess reports false until a run has succeeded.
     */
    public ProxyTester getProxyTester() {
        ProxyTester proxyTester = new ProxyTester() {
            private boolean success;

            public boolean isSuccess() {
                return success;
            }

            public void run() {
                webServiceCaller.disconnect();
                success = connectToServices(true);
            }
        };
        return proxyTester;
    }

    public LicenseLocationFactory getLicenseLocationFactory(){
        return this.licLocFactory;
    }

    public String getUName() {
        return getMachineInfo().getUName();
    }

    public String getHostName(){
        return getMachineInfo().getHostName();
    }

    /**
     * Returns null when the file cannot be opened. The error goes to exception without printing,
     * and a stream that did open is closed. On success, closing the returned channel also closes
     * the underlying stream.
     */
    public WritableByteChannel createWriteChannel(String filePath){
        WritableByteChannel result = null;
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            result = Channels.newChannel(out);
        } catch (Throwable e) {
            exception(e, false);
            if(null != out){
                try {
                    out.close();
                } catch (Throwable e1) {
                    exception(e1, false);
                }
            }
        }
        return result;
    }

    public String getEthernetAddress(){
        // getMachineInfo tries to load the native library first; an empty string is returned if
        // the machine info is still null.
        return getMachineInfo() == null ? "" : getMachineInfo().getEthernetAddress();
    }

    public String getIpAddress(){
        return getMachineInfo() == null ? "" : getMachineInfo().getIpAddress();
    }

    /**
     * Replaces the account with a new one from the factory, puts the key back only when it was
     * supplied at start, and returns to self activation.
     */
    public void clearAccountForDCAnonSelection(){
        this.account = accountFactory.createAccount();
         if(activationKeyPassedIn){
             account.setActivationKey(activationKey);
         }
        activatingForSelf();
    }

    public boolean activationKeyPassedIntoClient(){
        return activationKeyPassedIn;
    }

}
