/*
 * List model whose contents are a plain array replaced wholesale by setData, with change
 * notifications posted to the Swing event thread. Callers replace the data first and then call one
 * of the list methods, so listeners see the new array when the deferred event fires.
 */
package com.mathworks.toolbox.control.util;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

/**
 * A simple list model backed by an object array.
 *
 */
public class SimpleListModel extends AbstractListModel
{
   protected Object[] data;

   public SimpleListModel()
   {
      data = new Object[0];
   }

   public Object[] getData()
   {
      // Returns the held array itself, so writes into it change the model without any event.
      return data;
   }

   public void setData(Object[] d)
   {
      // A null argument becomes an empty array, so getSize and getElementAt never read a null
      // field.
      if (d != null)
         data = d;
      else
         data = new Object[0];
   }

   public void listIntervalAdded(int index0, int index1)
   {
      listChanged(ListDataEvent.INTERVAL_ADDED, index0, index1);
   }

   public void listIntervalRemoved(int index0, int index1)
   {
      listChanged(ListDataEvent.INTERVAL_REMOVED, index0, index1);
   }

   public void listChanged(final int type, final int index0, final int index1)
   {
      // Events fire later on the event thread, so index0 and index1 must still fit the data as it
      // stands then; a type other than the three handled fires nothing.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            switch(type)
            {
               case ListDataEvent.CONTENTS_CHANGED :
                  fireContentsChanged(SimpleListModel.this, index0, index1);
                  break;
               case ListDataEvent.INTERVAL_ADDED :
                  fireIntervalAdded(SimpleListModel.this, index0, index1);
                  break;
               case ListDataEvent.INTERVAL_REMOVED :
                  fireIntervalRemoved(SimpleListModel.this, index0, index1);
                  break;
             };
         }
      });
   }

   public Object getElementAt(int i)
   {
      return data[i];
   }

   public int getSize()
   {
      return data.length;
   }
}
