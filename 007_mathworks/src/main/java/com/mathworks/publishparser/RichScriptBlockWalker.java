/*
 * Walks an ANTLR tree of rich-text markup nodes and builds w:-prefixed XML elements (w:r runs, w:t
 * text, w:hyperlink and equation nodes), collected in a DocumentFragment of a caller-supplied
 * Document. start stores that Document and walks one statement through to EOF. statement recurses
 * over each node's children between the DOWN and UP markers, gathers their output, then wraps,
 * formats or trims it according to the node type. Bold, italic and monospace nodes raise instance
 * flags while their children are walked, and each TEXTNODE run created in that span gets matching
 * w:rPr entries. Recognition errors are reported and recovered from, and the output built so far
 * is returned.
 */
package com.mathworks.publishparser;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tree walker whose only entry point is start; statement is public but depends on dom, which only
 * start assigns.
 */
public class RichScriptBlockWalker extends TreeParser {
    /**
     * Each token type is the index of its name here, so type 2 is <DOWN> and type 3 is <UP>;
     * statement matches these raw values to step into and out of a node's children.
     */
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "PARAGRAPH", "PLAINTEXT", "BOLDTEXT", "ITALICTEXT", "MONOTEXT", "TEXTNODE", "SIMPLELINK", "NAMEDLINK", "NESTED_ITALIC", "NESTED_BOLD", "NESTED_MONO", "NESTED_INLINE_MATH_MARKUP", "INLINE_MATH_TEXT", "CLOSE_INLINE_MATH_MARKUP", "CLOSE_LINK_MARKUP", "BOLD_MARKUP", "ITAL_MARKUP", "MONO_MARKUP", "WHITESPACE", "WS", "LINK_MARKUP", "INLINE_MATH_MARKUP", "NEW_LINE", "CLOSE_MONO_MARKUP", "CLOSE_ITALIC_MARKUP", "CLOSE_BOLD_MARKUP", "NESTED_LINK_MARKUP", "CR", "LF", "NUMBER_CHAR", "ALPHABET", "DIGIT", "INSIGNIFICANT_CHAR" };
    public static final int EOF = -1;
    public static final int PARAGRAPH = 4;
    public static final int PLAINTEXT = 5;
    public static final int BOLDTEXT = 6;
    public static final int ITALICTEXT = 7;
    public static final int MONOTEXT = 8;
    public static final int TEXTNODE = 9;
    public static final int SIMPLELINK = 10;
    public static final int NAMEDLINK = 11;
    public static final int NESTED_ITALIC = 12;
    public static final int NESTED_BOLD = 13;
    public static final int NESTED_MONO = 14;
    public static final int NESTED_INLINE_MATH_MARKUP = 15;
    public static final int INLINE_MATH_TEXT = 16;
    public static final int CLOSE_INLINE_MATH_MARKUP = 17;
    public static final int CLOSE_LINK_MARKUP = 18;
    public static final int BOLD_MARKUP = 19;
    public static final int ITAL_MARKUP = 20;
    public static final int MONO_MARKUP = 21;
    public static final int WHITESPACE = 22;
    public static final int WS = 23;
    public static final int LINK_MARKUP = 24;
    public static final int INLINE_MATH_MARKUP = 25;
    public static final int NEW_LINE = 26;
    public static final int CLOSE_MONO_MARKUP = 27;
    public static final int CLOSE_ITALIC_MARKUP = 28;
    public static final int CLOSE_BOLD_MARKUP = 29;
    public static final int NESTED_LINK_MARKUP = 30;
    public static final int CR = 31;
    public static final int LF = 32;
    public static final int NUMBER_CHAR = 33;
    public static final int ALPHABET = 34;
    public static final int DIGIT = 35;
    public static final int INSIGNIFICANT_CHAR = 36;
    /**
     * Target document for every node statement creates; set by start and kept for later calls on
     * the same walker.
     */
    Document dom;

    /**
     * Uses a fresh shared recognizer state, so error flags and the follow stack start empty.
     */
    public RichScriptBlockWalker(final TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }
    
    public RichScriptBlockWalker(final TreeNodeStream input, final RecognizerSharedState state) {
        super(input, state);
    }
    
    public String[] getTokenNames() {
        return RichScriptBlockWalker.tokenNames;
    }
    
    public String getGrammarFileName() {
        return "RichScriptBlockWalker.g";
    }
    
    /**
     * Formatting context shared across the recursion: set when a BOLDTEXT, ITALICTEXT or MONOTEXT
     * node is entered and cleared after its children, so TEXTNODE runs nested at any depth inside
     * it pick up the formatting.
     */
    boolean inBoldMarkup = false;
    boolean inItalicMarkup = false;
    boolean inMonospaceMarkup = false;    
    
    /**
     * Returns the fragment built for the single top-level statement, or null if a recognition
     * error escapes the walk, because statement1 is assigned only after EOF matches.
     */
    public final DocumentFragment start(final Document dom) throws RecognitionException {
        DocumentFragment statement1 = null;
        this.dom = dom;
        try {
            // The follow set is pushed before the nested call and popped right after it, so error
            // recovery inside statement knows what may follow; skipping the pop would leave the
            // follow stack unbalanced.
            this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_start72);
            final DocumentFragment statement2 = this.statement();
            this.state._fsp--;
            // Type -1 is EOF, so any node left after the first statement is treated as an error.
            this.match(this.input, -1, RichScriptBlockWalker.FOLLOW_EOF_in_start74);
            statement1 = statement2;
        }
        catch (RecognitionException ex) {
            // After reporting, recover moves the input forward so the walker can continue; the
            // return value stays null.
            this.reportError(ex);
            this.recover(this.input, ex);
        }
        return statement1;
    }
    
    /**
     * Consumes one node and its subtree and returns its output; children are walked recursively
     * into currentWordList, and documentFragment is what gets returned, either holding that list's
     * nodes or, for PARAGRAPH, being that list itself.
     */
    public final DocumentFragment statement() throws RecognitionException {
        DocumentFragment documentFragment = dom.createDocumentFragment();
        DocumentFragment currentWordList = dom.createDocumentFragment();
        try {
            // The starting value is always overwritten, because any lookahead not in the switch
            // throws before n is used.
            int n = 9;
            switch (input.LA(1)) {
                case PARAGRAPH: {
                    n = 1;
                    break;
                }
                case PLAINTEXT: {
                    n = 2;
                    break;
                }
                case BOLDTEXT: {
                    n = 3;
                    break;
                }
                case ITALICTEXT: {
                    n = 4;
                    break;
                }
                case MONOTEXT: {
                    n = 5;
                    break;
                }
                case TEXTNODE: {
                    n = 9;
                    break;
                }
                case INLINE_MATH_TEXT: {
                    n = 6;
                    break;
                }
                case SIMPLELINK: {
                    n = 7;
                    break;
                }
                case NAMEDLINK: {
                    n = 8;
                    break;
                }
                default: {
                    // Any other token here, including UP, is a recognition error that the catch
                    // below reports and recovers from.
                    final NoViableAltException ex = new NoViableAltException("", 8, 0, this.input);
                    throw ex;
                }
            }
            switch (n) {
                case 1: {
                    this.match(this.input, 4, RichScriptBlockWalker.FOLLOW_PARAGRAPH_in_statement98);
                    // A node with no children has no DOWN marker, so its body is skipped; a
                    // childless PARAGRAPH then returns the empty fragment created above.
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int n2 = 2;
                            final int la = this.input.LA(1);
                            // Types 4 to 11 and 16 are PARAGRAPH through NAMEDLINK plus
                            // INLINE_MATH_TEXT, exactly the cases statement accepts; anything
                            // else, normally UP, ends the child loop.
                            if ((la >= 4 && la <= 11) || la == 16) {
                                n2 = 1;
                            }
                            switch (n2) {
                                case 1: {
                                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement103);
                                    final DocumentFragment statement = this.statement();
                                    this.state._fsp--;
                                    currentWordList.appendChild(statement);
                                    continue;
                                }
                                default: {
                                    // Strip leading whitespace of the paragraph, dropping runs that become empty
                                    while (currentWordList.getFirstChild() != null && currentWordList.getFirstChild().getFirstChild() != null && currentWordList.getFirstChild().getFirstChild().getNodeName().equals("w:t")) {
                                        // The chain is run, its first child and that child's text,
                                        // so the loop only trims runs whose first child is w:t; a
                                        // formatted run starts with w:rPr and stops trimming.
                                        // Example: runs "  " and "  Hello" give the first removed
                                        // and the second set to "Hello".
                                        final String replaceAll = currentWordList.getFirstChild().getFirstChild().getFirstChild().getNodeValue().replaceAll("^\\s+", "");
                                        if (replaceAll.length() == 0) {
                                        	currentWordList.removeChild(currentWordList.getFirstChild()); 
                                        }
                                        else {
                                        	currentWordList.getFirstChild().getFirstChild().getFirstChild().setNodeValue(replaceAll);
                                        	break;
                                        }
                                    }
                                    // The paragraph returns the word list itself rather than a
                                    // copy, so the trimmed runs are the output.
                                    documentFragment = currentWordList;
                                    
                                    // Matches UP, closing the PARAGRAPH children.
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    this.match(this.input, 5, RichScriptBlockWalker.FOLLOW_PLAINTEXT_in_statement119);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int n3 = 2;
                            final int la2 = this.input.LA(1);
                            if ((la2 >= 4 && la2 <= 11) || la2 == 16) {
                                n3 = 1;
                            }
                            switch (n3) {
                                case 1: {
                                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement125);
                                    final DocumentFragment statement2 = this.statement();
                                    this.state._fsp--;
                                    currentWordList.appendChild(statement2);
                                    continue;
                                }
                                default: {
                                    // Appending a DocumentFragment moves its children into
                                    // documentFragment and leaves currentWordList empty; plain
                                    // text adds no wrapper of its own.
                                    documentFragment.appendChild(currentWordList);
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    this.match(this.input, 6, RichScriptBlockWalker.FOLLOW_BOLDTEXT_in_statement145);
                    // Set before the children are walked, so TEXTNODE runs inside get w:b; cleared
                    // below once UP has been matched.
                    inBoldMarkup = true;
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int n4 = 2;
                            final int la3 = this.input.LA(1);
                            if ((la3 >= 4 && la3 <= 11) || la3 == 16) {
                                n4 = 1;
                            }
                            switch (n4) {
                                case 1: {
                                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement152);
                                    final DocumentFragment statement3 = this.statement();
                                    this.state._fsp--;
                                    currentWordList.appendChild(statement3);
                                    continue;
                                }
                                default: {
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Cleared whether or not the node had children, so text after this node is no
                    // longer bold.
                    inBoldMarkup = false;
                    documentFragment.appendChild(currentWordList);
                    break;
                }
                case 4: {
                    this.match(this.input, 7, RichScriptBlockWalker.FOLLOW_ITALICTEXT_in_statement167);
                    // Same scheme as bold: raised for the children, which get w:i.
                    inItalicMarkup = true;
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int n5 = 2;
                            final int la4 = this.input.LA(1);
                            if ((la4 >= 4 && la4 <= 11) || la4 == 16) {
                                n5 = 1;
                            }
                            switch (n5) {
                                case 1: {
                                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement175);
                                    final DocumentFragment statement4 = this.statement();
                                    this.state._fsp--;
                                    currentWordList.appendChild(statement4);
                                    continue;
                                }
                                default: {
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    inItalicMarkup = false;
                    documentFragment.appendChild(currentWordList);
                    break;
                }
                case 5: {
                    this.match(this.input, 8, RichScriptBlockWalker.FOLLOW_MONOTEXT_in_statement191);
                    // Same scheme again: child runs get a w:rFonts entry with a monospace w:cs
                    // attribute.
                    inMonospaceMarkup = true;
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int n6 = 2;
                            final int la5 = this.input.LA(1);
                            if ((la5 >= 4 && la5 <= 11) || la5 == 16) {
                                n6 = 1;
                            }
                            switch (n6) {
                                case 1: {
                                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement200);
                                    final DocumentFragment statement5 = this.statement();
                                    this.state._fsp--;
                                    currentWordList.appendChild(statement5);
                                    continue;
                                }
                                default: {
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    inMonospaceMarkup = false;
                    documentFragment.appendChild(currentWordList);
                    break;
                }
                case 6: {
                    this.match(this.input, 16, RichScriptBlockWalker.FOLLOW_INLINE_MATH_TEXT_in_statement216);
                    // Unlike the other cases, math text must have children: DOWN and one TEXTNODE
                    // are matched unconditionally.
                    this.match(this.input, 2, null);
                    final Tree tree = (Tree)this.match(this.input, 9, RichScriptBlockWalker.FOLLOW_TEXTNODE_in_statement218);
                    // The raw token text is handed to RichScriptUtils unchanged, with none of the
                    // whitespace or symbol processing that ordinary TEXTNODE text receives.
                    documentFragment.appendChild(RichScriptUtils.createEquationCustomXmlNode(dom, (tree != null) ? tree.getText() : null, "false"));
                    this.match(this.input, 3, null);
                    break;
                }
                case 7: {
                    this.match(this.input, 10, RichScriptBlockWalker.FOLLOW_SIMPLELINK_in_statement231);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, null);
                        while (true) {
                            int n7 = 2;
                            final int la6 = this.input.LA(1);
                            if ((la6 >= 4 && la6 <= 11) || la6 == 16) {
                                n7 = 1;
                            }
                            switch (n7) {
                                case 1: {
                                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement236);
                                    final DocumentFragment statement6 = this.statement();
                                    this.state._fsp--;
                                    currentWordList.appendChild(statement6);
                                    continue;
                                }
                                default: {
                                	// The location is the concatenated text of all child runs, so
                                	// a simple link's target and its visible label are the same
                                	// text; a SIMPLELINK without children produces no hyperlink at
                                	// all.
                                	Element documentFragmentNode = dom.createElement("w:hyperlink");
                                	documentFragmentNode.setAttribute("w:docLocation", currentWordList.getTextContent());
                                	documentFragmentNode.appendChild(currentWordList);
                                    documentFragment.appendChild(documentFragmentNode);
                                    this.match(this.input, 3, null);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    this.match(this.input, 11, RichScriptBlockWalker.FOLLOW_NAMEDLINK_in_statement252);
                    // A named link must have at least one child; its first statement is matched
                    // without the DOWN check the other cases use.
                    this.match(this.input, 2, null);
                    this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement258);
                    final DocumentFragment statement7 = this.statement();
                    this.state._fsp--;
                    while (true) {
                        int n8 = 2;
                        final int la7 = this.input.LA(1);
                        if ((la7 >= 4 && la7 <= 11) || la7 == 16) {
                            n8 = 1;
                        }
                        switch (n8) {
                            case 1: {
                                this.pushFollow(RichScriptBlockWalker.FOLLOW_statement_in_statement263);
                                final DocumentFragment statement8 = this.statement();
                                this.state._fsp--;
                                currentWordList.appendChild(statement8);
                                continue;
                            }
                            default: {
                                // The first child is the link target, the remaining children are the link label
                                Element documentFragmentNode = dom.createElement("w:hyperlink");
                                // The first child's fragment only supplies the location text and
                                // is never appended, so the target does not appear in the label.
                                documentFragmentNode.setAttribute("w:docLocation", statement7.getTextContent());
                                if (currentWordList.getFirstChild() != null) {
                                    // For an unformatted run the chain reaches the w:t text
                                    // directly. For a formatted run the first child is w:rPr,
                                    // whose first child is an element such as w:b, so the code
                                    // steps to the sibling w:t and takes its text instead.
                                    Node node = currentWordList.getFirstChild().getFirstChild().getFirstChild();
                                    if (node.getNodeName() != "#text") { 
                                    	node = currentWordList.getFirstChild().getFirstChild().getNextSibling().getFirstChild();
                                    }
                                    // Leading whitespace left between the target and the label is
                                    // removed, for example " Click here" becomes "Click here".
                                    String replaceAll = node.getNodeValue().replaceAll("^\\s+", "");
                                    if (replaceAll.length() != 0) {
                                    	node.setNodeValue(replaceAll);
                                    } 
                                    else {
                                    	// A label run that was whitespace only is dropped entirely
                                    	// rather than kept as an empty run.
                                    	currentWordList.removeChild(currentWordList.getFirstChild());
                                    }
                                }

                                documentFragmentNode.appendChild(currentWordList);
                                documentFragment.appendChild(documentFragmentNode);
                                this.match(this.input, 3, null);
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 9: {
                    // Leaf case: a TEXTNODE becomes one w:r holding optional w:rPr formatting and
                    // a w:t with the processed text.
                    final Tree tree = (Tree)this.match(this.input, 9, RichScriptBlockWalker.FOLLOW_TEXTNODE_in_statement278);
                    Element runFragmentNode = dom.createElement("w:r");
                	// w:rPr is created only when at least one flag is set; the paragraph trimming
                	// and named-link label code rely on this to find w:t as the run's first child.
                	if((inBoldMarkup)||(inItalicMarkup)||(inMonospaceMarkup)) {
                		Element runPropertiesFragmentNode = dom.createElement("w:rPr");
                		runFragmentNode.appendChild(runPropertiesFragmentNode);
                		
                		// Flags are independent, so text inside both bold and italic gets both w:b
                		// and w:i under one w:rPr.
                		if(inBoldMarkup){
                			runPropertiesFragmentNode.appendChild(dom.createElement("w:b"));
                		}
                		if(inItalicMarkup){
                			runPropertiesFragmentNode.appendChild(dom.createElement("w:i"));
                		}                		
                		if(inMonospaceMarkup) {
                			Element monoFragmentNode = dom.createElement("w:rFonts");
                			monoFragmentNode.setAttribute("w:cs", "monospace");
                            runPropertiesFragmentNode.appendChild(monoFragmentNode);
                		}
                	}
                    Element textFragmentNode = dom.createElement("w:t");
                    // Each whitespace run, including newlines, first collapses to one space, so
                    // "a\n\tb" becomes "a b"; then special-symbol handling, HTML entity unescaping
                    // (for example "&amp;" to "&") and control-character encoding follow in that
                    // order.
                    String data = PublishParserUtils.encodeControlCharacters(StringEscapeUtils.unescapeHtml(PublishParserUtils.findSpecialSymbols(((tree != null) ? tree.getText() : null).replaceAll("(\\s+)"," "))));
                    textFragmentNode.appendChild(dom.createTextNode(data));
                    runFragmentNode.appendChild(textFragmentNode);
                    documentFragment.appendChild(runFragmentNode);
                    break;
                }
            }
        }
        catch (RecognitionException ex2) {
            this.reportError(ex2);
            this.recover(this.input, ex2);
        }
        return documentFragment;
    }
    
    /**
     * Follow sets passed to match and pushFollow so ANTLR error recovery knows which tokens may
     * come next at each point; they do not affect output when the input matches.
     */
    public static final BitSet FOLLOW_statement_in_start72;
    public static final BitSet FOLLOW_EOF_in_start74;
    public static final BitSet FOLLOW_PARAGRAPH_in_statement98;
    public static final BitSet FOLLOW_statement_in_statement103;
    public static final BitSet FOLLOW_PLAINTEXT_in_statement119;
    public static final BitSet FOLLOW_statement_in_statement125;
    public static final BitSet FOLLOW_BOLDTEXT_in_statement145;
    public static final BitSet FOLLOW_statement_in_statement152;
    public static final BitSet FOLLOW_ITALICTEXT_in_statement167;
    public static final BitSet FOLLOW_statement_in_statement175;
    public static final BitSet FOLLOW_MONOTEXT_in_statement191;
    public static final BitSet FOLLOW_statement_in_statement200;
    public static final BitSet FOLLOW_INLINE_MATH_TEXT_in_statement216;
    public static final BitSet FOLLOW_TEXTNODE_in_statement218;
    public static final BitSet FOLLOW_SIMPLELINK_in_statement231;
    public static final BitSet FOLLOW_statement_in_statement236;
    public static final BitSet FOLLOW_NAMEDLINK_in_statement252;
    public static final BitSet FOLLOW_statement_in_statement258;
    public static final BitSet FOLLOW_statement_in_statement263;
    public static final BitSet FOLLOW_TEXTNODE_in_statement278;
    
    static {
        // Each set is filled once when the class loads, before any walker instance can use it.
        FOLLOW_statement_in_start72 = new BitSet(new long[] { 0L });
        FOLLOW_EOF_in_start74 = new BitSet(new long[] { 2L });
        FOLLOW_PARAGRAPH_in_statement98 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement103 = new BitSet(new long[] { 69624L });
        FOLLOW_PLAINTEXT_in_statement119 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement125 = new BitSet(new long[] { 69624L });
        FOLLOW_BOLDTEXT_in_statement145 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement152 = new BitSet(new long[] { 69624L });
        FOLLOW_ITALICTEXT_in_statement167 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement175 = new BitSet(new long[] { 69624L });
        FOLLOW_MONOTEXT_in_statement191 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement200 = new BitSet(new long[] { 69624L });
        FOLLOW_INLINE_MATH_TEXT_in_statement216 = new BitSet(new long[] { 4L });
        FOLLOW_TEXTNODE_in_statement218 = new BitSet(new long[] { 8L });
        FOLLOW_SIMPLELINK_in_statement231 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement236 = new BitSet(new long[] { 69624L });
        FOLLOW_NAMEDLINK_in_statement252 = new BitSet(new long[] { 4L });
        FOLLOW_statement_in_statement258 = new BitSet(new long[] { 69624L });
        FOLLOW_statement_in_statement263 = new BitSet(new long[] { 69624L });
        FOLLOW_TEXTNODE_in_statement278 = new BitSet(new long[] { 2L });
    }
}
