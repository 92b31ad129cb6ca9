/*
 * Panel that lets the user pick the sandbox folder and keeps it in step with a SandboxCreator in
 * both directions. A choice made in the DirectorySelector is pushed into the creator with
 * setSandboxTarget. Changes reported by the creator flow back into the selector, and the creator's
 * current repository decides whether the widget is enabled. The constructor is marked for the
 * event dispatch thread only.
 */
package com.mathworks.toolbox.slproject.project.retrieval.widgets;

import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/*
 * Widget for selecting the Sandbox directory
 */
public class SandboxSelectorWidget extends ProjectRetrievalWidget
{
    private final SandboxCreator fSandboxCreator;
    private final DirectorySelector fDirectorySelector;

    @ThreadCheck( access = OnlyEDT.class )
    public SandboxSelectorWidget( final SandboxCreator sandboxCreator )
    {
        super( sandboxCreator );
        fSandboxCreator = sandboxCreator;
        fDirectorySelector = new DirectorySelector( this );
        // Layout and listeners are set up before the initial folder is shown, so the selector is
        // already in the panel when it receives its first file.
        layoutWidgets();
        addListeners();
        final File sandboxTarget = fSandboxCreator.getSandboxTarget();
        // The creator may not have a target yet; in that case the selector keeps its own initial
        // contents.
        if ( sandboxTarget != null )
        {
            fDirectorySelector.setFile( sandboxTarget );
        }
    }

    /**
     * Overridden so that enabling or disabling the panel also reaches the embedded selector, which
     * Swing would not do by itself.
     */
    @ThreadCheck( access = OnlyEDT.class )
    @Override
    public void setEnabled( final boolean enabled )
    {
        super.setEnabled( enabled );
        fDirectorySelector.setEnabled( enabled );
    }

    private void addListeners()
    {
        fDirectorySelector.addActionListener( new ActionListener()
        {
            public void actionPerformed( final ActionEvent e )
            {
                setSandboxDir();
            }
        } );

        fSandboxCreator.addListener( new AbstractSandboxCreatorEventListener()
        {
            @Override
            public void sourceControlRepositoryChanged( final InternalCMRepository repository )
            {
                // The widget is disabled when the repository supports browsing for a sandbox
                // mapping. This calls the overridden setEnabled, so the selector is toggled as
                // well.
                setEnabled( !repository.isInternalFeatureSupported( InternalRepositorySupportedFeature.BROWSE_FOR_SANDBOX_MAPPING ) );
            }

            @Override
            public void sandboxRootChanged( final File sandboxTargetDir )
            {
                fDirectorySelector.setFile( sandboxTargetDir );
            }
        } );
    }

    private void setSandboxDir()
    {
        final File dir = fDirectorySelector.getFile();
        // A null from the selector is ignored, so the creator's current target is left in place.
        if ( dir != null )
        {
            fSandboxCreator.setSandboxTarget( dir );
        }
    }

    private void layoutWidgets()
    {
        setLayout( new BorderLayout() );
        add( fDirectorySelector, BorderLayout.CENTER );
    }
}
