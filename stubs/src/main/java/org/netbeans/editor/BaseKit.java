package org.netbeans.editor;

import java.awt.event.ActionEvent;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.ViewFactory;

/**
 * Stands in for the early NetBeans editor library's BaseKit: an editor kit whose documents are
 * BaseDocuments of its class, whose actions are the default editor kit's plus those its subclasses
 * add (an action of the same name replaces the default one), and which makes the syntax, syntax
 * support, caret and editor UI of its components.
 */
public class BaseKit extends DefaultEditorKit {

    public static final String splitLineAction = "split-line";
    public static final String removeTabAction = "remove-tab";
    public static final String removeSelectionAction = "remove-selection";
    public static final String toggleTypingModeAction = "toggle-typing-mode";
    public static final String shiftLineRightAction = "shift-line-right";
    public static final String shiftLineLeftAction = "shift-line-left";
    public static final String formatAction = "format";
    public static final String undoAction = "undo";
    public static final String redoAction = "redo";
    public static final String findNextAction = "find-next";
    public static final String findPreviousAction = "find-previous";
    public static final String findSelectionAction = "find-selection";
    public static final String toggleHighlightSearchAction = "toggle-highlight-search";
    public static final String jumpListNextAction = "jump-list-next";
    public static final String jumpListPrevAction = "jump-list-prev";
    public static final String removeLineAction = "remove-line";
    public static final String removeLineBeginAction = "remove-line-begin";
    public static final String removePreviousWordAction = "remove-word-previous";
    public static final String removeNextWordAction = "remove-word-next";
    public static final String toUpperCaseAction = "to-upper-case";
    public static final String toLowerCaseAction = "to-lower-case";
    public static final String switchCaseAction = "switch-case";
    public static final String selectLineAction = "select-line";
    public static final String selectIdentifierAction = "select-identifier";
    public static final String annotationsCyclingAction = "annotations-cycling";
    public static final String collapseFoldAction = "collapse-fold";
    public static final String expandFoldAction = "expand-fold";
    public static final String collapseAllFoldsAction = "collapse-all-folds";
    public static final String expandAllFoldsAction = "expand-all-folds";

    private static final Map<Class, BaseKit> kits = new HashMap<Class, BaseKit>();

    private Map<String, Action> actionMap;

    public BaseKit() {
        synchronized (kits) {
            if (!kits.containsKey(getClass())) {
                kits.put(getClass(), this);
            }
        }
    }

    /** The shared kit of a kit class (made when first asked; null for an abstract class). */
    public static BaseKit getKit(Class kitClass) {
        if (kitClass == null) return null;
        synchronized (kits) {
            BaseKit k = kits.get(kitClass);
            if (k != null) return k;
        }
        if (!BaseKit.class.isAssignableFrom(kitClass) || Modifier.isAbstract(kitClass.getModifiers())) {
            return null;
        }
        try {
            BaseKit k = (BaseKit) kitClass.getDeclaredConstructor().newInstance();
            synchronized (kits) {
                kits.put(kitClass, k);
            }
            return k;
        } catch (Exception e) {
            return null;
        }
    }

    public Object clone() {
        return this;
    }

    public String getContentType() {
        return "text/plain";
    }

    public ViewFactory getViewFactory() {
        return null; // the views come from BaseTextUI
    }

    public Document createDefaultDocument() {
        return new BaseDocument(getClass(), true);
    }

    public Syntax createSyntax(Document doc) {
        return new Syntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new SyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new Formatter(getClass());
    }

    public Caret createCaret() {
        return new BaseCaret();
    }

    public EditorUI createEditorUI() {
        return new EditorUI();
    }

    public EditorUI createPrintEditorUI(BaseDocument doc) {
        return new EditorUI(doc);
    }

    /** The text UI of the components of this kit. */
    protected BaseTextUI createTextUI() {
        return new BaseTextUI();
    }

    /** Gives the component a text UI of this kit (with this kit's caret and editor UI). */
    public void install(JEditorPane c) {
        super.install(c);
        c.setUI(createTextUI());
        Registry.addComponent(c);
    }

    public void deinstall(JEditorPane c) {
        Registry.removeComponent(c);
        super.deinstall(c);
    }

    /** The actions this kit adds to (or replaces in) the default ones. */
    protected Action[] createActions() {
        return new Action[] {
            new DefaultKeyTypedAction(),
            new InsertBreakAction(),
            new DeleteNextCharAction(),
            new DeletePrevCharAction(),
            new InsertTabAction(),
            new SelectWordAction(),
            new SelectLineAction(),
            new ToggleTypingModeAction(),
            new UndoAction(),
            new RedoAction(),
            new ShiftLineAction(shiftLineLeftAction, -1),
            new ShiftLineAction(shiftLineRightAction, 1),
            new FormatAction(),
            new ChangeCaseAction(toUpperCaseAction, 1),
            new ChangeCaseAction(toLowerCaseAction, -1),
            new ChangeCaseAction(switchCaseAction, 0),
            new JumpAction(jumpListNextAction),
            new JumpAction(jumpListPrevAction),
            new FoldAction(collapseFoldAction),
            new FoldAction(expandFoldAction),
            new FoldAction(collapseAllFoldsAction),
            new FoldAction(expandAllFoldsAction),
        };
    }

    /** Collapses or expands the fold at the caret's line, or every fold of the component. */
    public static class FoldAction extends BaseAction {
        public FoldAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            org.netbeans.api.editor.fold.FoldHierarchy hierarchy = org.netbeans.api.editor.fold.FoldHierarchy.get(target);
            String name = (String) getValue(NAME);
            if (collapseAllFoldsAction.equals(name)) {
                org.netbeans.api.editor.fold.FoldUtilities.collapseAll(hierarchy);
            } else if (expandAllFoldsAction.equals(name)) {
                org.netbeans.api.editor.fold.FoldUtilities.expandAll(hierarchy);
            } else {
                try {
                    int dot = target.getCaret().getDot();
                    org.netbeans.api.editor.fold.Fold fold = org.netbeans.api.editor.fold.FoldUtilities.findOffsetFold(hierarchy, dot);
                    if (fold == null) {
                        // a fold that starts on the caret's line
                        fold = org.netbeans.api.editor.fold.FoldUtilities.findNearestFold(hierarchy, Utilities.getRowStart(target, dot));
                        if (fold != null && fold.getStartOffset() > Utilities.getRowEnd(target, dot)) {
                            fold = null;
                        }
                    }
                    if (fold != null) {
                        if (collapseFoldAction.equals(name)) {
                            hierarchy.collapse(fold);
                        } else {
                            hierarchy.expand(fold);
                        }
                    }
                } catch (BadLocationException e) {
                    return;
                }
            }
        }
    }

    /** Undoes the last edit through the undo manager the component put on its document. */
    public static class UndoAction extends BaseAction {
        public UndoAction() {
            super(undoAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            Object um = target.getDocument().getProperty("undo-manager");
            if (target.isEditable() && um instanceof javax.swing.undo.UndoManager
                    && ((javax.swing.undo.UndoManager) um).canUndo()) {
                ((javax.swing.undo.UndoManager) um).undo();
            }
        }
    }

    /** Redoes the last undone edit through the document's undo manager. */
    public static class RedoAction extends BaseAction {
        public RedoAction() {
            super(redoAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            Object um = target.getDocument().getProperty("undo-manager");
            if (target.isEditable() && um instanceof javax.swing.undo.UndoManager
                    && ((javax.swing.undo.UndoManager) um).canRedo()) {
                ((javax.swing.undo.UndoManager) um).redo();
            }
        }
    }

    /** Shifts the lines of the selection (or the caret's line) one shift width left or right, undone as one edit. */
    public static class ShiftLineAction extends BaseAction {
        private final int fDirection;

        public ShiftLineAction(String name, int direction) {
            super(name);
            fDirection = direction;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (!target.isEditable() || !(target.getDocument() instanceof BaseDocument)) return;
            BaseDocument doc = (BaseDocument) target.getDocument();
            doc.atomicLock();
            try {
                int start = Math.min(target.getSelectionStart(), target.getSelectionEnd());
                int end = Math.max(target.getSelectionStart(), target.getSelectionEnd());
                doc.getFormatter().changeBlockIndent(doc, start, end, fDirection);
            } catch (javax.swing.text.BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                doc.atomicUnlock();
            }
        }
    }

    /** Reformats the selection, or the whole document when nothing is selected. */
    public static class FormatAction extends BaseAction {
        public FormatAction() {
            super(formatAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (!target.isEditable() || !(target.getDocument() instanceof BaseDocument)) return;
            BaseDocument doc = (BaseDocument) target.getDocument();
            int start = target.getSelectionStart();
            int end = target.getSelectionEnd();
            if (start == end) {
                start = 0;
                end = doc.getLength();
            }
            try {
                doc.getFormatter().reformat(doc, Utilities.getRowStart(doc, start), end);
            } catch (javax.swing.text.BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    /** Changes the case of the selected text: 1 upper, -1 lower, 0 switch. */
    public static class ChangeCaseAction extends BaseAction {
        private final int fMode;

        public ChangeCaseAction(String name, int mode) {
            super(name);
            fMode = mode;
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            String text = target.getSelectedText();
            if (!target.isEditable() || text == null) return;
            StringBuilder sb = new StringBuilder(text.length());
            for (char c : text.toCharArray()) {
                boolean upper = fMode > 0 || (fMode == 0 && Character.isLowerCase(c));
                sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            }
            int start = target.getSelectionStart();
            target.replaceSelection(sb.toString());
            target.select(start, start + sb.length());
        }
    }

    /** Moves to the next or previous entry of the jump list. */
    public static class JumpAction extends BaseAction {
        public JumpAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (jumpListNextAction.equals(getValue(NAME))) {
                JumpList.jumpNext(target);
            } else {
                JumpList.jumpPrev(target);
            }
        }
    }

    public Action[] getActions() {
        return TextAction.augmentList(super.getActions(), createActions());
    }

    public synchronized Action getActionByName(String name) {
        if (actionMap == null) {
            actionMap = new HashMap<String, Action>();
            for (Action a : getActions()) {
                actionMap.put((String) a.getValue(Action.NAME), a);
            }
        }
        return (name == null) ? null : actionMap.get(name);
    }

    /** Inserts a new line, which the document's formatter indents. */
    public static class InsertBreakAction extends BaseAction {
        public InsertBreakAction() {
            super(insertBreakAction, MAGIC_POSITION_RESET | ABBREV_RESET | WORD_MATCH_RESET);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (!target.isEditable() || !target.isEnabled()) {
                target.getToolkit().beep();
                return;
            }
            target.replaceSelection("");
            Document doc = target.getDocument();
            int dot = target.getCaretPosition();
            Object cookie = beforeBreak(target, (doc instanceof BaseDocument) ? (BaseDocument) doc : null, target.getCaret());
            try {
                if (doc instanceof BaseDocument) {
                    BaseDocument bdoc = (BaseDocument) doc;
                    int newDot = bdoc.getFormatter().indentNewLine(bdoc, dot);
                    target.setCaretPosition(newDot);
                } else {
                    doc.insertString(dot, "\n", null);
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
            afterBreak(target, (doc instanceof BaseDocument) ? (BaseDocument) doc : null, target.getCaret(), cookie);
        }

        protected Object beforeBreak(JTextComponent target, BaseDocument doc, Caret caret) {
            return null;
        }

        protected void afterBreak(JTextComponent target, BaseDocument doc, Caret caret, Object cookie) {
        }
    }

    /** Inserts a tab, or shifts the selected lines right. */
    public static class InsertTabAction extends BaseAction {
        public InsertTabAction() {
            super(insertTabAction, MAGIC_POSITION_RESET | ABBREV_RESET | WORD_MATCH_RESET);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (!target.isEditable() || !target.isEnabled()) {
                target.getToolkit().beep();
                return;
            }
            Document doc = target.getDocument();
            try {
                if (doc instanceof BaseDocument) {
                    BaseDocument bdoc = (BaseDocument) doc;
                    Caret caret = target.getCaret();
                    if (caret.getDot() != caret.getMark()) {
                        bdoc.getFormatter().changeBlockIndent(bdoc, target.getSelectionStart(), target.getSelectionEnd(), 1);
                    } else {
                        bdoc.getFormatter().insertTabString(bdoc, caret.getDot());
                    }
                } else {
                    target.replaceSelection("\t");
                }
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            }
        }
    }

    /** Deletes the selection or the char before the caret. */
    public static class DeletePrevCharAction extends BaseAction {
        public DeletePrevCharAction() {
            super(deletePrevCharAction, MAGIC_POSITION_RESET | ABBREV_RESET | WORD_MATCH_RESET);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            deleteChar(target, true);
        }
    }

    /** Deletes the selection or the char after the caret. */
    public static class DeleteNextCharAction extends BaseAction {
        public DeleteNextCharAction() {
            super(deleteNextCharAction, MAGIC_POSITION_RESET | ABBREV_RESET | WORD_MATCH_RESET);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            deleteChar(target, false);
        }
    }

    /** Selects the word at the caret (at the selection's start, so a selected word stays selected). */
    public static class SelectWordAction extends BaseAction {
        public SelectWordAction() {
            super("select-word", MAGIC_POSITION_RESET);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            try {
                int dot = target.getSelectionStart();
                int s = Utilities.getWordStart(target, dot);
                int e = Utilities.getWordEnd(target, dot);
                target.setCaretPosition(s);
                target.moveCaretPosition(e);
            } catch (BadLocationException ex) {
                target.getToolkit().beep();
            }
        }
    }

    /** Selects the line at the caret (at the selection's start, so a selected line stays selected), with its line feed. */
    public static class SelectLineAction extends BaseAction {
        public SelectLineAction() {
            super(selectLineAction, MAGIC_POSITION_RESET);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            javax.swing.text.Element root = target.getDocument().getDefaultRootElement();
            javax.swing.text.Element line = root.getElement(root.getElementIndex(target.getSelectionStart()));
            target.setCaretPosition(line.getStartOffset());
            target.moveCaretPosition(Math.min(line.getEndOffset(), target.getDocument().getLength()));
        }
    }

    /**
     * Types the text of a key event: a printable character (not an Alt or Ctrl chord) replaces the
     * selection or goes in at the caret (over the next character in overwrite mode), and then the
     * typed text may reindent its block.
     */
    public static class DefaultKeyTypedAction extends BaseAction {
        public DefaultKeyTypedAction() {
            super(defaultKeyTypedAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target == null || evt == null || !target.isEditable() || !target.isEnabled()) return;
            String cmd = evt.getActionCommand();
            int mod = evt.getModifiers();
            if (cmd == null || cmd.length() == 0 || (mod & ActionEvent.ALT_MASK) != (mod & ActionEvent.CTRL_MASK)) return;
            char c = cmd.charAt(0);
            if (c < 0x20 || c == 0x7F) return;
            if (!(target.getDocument() instanceof BaseDocument)) {
                target.replaceSelection(cmd);
                return;
            }
            BaseDocument doc = (BaseDocument) target.getDocument();
            Caret caret = target.getCaret();
            boolean overwrite = caret instanceof BaseCaret && ((BaseCaret) caret).isOverwriteMode();
            doc.atomicLock();
            try {
                if (caret.getDot() != caret.getMark()) {
                    int start = Math.min(caret.getDot(), caret.getMark());
                    doc.remove(start, Math.abs(caret.getDot() - caret.getMark()));
                    overwrite = false;
                }
                insertString(doc, caret.getDot(), caret, cmd, overwrite);
            } catch (BadLocationException e) {
                target.getToolkit().beep();
            } finally {
                doc.atomicUnlock();
            }
            checkIndentHotChars(target, cmd);
        }

        /** Puts the text in at the position; in overwrite mode it replaces as many chars of the line. */
        protected void insertString(BaseDocument doc, int dotPos, Caret caret, String str, boolean overwrite)
                throws BadLocationException {
            if (overwrite) {
                int n = Math.min(str.length(), Utilities.getRowEnd(doc, dotPos) - dotPos);
                if (n > 0) doc.remove(dotPos, n);
            }
            doc.insertString(dotPos, str, null);
        }

        /** Reindents after the typed text; the library's extended kits do (none here). */
        protected void checkIndentHotChars(JTextComponent target, String typedText) {
        }
    }

    /** Switches between insert and overwrite typing. */
    public static class ToggleTypingModeAction extends BaseAction {
        public ToggleTypingModeAction() {
            super(toggleTypingModeAction);
        }

        public void actionPerformed(ActionEvent evt, JTextComponent target) {
            if (target.getCaret() instanceof BaseCaret) {
                BaseCaret c = (BaseCaret) target.getCaret();
                c.setOverwriteMode(!c.isOverwriteMode());
            }
        }
    }

    static void deleteChar(JTextComponent target, boolean previous) {
        if (!target.isEditable() || !target.isEnabled()) {
            target.getToolkit().beep();
            return;
        }
        Document doc = target.getDocument();
        Caret caret = target.getCaret();
        int dot = caret.getDot();
        int mark = caret.getMark();
        try {
            if (dot != mark) {
                doc.remove(Math.min(dot, mark), Math.abs(dot - mark));
            } else if (previous && dot > 0) {
                doc.remove(dot - 1, 1);
            } else if (!previous && dot < doc.getLength()) {
                doc.remove(dot, 1);
            } else {
                target.getToolkit().beep();
            }
        } catch (BadLocationException e) {
            target.getToolkit().beep();
        }
    }
}
