/*
 * Notifies MTreeListeners with a fresh MTree once a text pane's document or caret has been quiet
 * for a chosen delay. startUpdates files each listener under its pane and UpdateInterval, and each
 * pair gets one NeedToUpdateListener. That object hooks the pane when its first listener arrives
 * and unhooks it when the last one leaves. Document or caret events restart its single-shot timer,
 * so the tree is fetched from MTreeBaseDocumentCache only after the events stop for the interval.
 * All registration state lives in one static map that stopUpdates prunes.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.STPBaseInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

/**
 * This class provides a single location for receiving updates on when an
 * MTree is updated for a given Document.
 */
public class MTreeUpdater
{
    /**
     * Keyed by pane. Entries leave only when stopUpdates empties them, so a pane never passed to
     * stopUpdates stays referenced here.
     */
    private static final Map<STPBaseInterface, Map<UpdateInterval, NeedToUpdateListener>> REGISTERED_DOCS = new HashMap<STPBaseInterface, Map<UpdateInterval, NeedToUpdateListener>>();

    private MTreeUpdater() {};

    public static void startUpdates(final STPBaseInterface textPane, final UpdateInterval interval, final MTreeListener listener)
    {
        Validate.notNull(textPane);
        Validate.notNull(interval);
        Validate.notNull(listener);
        if (!REGISTERED_DOCS.containsKey(textPane)) {
            Map<UpdateInterval, MTreeUpdater.NeedToUpdateListener> map = new EnumMap<UpdateInterval, MTreeUpdater.NeedToUpdateListener>(UpdateInterval.class);
            REGISTERED_DOCS.put(textPane, map);
        }

        Map<UpdateInterval, NeedToUpdateListener> intervalMap = REGISTERED_DOCS.get(textPane);
        NeedToUpdateListener updateListener;
        // Reusing the existing entry keeps one timer and one pane hook per pane and interval,
        // however many listeners share it.
        if (intervalMap.containsKey(interval)) {
            updateListener = intervalMap.get(interval);
        }
        else {
            updateListener = new NeedToUpdateListener(interval, textPane); 
            intervalMap.put(interval, updateListener);
        }

        updateListener.add(listener);
    }    

    public static void stopUpdates(final STPBaseInterface textPane, final UpdateInterval interval, final MTreeListener listener)
    {
        Validate.notNull(textPane);
        Validate.notNull(interval);

        if (REGISTERED_DOCS.containsKey(textPane)) {
            final Map<UpdateInterval, NeedToUpdateListener> intervalMap = REGISTERED_DOCS.get(textPane);
            if (intervalMap.containsKey(interval)) {
                NeedToUpdateListener updateListener = intervalMap.get(interval);
                updateListener.remove(listener);

                // Empty levels are pruned so that a later startUpdates rebuilds the entries and
                // hooks the pane again from scratch.
                if (updateListener.isEmpty()) {
                    intervalMap.remove(interval);
                }

                if (intervalMap.isEmpty()) {
                    REGISTERED_DOCS.remove(textPane);
                }
            }
        }
    }

    public static interface MTreeListener
    {
        void treeUpdated(MTree tree);
    }

    private static class NeedToUpdateListener implements DocumentListener, CaretListener
    {
        private final Timer fTimer;
        private final Collection<MTreeListener> fListeners = new ArrayList<MTreeListener>();
        private final UpdateInterval fInterval;
        private final STPBaseInterface fTextPane;

        private NeedToUpdateListener(final UpdateInterval updateInterval, final STPBaseInterface textPane)
        {
            // Swing timers fire on the event dispatch thread, which
            // MTreeBaseDocumentCache.getMTree demands. The tree is requested again for each
            // listener.
            fTimer = new Timer(updateInterval.getInterval(), new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    for (MTreeListener listener : fListeners) {
                        listener.treeUpdated(MTreeBaseDocumentCache.getMTree((BaseDocument) textPane.getDocument()));
                    }
                }
            });
            
            // Single-shot firing plus a restart on every event debounces the updates. With TYPING,
            // keys pressed 300 ms apart keep pushing the timer back, and listeners hear once, 750
            // ms after the last key.
            fTimer.setRepeats(false);
            fInterval = updateInterval;
            fTextPane = textPane;
        }

        public void insertUpdate(DocumentEvent e)
        {
            fTimer.restart();
        }
        
        public void removeUpdate(DocumentEvent e)
        {
            fTimer.restart();
        }
        
        public void changedUpdate(DocumentEvent e)
        {
            fTimer.restart();
        }
        
        public void caretUpdate(CaretEvent e)
        {
            fTimer.restart();
        }
        
        public void add(MTreeListener listener) {
            // Only the first listener hooks the pane, so the pane carries one hook per interval.
            if (fListeners.isEmpty()) {
                fInterval.add(this, fTextPane);
            }
            // Duplicates are kept: a listener added twice is notified twice and needs two
            // removals.
            fListeners.add(listener);
            
        }
        
        public void remove(MTreeListener listener)
        {
            fListeners.remove(listener);
            // Stopping the timer drops a pending notification once nobody is listening.
            if (fListeners.isEmpty()) {
                fTimer.stop();
                fInterval.remove(this, fTextPane);
            }
        }
        
        public boolean isEmpty()
        {
            return fListeners.isEmpty();
        }
    }

    public static enum UpdateInterval
    {
        /**
         * A zero delay still goes through the timer, so listeners run on a later event-queue turn
         * rather than inside the document event.
         */
        IMMEDIATE(0),
        SYNTAX(200), 
        /**
         * CARET reacts to caret moves instead of document edits by swapping which kind of listener
         * add and remove register.
         */
        CARET(250) {
            @Override
            protected void remove(NeedToUpdateListener listener, STPBaseInterface stpbi)
            {
                stpbi.removeCaretListener(listener);
            }

            @Override
            protected void add(NeedToUpdateListener listener, STPBaseInterface stpbi)
            {
                stpbi.addCaretListener(listener);    
            }
        },
        TYPING(750);

        private final int fInterval;

        private UpdateInterval(final int interval)
        {
            fInterval = interval;
        }

        private int getInterval()
        {
            return fInterval;
        }
        
        /**
         * The document listener goes on whatever document the pane holds at the time of this call.
         */
        protected void add(final NeedToUpdateListener listener, final STPBaseInterface stpbi)
        {
            stpbi.getDocument().addDocumentListener(listener);
        }
        
        protected void remove(final NeedToUpdateListener listener, final STPBaseInterface stpbi)
        {
            stpbi.getDocument().removeDocumentListener(listener);
        }
    }
}
