/*
 * Shows one settings window per project and keeps it in step with that project's configuration.
 * Each visible, unsuppressed param set that has an icon gets its own page in a navigation bar. A
 * final page holds a searchable table covering every visible, unsuppressed param set. Static state
 * tracks the open window for each project and the window that last gained focus, so static calls
 * can reach a live dialog. A configuration listener resizes the window when the stored width or
 * height changes, and rebuilds the pages when param-set visibility changes. Closing the window
 * tears down panels, listeners and the table, then runs the registered close callbacks.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.project.impl.settingsui.SettingsTabbedPane;
import com.mathworks.toolbox.coder.proj.settingsui.table.NameColumn;
import com.mathworks.toolbox.coder.proj.settingsui.table.SettingsTableUtils;
import com.mathworks.toolbox.coder.proj.settingsui.table.ValueColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.IconUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The constructor is private, so instances come only from the static invoke methods. The
 * constructor itself builds the frame and makes it visible.
 */
public final class NewSettingsDialog {
    /**
     * Holds at most one dialog per project, keyed by the project's equals and hashCode. The invoke
     * methods add entries; windowClosing and the static close remove them.
     */
    private static Map<Project, NewSettingsDialog> sOpenDialogs = new HashMap<Project, NewSettingsDialog>();

    /**
     * Set when a dialog's frame gains focus. Cleared on focus loss or close, but only if it still
     * points at that same dialog, so a later dialog's focus is not undone.
     */
    private static NewSettingsDialog sActiveDialog;

    private final NavigationBar fNavigationBar;
    /**
     * Page panels in the same order as their navigation-bar pages. findOrCreatePanel inserts at a
     * position and removePanel takes panels out, which keeps this order as visibility changes.
     */
    private final List<ParamSetPanel> fPanels;
    private final PropertyChangeListener fPropertyChangeListener;
    private final WindowFocusListener fFocusListener;
    
    private final Project fProject;
    private final MJFrame fFrame;
    private final Configuration fConfiguration;
    private final ProjectComponent fExtraPanel;

    private final MainArea fMainArea;
    private Component fSelectedComponent;

    private final JPanel fButtons;
    private final MJButton fHelpButton;

    /**
     * The largest preferred width and height over all page panels. autoResizeDialog reads them,
     * and updateNavigationBar resets them to zero before recomputing.
     */
    private int fMaxPreferredWidth, fMaxPreferredHeight;

    /**
     * Fired by select on every page change; listeners register through MainArea.
     */
    private final MulticastChangeListener fChangeListeners;
    /**
     * Maps each raw page component, never its scroll-pane wrapper, to its param set. The
     * all-settings panel has no entry, so selecting it leaves fCurrentParamSet null.
     */
    private final Map<Component, ParamSet> fComponentParamSets;

    /**
     * Run in insertion order by windowClosing and then cleared, so each callback runs at most
     * once.
     */
    private final List<Runnable> fCloseCallbacks;
    
    /**
     * The set of param sets that are to be hidden in the UI.
     */
    private final Set<String> fSuppressedParamSets;
    
    /**
     * The param set of the selected page, used to pick the help topic; null while the all-settings
     * page is shown.
     */
    private ParamSet fCurrentParamSet;

    /**
     * Set at the start of windowClosing, so windowClosed does not repeat a teardown that has
     * already run.
     */
    private boolean fDisposed;
    
    private final SearchTextField fSearchTextField;
    private final SearchTextField.Listener fSearchListener;
    /**
     * Both are replaced wholesale by updateAllSettings. Code that needs the current table must
     * read these fields at call time rather than keep an earlier reference.
     */
    private MJPanel fTablePanel;
    private PropertyTable<Param> fAllSettingsTable;
    
    /**
     * On Linux, use slightly different spacing than elsewhere.
     */
    private static final boolean USE_ENHANCED_SPACING = PlatformInfo.isLinux();

    private static final Color MAC_BACKGROUND_COLOR = new Color(237, 237, 237);
    /**
     * Configuration property names for the stored dialog size. The property listener resizes the
     * window when either one changes.
     */
    static final String PROJECT_SETTINGS_DIALOG_WIDTH_PROPERTY = "@settings-dialog-width";
    static final String PROJECT_SETTINGS_DIALOG_HEIGHT_PROPERTY = "@settings-dialog-height";

    /**
     * Opens or refocuses the dialog for whichever project ProjectGUI reports as current.
     */
    public static NewSettingsDialog invoke() {
        final ProjectGUI gui = ProjectGUI.getInstance();
        return invoke(gui.getCurrentProject());
    }

    /**
     * Displays the NewSettingsDialog for the specified project.
     *
     * @param project The Project
     * @return The NewSettingsDialog handed off to the user.
     */
    public static NewSettingsDialog invoke(final Project project) {
        // Reuses the registered dialog when one exists. A new one has no extra panel and hides no
        // param sets. The constructor already shows a new frame; show() also re-shows a frame that
        // already exists.
        NewSettingsDialog dialog = sOpenDialogs.get(project);
        if (dialog == null) {
            dialog = new NewSettingsDialog(project, null, null);
            sOpenDialogs.put(project, dialog);
        }

        dialog.show();
        return dialog;
    }
    
    /**
     * Opens nothing. It selects the page whose key matches in the dialog that last gained focus,
     * on the event dispatch thread, and does nothing if no dialog holds focus.
     */
    public static void invokeAndSelect(final String key) {
        MJUtilities.runOnEventDispatchThread
            (new Runnable() 
                { 
                    @Override
                	public void run() 
                        {
                            if (sActiveDialog != null) {
                                sActiveDialog.fNavigationBar.select(key);
                            }
                        }
                }
            );
    }

    /**
     * Every argument except project is used only when no dialog is registered for the project yet;
     * otherwise the existing dialog is just shown again.
     */
    public static NewSettingsDialog invokeTemporaryProject(final Project project, final String[] suppressedParamSets,
                                                           final String componentClassName, final String matlabFunction, 
                                                           final Object ... evalArgs) {
        NewSettingsDialog dialog = sOpenDialogs.get(project);
        if (dialog == null) {
            ProjectComponent panel = null;
            if (componentClassName != null && componentClassName.length() > 0) {
                try {
                    // The named class must be a ProjectComponent with a public constructor taking
                    // a Configuration. Any reflection or constructor failure is rethrown as
                    // IllegalStateException.
                    panel = (ProjectComponent) Class.forName(componentClassName).
                        getConstructor(Configuration.class).newInstance(project.getConfiguration());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            dialog = new NewSettingsDialog(project, panel, suppressedParamSets);
            sOpenDialogs.put(project, dialog);

            // The MATLAB function runs through the close callbacks with evalArgs as its arguments,
            // so it fires once, when the window closes.
            if (matlabFunction != null) {
                dialog.addCloseCallback(new Runnable() {
                        public void run() {
                            final Matlab matlab = new Matlab();
                            matlab.fevalConsoleOutput(matlabFunction, evalArgs);
                        }
                    });
            }

            // The check reads the target's window title, but the value set on the frame comes from
            // the configuration.
            if (project.getConfiguration().getTarget().getProjectWindowTitle() != null) {
                final String localizedTitle = project.getConfiguration().getProjectWindowTitle();
                dialog.fFrame.setTitle(localizedTitle);
            }
        }

        dialog.show();
        return dialog;
    }

    /**
     * Create a new NewSettingsDialog for the specified project.
     *
     * @param project The project to display settings for.
     * @param extraPanel The project component to embed at the bottom of the dialog.
     * @param suppressedParamSets The set of param sets to hide in the UI.
     */
    private NewSettingsDialog(final Project project, final ProjectComponent extraPanel,
                              final String[] suppressedParamSets) {
        fProject = project;
        fExtraPanel = extraPanel;
        fPanels = new ArrayList<ParamSetPanel>();
        fChangeListeners = new MulticastChangeListener();
        
        fMainArea = new MainArea();
        
        fCloseCallbacks = new LinkedList<Runnable>();
        
        // Copied into a set so the membership checks in buildNavigationBar and updateNavigationBar
        // are cheap; null means nothing is suppressed.
        fSuppressedParamSets = new HashSet<String>();
        if (suppressedParamSets != null) {
            fSuppressedParamSets.addAll(Arrays.asList(suppressedParamSets));
        }

        if (PlatformInfo.isMacintosh()) {
          fMainArea.setBackground(MAC_BACKGROUND_COLOR);
          fMainArea.setOpaque(true);
        }

        fComponentParamSets = new HashMap<Component, ParamSet>();
        
        // A size-property change only recomputes the window size. A visibility change rebuilds the
        // pages and the table through updateNavigationBar. Other property changes are ignored.
        fPropertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals(PROJECT_SETTINGS_DIALOG_HEIGHT_PROPERTY)
                    || event.getPropertyName().equals(PROJECT_SETTINGS_DIALOG_WIDTH_PROPERTY)) {
                    autoResizeDialog();
                } else if (Configuration.isParamSetVisibilityChange(event)) {
                    updateNavigationBar();
                }
            }
        };
        
        fFocusListener = new WindowFocusListener() {
                public void windowGainedFocus(final WindowEvent event) {
                    // Makes this dialog the target of invokeAndSelect while its frame has focus.
                    sActiveDialog = NewSettingsDialog.this;
                }
                public void windowLostFocus(final WindowEvent event) {
                    if (sActiveDialog == NewSettingsDialog.this) {
                        sActiveDialog = null;
                    }
                }
            };

        fFrame = new MJFrame();
        fFrame.setName("settings.dialog");
        fFrame.setTitle(BuiltInResources.getString("projectsettings.title"));
        fFrame.addWindowFocusListener(fFocusListener);
        
        // Must be assigned before buildNavigationBar runs below, because page building reads the
        // target and its visibility from it.
        fConfiguration = fProject.getConfiguration();

        // Runs when the user picks a page. A table edit in progress is stopped first so its value
        // is not lost when the table is swapped out of view.
        fNavigationBar = new NavigationBar(new ParameterRunnable<Component>() {
                    public void run(final Component c) {
                        // Stop any in-progress table edit before switching pages.
                        if (fAllSettingsTable != null) {
                            fAllSettingsTable.stopEditing(PlatformInfo.isMacintosh());
                        }
                    	select(c);
                    }
                });
        
        fSearchTextField = new SearchTextField("");
        fSearchTextField.getComponent().setName("settings.search.field");
        fSearchTextField.setPromptText(BuiltInResources.getString("settings.search.prompt"));
        
        // Called only after fSearchTextField exists, because the all-settings panel built here
        // places that field above the table.
        buildNavigationBar();
        
        fSearchListener = new SearchTextField.Listener() {
                public void search(String searchText) {}
                public void searchTextChanged(String searchText) {
                    // Uses the field fAllSettingsTable rather than a captured table, so searching
                    // still works after updateAllSettings has replaced the table. search and
                    // searchCleared do nothing; only text changes filter the table.
                    fAllSettingsTable.stopEditing(PlatformInfo.isMacintosh());
                    fAllSettingsTable.setSearchText(searchText);
                    fAllSettingsTable.getComponent().revalidate();
                    fAllSettingsTable.getComponent().repaint();
                }
                public void searchCleared() {}
            };
        fSearchTextField.addSearchTextFieldListener(fSearchListener);
        
        final MJButton close = new MJButton(BuiltInResources.getString("button.close"));
        close.setName("settings.close");
        close.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Stops any table edit before closing so the edited value is committed first.
                    fAllSettingsTable.stopEditing(false);
                    close();
                }
            });

        fHelpButton = new MJHelpButton();
        fHelpButton.setName("settings.help");
        fHelpButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final Target target = fConfiguration.getTarget();
                    final String helpMap = PluginManager.resolveHelpMapPath(target.getHelpMapPath());
                    // The param set's own topic key wins. When it is missing or evaluates to null,
                    // a target-defined Converter class (constructed with the Configuration) turns
                    // fCurrentParamSet into a key; that param set may be null on the all-settings
                    // page.
                    String helpTopicKey = null;
                    if (fCurrentParamSet != null) {
                        helpTopicKey = fConfiguration.evaluateString(fCurrentParamSet.getHelpTopicKey());
                    }
                    if (helpTopicKey == null && target.getSettingsHelpKeyGeneratorClassName() != null) {
                        try {
                            final Converter translator = (Converter) Class.forName(
                                    target.getSettingsHelpKeyGeneratorClassName()).getConstructor(
                                    Configuration.class).newInstance(fConfiguration);
                            helpTopicKey = (String) translator.convert(fCurrentParamSet);
                        } catch (Exception ex) {
                            throw new IllegalStateException(ex);
                        }
                    }
                    MLHelpServices.cshDisplayTopic(fFrame, helpMap, helpTopicKey);
                }
            });

        // On Mac the bar holds only the help button, right-aligned; the close button is created
        // but not added. Elsewhere a standard close-and-help bar is used.
        if (PlatformInfo.isMacintosh()) {
          fHelpButton.putClientProperty("JButton.buttonType", "help");

          fButtons = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
          fButtons.setBackground(MAC_BACKGROUND_COLOR);
          fButtons.setOpaque(true);
          fButtons.add(fHelpButton);
        } else {
          fButtons = ButtonBarFactory.buildCloseHelpBar(close, fHelpButton);
        }

        if (PlatformInfo.isMacintosh()) {
          fFrame.add(fNavigationBar.getComponent(), BorderLayout.NORTH);
          fFrame.add(integrateExtraPanel(fMainArea, fExtraPanel), BorderLayout.CENTER);
          fFrame.add(fButtons, BorderLayout.SOUTH);
        } else {
          // Columns are a 3dlu margin, a growing content column and a 3dlu margin. Rows are the
          // navigation bar, the growing main area, a gap, the buttons and a bottom gap. The
          // buttons sit inside the margins; the other rows span all three columns.
          final CellConstraints cc = new CellConstraints();
          fFrame.setLayout(new FormLayout("3dlu, fill:d:grow, 3dlu",
                    "fill:p, fill:d:grow, 3dlu, fill:d, 3dlu"));
          fFrame.add(fNavigationBar.getComponent(), cc.xyw(1, 1, 3));
          fFrame.add(integrateExtraPanel(fMainArea, fExtraPanel), cc.xyw(1, 2, 3));
          fFrame.add(fButtons, cc.xy(2, 4));
        }

        // close() only disposes the frame, which fires windowClosed and not windowClosing.
        // windowClosed therefore runs this teardown when fDisposed is still false. The teardown
        // ends with fFrame.dispose(), whose windowClosed then finds fDisposed set and stops.
        fFrame.addWindowListener(new WindowAdapter() {
                public void windowClosing(final WindowEvent e) {
                    // Set first so the windowClosed event raised by the dispose call at the end of
                    // this method does not rerun the teardown.
                    fDisposed = true;

                    sOpenDialogs.remove(fProject);

                    fFrame.removeWindowFocusListener(fFocusListener);
                    
                    for (ParamSetPanel panel : fPanels) {
                        panel.dispose();
                    }
                    
                    fPanels.clear();
                    
                    if (fExtraPanel != null) {
                        fExtraPanel.dispose();
                    }
                    
                    fNavigationBar.dispose();
                    
                    fComponentParamSets.clear();
                    
                    fConfiguration.removePropertyChangeListener(fPropertyChangeListener);
                    
                    fAllSettingsTable.dispose();
                    
                    // Callbacks run after the panels and the table are disposed and the
                    // configuration listener is removed, so they no longer see changes reflected
                    // in the UI.
                    for (Runnable r : fCloseCallbacks) {
                        r.run();
                    }
                    
                    fCloseCallbacks.clear();
                    
                    fSearchTextField.removeSearchTextFieldListener(fSearchListener);
                    
                    // Make sure a focused spinner commits its pending edit
                    Component c = fFrame.getFocusOwner();
                    // A spinner's editor is a JFormattedTextField inside JSpinner.DefaultEditor.
                    // Committing it keeps a value typed but not yet confirmed; a value that fails
                    // to parse is dropped.
                    if (c != null && c instanceof JFormattedTextField) {
                        if (c.getParent() != null && c.getParent() instanceof JSpinner.DefaultEditor) {
                            final JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) c.getParent();
                            try {
                                editor.commitEdit();
                            } catch (ParseException ex) {
                                // It's ok: we will ignore this error.
                            }
                        }
                    }
                    
                    if (sActiveDialog == NewSettingsDialog.this) {
                        sActiveDialog = null;
                    }
                    
                    fSelectedComponent = null;
                    
                    fFrame.dispose();
                }

                public void windowClosed(final WindowEvent e) {
                    if (!fDisposed) {
                        windowClosing(e);
                    }
                }

                public void windowActivated(final WindowEvent e) {
                    fFrame.repaint();
                }

                public void windowDeactivated(final WindowEvent e) {
                    fFrame.repaint(); 
                }
            });

        // Attached only after the pages are built; windowClosing removes it again.
        fConfiguration.addPropertyChangeListener(fPropertyChangeListener);

        autoResizeDialog();
        
        // The window is centred on the MATLAB desktop's main frame before it is shown.
        fFrame.setLocationRelativeTo(MatlabDesktopServices.getDesktop().getMainFrame());
        fFrame.setVisible(true);
    }

    /**
     * Full cleanup happens through windowClosed, because the frame's dispose does not fire
     * windowClosing.
     */
    public void close() {
        fFrame.removeWindowFocusListener(fFocusListener);
        fFrame.dispose();
    }

    /**
     * Close the dialog for the specified project.
     *
     * @param project The project whose dialog to close.
     */
    public static void close(final Project project) {
        // The registry entry is also removed here, because the dialog may not be registered again
        // before its window events run; a second removal of the same key is harmless.
        NewSettingsDialog dialog = sOpenDialogs.get(project);
        if (dialog != null) {
            dialog.close();
            sOpenDialogs.remove(project);
        }
    }

    /**
     * Display this dialog.
     */
    public void show() {
        fFrame.show();
    }

    /**
     * Returns peer unchanged when there is no extra component. Otherwise both go into a container
     * with a null layout, and doLayout places them by hand.
     */
    private static Component integrateExtraPanel(final Component peer, final ProjectComponent extra) {
        if (extra == null) {
            return peer;
        }

        final MJPanel container = new MJPanel() {
                // The extra component takes its preferred height at the bottom, and peer fills the
                // rest less one pixel. Example: height 500 and extra height 60 give peer 0 to 439,
                // the separator at y 439, and extra from 440 to 499.
                public void doLayout() {
                    super.doLayout();
                    Dimension size = extra.getComponent().getPreferredSize();
                    peer.setBounds(0, 0, getWidth(), getHeight() - size.height - 1);
                    extra.getComponent().setBounds(0, getHeight() - size.height, getWidth(), size.height);
                }

                public void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    
                    Dimension size = extra.getComponent().getPreferredSize();
                    // Draws the gray separator in the one-pixel gap that doLayout leaves between
                    // the two components.
                    g.setColor(new Color(175, 175, 175));
                    g.drawLine(0, getHeight() - size.height - 1, getWidth(), getHeight() - size.height - 1);
                }
            };

        container.setLayout(null);
        
        if (PlatformInfo.isMacintosh()) {
          container.setBackground(MAC_BACKGROUND_COLOR);
          container.setOpaque(true);
        }

        container.add(peer);
        container.add(extra.getComponent());

        return container;
    }

    /**
     * fCurrentParamSet is looked up with the raw component, before any wrapping, because
     * fComponentParamSets is keyed by it.
     */
    private void select(final Component c) {
        final Component previous = fSelectedComponent;
        fCurrentParamSet = fComponentParamSets.get(c);
        
        // Page panels get a fresh scroll pane on each selection. Components that are already
        // scroll panes, and the all-settings panel, whose table handles its own scrolling, are
        // added as they are.
        if (!(c instanceof JScrollPane) && !c.equals(fTablePanel)) {
            final MJScrollPane sp = new MJScrollPane(c);
            sp.getVerticalScrollBar().setUnitIncrement(GuiDefaults.getReasonableScrollingUnit());
            fSelectedComponent = sp;
        } else {
            fSelectedComponent = c;
        }
        
        // Listeners fire before the swap in fMainArea, but getSelectedComponent already returns
        // the new component, scroll-pane wrapped where applicable.
        fChangeListeners.stateChanged(new ChangeEvent(NewSettingsDialog.this));
        
        if (previous != null) {
            // Only the previous component is removed, so the BorderLayout centre holds one page at
            // a time.
            fMainArea.remove(previous);
        }

        fMainArea.add(fSelectedComponent, BorderLayout.CENTER);
        fMainArea.revalidate();
        fMainArea.repaint();
    }

    /**
     * Runs on the event dispatch thread, so property listeners on other threads can call it.
     */
    private void autoResizeDialog() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    final Dimension navSize = fNavigationBar.getComponent().getPreferredSize();
                    // Width is the widest panel plus padding (16 on Linux, 10 elsewhere, scaled),
                    // the stored width or the navigation bar width, whichever is largest. Example
                    // at scale 1: panels 600 give 610; stored 500 and bar 700 give 700.
                    int dialogWidth = (int) Math.max(fMaxPreferredWidth + ResolutionUtils.scaleSize(USE_ENHANCED_SPACING ? 16 : 10),
                                                     Math.max(fConfiguration.getSettingsDialogWidth(), navSize.getWidth()));
                    // Height is the stored height or bar plus tallest panel plus buttons,
                    // whichever is larger.
                    int dialogHeight = (int) Math.max(fConfiguration.getSettingsDialogHeight(), navSize.getHeight() +
                                                      fMaxPreferredHeight + fButtons.getPreferredSize().getHeight());
                    if (fExtraPanel != null) {
                        // An extra panel adds its own height plus a scaled gap of 5 on Mac or 20
                        // elsewhere.
                        dialogHeight += fExtraPanel.getComponent().getPreferredSize().getHeight() + 
                            (PlatformInfo.isMacintosh() ? ResolutionUtils.scaleSize(5) : ResolutionUtils.scaleSize(20));
                    }
                    final Dimension size = new Dimension(dialogWidth, dialogHeight);
                    fFrame.getContentPane().setPreferredSize(size);
                    fFrame.pack();

                    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                    final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(
                                          fFrame.getGraphicsConfiguration() != null ? 
                                          fFrame.getGraphicsConfiguration() :
                                          GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
                                          getDefaultConfiguration());
                    // The minimum size is the packed size capped to the usable screen area.
                    // Example: a packed height of 1200 on a 1080-pixel screen with a 40-pixel
                    // inset gives a minimum height of 1040.
                    Dimension minSize = fFrame.getSize();
                    minSize.setSize(Math.min(minSize.width, screenSize.width - insets.left - insets.right),
                                    Math.min(minSize.height, screenSize.height - insets.top - insets.bottom));
                    fFrame.setMinimumSize(minSize);
                }
            });
    }

    /**
     * Only callbacks added before the window closes are run, because windowClosing runs the list
     * once and then clears it.
     */
    public void addCloseCallback(final Runnable r) {
        fCloseCallbacks.add(r);
    }
    
    /**
     * Every visible, unsuppressed param set goes into the table's list, but only those with an
     * icon get their own page and panel. The all-settings page is added after all of them.
     */
    private List<ParamSet> buildNavigationBar() {
        final List<ParamSet> paramSets = new ArrayList<ParamSet>();
        for (final ParamSet paramSet : fConfiguration.getTarget().getParamSets()) {
            if (!fSuppressedParamSets.contains(paramSet.getKey()) && fConfiguration.isParamSetVisible(paramSet.getKey())) {
                paramSets.add(paramSet);
                if (paramSet.getIcon() != null) {
                    final ParamSetPanel panel = new ParamSetPanel(fProject, paramSet, false, false);
                    fPanels.add(panel);
                    final Component component = panel.getComponent();
                    final Dimension size = component.getPreferredSize();
                    fMaxPreferredWidth = (int) Math.max(fMaxPreferredWidth, size.getWidth());
                    fMaxPreferredHeight = (int) Math.max(fMaxPreferredHeight, size.getHeight());
                    fComponentParamSets.put(component, paramSet);
                    fNavigationBar.addElement(-1, paramSet.getKey(), paramSet.getName(),
                            IconUtils.scaleForDPI(paramSet.getIcon()), component);
                }
            }
        }
        
        NameColumn nameCol = new NameColumn();
        ValueColumn valueCol = new ValueColumn(fConfiguration);
        CellConstraints cc = new CellConstraints();
                
        // The table covers all listed param sets, including those without an icon that have no
        // page of their own.
        fAllSettingsTable = SettingsTableUtils.createTable(fProject, 
            paramSets, Arrays.<AbstractPropertyTableColumn<Param>>asList(nameCol, valueCol));
        fAllSettingsTable.getComponent().setName("settings.table");
        fTablePanel = new MJPanel(new FormLayout("3dlu, fill:d:grow, 3dlu", "3dlu, fill:d, 3dlu, fill:d:grow"));
        fTablePanel.setOpaque(false);
        fTablePanel.add(fAllSettingsTable.getComponent(), cc.xyw(1, 4, 3));
        fTablePanel.add(fSearchTextField.getComponent(), cc.xy(2, 2));
        
        fNavigationBar.addElement(-1, "settings.all", BuiltInResources.getString("settings.all"),
            IconUtils.scaleForDPI(new ImageIcon(getClass().getResource("/com/mathworks/project/impl/resources/all_settings.png"))),
            fTablePanel);
        
        return (paramSets);
    }
    
    /**
     * Matches by param-set key. A new panel is inserted at panelIndex so fPanels keeps the
     * target's order; an existing panel is returned wherever it sits.
     */
    private ParamSetPanel findOrCreatePanel(final ParamSet paramSet, final int panelIndex) {
        for (ParamSetPanel panel : fPanels) {
            if (panel.getParamSet().getKey().equals(paramSet.getKey())) {
                return (panel);
            }
        }
        
        final ParamSetPanel newPanel = new ParamSetPanel(fProject, paramSet, false, false);
        fPanels.add(panelIndex, newPanel);
        return (newPanel);
    }
    
    /**
     * Returns true only if a panel with the key existed. updateNavigationBar relies on this to
     * queue a page removal only for param sets that actually had a page.
     */
    private boolean removePanel(final ParamSet paramSet) {
        Iterator<ParamSetPanel> itr = fPanels.iterator();
        while (itr.hasNext()) {
            ParamSetPanel panel = itr.next();
            if (panel.getParamSet().getKey().equals(paramSet.getKey())) {
                itr.remove();
                panel.dispose();
                fComponentParamSets.remove(panel.getComponent());
                return (true);
            }
        }
        
        return (false);
    }
    
    /**
     * Rebuilds the pages after visibility changes. It queues add and remove jobs for the
     * navigation bar instead of calling it directly, and hands them to change together with a
     * resize to run afterwards.
     */
    private void updateNavigationBar() {
        fMaxPreferredWidth = fMaxPreferredHeight = 0;
        final List<Runnable> jobs = new LinkedList<Runnable>();
        final List<ParamSet> paramSets = new ArrayList<ParamSet>();
        
        // Counts only visible, unsuppressed param sets with an icon, so it is the page position
        // each one should take.
        int panelIndex = 0;
        
        for (final ParamSet paramSet : fConfiguration.getTarget().getParamSets()) {
            if (!fSuppressedParamSets.contains(paramSet.getKey()) && 
                fConfiguration.isParamSetVisible(paramSet.getKey())) {
                paramSets.add(paramSet);
                if (paramSet.getIcon() != null) {
                    // Example: A is shown, B becomes hidden and C becomes visible, all with icons.
                    // A keeps index 0, B gets a removal job, and C is created at index 1 with an
                    // addElement job for index 1.
                    final Component component = findOrCreatePanel(paramSet, panelIndex).getComponent();
                    final Dimension size = component.getPreferredSize();
                    fMaxPreferredWidth = (int) Math.max(fMaxPreferredWidth, size.getWidth());
                    fMaxPreferredHeight = (int) Math.max(fMaxPreferredHeight, size.getHeight());
                    final int index = panelIndex;
                    
                    // Components that already have a page only update the size maxima and the
                    // index; a new page is queued for new ones only.
                    if (!fComponentParamSets.containsKey(component)) {
                        fComponentParamSets.put(component, paramSet);
                        jobs.add(new Runnable() {
                                public void run() {
                                    fNavigationBar.addElement(index, paramSet.getKey(), paramSet.getName(),
                                        IconUtils.scaleForDPI(paramSet.getIcon()), component);
                                }
                            });
                    }
                    
                    ++panelIndex;
                }
            } else if (removePanel(paramSet)) {
                jobs.add(new Runnable() {
                        public void run() {
                            fNavigationBar.removeElement(paramSet.getKey());
                        }
                    });
            }
        }
        
        updateAllSettings(paramSets);
        // Needed because updateAllSettings has just built a new fTablePanel, and the navigation
        // bar still holds the old one.
        fNavigationBar.replaceElement("settings.all", fTablePanel);
        
        fNavigationBar.change(jobs, new Runnable() { public void run() { autoResizeDialog(); } });
    }
    
    /**
     * The search text and selected row are read from the old table before it is replaced, so the
     * user's filter and position carry over to the new one.
     */
    private void updateAllSettings(final List<ParamSet> paramSets) {
        int selectedIndex = 0;
        String searchText = null;
        
        if (fAllSettingsTable != null) {
            fAllSettingsTable.dispose();
            searchText = fAllSettingsTable.getModel().getSearchText();
            selectedIndex = fAllSettingsTable.getSelectionModel().getSelectedRow();
        }
        
        final NameColumn nameCol = new NameColumn();
        final ValueColumn valueCol = new ValueColumn(fConfiguration);
        final CellConstraints cc = new CellConstraints();
                
        fAllSettingsTable = SettingsTableUtils.createTable(fProject, paramSets, 
            Arrays.<AbstractPropertyTableColumn<Param>>asList(nameCol, valueCol));
        fAllSettingsTable.getComponent().setName("settings.table");
        fTablePanel = new MJPanel(new FormLayout("3dlu, fill:d:grow, 3dlu", "3dlu, fill:d, 3dlu, fill:d:grow"));
        fTablePanel.setOpaque(false);
        // Adding the search field to the new panel takes it out of the old one, since a Swing
        // component has only one parent.
        fTablePanel.add(fAllSettingsTable.getComponent(), cc.xyw(1, 4, 3));
        fTablePanel.add(fSearchTextField.getComponent(), cc.xy(2, 2));
        
        if (searchText != null) {
            fAllSettingsTable.getModel().setSearchText(searchText);
        }
        // The old row is scrolled to only while that index still exists in the rebuilt table,
        // which may now have fewer rows.
        if (selectedIndex < fAllSettingsTable.getModel().getRowCount()) {
            fAllSettingsTable.scrollRowToVisible(selectedIndex);
        }
    }
    
    /**
     * Presents the dialog's page area as a SettingsTabbedPane. The selection and change listeners
     * it exposes are the dialog's own fSelectedComponent and fChangeListeners, which select
     * updates.
     */
    private class MainArea extends MJPanel implements SettingsTabbedPane {
        MainArea() {
            super(new BorderLayout());
        }
        
        public Component getSelectedComponent() {
            return fSelectedComponent;
        }
        
        public void addTabChangeListener(final ChangeListener listener) {
            fChangeListeners.addChangeListener(listener);
        }
        
        public void removeTabChangeListener(final ChangeListener listener) {
            fChangeListeners.removeChangeListener(listener);
        }
    }
}
