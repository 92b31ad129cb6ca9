/*
 * Holds a stack of LOTabLayer subpanels in a CardLayout, showing one at a time and telling a
 * single SubpanelListener when the visible index changes. Each subpanel is added under a card name
 * made from kPanelString and an id kept in fTable, so fTable[i] must stay aligned with the i-th
 * child component. addPanel appends to both, and removePanel shifts fTable down along with the
 * components. fValue is the visible index and fPanelCount the live count; the constructor adds one
 * panel, and removePanel refuses to drop the last one.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWGroupbox;

import java.awt.CardLayout;
import java.awt.Dimension;

/**
 * LOCardPanel is a component that provides a conceptual
 * "stack" of multiple TabLayer components.
 */
public class LOCardPanel extends MWGroupbox implements SubpanelOwner {

    private static final String kPanelString = "subpanel";
    private static final int kIncrement = 5;
    private static final int kMinWidth = 40;
    private static final int kMinHeight = 40;

    private CardLayout fLayout;
    /**
     * Card-name ids in child order; the array grows in steps of kIncrement, so slots at and past
     * fPanelCount hold stale values.
     */
    private int[]      fTable;
    private int        fLastID;
    private int        fPanelCount;
    private int        fValue;
    private SubpanelListener fSubpanelListener;


    public LOCardPanel() {
        super();
        // set the border style
        this.setStyle(4);
        fLayout = new CardLayout();
        this.setLayout(fLayout);
        fTable = new int[kIncrement];
        // Add the first panel;
        this.addPanel();
    }


    //---------------------------------------------------------------------------------
    //  Methods that override Component.
    //---------------------------------------------------------------------------------

    public Dimension getPreferredSize() {
        // Reports the current size raised to at least 40x40, so the preferred size follows
        // whatever bounds were last set.
        Dimension d = this.getSize();
        return new Dimension(Math.max(d.width, kMinWidth),
                             Math.max(d.height, kMinHeight));
    }


    public Dimension getMinimumSize() {
        return new Dimension(kMinWidth, kMinHeight);
    }



    //---------------------------------------------------------------------------------
    //  Subpanel methods
    //---------------------------------------------------------------------------------

    public int getSubpanelCount() {
        return fPanelCount;
    }


    public void setSubpanelCount(int count) {
        // Counts of zero or less are ignored. Shrinking removes from the end, so the remaining
        // panels keep their indexes.
        if (count > fPanelCount)  {
            for (int i = fPanelCount; i < count; i++) {
                addPanel();
            }
        } else if ((count < fPanelCount) && (count > 0))  {
            for (int i = fPanelCount - 1; i >= count; --i) {
                removePanel(i);
            }
        }
    }


    public int getSubpanelIndex() {
        return fValue;
    }


    public void setSubpanelIndex(int value) {
        // Out-of-range or unchanged indexes are ignored, and no event fires for them.
        if (value != fValue && 0 <= value && value < fPanelCount) {
            fLayout.show(this, kPanelString + fTable[value]);
            fValue = value;
            fireSubpanelIndexChangedEvent();
        }
    }


    // Return the labels as a list of strings.
    // This function returns null if all labels are the defaults.
    public synchronized String[] getLabels() {
            boolean isNonDefaultLabels = false;
            int count = getSubpanelCount();
            String [] labels = new String[count];
            for (int i = 0; i < count; i++) {
                labels[i] = getSubpanel(i).getName();
                // A label is a default only if it equals that slot's card name, e.g. subpanel3
                // when fTable[i] is 3; one renamed panel makes the whole array be returned.
                if (!labels[i].equals(kPanelString + fTable[i])) {
                    isNonDefaultLabels = true;
                }
            }
            if (isNonDefaultLabels)
                return labels;
            else
                return null;
    }


    public synchronized void setLabels(String [] labels) {
            int count = labels.length;
            // Resizes first so that every index below labels.length has a panel; an empty array
            // leaves the count unchanged, and a null array throws.
            setSubpanelCount(count);
            // Have to be able to handle changing label forwards and backwards from the default.
            // For consistency, set them all whether they default or not.
            for (int i = 0; i < count; i++) {
                getSubpanel(i).setName(labels[i]);
            }
    }

    //---------------------------------------------------------------------------------
    //  Other methods
    //---------------------------------------------------------------------------------

    public void nextPanel() {
        if (fValue < fPanelCount - 1) {
            fValue++;
            fLayout.show(this, kPanelString + fTable[fValue]);
            fireSubpanelIndexChangedEvent();
        }
    }

    public void previousPanel() {
        if (fValue > 0) {
            fValue--;
            fLayout.show(this, kPanelString + fTable[fValue]);
            fireSubpanelIndexChangedEvent();
        }
    }

    public LOTabLayer getSubpanel(int index) {
        if (0 <= index && index < fPanelCount) {
            return (LOTabLayer)getComponent(index);
        } else {
            return null;
        }
    }


    public void changePanelName(int index, String title) {
        // not implemented
    }


    public synchronized void addSubpanelListener(SubpanelListener l) {
        fSubpanelListener = l;
    }


    public synchronized void removeSubpanelListener(SubpanelListener l) {
        if (fSubpanelListener == l){
            fSubpanelListener = null;
        }
    }


    private void fireSubpanelIndexChangedEvent() {
        // Copied to a local so that a concurrent removeSubpanelListener cannot clear it between
        // the check and the call.
        SubpanelListener currListener = fSubpanelListener;
        if (currListener != null) {
            currListener.subpanelIndexChanged(new SubpanelEvent(this, fValue));
        }
    }


    private void addPanel() {
        ensureCapacity(fPanelCount + 1);

        // The first id is 0 and each later id is one past the last table entry, so three adds give
        // the cards subpanel0, subpanel1 and subpanel2.
        if(fPanelCount == 0) {
            fTable[0] = 0;
        } else {
            fTable[fPanelCount] = fTable[fPanelCount-1] + 1;
        }

        String name = kPanelString + fTable[fPanelCount];
        add(new LOTabLayer(this, name), name);
        fPanelCount++;
    }


    private void removePanel(int index) {
        // Refuses to remove the only panel, so this path never takes the count below one.
        if ((0 <= index) && (index < fPanelCount) && (fPanelCount > 1)) {
            remove(this.getComponent(index));
            if (index < fPanelCount - 1) {
                // Shifts the later ids down one slot; removing index 1 from ids [0,1,2] leaves
                // [0,2] in the first two slots.
                System.arraycopy(fTable, index + 1, fTable, index, fPanelCount - index - 1);
            }
            fPanelCount--;
            // The view changes only when the visible panel was removed: it shows the panel that
            // moved into that slot, or the new last panel if the removed one was last.
            if (index == fValue) {
                if (index == fPanelCount) {
                    index--;
                    fValue = index;
                }
                fLayout.show(this, kPanelString + fTable[index]);
            }
        }
    }


    private void ensureCapacity(int minCapacity) {
        if (minCapacity <= fTable.length) {
            return;
        }
        // Rounds the capacity up to a multiple of kIncrement, so a request for 6 allocates 10.
        int rem = minCapacity % kIncrement;
        if (rem != 0) {
           minCapacity += (kIncrement-rem);
        }
        int[] temp = fTable;
        fTable = new int[minCapacity];
        System.arraycopy(temp, 0, fTable, 0, temp.length);
    }

}
