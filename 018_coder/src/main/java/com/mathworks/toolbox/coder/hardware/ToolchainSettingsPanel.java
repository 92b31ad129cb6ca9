/*
 * Builds a Swing panel for choosing a toolchain and a build configuration, showing validation
 * status for each choice, and viewing or editing per-tool option values that are stored in the
 * configuration as XML. A change to either param reaches a property listener, which adjusts the
 * other param where needed and requests a warning-label refresh. That refresh calls MATLAB, then
 * requests the build-configuration refresh, whose reply decides whether a show/hide link, a
 * read-only report or an editable table appears. Every Swing change caused by a MATLAB reply is
 * posted to the event dispatch thread. The editable table layers user overrides in fUserOptions
 * over defaults fetched from MATLAB, and each edit rewrites the merged set into the options param.
 * Static helpers load, copy and flatten that XML, and a static list tracks live instances until
 * dispose.
 */
package com.mathworks.toolbox.coder.hardware;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableContextMenuCustomizer;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The constructor registers each instance in sInstances and sLastInstance. Call dispose to drop
 * both references, dispose the binder and detach the configuration listener.
 */
public class ToolchainSettingsPanel implements ProjectComponent {
    
    
    /* =======================================================================*
     * Class constants
     * =======================================================================*/
    
    private static final List<ToolchainSettingsPanel> sInstances = new LinkedList<>();
    /**
     * Special Toolchain value for auto-location. The listener compares param values to it with
     * equals, so it must match the stored value character for character.
     */
    private static final String OPTION_TOOLCHAIN_AUTO_LOCATE = "Automatically locate an installed toolchain";
    /**
     * Build Configuration value under which a concrete toolchain is needed. Picking it while
     * auto-location is active swaps in the located toolchain name.
     */
    private static final String OPTION_BUILD_CONFIG_SPECIFY = "Specify";
    /**
     * Build Configuration value the listener sets when the toolchain goes back to auto-location
     * while Specify is selected.
     */
    private static final String OPTION_BUILD_CONFIG_DEFAULT = "Faster Builds";
    /**
     * Param holding the options XML: an options root with option children carrying key, value and
     * modified attributes. saveOptions and copyOptions write it, and loadOptions reads it.
     */
    private static final String OPTIONS_PARAM_KEY = "param.CustomToolchainOptions";
    
    /** Maximum preferred width for the options table */
    private static final int MAX_TABLE_PREF_WIDTH = 500;
    
    /** The most recently created instance; set to null by dispose */
    private static ToolchainSettingsPanel sLastInstance;
    
    
    /* =======================================================================*
     * Instance members
     * =======================================================================*/
    
    /** The panel container for the panel contents */
    private final MJPanel fContent;
    
    /** The model configuration */
    private final Configuration fConfiguration;
    
    /** The binder that creates and manages the param inputs */
    private final ParamWidgetBinder fBinder;
    
    /** The param for the Toolchain pulldown */
    private final Param fToolchainParam;
    
    /** The param for the Build Configuration pulldown */
    private final Param fBuildConfigurationParam;
    
    /** The toolchain found by auto-location */
    private String fAutoLocatedToolchain;
    
    /** An event handler that is called when the values in the configuration model change
     * to update the warning labels in the dialog.*/
    private final PropertyChangeListener fConfigurationListener;
    
    /** A request filter to manage updates to the warning labels in the dialog */
    private final RequestFilter fUpdateWarningLabels;
    
    /** A label to describe the currently selected toolchain */
    private final MJLabel fToolchainDescriptionLabel;
    
    /** A label to describe the currently selected build configuration */
    private final MJLabel fBuildConfigurationDescriptionLabel;
    
    /** A label to show an icon and tooltip describing problems with the specified toolchain */
    private final MJLabel fToolchainWarningLabel;
    
    /** A label to show an icon and tooltip describing problems with the specified build configuration */
    private final MJLabel fBuildConfigurationWarningLabel;
    
    /** The button to validate a specified toolchain */
    private final MJButton fValidateButton;
    
    /** The link to show the toolchain options table */
    private final HyperlinkTextLabel fShowSettingsLink;
    
    /** The link used to remove the options table from view */
    private final HyperlinkTextLabel fHideSettingsLink;
    
    /** A label to describe the contents of the table */
    private final MJLabel fTableLabel;
    
    /** The panel to contain the table label and table */
    private final MJPanel fTableWrapper;
    
    /** Padding */
    private final MJPanel fPadding;
    
    /** A container for the show/hide settings links */
    private final MJPanel fLinkContainer;
    
    /** A request filter to manage updates to the build configuration input */
    private final RequestFilter fUpdateBuildConfigurationInput;
    
    /** A set of constraints to manage the Grid Bag Layout of the dialog contents */
    private final GridBagConstraints fConstraints;
    
    /** User-specified custom options that override the default values */
    private final Map<String,String> fUserOptions;
    
    /** True when the table panel should include a scroller; false when all rows are shown */
    private final boolean fUseScrollPane;
    
    /** The root component of the panel */
    private MJPanel fComponent;
    
    /** The default option values for the specified build configuration */
    private Map<String,String> fDefaultOptions;
    
    /** The currently-displayed table */
    private PropertyTable<String> fTable;
    
    /** True if the read-only table is currently being displayed. */
    private boolean fShowingReadOnlyTable;
    
    
    
    
    /* =======================================================================*
     * Constructor
     * =======================================================================*/
    
    /**
     * Compose the input panel for the "Custom toolchain options" dialog
     * @param configuration the model configuration
     */
    public ToolchainSettingsPanel(Configuration configuration) {
        // Passing true leaves the table's own scrolling support on; showTable only turns it off
        // when this flag is false.
        this(configuration, true);
    }
    
    /**
     * Registers the instance before building anything and reloads saved overrides. It then lays
     * out a grid with two rows per param: label, pulldown, warning icon, and button or link.
     * Finally it hooks the configuration listener and the Validate button, and requests the first
     * refresh so the status labels fill in without user action.
     */
    public ToolchainSettingsPanel(Configuration configuration, final boolean useScrollPane) {
        
        fConfiguration = configuration;
        fUseScrollPane = useScrollPane;
        // Each new panel replaces the previous one as getInstance's answer, even while the older
        // panel is still showing.
        sLastInstance = this;
        sInstances.add(this);
        
        // Initialization
        fComponent = new MJPanel();
        fComponent.setOpaque(false);
        // fContent and fComponent name the same panel; the table and padding code works through
        // fContent.
        fContent = fComponent;
        fUserOptions = new HashMap<>();
        
        // Retrieve any user options that have been specified in the configuration
        loadOptions(fConfiguration, fUserOptions, true);
        
        // Create the inputs
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), false);
        // Both params must exist on the target, because their keys are read by the listener, the
        // MATLAB calls and every accessor below.
        fToolchainParam = fConfiguration.getTarget().getParam("param.Toolchain");
        fBuildConfigurationParam = fConfiguration.getTarget().getParam("param.BuildConfiguration");
        
        fTableLabel = new MJLabel();
        
        fTableWrapper = new MJPanel();
        fTableWrapper.setOpaque(false);
        
        // These widgets belong to fBinder, which dispose releases.
        Component toolchain = fBinder.createAndRegister(fToolchainParam);
        Component buildConfiguration = fBinder.createAndRegister(fBuildConfigurationParam.stripMoreInfoCallback());
        
        // Layout with GridBagLayout
        fComponent.setLayout(new GridBagLayout());
        fConstraints = new GridBagConstraints();
        fConstraints.gridx = 0;
        fConstraints.gridy = 0;
        fConstraints.fill = GridBagConstraints.NONE;
        
        fToolchainDescriptionLabel = new MJLabel();
        fToolchainDescriptionLabel.setName("param.Toolchain.descriptionLabel");
        
        // Requests three outputs for the current toolchain and build configuration. result[0] and
        // result[1] decorate the Build Configuration pulldown, and result[2] chooses between the
        // link views and the editable options table.
        fUpdateBuildConfigurationInput = new RequestFilter(new Runnable() {public void run() {
            final Matlab matlab = new Matlab();
            final String[] args = new String[] {"coder.make.internal.guicallback.buildConfigPulldown",
                    fConfiguration.getParamAsString(fToolchainParam.getKey()),
                    fConfiguration.getParamAsString(fBuildConfigurationParam.getKey())};
            final CompletionObserver observer = new CompletionObserver() {
                public void completed(int id, Object o) {
                    // A nonzero execution status leaves the labels, links and table as they were,
                    // and nothing retries the call.
                    if (Matlab.getExecutionStatus(id) == 0) {
                        Object[] result = (Object[]) o;
                        updateDropdownDecorations(result,
                                fBuildConfigurationWarningLabel, fBuildConfigurationDescriptionLabel);
                        // result[2] arrives as a boolean array and only its first element is used.
                        // False means a custom toolchain needs the editable table.
                        final boolean normal = ((boolean[]) result[2])[0];
                        updateBuildConfigurationInput(normal);
                    }
                }
            };
            matlab.fevalConsoleOutput("emlcprivate", args, 3, observer);
        }}, 100);
        
        fBuildConfigurationDescriptionLabel = new MJLabel();
        fToolchainWarningLabel = new MJLabel();
        fBuildConfigurationWarningLabel = new MJLabel();
        fValidateButton = new MJButton(CoderResources.getString("toolchain.validate"));
        
        // The href is empty because the handler ignores the link text; a click only starts the
        // read-only fetch.
        fShowSettingsLink = new HyperlinkTextLabel(
                "<a href=\"\">" + CoderResources.getString("toolchain.showSettings") + "</a>",
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String s) {
                        prepareAndShowReadOnlyTable();
                    }
                });
        
        fHideSettingsLink = new HyperlinkTextLabel(
                "<a href=\"\">" + CoderResources.getString("toolchain.hideSettings") + "</a>",
                new HyperlinkTextLabel.HyperlinkHandler() {
                    public void processHyperlink(String s) {
                        // The flag is cleared so that a later updateBuildConfigurationInput takes
                        // the link-only path instead of reopening the report.
                        fShowingReadOnlyTable = false;
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fShowSettingsLink.getComponent());
                        fLinkContainer.revalidate();
                        fLinkContainer.repaint();
                        removeTable();
                    }
                });
        
        // Row 0 layout: label in column 0, toolchain pulldown in column 1 (stretching
        // horizontally), warning icon in column 2, Validate button in column 3.
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.insets = new Insets(3, 3, 3, 3);
        // Labels get a trailing colon on every platform except macOS.
        fComponent.add(new MJLabel(fToolchainParam.getName() +
                (PlatformInfo.isMacintosh() ? "" : ":")), fConstraints);
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.gridx++;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The smaller bottom inset pulls the description row one pixel closer to the pulldown; the
        // inset is restored to 3 right after.
        fConstraints.insets.bottom = 2;
        fComponent.add(toolchain, fConstraints);
        fConstraints.insets.bottom = 3;
        fConstraints.fill = GridBagConstraints.NONE;
        fConstraints.gridx++;
        fComponent.add(fToolchainWarningLabel, fConstraints);
        fConstraints.gridx++;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fComponent.add(fValidateButton, fConstraints);
        fConstraints.fill = GridBagConstraints.NONE;
        fConstraints.gridy++;
        // From column 3, subtracting 2 puts the description in column 1 of row 1, directly under
        // the pulldown, with no top inset.
        fConstraints.gridx -= 2;
        fConstraints.insets.top = 0;
        fComponent.add(fToolchainDescriptionLabel, fConstraints);
        fConstraints.insets.top = 3;
        fConstraints.gridy++;
        // Moving from column 1 back to column 0 starts row 2 for the Build Configuration label.
        fConstraints.gridx--;
        
        // Zero gaps keep the row steady when handlers swap the show link, the hide link, or
        // nothing into this container.
        fLinkContainer = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fLinkContainer.setOpaque(false);
        
        fComponent.add(new MJLabel(fBuildConfigurationParam.getName() +
                (PlatformInfo.isMacintosh() ? "" : ":")), fConstraints);
        fConstraints.anchor = GridBagConstraints.WEST;
        fConstraints.gridx++;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fConstraints.insets.bottom = 2;
        fComponent.add(buildConfiguration, fConstraints);
        fConstraints.insets.bottom = 3;
        fConstraints.fill = GridBagConstraints.NONE;
        fConstraints.gridx++;
        fComponent.add(fBuildConfigurationWarningLabel, fConstraints);
        fConstraints.gridx++;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Column 3 of row 2 holds the link container, in the slot the Validate button takes in row
        // 0.
        fComponent.add(fLinkContainer, fConstraints);
        fConstraints.fill = GridBagConstraints.NONE;
        
        fConstraints.gridy++;
        // Column 1 of row 3 holds the build configuration description, mirroring row 1.
        fConstraints.gridx -= 2;
        fConstraints.insets.top = 0;
        fComponent.add(fBuildConfigurationDescriptionLabel, fConstraints);
        fConstraints.insets.top = 3;
        
        fPadding = new MJPanel();
        fPadding.setOpaque(false);
        // addPadding moves to row 4 and adds a spanning filler there. The extra increment below
        // leaves gridy at 5, where the first table goes.
        addPadding();
        fConstraints.gridy++;
        
        fComponent.setBorder(new EmptyBorder(9, 12, 9, 12));
        
        // Prepare the update filter for validation messages
        fUpdateWarningLabels = new RequestFilter(new Runnable() {public void run() {
            doWarningLabelUpdate();
        }});
        
        // Listen for changes to the model to trigger an update to validation messages
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Only the two pulldown params matter here; changes to other params, including the
                // options param written by saveOptions, are ignored.
                if (event.getPropertyName().equals(fToolchainParam.getKey())
                        || event.getPropertyName().equals(fBuildConfigurationParam.getKey())) {
                    
                    // Both branches call equals on the new value, so these params must not be set
                    // to null while a panel listens. Example: with the toolchain on auto-location
                    // and name T stored by the last refresh, choosing Specify calls
                    // setToolchain(T). If that change comes back through this listener, it takes
                    // the toolchain branch, clears fUserOptions and requests another refresh.
                    if (event.getPropertyName().equals(fBuildConfigurationParam.getKey()) &&
                            getToolchain().equals(OPTION_TOOLCHAIN_AUTO_LOCATE) &&
                            event.getNewValue().equals(OPTION_BUILD_CONFIG_SPECIFY) &&
                            (fAutoLocatedToolchain != null) && !fAutoLocatedToolchain.trim().isEmpty()) {
                        
                        // The build configuration was changed to Specify while the toolchain
                        // param is set to the special value indicating auto-location, so set
                        // it to the specific toolchain that was located.
                        setToolchain(fAutoLocatedToolchain);
                        
                    } else if (event.getPropertyName().equals(fToolchainParam.getKey())) {
                        // Remove any configured options, which have become stale now that the
                        // user has selected a new toolchain.
                        fUserOptions.clear();
                        
                        // If auto-location was selected while the build configuration is
                        // Specify, then set the build configuration to Faster Builds.
                        if (event.getNewValue().equals(OPTION_TOOLCHAIN_AUTO_LOCATE) &&
                                getBuildConfiguration().equals(OPTION_BUILD_CONFIG_SPECIFY)) {
                            // Faster Builds is not Specify, so if this change comes back through
                            // the listener, neither branch runs and only a refresh is requested.
                            setBuildConfiguration(OPTION_BUILD_CONFIG_DEFAULT);
                        }
                    }
                    
                    // Every change to either param ends with a refresh request, including the
                    // changes the branches above make themselves.
                    fUpdateWarningLabels.request();
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        // The first request fills in the decorations for the values already in the configuration;
        // dispose removes the listener added just above.
        fUpdateWarningLabels.request();
        
        // Handle validation of the specified toolchain
        fValidateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final Matlab matlab = new Matlab();
                // Sends both param values plus every stored option as a name-sorted pair array,
                // built by convertOptionsToArray.
                Object[] arglist = {"coder.make.internal.guicallback.validateToolchain",
                    fConfiguration.getParamAsString(fToolchainParam.getKey()),
                    fConfiguration.getParamAsString(fBuildConfigurationParam.getKey()),
                    convertOptionsToArray(fConfiguration)};
                
                final CompletionObserver observer = new CompletionObserver() {
                    public void completed(int id, Object o) {}
                };
                
                // Two outputs are requested, but the empty observer ignores the reply and status,
                // so this panel shows nothing in response.
                matlab.fevalConsoleOutput("emlcprivate", arglist, 2, observer);
            }
        });
        
    } // END ToolchainSettingsPanel
    
    
    
    /* =======================================================================*
     * Static accessors
     * =======================================================================*/
    
    @SuppressWarnings("UnusedDeclaration")
    public static void viewSettingsForActiveInstance() {
        // Runs on the event dispatch thread because it checks visibility and changes the UI. Each
        // instance whose panel is showing opens its read-only report, so several panels can
        // respond to one call.
        MJUtilities.runOnEventDispatchThread(new Runnable() {public void run() {
            for (ToolchainSettingsPanel instance : sInstances) {
                if (instance.getComponent().isShowing()) {
                    instance.viewSettings();
                }
            }
        }});
    }
    
    public static ToolchainSettingsPanel getInstance() {
        // Null before any panel is built and after the latest one is disposed, even if earlier
        // instances remain in sInstances.
        return sLastInstance;
    }
    
    
    
    
    /* =======================================================================*
     * Dynamic accessors and mutators
     * =======================================================================*/
    
    public void viewSettings() {
        // Does nothing while any table, editable or read-only, is displayed. Unlike
        // prepareAndShowReadOnlyTable, it does not skip an empty reply, so an empty map still
        // produces an empty report.
        if ((fTable == null) && !fShowingReadOnlyTable) {
            getSettings("coder.make.internal.guicallback.viewBuildConfigSettings",
                    new ParameterRunnable<Map<String,String>>() {public void run(Map<String,String> data) {
                        fShowingReadOnlyTable = true;
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fHideSettingsLink.getComponent());
                        showTable(data, false);
                    }});
        }
    }
    
    
    public Component getComponent() {
        return fComponent;
    }

    public void dispose() {
        // After this call, sInstances no longer holds the panel and the configuration no longer
        // notifies it.
        sLastInstance = null;
        sInstances.remove(this);
        fBinder.dispose();
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
    }
    
    
    
    
    /* =======================================================================*
     * Private helper methods
     * =======================================================================*/
    
    private void addPadding()
    {
        // gridy only grows, so each call places the filler one row lower; rows left empty take no
        // height in GridBagLayout. gridwidth 5 spans the four used columns, and weights of 1 with
        // fill 1 (BOTH) let the filler take all spare space, pushing the rows above to the top.
        // The constraints are then reset so later cells are single, unweighted and unfilled.
        fConstraints.gridy++;
        fConstraints.gridx = 0;
        fConstraints.gridwidth = 5;
        fConstraints.weightx = 1;
        fConstraints.weighty = 1;
        fConstraints.fill = 1;
        fContent.add(fPadding, fConstraints);
        fConstraints.gridwidth = 1;
        fConstraints.gridx = 0;
        fConstraints.weightx = 0;
        fConstraints.weighty = 0;
        fConstraints.fill = GridBagConstraints.NONE;
    }
    
    private void doWarningLabelUpdate() {
        // Requests two outputs for the current toolchain: result[0], a pass flag, and result[1], a
        // message.
        final Matlab matlab = new Matlab();
        final String[] args = new String[] {"coder.make.internal.guicallback.toolchainPulldown",
                fConfiguration.getParamAsString(fToolchainParam.getKey())};
        
        final CompletionObserver observer = new CompletionObserver() {
            public void completed(int id, Object o) {
                if (Matlab.getExecutionStatus(id) == 0) {
                    Object[] result = (Object[]) o;
                    updateDropdownDecorations(result, fToolchainWarningLabel, fToolchainDescriptionLabel);
                    // The message string also serves as the located toolchain name the listener
                    // uses when Specify is chosen. It is stored only on success.
                    fAutoLocatedToolchain = (String) result[1];
                }
            }
        };
        
        matlab.fevalConsoleOutput("emlcprivate", args, 2, observer);
        
        // Requested right after the call is issued rather than from the observer, so the
        // build-configuration refresh does not wait on or depend on this reply.
        fUpdateBuildConfigurationInput.request();
    }
    
    private static void updateDropdownDecorations(final Object[] result,
            final MJLabel warningLabel, final MJLabel descriptionLabel) {
        
        // result[0] must be a boolean array and result[1] a String. Both are read on the calling
        // thread, and only the label changes are posted to the event dispatch thread.
        final boolean pass = ((boolean[]) result[0])[0];
        final String message = (String) result[1];
        
        SwingUtilities.invokeLater(new Runnable() {public void run() {
            // On pass, the icon hides and the message becomes the description. On failure, the
            // message moves to the icon's tooltip and the description is emptied, so each message
            // appears in one place only.
            if (pass) {
                warningLabel.setVisible(false);
                descriptionLabel.setText(message);
            } else {
                warningLabel.setVisible(true);
                warningLabel.setIcon(DialogIcon.ERROR_12x12.getIcon());
                warningLabel.setToolTipText(message);
                descriptionLabel.setText("");
            }
        }});
    }
    
    private void removeTable() {
        // Does nothing when no table exists, so callers invoke it unconditionally. The filler is
        // removed and re-added through addPadding so it lands in a new row below and again takes
        // the spare height.
        if (fTable != null) {
            fTable.dispose();
            fContent.remove(fTableWrapper);
            fContent.remove(fTableLabel);
            fContent.remove(fTable.getComponent());
            fContent.remove(fPadding);
            fTable = null;
            addPadding();
            fContent.revalidate();
            fContent.repaint();
        }
    }
    
    /**
     * Normal configurations show a link, and refresh the read-only report if one was open. Other
     * configurations show no link and an editable table. The work runs on the event dispatch
     * thread because the caller is a MATLAB completion callback.
     */
    private void updateBuildConfigurationInput(final boolean normal) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (normal) {
                    // The read-only report is refetched because its values belong to the previous
                    // toolchain and build configuration.
                    if (fShowingReadOnlyTable) {
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fHideSettingsLink.getComponent());
                        fLinkContainer.revalidate();
                        fLinkContainer.repaint();
                        prepareAndShowReadOnlyTable();
                    } else {
                        // Removing the table here also clears an editable table left over from a
                        // custom toolchain.
                        removeTable();
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fShowSettingsLink.getComponent());
                        fLinkContainer.revalidate();
                        fLinkContainer.repaint();
                    }
                } else {
                    
                    // Custom toolchain
                    fLinkContainer.removeAll();
                    fLinkContainer.revalidate();
                    fLinkContainer.repaint();
                    
                    // Defaults for the current selection become fDefaultOptions. They are merged
                    // with overrides and saved at once, so the options param holds the full set
                    // before any edit, and then shown in the editable table.
                    getSettings("coder.make.internal.guicallback.getBuildConfigOptionsAndValues",
                            new ParameterRunnable<Map<String,String>>() {public void run(Map<String,String> data) {
                                fDefaultOptions = data;
                                saveOptions();
                                showTable(data, true);
                            }});
                }
            }
        });
    }
    
    /**
     * Requests one output: a flat String array of alternating names and values, which must have
     * even length. It is rebuilt as an insertion-ordered map; for example, A,1,B,2 becomes A=1
     * then B=2. A repeated name keeps its first position with its last value. On a nonzero status
     * the continuation never runs; otherwise it runs on the event dispatch thread.
     */
    private void getSettings(final String callbackName, final ParameterRunnable<Map<String,String>> continuation) {
        final String[] args = new String[] {
                callbackName,
                fConfiguration.getParamAsString(fToolchainParam.getKey()),
                fConfiguration.getParamAsString(fBuildConfigurationParam.getKey())};
        
        final CompletionObserver observer = new CompletionObserver() {
            public void completed(int id, Object o) {
                if (Matlab.getExecutionStatus(id) == 0) {
                    String[] result = (String[]) o;
                    
                    Map<String,String> data = new LinkedHashMap<>();
                    for (int i = 0; i < result.length; i += 2) {
                        data.put(result[i], result[i+1]);
                    }
                    
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final Map<String,String> fData = data;
                    
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            continuation.run(fData);
                        }
                    });
                }
            }
        };
        
        final Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput("emlcprivate", args, 1, observer);
    }
    
    /**
     * Write an array of name-value pairs representing toolchain options
     * to the model provided
     * @param data an array of name-value pairs representing toolchain options
     * @param configuration a model configuration to which the values should be written
     */
    public static void copyOptions(final String[] data, final Configuration configuration) {
        // Null or empty input leaves the stored options untouched. Pairs are read two at a time,
        // so data must have even length. Every option is marked modified, so a panel built later
        // reloads all of them as user overrides.
        if ((data == null) || (data.length == 0)) {
            return;
        }
        
        // Write the options to XML and set the param value
        XmlWriter options = XmlApi.getInstance().create("options");
        for (int i = 0; i < data.length; i+=2) {
            XmlWriter option = options.createElement("option");
            option.writeAttribute("key", data[i]);
            option.writeAttribute("value", data[i+1]);
            option.writeAttribute("modified", true);
        }
        
        try {
            // Serialising the writer and reading it back gives the parsed form the param is set
            // from. An IOException from that read is rethrown unchecked.
            configuration.setParamAsXml(OPTIONS_PARAM_KEY, XmlApi.getInstance().read(options.getXML()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    
    private void prepareAndShowReadOnlyTable() {
        // Unlike viewSettings, this refetches even while a table is shown, and showTable replaces
        // that table. An empty reply changes nothing: the flag, links and any current table stay
        // as they are.
        getSettings("coder.make.internal.guicallback.viewBuildConfigSettings",
                new ParameterRunnable<Map<String,String>>() {public void run(Map<String,String> data) {
                    if (!data.isEmpty()) {
                        fShowingReadOnlyTable = true;
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fHideSettingsLink.getComponent());
                        showTable(data, false);
                    }
                }});
    }
    
    /**
     * Display a table with the preference options. The table can have one of two forms,
     * depending on the "enabled" state which is supplied.
     * <p>
     *     In the <b>table enabled</b> format, the table is used as the input for the toolchain
     *     options, and the user-specified options are saved to the configuration.
     * </p>
     * <p>
     *     In the <b>table disabled</b> format, the table is used as a read-only report of
     *     the options and their values.
     * </p>
     * @param data the toolchain options
     * @param enabled true when the table should be shown in edit mode; false otherwise
     */
    private void showTable(final Map<String,String> data, final boolean enabled) {
        
        // Runs on the event dispatch thread and always removes the previous table first, so
        // fTableWrapper holds at most one table.
        MJUtilities.runOnEventDispatchThread(new Runnable() {public void run() {
            // Dispose the old table, if any
            removeTable();
            
            // Create the columns
            final List columns = Arrays.asList(new AbstractPropertyTableColumn[] {
                    new NameColumn(),
                    (enabled ? new ValueColumn() : new ReadOnlyValueColumn(data))});
            
            // Create the nodes, one per option
            final List<PropertyTableNode<String>> nodes = new ArrayList<>();
            // One row per key, in the map's iteration order; for getSettings results, that is the
            // order MATLAB returned. Each node's data is just the option name.
            for (String key : data.keySet()) {
                nodes.add(new PropertyTableNode<>(null, false, Arrays.asList(key)));
            }
            
            final PropertyTableModel<String> model = new PropertyTableModel<>(
                    columns, new Runnable() {public void run() {}}, new Predicate<String>() {
                        public boolean accept(String nodeData) {
                            // Every node gets the same answer, the enabled flag. The search
                            // predicate below matches nothing.
                            return enabled;
                        }
                    },
                    new PropertyTableSearchPredicate<String>() {public boolean accept(String nodeData, String searchText) {
                        return false;
                    }},
                    nodes);
            
            // Create the table
            fTable = new PropertyTable<>(model, new PropertyTableCellEditorFactory<String>() {
                public PropertyTableCellEditor<String> createWidget(
                        PropertyTable<String> table, int row, int column, final String key) {
                    // Editors are built on fTable, which is assigned by the time cells are edited.
                    // Committing stores the edited value as an override for that row's name and
                    // rewrites the options param at once.
                    return new AbstractSimpleCellEditor<String>(fTable) {
                        public void loadData(Object value, String editText) {
                            setData(value, editText);
                        }
                        public void commitData() {
                            fUserOptions.put(key, (String) getData());
                            saveOptions();
                        }
                    };
                }
            });
            fTable.setName("toolchain.table");
            if (!fUseScrollPane) {
                fTable.setScrollingSupported(false);
            }
            
            // The table takes over from the filler as the weighted, spanning cell that absorbs
            // spare height.
            fContent.remove(fPadding);
            
            fTable.setContextMenuCustomizer(new PropertyTableContextMenuCustomizer() {
                public void customize(MJPopupMenu menu, final int row, final int column) {
                    // The name column gets no menu items from here.
                    if (column == 0) {
                        return;
                    }
                    
                    if (!enabled) {
                        menu.add(new MJAbstractAction(BuiltInResources.getString("action.copy")) {
                            public void actionPerformed(final ActionEvent event) {
                                // Copies the displayed cell text, which for a read-only table
                                // comes from the snapshot map.
                                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                                        new StringSelection(model.getColumnText(row, column)), null);
                            }
                        });
                    } else {
                        final MJAbstractAction fRestoreDefault =
                                new MJAbstractAction(CoderResources.getString("toolchain.restoreDefault")) {
                            public void actionPerformed(ActionEvent event) {
                                // Drops the override for the clicked row's name. fireChange then
                                // makes ValueColumn fall back to the default.
                                fUserOptions.remove(model.getColumnText(row, 0));
                                model.fireChange();
                                saveOptions();
                            }
                        };
                        
                        final MJAbstractAction fRestoreAllDefaults =
                                new MJAbstractAction(CoderResources.getString("toolchain.restoreAllDefaults")) {
                            public void actionPerformed(ActionEvent event) {
                                fUserOptions.clear();
                                model.fireChange();
                                saveOptions();
                            }
                        };
                        
                        // Enabled only when the shown value differs from the default. An override
                        // A=0 over default A=1 enables it, but an override equal to its default
                        // leaves it disabled even though the override is stored and saved as
                        // modified.
                        fRestoreDefault.setEnabled(!model.getColumnText(row, column).equals(
                                fDefaultOptions.get(model.getColumnText(row, 0))));
                        // Enabled when any override exists, including overrides equal to their
                        // defaults.
                        fRestoreAllDefaults.setEnabled(!fUserOptions.isEmpty());
                        
                        menu.add(fRestoreDefault);
                        menu.add(fRestoreAllDefaults);
                    }
                }
            });
            
            fTableLabel.setText((enabled ? CoderResources.getString("toolchain.projectSpecific")
                        : CoderResources.getString("toolchain.readOnlyOptions")));
            
            final CellConstraints cc = new CellConstraints();
            // Gives the name column a quarter of the width and the value column three quarters.
            fTable.setColumnWeights(new double[] {0.25, 0.75});
            
            fTableWrapper.removeAll();
            // One column with four rows: a 3dlu gap, the label, a 2dlu gap, and the table, which
            // takes all extra height. The label therefore goes in row 2 and the table in row 4.
            fTableWrapper.setLayout(new FormLayout("fill:d:grow",
                    "3dlu, fill:d, 2dlu, fill:d:grow"));
            
            fTableWrapper.add(fTableLabel, cc.xy(1, 2));
            fTableWrapper.add(fTable.getComponent(), cc.xy(1, 4));
            
            // The wrapper goes into the current gridy row, spanning all columns with full weight.
            // These settings stay in fConstraints until the next addPadding resets them.
            fConstraints.gridx = 0;
            fConstraints.gridwidth = 5;
            fConstraints.weightx = 1;
            fConstraints.weighty = 1;
            fConstraints.fill = 1;
            fContent.add(fTableWrapper, fConstraints);
            
            fContent.revalidate();
            fContent.repaint();
        }});
    }
    
    /** Update the saved preference values by combining the default values and the specified
     * overrides. */
    private void saveOptions() {
        
        // Defaults go in first and overrides second, so an override wins for a shared name while
        // keeping the default's position; names found only in overrides follow. Example: defaults
        // A=1, B=2 with override B=5 give A=1 unmodified, then B=5 modified. fDefaultOptions must
        // already be set, which happens only on the custom-toolchain path.
        XmlWriter options = XmlApi.getInstance().create("options");
        
        Map<String,String> merged = new LinkedHashMap<>();
        merged.putAll(fDefaultOptions);
        merged.putAll(fUserOptions);
        
        for (Map.Entry<String,String> entry : merged.entrySet()) {
            XmlWriter option = options.createElement("option");
            option.writeAttribute("key", entry.getKey());
            option.writeAttribute("value", entry.getValue());
            option.writeAttribute("modified", fUserOptions.containsKey(entry.getKey()));
        }
        
        try {
            fConfiguration.setParamAsXml(OPTIONS_PARAM_KEY, XmlApi.getInstance().read(options.getXML()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    
    private String getToolchain() {
        // Reads the configuration rather than the widget, so it sees values set by any source,
        // including this panel's listener.
        return fConfiguration.getParamAsString(fToolchainParam.getKey());
    }
    
    private void setToolchain(final String value) {
        fConfiguration.setParamAsString(fToolchainParam.getKey(), value);
    }
    
    private String getBuildConfiguration() {
        return fConfiguration.getParamAsString(fBuildConfigurationParam.getKey());
    }
    
    private void setBuildConfiguration(final String value) {
        fConfiguration.setParamAsString(fBuildConfigurationParam.getKey(), value);
    }
    
    /**
     * Load the options stored in the configuration model as Name-Value pairs
     * @param configuration model configuration
     * @param map Map instance to receive the options
     * @param includeOnlyModified include only the name-value pairs marked as modified
     */
    private static void loadOptions(final Configuration configuration,
            final Map<String,String> map, final boolean includeOnlyModified) {
        
        // A missing param leaves the map untouched. Options without a key or value are skipped.
        // With includeOnlyModified, only options whose modified attribute is the string true are
        // copied. A later option with the same name overwrites an earlier one.
        XmlReader options = (XmlReader) configuration.getParamAsObject(OPTIONS_PARAM_KEY);
        if (options != null) {
            for (XmlReader option = options.getChild("option"); option.isPresent(); option = option.next()) {
                String key = option.readAttribute("key");
                String value = option.readAttribute("value");
                String modified = option.readAttribute("modified");
                
                if ((key != null) && (value != null) &&
                        (!includeOnlyModified || ((modified != null) && modified.equals("true")))) {
                    map.put(key, value);
                }
            }
        }
    }
    
    /**
     * Compose a String array of toolchain settings name-value pairs sorted by name
     * For example: ["CFLAGS", "/Od", "LDFLAGS", "/DEBUG", ... ]
     * @param configuration model configuration for the build
     * @return an array of each option name and value
     */
    public static String[] convertOptionsToArray(final Configuration configuration) {
        // Includes every stored option, modified or not, and the TreeMap orders them by name:
        // stored B=2 then A=1 yield A,1,B,2. With no stored options, the result is an empty array.
        List<String> optionList = new ArrayList<>();
        Map<String,String> options = new TreeMap<>();
        loadOptions(configuration, options, false);
        for (Map.Entry<String,String> entry : options.entrySet()) {
            optionList.add(entry.getKey());
            optionList.add(entry.getValue());
        }
        return optionList.toArray(new String[optionList.size()]);
    }
    
    
    
    
    /* =======================================================================*
     * Table column factories
     * =======================================================================*/
    
    private static class NameColumn extends AbstractPropertyTableColumn<String> {
        NameColumn() {
            super(CoderResources.getString("toolchain.toolName"));
        }
        
        public String getText(String s) {
            // Each node's data is the option name itself, so it is shown unchanged.
            return s;
        }
    }
    
    private class ValueColumn extends AbstractPropertyTableColumn<String> {
        ValueColumn() {
            super(CoderResources.getString("toolchain.options"));
        }
        
        @Override
        public String getText(String s) {
            // An override wins even when it is an empty string. Without one, the default shows, or
            // null when the name has no default.
            return (fUserOptions.containsKey(s) ? fUserOptions.get(s) : fDefaultOptions.get(s));
        }
        
        public boolean isEditable(String s) {
            return true;
        }
    }
    
    private class ReadOnlyValueColumn extends AbstractPropertyTableColumn<String> {
        private final Map<String,String> fData;
        
        ReadOnlyValueColumn(Map<String,String> data) {
            super(CoderResources.getString("toolchain.options"));
            // Keeps the map given when the table was built, so new values from a later fetch
            // appear only in a new table.
            fData = data;
        }
        
        public String getText(String s) {
            return fData.get(s);
        }
        
        public boolean isEditable(String s) {
            return true;
        }
    }
    

} // END ToolchainSettingsPanel
