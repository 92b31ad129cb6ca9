package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJTree;

import java.awt.Toolkit;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.VariableHeightLayoutCache;

/**
 * Class that overrides javax.swing.tree.DefaultTreeSelectionModel to enforce single selection mode
 * for a TreeSelectionModel
 *
 */
public class tsTreeSelectionModel extends DefaultTreeSelectionModel  
{
	/**
	 * Array of paths that are not selectable
	 */
   public TreePath[] forbiddenPaths;
   /**
    * Path being selected by setSelectionPaths. While it is non-null, rejectPath refuses every path
    * and setSelectionPaths beeps. It is set back to null only when the final path is null or
    * already selected.
    */
   public TreePath fCurrentPath;
   public MJTree fTree;
   
   /**
    * Constructor for tsTreeSelectionModel
    * @param p Array of TreePaths that are forbidden to be selected
    * @param tree MJTree that this tsTreeSelectionModel models
    */
   public tsTreeSelectionModel(TreePath[] p,  MJTree tree)
   {   
      super();
      forbiddenPaths = p;
      fTree = tree;
      // Single selection mode means only p[0] of any path array is used below.
      setSelectionMode(this.SINGLE_TREE_SELECTION);
   }
	
   /**
    * Prevent selection of forbidden nodes at the UI.  If path is allowed, call the superclass
    * @param p Treepath to add to the selection model's selection paths
    */   
   public void addSelectionPath(TreePath p)
   {
      if(!rejectPath(p))
      	super.addSelectionPath(p);
   }
   
   /**
    * Prevent selection of forbidden nodes at the UI.  If path is allowed, call the superclass
    * @param p Treepath to add to the selection model's selection paths
    */
   public void setSelectionPath(TreePath p)
	{
		if (p.equals(getSelectionPath()))//dont do anything if path is already selected
			return;
		
      // Forbidden paths are dropped silently here, while setSelectionPaths beeps for them.
      for(int i=0; i< forbiddenPaths.length; i++)
      {
			if(p.equals(forbiddenPaths[i]))
			   return;
      }
      if(!rejectPath(p))
			super.addSelectionPath(p);
	}	
   
   /**
    * Prevent selection of forbidden nodes at the UI.  If path is allowed, call the superclass
    * @param p Treepath[] to add to the selection model's selection paths
    */
   public void setSelectionPaths(TreePath[] p)
   {
      if (p.length ==0)
         return;
 
      //dont do anything if path is already selected
      if (p[0] == getSelectionPath())
         return;
      
      if (fCurrentPath != null) // if already in process of selecting a path
      {
         Toolkit.getDefaultToolkit().beep(); // beep
         return;
      }
      
      //if path is in forbidden list, beep and return
      if (p[0].equals(forbiddenPaths[0]))
	  {
          Toolkit.getDefaultToolkit().beep(); // beep
          return;
	  }
	  
	  // Entry 0 of forbiddenPaths is refused outright. Entries from index 1 on are plot root
	  // nodes, and a click on one is redirected to a neighbouring row.
	  fCurrentPath = p[0];
	  // if path is root node
	  for(int i=1; i < forbiddenPaths.length; i++)
	  {
		  if (p[0].equals(forbiddenPaths[i])) // if clicked on a plot root node
		  {
                      TreePath[] selectedPaths = new TreePath[1];
                      selectedPaths[0] = fCurrentPath;
                      int[] intpath = this.getRowMapper().getRowsForPaths(selectedPaths);
                      // if already selected nodes
                      int[] selectedRows = this.getRowMapper().getRowsForPaths(this.getSelectionPaths());
                      // Moving down, the row below the root is taken; otherwise the row above. For
                      // example, a root at row 4 with the selection at row 2 selects row 5, and
                      // with the selection at row 6 it selects row 3. With no selection the row
                      // above is used.
                      if (selectedRows != null && intpath[0] > selectedRows[0]) {
                          // select first data node below the root clicked
                          VariableHeightLayoutCache rm = (VariableHeightLayoutCache)this.getRowMapper();
                          // This replaces the entry in the caller's array, which is then passed to
                          // the superclass.
                          p[0] = rm.getPathForRow(intpath[0] +1);
                      } else {
                          // select last data node above the root clicked
                          VariableHeightLayoutCache rm = (VariableHeightLayoutCache)this.getRowMapper();
                          p[0] = rm.getPathForRow(intpath[0] -1);
                      }
                      break;
		  }
	  }
	  
      // if still attempting to select invalid path, return
      if ((p[0]==null) || (p[0].equals(this.getSelectionPath())))
      {
         // A row past either end of the tree yields a null path, which lands here.
         fCurrentPath = null;
         Toolkit.getDefaultToolkit().beep(); // beep
         return;
      }

      super.setSelectionPaths(p);
      
   }
			
   /**
    * Check if a path p is selectable or not
    *@param p TreePath
    *@return true if TreePath p cannot be selected, false otherwise
    */
   public boolean rejectPath(TreePath p)
   {
      // reject while a selection is in progress or if p is invalid
      if(fCurrentPath != null || (p == null))
         return true;
      else
         return false;
   }
   
   /**
    * Get selected rows from the AWT Tree
    * @return int[]
    */
   public int[] getSelectionRows()
   {
      int[] rows = super.getSelectionRows();
      // Returns null, not an empty array, when nothing is selected or when fTree does not report
      // the first row as selected.
      if (rows.length >=1)
      {
         if (isRowSelected(rows[0])) 
         {
            return rows;
         }
         return null;
      }
      else 
         return null;
   }
   
   /**
    * Determine if Tree row is selected 
    * @param row int
    */
   public boolean isRowSelected(int row)
   {
      TreePath p = fTree.getPathForRow(row);
      return isPathSelected(p);
   }
}
