package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Static helpers only; cannot be instantiated.
 */
public final class MessageDialogs {

    /** The MATLAB command used to display the web browser. */
    private static final String MATLAB_WEB_CMD = "web";

    private static final boolean HIDE_CONTEXT_MENU = false;

    // constants which determine label names for Accessibility name
    private static final String ACCESSIBLE_NAME_LABEL = "OptionPane.label";

    // constants which determine component names
    private static final String QE_NAME_DIALOG = "MJOptionPaneDialog";
    private static final String QE_NAME_LABEL = "OptionPane.label";
    private static final String QE_NAME_PANE = "ErrorPane";

    /** The height used when constraining the size of the hyperlink label */
    private static final int PREFERRED_HEIGHT = ResolutionUtils.scaleSize( 600 );

    /** The maximum length of a line in the message label.  This value is used to determine
     *  when the text in the label should wrap.
     */
    private static final int MAX_CHARACTERS_PER_LINE = 100;

    private static final String HTML_HYPERLINK_SPECIFIER = "<a href";


    private MessageDialogs() {
    }

    /**
     * Shows a modal message dialog with specified title, specified message and a type of JOptionPane.error
     *
     * If the message contains any hyperlinks (specified in HTML format in the msg string, ie
     * 'bla bla <a href="...">link</a>'), then opening those using the MATLAB web command
     * is supported.
     *
     * This method must be called from EDT; this is checked by an assertion.
     */
    public static void showMessageDialogWithLinks( final Window owner, final String title, final String message,
                                                   final int dialogMaxWidth ) {
        // validate
        assert( SwingUtilities.isEventDispatchThread() ) :
                "showMessageDialogWithLinks should be called from EDT";
        // Create the dialog
        final MJDialog dialog = new MJDialog( owner, title );
        dialog.setName( QE_NAME_DIALOG );
        // Closing through the window's close button disposes the dialog.
        dialog.setDefaultCloseOperation( MJDialog.DISPOSE_ON_CLOSE );

        // if it has link(s), handle it using hyperlink label, otherwise display text label
        final Object messageContents;
        // A plain substring test. Any message containing "<a href" takes the hyperlink path;
        // otherwise the raw string goes to the option pane.
        if ( message.contains( HTML_HYPERLINK_SPECIFIER ) ) {
            HyperlinkTextLabel.HyperlinkHandler handler = new HyperlinkTextLabel.HyperlinkHandler() {
                public void processHyperlink( String url ) {
                    dialog.dispose(); // ensure dialog will be closed once user processes hyperlink

                    // The URL is opened by MATLAB's web command asynchronously, so the event
                    // dispatch thread is not blocked while it opens.
                    new FevalMatlabCmd<>( MessageDialogs.MATLAB_WEB_CMD ).withArguments( url )
                        .runAsync( new ResultHandler<Object>() {
                            protected void handleException( Exception ex, boolean interrupted ) {
                                // Errors opening the link are ignored.
                            }
                        } );


                }

            };

            // create error label with HTML hyperlinks
            HyperlinkTextLabel errLabel =
                    new HyperlinkTextLabel( message, handler, HIDE_CONTEXT_MENU, ACCESSIBLE_NAME_LABEL,
                                            QE_NAME_LABEL );

            // set content of label pane
            JComponent component = errLabel.getComponent();
            messageContents = component;

            // if dialog width > maxWidth, constrain label size (preferredWidth = dialogMaxWidth)
            if ( component.getPreferredSize().getWidth() > dialogMaxWidth ) {
                // Only the width is checked. When the label is wider than dialogMaxWidth, it is
                // limited to that width and to PREFERRED_HEIGHT, a scaled 600.
                errLabel.constrainSize( dialogMaxWidth, PREFERRED_HEIGHT );
            }
        } else {
            // don't display hyperlink label
            messageContents = message;
        } // if


        MJOptionPane cp = new MJOptionPane( messageContents, MJOptionPane.ERROR_MESSAGE,
                                            MJOptionPane.DEFAULT_OPTION ) {
            public int getMaxCharactersPerLineCount() {
                // Plain-text messages wrap after 100 characters per line.
                return MAX_CHARACTERS_PER_LINE;
            }
        };
        cp.setName( QE_NAME_PANE );
        dialog.setContentPane( cp );

        // Manage closing when "value" property changes in content pane.
        cp.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent evt ) {
                // The pane sets "value" when a button is pressed. Disposing the dialog then ends the
                // blocking setVisible call below. The source and visibility checks ignore other
                // property events.
                if ( dialog.isVisible() && evt.getSource() == cp && "value".equals( evt.getPropertyName() ) ) {
                    dialog.dispose();
                }
            }
        } );

        // Configure the dialog.
        dialog.setResizable( false );
        // Modal, so the setVisible call below blocks on the event dispatch thread until the dialog
        // is hidden or disposed.
        dialog.setModal( true );
        // Pack first so that centring on the owner uses the final size.
        dialog.pack();
        dialog.setLocationRelativeTo( owner );
        dialog.setVisible( true );
    } // showMessageDialogWithLinks

}
