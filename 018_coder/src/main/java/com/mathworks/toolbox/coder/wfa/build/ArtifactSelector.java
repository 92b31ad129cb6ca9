/*
 * Shows a combo box of the artifacts in one generic artifact, with an optional label beside it,
 * and keeps its selection in step with the application model in both directions. A user's choice
 * reaches the model on a later event-thread turn. A model listener sends "generic-artifact" and
 * "artifact" changes back into the box, but only while the model's generic artifact matches the
 * one given at construction. That listener stays registered on the model until dispose is called,
 * so an owner that discards the selector must call dispose.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.CustomComboBox;
import com.mathworks.toolbox.coder.widgets.CustomComboModelContext;
import com.mathworks.toolbox.coder.widgets.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Provides a component for an artifact selector which consists of an artifact selector box
 * and optionally a label.
 *
 * @see Artifact
 */
public final class ArtifactSelector
{
    private final CoderApp fApp;
    private final MJPanel fComponent;
    private final MJLabel fLabel;
    private final CustomComboBox<Artifact> fArtifactBox;
    /**
     * Kept so dispose can remove the same listener instance that the constructor registered on the
     * model.
     */
    private final PropertyChangeListener fArtifactListener;

    ArtifactSelector(final CoderApp app,
                     final GenericArtifact genericArtifact,
                     final boolean withLabel)
    {
        fApp = app;
        // The columns are label, a 3dlu gap and a box that grows. The empty growing rows above and
        // below centre the single content row vertically.
        fComponent = new MJPanel(new FormLayout("fill:d, 3dlu, fill:d:grow", "0dlu:grow, fill:d, 0dlu:grow"));
        fComponent.setOpaque(false);
        fArtifactBox = new CustomComboBox<Artifact>(createArtifactContext());
        fArtifactBox.setName("wfa.artifact");
        fArtifactBox.setConstrainPopupWidth(false);
        // The label is created even when withLabel is false, so setForeground still has a
        // component to act on.
        fLabel = new MJLabel(CoderResources.getString("wfa.artifact"));

        for(Artifact artifact : genericArtifact.getArtifacts()) {
            fArtifactBox.addItem(artifact);
        }
        // The box starts with the model's current artifact. This happens before the item listener
        // is added, so this first selection is not written back to the model.
        final Artifact selArtifact = app.getModel().getArtifact();
        fArtifactBox.setSelectedItem(selArtifact);

        final CellConstraints constraints = new CellConstraints();
        if (withLabel) {
            fComponent.add(fLabel, constraints.xy(1, 2));
            fComponent.add(fArtifactBox, constraints.xy(3, 2));
        }
        else {
            // Without a label the form layout is replaced, so the box alone fills the whole panel.
            fComponent.setLayout(new BorderLayout());

            fComponent.add(fArtifactBox);
        }

        fArtifactBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // The write is deferred, and the identity check runs on the later turn. That check
                // passes only for the event whose item is still selected. Switching from A to B
                // fires a deselect event carrying A and a select event carrying B; only B equals
                // the selection, so only B is written to the model.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if(fArtifactBox.getSelectedItem() == e.getItem()) {
                            fApp.getModel().setArtifact((Artifact) fArtifactBox.getSelectedItem());
                        }
                    }
                });
            }
        });

        // Revalidate and repaint the component once the popup has closed.
        fArtifactBox.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fComponent.revalidate();
                        fComponent.repaint();
                    }
                });
            }

            @Override
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e){} // Not needed

            @Override
            public void popupMenuCanceled(final PopupMenuEvent e) {
                popupMenuWillBecomeInvisible(e); // Handled the same as closing
            }
        });

        // Also trigger a relayout later on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fComponent.revalidate();
                fComponent.repaint();
            }
        });

        // The field is assigned inside the call, so dispose removes exactly the instance that was
        // registered.
        app.getModel().addPropertyChangeListener(fArtifactListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                // listen to changes of both the generic artifact and the artifact
                if(event.getPropertyName().equals("generic-artifact") ||
                        event.getPropertyName().equals("artifact")) {

                    CoderApp app = ArtifactSelector.this.fApp;

                    // Artifacts from another generic artifact are not items of this box, so
                    // updates are applied only while the model's generic artifact is the one this
                    // selector was built for.
                    if(app.getModel().getGenericArtifact().is(genericArtifact)) {
                        fArtifactBox.setSelectedItem(app.getModel().getArtifact());
                    }
                }
            }
        });
    }

    /**
     * Removes the model listener. Until this runs, the model keeps a reference to this selector
     * and keeps updating its box.
     */
    void dispose()
    {
        fApp.getModel().removePropertyChangeListener(fArtifactListener);
    }

    /**
     * Only the label is recoloured; the combo box keeps its own colours.
     */
    public void setForeground(final Color theme)
    {
        fLabel.setForeground(theme);
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    public void setEnabled(final boolean enabled)
    {
        fArtifactBox.setEnabled(enabled);
    }

    public ComboBoxModel<Artifact> getComboBoxModel()
    {
        return fArtifactBox.getModel();
    }

    /**
     * Tells the custom combo box how to show each item. The full name includes the extension, the
     * short name is the bare label, the icon is chosen by scaling between the small and regular
     * icons, and the description comes from the artifact. Every method casts its argument to
     * Artifact, so the box must hold only Artifact items.
     */
    private static CustomComboModelContext<Artifact> createArtifactContext()
    {
        return new CustomComboModelContext() {
            @Override
            public String getName(final Object o)
            {
                return ((Artifact) o).getLabelWithExtension();
            }

            @Override
            public String getShortName(final Object o)
            {
                return ((Artifact) o).getLabel();
            }

            @Override
            public Icon getIcon(final Object o)
            {
                final Artifact gen = (Artifact) o;
                return GuiUtils.pickIconByScaling(gen.getSmallIcon(), gen.getIcon());
            }

            @Override
            public String getDescription(final Object o)
            {
                return ((Artifact) o).getDescription();
            }
        };
    }
}
