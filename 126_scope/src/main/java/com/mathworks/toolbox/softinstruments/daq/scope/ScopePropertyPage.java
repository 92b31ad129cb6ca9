/*
 * Lists a scope's displays and scope panes by name and, when the user selects entries, maps the
 * names back to those objects and marks them selected in the object registry. Names are listed
 * displays first, then panes, but lookup searches panes first, so a pane and a display with the
 * same name both resolve to the pane. The page listens to each scope pane; update() unregisters,
 * reloads the scope's current vectors, rebuilds the list and registers again.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.services.ObjectRegistry;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

public class ScopePropertyPage extends PropertyPage
   implements ScopePanePropertyListener
{
   private Scope scope;

   private Vector displays;
   private Vector scopePanes;

   private ObjectRegistry registry;

   public ScopePropertyPage(Scope scope, Vector scopePanes, Vector displays,
      ObjectRegistry registry)
   {
      this.scope = scope;
      this.displays = displays;
      this.scopePanes = scopePanes;
      this.registry = registry;
      // The fields must be assigned first because getListedNames() is evaluated here from the
      // displays and scopePanes vectors.
      createPropertyPage("scope components", getListedNames(), this.registry);
      addListeners();
   }

   protected String[] getListedNames()
   {
      int i = displays.size();
      String[] s = new String[i + scopePanes.size()];
      // i starts as the display count and, after this loop, is the offset where pane names begin;
      // with 2 displays and 3 panes, s has 5 slots and panes fill slots 2 to 4 from elements 0 to
      // 2.
      for (i = 0; i < displays.size(); i++)
         s[i] = ((ScopeDisplay)displays.elementAt(i)).getName();
      for (int j = i; j < s.length; j++)
         s[j] = ((JPanel)scopePanes.elementAt(j - i)).getName();
      return s;
   }

   public void valueChanged(ListSelectionEvent e)
   {
      // An empty selection (index -1) changes nothing in the registry.
      if (listBox.getSelectedIndex() == -1) return;
      Object[] o = getObjectArray(listBox.getSelectedValues());
      if (o != null)
         registry.setSelected(o, true);
   }

   protected Object[] getObjectArray(Object[] name)
   {
      Object[] object = new Object[name.length];
      for (int i = 0; i < object.length; i++)
         object[i] = findObject((String) name[i]);
      return object;
   }

   /**
    * Returns null when no pane or display has the name, leaving a null entry in the array built by
    * getObjectArray.
    */
   protected Object findObject(String name)
   {
      for (int i = 0; i < scopePanes.size(); i++)
         if (((JPanel)scopePanes.elementAt(i)).getName().equals(name))
            return (JPanel)scopePanes.elementAt(i);
      for (int i = 0; i < displays.size(); i++)
         if (((ScopeDisplay)displays.elementAt(i)).getName().equals(name))
            return (ScopeDisplay)displays.elementAt(i);
      return null;
   }

   public void update()
   {
      cleanup();
      scopePanes = scope.getScopePanes();
      displays = scope.getDisplays();
      listBox.setListData(getListedNames());
      // Selects the first entry only when nothing is selected and the rebuilt list is not empty.
      if (listBox.getSelectedIndex() == -1  && listBox.getModel().getSize() != 0) {
         listBox.setSelectedIndex(0);
      }
      addListeners();
   }

   public void scopePaneRenamed()
   {
      // Indices are captured before update() replaces the list data, so the same positions are
      // reselected afterwards, whatever names now sit there.
      int[] selected = listBox.getSelectedIndices();
      update();
      if (selected != null)
         listBox.setSelectedIndices(selected);
   }

   public void addListeners()
   {
      for (int i = 0; i < scopePanes.size(); i++) {
         // An element that is not a ScopePane throws ClassCastException here, which is swallowed,
         // so that element gets no listener.
         try {
            ((ScopePane)scopePanes.elementAt(i)).
               addScopePanePropertyListener(this);
         } catch (Exception e) { }
      }
   }

   public void cleanup()
   {
      for (int i = 0; i < scopePanes.size(); i++) {
         try {
            ((ScopePane)scopePanes.elementAt(i)).
               removeScopePanePropertyListener(this);
         } catch (Exception e) { }
      }
   }
}
