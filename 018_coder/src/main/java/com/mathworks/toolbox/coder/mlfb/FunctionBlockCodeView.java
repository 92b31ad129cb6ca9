package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.impl.MtCodeViewImpl;
import com.mathworks.util.ParameterRunnable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Show single function block code view across all MLFB blocks.
 *
 * @see MtCodeView
 */
public final class FunctionBlockCodeView
{
    private static final Object MUTEX = new Object();
    private static MtCodeViewImpl sView;
    
    private FunctionBlockCodeView(){}
    
    /**
     * Displays the function block view based on the given request data. If
     * a view is currently active, it will discard current contents and tear
     * itself down before restarting and showing the new view in its place.
     *
     * @param request view launch parameters
     * @return the newly created, visible view
     * @throws Exception if anything goes wrong during launch
     */
    public static @NotNull MtCodeView show( CodeViewLauncher.LaunchRequest request ) throws Exception
    {
        // Only one view exists at a time. The previous one is disposed and cleared before its
        // replacement is built.
        synchronized( MUTEX ){
            if( null != sView ){
                sView.dispose();
                sView = null;
            }

            sView = new MtCodeViewImpl( request );
            // The callback clears sView only if it still points at the closing view. A late close
            // from a replaced view then leaves the newer view in place.
            sView.setPriorityCloseCallback( new ParameterRunnable<MtCodeViewImpl>(){
                @Override
                public void run( final MtCodeViewImpl arg ){
                    synchronized( MUTEX ){
                        if( arg.equals( sView ) ){
                            sView = null;
                        }
                    }
                }
            });
            sView.show();

            return sView;
        }
    }
    
    /**
     * Retrieves the {@link MessageBus} to communicate with the code view currently
     * attached to the block with the specified Simulink block {@code sid}.
     *
     * @param sid Simulink block SID string
     * @return the message bus belonging to the code view for the block with
     * the specified {@code sid} or {@code null} if no code view is currently active
     * for the specified block
     * @see #isActive()
     */
    public static @Nullable MessageBus getMessageBusForBlock( String sid )
    {
        synchronized( MUTEX ){
            if( null != sView ){
                ConversionBlockModel model = sView.getActiveBlockModel();
                // No block may be active yet, so the model is checked for null before its SID is
                // compared.
                if (model != null && model.getBlockInfo().getBlockSid().equals( sid )){
                    return sView.getMessageBus();
                }
            }
            return null;
        }
    }

    /**
     * Retrieves whether or not a {@link MtCodeView} window is currently visible
     * or not for the specified project.
     *
     * @param project the project
     * @return {@code true}, if a code view is open, {@code false} otherwise
     */
    public static boolean isActive( Project project )
    {
        // This unlocked read is only a shortcut. sView can change before the lock is taken, so the
        // full test is repeated under MUTEX.
        if( null == sView )
        {
            return false;
        }

        synchronized( MUTEX )
        {
            return (null != sView) && !sView.isDisposing() && project.getFile().equals( sView.getTemporaryProjectFile() );
        }
    }
    
    /**
     * Retrieves whether or not a {@link MtCodeView} window is currently visible
     * or not.
     *
     * @return {@code true}, if a code view is open, {@code false} otherwise
     */
    public static boolean isActive()
    {
        synchronized( MUTEX ){
            // A view that is being disposed already counts as inactive.
            return (null != sView) && !sView.isDisposing();
        }
    }

}
