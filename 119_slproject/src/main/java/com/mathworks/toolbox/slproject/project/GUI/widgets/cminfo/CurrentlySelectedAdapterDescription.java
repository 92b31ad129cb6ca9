/*
 * Displays the description text of the currently selected CM adapter factory in an HTML message
 * pane. set subscribes to a switcher so the text follows later selections, and it shows the
 * factory already selected at that time. Without a selected factory the pane shows an empty
 * string.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;

@ThreadCheck( access= OnlyEDT.class )
public class CurrentlySelectedAdapterDescription implements ComponentBuilder {
    private final JComponent fPanel;
    private final HTMLMessagePane fDescription;

    public CurrentlySelectedAdapterDescription() {
        fDescription = new HTMLMessagePane(false);
        fPanel = new ProjectUnshadedPanel(new BorderLayout());
        fPanel.add( fDescription, BorderLayout.CENTER );
    }

    public
    void set( final CMAdapterSwitcher aCMAdapterSwitcher ) {
        // With a null switcher nothing is registered, and the pane keeps whatever text it already
        // has.
        if ( aCMAdapterSwitcher == null ) {
            return;
        }
        aCMAdapterSwitcher.addListener( new CMAdapterSelectionListener() {
                    public void selectionEvent(InternalCMAdapterFactory aCMAdapterFactory) {
                        setDescriptionFor( aCMAdapterFactory );
                    }
                }
        );
        // The listener reacts only to later selection events, so the current selection is read and
        // shown here.
        final InternalCMAdapterFactory lastFactory = aCMAdapterSwitcher.getSelectedFactory();
        setDescriptionFor(lastFactory);
    }


    public
    void setDescriptionFor( InternalCMAdapterFactory aCMAdapterFactory ) {
        // An empty string replaces any earlier description instead of leaving stale text.
        if ( aCMAdapterFactory == null ) {
            fDescription.setText( "" );
        } else {
            fDescription.setText( aCMAdapterFactory.getDescription() );
        }
    }

    public
    JComponent getComponent() {
        return fPanel;
    }

}
