/*
 * Turns a hierarchical tree palette into a filter widget with a titled header. Checkbox changes in
 * the palette go to a CheckBoxNodeSelectionListener built from the NodePicker factory, which
 * decides what a check means. The palette's component is shown below a label with an icon.
 * Disposing the widget disposes the palette too, so the widget takes over the palette's lifetime.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.trees.listeners.CheckBoxNodeSelectionListener;
import com.mathworks.toolbox.cmlinkutils.trees.listeners.NodePicker;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections15.Factory;

public class FilterWidgetFromPalette<T> implements DisposableComponent {
    private final HierarchicalNodeTreeView<ProjectException> fPalette;
    private final PaletteEnclosure fPaletteEnclosure;

    public FilterWidgetFromPalette(HierarchicalNodeTreeView<ProjectException> palette, Factory<NodePicker<T>> nodePicker,
                                   String widgetName, String widgetIconName) {
        fPalette = palette;

        // Registered on the palette before the enclosure is built, so checkbox events are handled
        // from the moment the widget exists.
        CheckBoxNodeSelectionListener listener = new CheckBoxNodeSelectionListener(nodePicker);
        fPalette.addCheckBoxListener(listener);

        fPaletteEnclosure = new PaletteEnclosure(fPalette.getComponent(), widgetName, widgetIconName);
    }

    @Override
    public void dispose() {
        // The palette passed in is disposed here, so the caller must not keep using it after
        // disposing this widget.
        fPalette.dispose();
    }

    @Override
    public JComponent getComponent() {
        return fPaletteEnclosure.getComponent();
    }

    /**
     * The header sits in NORTH and the palette in CENTER, so the palette takes all the space left
     * under the header.
     */
    private static class PaletteEnclosure implements ComponentBuilder {
        private final JPanel fPanel;

        PaletteEnclosure(JComponent paletteComponent, String labelText, String iconName) {
            fPanel = new MJPanel();

            final JComponent label = createLabel(labelText, iconName);
            // The label keeps its natural width but gets a fixed height of 32 pixels, scaled by
            // ResolutionUtils for the screen resolution.
            label.setPreferredSize(new Dimension(label.getPreferredSize().width, ResolutionUtils.scaleSize(32)));
            // Adds 2 pixels of scaled padding on every side of the label.
            label.setBorder(new EmptyBorder(ResolutionUtils.scaleSize(2), ResolutionUtils.scaleSize(2), ResolutionUtils.scaleSize(2), ResolutionUtils.scaleSize(2)));

            fPanel.setLayout(new BorderLayout());
            fPanel.add(label, BorderLayout.NORTH);
            fPanel.add(paletteComponent, BorderLayout.CENTER);

        }
        @Override
        public JComponent getComponent() {return fPanel;    }
    }

    /**
     * The icon is looked up by name in SlProjectIcons, and the label type is the split-pane header
     * label.
     */
    private static JComponent createLabel(String labelText, String iconName) {
        final JLabel label = new CFTSplitPaneLabel(labelText);
        label.setIcon(SlProjectIcons.getIcon(iconName));

        return label;
    }
}
