/*
 * Holds the settings of a group of registered DTDocumentTabs: edge, maximum and minimum tab width,
 * shrink-to-fit and comparator. Each setter acts only on a change, pushes the new value to every
 * registered tabs instance and then notifies listeners with the matching Type. An instance built
 * from a parent starts with the parent's values, and changing the edge of such a child makes the
 * parent re-derive its edge from its showing tabs and refresh its move actions. Per-edge move
 * actions and a shrink-to-fit toggle are created on demand, and their selected states follow the
 * settings.
 */
package com.mathworks.widgets.desk;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * This class contains properties of DTDocumentTabs, that can be shared between them (linked) or maintained independently.
 */
class DTDocumentTabsProperties {

    private Desktop fDesktop;

    enum Type {
        EDGE, MAX_WIDTH, MIN_WIDTH, SHRINK_TO_FIT, COMPARATOR
    }

    /**
     * Listener interface, for notification when a DTDocumentTabs property changes.
     */
    interface Listener {
        void tabPropertyChanged(DTDocumentTabsProperties properties, Type type);
    }

    /**
     * Edge values are SwingConstants directions, which are nonzero, so 0 serves below as a
     * no-common-edge marker; -1 stands for hidden tabs.
     */
    private int fEdge = SwingConstants.NORTH;
    private int fMaxWidth = DTDocumentTabs.DEFAULT_MAX_WIDTH;
    private int fMinWidth = DTDocumentTabs.DEFAULT_MIN_TAB_WIDTH;
    private boolean fShrinkToFit = false;
    private Comparator<DTClient> fComparator;
    /**
     * Tabs that setters push values to; register only adds to this list and does not apply the
     * current settings.
     */
    private List<DTDocumentTabs> fTabs = new ArrayList<DTDocumentTabs>();
    private List<Listener> fListeners = new ArrayList<Listener>();
    /**
     * Move actions cached by target edge, so each edge has one action whose selected state
     * updateMoveActions keeps current.
     */
    private Map<Integer, MJAbstractAction> fMoveTabsActions = new HashMap<Integer, MJAbstractAction>();
    private MJAbstractAction fToggleShrinkToFitAction;

    private DTDocumentTabsProperties fParent;

    DTDocumentTabsProperties(Desktop aD) {
        fDesktop = aD;
    }

    /**
     * Create a new instance of DTDocumentTabsProperties, inheriting the properties of an existing instance, but with the potential
     * to become "linked" or "unlinked" with its parent (that is, to share its properties or not change them if its parent changes).
     * @param aParent The parent instance
     */
    DTDocumentTabsProperties(DTDocumentTabsProperties aParent) {
        fDesktop = aParent.fDesktop;
        fParent = aParent;
        // While fTabs and fListeners are still empty these setters mostly just store values, but
        // when the parent's edge is not NORTH the setEdge call also runs the parent's
        // syncEdgeFromTabs and updateMoveActions. The direct copies that follow leave every field
        // equal to the parent's.
        syncFromParent();
        fEdge = aParent.fEdge;
        fMaxWidth = aParent.fMaxWidth;
        fMinWidth = aParent.fMinWidth;
        fShrinkToFit = aParent.fShrinkToFit;
        fComparator = aParent.fComparator;
    }

    int getEdge() {
        return fEdge;
    }

    int getMaxWidth() {
        return fMaxWidth;
    }

    int getMinWidth() { return fMinWidth; }

    boolean getShrinkToFit() {
        return fShrinkToFit;
    }

    Comparator<DTClient> getComparator() {
        return fComparator;
    }

    void setEdge(int aEdge) {
        // Also runs when the value equals fEdge but the showing tabs disagree; for example, with
        // fEdge NORTH and showing tabs at NORTH and SOUTH the aggregate is 0, so setEdge(NORTH)
        // still pushes NORTH to both.
        if ((aEdge != fEdge) || (aEdge != getAggregateEdge())) {
            fEdge = aEdge;
            for (DTDocumentTabs t : fTabs) {
                t.setEdge(aEdge);
            }
            updateMoveActions();
            if (fParent != null) {
                // The parent may hold tabs besides this child's, so it adopts the edge only if all
                // its showing tabs now agree.
                fParent.syncEdgeFromTabs();
                fParent.updateMoveActions();
            }
            fireListeners(Type.EDGE);
        }
    }

    void setMaxWidth(int aMaxTabWidth) {
        if (aMaxTabWidth != fMaxWidth) {
            fMaxWidth = aMaxTabWidth;
            for (DTDocumentTabs t : fTabs) {
                t.setMaxWidth(aMaxTabWidth);
            }
            fireListeners(Type.MAX_WIDTH);
        }
    }

    void setMinWidth(int aMinTabWidth) {
        if (aMinTabWidth != fMinWidth) {
            fMinWidth = aMinTabWidth;
            for (DTDocumentTabs t : fTabs) {
                t.setMinTabWidth(aMinTabWidth);
            }
            fireListeners(Type.MIN_WIDTH);
        }
    }

    void setShrinkToFit(boolean aValue) {
        if (aValue != fShrinkToFit) {
            fShrinkToFit = aValue;
            for (DTDocumentTabs t : fTabs) {
                t.setShrinkTabsToFit(aValue);
            }
            if (fToggleShrinkToFitAction != null) {
                // Keeps the toggle's checked state in step when the value changes by means other
                // than the toggle.
                fToggleShrinkToFitAction.setSelected(fShrinkToFit);
            }
            fireListeners(Type.SHRINK_TO_FIT);
        }
    }

    void setComparator(Comparator<DTClient> aValue) {
        // Comparators are compared by identity, so an equal but distinct instance still counts as
        // a change.
        if (aValue != fComparator) {
            fComparator = aValue;
            for (DTDocumentTabs t : fTabs) {
                t.setComparator(aValue);
            }
            fireListeners(Type.COMPARATOR);
        }
    }

    void register(DTDocumentTabs aDocumentTabs) {
        fTabs.add(aDocumentTabs);
    }

    void unregister(DTDocumentTabs aDocumentTabs) {
        fTabs.remove(aDocumentTabs);
    }

    void addListener(Listener aListener) {
        fListeners.add(aListener);
    }

    void removeListener(Listener aListener) {
        fListeners.remove(aListener);
    }

    private void fireListeners(Type aType) {
        for (Listener l : fListeners) {
            l.tabPropertyChanged(this, aType);
        }
    }

    MJAbstractAction getMoveAction(int aToEdge) {
        // Created once per edge and reused on later calls.
        MJAbstractAction action = fMoveTabsActions.get(aToEdge);
        if (action == null) {
            action = new MoveTabsAction(aToEdge);
            fMoveTabsActions.put(aToEdge, action);
        }
        return action;
    }

    /**
     * Sync properties from parent instance.
     */
    void syncFromParent() {
        if (fParent != null) {
            // Each setter fires this instance's listeners only for values that actually differ
            // from the parent's.
            setEdge(fParent.getEdge());
            setMaxWidth(fParent.getMaxWidth());
            setMinWidth(fParent.getMinWidth());
            setShrinkToFit(fParent.getShrinkToFit());
            setComparator(fParent.getComparator());
        }
    }

    /**
     * If all tabs currently managed by this instance use the same orientation, then sync this instance's orientation to theirs.
     */
    private void syncEdgeFromTabs() {
        // Nothing changes when no tabs are registered, when none is showing, or when showing tabs
        // disagree; on agreement setEdge may in turn update this instance's own parent.
        if (fTabs.isEmpty()) {
            return;
        }
        int edge = 0;
        for (DTDocumentTabs t : fTabs) {
            if (!t.isShowing()) {
                continue;
            }
            if (edge == 0) {
                edge = t.getEdge();
            } else if (edge != t.getEdge()) {
                return;
            }
        }
        if (edge != 0) {
            setEdge(edge);
        }
    }

    private int getAggregateEdge() {
        // With zero or one registered tabs the stored edge is used whether or not that tab is
        // showing.
        if (fTabs.size() <= 1) {
            return fEdge;
        }
        int aggregateEdge = 0;
        for (DTDocumentTabs tabs : fTabs) {
            if (tabs.isShowing()) {
                if (aggregateEdge == 0) {
                    aggregateEdge = tabs.getEdge();
                } else if (aggregateEdge != tabs.getEdge()) {
                    // Disagreeing showing tabs give 0, as does the case where none is showing.
                    aggregateEdge = 0;
                    break;
                }
            }
        }
        return aggregateEdge;
    }

    /**
     * Set which of this instance's actions (for moving tabs to each edge) is selected, based on
     * this instance's orientation and that of the tabs it manages.
     */
    void updateMoveActions() {
        int aggregateEdge = getAggregateEdge();
        for (Map.Entry<Integer, MJAbstractAction> entry : fMoveTabsActions.entrySet()) {
            // With an aggregate of 0 no move action is selected.
            entry.getValue().setSelected(entry.getKey() == aggregateEdge);
        }
    }

    MJAbstractAction getToggleShrinkToFitAction() {
        if (fToggleShrinkToFitAction == null) {
            fToggleShrinkToFitAction = new ToggleShrinkToFitAction();
        }
        return fToggleShrinkToFitAction;
    }

    private class MoveTabsAction extends MJAbstractAction {
        int iToEdge;

        private MoveTabsAction(int aToEdge) {
            super(labelForPosition(aToEdge), iconForPosition(aToEdge));
            iToEdge = aToEdge;
            // Initially selected only for the edge currently stored.
            setSelected(iToEdge == fEdge);
            setComponentName("TabsTo" + getName());
        }

        /**
         * Move document tabs to indicated edge.
         * @param aE Ignored
         */
        public void actionPerformed(ActionEvent aE) {
            setEdge(iToEdge);
            // The selected state is set from the edge that results from the move.
            setSelected(fEdge == iToEdge);
        }
    }

    String labelForPosition(int aPos) {
        // Values other than the four edges and -1 give null.
        String label = null;
        switch (aPos) {
            case SwingConstants.NORTH :
                label = fDesktop.getString("menuitem.North");
                break;
            case SwingConstants.EAST :
                label = fDesktop.getString("menuitem.East");
                break;
            case SwingConstants.SOUTH :
                label = fDesktop.getString("menuitem.South");
                break;
            case SwingConstants.WEST :
                label = fDesktop.getString("menuitem.West");
                break;
            case -1 :
                label = fDesktop.getString("menuitem.Hide");
                break;
        }
        return label;
    }

    /*
     * Return the icon for a document tab site.
     * @param aPosition The tab edge, or -1 for hidden tabs
     * @return The icon for that position
     */
    private ImageIcon iconForPosition(int aPosition) {
        String pos = null;
        switch (aPosition) {
            case SwingConstants.NORTH :
                pos = "bar_top_ts_16.png";
                break;
            case SwingConstants.EAST :
                pos = "bar_right_ts_16.png";
                break;
            case SwingConstants.SOUTH :
                pos = "bar_bottom_ts_16.png";
                break;
            case SwingConstants.WEST :
                pos = "bar_left_ts_16.png";
                break;
            case -1 :
                pos = "bar_hidden_ts_16.png";
                break;
            default : break;
        }
        return IconEnumerationUtils.getIcon(pos);
    }

    private class ToggleShrinkToFitAction extends MJAbstractAction {

        private ToggleShrinkToFitAction() {
            super(fDesktop.getString("Tool.shrink_tabs.Label"));
            setComponentName("ToggleShrinkToFit");
            setSelected(fShrinkToFit);
        }

        public void actionPerformed(ActionEvent aE) {
            // Applies the action's current selected state; setShrinkToFit then sets that same
            // state back on the action.
            setShrinkToFit(isSelected());
        }
    }
}
