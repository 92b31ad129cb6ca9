/*
 * Supplies keyboard mnemonics for a desktop frame. When the mnemonic path is empty, the desktop
 * condenses title actions and the frame's actions button is showing, gatherMnemonics offers a
 * single mnemonic "T" tied to that button. getMnemonics wraps whatever gatherMnemonics collects,
 * so subclasses can add entries there. select reacts to a path that starts with "T" by dispatching
 * a click to the button and then focusing the top window's root pane.
 */
package com.mathworks.widgets.desk;

import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.async.Status;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

import org.jetbrains.annotations.NotNull;

public class DTMnemonicsProvider implements MnemonicsProvider {
    protected final DTFrame fFrame;

    public DTMnemonicsProvider(DTFrame frame) {
        fFrame = frame;
    }

    public void dispose() { }

    @NotNull
    public Status<Component> select(@NotNull MnemonicPath path) {
        // An empty path has nothing to act on, so selection ends with success.
        if (path.isEmpty())
            return (Status) new Status.Success();

        // Only the first element of the path is examined; any deeper elements are ignored.
        if(path.getPath().get(0).getMnemonic().equals("T")){
            // Simulate a click on the actions button, then focus the root pane
            Component component=path.getPath().get(0).getComponent();
            long timestamp = System.currentTimeMillis();
            // Press and release share one timestamp, with no modifiers, at point (0,0) and a click
            // count of 1, so the button receives a single click.
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, timestamp, 0, 0, 0, 1, false));
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, timestamp, 0, 0, 0, 1, false));
            Window window = WindowUtils.getTopmostWindow(component);
            if(window instanceof RootPaneContainer){
                ((RootPaneContainer) window).getRootPane().requestFocus();
            }
        }
        // Any non-empty path reaches this line, including one whose "T" click was just dispatched.
        return (Status) new Status.Fail();
    }

    public Status<Component> cancel(@NotNull MnemonicPath mnemonicPath) {
        return null;
    }

    @NotNull
    public Mnemonics getMnemonics(@NotNull MnemonicPath path) {
        List<Mnemonic> mnemonics = new ArrayList<Mnemonic>();
        gatherMnemonics(path, mnemonics);
        return new Mnemonics(mnemonics);
    }

    protected void gatherMnemonics(@NotNull MnemonicPath path, List<Mnemonic> mnemonics) {
        // Deeper paths, or desktops that do not condense title actions, leave the list empty.
        if (path.isEmpty() && fFrame.getDesktop().condenseTitleActions()) {
            final JComponent button = fFrame.getActionsButton();
            // A button that is not showing gets no mnemonic, since it has no place on screen for
            // the hint.
            if (button != null && button.isShowing()) {
                mnemonics.add(new Mnemonic() {
                    @Override
                    @NotNull
                    public String getMnemonic() {
                        return "T";
                    }

                    @NotNull
                    public Point getLocationOnComponent() {
                        // Offset within the button where the mnemonic hint is placed.
                        return new Point(8,12);
                    }

                    @Override
                    @NotNull
                    public JComponent getComponent() {
                        return button;
                    }
                });
            }
        }
    }

    public boolean isFocusOwner() {
        return false;
    }

    public boolean isDefaultFocusOwner() {
        return false;
    }
}
