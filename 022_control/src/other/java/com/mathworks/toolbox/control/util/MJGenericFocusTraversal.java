/*
 * Defines Swing focus order as a fixed array of components, moving to the next or previous array
 * entry and wrapping at both ends. When the neighbour found is disabled, getNextEnabled keeps
 * stepping the same way until it finds an enabled one. The first, last and default components can
 * be overridden by array index. These overrides are cleared whenever the array is replaced.
 */
package com.mathworks.toolbox.control.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class MJGenericFocusTraversal extends FocusTraversalPolicy {
    
    private Component componentList[];
    private Component defaultComponent,firstComponent,lastComponent;
    
    /** Creates a new instance of MJGenericFocusTraversal */
    public MJGenericFocusTraversal(Component[] list) {
        componentList = list;
    }
    
//  ______________________________________________________________
//  |                                                             |
//  |                  component list methods                     |
//  |_____________________________________________________________|
    
    
    
    public void setComponentList(Component[] list){
        componentList = list;
        // The overrides hold components from the old array, so they are cleared rather than left
        // pointing at components that may no longer be listed.
        defaultComponent = null;
        firstComponent = null;
        lastComponent = null;
    }
    
    public void setFirstComponent(int index){
        // An out-of-range index stores null, which makes getFirstComponent fall back to element 0.
        firstComponent = setTravComponent(firstComponent,index);
    }
    
    public void setLastComponent(int index){
        lastComponent = setTravComponent(lastComponent,index);
    }
    
    public void setDefaultComponent(int index){
        defaultComponent = setTravComponent(defaultComponent,index);
    }
    
//  ______________________________________________________________
//  |                                                             |
//  |               component traversal methods                   |
//  |_____________________________________________________________|
//
    

  public Component getComponentAfter(Container ca,
      Component current){
      int i = 0;
      Boolean found = false;
      // The post-increment leaves i one past the match, so after the loop i already indexes the
      // next component.
      while(!found && i < componentList.length){
          if(current.equals(componentList[i++])){
              found = true;
          }
      }
      if(found){
          // Wraps past the end: with 3 components and current at index 2, i is 3 and becomes 0.
          i=i%componentList.length;
         if(componentList[i].isEnabled()){
             return componentList[i];
         }else{
             return getNextEnabled(i,true);
         }
      }else{
          // A component that is not in the array sends focus to the default component.
          return getDefault();
      }
  }
  
  public Component getComponentBefore(Container ca,
      Component current){
      
      int i = componentList.length-1;
      Boolean found = false;
      while(!found && i>=0){
          // The post-decrement leaves i one before the match. A match at index 0 gives -1, which
          // the next check wraps to the last index.
          if(current.equals(componentList[i--])){
              found = true;
          }
      }
      if(found){
          if(i < 0) i = componentList.length-1;
          if(componentList[i].isEnabled()){
              return componentList[i];
          }else{
              return getNextEnabled(i,false);
          }
      }else{
          return getDefault();
      }
  }
  
  public Component getDefaultComponent(Container ca){
      return getDefault();
  }
  
  public Component getLastComponent(Container ca){
      if(lastComponent == null){
          // Falls back to the last array element, so the array must not be empty.
          return componentList[componentList.length - 1];
      }else{
          return lastComponent;
      }
  }
  
  public Component getFirstComponent(Container ca){
      if(firstComponent == null){
          return componentList[0];
      }else{
          return firstComponent;
      }
      
  }
  
  
//  ______________________________________________________________
//  |                                                             |
//  |                   private methods                           |
//  |_____________________________________________________________|
//

  private Component getDefault(){
      if(defaultComponent == null){
          return componentList[0];
      }else{
          return defaultComponent;
      }
  }

  // Returns the component at the given index, or null if the index is out of range.
  private Component setTravComponent(Component sb,int index){
      // The incoming sb value is ignored. The result depends only on whether index is inside the
      // current array.
      if(index >= 0 && index < componentList.length){
          sb = componentList[index];
      }else{
          sb = null;
      }
      return sb;
  }

  // Walks forward (dir true) or backward from index, wrapping around, until an enabled component is found.
  private Component getNextEnabled(int index,boolean dir){
      int i = 0;
      Boolean found = false;
      // Makes at most length steps. If every component is disabled, index returns to where it
      // started and that disabled component is returned.
      while(!found && i < componentList.length){
          if(componentList[index].isEnabled()){
              found = true;
          }else{
              i++;
              if(dir){
                  index = (index + 1) % componentList.length;
              }else{
                  index = index == 0 ? componentList.length - 1 : index-1;
              }
          }
      }
      return componentList[index];
  }
}
