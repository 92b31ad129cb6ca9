/*
 * Builds a settings view with a vertical bar of toggle buttons on the left and the selected tab's
 * page on the right. The bar has one button per visible parameter set that has an icon, an
 * all-settings table, and MISRA compliance and import/export pages when the model supports them.
 * The constructor builds the bar through rebuildTabbedPane and registers a model listener that
 * rebuilds it on the event dispatch thread when parameter-set visibility or artifact properties
 * change; a rebuild is deferred while an import or export is running. Pages are created on first
 * selection, and a static reference to the showing panel lets getActiveAndSelectTab switch tabs
 * from outside.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.CoderSettingsHelp;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.settingsui.table.NameColumn;
import com.mathworks.toolbox.coder.proj.settingsui.table.SettingsTableUtils;
import com.mathworks.toolbox.coder.proj.settingsui.table.ValueColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

public final class SettingsPanel {
    /**
     * Colour of the one-pixel divider drawn along the right edge of the button bar.
     */
    private static final Color TABBED_PANE_BORDER_COLOR = new Color(180, 180, 180);
    /**
     * Client-property key under which fComponent stores its owning SettingsPanel, read back by the
     * hierarchy listener.
     */
    private static final String SETTINGS_PANEL_CLIENT_PROPERTY = "settings-panel"; //$NON-NLS-1$

    private final CoderApp fApp;
    private final Configuration fConfiguration;
    private final PropertyChangeListener fConfigurationListener;
    private final Runnable fCloseRunnable; // Called on close
    private final Converter<ParamSet, String> fHelpConverter;
    /**
     * Param-set panels built by tab buttons, released by dispose; panels returned by
     * fApp.createCustomSettingsPanel are not added here.
     */
    private final Collection<ProjectComponent> fDisposables;
    private final MJPanel fComponent;
    private final TabbedPane fTabbedPane;
    /**
     * A 1x1 image whose graphics context lets TabButton.getPreferredSize measure text before the
     * button is on screen; the context lives as long as this panel.
     */
    private final BufferedImage fTempImage;
    private final Graphics2D fTempGraphics;
    private JComponent fTablePanel; // All-settings table
    private PropertyTable<Param> fAllSettingsTable;
    /**
     * While true, model-driven rebuilds are only recorded in fRebuildNeeded; the import/export
     * page sets and clears it through the runnables it receives.
     */
    private boolean fSuppressRebuild;
    private boolean fRebuildNeeded;

    /**
     * Panel whose component is currently showing, kept by the hierarchy listener and null when
     * none is showing; it is shared by all instances.
     */
    private static SettingsPanel sActiveSettingsPanel;

    public SettingsPanel(CoderApp app, Runnable closeRunnable) {
        fApp = app;
        fCloseRunnable = closeRunnable;
        fConfiguration = app.getModel().getConfiguration();
        fTempImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        fTempGraphics = fTempImage.createGraphics();
        fDisposables = new LinkedList<ProjectComponent>();
        fHelpConverter = new CoderSettingsHelp(fConfiguration);
        fTabbedPane = new TabbedPane();

        // Put up the panes on the left
        rebuildTabbedPane();

        // rebuildTabbedPane has already run, but no page that uses fComponent is built until a tab
        // is selected, so fComponent can be created here.
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fComponent.setName("wfa.settingsPanel"); //$NON-NLS-1$

        //
        // Consume mouse events so they do not reach the components underneath
        //
        fComponent.addMouseListener(new MouseAdapter() {});
        fComponent.add(fTabbedPane);
        // Runs after the tabbed pane is placed; the constructor's rebuild selected nothing because
        // no tab was selected before it.
        fTabbedPane.selectFirstTab();

        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only visibility changes and the two artifact properties change which tabs exist;
                // other property changes are ignored.
                if (Configuration.isParamSetVisibilityChange(evt) ||
                        evt.getPropertyName().equals("generic-artifact") || //$NON-NLS-1$
                        evt.getPropertyName().equals("artifact")) { //$NON-NLS-1$
                    // The rebuild touches Swing components, so it runs on the event dispatch
                    // thread whatever thread fired the event.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // During an import or export the rebuild is deferred; the
                            // import/export page's closing runnable runs it once afterwards.
                            if (fSuppressRebuild) {
                                fRebuildNeeded = true;
                            } else {
                                rebuildTabbedPane();
                            }
                        }
                    });
                }
            }
        };

        fApp.getModel().addPropertyChangeListener(fConfigurationListener);

        fComponent.putClientProperty("supportsMatlabColorAndFontPrefs", false); //$NON-NLS-1$
        // Lets the hierarchy listener recover this instance from the component.
        fComponent.putClientProperty(SETTINGS_PANEL_CLIENT_PROPERTY, this);

        fComponent.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Reacts only when fComponent itself starts or stops showing, not when a
                // descendant does.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0 &&
                        e.getComponent().equals(fComponent)) {
                    if (e.getComponent().isShowing()) {
                        sActiveSettingsPanel = (SettingsPanel)fComponent.getClientProperty(SETTINGS_PANEL_CLIENT_PROPERTY);
                    } else if (SettingsPanel.this.equals(sActiveSettingsPanel)) {
                        sActiveSettingsPanel = null;
                    }
                }
            }
        });
    }

    /**
     * Select the specified tab in the active settings panel, if it is present.
     */
    public static void getActiveAndSelectTab(final String paramsetName) {
        // Reads the static reference on the event dispatch thread, where the hierarchy listener
        // writes it; nothing happens if no panel is showing.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (sActiveSettingsPanel != null) {
                    sActiveSettingsPanel.selectTabByName(paramsetName);
                }
            }
        });
    }

    public void dispose() {
        // Only the generic param-set panels registered in fDisposables are disposed here.
        for (ProjectComponent panel : fDisposables) {
            panel.dispose();
        }

        fDisposables.clear();
        // After this no model change can trigger a rebuild of this panel.
        fApp.getModel().removePropertyChangeListener(fConfigurationListener);
    }

    private void selectTabByName(String name) {
        // A name that matches no param set, or a param set without a tab, selects nothing because
        // select finds no matching button.
        ParamSet paramSet = fConfiguration.getTarget().getParamSet(name);

        if (paramSet != null) {
            fTabbedPane.select(paramSet);
        }
    }

    private Component createCloseButton() {
        Component closeButton = new ActionButton(new MJAbstractAction(CoderResources.getString("wfa.settings.close")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                fCloseRunnable.run();
            }
        });

        closeButton.setName("wfa.settings.close"); //$NON-NLS-1$
        return closeButton;
    }

    private Component createHelpButton() {
        return new ActionButton(new MJAbstractAction(CoderResources.getString("action.help")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                // The help button is hidden by TabbedPane.select whenever there is no current tab
                // or it has no help topic, so these asserts hold when it is clicked.
                assert fTabbedPane.getCurrentTab() != null : "The button should not be visible/enabled when no tab is active."; //$NON-NLS-1$
                String helpTopicId = fTabbedPane.getCurrentTab().getHelpTopicId();
                assert helpTopicId != null : "The button should not be visible enabled when no CSH is available."; //$NON-NLS-1$
                fApp.showCsh(helpTopicId);
            }
        });
    }

    private void rebuildTabbedPane() {
        // Cleared at the start, so a rebuild run after import/export consumes the deferred
        // request.
        fRebuildNeeded = false;

        // Selection is captured before reset, which removes the buttons and clears the group's
        // selection.
        boolean tabWasSelected = fTabbedPane.hasSelectedTab();
        ParamSet paramSetWas = fTabbedPane.getSelectedParamSet();
        // reset leaves fCurrentTab pointing at the old button; the final select uses its type and
        // param set to find the newly built button that replaces it.
        fTabbedPane.reset();

        for (ParamSet paramSet : (List<ParamSet>) (List) fConfiguration.getTarget().getParamSets()) {
            // Param sets without an icon get no button because TabButton painting and sizing read
            // the icon; they still appear in the all-settings table.
            if (paramSet.getIcon() != null && fConfiguration.isParamSetVisible(paramSet.getKey())) {
                fTabbedPane.add(new TabButton(paramSet));
            }
        }

        // All settings tab
        fTabbedPane.add(new AllSettingsButton());

        // MISRA compliance tab, if supported
        if (fApp.getModel().supportsMisraCompliance()) {
            // Special buttons are added with isSpecial true, which places them below the
            // stretching padding at the bottom of the bar.
            MisraButton misraButton = new MisraButton();
            misraButton.setName("wfa.settings.misra"); //$NON-NLS-1$
            fTabbedPane.add(misraButton, true);
        } else if (fTabbedPane.getCurrentTab() != null &&
                fTabbedPane.getCurrentTab().getTabButtonType() == TabButtonType.MISRA_TYPE) {
            // If MISRA was the current tab but is no longer supported, no MISRA button exists to
            // match, so the first param-set tab is chosen instead.
            fTabbedPane.selectFirstTab();
        }

        // Import/Export tab, if supported
        if (fApp.getModel().supportsImportAndExport()) {
            ImportExportButton iemButton = new ImportExportButton();
            iemButton.setName("wfa.settings.importExport"); //$NON-NLS-1$
            fTabbedPane.add(iemButton, true);
        }

        fTabbedPane.revalidate();
        fTabbedPane.repaint();

        // A selected param set that became hidden falls back to the first tab; otherwise the old
        // current tab is matched again, including special tabs whose param set is null.
        if (tabWasSelected) {
            if (paramSetWas == null || fConfiguration.isParamSetVisible(paramSetWas.getKey())) {
                fTabbedPane.select(fTabbedPane.getCurrentTab());
            } else {
                fTabbedPane.selectFirstTab();
            }
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public boolean hasSelectedTab() {
        // 'false' if the tabbed pane is not displayed at all.
        return fTabbedPane.getParent() != null && fTabbedPane.hasSelectedTab();
    }

    /**
     * Button bar in a ButtonGroup plus a content area showing the selected button's page above the
     * help and close buttons; fCurrentTab is the button whose page is shown.
     */
    private class TabbedPane extends MJPanel {

        private final ButtonGroup fGroup;
        private final MJPanel fButtonBar;
        private final MJPanel fContent;
        private final Component fCloseButton;
        private final Component fHelpButton;
        private final JComponent fCloseHelpPanel;
        /**
         * Grid cell for the next ordinary button; gridy advances one row per button and reset
         * returns it to row 0.
         */
        private final GridBagConstraints fButtonBarConstraints = new GridBagConstraints();
        /**
         * Empty panel with vertical weight 1 in the row after the last ordinary button, keeping
         * ordinary buttons at the top and special buttons at the bottom.
         */
        private final MJPanel fPadding;
        private TabButton fCurrentTab;

        TabbedPane() {
            // Button bar
            fButtonBarConstraints.gridx = 0;
            fButtonBarConstraints.gridy = 0;
            fButtonBarConstraints.weightx = 1.0;
            fButtonBarConstraints.fill = GridBagConstraints.HORIZONTAL;
            fButtonBarConstraints.insets = new Insets(6, 6, 6, 6);
            fPadding = new MJPanel();
            fPadding.setOpaque(false);
            fButtonBar = new MJPanel(new GridBagLayout()) {
                @Override
                public void paintComponent(Graphics g) {
                    Graphics2D g2d = (Graphics2D)g.create();
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.dispose();
                }
            };
           // Draws a vertical line at the rightmost pixel column, and the insets reserve that
           // column so buttons do not cover it.
           fButtonBar.setBorder(new Border() {
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    g.setColor(TABBED_PANE_BORDER_COLOR);
                    g.drawLine(x + width - 1, y, x + width - 1, height);
                }

                public Insets getBorderInsets(Component c) {
                    return new Insets(0, 0, 0, 1);
                }

                public boolean isBorderOpaque() {
                    return true;
                }
            });

            // Close and Help
            fCloseButton = createCloseButton();
            fHelpButton = createHelpButton();
            // The growing first column pushes help and close to the right; the 14px column and
            // rows leave margins around them.
            FormLayout layout = new FormLayout("d:grow, p, 6dlu, p, 14px", "14px, p, 14px"); //$NON-NLS-1$ //$NON-NLS-2$
            fCloseHelpPanel = new MJPanel(layout);
            CellConstraints cc = new CellConstraints();
            fCloseHelpPanel.add(fHelpButton, cc.xy(2, 2));
            fCloseHelpPanel.add(fCloseButton, cc.xy(4, 2));
            fContent = new MJPanel(new BorderLayout());
            // resetContentPane adds fCloseHelpPanel, so it must run after that panel is built.
            resetContentPane();
            fGroup = new ButtonGroup();
            setLayout(new BorderLayout(0, 0));
            add(fButtonBar, BorderLayout.WEST);
            add(fContent, BorderLayout.CENTER);
        }

        /**
         * Reset the content pane of the tab group.
         */
        private void resetContentPane() {
            // Removes any shown page and puts back the help/close strip, so the strip stays at the
            // bottom whatever page is added next.
            fContent.removeAll();
            fContent.add(fCloseHelpPanel, BorderLayout.SOUTH);
        }

        TabButton getCurrentTab() {
            return fCurrentTab;
        }

        void select(TabButton button) {
            if (button != null) {
                select(button.getParamSet(), button.getTabButtonType());
            }
        }

        void select(ParamSet paramSet) {
            select(paramSet, TabButtonType.PARAMSET_TYPE);
        }

        void select(ParamSet paramSet, TabButtonType type) {
            // Cleared first, so a pair that matches no button leaves no current tab and the help
            // button hidden.
            fCurrentTab = null;

            for (Component component : fButtonBar.getComponents()) {
                if (component instanceof TabButton) {
                    TabButton button = (TabButton)component;

                    // Type and param set must both match because the special tabs all have a null
                    // param set and differ only by type.
                    if (button.getTabButtonType() == type &&
                            Utilities.areEqual(button.getParamSet(), paramSet)) {
                        fCurrentTab = button;
                        // setSelected fires this button's item listener, which calls select again;
                        // that nested call finds the button already selected, fires no further
                        // event, and the outer call then shows the page again.
                        button.setSelected(true);
                        resetContentPane();
                        fContent.add(button.getOrCreatePanel());
                        fContent.revalidate();
                        fContent.repaint();
                        break;
                    }
                }
            }

            // Help shows only when the current tab resolves a help topic.
            fHelpButton.setVisible(fCurrentTab != null && fCurrentTab.getHelpTopicId() != null);
        }

        /**
         * Returns null both when nothing is selected and when a special tab is selected;
         * rebuildTabbedPane tells these apart with hasSelectedTab.
         */
        ParamSet getSelectedParamSet() {
            for (Component component : fButtonBar.getComponents()) {
                if (component instanceof TabButton) {
                    if (((TabButton)component).isSelected()) {
                        return ((TabButton)component).getParamSet();
                    }
                }
            }

            return null;
        }

        void reset() {
            resetContentPane();
            for (Component component : fButtonBar.getComponents()) {
                if (component instanceof TabButton) {
                    // Removing the selected button from the group also clears the group's
                    // selection, so hasSelectedTab is false until select runs again.
                    fGroup.remove((TabButton)component);
                }
            }
            fButtonBar.removeAll();
            fButtonBar.revalidate();
            fButtonBar.repaint();
            // Restores the starting grid cell so the next build places buttons from row 0.
            fButtonBarConstraints.gridx = 0;
            fButtonBarConstraints.gridy = 0;
            fButtonBarConstraints.fill = GridBagConstraints.HORIZONTAL;
            fButtonBarConstraints.weightx = 1.0;
        }

        boolean hasSelectedTab() {
            return fGroup.getSelection() != null;
        }

        void selectFirstTab() {
            // The group enumerates buttons in insertion order, so the first is a param-set tab if
            // any exists; otherwise it is the all-settings button, whose null param set matches no
            // PARAMSET_TYPE button, and nothing is selected.
            for (Enumeration elems = fGroup.getElements(); elems.hasMoreElements();) {
                AbstractButton button = (AbstractButton)elems.nextElement();

                if (button instanceof TabButton) {
                    fTabbedPane.select(((TabButton)button).getParamSet());
                    break;
                }
            }
        }

        void add(final TabButton button) {
            add(button, false);
        }

        /**
         * Example with three param-set tabs: they take rows 0 to 2, all-settings row 3 and the
         * padding row 4; MISRA then goes to row 5 and import/export to row 6.
         */
        void add(final TabButton button, boolean isSpecial) {
            fGroup.add(button);

            if (!isSpecial) {
                // An ordinary button takes the padding's row, so the padding is lifted out and
                // re-added one row lower.
                fButtonBar.remove(fPadding);
            }

            if (!isSpecial) {
                fButtonBar.add(button, fButtonBarConstraints);
                fButtonBarConstraints.gridy++;
                fButtonBar.add(fPadding,
                    new GridBagConstraints(0,
                                           fButtonBarConstraints.gridy,
                                           1,
                                           1,
                                           0.0,
                                           1.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.BOTH,
                                           new Insets(0, 0, 0, 0),
                                           0,
                                           0));
            } else {
                // Special buttons take the rows after the padding and leave it in place.
                fButtonBarConstraints.gridy++;
                fButtonBar.add(button, fButtonBarConstraints);
            }

            // Shows the page when the button becomes selected; deselection is ignored because the
            // newly selected button handles the change.
            button.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (button.isSelected()) {
                        fTabbedPane.select(button);
                    }
                }
            });

            fButtonBar.revalidate();
            fButtonBar.repaint();
        }

    }

    /**
     * Toggle button for one tab that paints itself and builds its page lazily; the base class
     * serves param sets, and subclasses with a null param set supply their own page, help topic
     * and type.
     */
    private class TabButton extends MJToggleButton {
        private final ParamSet fParamSet;
        private MJScrollPane fScroller;
        private ProjectComponent fPanel;
        private Color fSelectedOutlineColor;
        /**
         * When false, a selected tab is outlined but only filled white while hovered.
         */
        private boolean fFillWhenSelected;

        TabButton(ParamSet paramSet) {
            this(paramSet, paramSet.getName(), paramSet.getIcon());
        }

        TabButton(ParamSet paramSet, String name, Icon icon) {
            super(name, icon);
            fParamSet = paramSet;
            setName("wfa.settings." + name); //$NON-NLS-1$
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setSelectedOutlineColor(new Color(220, 220, 220));
            setFillWhenSelected(true);
        }

        Component getOrCreatePanel() {
            if (fPanel == null) {
                // Buttons without a param set delegate to their subclass on every call; only
                // param-set pages are cached in fPanel and fScroller.
                if (fParamSet == null) {
                    return getNonParamSetPanel();
                }

                // An application-specific panel takes precedence over the generic one.
                fPanel = fApp.createCustomSettingsPanel(fParamSet.getKey());

                if (fPanel == null) {
                    fPanel = new ParamSetPanel(fConfiguration.getProject(), fParamSet, false, false);
                    // Only the generic panel is registered for disposal by dispose.
                    fDisposables.add(fPanel);
                }

                fScroller = new CoderScrollPane(fPanel.getComponent());
                fScroller.setBorder(null);
                // Scrolling steps come from GuiDefaults so every settings page scrolls alike.
                fScroller.getVerticalScrollBar().setUnitIncrement(GuiDefaults.getReasonableScrollingUnit());
                fScroller.getVerticalScrollBar().setBlockIncrement(GuiDefaults.getReasonableScrollingBlock());
            }

            return fScroller;
        }

        /**
         * Reached only for buttons without a param set; each special button overrides it.
         */
        protected Component getNonParamSetPanel() {
            throw new UnsupportedOperationException();
        }

        @Nullable
        protected String getHelpTopicId() {
            // No param set gives no topic; an explicit help key is evaluated through the
            // configuration, otherwise the help converter maps the param set.
            if (this.getParamSet() == null) {
                return null;
            } else if (this.getParamSet().getHelpTopicKey() != null) {
                return fConfiguration.evaluateString(this.getParamSet().getHelpTopicKey());
            } else {
                return fHelpConverter.convert(this.getParamSet());
            }
        }

        ParamSet getParamSet() {
            return fParamSet;
        }

        protected TabButtonType getTabButtonType() {
            return TabButtonType.PARAMSET_TYPE;
        }

        void setFillWhenSelected(boolean fillWhenSelected) {
            fFillWhenSelected = fillWhenSelected;
        }

        void setSelectedOutlineColor(Color color) {
            fSelectedOutlineColor = color;
        }

        void disposeTab() {
            if (fPanel != null) {
                fPanel.dispose();
            }
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            // Paints the whole area in the look-and-feel control colour first, so an unselected,
            // unhovered tab blends with the bar.
            g2d.setColor(UIManager.getColor("control"));  //$NON-NLS-1$
            g2d.fillRect(0, 0, getWidth(), getHeight());

            //
            // Fill only if selected and set to do so, or if the mouse is hovering.
            //
            if (isSelected() || getModel().isRollover()) {
                // A hovered tab is filled white even when filling is off, and the outline is drawn
                // whenever it is selected or hovered.
                if (fFillWhenSelected || getModel().isRollover()) {
                    g2d.setColor(Color.WHITE);
                    g2d.fillRect(0, 0, getWidth(), getHeight());
                }

                g2d.setColor(fSelectedOutlineColor);
                g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

            g2d.setColor(Color.BLACK);
            g2d.setFont(getFont());
            Icon icon = getIcon();
            // The icon sits 8px from the left and is centred vertically; the text starts 8px after
            // the icon.
            icon.paintIcon(this, g2d, 8, getHeight()/2 - icon.getIconHeight()/2);
            FontMetrics fm = g2d.getFontMetrics();
            // Centres the text box and moves to the baseline: with height 32, ascent 12 and
            // descent 4, y = 16 - 8 + 12 = 20.
            g2d.drawString(getText(), 8 + 8 + icon.getIconWidth(),
                getHeight()/2 -
                    (fm.getAscent() + fm.getDescent())/2 + fm.getAscent());
            g2d.dispose();
        }

        @Override
        public Dimension getPreferredSize() {
            // Example: a 24px icon and 80px-wide, 16px-high text give 28 + 24 + 80 = 132 by 8 +
            // max(24, 16) = 32.
            Graphics2D g2d = fTempGraphics;
            g2d.setFont(getFont());
            FontMetrics fm = g2d.getFontMetrics();
            Rectangle2D textBounds = fm.getStringBounds(getText(), g2d);

            return new Dimension((int)(28 + getIcon().getIconWidth() + textBounds.getWidth()),
                (int)(8.0D + Math.max(getIcon().getIconHeight(), textBounds.getHeight())));
        }
    }

    /**
     * Builds its table in the constructor, replacing the outer fAllSettingsTable and fTablePanel,
     * so each rebuild lists the param sets visible at that time.
     */
    private class AllSettingsButton extends TabButton {
        private AllSettingsButton() {
            super(null, CoderResources.getString("wfa.allSettings"), BuiltInResources.getIcon("all_settings.png")); //$NON-NLS-1$ //$NON-NLS-2$
            createAllSettingsTable();
        }

        @Override
        protected Component getNonParamSetPanel() {
            return fTablePanel;
        }

        @Override
        protected TabButtonType getTabButtonType() {
            return TabButtonType.ALL_SETTINGS_TYPE;
        }

        @Override
        @Nullable
        protected String getHelpTopicId() {
            // Asks the help converter with a null param set instead of a param set's own key.
            return fHelpConverter.convert(null);
        }
    }

    private class MisraButton extends TabButton {
        private MisraPanel fMisraPanel;

        private MisraButton() {
            super(null, CoderResources.getString("wfa.settings.misra.tabButton"), CoderResources.getIcon("success_small.png")); //$NON-NLS-1$
        }

        @Override
        protected Component getNonParamSetPanel() {
            // The MISRA page is cached per button; a rebuild creates a new button and so a new
            // page.
            if (fMisraPanel == null) {
                fMisraPanel = new MisraPanel(fConfiguration);
            }

            return fMisraPanel.getComponent();
        }

        @Override
        @Nullable
        protected String getHelpTopicId() {
            return "help_button_misra_compliance";
        }

        @Override
        protected TabButtonType getTabButtonType() {
            return TabButtonType.MISRA_TYPE;
        }
    }

    private class ImportExportButton extends TabButton {
        private ImportExportPanel fPanel;

        private ImportExportButton() {
            super(null, CoderResources.getString("wfa.settings.importExport"), //$NON-NLS-1$
                    CoderResources.getIcon("import_24.png")); //$NON-NLS-1$
        }

        @Override
        protected Component getNonParamSetPanel() {
            if (fPanel == null) {
                // The first runnable suppresses rebuilds; the second lifts the suppression and
                // runs any rebuild requested meanwhile.
                fPanel = new ImportExportPanel(fApp, fComponent,
                    new Runnable() {
                        public void run() {
                            fSuppressRebuild = true;
                        }
                    },
                    new Runnable() {
                        public void run() {
                            fSuppressRebuild = false;
                            if (fRebuildNeeded) {
                                rebuildTabbedPane();
                            }
                        }
                    });
            }

            return fPanel.getComponent();
        }

        @Override
        @Nullable
        protected String getHelpTopicId() {
            return "help_button_import_export";
        }

        @Override
        protected TabButtonType getTabButtonType() {
            return TabButtonType.IMPORT_EXPORT_TYPE;
        }
    }

    /**
     * Tells tab buttons apart in select, because the three non-param-set buttons all carry a null
     * param set.
     */
    private enum TabButtonType {
        PARAMSET_TYPE,
        ALL_SETTINGS_TYPE,
        IMPORT_EXPORT_TYPE,
        MISRA_TYPE
    }

    private void expandOrCollapse(boolean expandOrCollapse,
                                  int index,
                                  Component component) {
        if (expandOrCollapse && component.getParent() == null) {
            fComponent.add(component, index);
            fComponent.revalidate();
            fComponent.repaint();
        } else if (!expandOrCollapse && component.getParent() != null) {
            fComponent.remove(component);
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    /**
     * Unlike the tab buttons, this includes visible param sets that have no icon.
     */
    private List<ParamSet> getAllSettingsParamSets() {
        List<ParamSet> allSettings = new LinkedList<ParamSet>();

        // The raw cast treats the target's param-set list as a list of ParamSet.
        for (ParamSet paramSet : (List<ParamSet>) (List) fConfiguration.getTarget().getParamSets()) {
            if (fConfiguration.isParamSetVisible(paramSet.getKey())) {
                allSettings.add(paramSet);
            }
        }

        return allSettings;
    }

    /**
     * Builds the name/value table over the visible param sets and stores it with its filtered
     * wrapper for the all-settings tab.
     */
    private void createAllSettingsTable() {
        NameColumn nameColumn = new NameColumn();
        ValueColumn valueColumn = new ValueColumn(fConfiguration);
        fAllSettingsTable = SettingsTableUtils.createTable(fConfiguration.getProject(),
                getAllSettingsParamSets(),
                Arrays.<AbstractPropertyTableColumn<Param>>asList(nameColumn, valueColumn));
        fAllSettingsTable.getComponent().setName("settings.table"); //$NON-NLS-1$
        // Asks the table to show all rows instead of a limited subset.
        fAllSettingsTable.setPreferToShowAllRows(true);
        // The bound panel with a filter, not the bare table, becomes the all-settings page.
        fTablePanel = SettingsTableUtils.bindWithFilter(fAllSettingsTable);
    }
}
