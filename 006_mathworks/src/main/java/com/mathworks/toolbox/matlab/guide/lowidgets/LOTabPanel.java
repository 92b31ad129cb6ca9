/*
 * Tab panel whose pages are LOTabLayer panels, with itself as their SubpanelOwner. addNewPanel
 * stores the ID returned by addPanel in each layer, so a later rename of a layer reaches the right
 * tab through changePanelName. setLabels reshapes the tab set to match an array of names, and
 * selectPanel notifies a single SubpanelListener when an existing selection changes.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWTabPanel;

import java.awt.Dimension;

public class LOTabPanel extends MWTabPanel implements SubpanelOwner {
    private static final int kExtraWidth = 20;
    private static final int kExtraHeight = 20;

    private SubpanelListener fSubpanelListener;

    /**
     * Constructs with one tab, so a panel at index 0 exists from the start.
     */
    public LOTabPanel(String firstTabName) {
        super();
        addNewPanel(firstTabName);
    }

    // Preferred dimension setup
    public Dimension getPreferredSize() {
        // Adds 20 px each way to the superclass size; for example, 100x60 becomes 120x80.
        Dimension dim = super.getPreferredSize();
        return new Dimension(dim.width + kExtraWidth,
                             dim.height + kExtraHeight);
    }

    public Dimension getMinimumSize() {
        Dimension dim = super.getMinimumSize();
        return new Dimension(dim.width + kExtraWidth,
                             dim.height + kExtraHeight);
    }

    /**
     * Compares the selection before and after the superclass call: going from 0 to 2 fires an
     * event, while -1 to 0 and 1 to 1 do not.
     */
    public void selectPanel(int index) {
        int oldIndex = getSelectedIndex();
        super.selectPanel(index);
        int newIndex = getSelectedIndex();

        // If there was a previous selection and it has changed
        if (oldIndex != -1 && newIndex != oldIndex) {
            // Fire the event to the specified subpanel listener
            fireSubpanelIndexChangedEvent();
        }
    }

    public synchronized String[] getLabels() {
        int numLabels = getPanelCount();
        String[] labels = new String[numLabels];
        for (int i = 0; i < numLabels; ++i) {
            labels[i] = getPanelName(i);
        }
        return labels;
    }

    /**
     * Renames existing panels in place and adds or removes panels only to match the new count; a
     * null array throws NullPointerException at labels.length.
     */
    public synchronized void setLabels(String[] labels) {
        int numNewLabels = labels.length;
        int numOldLabels = getPanelCount();
        if (numNewLabels == 0) {
            // An empty array removes panels from the front until one remains, then blanks that
            // panel's label.
            while (getPanelCount() > 1) {
                removePanel(0);
            }
            ((LOTabLayer) getPanel(0)).setLabel("");
        } else if (numNewLabels == numOldLabels) {
            for (int i = 0; i < numNewLabels; ++i) {
                ((LOTabLayer) getPanel(i)).setLabel(labels[i]);
            }
        } else if (numNewLabels > numOldLabels) {
            for (int i = 0; i < numOldLabels; ++i) {
                ((LOTabLayer) getPanel(i)).setLabel(labels[i]);
            }
            for (int i = numOldLabels; i < numNewLabels; ++i) {
                addNewPanel(labels[i]);
            }
        } else if (numNewLabels < numOldLabels) {
            for (int i = 0; i < numNewLabels; ++i) {
                ((LOTabLayer) getPanel(i)).setLabel(labels[i]);
            }
            // Removes from the last index down so the indices still to remove stay valid; for
            // example, 5 panels and 2 labels remove indices 4, 3, then 2.
            for (int i = numOldLabels - 1; i >= numNewLabels; --i) {
                removePanel(i);
            }
        }
    }

    // Implementation of the methods for the SubpanelOwner interface

    public int getSubpanelCount() { return super.getPanelCount(); }
    public int getSubpanelIndex() { return super.getSelectedIndex(); }
    public LOTabLayer getSubpanel(int index) {
        return (LOTabLayer) super.getPanel(index);
    }

    /**
     * The superclass takes the name first and the ID second.
     */
    public void changePanelName(int panelID, String newName) {
        super.setPanelNameID(newName, panelID);
    }

    /**
     * Holds one listener only; adding another replaces the previous one.
     */
    public synchronized void addSubpanelListener(SubpanelListener listener) {
        fSubpanelListener = listener;
    }

    public synchronized void removeSubpanelListener(SubpanelListener listener) {
        if (fSubpanelListener == listener) {
            fSubpanelListener = null;
        }
    }

    private void fireSubpanelIndexChangedEvent() {
        // Reads the field once so the null check and the call see the same listener.
        SubpanelListener listener = fSubpanelListener;
        if (listener != null) {
            listener.subpanelIndexChanged(new SubpanelEvent(this, getSelectedIndex()));
        }
    }

    private void addNewPanel(String name) {
        LOTabLayer layer = new LOTabLayer(this, name);
        int panelID = addPanel(name, layer);
        layer.setPanelID(panelID);
    }
}
