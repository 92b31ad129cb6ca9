/*
 * Declares package-private factory methods, one per editor command, covering saving, printing,
 * navigation, bookmarks, breakpoints, Codepad cell work and publishing, code tools and
 * find-in-selection. Every method here returns null, so a caller using this class directly gets no
 * action and must handle null. Working actions come only from a subclass that overrides a method.
 * Because the methods are package-private, only a subclass inside com.mathworks.mde.editor can
 * override them.
 */
package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;

/**
 * Returns instances of actions supported by this EditorApplication
 */
public class InstanceActionFactory {

    /**
     * The only method typed as MJAbstractAction rather than EditorAction, so an override may
     * return an action that does not implement EditorAction.
     */
    MJAbstractAction createCloseFileAction() {
        return null;
    }

    /**
     * Returns null, as does every create method in this class; a caller must be ready for null
     * unless the factory in use overrides the method.
     */
    EditorAction createSaveAction() {
        return null;
    }

    EditorAction createSaveAsAction() {
        return null;
    }

    EditorAction createGotoAction() {
        return null;
    }

    EditorAction createEvalSelAction() {
        return null;
    }

    EditorAction createOpenSelAction() {
        return null;
    }

    EditorAction createHelpSelAction() {
        return null;
    }

    EditorAction createPrintSelAction() {
        return null;
    }

    EditorAction createMergeCommentsAction() {
        return null;
    }

    EditorAction createFunctionMenuAction() {
        return null;
    }

    EditorAction createToggleBookmarkAction() {
        return null;
    }

    EditorAction createPrevBookmarkAction() {
        return null;
    }

    EditorAction createNextBookmarkAction() {
        return null;
    }

    EditorAction createGoUntilAction() {
        return null;
    }

    EditorAction createToggleBreakpointAction() {
        return null;
    }

    EditorAction createEnableBreakpointAction() {
        return null;
    }

    EditorAction createConditionBreakpointAction() {
        return null;
    }

    EditorAction createPrintAction() {
        return null;
    }

    EditorAction createPageSetupAction() {
        return null;
    }

    EditorAction createGoAction() {
        return null;
    }

    EditorAction createCodepadEvalCellAction() {
        return null;
    }

    EditorAction createCodepadEvalCellAdvanceAction() {
        return null;
    }

    EditorAction createCodepadEvalFileAction() {
        return null;
    }

    EditorAction createCodepadNextAction() {
        return null;
    }

    EditorAction createCodepadPrevAction() {
        return null;
    }

    EditorAction createCodepadPublishHTMLAction() {
        return null;
    }

    EditorAction createCodepadPublishXMLAction() {
        return null;
    }

    EditorAction createCodepadPublishWordAction() {
        return null;
    }

    EditorAction createCodepadPublishPPTAction() {
        return null;
    }

    EditorAction createCodepadPublishLatexAction() {
        return null;
    }

    /**
     * The default-publish action is created on demand like the others; with no override the result
     * is null and no such command is offered.
     */
    EditorAction createCodepadPublishDefaultAction() {
        return null;
    }
    
    EditorAction createCodepadPlusAction() {
        return null;
    }

    EditorAction createCodepadMinusAction() {
        return null;
    }

    EditorAction createCodepadMultiplyAction() {
        return null;
    }

    EditorAction createCodepadDivideAction() {
        return null;
    }

    EditorAction createCodepadIncreaseAddAction() {
        return null;
    }

    EditorAction createCodepadDecreaseAddAction() {
        return null;
    }

    EditorAction createCodepadIncreaseMultAction() {
        return null;
    }

    EditorAction createCodepadDecreaseMultAction() {
        return null;
    }

    EditorAction createCodepadAddDividerAction() {
        return null;
    }

    EditorAction createCodepadCreateCellAction() {
        return null;
    }

    EditorAction createCodepadCellTitleAction() {
        return null;
    }

    EditorAction createCodepadCreateTitleAction() {
        return null;
    }

    EditorAction createCodepadDescriptiveAction() {
        return null;
    }

    EditorAction createCodepadBoldTextAction() {
        return null;
    }

    EditorAction createCodepadItalicTextAction() {
        return null;
    }

    EditorAction createCodepadMonoTextAction() {
        return null;
    }

    EditorAction createCodepadBulletListAction() {
        return null;
    }

    EditorAction createCodepadPreformattedAction() {
        return null;
    }

    EditorAction createCodepadTexEqAction() {
        return null;
    }

    EditorAction createCodepadDemoAction() {
        return null;
    }

    EditorAction createMLintAction() {
        return null;
    }

    EditorAction createDependencyAction() {
        return null;
    }

    EditorAction createProfilerAction() {
        return null;
    }

    /**
     * The forward and backward find-selection methods pair with each other and, here, both return
     * null.
     */
    EditorAction createFindSelAction() {
        return null;
    }

    EditorAction createFindSelBackAction() {
        return null;
    }
}
