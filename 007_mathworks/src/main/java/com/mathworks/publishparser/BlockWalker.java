/*
 * Walks an ANTLR tree of inline publishing markup and builds the matching W3C DOM nodes inside a
 * DocumentFragment. start stores the target Document in the dom field and then calls statement.
 * statement reads one node type and recurses into each child subtree. It then passes the children
 * through unchanged, wraps them in a b, i, tt, a or equation element, or turns a TEXTNODE leaf
 * into a text node. Every node is created from that one Document, so dom must be set before
 * statement runs, and recognition errors are reported and recovered inside each method rather than
 * thrown to the caller.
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

/**
 * As a TreeParser it sees each node's children bracketed by DOWN (type 2) and UP (type 3) marker
 * tokens, which is why the branches below match 2 after a parent token and 3 once its children are
 * consumed.
 */
public class BlockWalker extends TreeParser {
    /**
     * Indexed by token type, so each name sits at the position of the constant below with that
     * value (index 4 is PARAGRAPH, index 16 is INLINE_MATH_TEXT); the first four entries are the
     * runtime's reserved types.
     */
    public static final String[] tokenNames = new String[]{"<invalid>", "<EOR>", "<DOWN>", "<UP>", "PARAGRAPH", "PLAINTEXT", "BOLDTEXT", "ITALICTEXT", "MONOTEXT", "TEXTNODE", "SIMPLELINK", "NAMEDLINK", "NESTED_ITALIC", "NESTED_BOLD", "NESTED_MONO", "NESTED_INLINE_MATH_MARKUP", "INLINE_MATH_TEXT", "CLOSE_INLINE_MATH_MARKUP", "CLOSE_LINK_MARKUP", "BOLD_MARKUP", "ITAL_MARKUP", "MONO_MARKUP", "WHITESPACE", "WS", "LINK_MARKUP", "INLINE_MATH_MARKUP", "NEW_LINE", "CLOSE_MONO_MARKUP", "CLOSE_ITALIC_MARKUP", "CLOSE_BOLD_MARKUP", "NESTED_LINK_MARKUP", "CR", "LF", "NUMBER_CHAR", "ALPHABET", "DIGIT", "INSIGNIFICANT_CHAR"};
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
     * Owner of every node built here; statement dereferences it on its first line, so it must hold
     * a Document before statement runs, and start is the method in this class that assigns it.
     */
    Document dom;

    /**
     * Starts with a fresh RecognizerSharedState, so the follow stack and error flags begin empty.
     */
    public BlockWalker(TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }

    public BlockWalker(TreeNodeStream input, RecognizerSharedState state) {
        super(input, state);
    }

    public String[] getTokenNames() {
        return tokenNames;
    }

    /**
     * Returned to the runtime for use in error reporting.
     */
    public String getGrammarFileName() {
        return "BlockWalker.g";
    }

    /**
     * Entry point: the whole tree must reduce to one statement followed by EOF, and the returned
     * fragment belongs to the given Document.
     */
    public final DocumentFragment start(Document dom) throws RecognitionException {
        DocumentFragment result = null;
        this.dom = dom;

        try {
            // pushFollow records what may legally follow this call for error recovery, and
            // decrementing _fsp pops it again; the two must stay paired, or recovery would consult
            // the wrong set.
            pushFollow(FOLLOW_statement_in_start72);
            DocumentFragment statement1 = this.statement();
            --this.state._fsp;
            // Token type -1 is EOF, so nothing may remain after the single top-level statement; if
            // this match throws, result is still null, and the caller gets null rather than the
            // fragment statement built.
            this.match(this.input, -1, FOLLOW_EOF_in_start74);
            result = statement1;
        } catch (RecognitionException e) {
            this.reportError(e);
            this.recover(this.input, e);
        }

        return result;
    }

    /**
     * Recursive rule: each call consumes one node with its whole subtree and returns a fresh
     * fragment holding the DOM nodes for it.
     */
    public final DocumentFragment statement() throws RecognitionException {
        Object in_statement = null;
        Object ST_text1 = null;
        Object ST_text2 = null;
        Object ST_text3 = null;
        Object in_statement1 = null;
        // result gathers what this call returns; child receives each recursive result before its
        // nodes are moved into result.
        DocumentFragment result = this.dom.createDocumentFragment();
        DocumentFragment child = this.dom.createDocumentFragment();

        try {
            // The starting value is overwritten in every case that does not throw; lookahead types
            // map to alternatives, e.g. INLINE_MATH_TEXT (16) to 6 and TEXTNODE (9) to 9, while
            // types 12 to 15, 17 and above, and the marker types all reach NoViableAltException.
            byte alt7 = 9;
            switch(this.input.LA(1)) {
            case 4:
                alt7 = 1;
                break;
            case 5:
                alt7 = 2;
                break;
            case 6:
                alt7 = 3;
                break;
            case 7:
                alt7 = 4;
                break;
            case 8:
                alt7 = 5;
                break;
            case 9:
                alt7 = 9;
                break;
            case 10:
                alt7 = 7;
                break;
            case 11:
                alt7 = 8;
                break;
            case 16:
                alt7 = 6;
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 8, 0, this.input);
                throw nvae;
            }

            label849:
            switch(alt7) {
            case 1:
                this.match(this.input, 4, FOLLOW_PARAGRAPH_in_statement98);
                // Children are optional here: a PARAGRAPH with no DOWN marker yields an empty
                // fragment.
                if (this.input.LA(1) == 2) {
                    this.match(this.input, 2, null);

                    label778:
                    while(true) {
                        byte alt1 = 2;
                        int LA1_0 = this.input.LA(1);
                        // Keep reading while the next node can start a statement, i.e. type 4
                        // through 11 or 16; anything else, normally UP, ends the child list.
                        if (LA1_0 >= 4 && LA1_0 <= 11 || LA1_0 == 16) {
                            alt1 = 1;
                        }

                        switch(alt1) {
                        case 1:
                            this.pushFollow(FOLLOW_statement_in_statement103);
                            child = this.statement();
                            --this.state._fsp;
                            // Appending a DocumentFragment moves its children into result and
                            // leaves the fragment empty, so no node ends up in two places.
                            result.appendChild(child);
                            break;
                        default:
                            // Strip leading whitespace of the paragraph, dropping text nodes that become empty
                            while(true) {
                                if (result.getFirstChild() != null && "#text".equals(result.getFirstChild().getNodeName())) {
                                    // Only leading text nodes are touched: with children "  " and
                                    // " Hello", the first trims to empty and is removed, the
                                    // second becomes "Hello" and the loop stops; a leading element
                                    // stops it at once, and trailing whitespace is kept.
                                    String trimmedStr = result.getFirstChild().getNodeValue().replaceAll("^\\s+", "");
                                    if (trimmedStr.length() != 0) {
                                        result.getFirstChild().setNodeValue(trimmedStr);
                                        break label778;
                                    }

                                    result.removeChild(result.getFirstChild());
                                } else {
                                    break label778;
                                }
                            }
                        }
                    }

                    // Reached once the child list and the trimming are done, closing the PARAGRAPH
                    // subtree.
                    this.match(this.input, 3, null);
                }
                break;
            case 2:
                // PLAINTEXT adds no element of its own; its children are returned as they are.
                this.match(this.input, 5, FOLLOW_PLAINTEXT_in_statement119);
                if (this.input.LA(1) == 2) {
                    this.match(this.input, 2, null);

                    while(true) {
                        byte alt2 = 2;
                        int LA2_0 = this.input.LA(1);
                        if (LA2_0 >= 4 && LA2_0 <= 11 || LA2_0 == 16) {
                            alt2 = 1;
                        }

                        switch(alt2) {
                        case 1:
                            this.pushFollow(FOLLOW_statement_in_statement124);
                            child = this.statement();
                            --this.state._fsp;
                            result.appendChild(child);
                            break;
                        default:
                            this.match(this.input, 3, null);
                            break label849;
                        }
                    }
                }
                break;
            case 3:
                this.match(this.input, 6, FOLLOW_BOLDTEXT_in_statement140);
                if (this.input.LA(1) == 2) {
                    this.match(this.input, 2, null);

                    Element elt;
                    while(true) {
                        byte alt3 = 2;
                        int LA3_0 = this.input.LA(1);
                        if (LA3_0 >= 4 && LA3_0 <= 11 || LA3_0 == 16) {
                            alt3 = 1;
                        }

                        switch(alt3) {
                        case 1:
                            this.pushFollow(FOLLOW_statement_in_statement146);
                            child = this.statement();
                            --this.state._fsp;
                            result.appendChild(child);
                            break;
                        default:
                            // Appending the fragment moves every collected child into the new b
                            // element and leaves result empty, so result then holds only that
                            // element; the i and tt branches below work the same way.
                            elt = this.dom.createElement("b");
                            elt.appendChild(result);
                            result.appendChild(elt);
                            this.match(this.input, 3, null);
                            break label849;
                        }
                    }
                }
                break;
            case 4:
                this.match(this.input, 7, FOLLOW_ITALICTEXT_in_statement162);
                if (this.input.LA(1) == 2) {
                    this.match(this.input, 2, null);

                    Element elt;
                    while(true) {
                        byte alt4 = 2;
                        int LA4_0 = this.input.LA(1);
                        if (LA4_0 >= 4 && LA4_0 <= 11 || LA4_0 == 16) {
                            alt4 = 1;
                        }

                        switch(alt4) {
                        case 1:
                            this.pushFollow(FOLLOW_statement_in_statement169);
                            child = this.statement();
                            --this.state._fsp;
                            result.appendChild(child);
                            break;
                        default:
                            elt = this.dom.createElement("i");
                            elt.appendChild(result);
                            result.appendChild(elt);
                            this.match(this.input, 3, null);
                            break label849;
                        }
                    }
                }
                break;
            case 5:
                this.match(this.input, 8, FOLLOW_MONOTEXT_in_statement185);
                if (this.input.LA(1) == 2) {
                    this.match(this.input, 2, null);

                    Element elt;
                    while(true) {
                        byte alt5 = 2;
                        int LA5_0 = this.input.LA(1);
                        if (LA5_0 >= 4 && LA5_0 <= 11 || LA5_0 == 16) {
                            alt5 = 1;
                        }

                        switch(alt5) {
                        case 1:
                            this.pushFollow(FOLLOW_statement_in_statement191);
                            child = this.statement();
                            --this.state._fsp;
                            result.appendChild(child);
                            break;
                        default:
                            elt = this.dom.createElement("tt");
                            elt.appendChild(result);
                            result.appendChild(elt);
                            this.match(this.input, 3, null);
                            break label849;
                        }
                    }
                }
                break;
            case 6: {
                // Unlike the other parents, INLINE_MATH_TEXT must have children, exactly one
                // TEXTNODE whose raw text skips the statement rule and its unescaping; text x^2
                // becomes an equation element holding $x^2$.
                this.match(this.input, 16, FOLLOW_INLINE_MATH_TEXT_in_statement207);
                this.match(this.input, 2, null);
                ST_text1 = (Tree)this.match(this.input, 9, FOLLOW_TEXTNODE_in_statement209);
                Element elt = this.dom.createElement("equation");
                String textInsideMath = ST_text1 != null ? ((Tree)ST_text1).getText() : null;
                elt.appendChild(this.dom.createTextNode("$" + textInsideMath + "$"));
                result.appendChild(elt);
                this.match(this.input, 3, null);
                break;
            }
            case 7:
                this.match(this.input, 10, FOLLOW_SIMPLELINK_in_statement222);
                if (this.input.LA(1) == 2) {
                    this.match(this.input, 2, null);

                    Element elt;
                    while(true) {
                        byte alt6 = 2;
                        int LA6_0 = this.input.LA(1);
                        if (LA6_0 >= 4 && LA6_0 <= 11 || LA6_0 == 16) {
                            alt6 = 1;
                        }

                        switch(alt6) {
                        case 1:
                            this.pushFollow(FOLLOW_statement_in_statement227);
                            child = this.statement();
                            --this.state._fsp;
                            result.appendChild(child);
                            break;
                        default:
                            elt = this.dom.createElement("a");
                            // href is read before the children move, from the joined text of all
                            // of them, so the text doubles as target and label: children "ab" and
                            // "c" give href "abc" and the same text inside the a element.
                            elt.setAttribute("href", result.getTextContent());
                            elt.appendChild(result);
                            result.appendChild(elt);
                            this.match(this.input, 3, null);
                            break label849;
                        }
                    }
                }
                break;
            case 8:
                this.match(this.input, 11, FOLLOW_NAMEDLINK_in_statement243);
                // NAMEDLINK always has children, and its first child statement is the target; it
                // is kept in child, apart from result, so its nodes never appear inside the link.
                this.match(this.input, 2, null);
                this.pushFollow(FOLLOW_statement_in_statement249);
                child = this.statement();
                --this.state._fsp;

                while(true) {
                    byte alt8 = 2;
                    int LA8_0 = this.input.LA(1);
                    if (LA8_0 >= 4 && LA8_0 <= 11 || LA8_0 == 16) {
                        alt8 = 1;
                    }

                    switch(alt8) {
                    case 1:
                        this.pushFollow(FOLLOW_statement_in_statement254);
                        // Every later child statement forms the link's visible content.
                        in_statement1 = this.statement();
                        --this.state._fsp;
                        result.appendChild((DocumentFragment)in_statement1);
                        break;
                    default:
                        Element elt = this.dom.createElement("a");
                        String attrName = "href";
                        String attrValue = child.getTextContent();
                        // Only the first collected node is trimmed, and only when it has a node
                        // value (a text node does, an element returns null), so " Click here "
                        // becomes "Click here" while a leading b element is left as it is.
                        if (result.getFirstChild() != null && result.getFirstChild().getNodeValue() != null) {
                            String link_text = result.getFirstChild().getNodeValue().trim();
                            result.getFirstChild().setNodeValue(link_text);
                        }
                        elt.setAttribute(attrName, attrValue);
                        elt.appendChild(result);
                        result.appendChild(elt);
                        this.match(this.input, 3, null);
                        // The loop can only be left through this labelled break, so case 8 never
                        // falls through into case 9.
                        break label849;
                    }
                }
            case 9:
                // TEXTNODE is a leaf with no DOWN or UP pair; HTML entities are decoded first, so
                // "&lt;b&gt;" becomes the literal text "<b>", and that string then passes through
                // PublishParserUtils.findSpecialSymbols before becoming a text node.
                ST_text2 = (Tree)this.match(this.input, 9, FOLLOW_TEXTNODE_in_statement269);
                String unescapedStr = StringEscapeUtils.unescapeHtml((ST_text2 != null ? ((Tree)ST_text2).getText() : null));
                result.appendChild(this.dom.createTextNode(PublishParserUtils.findSpecialSymbols(unescapedStr)));
            }
        } catch (RecognitionException e) {
            // After reporting and recovery, the partly built fragment is still returned, so an
            // enclosing call may receive an incomplete or empty fragment instead of an exception.
            this.reportError(e);
            this.recover(this.input, e);
        }

        return result;
    }

    /**
     * Follow sets as bit masks over token types: 0L is empty, 2L sets bit 1 (EOR), 4L bit 2 (DOWN)
     * and 8L bit 3 (UP); 69624 = 65536 + 4088 sets bit 16 and bits 3 to 11, that is UP plus every
     * type that can start a statement.
     */
    public static final BitSet FOLLOW_statement_in_start72 = new BitSet(new long[]{0L});
    public static final BitSet FOLLOW_EOF_in_start74 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_PARAGRAPH_in_statement98 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement103 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_PLAINTEXT_in_statement119 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement124 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_BOLDTEXT_in_statement140 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement146 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_ITALICTEXT_in_statement162 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement169 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_MONOTEXT_in_statement185 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement191 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_INLINE_MATH_TEXT_in_statement207 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_TEXTNODE_in_statement209 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_SIMPLELINK_in_statement222 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement227 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_NAMEDLINK_in_statement243 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_statement_in_statement249 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_statement_in_statement254 = new BitSet(new long[]{69624L});
    public static final BitSet FOLLOW_TEXTNODE_in_statement269 = new BitSet(new long[]{2L});
}
