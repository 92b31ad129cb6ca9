/*
 * Shows a toolbox reference. The header sits at the top and a busy indicator fills the centre
 * while a task on ProjectExecutor extracts package information from the reference's location. The
 * result is passed back to the event dispatch thread, which rebuilds the panel with the header and
 * a grid of localized labels and values taken from the extracted dictionary. dispose stops the
 * busy indicator and does nothing else.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.AddonPackageInfoExtractor;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The panel's contents change once, when the background extraction finishes.
 */
public class ToolboxReferenceView implements DisposableComponent
{
    private final MJPanel fRoot;
    /**
     * Runs from construction until the extracted data arrives or the view is disposed.
     */
    private final BusyAffordance fBusyAffordance;

    public ToolboxReferenceView(final ToolboxReference toolboxReference, final File toolboxFile)
    {
        fRoot = new MJPanel(new BorderLayout());
        fRoot.setBackground(ProjectViewTree.BACKGROUND_COLOR);

        // Started before being placed in the centre, so the spinner shows as soon as the panel is
        // displayed.
        fBusyAffordance = new BusyAffordance();
        fBusyAffordance.start();
        fRoot.add(fBusyAffordance.getComponent(), BorderLayout.CENTER);

        // Created once and kept in a final local so the same header can be added again after
        // removeAll below.
        final JComponent header = ProjectReferenceViewHeader.createForToolbox(toolboxReference).getComponent();
        fRoot.add(header, BorderLayout.NORTH);

        // The extraction runs on the executor thread, keeping the event dispatch thread free, and
        // the Swing work is sent back through invokeLater.
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                // If this constructor throws, the invokeLater below is never reached and the busy
                // indicator stays in place.
                final AddonPackageInfoExtractor addonPackage = new AddonPackageInfoExtractor(toolboxReference.getLocation());

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fBusyAffordance.stop();

                        final JComponent component = createFormattedReport(addonPackage);
                        
                        // removeAll also drops the header, which is why it is added back first.
                        fRoot.removeAll();
                        fRoot.add(header, BorderLayout.NORTH);
                        fRoot.add(component, BorderLayout.CENTER);
                        // Revalidate and repaint are both needed after removing and adding
                        // components, or the old spinner may remain on screen.
                        fRoot.revalidate();
                        fRoot.repaint();
                    }
                });
            }
        });
    }

    /**
     * Adds one row per dictionary entry, in the map's iteration order. With an empty dictionary,
     * the panel holds only the trailing gap.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private static JComponent createFormattedReport(final AddonPackageInfoExtractor packageExtractor)
    {
        // Keys whose values are long enough to need a multi-line text view
        final Collection<String> descriptionKeys = new HashSet<String>();
        // Only this key gets the multi-line text view. Every other value is shown in a plain
        // single-line label.
        descriptionKeys.add("toolbox.properties.description");

        final JPanel layoutPanel = new MJPanel();
        final Map<String, String> packageDictionary = packageExtractor.asDictionary();
        final GroupLayout layout = new GroupLayout(layoutPanel);
        layoutPanel.setLayout(layout);

        final GroupLayout.ParallelGroup horizontalParallel = layout.createParallelGroup();
        final GroupLayout.SequentialGroup verticalSequential = layout.createSequentialGroup();

        final Collection<JComponent> keyLabels = new ArrayList<JComponent>();

        for(final Map.Entry<String,String> currAttribute : packageDictionary.entrySet()) {
            final String currKey = currAttribute.getKey();

            // The dictionary key doubles as the resource key for the localized title, with ": "
            // appended.
            final MJLabel label = new MJLabel(SlProjectResources.getString(currAttribute.getKey()) + ": ");
            keyLabels.add(label);

            final boolean longAttribute = descriptionKeys.contains(currKey);

            final String value = currAttribute.getValue();

            final JComponent valueComponent = longAttribute ? createTextView(value) : new MJLabel(value);

            horizontalParallel.addGroup(layout.createSequentialGroup()
                                              .addComponent(label)
                                              .addComponent(valueComponent));

            // Long values use LEADING so the title lines up with the first line of text. Short
            // rows are centred.
            verticalSequential.addGroup(layout.createParallelGroup(longAttribute ? GroupLayout.Alignment.LEADING : GroupLayout.Alignment.CENTER)
                                              .addComponent(label)
                                              .addComponent(valueComponent));
        }

        // A trailing gap that can stretch to Short.MAX_VALUE takes up spare height, so the rows
        // stay packed at the top.
        verticalSequential.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

        layout.setHorizontalGroup(horizontalParallel);
        layout.setVerticalGroup(verticalSequential);
        
        // Links every title label to one size on both axes, so all value components start in the
        // same column.
        layout.linkSize(keyLabels.toArray(new JComponent[keyLabels.size()]));
        
        layout.setAutoCreateContainerGaps(true);

        return layoutPanel;
    }

    /**
     * Read-only and transparent, so long text wraps inside the panel's background instead of
     * looking like an input field.
     */
    private static JTextComponent createTextView(final String textToShow)
    {
        final MJTextPane textPane = new MJTextPane();
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setText(textToShow);
        return textPane;
    }

    public void dispose()
    {
        fBusyAffordance.stop();
    }

    public JComponent getComponent()
    {
        return fRoot;
    }
}
