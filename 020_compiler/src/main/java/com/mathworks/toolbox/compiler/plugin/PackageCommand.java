/*
 * Builds installer packages from a finished compile: the constructor reads a command XML into
 * output targets, installer metadata and a file list, and execute does the packaging. execute
 * first reads the required runtime product numbers and logs them, then loads a platform-specific
 * payload embedder by reflection. It then has createBundle write a temporary bundle.zip and embeds
 * that zip into each requested installer target. The packaged-installer target goes through
 * createInstallAgent, which takes an install agent from a preference-based cache or from MATLAB
 * and embeds on a worker thread. finish deletes the zip, reports overall success from the shared
 * fSuccess flag and signals completion, so the constructor must run before execute, and execute
 * must set fMCRProductsRequired before the bundle and install-agent steps read it.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.ddux.ddux;
import com.mathworks.deployment.widgets.IconUtils;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.installbundle.InstallBundle;
import com.mathworks.installbundle.InstallBundleBuilder;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * packages result of a build
 */
public class PackageCommand implements Command {
    /**
     * Resolved once when the class loads; it picks the Package_<ARCH> embedder class in execute
     * and the per-architecture subdirectory of the install-agent cache.
     */
    private static final String ARCH = Matlab.arch();

    // Targets
    private File fTargetWeb; // Web installer
    /**
     * Each target stays null unless its flag in the command XML is exactly "true"; execute builds
     * only the targets that are non-null.
     */
    private File fTargetMCR; // Packaged installer
    private File fTargetNone; // update installer
    private File fOutputDir; // output installer directory
    /**
     * Created by the constructor if missing; at the end of execute every entry of fFiles is copied
     * here under its own file name.
     */
    private File fFilesOnlyDir; // output directory for files
    /**
     * execute reads requiredMCRProducts.txt from this directory; unlike the other two directories
     * it is never created here.
     */
    private File fIntermediateDir; // output directory for intermediate files

    // Inputs
    private String fAppname;
    private String fVersion;
    private String fCompany;
    private String fEmail;
    private String fAuthor;
    private String fSummary;
    private String fDescription;
    private String fIcon; // 48x48 png icon
    /**
     * The constructor replaces an empty or missing path with DEFAULT_ICON, so this is non-null
     * once construction succeeds.
     */
    private String fCombinedIcons; // icon file; a sibling _48.png is derived from its name
    private String fSplashScreen;
    private String fLogo;
    private String fInstallNotes;
    private String fTargetInstallNotes; // target-specific notes
    private String fInstallDir;
    /**
     * The constructor fills this with a random UUID when the XML has none, so it is non-empty
     * after construction.
     */
    private String fGuid;
    /**
     * Null until execute fills it with the sorted product numbers; createBundle and
     * getInstallAgentName iterate it, so they must not run before that.
     */
    private List<Integer> fMCRProductsRequired;
    private String fTargetType;

    /**
     * Set when a deliverable's name is exactly "_install.bat"; createBundle then adds a
     * run-the-script hint to the installation notes if the file exists.
     */
    private File fInstallBat = null; // _install.bat deliverable, if any

    /**
     * Starts false and is set true by any embed that succeeds (web, update or full installer, the
     * last on the embedding thread); finish reads it to report failure or completion.
     */
    private boolean fSuccess = false;
    /**
     * Holds the last optional deliverable that was missing and whose name ends in "xla"; finish
     * turns it into a warning when MATLAB is available.
     */
    private File fMissingXLAFile;
    // Files to send to the machine:
    private List<File> fFiles = new LinkedList<File>();
    /**
     * Copy of fFiles made in createBundle with the first "readme.txt" removed, so the readme goes
     * to the files-only folder but not into the bundle.
     */
    private List<File> fFilesInstaller;

    /**
     * Set only when an image had to be rescaled; finish marks these for deletion at JVM exit
     * rather than deleting them immediately.
     */
    private File fTempSplashFile; // temporary file to store a new scaled splashfile.
    private File fTempLogoFile; // temporary file to store a new scaled logofile.
    /**
     * Splash and logo images of any other size are rescaled to exactly these dimensions before
     * bundling; an image already at this size is used as-is.
     */
    private final static int SPLASH_WIDTH = 400;
    private final static int SPLASH_HEIGHT = 400;
    private final static int LOGO_WIDTH = 150;
    private final static int LOGO_HEIGHT = 340;

    /**
     * Create zip bundle according to provided inputs and configuration.
     *
     * @param zipFilePath
     */
    private void createBundle(String zipFilePath, CommandStatus status) throws Exception {
        // An old zip at the same path is removed first; a failed delete is only reported, and the
        // later bundle.write decides whether the run still works.
        if (new File(zipFilePath).exists()) {
            try {
                org.apache.commons.io.FileUtils.forceDelete(new File(zipFilePath));
            } catch (IOException e) {
                status.printOutputLine(MessageFormat.format(CompilerResourceUtils
                        .getString("failed.to.delete.zip"), zipFilePath));
            }
        }

        // An unset or missing splash falls back to the built-in default, and fTempSplashFile is
        // cleared so finish has nothing to clean up for it.
        if (fSplashScreen == null || fSplashScreen.length() == 0 || !new File(fSplashScreen).exists()) {
            fSplashScreen = CompilerResourceUtils.DEFAULT_SPLASH.getPath();
            fTempSplashFile = null;
        } else {
            try {
                BufferedImage sourceSplash = IconUtils.readIconFromFile(new File(fSplashScreen));
                // Only a size mismatch triggers scaling: a 400x400 splash is used directly, while
                // a 640x480 one is scaled to 400x400, written to a temp file and fSplashScreen is
                // repointed at that file.
                if (sourceSplash.getWidth() != SPLASH_WIDTH || sourceSplash.getHeight() != SPLASH_HEIGHT) {
                    BufferedImage resizedSplash = IconUtils.scaleIcon(sourceSplash, SPLASH_WIDTH, SPLASH_HEIGHT);
                    // store it as a temporary file.
                    fTempSplashFile = File.createTempFile("splash", null);
                    fSplashScreen = fTempSplashFile.getAbsolutePath();
                    IconUtils.writeIconToFile(fTempSplashFile, resizedSplash);
                }
            } catch (IOException e) {
                // Read, scale and write failures are only printed; the existence check further
                // down decides whether the current splash path is still usable.
                e.printStackTrace();
            }
        }
        
        // Same fallback and rescale rule as the splash, with a fixed 150x340 target size and its
        // own temp file.
        if (fLogo == null || fLogo.length() == 0 || !new File(fLogo).exists()) {
            fLogo = CompilerResourceUtils.DEFAULT_LOGO.getPath();
            fTempLogoFile = null;
        } else {
            try {
                BufferedImage sourceLogo = IconUtils.readIconFromFile(new File(fLogo));
                if (sourceLogo.getWidth() != LOGO_WIDTH || sourceLogo.getHeight() != LOGO_HEIGHT) {
                    BufferedImage resizedLogo = IconUtils.scaleIcon(sourceLogo, LOGO_WIDTH, LOGO_HEIGHT);
                    // store it as a temporary file.
                    fTempLogoFile = File.createTempFile("logo", null);
                    fLogo = fTempLogoFile.getAbsolutePath();
                    IconUtils.writeIconToFile(fTempLogoFile, resizedLogo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Handle custom icons
        // install uses a 48_png.
        if (fCombinedIcons != null) {
            int index = fCombinedIcons.lastIndexOf('.');
            if (index != -1) {
                fIcon = fCombinedIcons.substring(0, fCombinedIcons.lastIndexOf('.')) + "_48.png";
                fFiles.add(new File(fCombinedIcons));
            }
        }

        // The derived PNG is replaced by DEFAULT_ICON_48 when it is empty, missing or does not end
        // in "png".
        if (fIcon == null || fIcon.length() == 0 || !new File(fIcon).exists() || !fIcon.endsWith("png")) {
            fIcon = CompilerResourceUtils.DEFAULT_ICON_48.getPath();
        }

        // The main file name depends on the subtarget: "MyApp" becomes "MyApp.exe" for standalone,
        // and "MyApp" with version "1.0.2" becomes "MyApp_1_0_2.dll" for the two add-in style
        // subtargets. Any other type gets a single space, which passes the non-empty check below.
        String smartExe = "";
        // A null fTargetType makes this switch throw NullPointerException, which execute reports
        // as a failure to create the bundle.
        switch (fTargetType) {
            case "subtarget.standalone":
                smartExe = fAppname + ".exe";
                break;
            case "subtarget.com.component":
            case "subtarget.ex.addin":
                smartExe = fAppname + "_" + fVersion.replaceAll("[.]", "_") + ".dll";
                break;
            default:
                smartExe = " ";
                break;
        }

        // These checks run after all fallbacks, so they fail only when the chosen default or temp
        // file is absent; the FileNotFoundException reaches execute's catch.
        if (!(new File(fIcon).exists())) {
            throw new FileNotFoundException(MessageFormat.format(CompilerResourceUtils
                    .getString("icon.does.not.exist"), fIcon));
        }

        if (!(new File(fSplashScreen).exists())) {
            throw new FileNotFoundException(MessageFormat.format(CompilerResourceUtils
                    .getString("splash.does.not.exist"), fSplashScreen));
        }

        if (!(new File(fLogo).exists())) {
            throw new FileNotFoundException(MessageFormat.format(CompilerResourceUtils
                    .getString("logo.does.not.exist"), fLogo));
        }

        // Invalid inputs raise ExceptionInInitializerError, which is an Error, not an Exception;
        // execute catches it explicitly next to Exception, and without that clause these would
        // escape execute.
        if (fAppname == null || fAppname.length() == 0) {
            throw new ExceptionInInitializerError(MessageFormat.format(CompilerResourceUtils
                    .getString("invalid.appname"), fAppname));
        }

        if (smartExe == null || smartExe.length() == 0) {
            throw new ExceptionInInitializerError(MessageFormat.format(CompilerResourceUtils
                    .getString("invalid.exe.name"), smartExe));
        }

        // The constructor always gives fGuid and fInstallDir non-empty values, so these two checks
        // fail only if the fields are emptied after construction.
        if (fGuid == null || fGuid.length() == 0) {
            throw new ExceptionInInitializerError(MessageFormat.format(CompilerResourceUtils
                    .getString("invalid.guid"), fGuid));
        }

        if (fInstallDir == null || fInstallDir.length() == 0) {
            throw new ExceptionInInitializerError(MessageFormat.format(CompilerResourceUtils
                    .getString("invalid.install.dir"), fInstallDir));
        }

        if (fVersion == null || fVersion.length() == 0) {
            throw new ExceptionInInitializerError(MessageFormat.format(CompilerResourceUtils
                    .getString("invalid.version"), fVersion));
        }

        // Create InstallBundler object.
        InstallBundleBuilder builder = new InstallBundleBuilder(
            fAppname,
            smartExe,
            fGuid,
            fInstallDir,
            fIcon,
            fLogo,
            fVersion,
            fMCRProductsRequired);

        // Add files to builder.

        // own list of files for install, without readme.txt.
        fFilesInstaller = new ArrayList<File>(fFiles);
        // findReadme returns null when there is no readme, and removing null from this list of
        // files changes nothing.
        fFilesInstaller.remove(findReadme(fFilesInstaller));
        builder.setApplicationFiles(fFilesInstaller.toArray(new File[fFilesInstaller.size()]));

        // The add/remove-programs icon is set only on Windows; other platforms use only the
        // 48-pixel icon passed to the constructor.
        if (PlatformInfo.isWindows()) {
            builder.setAddRemoveProgramIcon(fCombinedIcons);
        }

        if (fCompany != null && fCompany.length() > 0) {
            builder.setAuthorOrganization(fCompany);
        }

        // we always have some text to append
        if (fInstallNotes == null)
            fInstallNotes = "";

        // add target-specific notes
        if (!(fTargetInstallNotes == null || fTargetInstallNotes.isEmpty()))
            fInstallNotes = fTargetInstallNotes + "\n" + fInstallNotes;

        // The notes are assembled in a fixed order: target notes "A" and general notes "B" with an
        // _install.bat present become "A\nB" followed by the formatted script hint; empty notes
        // are not passed to the builder.
        if (fInstallBat != null && fInstallBat.exists()) {
            fInstallNotes +=
                MessageFormat.format(CompilerResourceUtils
                    .getString("run.install.script"), fInstallBat.getName());
        }
        if (fInstallNotes.length() > 0) {
            builder.setInstallationNotes(fInstallNotes);
        }

        // For example "MyApp 1.0", then "\n" plus the summary, "\n\n" plus the description plus
        // "\n", then "\n" plus the author and "\n" plus the email, each added only if non-empty;
        // the summary is also set separately.
        String welcome = fAppname + " " + fVersion;
        if (fSummary != null && fSummary.length() > 0) {
            builder.setApplicationSummary(fSummary);
            welcome += "\n" + fSummary;
        }
        if (fDescription != null && fDescription.length() > 0) {
            welcome += "\n\n" + fDescription + "\n";
        }
        if (fAuthor != null && fAuthor.length() > 0) {
            welcome += "\n" + fAuthor;
        }
        if (fEmail != null && fEmail.length() > 0) {
            welcome += "\n" + fEmail;
        }
        builder.setWelcomePanelText(welcome);

        // The bundle is built before the zip path is checked, so an empty path is reported only
        // after all the inputs have been validated and assembled.
        InstallBundle bundle = builder.build();

        if (zipFilePath == null || zipFilePath.length() == 0) {
            throw new ExceptionInInitializerError(MessageFormat.format(CompilerResourceUtils
                    .getString("invalid.zipfile.name"), zipFilePath));
        } else {
            bundle.write(new File(zipFilePath));
        }
    }

    /**
     * Returns <cache root>/<ARCH>/<agent name> when the CompilerInstallAgentCache preference is
     * set, and null otherwise; whether the file exists is left to the caller.
     */
    private File getInstallAgentFile() {
        String installAgentCacheRoot = Prefs.getStringPref("CompilerInstallAgentCache");
        if (installAgentCacheRoot != null && installAgentCacheRoot.length() != 0) {
            return new File(new File(installAgentCacheRoot, ARCH), getInstallAgentName());
        }
        return null;
    }

    /**
     * Joins the product numbers in list order, e.g. [3, 7] gives "InstallAgent_3_7.zip"; execute
     * sorts the list, so equal product sets give equal names.
     */
    private String getInstallAgentName () {
        String iaName = "InstallAgent";
        for (Integer product : fMCRProductsRequired) {
            iaName += "_" + product.toString();
        }
        iaName += ".zip";
        return iaName;
    }
    
    /**
     * A packaging run cannot be stopped through this command once execute has started.
     */
    public void cancel()
    {
        /* Cancelling is not supported; nothing to do. */
    }

    /**
     * Constructor: parse XML command
     *
     * @param xml
     */
    public PackageCommand(String xml) {
        // Any parse failure is rethrown as IllegalArgumentException carrying the whole command
        // XML, so a bad command fails at construction instead of in execute.
        XmlReader reader;
        try {
            reader = XmlApi.getInstance().read(xml);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid command XML: " + xml, e);
        }
        // output directory
        fOutputDir = new File(StringUtils.normalizeSpace(reader.readAttribute("package")));
        // Only the suffix from the last '.' of this value is used, as the file extension of every
        // installer target.
        String targetType = StringUtils.normalizeSpace(reader.readAttribute("package-type"));
        fFilesOnlyDir = new File(reader.getChild("param.files.only").readText());
        fIntermediateDir = new File(reader.getChild("param.intermediate").readText());

        // The output and files-only directories are created during construction, before execute
        // runs; the mkdirs results are not checked.
        if (!fOutputDir.exists()) {
            fOutputDir.mkdirs();
        }

        if (!fFilesOnlyDir.exists()) {
            fFilesOnlyDir.mkdirs();
        }

        // output package targets
        if (reader.getChild("param.web.mcr").readText().equals("true")) {
            // Target name plus package-type suffix: name "MyInstaller" and a type ending in ".exe"
            // give <output dir>/MyInstaller.exe; a type with no '.' makes substring(-1) throw
            // StringIndexOutOfBoundsException.
            fTargetWeb = new File(
                fOutputDir,
                reader.getChild("param.web.mcr.name").readText()
                    + targetType.substring(targetType.lastIndexOf('.')));
        }
        if (reader.getChild("param.package.mcr").readText().equals("true")) {
            fTargetMCR =
                new File(
                    fOutputDir,
                    reader.getChild("param.package.mcr.name").readText()
                        + targetType.substring(targetType.lastIndexOf('.')));
        }
        if (reader.getChild("param.no.mcr").readText().equals("true")) {
            fTargetNone = new File(
                fOutputDir,
                reader.getChild("param.no.mcr.name").readText()
                    + targetType.substring(targetType.lastIndexOf('.')));
        }

        // read in parameters
        fAppname = reader.getChild("param.appname").readText();
        fVersion = reader.getChild("param.version").readText();
        fCompany = reader.getChild("param.company").readText();
        fEmail = reader.getChild("param.email").readText();
        fAuthor = reader.getChild("param.authnamewatermark").readText();
        fSummary = reader.getChild("param.summary").readText();
        fDescription = reader.getChild("param.description").readText();
        fCombinedIcons = reader.getChild("param.icon").readText();
        // An empty or non-existing icon path is replaced by the built-in default here, so
        // createBundle can rely on this field being set.
        if (fCombinedIcons == null || fCombinedIcons.length() == 0 || !new File(fCombinedIcons).exists()) {
            fCombinedIcons = CompilerResourceUtils.DEFAULT_ICON.getPath();
        }
        fSplashScreen = reader.getChild("param.screenshot").readText();
        fLogo = reader.getChild("param.logo").readText();
        fInstallNotes = reader.getChild("param.install.notes").readText();
        fTargetInstallNotes = reader.getChild("param.target.install.notes").readText();
        // This value selects the main file name in createBundle and the macOS .app icon step in
        // execute, and it is logged as "target".
        fTargetType = reader.getChild("param.target.type").readText();
        // Read installpath
        String installDirAbbrev = reader.getChild("param.installpath.combo").readText();
        // The relative path gets a leading separator if it lacks one; the root is the platform
        // default unless the combo key is non-empty, in which case the key is looked up as a
        // resource string.
        String installRelPath = reader.getChild("param.installpath.string").readText();
        if (!installRelPath.startsWith(File.separator)) {
            installRelPath = File.separator + installRelPath;
        }
        String installRoot;
        if (PlatformInfo.isWindows()) {
            installRoot = "%ProgramFiles%";
        } else if (PlatformInfo.isMacintosh()) {
            installRoot = "/Applications";
        } else {
            installRoot = "/usr";
        }

        // don't assume all paths will be using dropdown: use what's there, and fallback to installRoot
        installRoot = installDirAbbrev.isEmpty() ? installRoot : CompilerResourceUtils.getString(installDirAbbrev);
        // For example on Windows with an empty combo and "MyApp", this gives "%ProgramFiles%" plus
        // the separator plus "MyApp".
        fInstallDir = installRoot + installRelPath;

        fGuid = reader.getChild("param.guid").readText();

        // generate GUID if there isn't one yet
        if(fGuid == null || fGuid.isEmpty()) {
            // A new random GUID is made on each construction without one, so two runs from the
            // same XML without a stored GUID get different GUIDs.
            fGuid = UUID.randomUUID().toString();
        }

        // grab all the files
        reader.getChild("build-deliverables").loop(new XmlLooper() {
            // Each "file" child is kept if it exists or is not marked optional, so missing
            // required files stay in the list; a missing optional file is dropped, and one ending
            // in "xla" is also remembered for the warning in finish.
            public void iterate(final XmlReader bdreader) {
                if ((bdreader.readText() != null)) {
                    String fname = StringUtils.normalizeSpace(bdreader.readText());
                    boolean optional =
                        (bdreader.readAttribute("optional") != null && bdreader.readAttribute(
                            "optional").equals("true"));
                    File f = new File(fname);

                    if (f.exists() || !optional) {
                        fFiles.add(f);
                        // The match on the exact, case-sensitive name "_install.bat" marks the
                        // script whose presence adds an install hint to the notes.
                        if (f.getName().compareTo("_install.bat") == 0) {
                            fInstallBat = f;
                        }
                    } else if (!f.exists() && optional && f.getName().endsWith("xla")) {
                        fMissingXLAFile = f;
                    }
                }
            }
        }, "file");

        // storing all the existing fileset.package files
        reader.getChild("fileset.package").loop(new XmlLooper() {
            // Only package files that exist are added, and entries that duplicate a deliverable
            // are not filtered out.
            public void iterate(final XmlReader bdreader) {
                if ((bdreader.readText() != null)) {
                    String fname = StringUtils.normalizeSpace(bdreader.readText());
                    if (new File(fname).exists()) {
                        fFiles.add(new File(fname));
                    }
                }
            }
        }, "file");

    }

    /**
     * @param allMCRProducts
     */
    private void logPackagingInfoThroughDDUX(HashSet<Integer> allMCRProducts) {
        // Products are keyed "MCRProduct0", "MCRProduct1" and so on in HashSet iteration order,
        // because this runs before execute sorts them.
        Map<String, String> metadata = new HashMap<>();

        // Gather runtime products to log
        int iProduct = 0;
        for (Integer product : allMCRProducts) {
            metadata.put("MCRProduct" + iProduct, product.toString());
            ++iProduct;
        }

        // Record the runtime installer type (if a runtime installer is being generated)
        metadata.put("Selected Runtime Installer", getSelectedRuntimeInstallerTypeToLog());

        // Gather target type
        metadata.put("target", fTargetType);

        // The collected metadata is sent as a selection-changed panel event of the packaging
        // dialog.
        ddux.logUIEvent(
                "MATLAB Compiler",
                "deploytool:packagingDialog",
                "details.build.build",
                ddux.ElementType.PANEL,
                ddux.EventType.SELECTION_CHANGED,
                metadata);
    }

    /**
     * The web installer takes precedence when both runtime targets are chosen, and an update-only
     * build is logged as no runtime target.
     */
    private String getSelectedRuntimeInstallerTypeToLog(){
        String installer = "No Runtime target selected";
        // Gather the name of the runtime installer type being generated, if any
        if (fTargetWeb != null) {
            installer = "Web installer";
        } else if (fTargetMCR != null) {
            installer = "Packaged Installer";
        }
        return installer;
    }

    /**
     * Execute packaging
     *
     * @param status
     */
    public void execute(final CommandStatus status) {
        // Read the list of MCR Products to include in the installer
        HashSet<Integer> allMCRProducts = new HashSet<Integer>();
        // Integers are read until the first token that is not an integer; duplicates collapse in
        // the set, e.g. "3 7 3" gives {3, 7}. A missing file fails the command before any logging
        // or packaging.
        Scanner sc = null;
        try {
            sc = new Scanner(new File(fIntermediateDir, "requiredMCRProducts.txt"));
            while (sc.hasNextInt()) {
                allMCRProducts.add(sc.nextInt());
            }
        } catch (Exception e) {
            status.printErrorLine(e.getMessage());
            status.failed(new CommandExecutionException(this));
            status.finished();
            return;
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
        
        logPackagingInfoThroughDDUX(allMCRProducts);

        // Sorting makes the install-agent name and the product list handed to the bundle builder
        // independent of the set's iteration order.
        fMCRProductsRequired = new ArrayList<Integer>(allMCRProducts);
        Collections.sort(fMCRProductsRequired);

        // The bundle is an intermediate <output dir>/bundle.zip that finish deletes once the
        // installers are built.
        final String bundlePath = fOutputDir.getAbsolutePath() + File.separatorChar + "bundle"
            + ".zip";

        IEmbedPayload embedSpot;
        try {
            // The embedder is loaded by name as Package_<ARCH> through its public no-argument
            // constructor; if that fails the command fails and any leftover bundle.zip is removed.
            Class installerClass = Class.forName("com.mathworks.toolbox.compiler.plugin.Package_" + ARCH);
            embedSpot = (IEmbedPayload) installerClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            status.printErrorLine(MessageFormat.format(
                CompilerResourceUtils.getString("failed.to.find.implementation.for.platform"),
                ARCH));
            status.printErrorLine(CompilerResourceUtils.getString("failed.to.embed.payload"));
            status.failed(new CommandExecutionException(this));
            status.finished();
            org.apache.commons.io.FileUtils.deleteQuietly(new File(bundlePath));
            return;
        }

        // For a macOS standalone build, the fFiles entry named <appname> plus APP_EXT receives the
        // icon as Contents/Resources/membrane.icns, but only when the icon is an existing file
        // ending in ICO_EXT; failures here are only printed and packaging continues.
        if(fTargetType.equals("subtarget.standalone") && PlatformInfo.isMacintosh()) {
            String macStandaloneDir = fAppname + CompilerResourceUtils.APP_EXT;
            File macStandaloneAppDir = null;
            for (File f : fFiles) {
                if ( f.getName().equals(macStandaloneDir) ) {
                    macStandaloneAppDir = f;
                    break;
                }
            }

            // Add custom icons to .app package
            if (macStandaloneAppDir != null && macStandaloneAppDir.exists()) {

                status.printOutputLine(MessageFormat.format(
                    CompilerResourceUtils.getString("add.custom.icons"),
                    fCombinedIcons,
                    macStandaloneAppDir.getAbsolutePath()));

                boolean succeeded = false;
                File icoFile = new File(fCombinedIcons);
                if (icoFile.exists() && icoFile.isFile() && fCombinedIcons.endsWith(CompilerResourceUtils.ICO_EXT)) {
                    File dstIcon = new File(macStandaloneAppDir + "/Contents/Resources/membrane.icns");
                    succeeded = FileUtils.copy(icoFile, dstIcon);
                } else {
                    status.printOutputLine(MessageFormat.format(
                       CompilerResourceUtils.getString("invalid.icon.specified"),
                       fCombinedIcons));
                }

                // at this point, either fail to find icon to use or don't have correct perms to copy icon
                if (!succeeded) {
                    status.printOutputLine(MessageFormat.format(
                    CompilerResourceUtils.getString("failed.to.embed.icon"),
                    fCombinedIcons));
                }
            } else {
                status.printOutputLine(MessageFormat.format(
                    CompilerResourceUtils.getString("error.package.exe.missing"),
                    macStandaloneDir));
            }
        }

        // Both Exception and the ExceptionInInitializerError used for invalid inputs end the
        // command here, before any installer is attempted.
        try {
            status.printOutputLine(CompilerResourceUtils.getString("creating.payload"));
            createBundle(bundlePath, status);
        } catch (Exception | ExceptionInInitializerError e) {
            status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.install.bundle"));
            status.printErrorLine(e.getMessage());
            status.failed(new CommandExecutionException(this));
            status.finished();
            return;
        }

        // createBundle can return normally without writing the zip, e.g. when a temp image failed,
        // so the file is checked before embedding.
        if (!new File(bundlePath).exists()) {
            status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.install.bundle"));
            status.printErrorLine(CompilerResourceUtils.getString("unknown.error"));
            status.failed(new CommandExecutionException(this));
            status.finished();
            return;
        }

        // create web installer
        if (fTargetWeb != null) {
            // The web and update installers get null as the install-agent argument, unlike the
            // full installer, which receives the agent file; on failure any partial target file is
            // deleted and fSuccess is left unchanged.
            if (!embedSpot.embedPayload(
                this,
                fTargetWeb,
                new File(bundlePath),
                null,
                new File(fCombinedIcons),
                new File(fSplashScreen),
                status)) {
                if (fTargetWeb.exists()) {
                    org.apache.commons.io.FileUtils.deleteQuietly(fTargetWeb);
                }
                status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.web.installer"));
            } else {
                status.printOutputLine(MessageFormat.format(
                    CompilerResourceUtils.getString("created.web.installer"),
                    fTargetWeb.getAbsolutePath()));
                fSuccess = true;
            }
        }
        // creating update installer
        if (fTargetNone != null) {
            // Same embedding call and cleanup as the web installer, written to the
            // update-installer target.
            if (!embedSpot.embedPayload(
                this,
                fTargetNone,
                new File(bundlePath),
                null,
                new File(fCombinedIcons),
                new File(fSplashScreen),
                status)) {
                if (fTargetNone.exists()) {
                    org.apache.commons.io.FileUtils.deleteQuietly(fTargetNone);
                }
                status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.update.installer"));
            } else {
                status.printOutputLine(MessageFormat.format(
                    CompilerResourceUtils.getString("created.update.installer"),
                    fTargetNone.getAbsolutePath()));
                fSuccess = true;
            }
        }
        // creating packaged installer
        if (fTargetMCR == null) {
            // Without a packaged target finish runs now; otherwise createInstallAgent calls finish
            // on each of its outcome paths, so finish is not called twice here.
            finish(bundlePath, status);
        } else {
            try {
                createInstallAgent(this, embedSpot, bundlePath, status);
            } catch (Exception e) {
                // ignored
            }
        }

        // This copy runs after the installer steps; on the no-packaged-target path finish has
        // already called status.finished, so copy errors appear after completion was signalled.
        for (File f : fFiles) {
            if (!FileUtils.copy(f, new File(fFilesOnlyDir, f.getName()))) {
                status.printErrorLine(MessageFormat.format(
                    CompilerResourceUtils.getString("failed.to.copy"),
                    f.getPath(),
                    new File(fFilesOnlyDir, f.getName()).getPath()));
            }
        }
    }

    /**
     * Final step of a run: it removes the intermediate zip, schedules temp images for deletion at
     * JVM exit, reports success or failure from fSuccess and finally calls status.finished.
     */
    private void finish(String bundlePath, CommandStatus status) {
        if (null != bundlePath) {
            org.apache.commons.io.FileUtils.deleteQuietly(new File(bundlePath));
        }
        // clean up
        if (fTempLogoFile != null && fTempLogoFile.exists()) {
            fTempLogoFile.deleteOnExit();
        }
        if (fTempSplashFile != null && fTempSplashFile.exists()) {
            fTempSplashFile.deleteOnExit();
        }
        // Success means at least one embed set fSuccess; if none did, the command is marked failed
        // even when the bundle itself was built.
        if (!fSuccess) {
            status.printErrorLine(CompilerResourceUtils.getString("no.installer.package.created"));
            status.failed(new CommandExecutionException(this));
        } else {
            status.printOutputLine(CompilerResourceUtils.getString("packaging.complete"));
        }
        // Warn about a missing optional XLA file
        if (fMissingXLAFile != null && com.mathworks.jmi.Matlab.isMatlabAvailable()) {
            status.printErrorLine(MessageFormat.format(XMLMessageSystem.getBundle(
                "matlabxl:makeExcelAddIn").getString("failToGetVBProject"),
                fMissingXLAFile.getAbsolutePath()));
        }

        status.finished();
    }

    /**
     * Returns the first entry named exactly "readme.txt" (case-sensitive), or null when there is
     * none.
     */
    private File findReadme(List<File> flist) {
        for (File f : flist) {
            if (f.getName().equals("readme.txt")) {
                return f;
            }
        }

        return null;
    }

    /**
     * The parameters shadow the fields of the same names, so the thread uses the values passed by
     * the caller, which are those fields at call time. The thread embeds the payload with the
     * given install agent and then calls finish itself.
     */
    private Thread getPayloadEmbeddingThread (final Command command, final IEmbedPayload embedPayload,
                                              final File fiaCache, final File fTargetMCR,
                                              final String fZipFileName, final String fCombinedIcons,
                                              final String fSplashScreen, final CommandStatus status)
    {
        Thread embedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!embedPayload.embedPayload(
                    command,
                    fTargetMCR,
                    new File(fZipFileName),
                    fiaCache,
                    new File(fCombinedIcons),
                    new File(fSplashScreen),
                    status)) {
                    status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.full.installer"));
                    if (fTargetMCR.exists()) {
                        org.apache.commons.io.FileUtils.deleteQuietly(fTargetMCR);
                    }
                } else {
                    status.printOutputLine(MessageFormat.format(
                        CompilerResourceUtils.getString("created.full.installer"),
                        fTargetMCR.getAbsolutePath()));
                    // Set on the embedding thread before finish reads it on that same thread, so
                    // the result of the full installer is included in the final report.
                    fSuccess = true;
                }
                finish(fZipFileName, status);;
            }

        });

        // The fixed name makes the embedding thread identifiable in thread dumps.
        embedThread.setName("com.mathworks.toolbox.compiler.plugin.PackageCommand.embedPayload");

       return embedThread;
    }

    /**
     * Without MATLAB the agent comes from the preference-based cache; with MATLAB it is built on
     * the MATLAB thread. In both cases embedding runs on a separate thread whose run ends in
     * finish.
     */
    private void createInstallAgent (final Command command, final IEmbedPayload embedPayload,
                                     final String fZipFileName, final CommandStatus status) throws Exception
    {
        // MATLAB not available: use the cached install agent
        if (!com.mathworks.jmi.Matlab.isMatlabAvailable()) {
            // A null cache file means the CompilerInstallAgentCache preference is unset; that case
            // is reported as an unavailable cache and finish runs with failure.
            File instAgentCache = getInstallAgentFile();
            if (instAgentCache == null) {
                status.printErrorLine(CompilerResourceUtils.getString("error.install.agent.cache.not.available"));
                fSuccess = false;
                finish(fZipFileName, status);
                return;
            }
            status.printOutputLine(MessageFormat.format(
                CompilerResourceUtils.getString("look.for.install.agent.cache"),
                instAgentCache.getAbsolutePath()));
            // The cached agent is used only if it exists and is at least 75L*1024*1024 =
            // 78,643,200 bytes; a smaller file is treated the same as no cache.
            if (instAgentCache.exists() && (instAgentCache.length() >= 75L*1024*1024)) {
                Thread embedThread =
                    getPayloadEmbeddingThread(command, embedPayload, instAgentCache,
                                              fTargetMCR,fZipFileName, fCombinedIcons,
                                              fSplashScreen, status);
                embedThread.start();
                try {
                    // join blocks the caller until embedding and finish are done; an interrupt
                    // only prints a note to standard output.
                    embedThread.join();
                } catch (Exception e) {
                    System.out.println("Failed to join the embedding thread");
                }
                return;
            } else {
                status.printErrorLine(CompilerResourceUtils.getString("error.install.agent.cache.not.available"));
                fSuccess = false;
                finish(fZipFileName, status);
                return;
            }
        }
        new MatlabWorker() {

            @Override
            public Object runOnMatlabThread() throws Exception {
                Object rootIA = null;
                try {
                    // Calls the MATLAB function buildinstallagent with the sorted product numbers;
                    // an exception is printed and leaves rootIA null, which the else branch below
                    // reports.
                    rootIA = feval("buildinstallagent", fMCRProductsRequired.toArray(), 1, false);
                } catch (Exception ex) {
                    status.printErrorLine(ex.getMessage());
                }


                // The result is cast to String; a null result from a failed feval falls through to
                // the failure branch.
                String root = (String) rootIA;

                if (null != root && !root.isEmpty()) {
                    File iaFile = new File(root);
                    // A returned path that does not exist fails the full installer and ends the
                    // run through finish without starting an embedding thread.
                    if (!iaFile.exists()) {
                        status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.full.installer"));
                        status.printErrorLine(MessageFormat.format(
                            CompilerResourceUtils.getString("install.agent.specified.does.not.exist"),
                            iaFile.getPath()));
                        finish(fZipFileName, status);
                        return null;
                    } else {
                        Thread embedThread =
                            getPayloadEmbeddingThread(command, embedPayload, iaFile,
                                                      fTargetMCR,fZipFileName, fCombinedIcons,fSplashScreen,
                                                      status);

                        embedThread.start();
                        // Joining here keeps the MATLAB-thread task running until embedding and
                        // finish have completed.
                        embedThread.join();
                    }
                } else {
                    // A null or empty result means no install agent was produced, so both failures
                    // are reported and finish marks the run.
                    status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.installagent"));
                    status.printErrorLine(CompilerResourceUtils.getString("failed.to.create.full.installer"));
                    finish(fZipFileName, status);;
                    return null;
                }
                return rootIA;

            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // nothing to do here
            }
        }.start();
    }

    /**
     * Get string for this command to display to the user
     *
     * @return string to display
     */
    @Override
    public String toString() {
        // The label shown to the user comes from the built-in resource key
        // "details.build.package".
        return BuiltInResources.getString("details.build.package");
    }
}
