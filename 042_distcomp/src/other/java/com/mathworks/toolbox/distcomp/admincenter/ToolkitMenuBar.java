/*
 * Builds the admin center's menu bar: a File menu first, then one menu per module pane, then a
 * Help menu. The File menu's import and export actions open a file chooser restricted to ".mdcs"
 * files. They pass the chosen file to the persistence manager together with the client monitor,
 * test data accessor and update timer held in the final fields. Each import or export gets its own
 * error handler that records the cause and shows an error dialog naming the file. All actions read
 * the fields when clicked, so they use whatever state the monitor and accessor hold at that
 * moment.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpBrowser;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.BrowserLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Menu bar for the admin center toolkit.<br><br>
 * 
 * Depending on which services are configured, the menu bar will contain
 * components from each service as well as some common components
 * such as the Help menu.
 */
class ToolkitMenuBar extends MJMenuBar
{
    // Our Persistence Manager object.
    // Responsible for loading and saving state.
    private final PersistenceManager fPersistenceManager;
    
    // Timer to disable during import.
    private final UpdateTimer fUpdateTimer;
    
    // AC Client Monitor model used to update view.
    private final ClientMonitor fMonitor;
    
    // Used to access and set the test data.
    private final TestDataAccessor fTestDataAccessor;
    
    // URLs for various locations.
    private static final String INSTALL_URL = "http://www.vendor.example/distconfig";
    private static final String PRODUCT_SUPPORT_URL = "http://www.vendor.example/support/product/product.html?product=DM";
    
    /**
     * Construct a new menu bar with the specified components.
     */
    ToolkitMenuBar(ClientMonitor monitor, TestDataAccessor testDataAccessor,
                   ModulePane<?>[] modules, PersistenceManager persistenceManager,
                   UpdateTimer updateTimer)
    {
        // The fields are assigned before createFileMenu() runs, because that method hands fMonitor
        // and fTestDataAccessor to the session and baseport actions straight away.
        fMonitor              = monitor;
        fTestDataAccessor     = testDataAccessor;
        fPersistenceManager   = persistenceManager;
        fUpdateTimer          = updateTimer;
        
        this.add(createFileMenu());
        
        // Module menus keep the array's order and sit between File and Help; an empty array yields
        // just those two menus.
        for(ModulePane<?> panel: modules) {
            MJMenu servicesMenu = new MJMenu(panel.getActionName());
            // Obtain each pane's menu bar entries and add them to the services menu.
            for(JComponent entry: (List<JComponent>) panel.getMenubarComponents()) {
                servicesMenu.add(entry);
            }
            add(servicesMenu);
        }
        
        add(createHelpMenu());
    }
    
    /**
     * Factory method for creating the Help menu.
     */
    private JMenu createHelpMenu()
    {
        MJMenu helpMenu = new MJMenu(ResourceStatics.sRes.getString("menu.help.name"));
        
        helpMenu.add(new MJAbstractAction(ResourceStatics.sRes.getString("menu.help.admincenter")) {
            public void actionPerformed(ActionEvent evt)
            {
                // The menu bar itself is passed as the anchor; the help browser looks up its
                // enclosing window to own the dialog.
                ACHelpBrowser.browseToShortcut(ToolkitMenuBar.this, "ADMINCENTER");
            }
        });
        
        helpMenu.addSeparator();
        
        // Entries come in pairs of resource key and URL, so the loop steps by two: i=0 reads items
        // 0 and 1, i=2 reads items 2 and 3. The array must keep an even length.
        String[] helpItems = {"menu.help.external.installation", INSTALL_URL,
                              "menu.help.external.support", PRODUCT_SUPPORT_URL
        };
        
        for(int i = 0; i < helpItems.length; i += 2) {
            try {
                // A malformed URL only drops its own menu item; the error is logged and the loop
                // moves on.
                final URL url = new URL(helpItems[i + 1]);
                helpMenu.add(new MJAbstractAction(ResourceStatics.sRes.getString(helpItems[i])) {
                    public void actionPerformed(ActionEvent evt)
                    {
                        // The top-level ancestor is looked up at click time, and the cast expects
                        // it to be a Frame.
                        BrowserLauncher.launchURL((Frame)getTopLevelAncestor(), url);
                    }
                });
            } catch (MalformedURLException bug) {
                // Invalid code
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Bad URL in code", bug);
            }
        }
        
        helpMenu.addSeparator();
        
        helpMenu.add(new AbstractAction(ResourceStatics.sRes.getString("menu.help.about")) {
            public void actionPerformed(ActionEvent evt)
            {
                // The About window is owned by the frame found for this menu bar.
                new AboutWindow(MJFrame.getFrame(ToolkitMenuBar.this)).setVisible(true);
            }
        });
        
        return helpMenu;
    }
    
    private JMenu createFileMenu()
    {
        MJMenu fileMenu = new MJMenu(ResourceStatics.sRes.getString("menu.file.name"));
        
        NewSessionAction newSessionAction = new NewSessionAction(fMonitor, fTestDataAccessor);
        ChangeBaseportAction changeBaseportAction = new ChangeBaseportAction(fMonitor);
        
        MJAbstractAction importAction = new MJAbstractAction(ResourceStatics.sRes.getString("menu.file.import")) {
            public void actionPerformed(ActionEvent evt)
            {
                MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
                
                fc.setDialogTitle(ResourceStatics.sRes.getString("menu.file.import.title"));
                
                FileExtensionFilter filter = new FileExtensionFilter(
                                ResourceStatics.sRes.getString("mdcs.filter.descr"),
                                "mdcs",
                                false
                );
                fc.addChoosableFileFilter(filter);
                fc.setAcceptAllFileFilterUsed(false);
                // The open dialog blocks until the user closes it, so the state read on the next
                // line reflects that choice.
                fc.showOpenDialog(getFrame(evt));
        
                // A state of 0 is taken as a file having been chosen; any other state leaves
                // everything unchanged.
                if (0 == fc.getState()) {
                    // Yes - got a file.
                    
                    // Make sure functionality disabled.
                    fUpdateTimer.setFreqSeconds(0);
                    
                    File importFile = fc.getSelectedFile();
                    // The handler captures the file so that any error message can show its path.
                    SystemErrorHandler sysErrHandler = createImportErrorHandler(importFile);
                    
                    SessionImporter sessionFileImporter = fPersistenceManager.getFileImporter(importFile, sysErrHandler);
                    // The monitor imports from the importer first, and then the test data is read
                    // from that same importer.
                    fMonitor.importData(sessionFileImporter);
                    
                    try {
                        // A failure here is only logged and no dialog is shown, because the
                        // importer's handler is expected to have reported it already.
                        fTestDataAccessor.setTestData(sessionFileImporter.getTestData());
                    } catch (Exception bug) {
                        // Shouldn't happen, the importer should catch and handle errors.
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Problem saving the test data.", bug);
                    }
                }
            }
        };
        
        MJAbstractAction exportAction = new MJAbstractAction(ResourceStatics.sRes.getString("menu.file.export")) {
            public void actionPerformed(ActionEvent evt)
            {
                MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
        
                fc.setDialogTitle(ResourceStatics.sRes.getString("menu.file.export.title"));
                
                FileExtensionFilter filter = new FileExtensionFilter(
                                ResourceStatics.sRes.getString("mdcs.filter.descr"),
                                "mdcs",
                                false
                );
                fc.addChoosableFileFilter(filter);
                fc.setAcceptAllFileFilterUsed(false);
                
                fc.showSaveDialog(getFrame(evt));
        
                if (0 == fc.getState()) {
                    // Yes - got a file.
                    
                    File selectedFile = fc.getSelectedFile();
                    // Builds the file name by trimming the last extension and appending ".mdcs".
                    // For example, "results.txt" becomes "results.mdcs", "a.b.txt" becomes
                    // "a.b.mdcs" and "data" becomes "data.mdcs". "X.MDCS" is kept as it is because
                    // the check is case-insensitive.
                    final File exportFile;
                    // Replace any other extension with ".mdcs".
                    if (selectedFile == null
                                || selectedFile.getName().toLowerCase().endsWith(".mdcs")) {
                        exportFile = selectedFile;
                    } else {
                        String fileName = selectedFile.getName();
                        int dotIndex = fileName.lastIndexOf('.');
                        if (dotIndex != -1) {
                            fileName = fileName.substring(0, dotIndex);
                        }
                        fileName += ".mdcs";
                        
                        // With no parent directory, File(null, name) resolves the name alone.
                        exportFile = new File(selectedFile.getParent(), fileName);
                    }
                    
                    SystemErrorHandler sysErrHandler = createExportErrorHandler(exportFile);
                    // Baseport, service info and test data are taken at the moment of export, so
                    // the file reflects the current session.
                    fPersistenceManager.exportSession(fMonitor.getBaseport(),
                                                      fMonitor.getServiceInfo(),
                                                      fTestDataAccessor.getTestData(),
                                                      exportFile, sysErrHandler);
                }
            }
        };
        
        // The label depends on whether Matlab.isMatlabAvailable() reports true. The chosen string
        // is then used as a format with the application name as its argument.
        String closeKey;
        if (Matlab.isMatlabAvailable()) {
            closeKey = ResourceStatics.sRes.getString("menu.file.close");
        } else {
            closeKey = ResourceStatics.sRes.getString("menu.file.exit");
        }
        
        AbstractAction closeAction = new AbstractAction(String.format(closeKey, ResourceStatics.sRes.getString("application.name"))) {
            public void actionPerformed(ActionEvent evt)
            {
                // Closing disposes of the window that holds this menu bar, not just the menu.
                SwingUtilities.getWindowAncestor(ToolkitMenuBar.this).dispose();
            }
        };
        
        // The separators split the File menu into four groups: session, baseport, import/export
        // and close.
        fileMenu.add(newSessionAction);
        fileMenu.addSeparator();
        fileMenu.add(changeBaseportAction);
        fileMenu.addSeparator();
        fileMenu.add(importAction);
        fileMenu.add(exportAction);
        fileMenu.addSeparator();
        fileMenu.add(closeAction);
        
        return fileMenu;
    }
    
    private SystemErrorHandler createExportErrorHandler(final File exportFile)
    {
        // The assertion is checked only when assertions are enabled; otherwise a null file reaches
        // getPath() only when an error is handled.
        assert exportFile != null : "Cannot be used with a null file.";
        
        // The superclass records the cause first, and then the user sees an error dialog naming
        // the export file.
        return new DefaultSystemErrorHandler() {
            @Override
            public void handleError(Exception cause)
            {
                // Record cause.
                super.handleError(cause);
                
                String title  = ResourceStatics.sRes.getString("dialog.error.export.title");
                String format = ResourceStatics.sRes.getString("dialog.error.export.message");
                String msg    = String.format(format, exportFile.getPath());
                
                MJOptionPane.showMessageDialog(ToolkitMenuBar.this, msg, title,
                                               JOptionPane.ERROR_MESSAGE);
            }
        };
    }
    
    private SystemErrorHandler createImportErrorHandler(final File importFile)
    {
        assert importFile != null : "Cannot be used with null files.";
        
        return new DefaultSystemErrorHandler() {
            @Override
            public void handleError(Exception cause)
            {
                // Record cause.
                super.handleError(cause);
                
                final String title;
                final String msg;
                
                // Version failures get their own title. The message uses a "known" format with
                // both path and version when the exception carries a version, and an "unknown"
                // format with only the path otherwise.
                if (cause instanceof PersistenceManager.VersionException) {
                    title = ResourceStatics.sRes.getString("dialog.error.import_version.title");
                    
                    String version = ((PersistenceManager.VersionException)cause).getVersion();
                    String formatKey;
                    
                    if (version != null) {
                        formatKey = "dialog.error.import_version_known.message";
                    } else {
                        formatKey = "dialog.error.import_version_unknown.message";
                    }
                    
                    String format = ResourceStatics.sRes.getString(formatKey);
                    
                    // The number of arguments must match the chosen format: two when the version
                    // is known, one when it is not.
                    if (version != null) {
                        msg = String.format(format, importFile.getPath(), version);
                    } else {
                        msg = String.format(format, importFile.getPath());
                    }
                } else {
                    // Any other exception falls back to the generic import title and message,
                    // filled with the file path.
                    title  = ResourceStatics.sRes.getString("dialog.error.import.title");
                    String format = ResourceStatics.sRes.getString("dialog.error.import.message");
                    msg = String.format(format, importFile.getPath());
                }
                
                // Inform of the problem.
                MJOptionPane.showMessageDialog(ToolkitMenuBar.this, msg, title,
                                               JOptionPane.ERROR_MESSAGE);
            }
        };
    }
    
}
