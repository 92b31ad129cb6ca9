package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;

import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * This panel is responsible for showing the Product Panel with all the possible products and their Targets
 *
 */

public class ProductPanel extends MJPanel {
    // JTree from which the user selects the product
    private MJTree prodTree;
    
    /**
     * Leaves prodTree null, so getSelectedProduct returns null.
     */
    public ProductPanel() {
    }

    /**
    * Constructor that takes a treeSelectionListener
    */
    public ProductPanel( TreeSelectionListener parent, INamedTree target) {

        this.setLayout (new BorderLayout());
        
        //
        // Set up products and targets
        //
        prodTree = new MJTree (this.createProductTree(target));
        prodTree.setShowsRootHandles (false);
        
        /** Add a listener so we can handle the selections in the target panels */
        prodTree.addTreeSelectionListener(parent);
        this.add (new MJScrollPane(prodTree));
        
        // single selection
        prodTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        prodTree.setShowsRootHandles (false);
        // The root is hidden, so row 0 is its first child. The listener added above is notified of
        // that initial selection.
        prodTree.setRootVisible(false);
        
        // Select the first row
        prodTree.setSelectionRow(0);

        // specialized cell renderer
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(null);
        prodTree.setCellRenderer(renderer);            
    }
    
    /**
     * A Projects node is replaced by its first child, so it needs at least one. Targets and
     * non-INamedTree children are never added. A Product is added only when getLicense is true, so
     * an unlicensed product drops out together with its subtree.
     */
    private DefaultMutableTreeNode createProductTree( INamedTree target) {
        if ( target instanceof Projects) return createProductTree((INamedTree)target.getChildren().get(0));
        
        DefaultMutableTreeNode root = new DefaultMutableTreeNode (target);
        INamedTree addTree;
        for( int i= 0; i<target.getChildren().size(); i++ )
        {
            if(target.getChildren().elementAt(i) instanceof INamedTree)
            {
                addTree = ((INamedTree)(target.getChildren().elementAt(i)));
                if (!(addTree instanceof Target))
                {
                    boolean canAdd = true;
                    if (addTree instanceof Product )
                    {
                        canAdd =((Product)addTree).getLicense();
                    }
                    if (canAdd)
                        root.add(createProductTree(addTree));
                }
            }
        }
        
        return root;
    }
    
    public INamedTree getSelectedProduct()
    {
        if(prodTree == null || prodTree.getLastSelectedPathComponent() == null)
        {
            return null;
        }
        DefaultMutableTreeNode mutTree = (DefaultMutableTreeNode)prodTree.getLastSelectedPathComponent();
        // The user object is the INamedTree the node was built from.
        return ((INamedTree)mutTree.getUserObject());
    }    
}
