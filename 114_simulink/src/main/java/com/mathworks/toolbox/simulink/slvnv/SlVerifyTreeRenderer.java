/*
 * Draws tree rows for SlVerifyNode values with the node's own label and icon, and for check box
 * nodes places the standard label next to a check box in a panel. Text is gray for unchecked boxes
 * and for icon nodes with an index below 2, black otherwise; any other value gets the default
 * rendering.
 */
package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SlVerifyTreeRenderer extends DefaultTreeCellRenderer {
    protected SlVerifyNode node;
    /**
     * One panel and one check box serve every row, so their state is set again on each call.
     */
    protected MJPanel renderer = new MJPanel();
    protected MJCheckBox check;

    public SlVerifyTreeRenderer(JTree tree) {
        renderer.setOpaque(false);
        renderer.setLayout(new BorderLayout());
        check = new MJCheckBox();

        check.setMargin(new Insets(2,2,2,2));
        check.setBorderPaintedFlat(true);
        check.setOpaque(false);
        renderer.add(BorderLayout.WEST, check);
        return;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, 
            boolean selected, boolean expanded, boolean leaf, int row, 
            boolean hasFocus) {
        if( value instanceof SlVerifyNode ) {
        Component c;

            node = (SlVerifyNode)value;
            
            // Colors are set before the superclass call so that call applies them to this row.
            setBackgroundNonSelectionColor(Color.white);
            
            if( node.hasCheckbox() )
                if( node.isChecked() ) 
                    setTextNonSelectionColor(Color.black);
                else 
                    setTextNonSelectionColor(Color.gray);
            else
                if( node.getIconIdx() >= 2 ) 
                    setTextNonSelectionColor(Color.black);
                else 
                    setTextNonSelectionColor(Color.gray);

            c = super.getTreeCellRendererComponent(tree, value, selected, expanded,
                                                   leaf, row, hasFocus);
            // Replaces the icon and text chosen by the superclass with the node's own icon and
            // label.
            setIcon(node.getIcon());
            setText(node.getLabel());
                
            if( node.hasCheckbox() ) {
                if( node.isChecked() ) check.setSelected(true);
                else check.setSelected(false);
                check.setSelected( node.isChecked() );
                // The label is added to the center on each call, so the shared panel holds this
                // row's component when returned.
                renderer.add(BorderLayout.CENTER, c);
                return renderer;
            }
            return c;
        } else return super.getTreeCellRendererComponent(tree, value, selected, expanded,
                                                         leaf, row, hasFocus);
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
