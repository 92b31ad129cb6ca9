package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.deployment.widgets.ToolstripRadioButtonWidget;
import com.mathworks.deployment.widgets.ToolstripTextFieldWidget;
import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSLabel;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.sections.ColumnTSComponent;
import com.mathworks.toolstrip.sections.FlowToolstripSection;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the container for Runtime options in the deploytool figure. */
public class RuntimeToolstripSection extends FlowToolstripSection implements ProjectToolstripSection {

    private ToolstripRadioButtonWidget fRadioButtonWidget1;
    private ToolstripRadioButtonWidget fRadioButtonWidget2;

    private ToolstripTextFieldWidget fMCRFieldWidget1;
    private ToolstripTextFieldWidget fMCRFieldWidget2;

    private TSLabel fWebMCRSizeLabel;
    private TSLabel fPackagedMCRSizeLabel;

    private Configuration fConfig;

    // The estimated number of bytes that the bootstrapper occupies.
    private static final long BOOTSTRAPPER_SIZE_BYTES = 5500000; 

    /**
     * Builds the runtime section. Both radio widgets must exist before addChangeListener is
     * called, because that method forwards to them.
     */
    public RuntimeToolstripSection(DeploytoolToolstripClient client, Configuration config) {
        super(
            "deploytool_runtime", 
            CompilerResourceUtils.getString("toolstrip.options"),
            -5);
        // Store the configuration first: updatePackageSizes and both listeners read it.
        fConfig = config;
        ParamWidgetBinder binder = client.getWidgetBinder();

        Param webMcrParam = fConfig.getTarget().getParam("param.web.mcr");
        fRadioButtonWidget1 = new ToolstripRadioButtonWidget(webMcrParam, fConfig.getProject(), 
                                                             CompilerResourceUtils.getString("toolstrip.webmcr"));
        binder.register(webMcrParam, fRadioButtonWidget1);
       
        Param pkgMcrParam = fConfig.getTarget().getParam("param.package.mcr");
        fRadioButtonWidget2 = new ToolstripRadioButtonWidget(pkgMcrParam, fConfig.getProject(), CompilerResourceUtils.getString("toolstrip.packagemcr"));
        binder.register(pkgMcrParam, fRadioButtonWidget2);

        // Put these widgets in a group so only one option is chosen.
        MJButtonGroup buttonGroup = new MJButtonGroup();
        // Once grouped, selecting one radio button clears the other, so at most one of the web and
        // package parameters is set.
        buttonGroup.add(fRadioButtonWidget1.getGroupableButton());
        buttonGroup.add((fRadioButtonWidget2.getGroupableButton()));

        Param webMcrNameParam = fConfig.getTarget().getParam("param.web.mcr.name");
        fMCRFieldWidget1 = new ToolstripTextFieldWidget(webMcrNameParam, fConfig.getProject());
        fMCRFieldWidget1.getToolstripTextField().setMnemonic("B");
        binder.register(webMcrNameParam, fMCRFieldWidget1);

        Param pkgMcrNameParam = fConfig.getTarget().getParam("param.package.mcr.name");
        fMCRFieldWidget2 = new ToolstripTextFieldWidget(pkgMcrNameParam, fConfig.getProject());
        fMCRFieldWidget2.getToolstripTextField().setMnemonic("C");
        binder.register(pkgMcrNameParam, fMCRFieldWidget2);

        // The labels start empty and must exist before updatePackageSizes, whose runnable writes
        // to them.
        fWebMCRSizeLabel = new TSLabel("");
        fPackagedMCRSizeLabel = new TSLabel("");
        // Fill the labels once now; the fileset listener below only fires on later changes.
        updatePackageSizes();
        
        // Recalculate the package size when notified the files have changed.
        PropertyChangeListener filesetListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    updatePackageSizes();
                }
            };
        // One listener serves both filesets, because both labels sum the package and resources
        // estimates.
        fConfig.getFileSet("fileset.package").addPropertyChangeListener(filesetListener);
        fConfig.getFileSet("fileset.resources").addPropertyChangeListener(filesetListener);

        // Enable/Disable text fields based on whether or not radio button that affects the field is enabled.
        this.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {

                    fMCRFieldWidget1.getComponent().setEnabled(fRadioButtonWidget1.getData());
                    fMCRFieldWidget2.getComponent().setEnabled(fRadioButtonWidget2.getData());
                }
            });
        // Apply the enabled state once now; the listener only reacts to later radio changes.
        fMCRFieldWidget1.getComponent().setEnabled(fRadioButtonWidget1.getData());
        fMCRFieldWidget2.getComponent().setEnabled(fRadioButtonWidget2.getData());

        // Make the widths of the text fields equal to the max of their-two preferred widths.
        ColumnTSComponent textColumn = new ColumnTSComponent(new TSComponent[]{fMCRFieldWidget1.getToolstripComponent(),
                                                                               fMCRFieldWidget2.getToolstripComponent()});
        // Both fields share one Dimension: width is the larger preferred width, height is the
        // first field's preferred height. It must run after both fields exist and before they are
        // laid out.
        Dimension textFieldSize = new Dimension(
            (int) Math.max(fMCRFieldWidget1.getComponent().getPreferredSize().getWidth(), 
                           fMCRFieldWidget2.getComponent().getPreferredSize().getWidth()),
            fMCRFieldWidget1.getComponent().getPreferredSize().height);
        fMCRFieldWidget1.getComponent().setPreferredSize(textFieldSize);
        fMCRFieldWidget2.getComponent().setPreferredSize(textFieldSize);

        // Create Y-axis sections of the form, then add them to the X-axis form.
        ColumnTSComponent binaryButtons = new ColumnTSComponent(new TSComponent[]{fRadioButtonWidget1.getToolstripComponent(),
                                                                                  fRadioButtonWidget2.getToolstripComponent()});
        ColumnTSComponent mcrSizes = new ColumnTSComponent(new TSComponent[]{fWebMCRSizeLabel,
                                                                             fPackagedMCRSizeLabel});

        // Three centered columns, left to right: radio buttons, name fields, size labels.
        this.add(binaryButtons
                 .setAlignment(VerticalAlignment.CENTER))
            .add(textColumn
                 .setAlignment(VerticalAlignment.CENTER))
            .add(mcrSizes
                 .setAlignment(VerticalAlignment.CENTER));
    }

    /**
     * Update display of estimated sizes of packaged applications.
     */
    private void updatePackageSizes() {
        // Labels are updated on the event dispatch thread because fileset notifications may arrive
        // on other threads. Sizes are read when the runnable runs, not when it is queued.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    long binaryUnzippedSize = fConfig.getFileSet("fileset.package").getSizeEstimate();
                    long mcrUnzippedSize = fConfig.getFileSet("fileset.resources").getSizeEstimate();
                    // Web total = package + resources + bootstrapper estimate, e.g. 2,000,000 +
                    // 3,000,000 + 5,500,000 = 10,500,000 bytes, shown as "10 MB".
                    fWebMCRSizeLabel.setText(constructSizeLabel(binaryUnzippedSize + mcrUnzippedSize + BOOTSTRAPPER_SIZE_BYTES));
                    // Packaged total replaces the bootstrapper estimate with the estimated runtime
                    // installer size, which may touch the file system.
                    fPackagedMCRSizeLabel.setText(constructSizeLabel(binaryUnzippedSize + mcrUnzippedSize + estimateMCRInstallerSize()));
                }
            });
    }

    /**
     * Given a size of a group of bytes, decide whether or not to display KB, MB or Gigabytes, and apply appropriate
     * scaling to the number and convert to text.  For example, 1,500,000 becomes "1 MB".
     * 
     * @param size is the size, in bytes
     * @return a String representation.
     */
    private String constructSizeLabel(long size) {
        String scale;
        long newSize;
        // Thresholds are binary: 1,048,576 and 1,073,741,824 bytes. Integer division truncates, so
        // 1,500,000 gives 1 MB and 2,097,151 gives 1 MB.
        if (size < 1024*1024) {
            scale = CompilerResourceUtils.getString("toolstrip.kilobyte.abbreviation");
            // Math.max keeps small sizes from showing as zero: 0 or 500 bytes both display as "1
            // KB".
            newSize = Math.max(1, size/1024);
        } else if (size < 1024*1024*1024) {
            scale = CompilerResourceUtils.getString("toolstrip.megabyte.abbreviation");
            newSize = Math.max(1, size/(1024*1024));
        } else {
            scale = CompilerResourceUtils.getString("toolstrip.gigabyte.abbreviation");
            // 1024*1024*1024 is 2^30 and still fits in an int, so this division does not overflow.
            newSize = Math.max(1, size/(1024*1024*1024));
        }
        return newSize + " " + scale;
    }

    /**
     * Attempt to use the size of a previously extracted InstallAgent.zip file; otherwise fall back to the size of
     * the MCR installer, or to a fixed per-architecture estimate.
     *
     * @return the estimated size of the MCR installer that will be downloaded from the Internet.
     */
    private static long estimateMCRInstallerSize() {
        
        String homeDir = "";  //This is different for Windows and non-Windows
        String osDirectorySeparator = "";  //blank on Windows and "." on other platforms

        //build up the filepath to the directory holding the version file
        String matlabRootDir = Matlab.matlabRoot().getAbsolutePath();
        // Directory holding mcrversion.ver, whose content becomes part of the installAgent
        // directory name.
        String launcherFile = matlabRootDir + File.separator + "toolbox" + File.separator + "compiler";

        long compressedSizeEstimate = 0;
        
        final String machineArch = Matlab.arch();

        //In non-Windows the installAgent is in the home directory.  In Windows it is in the temp directory,
        //followed by the user name.
        if (PlatformInfo.isWindows()) {

            // On Windows the temp directory and user name are joined with no separator between
            // them.
            homeDir = System.getProperty("java.io.tmpdir") + System.getProperty("user.name");
            
        } else {
            homeDir = System.getProperty("user.home");
            // On other platforms the directory name starts with ".", e.g.
            // <home>/.installAgent<version>_glnxa64/InstallAgent.zip.
            osDirectorySeparator = "."; //for UNIX, the installAgent directory is hidden in the home directory
        }


        String deployVersion = "";
        File deployVersionFile;

        try {
            deployVersionFile = new File(launcherFile + File.separator + "mcrversion.ver");

            Scanner scan = new Scanner(deployVersionFile);
            // The \Z delimiter reads the whole file as one token, so any trailing text stays in
            // the version string.
            deployVersion = scan.useDelimiter("\\Z").next();
            scan.close();
                        
        } catch (FileNotFoundException e) {
            // If the version file is missing, deployVersion stays "" and the lookup path becomes
            // installAgent_<arch>.
            e.printStackTrace();
        }

        
        //concatenate to the fullpath of the InstallAgent.zip file.  This is the full filepath to the zip file of interest
        String fullpath = homeDir + File.separator + osDirectorySeparator + "installAgent" + deployVersion + "_" + machineArch + File.separator + "InstallAgent.zip" ;

        //If the InstallAgent lives on the filesystem, use it for size estimation.
        File installAgentFile = new File(fullpath);
        // Search order: the extracted InstallAgent.zip, then an installer file, then a fixed
        // per-architecture value.
        if (installAgentFile.exists()) { //use this for size estimation
            compressedSizeEstimate = installAgentFile.length();
          
        } else { //Use the size of the MCR installer, if one can be found.
            File mcrInstallerFile = new File(mcrInstallerFileName());
            // File.length() returns 0 for a path that does not exist, including the "" returned
            // when no installer is found. An existing empty installer also counts as not found.
            compressedSizeEstimate = mcrInstallerFile.length();

            //No installer was found, so make a "reasonable" guess per architecture.
            if (compressedSizeEstimate == 0) {
                // Fixed fallbacks are byte counts chosen by Matlab.arch(); any unlisted
                // architecture uses the last value.
                if (machineArch.equals("glnxa64")) {
                    compressedSizeEstimate = 782237696;
                } else if (machineArch.equals("maci64")) {
                    compressedSizeEstimate = 959447040;
                } else if (machineArch.equals("win64")) {
                    compressedSizeEstimate = 790626304;
                } else {
                    compressedSizeEstimate = 707788800;
                }
            }
        }

        return compressedSizeEstimate;
    }

    /**
     * Pick up the MCR installer from a location in the Matlab root, or if not there, then from a build location.
     *
     * @return the full filepath to the MCR installer, or the empty string if none exists
     */
    public static String mcrInstallerFileName() {
        String filePath = "";
        String fullpath = "";
        String mcrFullpath = "";
        String fullBuildPath = "";

        final String matlabRootDir = Matlab.matlabRoot().getAbsolutePath();
        final String sep = File.separator;
        final String machineArch = Matlab.arch();
        String mcrInstallName = ""; //name of the file
        String perfectDirName = "";

        ArrayList<String> mcrInstallPaths = new ArrayList<String>();

         // Windows looks for an .exe and other platforms look for a .zip. The share root is in the
         // platform's path form.
         if (PlatformInfo.isWindows()) {
            mcrInstallName = "MCRInstaller.exe"; //the name of the file on Windows
            perfectDirName = "\\\\buildhost.example\\devel\\bat";
        } else {
            mcrInstallName = "MCRInstaller.zip"; //the name of the file on UNIX
            perfectDirName = "/buildhost.example/devel/bat";
        }

        // Go picking around the different filepaths in order to find a valid installer.

        if (machineArch.equals("glnxa64")) {
            // The build output subdirectory differs by architecture. Only glnxa64 and maci64
            // append an extra directory.
            fullBuildPath = "derived" + sep + "obj" + sep + machineArch + sep + "mcr_install" + sep + machineArch + sep + "disk1";
        } else if (machineArch.equals("maci64")) {
            fullBuildPath = "derived" + sep + "obj" + sep + machineArch + sep + "mcr_install" + sep + "maci64";
        } else {
            fullBuildPath = "derived" + sep + "obj" + sep + machineArch + sep + "mcr_install";
        }

        // Will pick up .zip on UNIX, but .exe on Windows
        mcrFullpath = matlabRootDir + sep + "toolbox" + sep + "compiler" + sep + "deploy" + sep + machineArch + sep + mcrInstallName;
        // Candidates are checked in insertion order and the first that exists wins: toolbox deploy
        // directory, build output under the root, then the build share.
        mcrInstallPaths.add(mcrFullpath);

        // Build output location inside the Matlab root
        mcrFullpath = matlabRootDir + sep + fullBuildPath + sep + mcrInstallName;
        mcrInstallPaths.add(mcrFullpath);

        // Build output location on the build share
        mcrFullpath = perfectDirName + sep + "Bdeploy_integ" + sep + "perfect" + sep + "matlab" + sep + fullBuildPath + sep + mcrInstallName;
        mcrInstallPaths.add(mcrFullpath);
            
        //Iterate through all the different paths that we constructed to see if they actually exist as files.
        for(String mcrInstallPath: mcrInstallPaths) {
            File testFile = new File(mcrInstallPath);
        
            if (testFile.exists()) {
                // Only existence is checked, so a directory with the installer's name would also
                // be returned.
                return mcrInstallPath;
            }
        }

        //There were no paths to MCRInstaller, so return the empty string.
        return "";        
        
    }
    
    /**
     * This section adds no condition for packaging.
     */
    @Override
    public boolean readyForPackage() {
        return true;
    }

    /**
     * Listeners go to the radio widgets only, so text field edits do not notify them.
     */
    @Override
    public void addChangeListener(final ChangeListener listener) {
        fRadioButtonWidget1.addChangeListener(listener);
        fRadioButtonWidget2.addChangeListener(listener);
    }


    /**
     * Only enabled state is set here; each text field is enabled only when its radio option is
     * also selected.
     */
    @Override
    public void enableAction(boolean enabled) {
        fRadioButtonWidget1.setEnabled(enabled);
        fRadioButtonWidget2.setEnabled(enabled);
        fMCRFieldWidget1.setEnabled(enabled && fRadioButtonWidget1.getData());
        fMCRFieldWidget2.setEnabled(enabled && fRadioButtonWidget2.getData());
    }

    /**
     * This method must be called prior to deploytool exiting in order that
     * message handlers be deregistered.
     */
    @Override
    public void dispose() {
        // Only the radio widgets are disposed here.
        fRadioButtonWidget1.dispose();
        fRadioButtonWidget2.dispose();
    }
}
