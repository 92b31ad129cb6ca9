package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Timer;

import org.netbeans.editor.BaseDocument;

/**
 * Manages the updating of the Code Analyzer messages. Runs MLint on a
 * background thread, which is woken after typing pauses or on request,
 * and pushes the results into the message model.
 */
class CodeAnalyzerThread {
    
    //Time that the messages should wait after user input in order to refresh
    private static final int DELAY_AFTER_TYPING = 1500;
    
    private final STPBaseInterface fSyntaxPane;
    //Used to resume MLint parsing
    private final Object fLock;
    //Set under fLock when a lint pass is requested, so a request made mid-pass is kept
    private boolean fLintRequested;

    //Wakes the MLint thread once typing has paused
    private final Timer fLintingTimer;

    /*
     * Used to turn on EML messages when running MLint.
     */
    private boolean fShowEMLMessages = false;
    private MLintConfiguration fConfiguration;
    private boolean fMessagesOutOfSync;
    //Counts document edits, so a lint pass can tell whether its text is still current
    private volatile int fModificationCount;
    private final CodeAnalyzerMessageModel fModel;

    /**
     * Volatile because the background loop reads it while start and stop write it from another
     * thread.
     */
    private volatile boolean fEnabled = false;

    CodeAnalyzerThread(final STPBaseInterface syntaxPane, final CodeAnalyzerMessageModel model) {
        fSyntaxPane = syntaxPane;
        fModel = model;

        fLock = new Object();
        fLintingTimer = new Timer(DELAY_AFTER_TYPING, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                notifyMLintThread();
            }
        });
        // Fires once per pause; restartTimer pushes the single firing back after each edit.
        fLintingTimer.setRepeats(false);
    }

    void showEMLMessages(final boolean state) {
        fShowEMLMessages = state;
    }

    //Update the Model
    private void doMLint() {
        assert (MLint.nativeLibraryExists()) : "MLint native library wasn't loaded";
        try {
            final int modificationCount = fModificationCount;
            //Text of the script to check
            final String text = fSyntaxPane.getDocument().getText(0, fSyntaxPane.getDocument().getLength());

            final List<MLint.Message> messages;
            // An empty document skips MLint and clears all messages.
            if (text.length() > 0) {
                //Configuration to use
                final MLintConfiguration config = (fConfiguration == null) ? MLintPrefsUtils.getActiveConfiguration() : fConfiguration;

                final MLint.DefaultCodeAnalyzerContentType codeAnalyzerContentType;
                if (fShowEMLMessages) {
                    codeAnalyzerContentType = new MLint.DefaultCodeAnalyzerContentType(true, "eml");
                } else {
                    codeAnalyzerContentType = new MLint.DefaultCodeAnalyzerContentType();
                }

                //Generate the MLint messages
                messages = MLint.getMessagesUsingMainThread(text,
                        CodeAnalyzerLayer.getFilename(fSyntaxPane.getDocument()),
                        config, codeAnalyzerContentType);

                CodeAnalyzerUtilities.modifyMessages(
                        (BaseDocument) fSyntaxPane.getDocument(), messages);
            } else {
                messages = Collections.emptyList();
            }
            
            // The model is only touched on the event dispatch thread. The out-of-sync flag is
            // cleared there too, when the applied messages still match the current text.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    if (modificationCount == fModificationCount) {
                        fMessagesOutOfSync = false;
                    }
                    fModel.update(messages);
                }
            });
        } catch (final Exception e) {
            // Failures are logged, and the loop goes back to waiting for the next wake-up.
            Log.logException(e);
        }
    }
    
    boolean isOutOfSync() {
        return fMessagesOutOfSync;
    }

    //Runs on the background thread, linting each time it is woken
    private class MLintRunnable implements Runnable {
        public void run() {
            // Lints once right away, then once per wake-up. stop clears the flag and notifies, so
            // the loop exits after waking.
            while (fEnabled) {
                doMLint();
                synchronized (fLock) {
                    try {
                        // A request made during the pass is not waited for; a spurious wake-up
                        // only causes an extra lint pass.
                        if (!fLintRequested) {
                            fLock.wait();
                        }
                        fLintRequested = false;
                    } catch (final InterruptedException e) {
                        Log.logException(e);
                    }
                }
            }
        }
    }

    void setConfiguration(final MLintConfiguration config) {
        fConfiguration = config;
    }

    void start() {
        assert (!fEnabled) : "Should only have one thread per Code Analyzer"; //$NON-NLS-1$
        fEnabled = true;

        final Thread mlintThread = new Thread(new MLintRunnable(), "Code Analyzer updating thread"); //$NON-NLS-1$
        // Low priority keeps linting from competing with the UI, and as a daemon thread it does
        // not keep the JVM alive.
        mlintThread.setPriority(Thread.MIN_PRIORITY);
        mlintThread.setDaemon(true);
        mlintThread.start();
        // The thread lints immediately; this also schedules another pass after DELAY_AFTER_TYPING.
        restartTimer();
    }

    private void restartTimer() {
        fModel.refreshMessageValidStatePainting();
        if (fLintingTimer.isRunning()) {
            // Restarting keeps the wake-up 1500 ms after the latest edit rather than the first
            // one.
            fLintingTimer.restart();
        } else {
            fLintingTimer.start();
        }
    }

    //Wakes the MLint thread so that it lints again.
    private void notifyMLintThread() {
        synchronized (fLock) {
            fLintRequested = true;
            fLock.notifyAll();
        }
    }

    void stop() {
        fEnabled = false;
        // The timer is stopped first so it cannot wake the thread after shutdown.
        fLintingTimer.stop();
        notifyMLintThread();
    }
    
    void refresh() {
        notifyMLintThread();
    }
    
    void refreshSynchronously() {
        // MLint runs on the caller's thread, but the model update is still posted to the event
        // dispatch thread.
        doMLint();
    }

    void documentModified() {
        // Stays true until a lint of the current text applies its messages.
        fModificationCount++;
        fMessagesOutOfSync = true;
        restartTimer();
    }
}
