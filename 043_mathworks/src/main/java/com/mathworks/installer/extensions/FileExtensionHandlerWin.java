/*
 * Windows implementation of file-type associations, kept as a sorted map of extension string to
 * FileExtension, each with its type name, icon path and shell commands. The per-product setAll
 * methods and the checkboxes change selection state. preUpdateFileAssociations then walks the
 * selected entries in key order and checks whether the registry already points elsewhere. If so,
 * it asks the user through regWarn, otherwise it updates directly. removeFileExtensions deletes
 * only the associations whose registered icon lies under the install directory. The registry
 * writes and shell notification are skipped when util.getBat() is true, but the log messages are
 * still written.
 */
package com.mathworks.installer.extensions;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class FileExtensionHandlerWin implements FileExtensionHandler {
    
    /**
     * Orders checkboxes by their label text with String.compareTo, which is case-sensitive.
     */
    private static class ExtComparator implements Comparator<AbstractButton> {
        @Override
        public int compare(AbstractButton o1, AbstractButton o2) {
            return o1.getText().compareTo(o2.getText());
        }
    }

    /**
     * A TreeMap, so every values() loop runs in extension order: .ctfx, .fig, .m, .mat, .mdl,
     * .mdlp, the mex key, .mn, .mu, .muphlp, .p, .ssc, .xvc, .xvz.
     */
    private final Map<String, FileExtension> extensions = new TreeMap<String, FileExtension>();
    
    FileExtensionHandlerWin() {
        this(util.getDestinationPath(), util.getArch());
    }

    FileExtensionHandlerWin(final String destDir, final String arch) {
        // destDir must end with a separator because "bin" is appended directly. For example,
        // "C:\Prog\" and "win64" give "c:\prog\bin\win64\". The lowercased path ends up in every
        // icon path.
        final String matlabDir = destDir.toLowerCase() + "bin" + File.separator + arch + File.separator;
        extensions.put(FIG, new FileExtension(FIG, "figfile", matlabDir + "fig.ico", "Open"));

        FileExtension ext = new FileExtension(M, "mfile", matlabDir + "m.ico", "Open");
        // .m gets a second shell command, so Open and Run are both checked and written for it.
        ext.addCommand("Run");
        extensions.put(M, ext);

        ext = new FileExtension(MAT, "matfile", matlabDir + "mat.ico", "Import");
        ext.addCommand("Open");
        extensions.put(MAT, ext);

        extensions.put(MDL, new FileExtension(MDL, "mdlfile", matlabDir + "mdl.ico", "Open"));
        // The mex key comes from getMexExtension, which reads util.getArch() rather than the arch
        // argument.
        final String mexExt = getMexExtension();
        extensions.put(mexExt, new FileExtension(mexExt, "mexfile", matlabDir + "mex.ico"));
        extensions.put(P, new FileExtension(P, "pfile", matlabDir + "p.ico"));
        extensions.put(SSC, new FileExtension(SSC, "sscfile", matlabDir + "ssc.ico", "Open"));

        extensions.put(MU, new FileExtension(MU, "mufile",    matlabDir + "mu.ico",    "Open"));
        extensions.put(MN, new FileExtension(MN, "mnfile",    matlabDir + "mn.ico",    "Open"));
        extensions.put(MUPHLP, new FileExtension(MUPHLP, "muphlpfile", matlabDir + "muphlp.ico", "Open"));
        extensions.put(XVC, new FileExtension(XVC, "xvcfile",  matlabDir + "xvc.ico",   "Open"));
        extensions.put(XVZ, new FileExtension(XVZ, "xvzfile",  matlabDir + "xvz.ico",   "Open"));

        extensions.put(MDLP, new FileExtension(MDLP, "mdlpfile", matlabDir + "mdlp.ico"));

        extensions.put(CTFX, new FileExtension(CTFX, "ctfxfile",  matlabDir + "ctfx_starter.exe", "Open"));
    }

    @Override
    public void setAllMatlabFileAssociations(final boolean state) {
        extensions.get(M).setSelected(state);
        extensions.get(MAT).setSelected(state);
        extensions.get(FIG).setSelected(state);
        extensions.get(P).setSelected(state);
        // Looks up the mex key again by the current architecture, so it matches the key stored at
        // construction only while util.getArch() returns the same value.
        extensions.get(getMexExtension()).setSelected(state);
    }

    @Override
    public void setAllSimulinkFileAssociations(final boolean state) {
        extensions.get(MDL).setSelected(state);
        extensions.get(MDLP).setSelected(state);
    }

    @Override
    public void setAllSimscapeFileAssociations(final boolean state) {
        extensions.get(SSC).setSelected(state);
    }

    @Override
    public void setAllSymbolicFileAssociations(final boolean state) {
        extensions.get(MU).setSelected(state);
        extensions.get(MN).setSelected(state);
        extensions.get(MUPHLP).setSelected(state);
        extensions.get(XVC).setSelected(state);
        extensions.get(XVZ).setSelected(state);
    }

    @Override
    public void setAllCompilerFileAssociations(final boolean state) {
        FileExtension ext = extensions.get(CTFX);
        ext.setSelected(state);
    }

    /**
     * This function attempts to install all of the selected file associations
     * for the selected types.
     */
    @Override
    public void preUpdateFileAssociations() {
        // The install path is lowercased so that cmdLine matches the form used in the icon paths
        // built by the constructor.
        final String destDir = util.getDestinationPath().toLowerCase(Locale.getDefault());
        final String bin = destDir + "bin" + File.separator + util.getArch();
        // The exe path is wrapped in double quotes, so a stored command value must match this
        // exact quoted string to count as pointing at this install. For example:
        // "c:\prog\bin\win64\matlab.exe" with the quotes.
        final String cmdLine = '\"' + bin + File.separator + "matlab.exe\"";
        final Installer installer = Installer.getInstance();
        final String shortMsg = installer.getResources().getString("install.registry");
        Installer.getInstance().logInfo(shortMsg);

        // Disable matlab.exe from being offered as an option for all file types in this install
        final RegKey matlab_not_applications = new RegKeyImpl(installer, "HKEY_CLASSES_ROOT", "Applications\\matlab.exe", "NoOpenWith");
        // An empty string is written as the NoOpenWith value; here the presence of the value is
        // what matters, not its content.
        matlab_not_applications.setValue("");

        // Do the rest of the file types
        boolean updateAll = false;
        boolean skipAll = false;
        for (FileExtension ext : extensions.values()) {
            // Once skipAll is set, the remaining entries are passed over but the loop still runs
            // to its end.
            if (ext.isSelected() && !skipAll) {
                boolean warnUser = false;
                final String extensionName = ext.getExt();
                final String typeName = ext.getName();

                final RegKey extReg = new RegKeyImpl(installer, "HKEY_CLASSES_ROOT", extensionName);
                final RegKey defaultIconRegKey = new RegKeyImpl(installer, "HKEY_CLASSES_ROOT", typeName + "\\DefaultIcon");

                // Outside a typical install, and after a yes-to-all answer, warnUser stays false,
                // so every remaining selected entry is updated without asking.
                if (util.isTypical() && !updateAll) {
                    // The user is warned unless the extension, its icon
                    // and its command(s) are unset or already point to this install.
                    if ((!extReg.valueEquals(typeName) && !extReg.valueEquals(""))
                            || ((!defaultIconRegKey.getValue().contains(ext.getIconPath())) && !defaultIconRegKey.valueEquals(""))) {
                        warnUser = true;
                    } else {
                        // Commands are only checked when the extension and icon keys passed. A
                        // single command pointing elsewhere is enough to warn.
                        for (final String cName : ext.getCommands()) {
                            final RegKey commandReg = new RegKeyImpl(installer, "HKEY_CLASSES_ROOT",
                                    typeName + "\\Shell\\" + cName + "\\command");
                            if (!commandReg.valueEquals(cmdLine) && !commandReg.valueEquals("")) {
                                warnUser = true;
                            }
                        }
                    }
                }

                if (warnUser) {
                    // The friendly name of the existing type decides which warning text regWarn
                    // shows.
                    final String associatedTypeName = (new RegKeyImpl(installer, "HKEY_CLASSES_ROOT", ext.getName(), "FriendlyTypeName")).getValue();
                    final int reply = regWarn(extensionName, associatedTypeName);
                    // 98 answers all remaining prompts with yes, 95 skips all remaining types
                    updateAll = reply == 98;
                    skipAll = reply == 95;
                } else {
                    FileExtensionHandlerWin.updateFileAssociation(extensionName);
                }
            }
        }
    }

    /**
     * Warns the user that they're overwriting an existing file type association.
     */
    private int regWarn(final String extensionName, final String previousTypeName) {
        // The list covers all known extensions, not just the selected ones. It is joined with the
        // "comma" resource plus a space, and the last item goes through the "comma.and" pattern
        // with {0} as the list so far and {1} as the last item. For example, a, b, c gives "a, b"
        // and c formatted by "comma.and". A single extension is listed alone.
        String fileTypeList = "";
        final Iterator<FileExtension> iterator = extensions.values().iterator();
        for (boolean firstIteration = true; iterator.hasNext(); ) {
            final FileExtension fileExt = iterator.next();
            if (firstIteration) {
                firstIteration = false;
                fileTypeList = fileExt.getExt();
            } else {
                if (iterator.hasNext()) {
                    final String fmt = Installer.getInstance().getResources().getString("comma");
                    fileTypeList = fileTypeList.concat(fmt + ' ' + fileExt.getExt());
                } else {
                    final String fmt = Installer.getInstance().getResources().getString("comma.and");
                    final Object[] args = {fileTypeList, fileExt.getExt()};
                    fileTypeList = new MessageFormat(fmt).format(args);
                }
            }
        }
        final Object[] messageArguments = {fileTypeList, extensionName};
        final InstWizard wiz = Installer.getInstance();
        final InstUtilResourceBundle resources = wiz.getResources();
        final String messageBody;
        // Text 1 is used when the existing type already looks like this product's, by matching
        // "matlab.exe" or "MATLAB" in its friendly name. Text 2 is used for any other name.
        if (previousTypeName.contains("matlab.exe") || previousTypeName.contains("MATLAB")) {
            final MessageFormat messageFormat = new MessageFormat(resources.getString("filealert.message1"));
            messageBody = messageFormat.format(messageArguments);
        } else {
            final MessageFormat messageFormat2 = new MessageFormat(resources.getString("filealert.message2"));
            messageBody = messageFormat2.format(messageArguments);
        }
        // In a non-interactive session the reply stays 0, which counts as yes, so the association
        // is overwritten without a prompt.
        int reply = 0;
        if (wiz.isInteractive()) {
            reply = WIOptionPane.show(wiz, messageBody, resources.getString("filealert.title"), 2, 94);
        }
        
        // 98 is yes to all, 0 is yes
        if (reply == 98 || reply == 0) {
            FileExtensionHandlerWin.updateFileAssociation(extensionName);
        }
        
        // The raw reply goes back to the caller, which reads 98 and 95 to set its yes-to-all and
        // skip-all flags.
        return reply;
    }

    /**
     * Logs the update for one extension and, unless util.getBat() is true, writes the association
     * for the install path and notifies the shell of the change.
     */
    private static void updateFileAssociation(final String fileExtensionName) {
        final String destDir = util.getDestinationPath();
        final String longMsg = Installer.getInstance().getResources().getString("install.registry.update");
        final String shortMsg = util.getSkippedInBatDebugMsg((new MessageFormat(longMsg)).format(new Object[] {fileExtensionName}));
        Installer.getInstance().logInfo(shortMsg);
        if (!util.getBat()) {
            Win32.setMWFileAssociation(fileExtensionName, destDir);
            Win32.NotifyShellofAssociationChange();
        }
    }
    
    @Override
    public boolean removeFileExtensions() {
        final Locale l = Locale.getDefault();
        final String destDir = util.getDestinationPath().toLowerCase(l);
        final InstWizard wiz = Installer.getInstance();
        final InstUtilResourceBundle rb = wiz.getResources();

        boolean b = false;
        for (FileExtension fExt : extensions.values()) {
            // Unselected entries are left alone even if this install owns them.
            if (fExt.isSelected()) {
                // Retrieve the icon path so we know whether this install owns this file extension.
                final String typeName = fExt.getName();
                final RegKey defaultIconRegKey = new RegKeyImpl(wiz, "HKEY_CLASSES_ROOT", typeName + "\\DefaultIcon");

                final String className = defaultIconRegKey.getValue();
                // Ownership is a case-insensitive substring test, since both sides are lowercased
                // with the default locale. A missing icon value (null) is skipped.
                if (className != null && className.toLowerCase(l).contains(destDir)) {
                    b = true;

                    // Un-register extension
                    final String longMsg = rb.getString("uninstall.ext");
                    final MessageFormat msgFmt = new MessageFormat(longMsg);
                    final String ext = fExt.getExt();
                    final String shortMsg = util.getSkippedInBatDebugMsg(msgFmt.format(new Object[] { ext }));
                    wiz.logInfo(shortMsg);
                    if (!util.getBat()) {
                        Win32.deleteMWFileAssociation(ext);
                    }
                }
            }
        }
        // True if at least one selected association belonged to this install, even when
        // util.getBat() stopped the actual delete.
        return b;
    }

    @Override
    public String getMexExtension() {
        final String arch = util.getArch();
        // Only "win32" maps to .mexw32; any other architecture string gives .mexw64.
        if (arch.equals("win32")) {
            return ".mexw32";
        }
        return ".mexw64";
    }

    @Override
    public List<JCheckBox> getCheckBoxes() {
        // A new list is built on every call, sorted by label rather than by map key.
        final List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
        for (final FileExtension ext : extensions.values()) {
            checkBoxes.add(ext.getCheckBox());
        }
        Collections.sort(checkBoxes, new ExtComparator());
        return checkBoxes;
    }
    
    /**
     * Returns the handler's own map, so changes made through it affect all later operations.
     */
    public Map<String, FileExtension> getExtensions() {
        return extensions;
    }
    
}
