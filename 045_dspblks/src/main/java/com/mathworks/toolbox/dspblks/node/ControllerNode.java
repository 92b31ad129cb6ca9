/*
 * Tree node for a controller, labelled by the wrapped UDD object's "Path" property shortened
 * relative to the parent's label and with newlines shown as spaces.
 */
package com.mathworks.toolbox.dspblks.node;

import com.mathworks.jmi.bean.UDDObject;

public class ControllerNode extends FixptNode {
   private String mName;   

   public ControllerNode( UDDObject obj ) {
      super( obj );
      mName = ((UDDObject) getUserObject()).getPropertyValue( "Path" ).
                                                             toString();      
   }   
   
   public String toString() {
      FixptNode parent = (FixptNode) getParent();
      String parentName = null;
      
      UDDObject parentObj = (UDDObject) parent.getUserObject();      
      
      // A ModelInfo parent is matched by its Name and any other parent by its Path, the same text
      // ModelInfoNode shows as its label.
      if( parent.getNodeType().equals( "ModelInfo" ) )
          parentName = parentObj.getPropertyValue( "Name" ).toString();
      else
         parentName = parentObj.getPropertyValue( "Path" ).toString();        
      
      String chartPath = ((UDDObject) getUserObject()).getPropertyValue( "Path" ).
                                                             toString();

      // Skip the part of the path shared with the parent
      int i = 0;
      while( i < parentName.length() && chartPath.charAt( i ) == 
                                        parentName.charAt( i ) ) 
         i++;
     
      // Drops the separator, so parent "model" and path "model/sub/chart" give "sub/chart".
      if( chartPath.charAt( i ) == '/' ) i++;               
      
      // Under a Controller parent, sibling paths share more text: parent "model/sub/chart1" and
      // path "model/sub/chart2" match up to 15, so i is pulled back to 10, just after the parent's
      // last slash, giving "chart2".
      if( parent.getNodeType().equals( "Controller" ) &&
         i > (parentName.lastIndexOf( "/" ) + 1) )
           i = parentName.lastIndexOf( "/" ) + 1;
      
      return chartPath.replace( '\n', ' ' ).substring( i );      
   }
   
   public String getNodeType() { return "Controller"; }
}
