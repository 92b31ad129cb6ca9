/*
 * Builds the Admin Center menu bar with a File menu first, then one menu per module pane, then a
 * Help menu. The File menu's actions share the ClientMonitor, TestDataAccessor, PersistenceManager
 * and UpdateTimer passed to the constructor. Import loads a chosen file into the monitor and the
 * test data. Export writes the monitor's base port, its service info and the current test data to
 * a chosen file. Import and export failures go to per-file error handlers, which add an error
 * dialog naming the file.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpBrowser;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.ACHelpButton;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.services.action.DefaultSystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.admincenter.services.view.ModulePane;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.BrowserLauncher;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Provides the menubar for the Admin Tool.
 */
class ToolkitMenuBar extends MJMenuBar {

    /**
     * These collaborators are passed in and shared with the rest of the UI; this class only reads
     * and calls them and never replaces them.
     */
    private final PersistenceManager fPersistenceManager;
    private final UpdateTimer fUpdateTimer;
	private final ClientMonitor fMonitor;
	private final TestDataAccessor fTestDataAccessor;
	
	/**
	 * createHelpMenu pairs each of these with a resource key to make one external-link menu item.
	 */
	private static final String INSTALL_URL = "http://www.vendor.example/distconfig";
	private static final String PRODUCT_SUPPORT_URL = "http://www.vendor.example/support/product/product.html?product=DM";
	
	/**
	 * Create the menubar.
	 * @param monitor The model object
	 * @param testDataAccessor Access to the system test data
	 * @param panes List of modulePanes in the UI
	 * @param persistence The object which handles import/export
	 * @param updateTimer The timer controlling the update frequency
	 */
	ToolkitMenuBar(final ClientMonitor monitor,
        final TestDataAccessor testDataAccessor,
        final ModulePane<?>[] panes, final PersistenceManager persistence,
        final UpdateTimer updateTimer) {

	    // The fields must be set before createFileMenu runs, because the actions built there
	    // capture them.
	    fMonitor = monitor;
		fTestDataAccessor = testDataAccessor;
		fPersistenceManager = persistence;
		fUpdateTimer = updateTimer;
		
		add(createFileMenu());
		
        // Pane menus appear in array order between File and Help, each titled with its pane's
        // action name. A pane that returns no components still gets a menu, but it is empty.
        for (final ModulePane<?> pane : panes) {
			final MJMenu paneMenu = new MJMenu(pane.getActionName());
			List<JComponent> components = pane.getMenubarComponents();
			for (final JComponent component : components) {
				paneMenu.add(component);
			}
			add(paneMenu);
		}
		
		add(createHelpMenu());
	}
	
	private JMenu createHelpMenu() {
	    final MJMenu menu = new MJMenu(ResourceStatics.sRes.getString("menu.help.name"));
	    menu.add(new MJAbstractAction(ResourceStatics.sRes.getString("menu.help.admincenter")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ACHelpBrowser.browseToShortcut(ToolkitMenuBar.this, "ADMINCENTER");
            }
        });
	    menu.addSeparator();
	    // This is a flat array of key/URL pairs, and the loop steps by two. At i=0 it reads the
	    // installation key and INSTALL_URL; at i=2 it reads the support key and
	    // PRODUCT_SUPPORT_URL. The array must therefore keep an even length.
	    final String[] externalLinks = new String[] { 
	            "menu.help.external.installation", INSTALL_URL, "menu.help.external.support", PRODUCT_SUPPORT_URL };
	    for (int i = 0; i < externalLinks.length; i += 2) {
	        try {
	            // The URL is parsed once, while the menu is built, and the action below captures
	            // it.
	            final URL url = new URL(externalLinks[i + 1]);
	            menu.add(new MJAbstractAction(ResourceStatics.sRes.getString(externalLinks[i])) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // The cast needs the menu bar's top-level ancestor to be a Frame when the
                        // item is chosen.
                        BrowserLauncher.launchURL((Frame) getTopLevelAncestor(), url);
                    }
                });
	        } catch (MalformedURLException e1) {
	            // A malformed URL is only logged, and its item is left out; the remaining links
	            // are still added.
	            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Bad URL in code", e1);
	        }
	    }
	    menu.addSeparator();
	    menu.add(new AbstractAction(ResourceStatics.sRes.getString("menu.help.about")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The About window is owned by the frame that contains this menu bar.
                new AboutWindow(MJFrame.getFrame(ToolkitMenuBar.this)).setVisible(true);
            }
        });
	    return menu;
	}
	
	/**
	 * Create the file menu.
	 * @return the menu.
	 */
	private JMenu createFileMenu() {
		final MJMenu fileMenu = new MJMenu(ResourceStatics.sRes.getString("menu.file.name"));

	    // These two actions are built once per menu and keep references to the shared monitor and
	    // test data accessor.
	    final NewSessionAction newSessionAction = new NewSessionAction(fMonitor, fTestDataAccessor);
	    final ChangeBaseportAction changeBaseportAction = new ChangeBaseportAction(fMonitor);
		
		// Import a session
	    final MJAbstractAction importAction = new MJAbstractAction(ResourceStatics.sRes.getString("menu.file.import")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
			    // The box starts selected, so a plain import pauses automatic updates unless the
			    // user clears it.
			    final MJCheckBox checkBox = new MJCheckBox(ResourceStatics.sRes.getString("menu.file.import.snapshot"));
			    checkBox.setSelected(true);
			    final ACHelpButton helpButton = new ACHelpButton("AC_IMPORT", true);
			    
			    final AbstractStyleGuidePanel panel = new StyleGuidePanel();
			    // The empty outer cells take all the extra width (weights 1.0), which keeps the
			    // checkbox and help button together in the middle of the line.
			    double[] columnWeights = new double[]{1.0, 0, 0, 1.0};
			    panel.addLine(new JComponent[][]{{null, checkBox, helpButton, null}}, 0, columnWeights);
	            
	            final MPSFileChooser fileChooser = new MPSFileChooser();
	            fileChooser.setDialogTitle(ResourceStatics.sRes.getString("menu.file.import.title"));
	            // The accessory has to be installed before the dialog is shown so that it appears
	            // inside the chooser.
	            addAccessoryToFileChooser(panel, fileChooser);
	            
	            // Cancelling or closing the dialog leaves the monitor, the timer and the test data
	            // untouched.
	            if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(getFrame(e))) {
	                if (checkBox.isSelected()) {
	                    // Pause automatic updates so the imported snapshot is kept
	                    fUpdateTimer.setFreqSeconds(0);
	                }
	                final File importFile = fileChooser.getSelectedFile();
	                // A new handler is made for each chosen file so that its error dialog can name
	                // that file.
	                final SystemErrorHandler errorHandler = createImportErrorHandler(importFile);
					final SessionImporter sessionImporter = fPersistenceManager.getFileImporter(importFile, errorHandler);
					// The monitor imports first, and then the test data is read from the same
					// importer. If storing the test data fails, the error is only logged, and the
					// monitor keeps the data it has already imported.
					fMonitor.importData(sessionImporter);
					try {
					    fTestDataAccessor.setTestData(sessionImporter.getTestData());
					} catch (Exception e1) {
					    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Problem saving the test data.", e1);
					}
				}
			}
		};

		final MJAbstractAction exportAction = new MJAbstractAction(ResourceStatics.sRes.getString("menu.file.export")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
                final MPSFileChooser fileChooser = new MPSFileChooser();
                fileChooser.setDialogTitle(ResourceStatics.sRes.getString("menu.file.export.title"));
	            
	            // The values exported are read at the moment the user approves the save dialog.
	            if (JFileChooser.APPROVE_OPTION == fileChooser.showSaveDialog(getFrame(e))) {
	                final File exportFile = fileChooser.getSelectedFile();
	                final SystemErrorHandler errorHandler = createExportErrorHandler(exportFile);
	                fPersistenceManager.exportSession(fMonitor.getBaseport(), fMonitor.getServiceInfo(), 
	                		fTestDataAccessor.getTestData(), exportFile, errorHandler);
				}
			}
		};
		
		// When MATLAB is available the item reads "close"; in a standalone process it reads
		// "exit". In both cases the application name is formatted into the resource string.
		String key = "menu.file.close";
		if (!Matlab.isMatlabAvailable()) {
	        key = "menu.file.exit";
		}
		final AbstractAction closeAction = new AbstractAction(String.format(ResourceStatics.sRes.getString(key), ResourceStatics.sRes.getString("application.name"))) {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            // The menu bar must sit inside a window, or getWindowAncestor returns null.
	            // Disposing that window closes the whole tool.
	            Window topLevel = SwingUtilities.getWindowAncestor(ToolkitMenuBar.this);
	            topLevel.dispose();
	        }
	    };
		
		// Separators split the menu into four groups: session, base port, import/export and close.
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
	
    /* Adds the accessory panel to the file chooser. */
    private static void addAccessoryToFileChooser(final AbstractStyleGuidePanel accessoryPane, final MPSFileChooser fileChooser) {
        // setAccessory places the panel inside a container of the chooser. The code below moves
        // that container, which is the panel's parent, within the grandparent.
        fileChooser.setAccessory(accessoryPane);
        
        // Move the accessory's container to the bottom of the file chooser,
        // stacking it above any component already placed there.
        final Container parent = accessoryPane.getParent();
        // Rearrangement happens only when both a parent and a grandparent exist and the
        // grandparent uses BorderLayout. Otherwise the accessory stays where setAccessory put it.
        if (parent != null) {
            final Container gp = parent.getParent();
            if (gp != null) {
                final LayoutManager layout = gp.getLayout();
                if (layout instanceof BorderLayout) {
                    gp.remove(parent);
                    // The SOUTH component is looked up after the parent has been removed, so the
                    // lookup finds whatever else occupies that region.
                    final Component lastLayoutComponent = ((BorderLayout) layout).getLayoutComponent(BorderLayout.SOUTH);
                    if (lastLayoutComponent == null) {
                        gp.add(parent, BorderLayout.SOUTH);
                    } else {
                        gp.remove(lastLayoutComponent);
                        // BorderLayout holds only one component per region. Wrapping the
                        // accessory's container (NORTH) and the previous south component (SOUTH)
                        // in one panel keeps both visible at the bottom.
                        final MJPanel containingPane = new MJPanel(new BorderLayout());
                        containingPane.add(parent, BorderLayout.NORTH);
                        containingPane.add(lastLayoutComponent, BorderLayout.SOUTH);
                        gp.add(containingPane, BorderLayout.SOUTH);
                    }
                }
            }
        }
    }
    
    private SystemErrorHandler createExportErrorHandler(final File exportFile) {
        // The assertion is checked only when assertions are enabled; the handler itself reads the
        // file path when an error occurs.
        assert exportFile != null : "Cannot be used with a null file.";
        return new DefaultSystemErrorHandler() {
            @Override
            public void handleError(final Exception e) {
                // The default handling runs first, and a modal error dialog is then added on top
                // of it.
                super.handleError(e);
                
                final String title = ResourceStatics.sRes.getString("dialog.error.export.title");
                final String message = String.format(ResourceStatics.sRes.getString("dialog.error.export.message"), exportFile.getPath());
                MJOptionPane.showMessageDialog(ToolkitMenuBar.this, message, title, JOptionPane.ERROR_MESSAGE);
            }
        };
    }
    
    private SystemErrorHandler createImportErrorHandler(final File importFile) {
        assert importFile != null : "Cannot be used with null files.";
        return new DefaultSystemErrorHandler() {
            @Override
            public void handleError(final Exception e) {
                super.handleError(e);
                
                final String title;
                final String message;
                // A version error chooses its message by whether the version is known. A known
                // version such as "2" fills the path and "2" into the format; an unknown one
                // (null) fills only the path.
                if (e instanceof PersistenceManager.VersionException) {
                    title = ResourceStatics.sRes.getString("dialog.error.import_version.title");
                    final String version = ((PersistenceManager.VersionException) e).getVersion();
                    final String format = ResourceStatics.sRes.getString(version != null ? "dialog.error.import_version_known.message" : 
                        "dialog.error.import_version_unknown.message");
                    message = version != null ? String.format(format, importFile.getPath(), version)
                        : String.format(format, importFile.getPath());
                } else {
                    // Every other exception gets the generic import message with the file path.
                    title = ResourceStatics.sRes.getString("dialog.error.import.title");
                    message = String.format(ResourceStatics.sRes.getString("dialog.error.import.message"), importFile.getPath());
                }
                
                MJOptionPane.showMessageDialog(ToolkitMenuBar.this, message, title, JOptionPane.ERROR_MESSAGE);
            }
        };
    }
}
