package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWChoice;
import com.mathworks.util.PlatformInfo;

/**
 * LOChoice is the "Lightweight Open" popup menu control. This class is
 * effectively identical to MWChoice -- except that it includes the LOEvents
 * callback mechanism.
 */
public class LOChoice extends MWChoice {
    private LOEvents fEvents;

    /**
     * The menu starts with the given item, which matches the minimum of one that setItemCount
     * keeps. Events are created unwired.
     */
    public LOChoice(String choice1) {
        addItem(choice1);
        fEvents = new LOEvents(this);
    }

    /**
     * Select the item at the given index.
     */
    public void setSelectedIndex(int index) {
        select(index);
    }

    public LOEvents getEvents() {
        return fEvents;
    }

    /**
     * Detach the old object's listeners before swapping. A null argument leaves the menu with no
     * callbacks.
     */
    public void setEvents(LOEvents events) {
        if (fEvents != null) fEvents.unwireEvents();
        fEvents = events;
        if (fEvents != null) fEvents.wireEvents();
    }

    /**
     * Set the number of items available in this menu (at least one).
     */
    public void setItemCount(int newItemCount) {
        int oldItemCount = getItemCount();

        // Requests below one are raised to one, so this method never empties the menu.
        if (newItemCount < 1) {
            newItemCount = 1;
        }

        if (newItemCount == oldItemCount) {
            return;
        } else if (newItemCount > oldItemCount) {
            // New items get default labels numbered from 1. For example, growing from 2 to 4 items
            // adds "popup3" and "popup4".
            for (int i = oldItemCount; i < newItemCount; i++) {
                this.addItem("popup" + (i + 1));
            }
        } else if (newItemCount < oldItemCount) {
            // Remove from the end downward so that the indices still to be removed stay valid.
            for (int i = oldItemCount - 1; i >= newItemCount; i--) {
                this.remove(i);
            }
        }
    }

    /**
     * Get the labels for this popmenu and return them as an array of strings.
     */
    public synchronized String[] getLabels() {
        // Synchronized with setLabels so that a read does not interleave with a relabel.
        int itemCount = getItemCount();
        String[] labels = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            labels[i] = getItem(i);
        }
        return labels;
    }

    /**
     * Set the labels for this popup menu control. <br>
     * The object we get must be an array of Java strings.
     */
    public synchronized void setLabels(String[] labels) {
        // Existing positions are relabeled first, then items are added or trimmed. An empty array
        // removes every item, unlike setItemCount, which always keeps one.
        int newItemCount = labels.length;
        int oldItemCount = getItemCount();
        // On the Microsoft VM with an appearance other than 1, each label is replaced by removing
        // and reinserting its item instead of calling setItem.
        int doRemoveInsert = (PlatformInfo.isMicrosoftVM() && PlatformInfo
                .getAppearance() != 1) ? 1 : 0;

        if (newItemCount == oldItemCount) {
            for (int i = 0; i < newItemCount; i++) {
                if (doRemoveInsert == 1) {
                    remove(i);
                    insert(labels[i], i);
                } else {
                    setItem(labels[i], i);
                }
            }
        } else if (newItemCount > oldItemCount) {
            for (int i = 0; i < oldItemCount; i++) {
                if (doRemoveInsert == 1) {
                    remove(i);
                    insert(labels[i], i);
                } else {
                    setItem(labels[i], i);
                }
            }

            for (int i = oldItemCount; i < newItemCount; i++) {
                addItem(labels[i]);
            }
        } else if (newItemCount < oldItemCount) {
            for (int i = 0; i < newItemCount; i++) {
                if (doRemoveInsert == 1) {
                    remove(i);
                    insert(labels[i], i);
                } else {
                    setItem(labels[i], i);
                }
            }

            for (int i = oldItemCount - 1; i >= newItemCount; i--) {
                remove(i);
            }
        }
    }

} // End LOChoice
