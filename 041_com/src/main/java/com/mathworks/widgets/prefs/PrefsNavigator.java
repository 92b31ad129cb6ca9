package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

/**
 * Control surface over a navigation component. Listeners are told about each node it displays.
 */
public interface PrefsNavigator {
   /**
    * Add a prefs navigation listener.
    *
    * @param l the listener to add.
    */
   public void addNavigationListener(PrefsNavigationListener l);

   /**
    * Remove a listener.
    *
    * @param l the listener to remove.
    */
   public void removeNavigationListener(PrefsNavigationListener l);

   /**
    * Get the component that can be added to an application.
    *
    * @return a swing component for displaying the navigator.
    */
   public JComponent getComponent();

   /**
    * Get the prefs node that is currently being displayed.
    *
    * @return the node that is being displayed.
    */
   public PrefsNode getSelectedNode();

   /**
    * Update the data model, causing the component to re-render its contents.
    */
   public void refresh();

   /**
    * Navigate to the specified node programmatically.
    *
    * @param node the node to show.
    */
   public void show(final PrefsNode node);

   /**
    * The tree's implementation unregisters its colour and model listeners here, so call this when
    * the navigator is discarded.
    */
   public void dispose();
}
