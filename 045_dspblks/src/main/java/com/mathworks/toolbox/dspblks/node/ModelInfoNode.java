/*
 * Tree node for a model, labelled by the wrapped UDD object's "Name" property with newlines
 * replaced by spaces; its type string is "ModelInfo".
 */
package com.mathworks.toolbox.dspblks.node;

import com.mathworks.jmi.bean.UDDObject;

public class ModelInfoNode extends FixptNode {   
   
   public ModelInfoNode( UDDObject obj ) {
      super( obj );
   }   
   
   public String toString() {
      return ((UDDObject) getUserObject()).getPropertyValue( "Name" ).
                                                          toString().
                                                          replace( '\n', ' ' );      
   }
   
   public String getNodeType() { return "ModelInfo"; }
}
