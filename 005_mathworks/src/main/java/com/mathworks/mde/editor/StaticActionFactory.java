/*
 * Declares package-private factory methods for new file, close group, open, save all, Codepad mode
 * and find actions. Every method here returns null, so a usable action comes only from a subclass
 * override.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

public class StaticActionFactory {

   EditorAction createNewFileAction() {
      return null;
   }

   /**
    * The only method typed MJAbstractAction instead of EditorAction.
    */
   MJAbstractAction createCloseGroupAction() {
      return null;
   }

   EditorAction createOpenAction() {
      return null;
   }

   EditorAction createSaveAllAction() {
      return null;
   }
   
   EditorAction createCodepadModeAction() {
       return null;
   }
    
   EditorAction createFindAction() {
       return null;
   }
    
   EditorAction createFindFilesAction() {
       return null;
   }
    
   EditorAction createFindAgainAction() {
       return null;
   }
    
   EditorAction createFindAgainBackAction() {
       return null;
   }
    
}
