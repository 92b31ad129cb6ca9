/*
 * Keeps an ordered list of unique strings, each identified by its position, plus an optional
 * current position and an editable flag. Every method reaches the list through getStorageVector,
 * which creates it on first use, so the list field is never read as null. Adding, inserting and
 * removing strings keep the current position on the same string, or reset it to -1 when that
 * string goes. getCurrentValue then moves an unset position to 0 whenever the list is not empty.
 */
package com.mathworks.mwt.table;

import java.util.Vector;

public class
DynamicEnumWithState implements Cloneable, EnumWithState
{
   /**
    * Position of the current string, or -1 when none is set; addString, insertString and
    * getCurrentValue on a non-empty list each replace -1.
    */
   private int fCurrentIndex = -1;
   /**
    * Created lazily by getStorageVector; read it only through that method.
    */
   private Vector fItems = null;
   /**
    * Only stored and returned by setEditable and isEditable, and carried over by clone.
    */
   private boolean fCanEdit = false;


   public
   DynamicEnumWithState()
   {
   }


   public
   DynamicEnumWithState( final String[] choices )
   {
      // Goes through addString, so null entries are skipped and a repeated string ends up once, at
      // the position of its last occurrence; a null array throws NullPointerException.
      for ( int i = 0; i < choices.length; i++ )
      {
         addString( choices[i] );
      }
   }

   
   public Object
   clone()
   {
      Object dyn_enum = null;
      
      try
      {
         // super.clone copies the fields as they are, so the list is cloned next to keep the
         // copy's adds and removes apart from this object; the strings themselves are shared.
         dyn_enum = super.clone();
         if ( fItems != null )
            ((DynamicEnumWithState)dyn_enum).fItems = (Vector)fItems.clone();
      }
      catch ( final CloneNotSupportedException e )
      {
         // Fallback copy: rebuilds an instance from the current strings, then copies the current
         // position and editable flag through the setters.
         final Vector storageV = getStorageVector();
         final int size = storageV.size();
         
         if ( size > 0 )
         {
            final String[] choices = new String[size];
         
            storageV.copyInto( choices );
            dyn_enum = new DynamicEnumWithState( choices );
         }
         else
         {
            dyn_enum = new DynamicEnumWithState();
         }
         
         ((DynamicEnumWithState)dyn_enum).setCurrentValue( this.getCurrentValue() );
         ((DynamicEnumWithState)dyn_enum).setEditable( this.isEditable() );
      }
      
      return dyn_enum;
   }


   protected Vector 
   getStorageVector()
   {
      // Initial capacity 5, growing by 7 elements each time it fills.
      if ( fItems == null )
         fItems = new Vector( 5, 7 );
      return fItems;
   }


   public void
   setCurrentValue( final int val )
   {
      // Out-of-range values, including -1, are ignored and leave the current position as it was.
      if ( val >= 0 && val < getStorageVector().size() )
         fCurrentIndex = val;
   }


   public int
   getCurrentValue()
   {
      final Vector itemVector = getStorageVector();
      // Resolves an unset position lazily: with strings present -1 becomes 0 and stays stored; on
      // an empty list -1 is returned.
      if ( fCurrentIndex == -1 && ! itemVector.isEmpty() )
         fCurrentIndex = 0;
      
      return fCurrentIndex;
   }


   public int 
   getValue( final String s )
   {
      int value = -1;
      
      if ( s != null )
      {
         value = getStorageVector().indexOf( s );
         if ( value < 0 )
            value = -1;
      }
      
      return value;
   }


   public int[]
   getAllValues()
   {
      final Vector itemVector = getStorageVector();
      // Values are just positions, so the result is 0 to size-1; an empty list gives an empty
      // array.
      final int[] allValues = new int[itemVector.size()];
   
      for ( int i = 0; i < allValues.length; i++ )
         allValues[i] = i;
   
      return allValues;
   }


   public void
   setEditable( final boolean isEditable )
   {
      fCanEdit = isEditable;
   }


   public boolean
   isEditable()
   {
      return fCanEdit;
   }


   public void
   setCurrentString( final String val )
   {
      if ( val != null )
      {
         // A known string just becomes current; an unknown one is appended and then made current
         // by looking up its new position.
         final int crntIndex = getStorageVector().indexOf( val );
         if ( crntIndex >= 0 )
         {
            fCurrentIndex = crntIndex;
         }
         else
         {
            addString( val );
            setCurrentValue( getValue( val ) );
         }
      }
   }


   public String
   getCurrentString()
   {
      return getString( getCurrentValue() );
   }


   public String
   getString( final int value )
   {
      // Returns null for any value outside 0..size-1, including -1 from an empty enum.
      String s = null;
   
      final Vector itemVector = getStorageVector();
   
      // *******************************************************************
      // If this value is valid then return the corresponding string.
      // *******************************************************************
      if ( value >= 0 && value < itemVector.size() )
         s = (String)itemVector.elementAt( value );
   
      return s;
   }


   public String[]
   getAllStrings()
   {
      String[] choices = null;
   
      final Vector itemVector = getStorageVector();
      // An empty list yields null rather than an empty array.
      if ( ! itemVector.isEmpty() )
      {
         choices = new String[itemVector.size()];
         for ( int i = 0; i < itemVector.size() && i < choices.length; i++ )
            choices[i] = (String)itemVector.elementAt( i );
      }
   
      return choices;
   }


   public int
   addString( final String choice )
   {
      int value = -1;
      
      if ( choice != null )
      {
         // Removing any earlier copy first keeps strings unique and moves a repeated string to the
         // end. Example: [a,b,c] with current 1 (b); addString("a") removes a, giving [b,c] with
         // current 0, then appends, giving [b,c,a], returns 2, and b stays current.
         removeString( choice );
         
         getStorageVector().addElement( choice );
         value = getStorageVector().size() - 1;
         if ( fCurrentIndex == -1 )
            fCurrentIndex = value;
      }
   
      return value;
   }


   public int
   insertString( final String choice, int location )
   {
      int value = -1;
      
      final Vector itemVector = getStorageVector();
      // Location must name an existing slot, so this cannot append at size; a null choice or
      // out-of-range location returns -1 with no change.
      if ( choice != null && location >= 0 && location < itemVector.size() )
      {
         final Object oldChoice = itemVector.elementAt( location );
         // When the slot already holds this string nothing moves and location is returned.
         if ( ! oldChoice.equals( choice ) )
         {     
            // A choice already present earlier in the list moves the target one slot up
            final int crntChoiceIndex = itemVector.indexOf( choice );
            if ( removeString( crntChoiceIndex ) && crntChoiceIndex < location )
               location--;
            
            // Example: [a,b,c,d] with current 3; insertString("a", 2) removes a (current becomes
            // 2), shifts location to 1, inserts to get [b,a,c,d], and bumps current to 3, still d.
            itemVector.insertElementAt( choice, location );
            if ( fCurrentIndex >= location )
               fCurrentIndex++;
             else
               if ( fCurrentIndex == -1 )
                  fCurrentIndex = location;
         }
         value = location;
      }
      
      return value;
   }


   public boolean
   removeString( final int value )
   {
      boolean result = false;
   
      final Vector itemVector = getStorageVector();
   
      // *******************************************************************
      // If the specified value is valid then remove it from the enum.
      // *******************************************************************
   
      if ( result = value >= 0 && value < itemVector.size() )
      {
         itemVector.removeElementAt( value );
     
         // Removing the current string, or the last remaining string, clears the current position;
         // a current position after the removed slot moves down by one to follow its string.
         if ( ( itemVector.size() == 0 ) || ( fCurrentIndex == value ) )
            fCurrentIndex = -1;
         else if ( fCurrentIndex > value )
            --fCurrentIndex;
      }
   
      return result;
   }


   public boolean
   removeString( final String choice )
   {
      boolean result = false;
   
      // An absent string gives indexOf -1, which removeString(int) rejects, so the result is
      // false.
      if ( choice != null )
         result = removeString( getStorageVector().indexOf( choice ) );
   
      return result;
   }


   public void
   removeAllStrings()
   {
      getStorageVector().removeAllElements();
      fCurrentIndex = -1;
   }


   public void
   setString( final String choice, final int value )
   {
      final Vector itemVector = getStorageVector();
   
      // Replaces in place without checking for duplicates; the current position is unchanged.
      if ( choice != null && value >= 0 && value < itemVector.size() )
         itemVector.setElementAt( choice, value );
   }


   public int
   size()
   {
      return getStorageVector().size();
   }


   public String
   toString()
   {
      // Shows the current string, or null when the list is empty.
      return getCurrentString();
   }
}
