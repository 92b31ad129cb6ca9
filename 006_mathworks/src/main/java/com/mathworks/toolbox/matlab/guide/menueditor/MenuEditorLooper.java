/*
 * Sends each Menu Editor operation to MATLAB as an asynchronous feval through LayoutWorker. Most
 * calls go to the menueditfunc function with a subcommand string as the first argument. Results
 * come back through a CompletionObserver. The private handler classes keep the editor and node ids
 * needed to finish the Java-side change, and they call the matching MenuEditor complete method
 * only when the execution status is 0. Every entry point does nothing when MATLAB was not
 * available at class load.
 */
package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;

/**
 * Manages communication between the Java and MATLAB sides of the
 * Menu Editor.  Centralizes all calls made to the Java<->MATLAB
 * messaging system.
 */

public class MenuEditorLooper {

   /**
    * Set once in the static initializer and never checked again, so every request made without
    * MATLAB is dropped silently and no observer is called.
    */
   private static boolean sAvailable = false; // True when MATLAB is available

   static {
      if(Matlab.isMatlabAvailable()) { 
         sAvailable = true; 
      }     
   }

   /**
    * Remove node from all menu structures in MATLAB.
    */
   static void doDelete(MenuNode node) {
      if(sAvailable) {
         double handle = node.getHandle();
         Object[] args = new Object[1];
         int i = 0;
         args[i++] = new Double(handle);  
         // The node's UDD object is unregistered from the layout registry before the MATLAB delete
         // is queued. Because no observer is passed, the caller never learns whether the delete
         // succeeded.
         ObjectRegistry.getLayoutRegistry().unregister(node.getUDDNode());
         LayoutWorker.fevalConsoleOutput("delete", args, 0, (CompletionObserver)null);
      }
   }

   /**
    * Keeps the parent id and tree index from the request so the new node can be inserted under the
    * right parent in the right tree once MATLAB replies.
    */
   private static class NewRequestHandler implements CompletionObserver {
      private MenuEditor fEditor;
      private int fParentId;
      private int fWhichTree;

      NewRequestHandler(MenuEditor editor, int parentId, int whichTree) {
         fEditor   = editor;
         fParentId = parentId;
         fWhichTree = whichTree;
      }

      public void completed(int nFevalStatus, Object newObj) {
         // The reply must be an array holding the new MenuNode at index 0 and two objects at
         // indexes 1 and 2, which are registered together with the layout owner. A failed status
         // or any other reply shape changes nothing.
         if(successful(nFevalStatus) && newObj!=null && newObj instanceof Object[]) {
            Object[] objects = (Object[]) newObj;
            fEditor.completeNew(fParentId, (MenuNode)objects[0], fWhichTree);
            ObjectRegistry.getLayoutRegistry().register(objects[1], objects[2], -1, fEditor.getLayoutOwner(), true);
         }
      }
   }

   /**
    * Create a new node in MATLAB with a unique handle.
    */
   static void doNew(MenuEditor editor, int type, double parentHandle, String revertColor, int parentId, int whichTree) {
      if(sAvailable) {
         Object[] args = new Object[4];
         int i = 0;
         // Type 2 asks for a context menu and any other type asks for an ordinary menu. For
         // example, type 1 sends doNewMenu. The editor itself is passed as the last argument.
         if(type==2) args[i++] = "doNewContextMenu"; 
         else        args[i++] = "doNewMenu";
         args[i++] = new Double(parentHandle);  
         args[i++] = revertColor;
         args[i++] = editor;

         NewRequestHandler handler = new  NewRequestHandler(editor, parentId, whichTree);
         // Three results are requested, matching the three array elements the handler reads.
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 3, handler);
      }
   }

   /**
    * Set property on object in MATLAB structure.
    */
   static void doSetProperty(double handle, String propName, Object newPropValue, CompletionObserver observer) {
      if(sAvailable) {
         Object[] args = new Object[4];
         int i = 0;
         args[i++] = "doSetProperty";
         args[i++] = new Double(handle);  
         args[i++] = propName;
         args[i++] = newPropValue;
         // No results are requested, so the caller's observer only receives the completion status.
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 0, observer);
      }
   }

   /**
    * Retrieve a property value of an object in MATLAB structure.
    */
   static void doGetProperty(double handle, CompletionObserver observer) {
      if(sAvailable) {
         Object[] args = new Object[2];
         int i = 0;
         args[i++] = "doGetProperty";
         args[i++] = new Double(handle);  
         // One result is requested, which is the value handed to the caller's observer.
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 1, observer);
      }
   }

   private static class MoveUpHandler implements CompletionObserver {
      private MenuEditor fEditor;
      private int     fMyId;
      private int     fWhichTree;

      MoveUpHandler(MenuEditor editor, int myId, int whichTree) {
         fEditor = editor;
         fMyId = myId;
         fWhichTree = whichTree;
      }
      public void completed(int nFevalStatus, Object obj) {
         // The Java tree is moved only after MATLAB reports success, so a failed reorder in MATLAB
         // leaves the editor unchanged. The three other move handlers follow the same rule.
         if(successful(nFevalStatus)) {
            fEditor.completeMoveUp(fMyId, fWhichTree);
         }
      }
   }

   /**
    * Move a parent handle sibling to a new location.
    */
   static void doMoveUp(MenuEditor editor, double handle, double nextHandle, int myId, int whichTree) {
      if(sAvailable) {
         Object[] args = new Object[3];
         int i = 0;
         args[i++] = "doMoveUp";
         args[i++] = new Double(handle);  
         args[i++] = new Double(nextHandle);  
         // The handle is sent together with the next sibling's handle, and the editor id and tree
         // index go only to the handler.
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 1, new MoveUpHandler(editor, myId, whichTree));
      }
   }

   private static class MoveDownHandler implements CompletionObserver {
      private MenuEditor fEditor;
      private int     fMyId;
      private int     fWhichTree;

      MoveDownHandler(MenuEditor editor, int myId, int whichTree) {
         fEditor = editor;
         fMyId = myId;
         fWhichTree = whichTree;
      }
      public void completed(int nFevalStatus, Object obj) {
         if(successful(nFevalStatus)) {
            fEditor.completeMoveDown(fMyId, fWhichTree);
         }
      }
   }

   /**
    * Swap positions with the neighbouring sibling.
    */
   static void doMoveDown(MenuEditor editor, double handle, double prevHandle, int myId, int whichTree) {
      if(sAvailable) {
         Object[] args = new Object[3];
         int i = 0;
         args[i++] = "doMoveDown";
         args[i++] = new Double(handle);  
         args[i++] = new Double(prevHandle);  
         // Mirrors doMoveUp but passes the previous sibling's handle.
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 1, new MoveDownHandler(editor, myId, whichTree));
      }
   }

   private static class MoveForwardHandler implements CompletionObserver {
      private MenuEditor fEditor;
      private int     fMyId;
      private int     fWhichTree;

      MoveForwardHandler(MenuEditor editor, int myId, int whichTree) {
         fEditor = editor;
         fMyId = myId;
         fWhichTree = whichTree;
      }
      public void completed(int nFevalStatus, Object obj) {
         if(successful(nFevalStatus)) {
            fEditor.completeMoveForward(fMyId, fWhichTree);
         }
      }
   }

   /**
    * Swap the syntactic order of two handles.
    */
   static void doMoveForward(MenuEditor editor, double handle, double prevHandle, int myId, int whichTree) {
      if(sAvailable) {
         Object[] args = new Object[3];
         int i = 0;
         args[i++] = "doMoveForward";
         args[i++] = new Double(handle);  
         args[i++] = new Double(prevHandle);  
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 1, new MoveForwardHandler(editor, myId, whichTree));
      }
   }

   private static class MoveBackwardHandler implements CompletionObserver {
      private MenuEditor fEditor;
      private int     fMyId;
      private int     fWhichTree;

      MoveBackwardHandler(MenuEditor editor, int myId, int whichTree) {
         fEditor = editor;
         fMyId = myId;
         fWhichTree = whichTree;
      }
      public void completed(int nFevalStatus, Object obj) {
         if(successful(nFevalStatus)) {
            fEditor.completeMoveBackward(fMyId, fWhichTree);
         }
      }
   }

   /**
    * Swap the syntactic order of two handles.
    */
   static void doMoveBackward(MenuEditor editor, double handle, double nextHandle, int myId, int whichTree) {
      if(sAvailable) {
         Object[] args = new Object[3];
         int i = 0;
         args[i++] = "doMoveBackward";
         args[i++] = new Double(handle);  
         args[i++] = new Double(nextHandle);  
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 1, new MoveBackwardHandler(editor, myId, whichTree));
      }
   }

   /**
    * Fire off a callback into the MATLAB environment.
    */
   static void viewCallback(Object parent, Object[] children, String callback, CompletionObserver observer) {
      if(sAvailable) {
         Object[] args = new Object[4];
         int i = 0;
         args[i++] = "viewCallback";
         args[i++] = parent;  
         args[i++] = children;
         args[i++] = callback;
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 0, observer);
      }
   }

   /**
    * Request a unique tag on an object.
    */
   static void updateTag(Object[] children, String  tag, CompletionObserver observer) {
      if(sAvailable) {
         Object[] args = new Object[3];
         int i = 0;
         args[i++] = "updateTag";
         args[i++] = children;
         args[i++] = tag;
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 0, observer);
      }
   }

   private static class InvokeRequestHandler implements CompletionObserver {
      private MenuEditor fEditor;

      InvokeRequestHandler(MenuEditor editor) {
         fEditor = editor;
      }

      public void completed(int nFevalStatus, Object newObj) {
         if(successful(nFevalStatus)) {
            Object[] objects = (Object[]) newObj;
            // Expects four results: an object at 0, two MenuNodes at 1 and 2, and a String at 3
            // that is parsed into an Integer. A non-numeric string there throws
            // NumberFormatException.
            fEditor.completeInvoke(objects[0], (MenuNode)objects[1], (MenuNode)objects[2], new Integer((String)objects[3]));
         } else {
            // When fetching the menu structure fails, the editor window is closed.
            fEditor.closeWindow();
         }
      }
   }

   /**
    * Request the menu structure of the editor's figure.
    */
   static void invoke(MenuEditor editor) {
      if(sAvailable) {
         Object[] args = new Object[3];
         int i = 0;
         args[i++] = "getMenuStructure";
         // The figure handle is sent as a Double, as are all handles passed to MATLAB here.
         args[i++] = new Double(editor.getFigHandle());
         args[i++] = editor;  

         InvokeRequestHandler handler = new InvokeRequestHandler(editor);
         LayoutWorker.fevalConsoleOutput("menueditfunc", args, 4, handler);
      }
   }
   
   private static boolean successful(int status) {
      // Only an execution status of 0 counts as success, and every handler relies on this check.
      return Matlab.getExecutionStatus(status) == 0;
   }
}
