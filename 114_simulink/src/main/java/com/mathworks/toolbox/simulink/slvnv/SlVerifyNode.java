/*
 * Models one node of a checkable tree whose leaves show either a check box or an icon, with a
 * filtered view and a bit mask summing up the leaves below. propogateFilter builds, for each inner
 * node, a list of the children that still hold unfiltered leaves, and the overridden child
 * accessors then report only that list until removeFilter clears it. update_subTreeFlags computes
 * the masks bottom up for a whole subtree, while setChecked and setIconIdx patch one node and push
 * the change toward the root. Icons come from a static table shared by all nodes.
 */
package com.mathworks.toolbox.simulink.slvnv;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class SlVerifyNode extends DefaultMutableTreeNode {
    private String name;
    private double slHandle;
    /**
     * -1 marks a node drawn with a check box; any other value is looked up in s_icons, and the
     * shorter constructors default it to 0.
     */
    private int iconIdx;
    private boolean checked;
    private boolean filtered;
    /**
     * Null while no filter is active; otherwise the children still shown, in their original order,
     * which children, getChildAt, getChildCount and getIndex return instead of the real list.
     */
    private Vector filtChildren;
    private int filtChildCount;
    private int subtreeFlags;
    /**
     * setIcon fills these slots, and s_iconCnt is one past the highest slot set so far, so lower
     * slots can still be null.
     */
    static Icon s_icons[] = new Icon[20];
    static int s_iconCnt = 0;

    public SlVerifyNode(String label, double slHandle) {
        this(label, slHandle, 0);
    }
    public SlVerifyNode(String label, double slHandle, int iconIdx) {
        this(label, slHandle, iconIdx, false, false);
    }
    public SlVerifyNode(String label, double slHandle, int iconIdx, 
                        boolean checked) {
        this(label, slHandle, iconIdx, checked, false);
    }
    public SlVerifyNode(String label, double slHandle, int iconIdx, 
                        boolean checked, boolean filtered) {
        super();
        name = label;
        this.slHandle = slHandle;
        this.iconIdx = iconIdx;
        this.checked = checked;
        this.filtered = filtered;
    }

    public boolean hasCheckbox() {return iconIdx == -1;}
    public boolean isChecked() { return checked;}
    /**
     * An inner node recurses into every real child through super.children, not the filtered view,
     * keeps the children that return false, and marks itself filtered only when none is kept; a
     * leaf returns the flag set by the constructor or setFilter. Example: children A filtered and
     * B not give filtChildren [B] and return false; two filtered children give an empty list and
     * true, so the parent drops this node.
     */
    public boolean propogateFilter() {
        if( super.getChildCount() > 0 ) {
            Enumeration e = super.children();
            filtChildren = new Vector();
            filtered = true;
            while( e.hasMoreElements() ) {
                SlVerifyNode child = (SlVerifyNode)e.nextElement();
                if( ! child.propogateFilter() ) {
                    filtChildren.add(child);
                    filtered = false;
                }
            }
        }
        return filtered;
    }
    /**
     * Resets this node and every real descendant, leaves included, so leaf flags must be set again
     * before the next propogateFilter.
     */
    public void removeFilter() {
        filtChildren = null;
        if( super.getChildCount() > 0 ) {
            Enumeration e = super.children();
            while( e.hasMoreElements() ) {
                SlVerifyNode child = (SlVerifyNode)e.nextElement();
                child.removeFilter();
            }
        }
        filtered = false;
    }
    public void setFilter(boolean filtered) {
        this.filtered = filtered;
    }

    public int get_subtreeFlags() {
        return subtreeFlags;
    }
    public void set_subTreeFlags(int subtreeFlags) {
        this.subtreeFlags = subtreeFlags;
    }
    /**
     * Uses only this node's own check box state: checked box 5, unchecked box 9, no box 2.
     */
    public int leaf_calc_subTreeFlags() {
        int subtreeFlags = 0;
        if( hasCheckbox() ) {
            if( isChecked() )
                subtreeFlags = 5;
            else 
                subtreeFlags = 9;
        } else {
            subtreeFlags = 2;
        }
        return subtreeFlags;
    }
    /**
     * A leaf takes its own code and an inner node ORs its children's results, each stored on the
     * way. Example: one checked and one unchecked leaf give their parent 5 | 9 = 13. isLeaf goes
     * through the overridden getChildCount, so under a filter only kept children count.
     */
    public int update_subTreeFlags() {
        int subtreeFlags = 0;
        if( !isLeaf() ) {
            SlVerifyNode cld = (SlVerifyNode)getFirstChild();
            while( cld != null ) {
                subtreeFlags |= cld.update_subTreeFlags();
                cld = (SlVerifyNode)cld.getNextSibling();
            }
        } else {
            subtreeFlags = this.leaf_calc_subTreeFlags();
        }
        set_subTreeFlags(subtreeFlags);
        return subtreeFlags;
    }

    public void update_and_propogate_subTreeFlags() {
        this.propogate_up_subTreeFlags( leaf_calc_subTreeFlags() );
    }
    /**
     * ORs the siblings' stored masks and calls the parent only if that combined value changes.
     * Example: a leaf going from 9 to 5 beside a sibling holding 13 keeps 13, so the walk stops;
     * beside a sibling holding 5 it turns 13 into 5 and the parent gets 5.
     */
    public void propogate_up_subTreeFlags(int subTreeFlags) {
        int orig_val = this.get_subtreeFlags();
        int sib_val = 0;
        SlVerifyNode parent;
        SlVerifyNode allnode = (SlVerifyNode)getRoot();
        // While the root holds a filtered list, only this node's own mask is written and ancestors
        // keep their old masks.
        if( allnode.filtChildren == null ) {
            // if filter is turned on then we can do work to prevent walking up too the
            // top of the tree.  If filter is off then we are walking up to the root
            SlVerifyNode sib;
            sib = (SlVerifyNode)getPreviousSibling();
            while( sib != null ) {
                sib_val |= sib.get_subtreeFlags();
                sib = (SlVerifyNode)sib.getPreviousSibling();
            }
            sib = (SlVerifyNode)getNextSibling();
            while( sib != null ) {
                sib_val |= sib.get_subtreeFlags();
                sib = (SlVerifyNode)sib.getNextSibling();
            }
            if( (orig_val | sib_val) != (subTreeFlags | sib_val) ) {
                parent = (SlVerifyNode)getParent();
                if( parent != null ) {
                    parent.propogate_up_subTreeFlags( subTreeFlags | sib_val );
                }
            }
        }
        set_subTreeFlags(subTreeFlags);
    }
    public void setFilteredList(Vector filtChildren) {
        this.filtChildren = filtChildren;
        return;
    }
            
    public boolean isFiltered() { return filtered;}
    /**
     * While filtChildren is set, callers of these four accessors see only the kept children, and
     * getIndex gives -1 for a hidden one.
     */
    public Enumeration children() {
        if( filtChildren == null ) return super.children();
        else return filtChildren.elements();
    }
    public TreeNode getChildAt(int i) {
        if( filtChildren == null ) return super.getChildAt(i);
        else return (TreeNode)filtChildren.elementAt(i);
    }
    public int getChildCount() {
        if( filtChildren == null ) return super.getChildCount();
        else return filtChildren.size();
    }
    public int getIndex(TreeNode node) {
        if( filtChildren == null ) return super.getIndex(node);
        else return filtChildren.indexOf(node);
    }
    public void setCheckedNoSideEffect(boolean checked) { this.checked = checked;}
    /**
     * An unchanged state starts no mask walk; setCheckedNoSideEffect leaves the masks stale until
     * a later update_subTreeFlags.
     */
    public void setChecked(boolean checked) {
        if( this.checked != checked ) {
            setCheckedNoSideEffect(checked);
            update_and_propogate_subTreeFlags();
        } 
    }
    public void setIconIdxNoSideEffect(int iconIdx) { this.iconIdx = iconIdx;}
    public void setIconIdx(int iconIdx) {
        if( this.iconIdx != iconIdx ) {
            setIconIdxNoSideEffect(iconIdx);
            update_and_propogate_subTreeFlags();
        }
    }
    public String getLabel() { return name; }
    public void setLabel(String name) { this.name = name; }
    public double getHandle() { return slHandle; }
    public void setHandle(double slHandle) { this.slHandle = slHandle; }
    /**
     * Refuses the node as its own user object, since toString returns the user object's text and
     * would then call itself.
     */
    public void setUserObject(Object object) {
        if( object == this ) return;
        super.setUserObject(object);
    }
    /**
     * Null for a check box node (-1) and for any index at or past s_iconCnt.
     */
    public Icon getIcon() {
        if( (iconIdx < 0) || (iconIdx >= s_iconCnt)  ) return null;
        else return s_icons[iconIdx]; }
    public int getIconIdx() { return iconIdx; }
    /**
     * Indexes outside 0 to 19 are ignored; setting slot 3 first makes slots 0 to 2 count as
     * present but null.
     */
    public static void setIcon(int idx, Icon icon) {
        if( idx >= 0 && idx < s_icons.length ) {
            s_icons[idx] = icon;
            if( idx >= s_iconCnt ) s_iconCnt = idx + 1;
        }
    }
}
// local variables:
// java-continued-brace-offset: 0
// java-continued-statement-offset: 4
// java-brace-offset: 4
// java-brace-imaginary-offset: 0
// java-label-offset: -4
// java-offsets-indent: 55
// Local Variables:
// c-indent-level: 4
// c-brace-offset: 0
// c-continued-statement-offset: 4
// c-continued-brace-offset: 0
// indent-tabs-mode: nil
// tab-width: 4
// End:
