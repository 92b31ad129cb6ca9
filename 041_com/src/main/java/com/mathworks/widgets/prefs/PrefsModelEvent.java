package com.mathworks.widgets.prefs;

import java.util.EventObject;

/**
 * Notifies listeners of changes which have occured to a prefs model.
 */
public class PrefsModelEvent extends EventObject {
   private final PrefsNode fNode;
   private final PrefsModel fModel;

   /**
    * The model is both the EventObject source and fModel, so getModel and getSource return the
    * same object.
    */
   public PrefsModelEvent(final PrefsModel model, final PrefsNode node) {
      super(model);
      fModel = model;
      fNode = node;
   }

   public PrefsNode getNode() {
      return fNode;
   }

   public PrefsModel getModel() {
      return fModel;
   }

}
