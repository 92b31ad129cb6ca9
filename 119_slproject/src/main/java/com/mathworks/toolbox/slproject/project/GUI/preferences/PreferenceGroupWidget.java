/*
 * Lays out the editors for one preference group as a padded vertical column. For each item, the
 * selector picks a factory, and that factory creates the item's editor. Each editor is kept and
 * released when the widget is disposed.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.preferences.editors.PreferenceEditor;
import com.mathworks.toolbox.slproject.project.GUI.preferences.editors.PreferenceItemEditorFactorySelector;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;

@ThreadCheck(access = OnlyEDT.class)
public class PreferenceGroupWidget implements ComponentBuilder, Disposable
{
    /**
     * Six pixels of padding on every side, scaled for the screen's resolution.
     */
    private static final int BORDER = ResolutionUtils.scaleSize(6);
    private final JComponent fRoot;
    private final Collection<Disposable> fDisposables = new ArrayList<Disposable>();

    public PreferenceGroupWidget(PreferenceGroup group, PreferenceItemEditorFactorySelector editorSelector)
    {
        fRoot = new MJPanel();
        fRoot.setBorder( BorderFactory.createEmptyBorder( BORDER, BORDER, BORDER, BORDER ) );
        fRoot.setOpaque( false );
        GroupLayout layout = new GroupLayout( fRoot );
        fRoot.setLayout( layout );


        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        Collection<? extends PreferenceItem> preferences = group.getChildItems();
        for ( PreferenceItem preference : preferences)
        {
            // The factory is chosen per item, so items of different kinds in one group can get
            // different editor types.
            PreferenceEditor editor = editorSelector.getFor( preference ).createEditor( preference );
            fDisposables.add( editor );

            JComponent cp = editor.getComponent();
            // Editors are made transparent, so the group's background shows behind them.
            cp.setOpaque( false );

            // Editors stretch across the width, but vertically each one is fixed at its preferred
            // height.
            hGroup.addComponent( cp, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE );
            vGroup.addComponent( cp, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE );
            // A one-pixel gap, scaled, follows every editor, including the last one.
            vGroup.addGap( ResolutionUtils.scaleSize(1) );
        }

        layout.setHorizontalGroup( hGroup );
        layout.setVerticalGroup( vGroup );
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    public void dispose()
    {
        for ( Disposable disposable : fDisposables)
        {
            disposable.dispose();
        }
    }
}
