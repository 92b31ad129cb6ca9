/*
 * Builds a vertical stack of titled boxes, one per preference group, from a PreferenceSet. Each
 * box is a PreferenceGroupWidget that shares a single editor factory selector. Every widget is
 * kept so that dispose can release all of them. The panel reports a viewport width that leaves
 * room for a vertical scroll bar.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences;

import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.preferences.editors.PreferenceItemEditorFactorySelector;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.LayoutStyle;

@ThreadCheck(access = OnlyEDT.class)
public class PreferenceEditorPanel implements ComponentBuilder, Disposable
{
    public static String NAME = "ProjectPreferenceEditorPanel";

    private final JComponent fRoot;
    private final Collection<Disposable> fDisposables = new ArrayList<Disposable>();

    public PreferenceEditorPanel(PreferenceSet preferences)
    {
        final Collection<PreferenceGroup> groups = preferences.getPreferenceGroups();
        PreferenceItemEditorFactorySelector editorFactorySelector = new PreferenceItemEditorFactorySelector();

        // The width of a default scroll bar is measured once, then added to the preferred width
        // whenever a scroll pane asks for the viewport size.
        final int scrollBarWidth = new JScrollBar().getPreferredSize().width;
        fRoot = new ScrollableJPanel()
        {
            @Override
            public Dimension getPreferredScrollableViewportSize()
            {
                // The preferred width is widened by one scroll bar, while the height is left
                // unchanged.
                Dimension size = getPreferredSize();
                size.width += scrollBarWidth;

                return size;
            }
        };

        fRoot.setOpaque( false );
        fRoot.setName( NAME );
        GroupLayout layout = new GroupLayout( fRoot );
        fRoot.setLayout( layout );

        GroupLayout.ParallelGroup hGroup = layout.createParallelGroup();
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        for ( PreferenceGroup group : groups)
        {
            final PreferenceGroupWidget widget = new PreferenceGroupWidget(group, editorFactorySelector);
            fDisposables.add( widget );

            final JComponent cp = widget.getComponent();
            // The group's title border goes outside, and the widget's own padding border stays
            // inside it.
            cp.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( group.getName() ), cp.getBorder() ) );

            // Each box has a minimum width of 0, its preferred width as default, and a maximum of
            // Short.MAX_VALUE, so it stretches to fill the panel's width.
            hGroup.addComponent( cp, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE );
            vGroup.addComponent( cp );
        }

        // A trailing gap with no upper bound takes up any extra height, which keeps the groups
        // packed at the top.
        vGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED , GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE);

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
