/*
 * Drives the installer and uninstaller wizard from process start to exit. main takes the
 * singleton, whose run method loads resources, merges the command-line arguments with any read
 * from an arguments file in the parent of the working directory, applies each option to shared
 * helpers, checks for mwinstall.dll, then builds and shows the wizard and blocks until it
 * finishes. exit then cleans up, keeps or rolls back installed files and, depending on the
 * outcome, starts activation, the student activator or a post-uninstall command. The containers,
 * web-service flags, exit status and installed list are static fields that resetInstaller rebuilds
 * along with the listed panel and helper singletons.
 */
package com.mathworks.installer;

import com.mathworks.activation.StudentActivator;
import com.mathworks.activationclient.ActivationApplication;
import com.mathworks.installer.arch.ArchGuiFactoryInstaller;
import com.mathworks.installer.command.InstallerCommand;
import com.mathworks.installer.command.InstallerCommandFactory;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProductFactory;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.args.ArgumentsUtility;
import com.mathworks.instutil.args.ArgumentsUtilityFactory;
import com.mathworks.instutil.licensefiles.LicenseFileParser;
import com.mathworks.instutil.licensefiles.LicenseFileParserImpl;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instutil.licensefiles.LicenseLocationFactoryImpl;
import com.mathworks.instutil.services.ProxyTester;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.LicenseUtility;
import com.mathworks.instwiz.WILogger;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WIUtilities;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.util.NativeJavaSwitch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Main class of the installer
 * Handles UI startup
 */
public final class Installer extends InstWizard implements LicenseFileWriter, InstalledListHandler {
    /**
     * The containers, installed list, web flags and exit status are static and have no
     * initializers, so their starting values come only from resetInstance, which the static block
     * runs once at class load and resetInstaller runs again.
     */
    private static ProductContainer productContainer;
    private static ComponentContainer componentContainer;
    private static RelationshipContainer relContainer;
    private static InstalledListIntf installedFileList;
    /**
     * Set to false only by -noweb or enableWebServices. Web services are used only while both this
     * flag and webSelected are true.
     */
    private static boolean webEnabled;
    private static boolean webSelected;
    /**
     * Stays 0 unless code calls setExitStatus, for example through setFatalError(true). exit
     * passes it to disposeAndCloseLog.
     */
    private static int exitStatus;
    /**
     * Built once per Installer instance, so each reset starts from a fresh account. MWTOKEN,
     * MWEMAIL and -token fill it during run. exit reads its key, selected entitlement, token and
     * email.
     */
    private Account fAccount = new AccountFactoryImpl().createAccount();
    private boolean preLoggedIn;
    /**
     * Defaults to a no-op, so exit can always call execute after an uninstall even if nobody
     * called setPostUninstallCommand.
     */
    private InstallerCommand fCommandAfterUninstall = InstallerCommandFactory.createNoOpCommand();
    /**
     * Created on first use by getFilePermissionsUtility, unless setFilePermissionsUtility injects
     * one first.
     */
    private FilePermissionsUtil filePermUtility;
    private boolean fprodFileStudentUninstall = false;
    private final LicenseLocationFactory licenseLocationFactory = new LicenseLocationFactoryImpl();

    static {
        // Runs when the class loads. It fills the static fields and creates the singleton, so
        // getInstance never returns an instance built before these fields exist.
        resetInstance();
    }

    /**
     * Holds the single Installer. Its reset is synchronized, so two resets cannot interleave while
     * they replace the instance.
     */
    private static class LazyHolder {
        private static Installer instance;

        static synchronized void reset(){
            instance = new Installer();
        }
    }

    /**
     * Returns whatever the last reset created. A caller that keeps an old reference still sees the
     * pre-reset object after resetInstaller.
     */
    public static Installer getInstance(){
        return LazyHolder.instance;
    }

    // Reset all fields to initial state, creating any necessary variables
    private static void resetInstance() {
        productContainer = new ProductContainer();
        componentContainer = new ComponentContainer();
        relContainer = new RelationshipContainer();
        installedFileList = null;
        webEnabled = true;
        webSelected = true;
        exitStatus = 0;

        // Runs last, so the new Installer's constructor and field initializers run after the
        // static containers have been replaced.
        LazyHolder.reset();
    }

    private Installer() {
        // The constructor is private, so the only instances are the ones LazyHolder.reset creates.
        super(new ArchGuiFactoryInstaller().create());
    }

    /**
     * @return
     *   <code>boolean</code> true if the user has not opted out of the web services at the command line AND has
     *   not chosen to opt-out of the web service on the options panel, else returns
     *   <code>false</code>
     */
    public static boolean webServicesEnabled() {
        // For example, if -noweb is absent but the user opts out on the options panel, webEnabled
        // is true, webSelected is false, and the result is false.
        return webEnabled && webSelected;
    }

    public static void enableWebServices(boolean web) {
        webEnabled = web;
    }

    public static void selectWebServices(boolean web) {
        webSelected = web;
    }

    public static void setExitStatus(int val) {
        exitStatus = val;
    }

    public static int getExitStatus() {
        return exitStatus;
    }

    public static void main(String[] args) throws Exception {
        Installer.getInstance().run(args);
    }

    /**
     * The steps run in a fixed order. Resources must be set before the arguments utility is built,
     * the arguments must be parsed before mwinstall.dll is checked, because -srcdir, -tmpdir and
     * -destdir change the paths, and the GUI is built only after that check passes.
     */
    private void run(String[] args) throws Exception {
        NativeJavaSwitch.setLoadingEnabled(false); // Disable DLL loading for this app

        // Add resources
        WIResourceBundle res = new WIResourceBundle("com.mathworks.installer.resources.RES_Installer", this, getArchGui());
        res.addResource("com.mathworks.installer.resources.RES_Installer_notranslation");
        setResources(res);
        setUpIcon();

        // Has a fixed size of 100. The parsing loops stop at the first null slot, so the
        // command-line and argument-file values together must fit in 100 entries. If they do not,
        // arraycopy or the append loop throws ArrayIndexOutOfBoundsException.
        String[] uberArgs = new String[100];
        System.arraycopy(args, 0, uberArgs, 0, args.length);

        //Check for an arguments file in the parent directory and add those arguments.
        final String srcDirectory = System.getProperty("user.dir") + File.separator;
        // Set before the arguments file is read, so the source path defaults to the working
        // directory with a trailing separator until -srcdir replaces it.
        util.setSourcePath(srcDirectory);
        WILogger fileLogger = this.getLogger();
        try {
            // Uses the logger that existed before setLogger below replaces it, so any messages
            // from reading the arguments file go to that earlier logger.
            final ArgumentsUtility argumentsUtility = ArgumentsUtilityFactory.createArgumentsUtility(fileLogger, this.getResources());
            final String parentPath = new File(srcDirectory).getParent();
            if (parentPath != null) {
                final List<String> argFileArgs = argumentsUtility.read(parentPath);
                if (argFileArgs != null && !argFileArgs.isEmpty()) {
                    // Values from the arguments file are appended after the command-line values.
                    // The parser handles them later, so when both set the same option, the file's
                    // value wins.
                    int i = args.length;
                    for (String arg : argFileArgs) {
                        uberArgs[i++] = arg;
                    }
                }
            }
        } catch (IOException | ClassNotFoundException | InterruptedException e) {
            // Ignored. Arguments will continue to be parsed.
        }

        setLogger(new WILogger("com.mathworks.installer.Installer"));

        // Get credentials passed in from environment variables.
        String securityToken = System.getenv("MWTOKEN");
        // Accepts only a set, non-empty MWTOKEN. A -token argument is parsed later and overwrites
        // the token taken from here.
        if (securityToken != null && !"".equalsIgnoreCase(securityToken)) {
            preLoggedIn = true;
            fAccount.setSecurityToken(securityToken);
        }

        String email = System.getenv("MWEMAIL");
        if (email != null && !"".equalsIgnoreCase(email)) {
            fAccount.setEmailAddress(email);
        }

        // Replace environment variable references in the arguments with their values
        for (int j = 0; j < uberArgs.length && uberArgs[j] != null; j++) {
            uberArgs[j] = WIUtilities.replaceEnvVarsWithValues(uberArgs[j]);
        }

        // Options taking a value advance i with ++i, so the value slot is consumed and the loop's
        // own i++ moves to the next option. A trailing option with no value gets the null that
        // ends the list.
        for (int i = 0; i < uberArgs.length && uberArgs[i] != null; i++) {
            if ("-archives".equalsIgnoreCase(uberArgs[i])) {
                util.setArchivePath(uberArgs[++i]);
            } else if ("-srcdir".equalsIgnoreCase(uberArgs[i])) {
                util.setSourcePath(uberArgs[++i]);
            } else if ("-tmpdir".equalsIgnoreCase(uberArgs[i])) {
                util.setTempSource(uberArgs[++i]); //set the temp folder for extracting the mwinstall files
            } else if ("-fik".equalsIgnoreCase(uberArgs[i])) {
                // -fik and -plp both store their value through setFIKstr, so if both appear, the
                // later one is kept.
                licenseUtil.setFIKstr(uberArgs[++i]);
            } else if ("-plp".equalsIgnoreCase(uberArgs[i])) {
                licenseUtil.setFIKstr(uberArgs[++i]);
            } else if ("-destdir".equalsIgnoreCase(uberArgs[i])) {
                util.cleanAndSetDestinationPath(uberArgs[++i]);
            } else if ("-lfile".equalsIgnoreCase(uberArgs[i])) {
                util.setLicenseFileName(uberArgs[++i]);
            } else if ("-debug".equalsIgnoreCase(uberArgs[i])) {
                this.getLogger().setLevel(uberArgs[++i]);
            } else if ("-if".equalsIgnoreCase(uberArgs[i])) {
                setInteractive(false);
                silent.setInputFile(uberArgs[++i]);
            } else if ("-of".equalsIgnoreCase(uberArgs[i])) {
                silent.setLogFile(uberArgs[++i]);
            } else if ("-prefs".equalsIgnoreCase(uberArgs[i])) {
                uninstallUtil.setPrefsUninstall(true);
            } else if ("-t".equalsIgnoreCase(uberArgs[i])) {
                setTimeout(uberArgs[++i]);
            } else if ("-uninstall".equalsIgnoreCase(uberArgs[i])) {
                util.setUninstalling();
            } else if ("-license".equalsIgnoreCase(uberArgs[i])) {
                // Any value other than yes, in any case, records disagreement. If -license is the
                // last argument, its missing value (null) also records disagreement.
                if ("yes".equalsIgnoreCase(uberArgs[++i])) {
                    util.setAgreeToLicense(true);
                } else {
                    util.setAgreeToLicense(false);
                }
            } else if ("-prod".equalsIgnoreCase(uberArgs[i])) {
                // Worked example: for -prod MATLAB;/a Simulink -noweb, the entry MATLAB;/a is
                // split. The archive /a is stored under argument index 1, which is not the product
                // count, and MATLAB becomes product 0. Simulink becomes product 1. At -noweb the
                // inner loop stops, i-- steps back, and the outer i++ lands on -noweb.
                int count = 0;
                for (i = i + 1; i < uberArgs.length && uberArgs[i] != null && !uberArgs[i].startsWith("-"); i++) {
                    //Parse for Pair with ['ProductName;ArchivePath']
                    int pos = uberArgs[i].indexOf(';');
                    if (pos != -1) {
                        int strLen = uberArgs[i].length();
                        String pathName = uberArgs[i].substring(pos + 1, strLen).trim();
                        uberArgs[i] = uberArgs[i].substring(0, pos);
                        util.setArchive(i, pathName);
                    }
                    // On all, the loop breaks with i still at all. After i--, the outer loop
                    // visits all again, matches no option and skips it, and any names after it are
                    // then read as ordinary arguments.
                    if ("all".equalsIgnoreCase(uberArgs[i])) {
                        silent.setAllProducts(true);
                        break;
                    }
                    silent.setAllProducts(false);
                    silent.getProductList()[count++] = uberArgs[i];
                }
                // Undoes the inner loop's final step, so the outer loop's increment does not skip
                // the option that ended the product list.
                i--;
            } else if ("-readonly".equalsIgnoreCase(uberArgs[i])) {
                util.setReadOnly(true);
            } else if ("-bat".equalsIgnoreCase(uberArgs[i])) {
                util.areInBat(); // needed to "trigger" -bat flag
            } else if (uberArgs[i].indexOf("-cd") == 0) {
                final int j = Integer.parseInt(uberArgs[i].substring(3));
                util.setCDPath(j, uberArgs[++i]);
            } else if ("-invisible".equalsIgnoreCase(uberArgs[i])) {
                // Checked at the moment the option is read. -uninstall or -if placed after
                // -invisible does not affect this test.
                if (!util.isUninstaller() || !isInteractive()) {
                    setVisibleFlag(false);
                }
            } else if ("-wait".equalsIgnoreCase(uberArgs[i])) {
                util.setWait(true);
            } else if ("-nodeps".equalsIgnoreCase(uberArgs[i])) {
                util.setDependencyCheck(false);
            } else if ("-dws".equalsIgnoreCase(uberArgs[i])) {
                DownloadServiceWrapper.setServiceLocation(uberArgs[++i]);
            } else if ("-noweb".equalsIgnoreCase(uberArgs[i])) {
                webEnabled = false;
            } else if ("-token".equalsIgnoreCase(uberArgs[i])) {
                preLoggedIn = true;
                fAccount.setSecurityToken(uberArgs[++i]);
            } else if ("-proxyHost".equalsIgnoreCase(uberArgs[i])) {
                getTransportClientProperties().setProxyHost(uberArgs[++i]);
            } else if ("-proxyPort".equalsIgnoreCase(uberArgs[i])) {
                getTransportClientProperties().setProxyPort(uberArgs[++i]);
            } else if ("-proxyUser".equalsIgnoreCase(uberArgs[i])) {
                getTransportClientProperties().setProxyUser(uberArgs[++i]);
            } else if ("-proxyPassword".equalsIgnoreCase(uberArgs[i])) {
                getTransportClientProperties().setProxyPassword(uberArgs[++i]);
            } else if ("-wsTimeout".equalsIgnoreCase(uberArgs[i])) {
                setServiceTimeout(uberArgs[++i]);
            } else if ("-track".equalsIgnoreCase(uberArgs[i])) {
                ActivationServiceWrapper.getInstance().setWebServiceTrack(uberArgs[++i]);
            } else if ("-protocol".equalsIgnoreCase(uberArgs[i])) {
                ActivationServiceWrapper.getInstance().setWebServiceProtocol(uberArgs[++i]);
            } else if ("-activationPropertiesFile".equalsIgnoreCase(uberArgs[i])) {
                util.setActivationPropertiesFile(uberArgs[++i]);
            } else {
                // Only -aws and -lws reach this branch as options. Any other unrecognised argument
                // falls through here and is ignored.
                ActivationServiceWrapper serviceWrapper = ActivationServiceWrapper.getInstance();
                if ("-aws".equalsIgnoreCase(uberArgs[i])) {
                    serviceWrapper.setMwaServiceLocation(uberArgs[++i]);
                } else if ("-lws".equalsIgnoreCase(uberArgs[i])) {
                    serviceWrapper.setLoginServiceLocation(uberArgs[++i]);
                }
            }
        }

        // In silent mode, named products take priority over all. For example, -prod MATLAB all
        // first sets all-products to true, and this line turns it back to false because product 0
        // is MATLAB.
        if (!isInteractive() && silent.getProductList()[0] != null) {
            silent.setAllProducts(false);
        }

        final String srcPath = util.getSourcePath();
        // The plain concatenation assumes the source path ends with a separator, as the default
        // from user.dir does. With source path /src/ and architecture X, the path checked is
        // /src/X/bin/X/mwinstall.dll.
        String binPath = srcPath + util.getArch() + File.separator + "bin" + File.separator + util.getArch() + File.separator + "mwinstall.dll";
        File f = new File(binPath);
        if (f.isFile()) {
            licenseUtil.setStudent(true);
            // When the student layout is found, later lookups based on the source path, such as
            // getLibDirPath, resolve under the architecture subdirectory.
            util.setSourcePath(srcPath + util.getArch());
        }

        setName(InstallerComponentName.INSTALLER_MAIN_WINDOW.toString());

        // If the check fails, it has already shown an alert. The wizard is never built, and
        // setFatalError sets exit status 1 before exit.
        if (checkforMwinstall()) {
            setupGUI();
            // The product list is filled from the area and then checked against the silent-mode
            // product names before any window appears.
            productContainer.startUninstallerCalculation();
            productContainer.addProductsFromArea();
            silent.validateProducts(productContainer);
            addWindowListener(new DefaultCancelAction(this));
            // Short-circuit order matters. The output file is initialized only when the run is
            // interactive or an input file exists and opens. It receives the original args, not
            // the merged list.
            if ((isInteractive() || (silent.checkforInputFile() && silent.openArgInputFile())) && silent.initializeOutputFile(args)) {
                if (util.isUninstaller()) {
                    Uninstaller.getInstance(); // instantiate uninstaller
                } else {
                    util.setWebInstall();
                    // setWebInstall decides the mode first, and only then is the mode queried to
                    // choose the web client key.
                    if (util.isWebInstall()) {
                        setClientKey("client.string.web");
                    }
                }

                if (!isCancelled()) {
                    //set up the WelcomePanel before showing the GUI
                    if (!util.isUninstaller()) {
                        // Starts the activation service and the license panel on the executor, so
                        // they are prepared while the welcome panel is being set up.
                        startComponentInitialization();
                        // invokeAndWait prepares the welcome panel on the Swing event thread and
                        // blocks until it is ready, so showGUI never displays a wizard with no
                        // first page.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                WelcomePanel.getInstance().flipForwardTo(null);
                            }
                        });
                    }
                    showGUI();
                }
                // Blocks until the wizard reports completion. It is also reached after a cancel,
                // so exit runs on every path except a failed input or output file setup, where
                // exit is called directly.
                waitUntilDone();
            }
        } else {
            setFatalError(true);
        }
        exit();
    }

    private void startComponentInitialization() {
        getExecutor().execute(new Runnable() {
            public void run() {
                ActivationServiceWrapper.getInstance();
                //instantiate LicenseAgreementPanel singleton ahead of time
                LicenseAgreementPanel.getInstance();
            }
        });
    }

    /**
     * Only true changes the exit status, to 1. Passing false leaves any status set earlier
     * unchanged.
     */
    public void setFatalError(boolean fatalError) {
        super.setFatalError(fatalError);
        if (fatalError) {
            setExitStatus(1);
        }
    }

    /**
     * dispose runs first, then cleanup. In the suspended case, files recorded in the installed
     * list are deleted only when the product was not already installed. Otherwise, on success, the
     * list is saved and at most one follow-up action runs, in priority order: commercial
     * activation, student activation, post-uninstall command.
     */
    protected void exit() {
        dispose();
        boolean fatalError = isFatalError();
        String destDir = util.getDestinationPath();
        //Delete the temp directory if it is empty
        File tempFile = new File(destDir + "temp");
        String[] tempList = tempFile.list();
        // File.list returns null for a non-directory. isDirectory is tested first, so length is
        // read only for a real directory, and only an empty one is removed.
        if (tempFile.isDirectory() && tempList.length == 0) {
            tempFile.delete();
        }
        InstalledListIntf instl = installedFileList;
        StatusPanelImpl statusPanel = StatusPanelImpl.getInstance();
        if (!util.getMLAlreadyInstalled() && statusPanel.isSuspended()) {
            installedFileList.deleteAllFiles();
            installedFileList.deleteEmptyDirs();
        } else if (!fatalError){
            if (instl != null) {
                instl.updateFile();
                // Saves the list and then waits in join before any activation or command starts.
                InstalledList.join();
            }

            if (util.isStartCommercialActivation()) {
                ActivationServiceWrapper serviceWrapper = ActivationServiceWrapper.getInstance();

                // Worked example: with destination /opt/x/, a login service L, an activation key
                // K, token T and email E, the arguments become -root /opt/x/ -lws L -token T
                // -email E -key K.
                final List<String> args = new ArrayList<String>();
                args.add("-root");
                args.add(destDir);

                final String loginService = serviceWrapper.getLoginServiceLocation();
                if (loginService != null && !"".equalsIgnoreCase(loginService)) {
                    args.add("-lws");
                    args.add(loginService);
                }

                final String mwaService = serviceWrapper.getServiceLocation();
                if (mwaService != null && !"".equalsIgnoreCase(mwaService)) {
                    args.add("-aws");
                    args.add(mwaService);
                }

                final String propertiesFile = util.getActivationPropertiesFile();
                if (null != propertiesFile && !"".equalsIgnoreCase(propertiesFile)) {
                    args.add("-propertiesFile");
                    args.add(propertiesFile);
                }

                if (webServicesEnabled()) {
                    Account account = getAccount();
                    final String key = account.getActivationKey();
                    // An activation key takes priority over a selected entitlement. The token and
                    // email are added only together with a key or an entitlement id, never on
                    // their own.
                    if (key != null && !"".equalsIgnoreCase(key)) {
                        addToken(args);
                        args.add("-key");
                        args.add(key);
                    } else {
                        //See if they've selected an install
                        MWAEntitlement selectedInstall = account.getSelectedEntitlement();
                        if (selectedInstall != null) {
                            final String id = selectedInstall.getId();
                            if (id != null && !"".equalsIgnoreCase(id)) {
                                addToken(args);
                                args.add("-id");
                                args.add(id);
                            }
                        }
                    }
                }

                // Runs the activation application in the same process, before the log is closed
                // below.
                ActivationApplication.main(args.toArray(new String[args.size()]));
            } else if (licenseUtil.isStudent() && (productContainer.isMatlabSelected() &&
                    !isCancelled())) {
                StudentActivator.main(new String[]{"-root", destDir});
            } else if (util.isUninstaller() && !isProdStudentUninstall()) {
                fCommandAfterUninstall.execute();
            }
        }
        this.disposeAndCloseLog(getExitStatus());
    }

    /**
     * Reads the account through the singleton rather than a parameter. The -email pair is added
     * only when a token is added, so an email without a token is dropped.
     */
    private static void addToken(List<String> args) {
        Installer installer = Installer.getInstance();
        Account account = installer.getAccount();
        final String securityToken = account.getSecurityToken();
        if (securityToken != null && !"".equalsIgnoreCase(securityToken)) {
            args.add("-token");
            args.add(securityToken);
            final String emailAddress = account.getEmailAddress();
            if (emailAddress != null && !"".equalsIgnoreCase(emailAddress)) {
                args.add("-email");
                args.add(emailAddress);
            }
        }
    }

    public void setPostUninstallCommand(InstallerCommand command) {
        fCommandAfterUninstall = command;
    }
    /**
     * Checks if the 'mwinstall' file exists in the correct location
     *
     * @return <code>true</code> if it does, <code>false</code> if it
     *         doesn't
     */
    private boolean checkforMwinstall() {
        // Built from the temp source, not the source path, so -tmpdir decides where mwinstall.dll
        // must be found.
        String installFilePath = util.getTempSource() + "bin" + File.separator + util.getArch() + File.separator + "mwinstall.dll";
        File checkFile = new File(installFilePath);
        if (!checkFile.exists()) {
            InstUtilResourceBundle resources = getResources();
            final String alertTitle = resources.getString("installalert.title");
            // The dialog is shown before returning false, so the caller only needs to mark the
            // fatal error.
            WIOptionPane.show(this, resources.getString("installalert.mwinstall"), alertTitle,
                    0, -1);
            return false;
        }
        return true;
    }

    /**
     * Reads the list lazily from the current destination path on first use and reuses it
     * afterwards. If the destination changes later, resetInstalledList must be called to read it
     * again.
     */
    public static InstalledListIntf getInstalledList() {
        if (installedFileList == null) {
            installedFileList = InstalledList.readIn(Installer.getInstance(), util.getDestinationPath());
        }
        return installedFileList;
    }

    public static void setInstalledList(InstalledListIntf fActualInstalledList) {
        installedFileList = fActualInstalledList;
    }

    /**
     * Re-reads the list for the current destination path and clears the product overwrite flags,
     * so both stay consistent with the new location.
     */
    static void resetInstalledList() {
        installedFileList = null;
        // re-read the installed list for the current destination path
        installedFileList = InstalledList.readIn(Installer.getInstance(), util.getDestinationPath());
        productContainer.resetOverwriteFlags();
    }

    public static ProductContainer getProductContainer() {
        return productContainer;
    }

    public static ComponentContainer getComponentContainer() {
        return componentContainer;
    }

    public static RelationshipContainer getRelationshipContainer() {
        return relContainer;
    }

    public Account getAccount() {
        return fAccount;
    }

    public static String getActivationKeyMask() {
        return com.mathworks.mlwebservices.AccountFactoryImpl.getActivationKeyMask();
    }

    public boolean isPreLoggedIn() {
        return preLoggedIn;
    }

    public void setPreLoggedIn(boolean preLoggedIn) {
        this.preLoggedIn = preLoggedIn;
    }

    public static String getLibDirPath() {
        // Uses the architecture from MachineInfo. With source path /src/ and architecture X, the
        // result is /src/bin/X.
        return util.getSourcePath() +"bin" + File.separator + MachineInfo.getArch();
    }

    public String getRootDir() {
        return util.getDestinationPath();
    }

    public Machine getMachineInfo() {
        return util.getMachineInfo();
    }

    public void setMachineInfo(Machine mach) {
        util.setMachineInfo(mach);
    }

    /**
     * Built lazily from the native library directory. If native loading throws JNIException, the
     * error is reported without being fatal and null is returned, and the next call tries again.
     */
    public FilePermissions getFilePermissionsUtility() {
        if (filePermUtility == null) {
            final String libDir = getLibDirPath();
            try {
                filePermUtility = new FilePermissionsUtil(libDir);
            } catch (JNIException jniEx) {
                this.exception(jniEx,false);
            }
        }
        return filePermUtility;
    }

    public void setFilePermissionsUtility(FilePermissionsUtil filePermUtility) {
        this.filePermUtility = filePermUtility;
    }

    public boolean isNetworkBased() {

        return licenseUtil.isNetwork();
    }

    /**
     * The parser argument is not used. The answer comes only from the shared license utility, as
     * in isNetworkServer.
     */
    public boolean isNetworkClient(LicenseFileParser parser) {

        return licenseUtil.isNetworkClient();
    }

    public boolean isNetworkServer(LicenseFileParser parser) {

        return licenseUtil.isNetworkServer();
    }

    public void sendMessage(final String title, final String message) {
        // Uses the same WIOptionPane.show helper as the mwinstall alert, but with 1 instead of 0
        // as its fourth argument.
        WIOptionPane.show(this, message, title,
                1, -1);
    }

    void installLicense() {

        String licenseStr = util.getLicenseString();
        // The license text comes from util at call time, so it must be set before this method
        // runs.
        LicenseUtility licUtil = new LicenseUtility(this, licenseStr);
        licUtil.installLicense(new LicenseFileParserImpl());
    }

    public void setProdStudentUninstall(boolean fprodFileStudent) {
        fprodFileStudentUninstall = fprodFileStudent;
    }

    public boolean isProdStudentUninstall() {
        return fprodFileStudentUninstall;
    }

    public ProxyTester getProxyTester() {
        // Each call returns a new tester. isSuccess stays false until run finishes with SUCCESS.
        return new ProxyTester() {
            private boolean success;

            public boolean isSuccess() {
                return success;
            }

            public void run() {
                ActivationServiceWrapper serviceWrapper = ActivationServiceWrapper.getInstance();
                // Both bindings are disconnected first, so connectNow makes a fresh connection
                // with the current proxy settings instead of reusing open ones.
                serviceWrapper.getLoginBinding().disconnect();
                serviceWrapper.getMwaBinding().disconnect();
                success = serviceWrapper.connectNow(true) == ServiceThreadState.SUCCESS;
            }
        };
    }

    public LicenseLocationFactory getLicenseLocationFactory() {
        return licenseLocationFactory;
    }

    /**
     * Rebuilds the Installer's own static state and singleton first, then resets each listed panel
     * and helper, so all of them start from their initial state for a new run.
     */
    public static void resetInstaller() {
        resetInstance();
        ActivationServiceWrapper.resetInstance();
        CompletePanel.resetInstance();
        ConfirmationPanel.resetInstance();
        CreateAccountPanel.resetInstance();
        DirectorySelectionPanel.resetInstance();
        FikPanel.resetInstance();
        InstallerActivationKeyPanel.resetInstance();
        InstallerEntitlementSelectionPanel.resetInstance();
        InstallerLoginPanel.resetInstance();
        LicenseAgreementPanel.resetInstance();
        LicenseFilePanel.resetInstance();
        LicenseServicePanel.resetInstance();
        NotesPanel.resetInstance();
        OffNetworkPanel.resetInstance();
        OptionsPanel.resetInstance();
        ProductSelectionPanel.resetInstance();
        StatusPanelImpl.resetInstance();
        SerializationThread.resetInstance();
        TypicalCustomPanel.resetInstance();
        Uninstaller.resetInstance();
        UninstallerPanel.resetInstance();
        UninstallerStatusPanel.resetInstance();
        WelcomePanel.resetInstance();
        MWProductFactory.resetInstance();
        FileExtensionHandlerFactory.resetInstance();
        DecodeInputStream.resetData();
        DownloadServiceWrapper.resetData();
        util.resetData();
        FIK.resetData();
        InstalledList.resetData();
        licenseUtil.resetData();
        pathdef.resetData();
        ProgressUpdaterImpl.resetData();
        silent.resetData();
        UninstallerTable.resetData();
        uninstallUtil.resetData();
    }

}
