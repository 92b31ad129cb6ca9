package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.RootLocation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Creates and ensures that only one instance of {@link MJFrame}, the generic dialog, appears at one time.
 */
public class DialogFactory
{
    private final RootLocation fRootLocation;
    private final Lifetime fLifetime;
    private MJFrame fDialog;
    private boolean fListenersAdded;
    private Object fListenedCluster;

    /**
     * TESTRESULTS includes everything CLUSTER does, because the switch below falls through.
     */
    enum Lifetime
    {
        /** will be disposed of as soon as a new cluster is created. */
        CLUSTER,
        /** will also be disposed of as soon as the cluster state changes. */
        TESTRESULTS;
    }
    
    DialogFactory( RootLocation rootLocation, Lifetime lifetime )
    {
        fRootLocation = rootLocation;
        fLifetime = lifetime;
    }

    /**
     * Sizing and placement are set up only when a frame is first created, or created again after
     * disposal; listeners are registered once, or once per cluster. Later calls only swap the title and content.
     */
    void showDialog( Component aComponent, String aTitle )
    {
        final MJFrame dialog = (fDialog == null ? new MJFrame() : fDialog);
        dialog.setTitle( aTitle );
        // The old content is removed so only the newest component is shown.
        dialog.getContentPane().removeAll();
        dialog.add( aComponent );

        if( fDialog == null ) {
            // If we're creating the dialog for the first time then do
            // some enhancements.
            fDialog = dialog;
            // The frame is packed first so that its size can be measured and clamped.
            dialog.pack();

            // Intelligently size the frame
            final Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets( dialog.getGraphicsConfiguration());
            final Dimension availSize = Toolkit.getDefaultToolkit().getScreenSize();
            availSize.width -= (screenInsets.left + screenInsets.right);
            availSize.height -= (screenInsets.top + screenInsets.bottom);
            // The size is clamped to the screen minus its insets. For example, a 1920x1080 screen
            // with a 40-pixel bottom bar allows 1040 in height, so a packed 800x1200 frame becomes
            // 800x1040.
            dialog.setSize( Math.min( availSize.width, dialog.getWidth() ), Math.min( availSize.height, dialog.getHeight()));
            // Place the dialog in the middle of the main Frame's location.
            dialog.setLocationRelativeTo( fRootLocation.getTopFrame() );
            
            // Centring on the top frame can push the corner off screen, so x and y are kept at or
            // past the left and top insets.
            final Point dialogPos = dialog.getLocation();
            dialogPos.x = Math.max( dialogPos.x, screenInsets.left );
            dialogPos.y = Math.max( dialogPos.y, screenInsets.top );
            dialog.setLocation( dialogPos );

            // TESTRESULTS falls through and registers both listeners.
            switch( fLifetime )
            {
            case TESTRESULTS:
                // Close the dialog when the cluster state changes.
                if( fRootLocation.getCluster() != fListenedCluster ) {
                    fListenedCluster = fRootLocation.getCluster();
                    fRootLocation.getCluster().addStateChangeListener( new ChangeListener() {
                        public void stateChanged( ChangeEvent e )
                        {
                            disposeDialog();
                        }
                    } );
                } // fall through
            case CLUSTER:
                // When a new cluster is created, close the dialog
                if( !fListenersAdded ) {
                    fRootLocation.addNewClusterListener( new ChangeListener() {
                        public void stateChanged( ChangeEvent e )
                        {
                            disposeDialog();
                        }
                    } );
                }
            }
            
            // Whenever the main Frame is closed, also close this dialog.
            if( !fListenersAdded ) {
                fListenersAdded = true;
                fRootLocation.getTopFrame().addWindowListener( new WindowAdapter()
                {
                    public void windowClosed( WindowEvent e )
                    {
                        disposeDialog();
                    }
                } );
            }
        }
        
        dialog.setVisible( true );
    }

    /**
     * Setting fDialog to null makes the next showDialog build and set up a new frame. A second
     * call does nothing, so several listeners can fire safely.
     */
    private void disposeDialog()
    {
        if( fDialog != null ) {
            fDialog.dispose();
            fDialog = null;
        }
    }
    
}
