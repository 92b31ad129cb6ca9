package org.netbeans.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import javax.swing.Timer;

/** Stands in for the early NetBeans editor library's WeakTimerListener: a timer listener that does not keep its target alive. */
public class WeakTimerListener implements ActionListener {
    private final WeakReference<ActionListener> ref;
    private final boolean stopTimer;

    public WeakTimerListener(ActionListener source) {
        this(source, true);
    }

    public WeakTimerListener(ActionListener source, boolean stopTimer) {
        this.ref = new WeakReference<ActionListener>(source);
        this.stopTimer = stopTimer;
    }

    public void actionPerformed(ActionEvent evt) {
        ActionListener l = ref.get();
        if (l != null) {
            l.actionPerformed(evt);
        } else if (stopTimer && evt.getSource() instanceof Timer) {
            Timer t = (Timer) evt.getSource();
            t.stop();
            t.removeActionListener(this);
        }
    }
}
