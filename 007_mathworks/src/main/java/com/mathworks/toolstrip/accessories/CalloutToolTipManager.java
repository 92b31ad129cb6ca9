package com.mathworks.toolstrip.accessories;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Shows the callout tooltip of a registered client when the mouse rests over its component, and
 * hides it when the mouse leaves.
 */
public final class CalloutToolTipManager {
    /** A component with callout content. */
    public interface Client {
        JComponent getComponent();

        ToolTipContentProvider getToolTipContentProvider();
    }

    private static final CalloutToolTipManager INSTANCE = new CalloutToolTipManager();
    private static final int DELAY = 750;

    private CalloutToolTip fShowing;

    private CalloutToolTipManager() {
    }

    public static CalloutToolTipManager getInstance() {
        return INSTANCE;
    }

    public void register(final Client client) {
        final Timer timer = new Timer(DELAY, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> show(client));
        client.getComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                timer.restart();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                timer.stop();
                hide();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                timer.stop();
                hide();
            }
        });
    }

    private void show(Client client) {
        ToolTipContentProvider provider = client.getToolTipContentProvider();
        JComponent content = provider == null ? null : provider.getToolTipContent();
        if (content != null && client.getComponent().isShowing()) {
            hide();
            fShowing = new CalloutToolTip(client.getComponent(), content,
                    Arrays.asList(CalloutToolTip.Direction.EAST, CalloutToolTip.Direction.WEST));
            fShowing.show();
        }
    }

    private void hide() {
        if (fShowing != null) {
            fShowing.hide();
            fShowing = null;
        }
    }
}
