package com.mathworks.toolbox.nnet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWChoice;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Create New Network: the per-layer values that a type's layer menu shows are the ones its fields edit.
 */
class NNNewNetworkDialogTest {
    @Test
    void switchingBackToATypeEditsTheLayerItsMenuShows() throws Exception {
        NativeMatlab.startEngine(false);
        SwingUtilities.invokeAndWait(NNTGUI::openManager);
        NNManager manager = NNTGUI.nnManager;
        SwingUtilities.invokeAndWait(() -> {
            NNNewNetworkDialog dialog = new NNNewNetworkDialog(manager);
            try {
                MWChoice types = choice(dialog, "Competitive");
                MWChoice layers = choice(dialog, "Layer 1");
                int feedForward = types.getSelectedIndex();
                assertEquals("Feed-forward backprop", types.getSelectedItem());
                ArrayControl neurons = (ArrayControl) ((NewNetworkFunction) dialog.networkFunctions
                        .elementAt(feedForward)).layerControls.elementAt(0);
                pick(dialog, layers, 1);
                neurons.subControl.setValue("5");
                pick(dialog, types, 0);
                pick(dialog, types, feedForward);
                assertEquals("Layer 1", layers.getSelectedItem());
                neurons.subControl.setValue("3");
                assertEquals("3", neurons.getValue(0));
                assertEquals("5", neurons.getValue(1));
            } finally {
                dialog.dispose();
                manager.dispose();
            }
        });
    }

    /** Picks an item as the user does: the menu's selection, then its item event. */
    private static void pick(NNNewNetworkDialog dialog, MWChoice choice, int index) {
        choice.select(index);
        dialog.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getSelectedItem(),
                ItemEvent.SELECTED));
    }

    /** The menu whose first item is the given one. */
    private static MWChoice choice(Container c, String first) {
        for (Component child : c.getComponents()) {
            if (child instanceof MWChoice && ((MWChoice) child).getItemCount() > 0
                    && first.equals(((MWChoice) child).getItem(0)))
                return (MWChoice) child;
            if (child instanceof Container) {
                MWChoice found = choice((Container) child, first);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
