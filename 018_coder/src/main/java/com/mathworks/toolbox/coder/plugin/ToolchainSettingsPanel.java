/*
 * Builds a settings panel with a toolchain dropdown and a build-configuration dropdown, each with
 * an error icon and a description line, plus a Validate button, a show/hide link and an optional
 * two-column options table below. A change to either parameter in the configuration starts a chain
 * of asynchronous Matlab calls. doWarningLabelUpdate checks the toolchain and then requests the
 * build-configuration check, whose third result chooses between a read-only view behind a link and
 * an editable options table. Matlab completions are handled off the Swing thread, so label and
 * table changes are posted back with invokeLater or runOnEventDispatchThread. User edits in
 * fUserOptions and fetched defaults in fDefaultOptions are merged by saveOptions into one XML
 * parameter, which the static helpers also read and write for other callers.
 */
package com.mathworks.toolbox.coder.plugin;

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
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.table.AbstractPropertyTableColumn;
import com.mathworks.project.impl.table.AbstractSimpleCellEditor;
import com.mathworks.project.impl.table.PropertyTable;
import com.mathworks.project.impl.table.PropertyTableCellEditor;
import com.mathworks.project.impl.table.PropertyTableCellEditorFactory;
import com.mathworks.project.impl.table.PropertyTableContextMenuCustomizer;
import com.mathworks.project.impl.table.PropertyTableModel;
import com.mathworks.project.impl.table.PropertyTableNode;
import com.mathworks.project.impl.table.PropertyTableSearchPredicate;
import com.mathworks.util.ParameterRunnable;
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import static com.mathworks.util.PlatformInfo.isMacintosh;

/**
 * Project settings panel for choosing the toolchain and build configuration.
 */
public class ToolchainSettingsPanel implements ProjectComponent {

    /**
     * Root returned by getComponent; it starts as fContent, but on Mac it is replaced by a
     * centering wrapper around fContent, so rows are added to fContent.
     */
    private MJPanel fComponent;
    private final MJPanel fContent;
    private final Configuration fConfiguration;
    private final ParamWidgetBinder fBinder;
    /**
     * Both parameters are looked up on the target by key, and their keys are also what the
     * configuration listener filters on.
     */
    private final Param fToolchainParam;
    private final Param fBuildConfigurationParam;
    private final PropertyChangeListener fConfigurationListener;
    /**
     * Wraps doWarningLabelUpdate; the listener and constructor call request() on it rather than
     * calling the update directly.
     */
    private final RequestFilter fUpdateWarningLabels;
    private final MJLabel fToolchainDescriptionLabel;
    private final MJLabel fBuildConfigurationDescriptionLabel;
    private final MJLabel fToolchainWarningLabel;
    private final MJLabel fBuildConfigurationWarningLabel;
    private final MJButton fValidateButton;
    private final HyperlinkTextLabel fShowSettingsLink;
    private final HyperlinkTextLabel fHideSettingsLink;
    private final MJLabel fTableLabel;
    /**
     * On non-Mac layouts, holds the table label and table stacked in one cell spanning all five
     * grid columns.
     */
    private final MJPanel fTableWrapper;
    /**
     * Filler panel that addPadding gives full weight so it soaks up spare space at the bottom; it
     * is removed while a table needs that space.
     */
    private final MJPanel fPadding;
    /**
     * Holds the Show link, the Hide link, or nothing while the editable table is shown.
     */
    private final MJPanel fLinkContainer;
    private final RequestFilter fUpdateBuildConfigurationInput;
    /**
     * Shared placement cursor for the GridBagLayout; the constructor, addPadding and showTable
     * each move gridx and gridy relative to where the last call left them, so the order of adds
     * matters.
     */
    private final GridBagConstraints fConstraints;
    /**
     * User-changed option values keyed by option name; they override fDefaultOptions wherever both
     * are read.
     */
    private final Map<String, String> fUserOptions;
    /**
     * Defaults for the current toolchain and build configuration, assigned only when the editable
     * table is fetched; null until then.
     */
    private Map<String, String> fDefaultOptions;
    /**
     * Non-null only while a table is on screen; removeTable disposes it and sets it back to null.
     */
    private PropertyTable<String> fTable;
    /**
     * Records that the user opened the read-only view, so that a later re-check reopens it for the
     * new selection instead of collapsing it.
     */
    private boolean fShowingReadOnlyTable;

    /**
     * Configuration key of the XML parameter holding the option list, shared by saveOptions,
     * loadOptions and copyOptions.
     */
    private static final String OPTIONS_PARAM_KEY = "param.CustomToolchainOptions";

    /**
     * Set by each constructor and cleared by dispose.
     */
    private static ToolchainSettingsPanel sInstance;

    public ToolchainSettingsPanel(final WritableConfiguration configuration) {
        sInstance = this;
        fConfiguration = (Configuration)configuration;
        fContent = fComponent = new MJPanel();
        fComponent.setOpaque(false);
        fUserOptions = new HashMap<String, String>();
        // Only entries flagged modified="true" are loaded, so stored defaults are not mistaken for
        // user edits when the panel is rebuilt.
        loadOptions(fConfiguration, fUserOptions, true);
        fBinder = new ParamWidgetBinder(fConfiguration.getProject(), false);
        fToolchainParam = fConfiguration.getTarget().getParam("param.Toolchain");
        fBuildConfigurationParam = fConfiguration.getTarget().getParam("param.BuildConfiguration");
        fTableLabel = new MJLabel();
        fTableWrapper = new MJPanel();
        fTableWrapper.setOpaque(false);
        final Component toolchain = fBinder.createAndRegister(fToolchainParam);
        final Component buildConfiguration = fBinder.createAndRegister(fBuildConfigurationParam.stripMoreInfoCallback());
        fComponent.setLayout(new GridBagLayout());
        fConstraints = new GridBagConstraints();
        fConstraints.gridx = fConstraints.gridy = 0;
        fConstraints.fill = GridBagConstraints.NONE;
        fToolchainDescriptionLabel = new MJLabel();
        // Calls emlcprivate with the build-config callback name, the toolchain value and the
        // build-configuration value, asking for three outputs: a pass flag, a message and a flag
        // that selects the table mode.
        fUpdateBuildConfigurationInput = new RequestFilter(new Runnable() {
            public void run() {
                final String[] args = new String[] { //
                        "coder.make.internal.guicallback.buildConfigPulldown", //
                        fConfiguration.getParamAsString(fToolchainParam.getKey()), //
                        fConfiguration.getParamAsString(fBuildConfigurationParam.getKey()) //
                };
                final Matlab matlab = new Matlab();
                matlab.fevalConsoleOutput("emlcprivate", args, 3, new CompletionObserver() {
                    public void completed(final int ignored, final Object result) {
                        // An execution status of 0 means the call succeeded; any other status
                        // leaves the labels and table as they are.
                        if (Matlab.getExecutionStatus(ignored) == 0) {
                            final Object[] response = (Object[])result;
                            updateDropdownDecorations(response, fBuildConfigurationWarningLabel, fBuildConfigurationDescriptionLabel);
                            // true selects the read-only, link-driven view; false selects the
                            // editable options table.
                            final boolean normal = ((boolean[])response[2])[0];
                            updateBuildConfigurationInput(normal);
                        }
                    }
                });
            }
        }, 100);
        fBuildConfigurationDescriptionLabel = new MJLabel();
        fToolchainWarningLabel = new MJLabel();
        fBuildConfigurationWarningLabel = new MJLabel();
        fValidateButton = new MJButton(CoderResources.getString("toolchain.validate"));
        // The href is empty and the handler ignores the url, so any click on the link opens the
        // read-only table.
        fShowSettingsLink = new HyperlinkTextLabel("<a href=\"\">" + CoderResources.getString("toolchain.showSettings") + "</a>", new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String url) {
                prepareAndShowReadOnlyTable();
            }
        });
        fHideSettingsLink = new HyperlinkTextLabel("<a href=\"\">" + CoderResources.getString("toolchain.hideSettings") + "</a>", new HyperlinkTextLabel.HyperlinkHandler() {
            public void processHyperlink(final String url) {
                // The flag is cleared before the table is removed so that a later
                // updateBuildConfigurationInput does not reopen the view.
                fShowingReadOnlyTable = false;
                fLinkContainer.removeAll();
                fLinkContainer.add(fShowSettingsLink.getComponent());
                fLinkContainer.revalidate();
                fLinkContainer.repaint();
                removeTable();
            }
        });

        // On Mac the row labels are right-aligned and the first row gets a 16-pixel top inset.
        if (isMacintosh()) {
            fConstraints.anchor = GridBagConstraints.EAST;
            fConstraints.insets = new Insets(16, 3, 3, 3);
        } else {
            fConstraints.anchor = GridBagConstraints.WEST;
            fConstraints.insets = new Insets(3, 3, 3, 3);
        }

        // Row 0: label in column 0, dropdown in column 1, warning icon in column 2, Validate
        // button in column 3.
        fComponent.add(new MJLabel(fToolchainParam.getName() + (isMacintosh() ? "" : ":")), fConstraints);
        fConstraints.anchor = GridBagConstraints.WEST;
        ++fConstraints.gridx;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The bottom inset drops to 2 only around the dropdown and is put back to 3 right after.
        fConstraints.insets.bottom = 2;
        fComponent.add(toolchain, fConstraints);
        fConstraints.insets.bottom = 3;
        fConstraints.fill = GridBagConstraints.NONE;
        ++fConstraints.gridx;
        fComponent.add(fToolchainWarningLabel, fConstraints);
        ++fConstraints.gridx;
        // On Mac the Validate button is nudged 3 pixels left, and the inset is restored afterwards
        // so later cells are unaffected.
        if (isMacintosh()) {
            fConstraints.insets.left -= 3;
        }
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fComponent.add(fValidateButton, fConstraints);
        fConstraints.fill = GridBagConstraints.NONE;
        if (isMacintosh()) {
            fConstraints.insets.left += 3;
        }
        // Row 1: gridx goes from 3 back to 1, so the description sits under the dropdown with no
        // top gap.
        ++fConstraints.gridy;
        fConstraints.gridx -= 2;
        fConstraints.insets.top = 0;
        if (isMacintosh()) {
            fConstraints.insets.left += 4;
        }
        fComponent.add(fToolchainDescriptionLabel, fConstraints);
        if (isMacintosh()) {
            fConstraints.insets.left -= 4;
        }
        fConstraints.insets.top = 3;

        // Row 2: gridx goes from 1 back to 0 to start the build-configuration row in the label
        // column.
        ++fConstraints.gridy;
        --fConstraints.gridx;

        if (isMacintosh()) {
            fConstraints.anchor = GridBagConstraints.EAST;
            fConstraints.insets.top = 3;
        }

        fLinkContainer = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fLinkContainer.setOpaque(false);

        // Same shape as row 0, except that column 3 holds the link container instead of a button.
        fComponent.add(new MJLabel(fBuildConfigurationParam.getName() + (isMacintosh() ? "" : ":")), fConstraints);
        fConstraints.anchor = GridBagConstraints.WEST;
        ++fConstraints.gridx;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fConstraints.insets.bottom = 2;
        fComponent.add(buildConfiguration, fConstraints);
        fConstraints.insets.bottom = 3;
        fConstraints.fill = GridBagConstraints.NONE;
        ++fConstraints.gridx;
        fComponent.add(fBuildConfigurationWarningLabel, fConstraints);
        ++fConstraints.gridx;
        fConstraints.fill = GridBagConstraints.HORIZONTAL;
        fComponent.add(fLinkContainer, fConstraints);
        fConstraints.fill = GridBagConstraints.NONE;
        // Row 3: gridx 3 minus 2 puts the build-configuration description under its dropdown in
        // column 1.
        ++fConstraints.gridy;
        fConstraints.gridx -= 2;
        fConstraints.insets.top = 0;
        if (isMacintosh()) {
            fConstraints.insets.left += 4;
        }
        fComponent.add(fBuildConfigurationDescriptionLabel, fConstraints);
        if (isMacintosh()) {
            fConstraints.insets.left -= 4;
        }
        fConstraints.insets.top = 3;

        fPadding = new MJPanel();
        fPadding.setOpaque(false);

        // addPadding moves gridy to 4 and places the filler there across all five columns.
        addPadding();

        // gridy becomes 5, the row where showTable places the table.
        ++fConstraints.gridy;

        if (isMacintosh()) {
            // The Mac FormLayout has growing empty columns on both sides, which centers fContent
            // at its preferred width.
            fComponent = new MJPanel(new FormLayout("0dlu:grow, fill:d, 0dlu:grow", "fill:d:grow"));
            fComponent.setOpaque(false);
            final CellConstraints constraints = new CellConstraints();
            fComponent.add(fContent, constraints.xy(2, 1));
        } else {
            fComponent.setBorder(new EmptyBorder(9, 12, 9, 12));
        }

        fUpdateWarningLabels = new RequestFilter(new Runnable() {
            public void run() {
                doWarningLabelUpdate();
            }
        });
        // Only changes to the toolchain or build-configuration keys restart the check chain; other
        // keys, including the options XML written by saveOptions, are ignored here.
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                if (e.getPropertyName().equals(fToolchainParam.getKey()) || e.getPropertyName().equals(fBuildConfigurationParam.getKey())) {
                    fUpdateWarningLabels.request();
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        // One request at construction fills in the icons, descriptions and table mode without
        // waiting for a parameter change.
        fUpdateWarningLabels.request();
        fValidateButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Sends the validate-toolchain callback name and the current toolchain value to
                // emlcprivate, asking for two outputs that are read only when the call succeeds.
                final String[] args = new String[] { //
                        "coder.make.internal.guicallback.validateToolchain", //
                        fConfiguration.getParamAsString(fToolchainParam.getKey()) //
                };
                final Matlab matlab = new Matlab();
                matlab.fevalConsoleOutput("emlcprivate", args, 2, new CompletionObserver() {
                    public void completed(final int ignored, final Object result) {
                        if (Matlab.getExecutionStatus(ignored) == 0) {
                            final Object[] results = (Object[])result;
                            final boolean pass = ((boolean[])results[0])[0];
                            final String message = (String)results[1];
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the most recently constructed panel, or null once any panel's dispose has run.
     */
    public static ToolchainSettingsPanel getInstance() {
        return sInstance;
    }

    /** 
     * Simulates clicking on the Show Settings hyperlink
     */
    public void viewSettings() {
        // Does nothing while a table is shown or the read-only view is already open; unlike
        // prepareAndShowReadOnlyTable, it shows the table even when the fetched map is empty.
        if ((fTable == null) && !fShowingReadOnlyTable) {
            this.getSettings("coder.make.internal.guicallback.viewBuildConfigSettings", new ParameterRunnable<Map<String, String>>() {
                public void run(final Map<String, String> map) {
                    fShowingReadOnlyTable = true;
                    fLinkContainer.removeAll();
                    fLinkContainer.add(fHideSettingsLink.getComponent());
                    showTable(map, false);
                }
            });
        }
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Clears the static instance and detaches the listener, so later configuration changes no
     * longer trigger Matlab calls from this panel.
     */
    public void dispose() {
        sInstance = null;
        fBinder.dispose();
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
    }

    /**
     * Moves down one row, puts the filler across all five columns with weight 1 in both
     * directions, then resets gridwidth, weights and fill so later cells are not stretched; gridy
     * stays on the filler's row.
     */
    private void addPadding() {
        ++fConstraints.gridy;
        fConstraints.gridx = 0;
        fConstraints.gridwidth = 5;
        fConstraints.weightx = 1;
        fConstraints.weighty = 1;
        fConstraints.fill = GridBagConstraints.BOTH;
        fContent.add(fPadding, fConstraints);
        fConstraints.gridwidth = 1;
        fConstraints.gridx = 0;
        fConstraints.weightx = 0;
        fConstraints.weighty = 0;
        fConstraints.fill = GridBagConstraints.NONE;
    }

    /**
     * Starts the toolchain check asynchronously and then, without waiting for its result, requests
     * the build-configuration check.
     */
    private void doWarningLabelUpdate() {
        final String[] args = new String[] { //
                "coder.make.internal.guicallback.toolchainPulldown", //
                fConfiguration.getParamAsString(fToolchainParam.getKey()) //
        };
        final Matlab matlab = new Matlab();
        // Two outputs are expected: a boolean array whose first element is the pass flag, and a
        // message string.
        matlab.fevalConsoleOutput("emlcprivate", args, 2, new CompletionObserver() {
            public void completed(final int ignored, final Object result) {
                if (Matlab.getExecutionStatus(ignored) == 0) {
                    final Object[] results = (Object[])result;
                    updateDropdownDecorations(results, fToolchainWarningLabel, fToolchainDescriptionLabel);
                }
            }
        });
        fUpdateBuildConfigurationInput.request();
    }

    /**
     * Casts and reads the result on the caller's thread, then changes the labels on the Swing
     * thread; on pass the icon is hidden and the message becomes the description, and on failure
     * the message moves into the icon's tooltip and the description is blanked.
     */
    private static void updateDropdownDecorations(final Object[] results, final MJLabel warning, final MJLabel description) {
        final boolean pass = ((boolean[])results[0])[0];
        final String message = (String)results[1];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (pass) {
                    warning.setVisible(false);
                    description.setText(message);
                } else {
                    warning.setVisible(true);
                    warning.setIcon(DialogIcon.ERROR_12x12.getIcon());
                    warning.setToolTipText(message);
                    description.setText("");
                }
            }
        });
    }

    /**
     * No-op when no table is shown; otherwise it removes the wrapper, label, table component and
     * filler, whichever layout added them, then re-adds the filler on a new row.
     */
    private void removeTable() {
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
     * With normal true, an open read-only view is refetched for the new selection, and otherwise
     * any table is dropped and the Show link is offered. With false, the links are cleared and the
     * editable option list is fetched.
     */
    private void updateBuildConfigurationInput(final boolean normal) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (normal) {
                    if (fShowingReadOnlyTable) {
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fHideSettingsLink.getComponent());
                        fLinkContainer.revalidate();
                        fLinkContainer.repaint();
                        prepareAndShowReadOnlyTable();
                    } else {
                        removeTable();
                        fLinkContainer.removeAll();
                        fLinkContainer.add(fShowSettingsLink.getComponent());
                        fLinkContainer.revalidate();
                        fLinkContainer.repaint();
                    }
                } else {
                    fLinkContainer.removeAll();
                    fLinkContainer.revalidate();
                    fLinkContainer.repaint();
                    getSettings("coder.make.internal.guicallback.getBuildConfigOptionsAndValues", new ParameterRunnable<Map<String, String>>() {
                        public void run(final Map<String, String> map) {
                            // The fetched map becomes the defaults that ValueColumn falls back to
                            // and that restore and saveOptions compare against.
                            fDefaultOptions = map;
                            // Saving before the table is shown writes the new defaults, merged
                            // with existing edits, into the configuration even if the user never
                            // edits a cell.
                            saveOptions();
                            showTable(map, true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Calls the named callback with the toolchain and build-configuration values and expects one
     * flat String array of alternating names and values; for example {"a","1","b","2"} becomes
     * {a=1, b=2}. The continuation runs on the Swing thread, and is not called if the Matlab call
     * fails.
     */
    private void getSettings(final String function, final ParameterRunnable<Map<String, String>> continuation) {
        final String[] args = new String[] { //
                function, //
                fConfiguration.getParamAsString(fToolchainParam.getKey()), //
                fConfiguration.getParamAsString(fBuildConfigurationParam.getKey()) //
        };
        final Matlab matlab = new Matlab();
        matlab.fevalConsoleOutput("emlcprivate", args, 1, new CompletionObserver() {
            public void completed(final int ignored, final Object result) {
                if (Matlab.getExecutionStatus(ignored) == 0) {
                    final String[] names_and_values = (String[])result;
                    // A LinkedHashMap keeps rows in the order Matlab returned them; a repeated
                    // name keeps its first position but takes the later value.
                    final Map<String, String> data = new LinkedHashMap<String, String>();
                    // The array must have an even length, because each step reads index i+1.
                    for (int i = 0; i < names_and_values.length; i += 2) {
                        data.put(names_and_values[i], names_and_values[i + 1]);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            continuation.run(data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a flat key/value array into a configuration with every entry marked modified, so a
     * later panel loads all of them as user edits. A null or empty array leaves the stored
     * parameter untouched, and an XML read failure is rethrown unchecked.
     */
    public static void copyOptions(final String[] options, final Configuration configuration) {
        if ((options != null) && (options.length != 0)) {
            final XmlWriter writer = XmlApi.getInstance().create("options");
            for (int i = 0; i < options.length; i += 2) {
                final XmlWriter option = writer.createElement("option");
                option.writeAttribute("key", options[i]);
                option.writeAttribute("value", options[i + 1]);
                option.writeAttribute("modified", true);
            }
            try {
                configuration.setParamAsXml(OPTIONS_PARAM_KEY, XmlApi.getInstance().read(writer.getXML()));
            } catch (final IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void prepareAndShowReadOnlyTable() {
        getSettings("coder.make.internal.guicallback.viewBuildConfigSettings", new ParameterRunnable<Map<String, String>>() {
            public void run(final Map<String, String> map) {
                // An empty result changes nothing: the flag stays as it was and the current link
                // stays.
                if (!map.isEmpty()) {
                    fShowingReadOnlyTable = true;
                    fLinkContainer.removeAll();
                    fLinkContainer.add(fHideSettingsLink.getComponent());
                    showTable(map, false);
                }
            }
        });
    }

    /**
     * Always replaces any existing table. enabled selects the editable ValueColumn and makes every
     * row editable; otherwise the values come from the fetched snapshot map.
     */
    private void showTable(final Map<String, String> map, final boolean enabled) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                removeTable();
                final List<AbstractPropertyTableColumn<String>> columns = Arrays.asList(new NameColumn(), //
                                                                                        (enabled) ? new ValueColumn() : new ReadOnlyValueColumn(map));
                final List<PropertyTableNode<String, String>> nodes = new ArrayList<PropertyTableNode<String, String>>();
                for (final String key : map.keySet()) {
                    // Each node carries only its option name, and both columns derive their text
                    // from that name.
                    nodes.add(new PropertyTableNode<String, String>(null, false, Arrays.asList(key)));
                }
                final PropertyTableModel<String, String> model = new PropertyTableModel<String, String>(columns, //
                        new Runnable() {
                            public void run() {
                            }
                        }, new Predicate<String>() {
                            // Row editability is the same for every row and depends only on the
                            // table mode.
                            public boolean accept(final String ignored) {
                                return enabled;
                            }
                        }, new PropertyTableSearchPredicate<String>() {
                            public boolean accept(final String element, final String text) {
                                return false;
                            }
                        }, nodes);
                // Each editor writes its committed value into fUserOptions under that row's name
                // and saves the whole option list at once.
                fTable = new PropertyTable<String>(model, new PropertyTableCellEditorFactory<String>() {
                    public PropertyTableCellEditor<String> createWidget(final PropertyTable<String> table, final int row, final int column, final String key) {
                        return new AbstractSimpleCellEditor<String>(fTable) {
                            public void loadData(final Object view, final String key) {
                                setData(view, key);
                            }

                            public void commitData() {
                                // Any committed value is stored as a user edit and marked
                                // modified, even if it equals the default.
                                fUserOptions.put(key, (String)getData());
                                saveOptions();
                            }
                        };
                    }
                });
                // The filler is taken out so that the table can take the spare space; the Mac
                // branch adds it back below the table.
                fContent.remove(fPadding);

                fTable.setContextMenuCustomizer(new PropertyTableContextMenuCustomizer() {
                    public void customize(final MJPopupMenu menu, final int row, final int column) {
                        // Column 0 holds names, so right-clicking it adds no menu items.
                        if (column == 0) {
                            return; // Name can't be copied
                        }
                        if (!enabled) {
                            menu.add(new MJAbstractAction(BuiltInResources.getString("action.copy")) {
                                @Override
                                public void actionPerformed(final ActionEvent e) {
                                    // Copies the clicked cell's displayed text to the system
                                    // clipboard.
                                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(model.getColumnText(row, column)), null);
                                }

                            });
                        } else {
                            final MJAbstractAction restore = new MJAbstractAction(CoderResources.getString("toolchain.restoreDefault")) {
                                @Override
                                public void actionPerformed(final ActionEvent e) {
                                    // Removing the override makes ValueColumn fall back to the
                                    // default; fireChange refreshes the view, and saving writes
                                    // the entry back with modified false.
                                    fUserOptions.remove(model.getColumnText(row, 0));
                                    model.fireChange();
                                    saveOptions();
                                }
                            };
                            final MJAbstractAction restoreAll = new MJAbstractAction(CoderResources.getString("toolchain.restoreAllDefaults")) {
                                @Override
                                public void actionPerformed(final ActionEvent e) {
                                    fUserOptions.clear();
                                    model.fireChange();
                                    saveOptions();
                                }
                            };

                            // Restore is enabled only when the shown value differs from the
                            // default; for example, default "x" shown as "y" enables it, while "x"
                            // shown as "x" does not.
                            final boolean suppress = !model.getColumnText(row, column).equals(fDefaultOptions.get(model.getColumnText(row, 0)));
                            restore.setEnabled(suppress);
                            // Restore All is enabled whenever any override exists, even one whose
                            // value equals its default.
                            restoreAll.setEnabled(!fUserOptions.isEmpty());

                            menu.add(restore);
                            menu.add(restoreAll);
                        }
                    }
                });


                fTableLabel.setText((enabled) ? CoderResources.getString("toolchain.projectSpecific") : CoderResources.getString("toolchain.readOnlyOptions"));
                // On Mac the label goes in column 0 and the table in column 1 of the current row,
                // 20 pixels lower, with the filler re-added beneath; the extra top inset is
                // removed again afterwards.
                if (isMacintosh()) {
                    fTable.setPreferToShowAllRows(true);
                    fComponent.remove(fPadding);
                    fConstraints.anchor = GridBagConstraints.NORTHWEST;
                    fConstraints.insets.top += 20;
                    fContent.add(fTableLabel, fConstraints);
                    ++fConstraints.gridx;
                    fContent.add(fTable.getComponent(), fConstraints);
                    --fConstraints.gridx;
                    fConstraints.insets.top -= 20;
                    addPadding();
                } else {
                    final CellConstraints constraints = new CellConstraints();
                    // Elsewhere the name column gets a quarter of the width, and the label and
                    // table are stacked in a wrapper spanning all five columns that takes all
                    // spare space.
                    fTable.setColumnWeights(new double[] { 0.25, 0.75 });
                    fTableWrapper.removeAll();
                    // Rows are a 3dlu gap, the label, a 2dlu gap, then the table, which grows.
                    fTableWrapper.setLayout(new FormLayout("fill:d:grow", "3dlu, fill:d, 2dlu, fill:d:grow"));
                    fTableWrapper.add(fTableLabel, constraints.xy(1, 2));
                    fTableWrapper.add(fTable.getComponent(), constraints.xy(1, 4));
                    fConstraints.gridx = 0;
                    fConstraints.gridwidth = 5;
                    fConstraints.weightx = 1;
                    fConstraints.weighty = 1;
                    fConstraints.fill = GridBagConstraints.BOTH;
                    fContent.add(fTableWrapper, fConstraints);
                }

                fContent.revalidate();
                fContent.repaint();
            }
        });
    }

    /**
     * Expects fDefaultOptions to have been set by the editable-table fetch. Defaults are copied
     * first and user values second, so overrides win and keep the defaults' order; for example,
     * defaults {a=1,b=2} and edits {b=5} are written as a=1 modified false and b=5 modified true.
     */
    private void saveOptions() {
        final XmlWriter writer = XmlApi.getInstance().create("options");
        final Map<String, String> combinedMap = new LinkedHashMap<String, String>();
        combinedMap.putAll(fDefaultOptions);
        combinedMap.putAll(fUserOptions);
        for (Map.Entry<String, String> entry : combinedMap.entrySet()) {
            final XmlWriter option = writer.createElement("option");
            option.writeAttribute("key", entry.getKey());
            option.writeAttribute("value", entry.getValue());
            option.writeAttribute("modified", fUserOptions.containsKey(entry.getKey()));
        }
        try {
            fConfiguration.setParamAsXml(OPTIONS_PARAM_KEY, XmlApi.getInstance().read(writer.getXML()));
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds entries to the given map without clearing it, and a missing parameter leaves the map
     * unchanged. Entries missing a key or value are skipped, and with onlyModified the modified
     * attribute must be exactly "true".
     */
    private static void loadOptions(final Configuration configuration, final Map<String, String> map, final boolean onlyModified) {
        final XmlReader options = (XmlReader)configuration.getParamAsObject(OPTIONS_PARAM_KEY);
        if (options != null) {
            for (XmlReader option = options.getChild("option"); option.isPresent(); option = option.next()) {
                final String key = option.readAttribute("key");
                final String value = option.readAttribute("value");
                final String modified = option.readAttribute("modified");
                if ((key != null) && (value != null) && (!onlyModified || ((modified != null) && modified.equals("true")))) {
                    map.put(key, value);
                }
            }
        }
    }

    /**
     * Loads every stored entry, sorts it by key with a TreeMap and flattens it into alternating
     * key and value strings; for example, stored {b=2, a=1} gives {"a","1","b","2"}, the same
     * shape copyOptions accepts.
     */
    public static String[] convertOptionsToArray(final Configuration configuration) {
        final List<String> options = new ArrayList<String>();
        final Map<String, String> ordered = new TreeMap<String, String>();
        loadOptions(configuration, ordered, false);
        for (Map.Entry<String, String> entry : ordered.entrySet()) {
            options.add(entry.getKey());
            options.add(entry.getValue());
        }
        return options.toArray(new String[options.size()]);
    }

    /**
     * The row's key is shown as the name.
     */
    private static class NameColumn extends AbstractPropertyTableColumn<String> {
        NameColumn() {
            super(CoderResources.getString("toolchain.toolName"));
        }

        public String getText(final String key) {
            return key;
        }
    }

    /**
     * Shows the user's override when there is one, and otherwise the fetched default.
     */
    private class ValueColumn extends AbstractPropertyTableColumn<String> {
        ValueColumn() {
            super(CoderResources.getString("toolchain.options"));
        }

        public String getText(final String key) {
            if (fUserOptions.containsKey(key)) {
                return fUserOptions.get(key);
            } else {
                return fDefaultOptions.get(key);
            }
        }

        @Override
        public boolean isEditable() {
            return true;
        }
    }

    /**
     * Reads from the map captured when the read-only table was built, so its values do not follow
     * fUserOptions.
     */
    private class ReadOnlyValueColumn extends AbstractPropertyTableColumn<String> {
        private final Map<String, String> fData;

        ReadOnlyValueColumn(final Map<String, String> map) {
            super(CoderResources.getString("toolchain.options"));
            fData = map;
        }

        public String getText(final String key) {
            return fData.get(key);
        }

        @Override
        public boolean isEditable() {
            return true;
        }
    }
}
