package com.mathworks.page.plottool;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  ErrorHandler is a utility class for showing errors in a standard
 *  fashion.
 */
public class ErrorHandler {

    /** Show a simple error from Java space. */
    public static void showSimpleError( String text, Component parent ) {
	MJOptionPane.showMessageDialog( parent, text,
		ErrorHandlerResources.getBundle().getString( "dialog.title" ),
		JOptionPane.ERROR_MESSAGE );
    }

    /** Show a generic error dialog from within Matlab.
     *
     *  @param evt MatlabEvent indicating an error in Matlab, or null
     *  if unknown.
     */
    public static void showMatlabError( String functionName, MatlabEvent evt, Matlab matlab ) {
	// With no Matlab object nothing is shown.
	if (matlab == null) return;
	// The message names only the function. plottoolfunc shows it through its showErrorDialog
	// subcommand, with one output requested and no completion observer.
	matlab.fevalConsoleOutput("plottoolfunc",
				  new Object[] { "showErrorDialog",
						 MessageFormat.format( ErrorHandlerResources.getBundle().getString("matlab.message"), functionName  ) },
				  1, (CompletionObserver)null);
    }

    /** Shortcut */
    public static void showMatlabError( String functionName, Matlab matlab ) {
	// Passes a null event.
	showMatlabError( functionName, null, matlab );
    }

    /** Display an uncaught Java exception encountered with the plot
     *  tool.
     */
    public static void showJavaException( String functionName, Exception e ) {

	StringWriter sb = new StringWriter();
	// The stack trace is captured as text for the full message.
	e.printStackTrace( new PrintWriter( sb ) );
	final String shortErrorMessage = MessageFormat.format( ErrorHandlerResources.getBundle().getString("java.shortmessage"), functionName, e.getMessage() );
	final String fullErrorMessage = MessageFormat.format( ErrorHandlerResources.getBundle().getString("java.fullmessage"), functionName, e, sb.toString() );

	// The dialog is posted to the Swing thread, so this can be called from any thread and returns
	// before the dialog appears. Only the short message is shown, with no parent component.
	SwingUtilities.invokeLater( new Runnable() {
		public void run() {
		    MJOptionPane.showMessageDialog( null,
						    shortErrorMessage,
						    ErrorHandlerResources.getBundle().getString( "dialog.title" ),
						    JOptionPane.ERROR_MESSAGE );
		}
	    } );

    }

}
