/*
 * Shows the project's main panel, wrapped under a collapsible text area that lists the source
 * control labels whenever any exist. The listener, the constructor and newInstance all funnel into
 * update, which always rebuilds the root panel on the event dispatch thread. update visits the
 * action set's models, turns every label into one line of text and picks a layout. With no labels
 * the main panel sits directly in the root. Otherwise a lazily created Enclosure holds the main
 * panel and the label text. If there is no generic action set, newInstance returns a passthrough
 * that hands back the main panel as is.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ConstantBorderScrollPane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.CMPanelMinimizedPref;
import com.mathworks.toolbox.slproject.project.sourcecontrol.CMGenericActionSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.CMLabelModel;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.CMWidgetModel;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.WidgetModelStore;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SourceControlLabelsPanel implements DisposableComponent
{
    private final CMGenericActionSet fCmGenericActionSet;
    private final JPanel fRoot;
    /**
     * Null while there are no labels; created on the first update that finds labels, and set back
     * to null when they disappear; only written inside update's EDT runnable.
     */
    private volatile Enclosure fEnclosure;
    private final JComponent fParent;

    /**
     * Package-visible so newInstance can register this exact instance after construction; dispose
     * removes the same instance.
     */
    CMGenericActionSet.Listener fListener;

    private SourceControlLabelsPanel(final CMGenericActionSet cmGeneraticActionSet, JComponent mainPanel)
    {
        fCmGenericActionSet = cmGeneraticActionSet;
        fRoot = new MJPanel(new BorderLayout());
        fParent = mainPanel;

        fListener = new CMGenericActionSet.Listener()
        {
            public void widgetModelsChanged()
            {
                update();
            }
        };
        // Fills the root once at construction, before any model-change notification arrives; the
        // work itself runs later on the EDT through runOnEDT.
        update();
    }

    /**
     * Puts the main panel inside a minimizable enclosure titled with the adapter's short system
     * name, whose collapsible part is a read-only, word-wrapping text area showing the labels.
     */
    private class Enclosure implements ComponentBuilder
    {
        private final JTextArea iTextArea;
        MinimizableEnclosure fEnclosure;

        private Enclosure(final JComponent organizerPanel)
        {
            iTextArea = new MJTextArea();
            iTextArea.setOpaque(true);
            iTextArea.setEditable(false);
            iTextArea.setLineWrap(true);
            iTextArea.setWrapStyleWord(true);
            final ConstantBorderScrollPane actionsScrollPane = new ConstantBorderScrollPane(iTextArea);

            final JLabel actionsLabel = new CFTSplitPaneLabel();
            actionsLabel.setText(fCmGenericActionSet.getCMAdapter().getShortSystemName());

            fEnclosure = new MinimizableEnclosure(organizerPanel, actionsScrollPane, actionsLabel, 0.8, CMPanelMinimizedPref.createAmnesticPref());
        }

        private void setText(String text)
        {
            iTextArea.setText(text);
        }

        @Override public JComponent getComponent()
        {
            return fEnclosure.getComponent();
        }
    }


    private void update()
    {
        ThreadUtils.runOnEDT(new Runnable()
        {
            public void run()
            {
                // Each update starts from an empty root, so the main panel or the enclosure is
                // never added twice.
                fRoot.removeAll();

                final StringBuilder text = new StringBuilder();
                fCmGenericActionSet.visitModels(WidgetModelStore.SortOrder.AS_SPECIFIED, new WidgetModelStore.ModelVisitor()
                {
                    public void visitModel(CMWidgetModel widgetModel) {}
                    public void visitLabel(CMLabelModel labelModel)
                    {
                        // Each label becomes one line with a leading space, so labels "A" and "B"
                        // give " A\n B\n"; non-label models add nothing.
                        text.append(" ").append(labelModel.getText()).append("\n");
                    }
                });

                String labelText = text.toString();
                // No labels at all: the enclosure is dropped and the main panel fills the root
                // directly.
                if ( labelText.isEmpty() )
                {
                    fRoot.add(fParent, BorderLayout.CENTER);
                    fEnclosure = null;
                    fRoot.revalidate();
                    fRoot.repaint();
                    return;
                }

                // An existing enclosure is reused, so repeated updates re-add the same component
                // instead of building a new one.
                if ( fEnclosure == null )
                {
                    fEnclosure = new Enclosure(fParent);
                }

                fRoot.add(fEnclosure.getComponent(), BorderLayout.CENTER);

                // Strip off the last newline character.
                labelText = labelText.substring(0, labelText.length() - 1);
                // The text is non-empty here and always ends with a newline, so removing one
                // character turns " A\n B\n" into " A\n B" with no trailing blank line.
                fEnclosure.setText(labelText);
                fRoot.revalidate();
                fRoot.repaint();
            }
        });
    }

    /**
     * The listener is registered only after the constructor returns, so later model changes call
     * update; the initial fill comes from the constructor.
     */
    public static DisposableComponent newInstance(final ProjectControlSet projectControlSet, JComponent mainPanel)
    {
        CMGenericActionSet cmGeneraticActionSet = projectControlSet.getCMGenericActionSet();
        if ( cmGeneraticActionSet == null )
        {
            return new PassthroughPanel(mainPanel);
        }

        final SourceControlLabelsPanel panel = new SourceControlLabelsPanel(cmGeneraticActionSet, mainPanel);

        cmGeneraticActionSet.add(panel.fListener);
        return panel;
    }

    @Override
    public void dispose()
    {
        // Unregisters the listener added in newInstance so this panel no longer reacts to model
        // changes.
        fCmGenericActionSet.remove(fListener);
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    private static class PassthroughPanel implements DisposableComponent
    {
        private final JComponent iRoot;

        public PassthroughPanel(final JComponent cmDisplayPanel)
        {
            iRoot = cmDisplayPanel;
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public JComponent getComponent()
        {
            return iRoot;
        }
    }
}
