package com.jidesoft.navigation;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/*
 * Stand-in for the commercial JIDE class com.jidesoft.navigation.NavigationTree, which no registry
 * serves (jide-oss on Maven Central lacks the navigation package). Called members only, written from
 * the preferences navigation tree: a plain Swing tree over the given model.
 */
public class NavigationTree extends JTree {
   public NavigationTree(TreeModel model) {
      super(model);
   }
}
