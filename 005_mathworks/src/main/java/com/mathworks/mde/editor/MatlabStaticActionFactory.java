/*
 * Supplies the new-file and Codepad-mode actions as new GenericAction instances for NEW_FILE and
 * CODEPAD_MODE.
 */
package com.mathworks.mde.editor;

class MatlabStaticActionFactory extends BasicStaticActionFactory {
   EditorAction createNewFileAction() {
      return new GenericAction(GenericAction.NEW_FILE);
   }

   EditorAction createCodepadModeAction() {
      return new GenericAction(GenericAction.CODEPAD_MODE);
   }
}
