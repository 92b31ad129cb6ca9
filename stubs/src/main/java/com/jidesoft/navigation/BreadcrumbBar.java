package com.jidesoft.navigation;

import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/*
 * Stand-in for the commercial JIDE class com.jidesoft.navigation.BreadcrumbBar, which no registry
 * serves (jide-oss on Maven Central lacks the navigation package). Called members only, written from
 * the project's directory breadcrumb: a row of buttons, one for each node of the selected path;
 * pressing one selects the path up to that node, and the row is laid out anew.
 */
public class BreadcrumbBar extends JPanel {

   private final TreeModel fModel;
   private TreePath fSelectedPath;

   public BreadcrumbBar(TreeModel model) {
      super(new FlowLayout(FlowLayout.LEFT, 2, 0));
      fModel = model;
   }

   public TreeModel getModel() {
      return fModel;
   }

   public TreePath getSelectedPath() {
      return fSelectedPath;
   }

   public void setSelectedPath(TreePath path) {
      fSelectedPath = path;
      removeAll();
      Object[] nodes = path.getPath();
      for (int i = 0; i < nodes.length; i++) {
         final TreePath prefix = new TreePath(Arrays.copyOf(nodes, i + 1));
         JButton button = new JButton(String.valueOf(nodes[i]) + (i < nodes.length - 1 ? " >" : ""));
         button.setName("BreadcrumbBar_" + i);
         button.addActionListener(e -> setSelectedPath(prefix));
         add(button);
      }
      revalidate();
      repaint();
   }
}
