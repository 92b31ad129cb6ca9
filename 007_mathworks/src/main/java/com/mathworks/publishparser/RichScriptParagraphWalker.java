/*
 * Turns a tree of paragraph-level nodes into a DOM fragment of WordprocessingML-style elements
 * (w:p, w:r, w:t and so on) in a caller-supplied Document. start stores the Document, the image
 * set and the parent path in fields, then calls statement, which walks one node and recurses into
 * its children, so every nested call shares that state. Container nodes (PARAGRAPHS,
 * BULLETED_LIST, NUMBERED_LIST) concatenate their children's fragments. Leaf-like blocks read
 * their child's text and hand it to RichScriptUtils helpers. Paragraph and list-item text is
 * re-parsed through getBlockFragment, a separate lexer, parser and walker chain, to build its
 * inline content.
 */
package com.mathworks.publishparser;

import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Extends the ANTLR 3 TreeParser, so match, pushFollow, reportError and recover come from the
 * runtime and act on the TreeNodeStream given to the constructor.
 */
public class RichScriptParagraphWalker extends TreeParser {
    /**
     * Indexed by token type: position 4 is "PARAGRAPHS", matching the constant PARAGRAPHS = 4. The
     * array order and the int constants below must stay aligned, or error messages will name the
     * wrong node type.
     */
    public static final String[] tokenNames = new String[] {
            "<invalid>", "<EOR>", "<DOWN>", "<UP>", "PARAGRAPHS", "PARAGRAPH", "FORMATTED_PARAGRAPH", "NON_FORMATTED_PARAGRAPH", "TEXTNODE", "BULLETED_LIST", "NUMBERED_LIST",
            "LIST_ITEM", "WHITE_SPACE", "HTML_BLOCK_END", "HTML_BLOCK", "IMAGE_START", "IMAGE_BLOCK", "LATEX_BLOCK", "LATEX_BLOCK_START", "LATEX_BLOCK_END", "INCLUDE_BLOCK",
            "INCLUDE_BLOCK_START", "INCLUDE_BLOCK_END", "MATH_BLOCK", "MATH_BLOCK_START", "CODE_BLOCK", "CODE_START", "MATH_BLOCK_END", "PARAGRAPH_SEPARATOR", "LIST_ORD_SECOND",
            "LEADING_WHITE_SPACES", "NEW_LINE", "FORMATTED_PARAGRAPH_START", "LIST_ORD_START", "LIST_UNORD_START", "LIST_UNORD_SECOND", "HTML_BLOCK_START", "IMAGE_END", "CR",
            "LF", "ANYTHING"
    };
    public static final int EOF = -1;
    /**
     * These values must match the node types in the tree being walked. The loops in statement also
     * test numeric ranges such as FORMATTED_PARAGRAPH..LIST_ITEM (6 to 11, which takes in TEXTNODE
     * 8) and IMAGE_BLOCK..LATEX_BLOCK (16 to 17), so renumbering would silently change which nodes
     * those loops accept.
     */
    public static final int PARAGRAPHS = 4;
    public static final int PARAGRAPH = 5;
    public static final int FORMATTED_PARAGRAPH = 6;
    public static final int NON_FORMATTED_PARAGRAPH = 7;
    public static final int TEXTNODE = 8;
    public static final int BULLETED_LIST = 9;
    public static final int NUMBERED_LIST = 10;
    public static final int LIST_ITEM = 11;
    public static final int WHITE_SPACE = 12;
    public static final int HTML_BLOCK_END = 13;
    public static final int HTML_BLOCK = 14;
    public static final int IMAGE_START = 15;
    public static final int IMAGE_BLOCK = 16;
    public static final int LATEX_BLOCK = 17;
    public static final int LATEX_BLOCK_START = 18;
    public static final int LATEX_BLOCK_END = 19;
    public static final int INCLUDE_BLOCK = 20;
    public static final int INCLUDE_BLOCK_START = 21;
    public static final int INCLUDE_BLOCK_END = 22;
    public static final int MATH_BLOCK = 23;
    public static final int MATH_BLOCK_START = 24;
    public static final int CODE_BLOCK = 25;
    public static final int CODE_START = 26;
    public static final int MATH_BLOCK_END = 27;
    public static final int PARAGRAPH_SEPARATOR = 28;
    public static final int LIST_ORD_SECOND = 29;
    public static final int LEADING_WHITE_SPACES = 30;
    public static final int NEW_LINE = 31;
    public static final int FORMATTED_PARAGRAPH_START = 32;
    public static final int LIST_ORD_START = 33;
    public static final int LIST_UNORD_START = 34;
    public static final int LIST_UNORD_SECOND = 35;
    public static final int HTML_BLOCK_START = 36;
    public static final int IMAGE_END = 37;
    public static final int CR = 38;
    public static final int LF = 39;
    public static final int ANYTHING = 40;

    /**
     * Delegates with a fresh RecognizerSharedState, which holds the follow stack and error flags
     * for this walker alone.
     */
    public RichScriptParagraphWalker(final TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }
    /**
     * Lets a caller pass in a RecognizerSharedState, for example one that is shared with another
     * recognizer.
     */
    public RichScriptParagraphWalker(final TreeNodeStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    public String[] getTokenNames() { return RichScriptParagraphWalker.tokenNames; }
    public String getGrammarFileName() { return "RichScriptParagraphWalker.g"; }

    /**
     * Set on each start call and read by every recursive statement call. statement calls
     * dom.createDocumentFragment() first, so calling it before start has set dom throws a
     * NullPointerException.
     */
    Document dom;
    Set<String> fImageSet;
    String fParentDir;

    /**
     * Re-lexes and re-parses raw paragraph text through BlockLexer, then
     * BlockParser.paragraph_contents, then RichScriptBlockWalker.start, so inline content is built
     * into the same Document as the caller's elements.
     */
    private static DocumentFragment getBlockFragment(Document dom, String content) {
        final DocumentFragment frag = dom.createDocumentFragment();
        try {
            ANTLRStringStream stringStream = new ANTLRStringStream(content);
            BlockLexer lex = new BlockLexer(stringStream);
            CommonTokenStream tokens = new CommonTokenStream(lex);
            BlockParser blockParser = new BlockParser(tokens);
            Object blockTree = blockParser.paragraph_contents().getTree();
            CommonTreeNodeStream treeStream = new CommonTreeNodeStream(
                    (CommonTree)blockTree);
            RichScriptBlockWalker blockWalker = new RichScriptBlockWalker(
                    treeStream);
            return blockWalker.start(dom);
        } catch(Exception e) {
            return frag;
        } catch(Throwable t) {
            return frag;
        }
    }


    // $ANTLR start "start"
    public final DocumentFragment start(final Document dom, final Set<String> m, final String path) throws RecognitionException {
        // Entry point: walks exactly one statement and then requires EOF. On a
        // RecognitionException it reports, recovers and returns null, so callers must handle a
        // null result.
        DocumentFragment result = null;

        DocumentFragment statement1 = null;


        // These must be assigned before statement runs, because the recursive walk reads dom,
        // fImageSet and fParentDir from the fields rather than from parameters.
        this.dom = dom;
        this.fImageSet = m;
        this.fParentDir = path;

        try
        {
            {
                // pushFollow records what may follow this rule call for error recovery. The
                // state._fsp-- after the call pops it again, and every pushFollow below is paired
                // the same way.
                pushFollow(FOLLOW_statement_in_start78);
                statement1=statement();

                state._fsp--;

                // Ensures the whole stream was consumed. Extra nodes after the single top
                // statement raise a RecognitionException, which the catch below handles.
                match(input, EOF, FOLLOW_EOF_in_start81);
                result = statement1;


            }

        }
        catch (final RecognitionException e) {
            // Reports the error and skips ahead, leaving result null if statement had not yet
            // returned.
            reportError(e);
            recover(input,e);
        }
        return result;
    }
    // $ANTLR end "start"


    // $ANTLR start "statement"
    public final DocumentFragment statement() throws RecognitionException {
        // Walks one node chosen by its type and returns a fragment for it. Children are walked
        // first through recursive calls, and their results are either collected or reduced to text
        // with getTextContent. After a recognition error, the fragment built so far (possibly
        // empty) is returned instead of the method failing.
        CommonTree TEXTNODE14=null;
        DocumentFragment statement3 = null;

        DocumentFragment statement5 = null;

        DocumentFragment statement7 = null;

        DocumentFragment statement9 = null;

        DocumentFragment statement11 = null;

        DocumentFragment statement13 = null;

        DocumentFragment statement15 = null;

        DocumentFragment statement17 = null;

        DocumentFragment statement18 = null;

        DocumentFragment statement19 = null;

        DocumentFragment statement20 = null;

        DocumentFragment statement21 = null;


        // frag is the return value. tmp gathers the children of container nodes and replaces frag
        // only once their DOWN...UP span has been fully walked.
        DocumentFragment frag = dom.createDocumentFragment();
        DocumentFragment tmp = dom.createDocumentFragment();

        try
        {

            // One node of lookahead picks among 13 alternatives. Any other type falls into the
            // default case, whose NoViableAltException is caught at the end of this method.
            int alt6=14;
            switch ( input.LA(1) ) {
                case PARAGRAPHS:
                {
                    alt6=1;
                }
                break;
                case NON_FORMATTED_PARAGRAPH:
                {
                    alt6=2;
                }
                break;
                case HTML_BLOCK:
                {
                    alt6=3;
                }
                break;
                case LATEX_BLOCK:
                {
                    alt6=4;
                }
                break;
                case MATH_BLOCK:
                {
                    alt6=5;
                }
                break;
                case IMAGE_BLOCK:
                {
                    alt6=6;
                }
                break;
                case INCLUDE_BLOCK:
                {
                    alt6=7;
                }
                break;
                case FORMATTED_PARAGRAPH:
                {
                    alt6=8;
                }
                break;
                case BULLETED_LIST:
                {
                    alt6=9;
                }
                break;
                case NUMBERED_LIST:
                {
                    alt6=10;
                }
                break;
                case LIST_ITEM:
                {
                    alt6=11;
                }
                break;
                case TEXTNODE:
                {
                    alt6=12;
                }
                break;
                case CODE_BLOCK:
                {
                    alt6=13;
                }
                break;
                // The NoViableAltException thrown here is a RecognitionException, so it lands in
                // this method's own catch and statement returns the empty fragment.
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 4, 0, input);

                    throw nvae;
            }

            switch (alt6) {
                case 1 :
                {
                    // PARAGRAPHS is a container. With no DOWN after it, the node has no children,
                    // frag stays empty, and nothing more is consumed.
                    match(input,PARAGRAPHS,FOLLOW_PARAGRAPHS_in_statement105);


                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null);
                        loop1:
                        do {
                            int alt1=2;
                            int LA1_0 = input.LA(1);

                            // Continues the loop only while the next node can start a statement.
                            // This is the same set the top switch accepts, so an UP, or any other
                            // type, ends the child list.
                            if ( (LA1_0==CODE_BLOCK||(LA1_0>=FORMATTED_PARAGRAPH && LA1_0<=LIST_ITEM)||LA1_0==PARAGRAPHS||LA1_0==HTML_BLOCK||(LA1_0>=IMAGE_BLOCK && LA1_0<=LATEX_BLOCK)||LA1_0==INCLUDE_BLOCK||LA1_0==MATH_BLOCK) ) {
                                alt1=1;
                            }


                            switch (alt1) {
                                case 1 :
                                {
                                    pushFollow(FOLLOW_statement_in_statement110);
                                    statement3=statement();

                                    state._fsp--;

                                    // Appending a DocumentFragment moves its children into tmp and
                                    // leaves the child fragment empty. That is why each child's
                                    // nodes appear directly in tmp, with no fragment wrapped
                                    // inside another.
                                    tmp.appendChild(statement3);

                                }
                                break;

                                default :
                                    break loop1;
                            }
                        } while (true);

                        // The result holds the concatenated children. The UP that follows closes
                        // the DOWN matched above, so the stream sits just past this subtree.
                        frag = tmp;

                        match(input, Token.UP, null);
                    }

                }
                break;
                case 2 :
                {

                    match(input,NON_FORMATTED_PARAGRAPH,FOLLOW_NON_FORMATTED_PARAGRAPH_in_statement126);

                    // NON_FORMATTED_PARAGRAPH, like the block types below, always has exactly one
                    // child. A missing DOWN or a second child before UP raises a
                    // RecognitionException.
                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement131);
                    statement5=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // Empty text produces no paragraph at all. Otherwise a w:p with the
                    // text-paragraph property node gets its inline content from re-parsing the
                    // text after findUrl has processed it, with a single leading space prepended.
                    String urlText = statement5.getTextContent();
                    if(urlText.length()!=0) {
                        Element plainText = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_TAG_NAME);
                        plainText.appendChild(RichScriptUtils.createTextParagraphPropertyNode(dom));
                        plainText.appendChild(getBlockFragment(dom, " " + PublishParserUtils.findUrl(urlText)));
                        frag.appendChild(plainText);
                    }

                }
                break;
                case 3 :
                {

                    match(input,HTML_BLOCK,FOLLOW_HTML_BLOCK_in_statement142);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement148);
                    statement7=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // The HTML, LaTeX and include blocks follow one pattern: the child's text is
                    // wrapped in a literal pseudo-tag pair and handed to createTextParagraph with
                    // false as its last argument.
                    String t = statement7.getTextContent();
                    frag.appendChild(RichScriptUtils.createTextParagraph(dom, "<html>" + t + "</html>", false));
                }
                break;
                case 4 :
                {

                    match(input,LATEX_BLOCK,FOLLOW_LATEX_BLOCK_in_statement160);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement166);
                    statement9=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    String t = statement9.getTextContent();
                    frag.appendChild(RichScriptUtils.createTextParagraph(dom, "<latex>" + t + "</latex>", false));
                }
                break;
                case 5 :
                {

                    match(input,MATH_BLOCK,FOLLOW_MATH_BLOCK_in_statement178);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement184);
                    statement11=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // Builds one w:p for the whole math block. Text without "$$" becomes a single
                    // equation node; otherwise the text is split on each "$$" into segments that
                    // alternate between equation nodes and plain w:r/w:t runs.
                    Element p = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_TAG_NAME);
                    p.appendChild(RichScriptUtils.createTextParagraphPropertyNode(dom));
                    String mathText = statement11.getTextContent();

                    if(!mathText.contains("$$")) {
                        p.appendChild(RichScriptUtils.createEquationCustomXmlNode(dom, mathText, "true"));
                    } else {
                        boolean math = false;
                        int firstIndex = 0;
                        int lastIndex = 0;
                        //Deal with inline math case
                        String remainingText = mathText;
                        // The second clause gives one extra pass after the last "$$" has been
                        // consumed, so the trailing segment is emitted. Trace "x$$y$$z": pass 1
                        // gives equation "x", pass 2 gives run "y", and pass 3 enters through
                        // first == last == 1 and emits equation "z". Pass 4 then stops because
                        // first is -1.
                        while(remainingText.contains("$$") || lastIndex == firstIndex && firstIndex != -1) {
                            firstIndex = remainingText.indexOf("$$");
                            lastIndex = remainingText.lastIndexOf("$$");

                            String currentMathText = "";
                            if(firstIndex == -1) {
                                currentMathText = remainingText;
                            } else {
                                currentMathText = remainingText.substring(0, firstIndex);
                            }

                            // The flag flips on each segment, so the first segment (the text
                            // before the first "$$") always becomes an equation, and later
                            // segments alternate between a run and an equation.
                            if(math == false) {
                                math = true;
                                p.appendChild(RichScriptUtils.createEquationCustomXmlNode(dom, currentMathText, "true"));
                            } else {
                                math = false;
                                Element mathEl = dom.createElement("w:r");
                                Element e2 = dom.createElement("w:t");
                                e2.appendChild(dom.createTextNode(currentMathText));
                                mathEl.appendChild(e2);
                                p.appendChild(mathEl);
                            }

                            //Move past the processed "$$" marker
                            remainingText = firstIndex == -1 ? "" : remainingText.substring(firstIndex + 2);
                        }
                    }

                    // The paragraph is always appended, even when every segment was empty.
                    frag.appendChild(p);


                }
                break;
                case 6 :
                {

                    match(input,IMAGE_BLOCK,FOLLOW_IMAGE_BLOCK_in_statement195);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement199);
                    statement13=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // The child's text is taken as the image path. Resolving it is left to
                    // createImageNode, which also receives the shared image set and the parent
                    // directory from start.
                    String imagePath = statement13.getTextContent();
                    frag.appendChild(RichScriptUtils.createImageNode(dom, imagePath, fImageSet, fParentDir));
                }
                break;
                case 7 :
                {

                    match(input,INCLUDE_BLOCK,FOLLOW_INCLUDE_BLOCK_in_statement210);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement216);
                    statement15=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // The include block is wrapped in pseudo-tags in the same way as the HTML and
                    // LaTeX blocks above.
                    String t = statement15.getTextContent();
                    frag.appendChild(RichScriptUtils.createTextParagraph(dom, "<include>" + t + "</include>", false));
                }
                break;
                case 8 :
                {

                    match(input,FORMATTED_PARAGRAPH,FOLLOW_FORMATTED_PARAGRAPH_in_statement232);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement238);
                    statement17=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // FORMATTED_PARAGRAPH and CODE_BLOCK take the same path and differ only in the
                    // value passed to createSdt: PREFORMATTED_VALUE here, CODE_VALUE for
                    // CODE_BLOCK.
                    String code = statement17.getTextContent();
                    frag.appendChild(RichScriptUtils.createSdt(dom, RichScriptTags.PREFORMATTED_VALUE, code));
                }
                break;
                case 9 :
                {

                    match(input,BULLETED_LIST,FOLLOW_BULLETED_LIST_in_statement249);


                    // With no DOWN the list has no items and returns an empty fragment.
                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null);
                        loop2:
                        do {
                            int alt2=2;
                            int LA2_0 = input.LA(1);

                            if ( (LA2_0==CODE_BLOCK||(LA2_0>=FORMATTED_PARAGRAPH && LA2_0<=LIST_ITEM)||LA2_0==PARAGRAPHS||LA2_0==HTML_BLOCK||(LA2_0>=IMAGE_BLOCK && LA2_0<=LATEX_BLOCK)||LA2_0==INCLUDE_BLOCK||LA2_0==MATH_BLOCK) ) {
                                alt2=1;
                            }


                            switch (alt2) {
                                case 1 :
                                {
                                    pushFollow(FOLLOW_statement_in_statement254);
                                    statement18=statement();

                                    state._fsp--;


                                    //Add list style to first paragraph
                                    if(statement18.getChildNodes().getLength() != 0) {
                                        // Skipped when the item's fragment is empty, which is what
                                        // LIST_ITEM returns for empty text, so empty items get no
                                        // numbering element and add nothing.
                                        Element listFormat = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.NUMBER_PROPERTY_TAG);
                                        Element numIdNode = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.NUMBER_ID_TAG);
                                        numIdNode.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PROPERTY_TAG, RichScriptTags.BULLETED_LIST_VALUE);
                                        listFormat.appendChild(numIdNode);
                                        // Assumes the fragment's first node has a first child that
                                        // can take the w:numPr element. A LIST_ITEM result meets
                                        // this, since its w:p is built with w:pPr as its first
                                        // child; a first child with no children of its own would
                                        // throw here.
                                        statement18.getFirstChild().getFirstChild().appendChild(listFormat);
                                    }

                                    // The item, now carrying its numbering, moves into tmp. Only
                                    // the first node of each child fragment gets a numbering
                                    // element.
                                    tmp.appendChild(statement18);

                                }
                                break;

                                default :
                                    break loop2;
                            }
                        } while (true);

                        // The bulleted and numbered branches are identical apart from the numId
                        // value, BULLETED_LIST_VALUE here and NUMBERED_LIST_VALUE below.
                        frag = tmp;

                        match(input, Token.UP, null);
                    }

                }
                break;
                case 10 :
                {

                    match(input,NUMBERED_LIST,FOLLOW_NUMBERED_LIST_in_statement278);


                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null);
                        loop3:
                        do {
                            int alt3=2;
                            int LA3_0 = input.LA(1);

                            if ( (LA3_0==CODE_BLOCK||(LA3_0>=FORMATTED_PARAGRAPH && LA3_0<=LIST_ITEM)||LA3_0==PARAGRAPHS||LA3_0==HTML_BLOCK||(LA3_0>=IMAGE_BLOCK && LA3_0<=LATEX_BLOCK)||LA3_0==INCLUDE_BLOCK||LA3_0==MATH_BLOCK) ) {
                                alt3=1;
                            }


                            switch (alt3) {
                                case 1 :
                                {
                                    pushFollow(FOLLOW_statement_in_statement283);
                                    statement19=statement();

                                    state._fsp--;


                                    if (statement19.getChildNodes().getLength() != 0) {
                                        Element listFormat = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.NUMBER_PROPERTY_TAG);
                                        Element numIdNode = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.NUMBER_ID_TAG);
                                        numIdNode.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PROPERTY_TAG,
                                                RichScriptTags.NUMBERED_LIST_VALUE);
                                        listFormat.appendChild(numIdNode);
                                        // The same placement as in the bulleted branch: the
                                        // numbering goes into the first child of the fragment's
                                        // first node.
                                        statement19.getFirstChild().getFirstChild().appendChild(listFormat);
                                    }

                                    tmp.appendChild(statement19);

                                }
                                break;

                                default :
                                    break loop3;
                            }
                        } while (true);

                        frag = tmp;

                        match(input, Token.UP, null);
                    }

                }
                break;
                case 11 :
                {

                    match(input,LIST_ITEM,FOLLOW_LIST_ITEM_in_statement307);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement312);
                    statement20=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    String itemText = statement20.getTextContent();
                    // Empty item text yields an empty fragment, and the enclosing list branch then
                    // skips it.
                    if (itemText.length() != 0) {

                        // Builds w:p, then w:pPr, then w:pStyle with val=ListParagraph. The w:pPr
                        // is added first so that it is the w:p's first child, which is where the
                        // list branches append w:numPr.
                        Element item = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_TAG_NAME);
                        Element property = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_PROPERTY_TAG_NAME);
                        Element listFormat = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_STYLE_TAG_NAME);
                        listFormat.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PROPERTY_TAG, RichScriptTags.LIST_FORMAT_VALUE);
                        property.appendChild(listFormat);
                        item.appendChild(property);

                        // The inline content comes from re-parsing the findUrl-processed text with
                        // a single leading space prepended, as in the non-formatted paragraph
                        // case.
                        item.appendChild(getBlockFragment(dom, " " + PublishParserUtils.findUrl(itemText)));
                        frag.appendChild(item);
                    }

                }
                break;
                case 12 :
                {

                    // TEXTNODE is the only leaf alternative: no DOWN or UP is matched, and its
                    // token text is used directly.
                    TEXTNODE14=(CommonTree)match(input,TEXTNODE,FOLLOW_TEXTNODE_in_statement322);
                    String nodeText=(TEXTNODE14!=null?TEXTNODE14.getText():null);
                    // The text passes through encodeControlCharacters before it becomes a DOM text
                    // node. A null token text would also be passed to it.
                    frag.appendChild(dom.createTextNode(PublishParserUtils.encodeControlCharacters(nodeText)));

                }
                break;
                case 13 :
                {

                    match(input,CODE_BLOCK,FOLLOW_CODE_BLOCK_in_statement332);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_statement_in_statement338);
                    statement21=statement();

                    state._fsp--;


                    match(input, Token.UP, null);

                    // CODE_BLOCK takes the same path as FORMATTED_PARAGRAPH, but uses CODE_VALUE.
                    String code = statement21.getTextContent();
                    frag.appendChild(RichScriptUtils.createSdt(dom, RichScriptTags.CODE_VALUE, code));
                }
                break;

            }
        }
        catch (final RecognitionException e) {
            reportError(e);
            recover(input,e);
        }
        // Returned on both success and recovered error, so callers such as the container loops
        // always append a fragment, possibly an empty one.
        return frag;
    }
    // $ANTLR end "statement"


    public static final BitSet FOLLOW_statement_in_start78 = new BitSet(new long[]{0x0000000000000000L});
    /**
     * These follow sets are read by pushFollow and match during error recovery. The three sets for
     * statement calls inside loops share one value, and the single-child block calls share
     * another.
     */
    public static final BitSet FOLLOW_EOF_in_start81 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PARAGRAPHS_in_statement105 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement110 = new BitSet(new long[]{0x0000000002934FD8L});
    public static final BitSet FOLLOW_NON_FORMATTED_PARAGRAPH_in_statement126 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement131 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_HTML_BLOCK_in_statement142 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement148 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_LATEX_BLOCK_in_statement160 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement166 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_MATH_BLOCK_in_statement178 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement184 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_IMAGE_BLOCK_in_statement195 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement199 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_INCLUDE_BLOCK_in_statement210 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement216 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_FORMATTED_PARAGRAPH_in_statement232 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement238 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_BULLETED_LIST_in_statement249 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement254 = new BitSet(new long[]{0x0000000002934FD8L});
    public static final BitSet FOLLOW_NUMBERED_LIST_in_statement278 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement283 = new BitSet(new long[]{0x0000000002934FD8L});
    public static final BitSet FOLLOW_LIST_ITEM_in_statement307 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement312 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_TEXTNODE_in_statement322 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_CODE_BLOCK_in_statement332 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement338 = new BitSet(new long[]{0x0000000000000008L});

}
