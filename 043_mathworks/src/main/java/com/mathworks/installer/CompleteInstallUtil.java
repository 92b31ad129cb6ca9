/*
 * Finishes an installation once its files are in place. completeInstall is the single entry point
 * and runs the remaining steps in a fixed order, calling the private helpers for the license file,
 * the uninstaller, registry entries and shortcuts. It reads its settings from the util and
 * licenseUtil objects and the Installer singleton. It records each folder and shortcut it creates
 * in the shared installed list, which is written out at the very end. Failures while writing files
 * are caught and passed to Installer.exception rather than thrown; only a failed pathdef
 * generation in batch mode cancels the install.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CompleteInstallUtil {

  private CompleteInstallUtil() {
    // Prevent instantiation of this class.
  }

  /*
    Write the student license into license.dat for student installs,
    or install the license for network installs.
  */
  private static void handleLicense(Installer paramInst) {
    // paramInst supplies the license location factory, while the resources and error reporting
    // come from the Installer singleton.
    Installer  oInst            = Installer.getInstance();
    final boolean bStudent      = licenseUtil.isStudent();
    final boolean bNotWebInstall = !util.isWebInstall();

    String sDestPath      = util.getDestinationPath();
    InstUtilResourceBundle resourceBundle = oInst.getResources();

    // Student install that is not a web install: the student license text from the resources is
    // appended to license.dat after its folder is created. There is no check for an existing file,
    // so the text goes after whatever the file already holds.
    if (bStudent && bNotWebInstall) {
      String sLicenseValue = resourceBundle.getString("license.student");
      final String sRelease = util.getExtendedRelease();
      String sLicenseDestPath = paramInst.getLicenseLocationFactory()
          .getMachineLicenseLocation(sDestPath, sRelease, "student").getLicenseLocation();
      File oDestLicenseFile = new File(sLicenseDestPath, "license.dat");

      FileWriter writer = null;
      try {
        // getParentFile is the license location folder; mkdirs creates it and any missing parents,
        // and simply returns false if it already exists.
        oDestLicenseFile.getParentFile().mkdirs();
        writer = new FileWriter(oDestLicenseFile, true); // append a written line to license file
        writer.write(sLicenseValue);
      } catch (Throwable e) {
        oInst.exception(e, false);
      } finally {
        try {
          if (writer != null) {
            writer.close();
          }
        } catch (IOException e) {
          oInst.exception(e, false);
        }
      }
    } else if (bStudent && !bNotWebInstall) {
      // Student web install: the license text is written only when license.dat does not yet exist,
      // and the student toolbox is then added to the license in either case.
      final String sRelease = util.getExtendedRelease();
      String sLicenseDestPath = paramInst.getLicenseLocationFactory()
          .getMachineLicenseLocation(sDestPath, sRelease, "student").getLicenseLocation();
      File oDestLicenseFile = new File(sLicenseDestPath, "license.dat");

      if (!oDestLicenseFile.isFile()) {
        final String sLicenseValue = resourceBundle.getString("license.student");
        FileWriter oWriter = null;
        try {
          oDestLicenseFile.getParentFile().mkdirs();
          oWriter = new FileWriter(oDestLicenseFile, true); // append a written line to license file
          oWriter.write(sLicenseValue);
        } catch (final Throwable t) {
          oInst.exception(t, false);
        } finally {
          try {
            if (oWriter != null) {
              oWriter.close();
            }
          } catch (final IOException ioe) {
            // Inability to close the FileWriter is not fatal, so just log the IOException
            oInst.exception(ioe, false);
          }
        }
      }

      // Add the student toolbox to the license file.
      licenseUtil.addStudentToolboxtoLicense(paramInst.getLicenseLocationFactory());
    }
    else if (licenseUtil.isNetwork()) {
      // Network licenses are handed to the installer; any other non-student, non-network case
      // writes nothing here.
      oInst.installLicense();
    }
  }

  /*
    Install license file(s).
    Add shortcuts.
  */
  static void completeInstall(Installer paramInst) {

    final String sDestPath = util.getDestinationPath();
    paramInst.logInfo(Installer.getInstance().getResources().getString("install.handleLicFile"));
    // The license is handled first, before the flex service is installed and before the licenses
    // folder below is created.
    handleLicense(paramInst);

    licenseUtil.installFlexService();

    final ProductContainer oContainer = Installer.getProductContainer();
    final MWProduct oMatlabProduct = oContainer.getLatestMatlabInstallerProduct();

    // True only when the latest installer product exists, is selected and is set to overwrite.
    // doMatlabRegistryStuff relies on this non-null check, because it uses the product without
    // checking it.
    final boolean bInstallingMatlab = ((oMatlabProduct != null) &&
        oMatlabProduct.isSelected() &&
        oMatlabProduct.getOverwrite());

    // Unless only the license manager is installed without an individual license,
    // generate pathdef and create the licenses folder.
    if (licenseUtil.isIndividual() || !oContainer.onlyLicenseManagerSelected()) {
      final Installer oInst = Installer.getInstance();
      final InstUtilResourceBundle resourceBundle = oInst.getResources();

      // Reached when the license is individual or when anything besides the license manager is
      // selected. A license-manager-only install with another license type skips pathdef and the
      // licenses folder.
      paramInst.logInfo(resourceBundle.getString("install.pathdef"));
      if (!pathdef.generatePathdef()) {
        final String sTitle = resourceBundle.getString("installalert.error");
        final String sBody = resourceBundle.getString("installalert.pathdef");
        WIOptionPane.show(oInst, sBody, sTitle, JOptionPane.ERROR_MESSAGE, -1);

        // In batch mode (getBat true) a pathdef failure cancels the install; otherwise the install
        // continues after the error dialog.
        if (util.getBat() == true) {
          oInst.cancel();
        }
      }

      // Create licenses folder
      final String sRelease = util.getExtendedRelease();
      // The licenses folder is the machine license location for category "0". mkdir creates only
      // the last level, so it succeeds only if the parent exists, and its result is ignored before
      // the path is recorded in the installed list.
      String sLicenseDestPath = paramInst.getLicenseLocationFactory()
          .getMachineLicenseLocation(sDestPath, sRelease, "0").getLicenseLocation();

      final File oLicenseFile = new File(sLicenseDestPath);
      oLicenseFile.mkdir();
      paramInst.logInfo(resourceBundle.getString("install.addLicDirInstalledList"));
      Installer.getInstalledList().addDirToList(sLicenseDestPath);
    }

    // The uninstaller is installed for a full install of the main product, or when only the
    // license manager is selected and its install flag is set.
    if (bInstallingMatlab || (oContainer.onlyLicenseManagerSelected() && licenseUtil.getInstallLmFlag())) {
      installUninstaller(paramInst);
    }

    // Path, registry and OLE server updates happen only when the main product is installed.
    // Otherwise setMLRootShortcut(false) is called before createShortcuts, which checks
    // getMLRootShortcut.
    if (bInstallingMatlab) {
      fixInstTypeFile(licenseUtil.isStudent(), sDestPath);
      util.addBintoPath();
      doMatlabRegistryStuff(paramInst);
      util.regOLEServer();
    }
    else {
    	util.setMLRootShortcut(false);
    }

    FileExtensionHandlerFactory.getFileExtensionHandler().preUpdateFileAssociations();

    createShortcuts();
    // Written last so that every directory and file added to the installed list by the steps above
    // is included.
    Installer.getInstalledList().updateFile();
  }

  // For student installs, overwrite an existing insttype.ini with the student install type.
  private static void fixInstTypeFile(boolean paramStudent, String sDestPath) {
    if (!paramStudent) {
      return;
    }
    // sDestPath is concatenated without a separator, so it must end with one; for example a
    // destination of C:\inst\ gives C:\inst\bin\insttype.ini.
    String insttypePath = sDestPath + "bin" + File.separator + "insttype.ini";
    File oFile = new File(insttypePath);
    if (!oFile.isFile()) {
      return;
    }
    // The file is rewritten only if it already existed: it is deleted and then recreated holding
    // the single line atype=student, which replaces all earlier content.
    oFile.delete();
    FileWriter oWriter = null;
    try {
      oWriter = new FileWriter(oFile, false); // don't append to file, but overwrite
      oWriter.write("atype=student\n");
    } catch (Throwable e) {
      Installer.getInstance().exception(e, false);
    } finally {
      try {
        if (oWriter != null) {
          oWriter.close();
        }
      } catch (IOException e) {
        Installer.getInstance().exception(e, false);
      }
    }
  }

  private static void doMatlabRegistryStuff(Installer paramInst) {
    final Installer installer = Installer.getInstance();
    final InstUtilResourceBundle resourceBundle = installer.getResources();

    String sDestPath = util.getDestinationPath();
    // There is no null check here; this method is only called from completeInstall once the
    // product is known to be non-null and selected.
    String sVersionNumber =
      Installer.getProductContainer().getLatestMatlabInstallerProduct().getVersionNumber();

    paramInst.logInfo(resourceBundle.getString("install.registry.matlab"));
    // Records the destination path as the MATLABROOT value under a key named by the product's
    // version number.
    RegKey regMLroot = new RegKeyImpl(installer, "HKEY_LOCAL_MACHINE",
        "SOFTWARE\\MathWorks\\MATLAB\\" + sVersionNumber, "MATLABROOT");
    regMLroot.setValue(sDestPath);

    RegKey regMLroot2 = new RegKeyImpl(installer, "HKEY_LOCAL_MACHINE",
        "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");

    // Built with literal backslashes, so this path assumes Windows separators and a destination
    // path that ends with one.
    String matlabExe = sDestPath+"bin\\" + util.getArch() + "\\matlab.exe";
    regMLroot2.setValue(matlabExe);

    RegKey shortcut = new RegKeyImpl(installer, "HKEY_CURRENT_USER",
        "SOFTWARE\\MathWorks\\MATLAB\\" + sVersionNumber);
    // The per-user key is only created; no values are set in it.
    shortcut.create();
  }

  private static void createShortcuts() {
    String sDestPath = util.getDestinationPath();
    final Installer oInst = Installer.getInstance();

    final InstUtilResourceBundle resourceBundle = oInst.getResources();
    final String sMatlab = sDestPath + "bin" + File.separator + "matlab.exe";
    oInst.logInfo(resourceBundle.getString("install.shortcut"));

    final String sRelease = util.getExtendedRelease();

    // The start menu entry is two folder levels joined by File.separator: a fixed top folder and
    // the release, with " Student" appended for student installs.
    String sProgramsEntry;
    if (licenseUtil.isStudent())
      sProgramsEntry = "MATLAB" + File.separator + sRelease + " Student";
    else
      sProgramsEntry = "MATLAB" + File.separator + sRelease;

    // shortcut name
    final String sMatlabShortcut = oInst.getArchGui().getMatlabShortcutName(sRelease, licenseUtil.isStudent());

    // Create a shortcut to MATLAB on the desktop if the user selected it
    final InstalledListIntf oList = Installer.getInstalledList();
    // In batch mode (getBat true) no shortcut is made and nothing is added to the list, but the
    // skip message is still logged at the finer level.
    if (util.getDesktopShortcut()) {
      if (!util.getBat()) {
        Win32.CreateDesktopShortcut(sMatlab, sMatlabShortcut, "", "");
        final StringBuffer sFolder = new StringBuffer(256);

        String sFolderPath = "desktop";

        // GetSpecialFolderPath fills sFolder with the path of the named special folder; the full
        // path of the shortcut is that folder plus the shortcut name.
        Win32.GetSpecialFolderPath(sFolderPath, sFolder);
        String sDesktopshortcut = sFolder + "\\" + sMatlabShortcut;
        int offset = 1;
        oList.addFileToList(sDesktopshortcut, offset);
      }

      String sShortcutName = resourceBundle.getString("install.shortcut.desktop");
      oInst.logFiner(util.getSkippedInBatDebugMsg(sShortcutName + sMatlabShortcut));

    }

    // Create a shortcut to MATLAB in the root of the matlab destination directory
    if (util.getMLRootShortcut()) {
      if (!util.getBat()) {
        Win32.CreateMLRootShortcut(sDestPath, sMatlab, sMatlabShortcut, "", "");
        int offset = 1;
        // Only the shortcut name is recorded here, not a full path.
        oList.addFileToList(sMatlabShortcut, offset);
      }
      String sShortcutName = resourceBundle.getString("install.shortcut.root");
      oInst.logFiner(util.getSkippedInBatDebugMsg(sShortcutName + sMatlabShortcut));
    }

    // Create a shortcut to MATLAB in the Start Menu if the user selected it
    if (util.getStartMenuShortcuts()) {
      final StringBuffer sFolder = new StringBuffer(256);
      String sFolderPath = "startmenu";

      Win32.GetSpecialFolderPath(sFolderPath, sFolder);

      final String sProgramsMenuPath = sFolder.toString();
      // startMenuPath is joined with File.separator, while sOnZipstartMenuPath uses backslashes
      // and ends with one so that shortcut names can be appended directly.
      final String startMenuPath = sProgramsMenuPath + File.separator + sProgramsEntry;
      final File startMenuFolder = new File(startMenuPath);

      final String sOnZipstartMenuPath = sFolder + "\\" + sProgramsEntry + '\\';

      // create folders as needed and add to the installed list
      if (!util.getBat()) {
        startMenuFolder.mkdirs();
        // On Windows the separator is a backslash, so the regex is an escaped single backslash. An
        // entry "Top\Rel" splits into "Top" and "Rel", and the loop adds startmenu\Top and then
        // startmenu\Top\Rel to the installed list, parent before child.
        final String[] startFolders = sProgramsEntry.split(File.separator + File.separator);
        String recursiveEntry = sProgramsMenuPath;
        for (int i = 0; i < startFolders.length; i++) {
          recursiveEntry = recursiveEntry.concat(File.separator + startFolders[i]);
          oList.addDirToList(recursiveEntry);
        }
      }

      // Create the MATLAB shortcut
      int offset = 1;
      if (!util.getBat()) {
      Win32.CreateStartMenuShortcut(sMatlab, sMatlabShortcut, "", "", sProgramsEntry, true);
      oList.addFileToList(sOnZipstartMenuPath + sMatlabShortcut, offset);
      }

      // Add Activate MATLAB shortcut
      if (util.isCreateActivateShortcut() && !util.getBat()) {

        // The activate shortcut points at the executable under bin and the architecture folder,
        // and its name ends in .lnk.
        String sActivateMatlabExe = sDestPath + "bin" + File.separator + util.getArch() + File.separator + "activate_matlab.exe";
        String sActivateText = resourceBundle.getString("activate") + " " + "MATLAB" + " " + util.getExtendedRelease() + ".lnk";

        Win32.CreateStartMenuShortcut(sActivateMatlabExe, sActivateText, "", "", sProgramsEntry, true);
        oList.addFileToList(sOnZipstartMenuPath + sActivateText, offset);
      }

      // Add Deactivate MATLAB shortcut
      if (!licenseUtil.isStudent() && util.isCreateDeactivateShortcut() && !util.getBat()) {
        String sDeactivateMatlabExe = sDestPath + "uninstall" + File.separator + "deactivate_matlab.exe";
        String sDeactivateText = resourceBundle.getString("deactivateShortcut") + " " + "MATLAB" + " " + util.getExtendedRelease() + ".lnk";

        Win32.CreateStartMenuShortcut(sDeactivateMatlabExe, sDeactivateText, "", "", sProgramsEntry, true);
        oList.addFileToList(sOnZipstartMenuPath + sDeactivateText, offset);
      }

      final String sShortcutName = resourceBundle.getString("install.shortcut.start");
      oInst.logFiner(util.getSkippedInBatDebugMsg(sShortcutName + sMatlabShortcut));
      if (!util.getBat()) {
        // The start menu folder itself, with its trailing backslash, is added after the shortcuts
        // inside it.
        oList.addFileToList(sOnZipstartMenuPath, offset);
      }
    }
  }

  private static void installUninstaller(Installer paramInst) {
    final Installer oInst = Installer.getInstance();
    final InstUtilResourceBundle resourceBundle = oInst.getResources();

    String sProductDisplayName;
    String sDestPath = util.getDestinationPath();

    // Get version number
    String sVersion = null;
    final MWProduct oMp = Installer.getProductContainer().getLatestMatlabInstallerProduct();
    // The product can be null here when only the license manager is selected; sVersion then stays
    // null and DisplayVersion is not written.
    if (null != oMp) {
      sVersion = oMp.getVersionNumber();
    }

    if (licenseUtil.isStudent()) {
      sProductDisplayName = "MATLAB Student " + util.getExtendedRelease();
    } else {
      sProductDisplayName = "MATLAB " + util.getExtendedRelease();
    }

    paramInst.logInfo(resourceBundle.getString("install.uninstaller"));

    // Update the progress label
    final StatusPanel progPanel = (StatusPanel) StatusPanelImpl.getInstance();
    // The panel singleton is cast to StatusPanel to reach its progress updater.
    progPanel.getProgressUpdater().setInstallLabel(resourceBundle.getString("install.uninstaller.label"));
    
    String uninstallerFolderName = "uninstall";
    // install uninstaller
    try {
    	// The uninstall folder is copied from utils under the source path, then bin and java are
    	// copied into it from the temporary source. Any failure is reported, and the registry
    	// entries below are still written.
    	String sourceLocation = util.getSourcePath() + "utils" + File.separator
          + uninstallerFolderName;

      util.copyFiles(new File(sourceLocation), new File(sDestPath + uninstallerFolderName));
      
      // Copy the bin and java folders from the temporary source
      String binFolderName = "bin";
      sourceLocation = util.getTempSource() + File.separator + binFolderName;
      util.copyFiles(new File(sourceLocation), new File(sDestPath + uninstallerFolderName
            + File.separator + binFolderName));
      String javaFolderName = "java";
      sourceLocation = util.getTempSource() + File.separator + javaFolderName;

      util.copyFiles(new File(sourceLocation), new File(sDestPath + uninstallerFolderName
            + File.separator + javaFolderName));
    } catch (final Throwable t) {
      oInst.exception(t, false);
    }

    // All values go under one Uninstall subkey named from the extended release, so each release
    // gets its own entry in the Windows list of installed programs.
    final String sBaseKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Matlab" + util.getExtendedRelease();

    RegKey registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "DisplayName");
    registry.setValue(sProductDisplayName);

    registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "UninstallString");
    // The uninstall command line passes the destination path as an argument after the executable
    // path.
    registry.setValue(sDestPath +  uninstallerFolderName + File.separator + "uninstall.exe " + sDestPath);

    registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "DisplayIcon");
    registry.setValue(sDestPath + "bin" + File.separator + util.getArch() + File.separator  + "matlab.ico");

    registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "InstallLocation");
    registry.setValue(sDestPath);

    if (sVersion != null) {
      registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "DisplayVersion");
      registry.setValue(sVersion);
    }

    registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "URLInfoAbout");
    registry.setValue("www.mathworks.com");

    registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "Publisher");
    registry.setValue("The MathWorks, Inc.");

    registry = new RegKeyImpl(oInst, "HKEY_LOCAL_MACHINE", sBaseKey, "HelpLink");
    registry.setValue("www.mathworks.com/support");
  }
}
