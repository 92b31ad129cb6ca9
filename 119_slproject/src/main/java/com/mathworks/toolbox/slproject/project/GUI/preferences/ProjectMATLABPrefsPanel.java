/*
 * Wraps a PreferenceEditorPanel over project preferences as a single shared panel. Edits stay
 * pending in the set until commitPrefsChanges is called with true.
 */
package com.mathworks.toolbox.slproject.project.GUI.preferences;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.prefs.apply.ApplyablePreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.global.ProjectPreferenceSet;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ProjectMATLABPrefsPanel extends MJPanel
{
    /**
     * Created eagerly when the class loads, and shared by every createPrefsPanel call.
     */
    private static ProjectMATLABPrefsPanel INSTANCE = new ProjectMATLABPrefsPanel();

    private final PreferenceEditorPanel fPreferenceEditorPanel;
    private final ApplyablePreferenceSet fPreferenceSet = new ApplyablePreferenceSet(new ProjectPreferenceSet());

    public ProjectMATLABPrefsPanel()
    {
        fPreferenceEditorPanel = new PreferenceEditorPanel(fPreferenceSet);

        setLayout( new BorderLayout() );
        add( fPreferenceEditorPanel.getComponent(), BorderLayout.CENTER );
    }


    public static MJPanel createPrefsPanel()
    {
        // Every call returns the same instance, so the editors and their pending edits persist
        // between calls.
        return INSTANCE;
    }


    public static MJPanel createPrefsPanel( Dimension size )
    {
        return createPrefsPanel();
    }

    public static void commitPrefsChanges( boolean saveChanges )
    {
        // With false, nothing is applied and pending edits stay in the set. Errors from apply are
        // logged, not thrown.
        if ( saveChanges )
        {
            try
            {
                INSTANCE.fPreferenceSet.apply();
            }
            catch ( ProjectException e )
            {
                ProjectExceptionHandler.logException( e );
            }
        }
    }
}
