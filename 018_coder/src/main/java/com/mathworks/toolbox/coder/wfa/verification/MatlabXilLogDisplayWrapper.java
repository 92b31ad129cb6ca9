/*
 * Mirrors every log message to the MATLAB Command Window while still passing it on to the wrapped
 * display. Each write is queued on the Swing event thread, and a one-shot 700 ms timer batches the
 * writes. When the timer fires, or on flush, processQueue joins consecutive lines of the same type
 * into one block. printMessageText then rewrites target run hyperlinks so they carry this app's
 * id, and prints the block with disp, or with error for error messages.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.toolbox.coder.app.CoderApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Timer;

/**
 * {@link LogDisplay} that allows targets to output code verification hyperlinks in the MATLAB
 * Command Window.
 */
final class MatlabXilLogDisplayWrapper implements LogDisplay {
    /**
     * Matches an anchor whose href calls targets_hyperlink_manager('run', N, ...). Group 1 is the
     * integer N. Group 2 holds the remaining comma-led arguments, none of which may contain a
     * comma, closing parenthesis or space. Group 4 is the link text.
     */
    private static final Pattern XIL_TERMINATE_PATTERN = Pattern.compile(
        "<a *href *= *\"matlab: *targets_hyperlink_manager\\( *'run' *, *([\\d]+) *(( *, *[^,\\) ]+)*?) *\\)[ ;]*\">(.*?)<\\/a>"
    );
    
    private final LogDisplay fLog;
    private final Timer fTimer;
    private final Matlab fMatlab;
    /**
     * Messages waiting for the next batch; it is a plain LinkedList that is read and written only
     * on the event thread.
     */
    private final Queue<LogMessage> fMessages;
    private final CoderApp fApp;
    
    MatlabXilLogDisplayWrapper(CoderApp app, LogDisplay delegate) {
        fApp = app;
        fLog = delegate;
        fMatlab = new Matlab();
        fMessages = new LinkedList<>();
        fTimer = new Timer(700, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processQueue();
            }
        });
        // One-shot, so writes arriving within 700 ms of the first one are printed as a single
        // batch; write starts it again after it has fired.
        fTimer.setRepeats(false);
    }
    
    private void processQueue() {
        MJUtilities.assertEventDispatchThread();
        StringBuilder builder = new StringBuilder(1024);
        LogMessageType lastType = null;
        
        for (LogMessage message : fMessages) {
            // Consecutive messages of one type are concatenated with no separator, so any line
            // breaks must already be in getLine; a change of type prints the block collected so
            // far.
            if (lastType == null || lastType.equals(message.getType())) {
                builder.append(message.getLine());
                lastType = message.getType();
            } else {
                printMessageText(builder.toString(), lastType);
                builder = new StringBuilder(1024);
                builder.append(message.getLine());
                lastType = message.getType();
            }
        }
        // lastType is still null only when the queue was empty, and then nothing is printed.
        if (lastType != null) {
            printMessageText(builder.toString(), lastType);
        }
        fMessages.clear();
    }
    
    private void printMessageText(String message, LogMessageType type) {
        if (message.isEmpty()) {
            return;
        }
        
        // Add callback to raw output
        Matcher matcher = XIL_TERMINATE_PATTERN.matcher(message);
        StringBuffer sb = null;
        while (matcher.find()) {
            if (sb == null) {
                sb = new StringBuffer(message.length() + 100);
            }
            // Group 2 keeps its leading comma, so it is appended straight after N. For example,
            // 'run', 3, 'x' becomes coderXilHyperlink('run', appId, 3, 'x'); with the same link
            // text.
            String callbackArgs = matcher.group(2);
            // quoteReplacement keeps dollar signs and backslashes in the link text from being read
            // as group references; parseInt throws NumberFormatException when the digits exceed
            // the int range.
            matcher.appendReplacement(
                sb, 
                Matcher.quoteReplacement(
                "<a href=\"matlab: coder.ctgui.coderXilHyperlink('run', " + fApp.getAppId() + ", " +
                Integer.parseInt(matcher.group(1)) +
                callbackArgs + ");" +
                "\">" + matcher.group(4) + "</a>")
            );
        }
        
        // Display command-window output
        fMatlab.fevalConsoleOutput(
            type == LogMessageType.ERROR ? "error" : "disp", 
            new Object[] {sb != null ? matcher.appendTail(sb).toString() : message}
        );
    }
    
    @Override
    public void clear() {
        fLog.clear();
    }

    @Override
    public void setLive(boolean value) {
        fLog.setLive(value);
    }

    @Override
    public void write(final LogMessage message) {
        fLog.write(message);
        // The work is posted to the event thread, so fMessages and fTimer are never touched from
        // the caller's thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fMessages.add(message);
                if (!fTimer.isRunning()) {
                    fTimer.start();
                }
            }
        });
    }

    @Override
    public void flush() {
        fLog.flush();
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Stopping the timer makes the queued messages print now instead of after the
                // delay.
                fTimer.stop();
                processQueue();
            }
        });
    }

    @Override
    public void setText(String string) {
        fLog.setText(string);
    }

    @Override
    public String getText() {
        return fLog.getText();
    }
}
