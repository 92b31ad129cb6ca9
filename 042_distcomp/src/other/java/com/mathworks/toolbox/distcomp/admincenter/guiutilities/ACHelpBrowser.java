package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Singleton that displays a REUSABLE window with a shortcut to Help for the admin center.
 */
public class ACHelpBrowser
{
    
    private static final String MAP_FILE = "mdce.map";


    /**
     * Created when the class loads. Every caller shares this one dialog together with its
     * remembered size and location.
     */
    private static ACHelpBrowser sReusableBrowser = new ACHelpBrowser();

    // The default title for the browser.
    private static final String DEFAULT_TITLE =
                                            ResourceBundleUtilities.getInstance(
                                                            ACHelpBrowser.class).getString("help.title.default");

    // Members...
    //
    private             MJDialog fHelpDialog;    // The dialog.
    private             HelpPanel  fHelpPanel;   // The contents of the dialog.

    /**
     * Size and location outlive any single dialog, so a recreated dialog opens where the previous
     * one was left.
     */
    private             Dimension  fSize;        // Size of last-set dialog.
    private             Point      fLocation;    // Location of last-set dialog.

    /**
     * Used only before any dialog has been shown. The default location applies only when there is
     * no owner.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension( 400, 400 );
    private static final Point DEFAULT_LOCATION = new Point( 20, 40 );

    /**
     * Causes the browser to show help about a given shortcut.
     * Tries to reuse the single browser if possible.
     *
     * @param shortcut the shortcut to show help about.
     */
    public static void browseToShortcut( Component component, String shortcut )
    {
        sReusableBrowser.showHelpShortcut( component, shortcut );
    }

    /**
     * Causes the browser to show help about a given shortcut.
     *
     * @param shortcut the shortcut to show help about
     */
    private void showHelpShortcut( Component component, String shortcut )
    {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Browsing to the shortcut" + shortcut);
        // resetDialog may replace fHelpDialog, so the dialog is read only after this call.
        resetDialog( component );
        fHelpPanel.displayTopic( getMapPath(), shortcut );
        fHelpDialog.setVisible( true );
    }
    
    /**
     * @return true if the browser dialog is open.
     */
    public static boolean isBrowserOpen()
    {
        // False before first use and after the dialog has been hidden.
        return sReusableBrowser.fHelpDialog != null
                       && sReusableBrowser.fHelpDialog.isVisible();
    }
    
    /**
     * @return the path of the help map file for the mdce
     */
    private static String getMapPath()
    {
        // For example, a docroot of "/opt/m/help" gives "/opt/m/help/mdce/mdce.map". On Windows
        // the separators then become backslashes.
        String path = getDocroot();
        path += "/mdce/" + MAP_FILE;
        
        // Use the platform's file separators.
        return FilenameUtils.separatorsToSystem(path);
    }
    
    /**
     * @return the root of the documentation
     */
    private static String getDocroot()
    {
        String docroot;
        if (Matlab.isMatlabAvailable()) {
            docroot = HelpPrefs.getDocRoot();
        } else {
            // If the matlabroot property is unset, string concatenation yields a path starting
            // with "null/help".
            docroot = System.getProperty("matlabroot")+"/help";
        }
        return docroot;
    }

    /**
     * Resets or creates this browser's dialog for showing.  The dialog is
     * owned by the window of the given component, if there is one.
     *
     * The dialog is only recreated if it is not visible or belongs to a
     * different owner; it reuses the last known size and location.
     *
     * @param component the component that is asking for the browser
     */
    private void resetDialog( Component component )
    {
        // Make sure we have a parent window, be it a dialog or a frame...
        //
        // If the given parent is not a window, try to find one from this comp.
        //
        if ( ! ( component instanceof Dialog ) && ! ( component instanceof Frame ) )
        {
            // This gives null when the component is not inside a window, and the dialog is then
            // created without an owner.
            component = SwingUtilities.windowForComponent( component );
        }
        
        // A dialog that is visible and has the same owner is kept. The caller still displays the
        // new topic in it.
        if ( fHelpDialog == null || 
             !fHelpDialog.isVisible() || 
             component  != fHelpDialog.getOwner() )
        {


            // Remove any dialog we have - it is hidden or for the wrong parent.
            //
            if ( fHelpDialog != null )
            {
                // The single HelpPanel is detached so that it can be placed in the new dialog.
                fHelpDialog.remove( fHelpPanel );
                fHelpDialog.dispose();
                fHelpDialog = null;
            }


            // Create the dialog for the owner, if any.
            //
            if ( component == null )
            {
                fHelpDialog = new HelpDialog();
            }
            else if ( component instanceof Dialog )
            {
                fHelpDialog = new HelpDialog( (Dialog)component );
            }
            else if ( component instanceof Frame )
            {
                // An owner reaching this branch is cast straight to Frame.
                Frame frame = (Frame)component;
                
                fHelpDialog = new HelpDialog(frame);
            }
            else
            {
                fHelpDialog = new HelpDialog();
            }


            // Install a listener that knows how to listen for position/size changes.
            //
            fHelpDialog.addComponentListener( new ComponentAdapter() {
                // Every move or resize updates the saved size and location, and the next recreated
                // dialog uses them.
                public void componentResized( ComponentEvent e ) {
                    saveDialogInfo();
                }
                public void componentMoved( ComponentEvent e ) {
                    saveDialogInfo();
                }
            } );


            // If we have no size, this is the first time the dialog is coming up.
            //
            if ( fSize == null ) {
                fSize = DEFAULT_SIZE;
            }

            // If we have no location and no parent, use the default location.
            // With a parent, the dialog is placed relative to it below.
            //
            if ( fLocation == null ) {
                // With an owner and no saved location, fLocation stays null so that the dialog is
                // centred on the owner below.
                if ( component == null )
                {
                    fLocation = DEFAULT_LOCATION;
                }
            }

            // Set the layout, contents and title.
            //
            fHelpDialog.setLayout( new BorderLayout() );
            fHelpDialog.add( getHelpPanel(), BorderLayout.CENTER );
            fHelpDialog.setTitle( DEFAULT_TITLE );


            // Set size and location of the dialog.
            //
            fHelpDialog.setSize( fSize );

            if ( fLocation == null )
            {
                // First time with a parent: place the dialog over it.
                //
                fHelpDialog.setLocationRelativeTo( component );
                // The placement is saved so that later dialogs reuse it.
                fLocation = fHelpDialog.getLocation();
            }
            else
            {
                // Reuse the last known location.
                //
                fHelpDialog.setLocation( fLocation );
            }
            
            // Clear the current location whenever the window is closed
            // in order to provide an indication that the view is no
            // longer applicable to the window.
            fHelpDialog.addWindowListener( new HelpDialogWindowListener() );

            fHelpDialog.setName( "acHelpDialog" );

        }

    }

    private HelpPanel getHelpPanel()
    {
        if ( fHelpPanel == null )
        {

            // Created only once and reused by every dialog created afterwards.
            fHelpPanel = new HelpPanel();
            fHelpPanel.getHTMLRenderer().addPageChangedListener(new PageChangedListener() {
                public void pageChanged(final PageChangedEvent documentSource) {
                    // The listener can fire while no dialog exists, in which case there is no
                    // title to set.
                    if (fHelpDialog != null) {
                        String title = documentSource.getTitle();
                        final String fullUrl = documentSource.getFullUrl();
                        
                        // If we were left with an empty title, use default
                        if (title == null || "".equals(title.trim())) {
                            title = DEFAULT_TITLE;
                        } 
                        // Use default if the title is the filename.
                        else if (fullUrl != null && title.equals(HTMLUtils.getFilenameFromURL(fullUrl))) {
                            title = DEFAULT_TITLE;
                        }
                        
                        // Give the dialog the fresh title.
                        fHelpDialog.setTitle( title );
                    }
                }});
        }
        
        return fHelpPanel;
    }
    
    /**
     * A listener that knows when to throw out the state of the browser,
     * after the user has canceled or closed the browser.
     */
    private class HelpDialogWindowListener extends WindowAdapter
    {
        /**
         * A blank page is loaded on close so that the old topic is not reloaded when the browser
         * is shown again.
         */
        public void windowClosing( WindowEvent e )
        {
            // Navigate to a generic 'nothing loaded' page.  This
            // ensures that the page gets unloaded and doesn't get
            // refreshed if the view is shown again.
            fHelpPanel.setCurrentLocation("about:blank");
        }
    }
    

    /**
     * Save the latest dialog location/size info.  Called after
     * resizes or location changes.
     */
    private void saveDialogInfo()
    {
        assert( fHelpDialog != null ) : "Cannot save dialog rect: it is null.";

        fSize = fHelpDialog.getSize();
        fLocation = fHelpDialog.getLocation();

    }
    
    
    /**
     * Help dialog that will not be shown again once it has been hidden.
     * A new dialog is created by resetDialog() instead.
     */
    private static class HelpDialog extends MJDialog {
        
        /**
         * Once this is set, show() does nothing. resetDialog then sees the dialog as not visible
         * and builds a new one.
         */
        private boolean fHiding = false;
        
        private HelpDialog() {
        }
        
        private HelpDialog( Frame owner )
        {
            super( owner );
        }
        
        private HelpDialog( Dialog owner )
        {
            super( owner );
        }
        
        public void show() 
        {
            // Once hidden, never show again.
            if ( fHiding ) return;
            
            super.show();
        }
        
        /**
         * AWT routes setVisible(false) through this deprecated hide(), so any close marks the
         * dialog as spent.
         */
        @Deprecated
        public void hide() 
        {
            // Call to super first, so that all the normal hiding takes
            // place.  
            
            super.hide();
            
            // And then, the hidden state has been reached...
            
            fHiding = true;
        }
        
        public void dispose()
        {
            super.dispose();
            
            try {
                finalize();
            } catch (Throwable ignored) { }
        }

    }

}
