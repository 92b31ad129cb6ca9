/*
 * Supplies actions for MATLAB-connected commands (selection help, evaluation and opening,
 * breakpoints, running, Codepad cell work and publishing, and the lint, dependency and profiler
 * tools) by wrapping GenericAction command codes. Each call builds a new GenericAction, so two
 * calls give two independent actions with separate observer lists. The code passed decides the
 * name, command key, tooltip and icon set up in the GenericAction constructor. A caller learns of
 * a firing only through observers added to the returned action.
 */
package com.mathworks.mde.editor;

/**
 * Returns instances of actions supported by this EditorApplication
 */
public class MatlabInstanceActionFactory extends BasicInstanceActionFactory {
   /**
    * The name comes from the "contextmenuitem.HelponSelection" key, so the command key is
    * "HelponSelection".
    */
   EditorAction createHelpSelAction() {
      return new GenericAction(GenericAction.HELP_SEL);
   }

   EditorAction createEvalSelAction() {
      return new GenericAction(GenericAction.EVAL_SEL);
   }

   EditorAction createOpenSelAction() {
      return new GenericAction(GenericAction.OPEN_SEL);
   }

   EditorAction createGoUntilAction() {
      return new GenericAction(GenericAction.GO_UNTIL);
   }

   /**
    * BP_TOGGLE is one of the codes that receives a tooltip and an icon, so this action can serve
    * as a toolbar button.
    */
   EditorAction createToggleBreakpointAction() {
      return new GenericAction(GenericAction.BP_TOGGLE);
   }

   EditorAction createEnableBreakpointAction() {
      return new GenericAction(GenericAction.ENABLE_BREAKPOINT);
   }

   EditorAction createConditionBreakpointAction() {
      return new GenericAction(GenericAction.CONDITION);
   }

   /**
    * GO takes its name from "menuitem.Debug.Run", so its command key is "Run", not "Go".
    */
   EditorAction createGoAction() {
      return new GenericAction(GenericAction.GO);
   }

   EditorAction createCodepadEvalCellAction() {
      return new GenericAction(GenericAction.CODEPAD_EVAL_CELL);
   }

   EditorAction createCodepadEvalCellAdvanceAction() {
      return new GenericAction(GenericAction.CODEPAD_EVAL_CELL_ADVANCE);
   }

   EditorAction createCodepadEvalFileAction() {
      return new GenericAction(GenericAction.CODEPAD_EVAL_FILE);
   }

   EditorAction createCodepadNextAction() {
      return new GenericAction(GenericAction.CODEPAD_NEXT_CELL);
   }

   EditorAction createCodepadPrevAction() {
      return new GenericAction(GenericAction.CODEPAD_PREV_CELL);
   }

   EditorAction createCodepadPublishHTMLAction() {
      return new GenericAction(GenericAction.CODEPAD_PUBLISH_HTML);
   }

   EditorAction createCodepadPublishXMLAction() {
      return new GenericAction(GenericAction.CODEPAD_PUBLISH_XML);
   }

   EditorAction createCodepadPublishWordAction() {
      return new GenericAction(GenericAction.CODEPAD_PUBLISH_WORD);
   }

   EditorAction createCodepadPublishPPTAction() {
      return new GenericAction(GenericAction.CODEPAD_PUBLISH_PPT);
   }

   EditorAction createCodepadPublishLatexAction() {
      return new GenericAction(GenericAction.CODEPAD_PUBLISH_LATEX);
   }

   /**
    * The name and tooltip come from Codepad.getDefaultPublishLabel inside the constructor, so each
    * call reads the label afresh.
    */
   EditorAction createCodepadPublishDefaultAction() {
      return new GenericAction(GenericAction.CODEPAD_PUBLISH_DEFAULT);
   }
    
   EditorAction createCodepadPlusAction() {
      return new GenericAction(GenericAction.CODEPAD_PLUS);
   }

   EditorAction createCodepadMinusAction() {
      return new GenericAction(GenericAction.CODEPAD_MINUS);
   }

   EditorAction createCodepadMultiplyAction() {
      return new GenericAction(GenericAction.CODEPAD_MULTIPLY);
   }

   EditorAction createCodepadDivideAction() {
      return new GenericAction(GenericAction.CODEPAD_DIVIDE);
   }

   /**
    * The increment codes get their literal key text as the name, not a string from a resource
    * bundle.
    */
   EditorAction createCodepadIncreaseAddAction() {
      return new GenericAction(GenericAction.CODEPAD_INCREASE_ADD);
   }

   EditorAction createCodepadDecreaseAddAction() {
      return new GenericAction(GenericAction.CODEPAD_DECREASE_ADD);
   }

   EditorAction createCodepadIncreaseMultAction() {
      return new GenericAction(GenericAction.CODEPAD_INCREASE_MULT);
   }

   EditorAction createCodepadDecreaseMultAction() {
      return new GenericAction(GenericAction.CODEPAD_DECREASE_MULT);
   }

   EditorAction createCodepadAddDividerAction() {
      return new GenericAction(GenericAction.CODEPAD_ADD_DIVIDER);
   }

   EditorAction createCodepadCreateCellAction() {
      return new GenericAction(GenericAction.CODEPAD_CREATE_CELL);
   }

   EditorAction createCodepadCellTitleAction() {
      return new GenericAction(GenericAction.CODEPAD_CELL_TITLES);
   }

   EditorAction createCodepadCreateTitleAction() {
      return new GenericAction(GenericAction.CODEPAD_CREATE_TITLE);
   }

   EditorAction createCodepadDescriptiveAction() {
      return new GenericAction(GenericAction.CODEPAD_DESCRIPTIVE);
   }

   EditorAction createCodepadBoldTextAction() {
      return new GenericAction(GenericAction.CODEPAD_BOLD_TEXT);
   }

   EditorAction createCodepadItalicTextAction() {
      return new GenericAction(GenericAction.CODEPAD_ITALIC_TEXT);
   }

   EditorAction createCodepadMonoTextAction() {
      return new GenericAction(GenericAction.CODEPAD_MONO_TEXT);
   }

   EditorAction createCodepadBulletListAction() {
      return new GenericAction(GenericAction.CODEPAD_BULLET_LIST);
   }

   EditorAction createCodepadPreformattedAction() {
      return new GenericAction(GenericAction.CODEPAD_PREFORMATTED);
   }

   EditorAction createCodepadTexEqAction() {
      return new GenericAction(GenericAction.CODEPAD_TEX_EQ);
   }

   /**
    * The demo action's icon comes from the editor package's own resource folder, unlike every
    * other icon GenericAction loads.
    */
   EditorAction createCodepadDemoAction() {
      return new GenericAction(GenericAction.CODEPAD_DEMO);
   }

   /**
    * The command key comes out as "MLint", the last segment of "menuitem.Debug.MLint".
    */
   EditorAction createMLintAction() {
      return new GenericAction(GenericAction.DEBUG_MLINT);
   }

   EditorAction createDependencyAction() {
      return new GenericAction(GenericAction.DEBUG_DEPENDENCY);
   }

   EditorAction createProfilerAction() {
      return new GenericAction(GenericAction.DEBUG_PROFILER);
   }

}
