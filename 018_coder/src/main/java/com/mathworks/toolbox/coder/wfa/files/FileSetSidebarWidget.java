/*
 * Builds a sidebar of stacked sections on one panel placed by a SidebarLayout; each section is a
 * header strip (Headline) above a content component. Sections are keyed by a file set key in three
 * insertion-ordered maps that are filled and emptied together: one for the content, one for the
 * header, and one for a decoration context through which callers set the header's suffix text and
 * its right-hand widget. A header adds itself and its content to the panel as soon as it is
 * constructed. Expansion goes through Headline.setExpanded, which syncs the triangle button and
 * tells the layout. The constructor flag decides whether triangle buttons exist at all; each
 * section's own flag only shows or enables its button.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

public final class FileSetSidebarWidget {

    private static final int Y_PADDING = 4;

    private final SidebarLayout fSidebarLayout;
    private final JComponent fComponent;
    private final Map<String, Component> fFileSetPanels;
    private final Map<String, Headline> fHeadlines;
    private final Map<String, SidebarDecorationContext> fContextMap;
    /**
     * Read by Headline: when false, no section gets a triangle button.
     */
    private final boolean fEnableExpansion;

    /** @deprecated Use FileSetSidebarWidget(boolean) instead. */
    @Deprecated
    public FileSetSidebarWidget(Configuration configuration, boolean enableExpansion) {
        // The configuration argument is not used.
        this(enableExpansion);
    }

    /** @deprecated Use FileSetSidebarWidget(boolean) instead. */
    @Deprecated
    public FileSetSidebarWidget(Configuration configuration) {
        // Expansion defaults to enabled; the configuration argument is not used.
        this(true);
    }

    public FileSetSidebarWidget(boolean enableExpansion) {
        fEnableExpansion = enableExpansion;
        fFileSetPanels = new LinkedHashMap<String, Component>();
        fHeadlines = new LinkedHashMap<String, Headline>();
        fContextMap = new LinkedHashMap<String, SidebarDecorationContext>();
        fSidebarLayout = new SidebarLayout();
        fComponent = new MJPanel(fSidebarLayout);
    }

    /**
     * Returns null for a key that was never added or has been removed.
     */
    public SidebarDecorationContext getSidebarDecorationContext(String key) {
        return fContextMap.get(key);
    }

    /**
     * The returned context only forwards calls to the given header, so it stays tied to that one
     * section.
     */
    private SidebarDecorationContext createDecorationTarget(final Headline headline) {
        return new SidebarDecorationContext() {
            @Override
            public void setHeadingWidget(Component widget) {
                headline.setHeaderWidget(widget);
            }

            @Override
            public void setHeadingSuffix(String suffix) {
                headline.setHeaderSuffix(suffix);
            }
        };
    }

    public void addFileSetPanel(String fileSetKey, String label, Component component) {
        // Defaults to an enabled expansion button and content that fills space evenly.
        addFileSetPanel(fileSetKey, label, component, true, true);
    }

    /**
     * Merges the given component into the sidebar under the given file set key
     * and with the given label.  Only one component can be associated with any
     * given key.  Repeated additions for the same key will be ignored.
     */
    public void addFileSetPanel(String fileSetKey, String label, Component component, boolean enable, boolean fill) {
        if (!fFileSetPanels.containsKey(fileSetKey)) {
            fFileSetPanels.put(fileSetKey, component);

            // Constructing the header also adds it and its content to the panel. When fill is true
            // the policy is FILL_EVENLY, otherwise NO_FILL.
            Headline headline = new Headline(label, component,
                fill ? SidebarLayout.FillPolicy.FILL_EVENLY : SidebarLayout.FillPolicy.NO_FILL,
                enable);
            fHeadlines.put(fileSetKey, headline);

            //  start expanded
            headline.setExpanded(true);

            fContextMap.put(fileSetKey, createDecorationTarget(headline));
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    /**
     * Unknown keys are ignored. The section is collapsed before its components leave the panel.
     */
    public void removeFileSetPanel(String fileSetKey) {
        if (fFileSetPanels.containsKey(fileSetKey)) {
            fFileSetPanels.remove(fileSetKey);
            Headline headline = fHeadlines.remove(fileSetKey);
            headline.setExpanded(false);
            headline.remove();
            fContextMap.remove(fileSetKey);
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    /**
     * Show/hide components based on the given set of fileset keys.  All 
     * visible fileset panels must be included in the provided set of keys.  All
     * fileset panels not included in the given set will be hidden.
     */
    public void setVisibleFileSets(Set<String> fileSetKeys) {
        // Keys that were never registered are ignored. Hiding a section collapses it and showing
        // it expands it again, so a section the user had collapsed comes back expanded.
        for (Map.Entry<String, Headline> fileSet : fHeadlines.entrySet()) {
            fileSet.getValue().setVisible(fileSetKeys.contains(fileSet.getKey()));
        }
        getComponent().revalidate();
        getComponent().repaint();
    }

    public List<String> getFileSetKeys() {
        // Returns a copy in insertion order; changing the copy does not affect the widget.
        return new ArrayList<String>(fFileSetPanels.keySet());
    }
    
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Passes the header component to the layout; Headline.add registers the content with
     * constraints that name that same header.
     */
    private void expandOrCollapse(boolean expand, Component component) {
        fSidebarLayout.setExpanded(component, expand);
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Toggle button drawn only as a white triangle; its selected state means the section is
     * collapsed.
     */
    private static class TriangleButton extends MJToggleButton {

        private final int fInset;
        private boolean fCollapsed;
        private boolean fHovered;

        /**
         * The collapsed argument sets the initial selected state. The button cannot take focus and
         * paints no border or background of its own.
         */
        TriangleButton(boolean collapsed) {
            setBorderPainted(false);

            setSelected(collapsed);
            setFocusable(false);
            setContentAreaFilled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            fInset = 1;
        }

        /**
         * Repaints the parent only when the hover state actually changes.
         */
        private void toggleHover(boolean isHovered) {
            if (fHovered == isHovered) {
                return;
            }

            fHovered = isHovered;
            getParent().repaint();
        }

        @Override
        public void paint(Graphics graphics) {
            if (!isVisible()) {
                return;
            }

            //  triangle orientation depends on the toggle state
            int triangleOrientation = isSelected() ? 4 : 3;
            // The orientation code differs between the selected (collapsed) and unselected states,
            // so the triangle changes with the state.
            Shape triangle = GuiDefaults.createTriangle(triangleOrientation, fInset, getWidth(), getHeight());

            // Draws on a copy of the graphics so the composite and rendering hints do not carry
            // over to later painting; the copy is disposed at the end.
            Graphics2D g2d = (Graphics2D)graphics.create();
            
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
            
            //  rendering
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(Color.WHITE);
            g2d.fill(triangle);

            g2d.dispose();
        }
    }

    /**
     * Header strip for one section, laid out by hand with a null layout: triangle button at the
     * left, label after it and an optional widget at the right, all over a vertical gradient.
     */
    private class Headline extends MJPanel {

        private final String fText;
        private final MJLabel fLabel;
        private final Component fInlineContent;
        private final TriangleButton fButton;
        private final int fButtonWidth;
        private final MJToolBar fToolbar;
        private final MJPopupMenu fPopupMenu;
        private final SidebarLayout.FillPolicy fFillPolicy;
        /**
         * Widget set through setHeaderWidget; null until that is called.
         */
        private Component fExtension;

        private boolean fExpanded;
        private boolean fPreviouslyExpanded;
        private boolean fHovered;

        Headline(String text,
            Component inlineContent,
            SidebarLayout.FillPolicy fillPolicy,
            boolean enableExpansion)
        {
            fFillPolicy = fillPolicy;
            fLabel = new MJLabel(text);
            fLabel.setFont(GuiDefaults.getCoderFont());
            fLabel.setForeground(Color.WHITE);
            fInlineContent = inlineContent;
            fPopupMenu = new MJPopupMenu();
            fToolbar = new MJToolBar();
            // Whether a button exists depends on the widget-wide flag, not on the enableExpansion
            // argument.
            fButton = fEnableExpansion ? new TriangleButton(false) : null;
            fText = text;
            fButtonWidth = 14;

            setLayout(null);
            add(fLabel);

            // The button is only added and wired when there is content to expand; each click
            // inverts fExpanded through setExpanded.
            if (fInlineContent != null && fEnableExpansion) {
                add(fButton);
                fButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent event) {
                        setExpanded(!fExpanded);
                    }
                });
            }

            // The per-section flag then decides whether the button is shown and enabled.
            if (fButton != null) {
                fButton.setVisible(fInlineContent != null && enableExpansion);
                fButton.setEnabled(enableExpansion);
            }

            // Puts this header and its content into the sidebar as soon as the header is built.
            add();
        }

        void add() {
            fComponent.add(this);
            // Adds the header first, then the content, whose constraints carry the fill policy and
            // this header.
            fComponent.add(fInlineContent, new SidebarLayout.SidebarConstraints(fFillPolicy, this));

            fComponent.revalidate();
            fComponent.repaint();
        }

        void remove() {
            // Removes the components in the reverse of the order add used.
            fComponent.remove(fInlineContent);
            fComponent.remove(this);

            fComponent.revalidate();
            fComponent.repaint();
        }

        @Override
        public void setVisible(boolean visible) {
            // Collapses before hiding and expands after showing; the content follows the header's
            // visibility.
            if (!visible) {
                setExpanded(false);
            }
            super.setVisible(visible);
            fInlineContent.setVisible(visible);
            if (visible) {
                setExpanded(true);
            }
        }

        void setHeaderSuffix(String suffix) {
            // A null or empty suffix restores the plain text; with text "Output" and suffix "2
            // files", the label reads "Output - 2 files".
            fLabel.setText(suffix == null || suffix.isEmpty() ? fText : fText + " - " + suffix);
        }

        void setHeaderWidget(Component component) {
            // Any earlier widget is removed first, so at most one widget sits in the header.
            if (fExtension != null) {
                remove(fExtension);
            }
            fExtension = component;
            add(fExtension);
            revalidate();
            repaint();
        }

        void setExpanded(boolean expanded) {
            fExpanded = expanded;
            if (fButton != null) {
                // Selected means collapsed, so the button gets the inverse of expanded.
                fButton.setSelected(!expanded);
            }
            expandOrCollapse(expanded, this);
        }

        @Override
        public void doLayout() {
            Dimension labelDims = fLabel.getPreferredSize();
            int leftInset = 6;
            int buttonWidth = fButtonWidth;
            if (fButton != null) {
                // The button is 14 by 11 px at x 6, centred on half the header's height.
                fButton.setBounds(leftInset, getHeight() / 2 - 5, fButtonWidth, 11);
            }
            // The label starts at 6 + 14 + 8 = 28 px, even when there is no button.
            int labelX = leftInset + buttonWidth + 8;
            int labelWidth = labelDims.width;
            if (fExtension != null) {
                Dimension extensionDims = fExtension.getPreferredSize();
                // The widget sits 2 px from the right edge, and the label stretches to 3 px before
                // it. For example, a width of 200 and a 40 px widget put the widget at x 158,
                // leaving the label 158 - 28 - 3 = 127 px.
                fExtension.setBounds(getWidth() - extensionDims.width - 2,
                    (getHeight() - extensionDims.height) / 2, 
                    extensionDims.width, extensionDims.height);
                labelWidth = fExtension.getX() - labelX - 3;
            } else {
                // Without a widget, the label runs to 3 px from the right edge.
                labelWidth = getWidth() - labelX - 3;
            }
            fLabel.setBounds(labelX, (getHeight() - labelDims.height) / 2, labelWidth, labelDims.height);
        }

        @Override
        public Dimension getPreferredSize() {
            int leftInset = 6;
            int buttonWidth = fButtonWidth; 

            Dimension labelDims = fLabel.getPreferredSize();
            Dimension extensionDims = fExtension != null ? fExtension.getPreferredSize() : new Dimension();

            int paddings = 2;
            // Sums the same offsets as doLayout: 33 px plus the label and widget widths. The
            // height is the largest of the label height, the button width and the widget height,
            // plus 2. A 60 by 16 label with no widget gives 93 by 18.
            int x = leftInset + buttonWidth + 8 + labelDims.width + 3 + extensionDims.width + 2;
            int y = Math.max(labelDims.height, Math.max(buttonWidth, extensionDims.height)) + paddings;
            return new Dimension(x, y);
        }

        @Override
        public void paintComponent(Graphics graphics) {
            // super paints first, then the gradient covers the whole strip; the child components
            // are drawn after this method returns.
            super.paintComponent(graphics);

            Graphics2D g2d = (Graphics2D)graphics.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2d.setPaint(createEmphasisPaint());
            g2d.fillRect(0, 0, getWidth(), getHeight());

            g2d.dispose();
        }

        /**
         * Vertical gradient built from the current height on each paint: the darker shade sits at
         * the top and bottom, and the lighter one holds between 37% and 46% of the height.
         */
        private Paint createEmphasisPaint() {
            Color shade1 = new Color(30, 68, 124);
            Color shade2 = new Color(30, 89, 149);
            float[] stops = new float[] { 0.0f, 0.37f, 0.46f, 1.0f };
            Color[] colors = new Color[] { shade1, shade2, shade2, shade1 };
            return new LinearGradientPaint(0.0f, 0.0f, 0.0f, getHeight(), stops, colors);
        }
    }
}
