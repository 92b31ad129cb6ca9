/*
 * Defines each kind of code fold the MATLAB editor offers and turns parsed MTree nodes into
 * FoldInfo ranges in a document. Each constant holds a name, the text shown while collapsed, the
 * node types it folds and its default preference values. The default collectFolds filters nodes by
 * type and hands each match to createFoldForNode, which several constants override with their own
 * boundaries, while CELL and SWITCH replace collectFolds entirely. Whether a type is enabled, or
 * starts folded, is read from Prefs under keys built from its name, and getNodesNeededForFolds
 * reports the node types that the enabled folds depend on.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.ErrorLogger;
import com.mathworks.widgets.text.fold.FoldInfo;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;
import com.mathworks.widgets.text.mcode.cell.Cell;
import com.mathworks.widgets.text.mcode.cell.CellUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.text.BadLocationException;

import org.netbeans.api.editor.fold.FoldType;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;

public enum MFoldType {
    /**
     * Folds the help text of a function, prototype or class. A null range from
     * findFunctionClassHelpBlock means there is no help block, so null is returned and the default
     * collectFolds drops it. Both ends of the range are reduced by one and turned into row ends,
     * so the fold runs from the end of the first help line to the end of the last.
     */
    HELP_COMMENT("help-comments", "%...%", MTree.NodeType.FUNCTION, MTree.NodeType.PROTO, MTree.NodeType.CLASSDEF) {
        @Override
        protected FoldInfo createFoldForNode(MTree.Node node, BaseDocument doc) throws BadLocationException {
            int[] range = MFoldInfoCollector.findFunctionClassHelpBlock(node);
            return range == null ? null : new FoldInfo(doc.createPosition(DocumentUtils.getRowEndFromLine(doc, range[0] - 1)),
                                                     doc.createPosition(DocumentUtils.getRowEndFromLine(doc, range[1] - 1)));
        }
    },
    FUNCTION          ("function"          , "..."      , MTree.NodeType.FUNCTION) {
        @Override
        protected FoldInfo createFoldForNode(MTree.Node node, BaseDocument doc) throws BadLocationException {
            // The fold starts at the end of the last non-blank line of the declaration statement,
            // so the signature stays visible when collapsed.
            int start = getPreviousNonWhite(doc, MFoldInfoCollector.findEndOfStatement(node) - 1);
            int end = MDocumentUtils.findEndOfFunction(doc, node);
            return new FoldInfo(doc.createPosition(start), doc.createPosition(end));
        }
    },
    /**
     * Disabled by default. FUNCTION is listed, so it counts among the needed node types, but the
     * collectFolds below keeps only CELL_TITLE nodes.
     */
    CELL              ("cell"              , "%%...%%"  , false, false, MTree.NodeType.FUNCTION, MTree.NodeType.CELL_TITLE) {
        @Override
        protected List<FoldInfo> collectFolds(BaseDocument doc, List<Node> nodeList) {
            List<FoldInfo> ret = new ArrayList<FoldInfo>();
            // Copies into a LinkedList so that removals through the iterator leave the caller's
            // list untouched and each cost constant time.
            List <Node> nList = new LinkedList<Node>(nodeList);
            Iterator<Node> iter = nList.iterator();
            while (iter.hasNext()) {
                if (iter.next().getType() != MTree.NodeType.CELL_TITLE) {
                    iter.remove();
                }
            }

            // Any exception ends the whole scan: folds built before it are still returned, the
            // remaining cells get none, and the exception is only debug-logged.
            try {
                List<Cell> cells = CellUtils.getCellLocationsAsList(nList, doc.getText(0, doc.getLength()));
                for (Cell cell : cells) {
                    int sLine = cell.getStartLine() - 1;
                    int eLine = cell.getEndLine() - 1;
                    while (sLine < eLine && Utilities.isRowWhite(doc, Utilities.getRowStartFromLineOffset(doc, sLine))) {
                        ++sLine;
                    }
                    // A cell that spans one row, or whose rows are blank up to its last, gets no
                    // fold.
                    if (sLine != eLine) {
                        int start = DocumentUtils.getRowEndFromLine(doc, sLine);
                        int end = getPreviousNonWhite(doc, eLine);
                        ret.add(new FoldInfo(doc.createPosition(start), doc.createPosition(end)));
                    }
                }
            } catch (Exception e) {
                LOGGER.nbDebugLog(e);
            }

            return ret;
        }

        @Override
        protected Priority getPriority() {
            return Priority.SECONDARY;
        }
    },
    CLASSDEF          ("classdef"          , "..."      , MTree.NodeType.CLASSDEF),
    WHILE             ("while"             , "..."      , MTree.NodeType.WHILE),
    FOR               ("for"               , "..."      , MTree.NodeType.FOR, MTree.NodeType.PARFOR),
    PROPERTIES        ("properties"        , "..."      , MTree.NodeType.PROPERTIES),
    ENUMERATION       ("enumeration"       , "..."      , MTree.NodeType.ENUMERATION),
    EVENTS            ("events"            , "..."      , MTree.NodeType.EVENTS),
    METHODS           ("methods"           , "..."      , MTree.NodeType.METHODS),
    SPMD              ("spmd"              , "..."      , MTree.NodeType.SPMD),
    /**
     * Disabled by default; the fold starts after the if head, chosen by the override below, rather
     * than after the node itself.
     */
    IF                ("if"                , "..."      , false, false, MTree.NodeType.IF) {
         @Override
         protected Node getNodeForDerivingStartPosition(Node node) {
             return MTreeUtils.getIfheadNode(node);
         }
    },
    TRY               ("try"               , "..."      , MTree.NodeType.TRY) {
        @Override
        protected FoldInfo createFoldForNode(MTree.Node node, BaseDocument doc) throws BadLocationException {
            // Begins at the end of the try line and ends at the node's end column on its end line,
            // without the statement search the default uses.
            int offset = DocumentUtils.getRowEndFromLine(doc, node.getStartLine() - 1);
            int lineStart = Utilities.getRowStartFromLineOffset(doc, node.getEndLine() - 1);
            return new FoldInfo(doc.createPosition(offset), doc.createPosition(lineStart + node.getEndColumn()));
        }
    },
    /**
     * Disabled by default. Produces one fold for the whole switch plus one nested fold for each
     * case or otherwise branch.
     */
    SWITCH            ("switch"            , "..."      , false, false, MTree.NodeType.SWITCH) {
        @Override
        protected List<FoldInfo> collectFolds(BaseDocument doc, List<Node> nodeList) {
            List<FoldInfo> ret = new ArrayList<FoldInfo>();
            for (MTree.Node node : nodeList) {
               // The try sits inside the loop, so a bad offset abandons the rest of that switch's
               // branches but not later switches, and folds already added remain.
               try {
                  if (node.getType() == MTree.NodeType.SWITCH) {
                      int start = DocumentUtils.getRowEndFromLine(doc, node.getStartLine() - 1);
                      int lineStart = Utilities.getRowStartFromLineOffset(doc, node.getEndLine() - 1);
                      int end = lineStart + node.getEndColumn();

                      ret.add(new FoldInfo(doc.createPosition(start), doc.createPosition(end)));

                      // Branches form the sibling chain of the switch's right child, and comment
                      // nodes between them are stepped over.
                      MTree.Node caseNode = node.getRight();
                      while (caseNode != MTree.NULL_NODE) {
                          if (caseNode.getType().isComment()) {
                              caseNode = caseNode.getNext();
                              continue;
                          }

                          assert caseNode.getType() == NodeType.CASE || caseNode.getType() == NodeType.OTHERWISE;

                          MTree.Node next = caseNode.getNext();

                          // Each branch fold starts after the last non-blank line of its case
                          // statement.
                          start = getPreviousNonWhite(doc, MFoldInfoCollector.findEndOfStatement(caseNode) - 1);

                          int caseEnd;
                          if (next != MTree.NULL_NODE) {
                              // The following sibling, which may be a comment node, marks where
                              // this branch ends.
                              caseEnd = getIntermediaryStart(doc, next);
                          } else {
                              // the last case ends before the "end" keyword of the switch
                              caseEnd = Utilities.getFirstNonWhiteBwd(doc, end - 3);
                              assert caseEnd != -1;
                              ++caseEnd;
                          }
                          ret.add(new FoldInfo(doc.createPosition(start), doc.createPosition(caseEnd)));

                          caseNode = next;
                      }
                  }

               } catch (BadLocationException e) {
                  LOGGER.nbDebugLog(e);
               }
            }
            return ret;
        }
    },
    /**
     * Runs from the end of the first line to the end of the last, so the whole closing line is
     * inside the fold and the collapsed text stands in for it.
     */
    BLOCK_COMMENT     ("blockcomments"     , "...%}"    , MTree.NodeType.BLOCK_COMMENT) {
        @Override
        protected FoldInfo createFoldForNode(MTree.Node node, BaseDocument doc) throws BadLocationException {
            int offset = DocumentUtils.getRowEndFromLine(doc, node.getStartLine() - 1);
            int end = DocumentUtils.getRowEndFromLine(doc, node.getEndLine() - 1);
            return new FoldInfo(doc.createPosition(offset), doc.createPosition(end));
        }
    };

    /**
     * Lets callers ask getFoldTypesWithPriority for one group of fold types at a time.
     */
    enum Priority {
        PRIMARY,
        SECONDARY;
    }

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MFoldType.class.getPackage().getName() + ".resources.RES_mcode");
    private static final ErrorLogger LOGGER = ErrorLogger.getLogger();

    private final String fTypeName;
    private final FoldType fFoldType;
    private final String fFoldedViewRepresentation;
    private final NodeType[] fMTreeNodeTypes;
    private final boolean fDefaultFoldEnabled;
    private final boolean fDefaultFoldedOpenOpen;

    /**
     * Shorthand that enables the fold by default and leaves it expanded when a file opens.
     */
    MFoldType(String foldTypeName, String foldedViewRepresentation, MTree.NodeType... types) {
        this(foldTypeName, foldedViewRepresentation, true, false, types);
    }

    MFoldType(String foldTypeName, String foldedViewRepresentation,
              boolean defaultFoldEnabled, boolean defaultFoldedOpenOpen,
              MTree.NodeType... types) {
        fTypeName = foldTypeName;
        // The NetBeans FoldType is created with the same name as the constant.
        fFoldType = new FoldType(foldTypeName);
        fFoldedViewRepresentation = foldedViewRepresentation;
        fMTreeNodeTypes = types;
        fDefaultFoldEnabled = defaultFoldEnabled;
        fDefaultFoldedOpenOpen = defaultFoldedOpenOpen;
    }

    /**
     * Keeps the nodes whose type is among this constant's node types, asks createFoldForNode for a
     * fold and drops null results. A BadLocationException skips only that node.
     */
    protected List<FoldInfo> collectFolds(BaseDocument doc, List<MTree.Node> nodeList) {
        List<FoldInfo> ret = new ArrayList<FoldInfo>();
        for (MTree.Node node : nodeList) {
           try {
              if (MTreeUtils.isType(node, fMTreeNodeTypes)) {
                  FoldInfo foldInfo = createFoldForNode(node, doc);
                  if (foldInfo != null) {
                      ret.add(foldInfo);
                  }
              }
           } catch (BadLocationException e) {
              LOGGER.nbDebugLog(e);
           }
        }
        return ret;
    }

    protected Priority getPriority() {
        return Priority.PRIMARY;
    }

    /**
     * Falls back to the constant's built-in default when no preference is stored.
     */
    public boolean isFoldEnabled() {
        return Prefs.getBooleanPref(getFoldEnabledPrefKey(), isFoldEnabledByDefault());
    }

    public void setFoldEnabled(boolean enabled) {
        Prefs.setBooleanPref(getFoldEnabledPrefKey(), enabled);
    }

    public boolean isFoldedUponOpen() {
        return Prefs.getBooleanPref(getFoldedUponOpenPrefKey(), isFoldedUponOpenByDefault());
    }

    public void setFoldedUponOpen(boolean foldedUponOpen) {
        Prefs.setBooleanPref(getFoldedUponOpenPrefKey(), foldedUponOpen);
    }

    /**
     * The key is a fixed prefix plus the fold name; for FUNCTION it is
     * EditorMCodeFoldEnabledfunction.
     */
    public String getFoldEnabledPrefKey() {
        return "EditorMCodeFoldEnabled" + getName();
    }

    public String getFoldedUponOpenPrefKey() {
        return "EditorMCodeFoldCollapseFileOpen" + getName();
    }

    /**
     * Looks up pref.codefolds.M plus the name, for example pref.codefolds.Mwhile; ResourceBundle
     * throws MissingResourceException if that key is absent.
     */
    public String getPrefTableEntry() {
        return BUNDLE.getString("pref.codefolds.M" + getName());
    }

    public String getName() {
        return fTypeName;
    }

    @Override
    public String toString() {
        return getName();
    }

    FoldType getType() {
        return fFoldType;
    }

    String getCollapsedRepresentation() {
        return fFoldedViewRepresentation;
    }

    final NodeType[] getMTreeNodeTypes() {
        return fMTreeNodeTypes;
    }

    private boolean isFoldEnabledByDefault() {
        return fDefaultFoldEnabled;
    }

    private boolean isFoldedUponOpenByDefault() {
        return fDefaultFoldedOpenOpen;
    }

    public static Set<NodeType> getAllFoldableNodeTypes() {
        return getFoldableNodeTypes(false);
    }

    public static Set<NodeType> getEnabledFoldableNodeTypes() {
        return getFoldableNodeTypes(true);
    }

    /**
     * With fold false every constant contributes; with true only enabled ones do. The EnumSet
     * merges duplicates, so FUNCTION, listed by three constants, appears once.
     */
    private static Set<NodeType> getFoldableNodeTypes(boolean fold) {
        Set <NodeType> types = EnumSet.noneOf(NodeType.class);
        for (MFoldType type : values()) {
            if (!fold || type.isFoldEnabled()) {
                types.addAll(Arrays.asList(type.getMTreeNodeTypes()));
            }
        }
        return types;
    }

    static NodeType[] getNodesNeededForFolds() {
        Set<NodeType> types = getEnabledFoldableNodeTypes();
        return types.toArray(new NodeType[types.size()]);
    }

    public static boolean isFoldEnabledPrefKey(String key) {
        for (MFoldType foldType : MFoldType.values()) {
            if (foldType.getFoldEnabledPrefKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFoldedUponOpenPrefKey(String key) {
        for (MFoldType foldType : MFoldType.values()) {
            if (foldType.getFoldedUponOpenPrefKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches either kind of key; a key belonging to no constant raises IllegalArgumentException
     * rather than returning null.
     */
    public static MFoldType getFoldForPrefKey(String key) {
        for (MFoldType fold : values()) {
            if (fold.getFoldEnabledPrefKey().equals(key) || fold.getFoldedUponOpenPrefKey().equals(key)) {
                return fold;
            }
        }
        throw new IllegalArgumentException("There is no fold type for prefKey " + key);
    }

    /**
     * Shared boundary rule: start after the last non-blank line of the statement that opens the
     * node returned by getNodeForDerivingStartPosition, and end at the start of the node's end row
     * plus its end column. Node line numbers are reduced by one before being used as document row
     * offsets.
     */
    protected FoldInfo createFoldForNode(MTree.Node node, BaseDocument doc) throws BadLocationException {
        int start = getPreviousNonWhite(doc, MFoldInfoCollector.findEndOfStatement(getNodeForDerivingStartPosition(node)) - 1);
        int line = node.getEndLine() - 1;
        assert line >= 0 : "This method can only be used if the end line is stored in the node. Failed for node '" + node + "'."; // NON-NLS
        int end = Utilities.getRowStartFromLineOffset(doc, line) + node.getEndColumn();
        return new FoldInfo(doc.createPosition(start), doc.createPosition(end));
    }

    /**
     * Hook used by IF; all other constants start from the node itself.
     */
    protected Node getNodeForDerivingStartPosition(Node node) {
        return node;
    }

    /**
     * The result keeps the declaration order of values().
     */
    static List<MFoldType> getFoldTypesWithPriority(Priority priority) {
        List<MFoldType> folds = new ArrayList<MFoldType>();
        for (MFoldType foldType : MFoldType.values()) {
            if (foldType.getPriority() == priority) {
                folds.add(foldType);
            }
        }
        return folds;
    }

    /**
     * Walks rows upward from currentLine until one holds non-white text, then returns that row's
     * end offset. Example: if rows 3 and 4 are blank and row 2 is not, starting at 4 checks rows
     * 4, 3 and 2 and returns the end of row 2.
     */
    private static int getPreviousNonWhite(BaseDocument doc, int currentLine) throws BadLocationException {
        int nonWhite = -1;
        while (currentLine >= 0 && nonWhite == -1) {
            nonWhite = Utilities.getRowLastNonWhite(doc, Utilities.getRowStartFromLineOffset(doc, currentLine));
            currentLine--;
        }
        assert nonWhite != -1;
        return Utilities.getRowEnd(doc, nonWhite);
    }

    /**
     * Finds where the branch before node should end. The offset comes from node's start line and
     * column, and the last non-white character before it decides the result. If that character
     * lies on an earlier row, the result is that row's end; if it is on the same row, as with two
     * cases on one line, the result is the offset just past it.
     */
    private static int getIntermediaryStart(BaseDocument doc, MTree.Node node) throws BadLocationException {
        int offset = Utilities.getRowStartFromLineOffset(doc, node.getStartLine() - 1) + node.getStartColumn() - 1;
        int end = Utilities.getFirstNonWhiteBwd(doc, offset);
        assert end != -1;
        int rEnd = Utilities.getRowEnd(doc, end);
        if (rEnd < offset) {
            end = rEnd;
        } else {
            end++;
        }
        return end;
    }
}
