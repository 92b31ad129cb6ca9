/*
 * Decides when the variable highlighting layer may overwrite the status bar, and builds and shows
 * its messages. A status may be replaced when it is null or empty, when the static provider set
 * through setStatusInfoProvider recognizes it as a MATLAB status, or when it equals the last
 * message this layer posted. With no provider set, only the other two tests apply.
 */
package com.mathworks.widgets.text.mcode.variables;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.Utilities;

/**
 * Controls messages which are set by the variable highlighting layer.
 */
public class VariableStatusBarUtils {
    /**
     * Tells whether a status text matches a MATLAB status message, so that the variable highlighting layer
     * can decide when the status bar text can be changed.
     */
    public interface VariableHighlightingLayerStatusInfoProvider {
        boolean matchesMatlabStatusText(String testText);
    }

    private static VariableHighlightingLayerStatusInfoProvider sStatusInfoProvider;

    private VariableStatusBarUtils() {
        //private no-arg constructor.
    }

    public static boolean statusCanBeChanged(final String status,
                                             final String lastVariableHighlightingMessageText) {
        final boolean empty = status == null || status.isEmpty();
        final boolean internationalisedMatlabMatchesStatusText = sStatusInfoProvider != null &&
                                                                sStatusInfoProvider.matchesMatlabStatusText(status);
        final boolean statusCameFromVariablesLayer =
            statusIsLastVariableHighlightingMessage(status, lastVariableHighlightingMessageText);
        return empty || internationalisedMatlabMatchesStatusText || statusCameFromVariablesLayer;
    }

    public static void setStatusInfoProvider(final VariableHighlightingLayerStatusInfoProvider provider) {
        sStatusInfoProvider = provider;
    }

    static boolean statusIsLastVariableHighlightingMessage(final String status,
                                                           final String lastVariableHighlightingMessageText) {
        // A null last message never matches, even when the status is also null.
        return lastVariableHighlightingMessageText != null && lastVariableHighlightingMessageText.equals(status);
    }

    protected static void setStatusBarMessage(final JTextComponent textPane, final String message) {
        Utilities.setStatusText(textPane, message);
        // The text is set at once and then set again by a task queued on the event dispatch
        // thread. That task runs after events already queued there, so this message is the one
        // left if those events change the status.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Utilities.setStatusText(textPane, message);
            }
        });
    }

    public static String getStatusBarMessage(final String variableName, final int count) {
        // A count of one uses the single-variable text with the name as its only argument. Any
        // other count, zero included, passes the count and then the name, e.g. 3 and "x".
        return count == 1 ? MessageFormat.format(VariableHighlightUtils.getBundle().getString("statusBar.oneVariableFound"), variableName) :
               MessageFormat.format(VariableHighlightUtils.getBundle().getString("statusBar.variableFound"), count, variableName);
    }
}
