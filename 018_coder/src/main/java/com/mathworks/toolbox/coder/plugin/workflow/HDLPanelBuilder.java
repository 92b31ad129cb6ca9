/*
 * Builds a settings panel whose labeled rows line up in shared columns across all category boxes.
 * The builder keeps one root AlignedPanel; startCategory makes a titled AlignedPanel, nests it in
 * the root and sends later adds to it until endCategory sends them back to the root. Every
 * AlignedPanel registers with one shared Aligner when constructed, so label width, component width
 * and row width are maxima over all panels, which keeps columns aligned between categories. Each
 * panel positions its children by hand in top-to-bottom rows and reports a preferred size built
 * from the same row rules.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.settingsui.SettingComponentDefinition;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class HDLPanelBuilder implements SettingsPanelBuilder
{
    /**
     * Shared by every AlignedPanel this builder creates; it is initialized before the constructor
     * body runs, which matters because each AlignedPanel constructor calls fAligner.add(this).
     */
    private final Aligner fAligner = new Aligner();
    private final AlignedPanel fComponent;
    private AlignedPanel fCurrentComponent;

    /**
     * Margin around each row and each cell; every row grows by top plus bottom, 8 pixels, in both
     * doLayout and getPreferredSize.
     */
    private static final Insets INSETS = new Insets(4, 4, 4, 4);

    public HDLPanelBuilder()
    {
        fComponent = new AlignedPanel();
        fCurrentComponent = fComponent;
    }

    @Override
    public void startCategory(final String name)
    {
        // Category panels are always added to the root, not to the current panel, so two
        // startCategory calls without endCategory give sibling boxes, never nested ones; false is
        // required because addComponent throws when asked to span.
        fCurrentComponent = new AlignedPanel(name);
        fComponent.addComponent(fCurrentComponent, false);
    }

    @Override
    public String getCurrentCategoryName()
    {
        return fCurrentComponent.getCategoryName();
    }

    @Override
    public void endCategory()
    {
        fCurrentComponent = fComponent;
    }

    @Override
    public void addComponent(final SettingComponentDefinition componentDefinition)
    {
        fCurrentComponent.addComponent(componentDefinition);
    }

    @Override
    public void addComponent(final Component component,
                             final boolean spanEntirePanel)
    {
        fCurrentComponent.addComponent(component, spanEntirePanel);
    }

    /**
     * Padding requests are ignored; spacing comes only from INSETS and the panel borders.
     */
    @Override
    public void addPadding()
    {
    }

    @Override
    public JComponent getComponent()
    {
        return fComponent;
    }

    private class AlignedPanel extends MJPanel
    {
        private final Map<Component, MJLabel> fLabels;
        private final List<Component> fComponents;
        private final String fCategoryName;

        AlignedPanel()
        {
            this(null);
        }

        AlignedPanel(final String categoryName)
        {
            fCategoryName = categoryName;
            if (categoryName != null)
            {
                setBorder(new CompoundBorder(new EmptyBorder(3, 5, 3, 3), new TitledBorder(categoryName)));
            }
            else
            {
                setBorder(new EmptyBorder(3, 5, 3, 3));
            }
            setOpaque(false);
            // With no layout manager, children get their positions only from the doLayout override
            // below.
            setLayout(null);
            fLabels = new HashMap<Component, MJLabel>();
            fComponents = new LinkedList<Component>();
            // Panels are never removed from the aligner, so every panel ever created keeps
            // influencing the shared column widths.
            fAligner.add(this);
        }

        public String getCategoryName()
        {
            return fCategoryName;
        }

        @Override
        public void doLayout()
        {
            super.doLayout();

            // These widths come from all registered panels, so a label in one category pushes the
            // component column right in every category.
            final int labelWidth = fAligner.getLabelWidth();
            final int rowWidth = fAligner.getRowWidth();
            final int componentWidth = fAligner.getComponentWidth();

            int y = 0;
            Insets border = new Insets(0,0,0,0);
            if(getBorder() != null)
            {
                border = getBorder().getBorderInsets(this);
                y += border.top;
            }

            // Rows are stacked in insertion order; a child is a nested category, an unlabeled
            // component, or a component with a label in fLabels.
            for (Component component : fComponents)
            {
                final int sy = y + INSETS.top;
                Dimension d = component.getPreferredSize();

                if(component instanceof AlignedPanel)
                {
                    // A nested category fills this panel's width minus the cell insets and both
                    // border sides, at its own preferred height.
                    component.setBounds(INSETS.left + border.left,
                                        sy,
                                        getWidth()-INSETS.left-INSETS.right-border.left-border.right,
                                        (int)d.getHeight());
                    y = (int)(sy + d.getHeight() + INSETS.bottom);
                }
                else if (!fLabels.containsKey(component))
                {
                    // An unlabeled component takes the shared row width less its own insets, so it
                    // lines up with the full width of labeled rows.
                    component.setBounds(INSETS.left + border.left,
                                        sy,
                                        rowWidth - INSETS.left - INSETS.right,
                                        (int)d.getHeight());

                    y = (int)(sy + d.getHeight() + INSETS.bottom);

                }

                else
                {
                    final MJLabel label = fLabels.get(component);
                    final Dimension labelSize = label.getPreferredSize();

                    // Center the label vertically against its component
                    final int ly = (int)(y + INSETS.top + d.getHeight()/2.0 - labelSize.getHeight()/2.0);
                    // Example: component height 24 and label height 16 give ly = y + 4 + 12 - 8 =
                    // y + 8, so the label sits centered beside the component.
                    label.setBounds(INSETS.left + border.left,
                                    ly,
                                    labelWidth,
                                    (int)label.getPreferredSize().getHeight()
                                   );

                    // The component column starts after the label cell and its right inset plus
                    // the component's left inset; with border.left 5 and labelWidth 100, x = 8 + 4
                    // + 100 + 5 = 117.
                    component.setBounds(2 * INSETS.left + INSETS.right + labelWidth + border.left,
                                        sy,
                                        componentWidth,
                                        (int)d.getHeight());

                    // The next row starts below whichever of the label and the component is
                    // taller, so a tall label is never overlapped.
                    y = (int)(sy + Math.max(d.getHeight(), labelSize.getHeight()))+INSETS.bottom;
                }
            }
        }

        @Override
        public Dimension getPreferredSize()
        {
            final Dimension preferredSize = new Dimension();
            // Width comes from the aligner, so every panel reports the same base width and only
            // its border insets make it wider.
            preferredSize.width = fAligner.getRowWidth();
            for (Component component : fComponents)
            {
                // Each row is as tall as the taller of the component and its label; each row adds
                // 8 pixels of padding.
                double rowHeight = component.getPreferredSize().getHeight();
                final MJLabel label = fLabels.get(component);
                if (label != null)
                {
                    rowHeight = Math.max(rowHeight, label.getPreferredSize().getHeight());
                }
                // Nested category panels add their own full preferred height here, which already
                // includes their titled border.
                preferredSize.height += rowHeight + INSETS.top + INSETS.bottom;
            }
            if(getBorder() != null)
            {
                Insets border = getBorder().getBorderInsets(this);
                preferredSize.height += border.top + border.bottom;
                preferredSize.width += border.left + border.right;
            }
            return preferredSize;
        }


        void addComponent(final SettingComponentDefinition componentDefinition)
        {
            // A label is created only when the definition has one; the map is keyed by the
            // component, so adding the same component again replaces its label entry.
            if (componentDefinition.getLabel() != null)
            {
                // The colon is appended here, so definition labels are expected without one.
                final MJLabel label = new MJLabel(componentDefinition.getLabel() + ":");
                label.setToolTipText(componentDefinition.getTooltip());
                fLabels.put(componentDefinition.getComponent(), label);
                this.add(fLabels.get(componentDefinition.getComponent()));
            }
            fComponents.add(componentDefinition.getComponent());
            this.add(componentDefinition.getComponent());
        }

        void addComponent(final Component component, final boolean spanEntirePanel)
        {
            if (spanEntirePanel)
            {
                // Spanning rows are rejected; only the default row width rules apply, so callers
                // must pass false.
                throw new IllegalArgumentException("This panel builder does not support full-space components");
            }
            fComponents.add(component);
            this.add(component);
        }

        List<MJLabel> getLabels()
        {
            // Copies, so callers iterating these lists cannot change the panel's own collections.
            return new ArrayList<MJLabel>(fLabels.values());
        }

        List<Component> getActualComponents()
        {
            return new ArrayList<Component>(fComponents);
        }

        /**
         * Nested category panels count as unlabeled here; the Aligner filters them out itself.
         */
        List<Component> getUnLabeledComponents()
        {
            List<Component> res = new ArrayList<Component>();
            for(Component c : fComponents)
            {
                if(!fLabels.containsKey(c))
                {
                    res.add(c);
                }
            }
            return res;
        }
    }

    private class Aligner
    {
        private final List<AlignedPanel> fPanels = new LinkedList<AlignedPanel>();

        Aligner()
        {
        }

        void add(final AlignedPanel componentAligner)
        {
            fPanels.add(componentAligner);
        }

        /**
         * Widest label preferred width over every panel; 0 when no label exists, which puts
         * components right after the left insets.
         */
        int getLabelWidth()
        {
            int width = 0;

            for (AlignedPanel alignedPanel : fPanels)
            {
                for (MJLabel label : alignedPanel.getLabels())
                {
                    width = (int) Math.max(width, label.getPreferredSize().getWidth());
                }
            }
            return width;
        }

        /**
         * Category panels are skipped so a nested box never widens the component column; unlabeled
         * components still count toward it.
         */
        int getComponentWidth()
        {
            int width = 0;
            for (AlignedPanel alignedPanel : fPanels)
            {
                for (Component component : alignedPanel.getActualComponents())
                {
                    if(!(component instanceof AlignedPanel))
                    {
                        width = (int) Math.max(width, component.getPreferredSize().getWidth());
                    }
                }
            }
            return width;
        }

        int getRowWidth()
        {
            // Example: label width 100 and component width 150 give 100 + 150 + 16 = 266; an
            // unlabeled component of width 300 then raises the row to 308.
            int rowWidth = getLabelWidth() + getComponentWidth() + 2*INSETS.left + 2*INSETS.right;

            for (AlignedPanel alignedPanel : fPanels)
            {
                for (Component component : alignedPanel.getUnLabeledComponents())
                {
                    if(!(component instanceof AlignedPanel))
                    {
                        int compWidth = (int) (component.getPreferredSize().getWidth() + INSETS.left + INSETS.right);
                        rowWidth = Math.max(rowWidth, compWidth);
                    }
                }
            }
            return rowWidth;
        }
    }
}
