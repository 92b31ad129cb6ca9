/*
 * Walks a tree of cell-document nodes and builds a DOM DocumentFragment from it, with the document
 * and two counters taken from start. start stores the document and counters in fields, then runs
 * the recursive statement rule over the whole tree, which must be followed by EOF. statement turns
 * each CODEINPUT into mcode, mcode-xmlized and mcode-count elements, and each TITLE and
 * DESCRIPTION into steptitle and text elements. Title text goes through getBlockFragment and
 * description text through getParagraphFragment, each running its own lexer, parser and walker.
 * Each SUBCELL becomes a numbered cell element, and cellNumber and codeCount keep climbing across
 * the recursive calls of one walk.
 */
package com.mathworks.publishparser;

import com.mathworks.widgets.CodeAsXML;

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
import org.w3c.dom.Node;

public class CellWalker extends TreeParser {
    /**
     * Indexed by token type, so each name sits at the index equal to its constant below, such as
     * PERCENT at 4 and TEXTNODE at 18.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "PERCENT", "TRIPLEPERCENT", "WS", "CR", "LF", "NEW_LINE", "DOUBLEPERCENT", "ANYTHING", "CELLDOCUMENT", "CELL", "SUBCELL", "TITLE", "DESCRIPTION", "CODEINPUT", "TEXTNODE"
    };
    public static final int EOF=-1;
    public static final int PERCENT=4;
    public static final int TRIPLEPERCENT=5;
    public static final int WS=6;
    public static final int CR=7;
    public static final int LF=8;
    public static final int NEW_LINE=9;
    public static final int DOUBLEPERCENT=10;
    public static final int ANYTHING=11;
    public static final int CELLDOCUMENT=12;
    public static final int CELL=13;
    public static final int SUBCELL=14;
    public static final int TITLE=15;
    public static final int DESCRIPTION=16;
    public static final int CODEINPUT=17;
    public static final int TEXTNODE=18;


        /**
         * Builds the walker with a fresh RecognizerSharedState, so no follow stack or error state
         * is shared with another recognizer.
         */
        public CellWalker(TreeNodeStream input) {
            this(input, new RecognizerSharedState());
        }
        public CellWalker(TreeNodeStream input, RecognizerSharedState state) {
            super(input, state);
             
        }
        

    public String[] getTokenNames() { return CellWalker.tokenNames; }
    public String getGrammarFileName() { return "CellWalker.g"; }


    /**
     * Set only by start; statement builds every node with it, so statement must not run before
     * start.
     */
    Document dom;
    /**
     * Running counters that statement bumps before writing them out; they stay in these
     * package-visible fields after start returns.
     */
    int cellNumber,codeCount;

    /**
     * Parses the text to a tree with ParagraphParser.start, then walks it with ParagraphWalker
     * into nodes owned by doc.
     */
    public static DocumentFragment getParagraphFragment(Document doc, String s) {
        /* parse a paragraph and return a document fragment */
        DocumentFragment docFrag = doc.createDocumentFragment();
        try {
               // A CR LF pair is always added to the end of the input, so even text that lacks a
               // final line break ends with one.
               ParagraphLexer lex = new ParagraphLexer(new org.antlr.runtime.ANTLRStringStream(s+"\r\n"));
               CommonTokenStream tokens = new CommonTokenStream(lex);
               ParagraphParser parser = new ParagraphParser(tokens);
               // Token stream, parser and tree must come in this order, because the walker reads
               // the tree that the parser's start rule returns.
               ParagraphParser.start_return r = parser.start();
               CommonTree ct = (CommonTree)r.getTree();
               CommonTreeNodeStream nodes = new CommonTreeNodeStream(ct);
               ParagraphWalker walker = new ParagraphWalker(nodes);
               return walker.start(doc);
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        // Reached only when some step threw, since every exception and error is swallowed; the
        // caller then gets an empty fragment instead of a failure.
        return docFrag;
    }

    /**
     * Like getParagraphFragment, but it passes the text through PublishParserUtils.findUrl first
     * and parses with the paragraph_contents rule of BlockParser.
     */
    public static DocumentFragment getBlockFragment(Document doc, String s) {
        /* parse a block and return a document fragment */
        DocumentFragment docFrag = doc.createDocumentFragment();
        try {
               BlockLexer lex = new BlockLexer(new org.antlr.runtime.ANTLRStringStream(PublishParserUtils.findUrl(s)));
               CommonTokenStream tokens = new CommonTokenStream(lex);
               BlockParser parser = new BlockParser(tokens);
               // paragraph_contents is the parser entry rule here, not start, so the tree handed
               // to BlockWalker is rooted at that rule's result.
               BlockParser.paragraph_contents_return r = parser.paragraph_contents();
               CommonTree ct = (CommonTree)r.getTree();
               CommonTreeNodeStream nodes = new CommonTreeNodeStream(ct);
               BlockWalker walker = new BlockWalker(nodes);
               return walker.start(doc);
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        // Any failure in lexing, parsing or walking lands here and yields the empty fragment made
        // above.
        return docFrag;
    }

    /**
     * Only the first and last pattern can act anywhere but the start of the input, since ^ is not
     * in multiline mode. Example: "  \n \n  x = 1;\n\n" becomes "\n  x = 1;\n\n", then "  x =
     * 1;\n\n", then "  x = 1;", keeping the first code line's indent. Text that is only whitespace
     * comes out empty.
     */
    public static String trimCode(String s) {
        /* get rid of leading and trailing white space lines */
        return s.replaceAll("^\\s*\\n", "\n").replaceAll("^\\n\\s*\\n","\n").replaceAll("^\\n*", "").replaceAll("\\s*$","");
    }
    



    // $ANTLR start "start"
    // start[Document dom,int cellNumber,int codeCount] returns [DocumentFragment html=null] : s= statement EOF ;
    public final DocumentFragment start(Document dom, int cellNumber, int codeCount) throws RecognitionException {
        DocumentFragment html = null;


        DocumentFragment s = null;


        
        // Copied into fields so every nested statement call reads the same document and keeps
        // counting from these starting values.
        this.dom = dom;
        this.codeCount = codeCount;
        this.cellNumber = cellNumber;

        try {
            // s= statement EOF
            {
            // Each pushFollow is paired with the _fsp decrement after the call, keeping the follow
            // stack balanced for error recovery.
            pushFollow(FOLLOW_statement_in_start80);
            s=statement();

            state._fsp--;

            // Requires the single statement to consume the whole tree. If nodes remain, the
            // mismatch is caught below before html is set, so start returns null.
            match(input,EOF,FOLLOW_EOF_in_start83); 

            }

            html = s;
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        // Null after a recognition error at this level. Errors inside statement are recovered
        // there and still give a fragment.
        return html;
    }
    // $ANTLR end "start"


    // $ANTLR start "statement"
    // statement returns [DocumentFragment html] : ( ^( CELLDOCUMENT (s= statement )* ) | ^( CELL (s= statement )* ) | ^( SUBCELL (s= statement )* ) | ^( TITLE s= statement ) | ^( DESCRIPTION s= statement ) | ^( CODEINPUT s= statement ) | txt= TEXTNODE );
    public final DocumentFragment statement() throws RecognitionException {
        // Each call makes two new fragments: html is what is returned, and d gathers the results
        // of child statements.
        DocumentFragment html = null;

        CommonTree txt=null;


        DocumentFragment s =null;
        
        html = dom.createDocumentFragment();
        DocumentFragment d = dom.createDocumentFragment();


        try {
            // A one-node lookahead picks one of seven alternatives. Any other node type throws
            // NoViableAltException, which the catch at the end reports and recovers from,
            // returning an empty fragment.
            int alt4=7;
            switch ( input.LA(1) ) {
            case CELLDOCUMENT:
                {
                alt4=1;
                }
                break;
            case CELL:
                {
                alt4=2;
                }
                break;
            case SUBCELL:
                {
                alt4=3;
                }
                break;
            case TITLE:
                {
                alt4=4;
                }
                break;
            case DESCRIPTION:
                {
                alt4=5;
                }
                break;
            case CODEINPUT:
                {
                alt4=6;
                }
                break;
            case TEXTNODE:
                {
                alt4=7;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 4, 0, input);

                throw nvae;
            }

            switch (alt4) {
                case 1 :
                    // ^( CELLDOCUMENT (s= statement )* )
                    {
                    match(input,CELLDOCUMENT,FOLLOW_CELLDOCUMENT_in_statement114); 

                    // A CELLDOCUMENT with no children has no DOWN node, so html stays the empty
                    // fragment made at entry.
                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null); 
                        loop1:
                        do {
                            int alt1=2;
                            int LA1_0 = input.LA(1);

                            // Children are parsed while the next node is any of the seven types
                            // from CELLDOCUMENT to TEXTNODE. UP or anything else ends the loop.
                            if ( ((LA1_0>=CELLDOCUMENT && LA1_0<=TEXTNODE)) ) {
                                alt1=1;
                            }


                            switch (alt1) {
                        	case 1 :
                        	    {
                        	    pushFollow(FOLLOW_statement_in_statement119);
                        	    s=statement();

                        	    state._fsp--;

                        	    // Appending a DocumentFragment moves its children into d, not the
                        	    // fragment itself, so the results join up flat.
                        	    d.appendChild(s);

                        	    }
                        	    break;

                        	default :
                        	    break loop1;
                            }
                        } while (true);

                        // Container nodes add no markup of their own; their result is just their
                        // children's combined output.
                        html = d;

                        match(input, Token.UP, null); 
                    }


                    }
                    break;
                case 2 :
                    // ^( CELL (s= statement )* )
                    {
                    match(input,CELL,FOLLOW_CELL_in_statement136); 

                    // Handled exactly like CELLDOCUMENT: the children's output is passed up with
                    // no wrapper.
                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null); 
                        loop2:
                        do {
                            int alt2=2;
                            int LA2_0 = input.LA(1);

                            if ( ((LA2_0>=CELLDOCUMENT && LA2_0<=TEXTNODE)) ) {
                                alt2=1;
                            }


                            switch (alt2) {
                        	case 1 :
                        	    {
                        	    pushFollow(FOLLOW_statement_in_statement141);
                        	    s=statement();

                        	    state._fsp--;

                        	    d.appendChild(s);

                        	    }
                        	    break;

                        	default :
                        	    break loop2;
                            }
                        } while (true);

                        html = d;

                        match(input, Token.UP, null); 
                    }


                    }
                    break;
                case 3 :
                    // ^( SUBCELL (s= statement )* )
                    {
                    // Unlike the two container alternatives above, html here gets a cell element,
                    // and d never becomes the result itself.
                    match(input,SUBCELL,FOLLOW_SUBCELL_in_statement170); 

                    // A SUBCELL with no children never reaches the counter, so it neither emits a
                    // cell nor advances cellNumber.
                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null); 
                        loop3:
                        do {
                            int alt3=2;
                            int LA3_0 = input.LA(1);

                            if ( ((LA3_0>=CELLDOCUMENT && LA3_0<=TEXTNODE)) ) {
                                alt3=1;
                            }


                            switch (alt3) {
                        	case 1 :
                        	    {
                        	    pushFollow(FOLLOW_statement_in_statement175);
                        	    s=statement();

                        	    state._fsp--;


                        	    d.appendChild(s);

                        	    }
                        	    break;

                        	default :
                        	    break loop3;
                            }
                        } while (true);


                        // an empty first cell is skipped but still counted
                        if (!d.hasChildNodes() && this.cellNumber == 1)
                            this.cellNumber++;
                        else {
                            // The counter is bumped before it is written, so with cellNumber 0 the
                            // first cell gets count 1. A subcell with no content still gets a cell
                            // holding only its count unless cellNumber is 1. Starting at 1, an
                            // empty first subcell moves it to 2 and the next cell is numbered 3.
                            Element cellElement= dom.createElement("cell");
                            Element cellNumberElement= dom.createElement("count");
                            this.cellNumber++;
                            cellNumberElement.appendChild(dom.createTextNode(Integer.toString(this.cellNumber)));
                            cellElement.appendChild(cellNumberElement);
                            cellElement.appendChild(d);
                            html.appendChild(cellElement);
                         }


                        match(input, Token.UP, null); 
                    }


                    }
                    break;
                case 4 :
                    // ^( TITLE s= statement )
                    {
                    match(input,TITLE,FOLLOW_TITLE_in_statement201); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_statement_in_statement205);
                    s=statement();

                    state._fsp--;

                    match(input, Token.UP, null); 

                         // Only trailing whitespace is removed before the emptiness test, so a
                         // title of blanks gives no steptitle but leading spaces are kept.
                         String titleText = s.getTextContent().replaceAll("\\s*$","");
                         if (titleText.length() != 0)
                         {
                            Element title= dom.createElement("steptitle");
                            // The title is parsed again as a block, with a single space put in
                            // front, and the result replaces the plain text of s.
                            s = getBlockFragment(dom, " "+titleText);
                	    title.appendChild(s);
                	    html.appendChild(title);
                         }
                    }
                    break;
                case 5 :
                    // ^( DESCRIPTION s= statement )
                    {
                    match(input,DESCRIPTION,FOLLOW_DESCRIPTION_in_statement220); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_statement_in_statement224);
                    s=statement();

                    state._fsp--;

                    match(input, Token.UP, null); 

                         // The text is not trimmed, so a description of blanks alone is still
                         // non-empty and gets a text element.
                         String descriptionText = s.getTextContent();
                         if (descriptionText.length() != 0)
                         {
                            Element div= dom.createElement("text");
                	    s = getParagraphFragment(dom,descriptionText);
                            div.appendChild(s);
                	    html.appendChild(div);                         
                         }
                    }
                    break;
                case 6 :
                    // ^( CODEINPUT s= statement )
                    {
                    match(input,CODEINPUT,FOLLOW_CODEINPUT_in_statement241); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_statement_in_statement245);
                    s=statement();

                    state._fsp--;

                    match(input, Token.UP, null); 


                    // Because trimCode blanks out whitespace-only code, a code input of blank
                    // lines yields none of the three code elements and leaves codeCount alone.
                    String codeText = trimCode(s.getTextContent());

                         // The three elements are always appended in this order: mcode with the
                         // raw text, then mcode-xmlized, then mcode-count.
                         if (codeText.length() != 0) {
	                    Element stepdiv= dom.createElement("mcode");

	                    stepdiv.appendChild(dom.createTextNode(codeText));
	                    html.appendChild(stepdiv);


                            // create markup-relevant structures
	                    stepdiv= dom.createElement("mcode-xmlized");
                            // Added to html before it is filled, so it appears even when
                            // CodeAsXML.xmlize throws or returns null.
                            html.appendChild(stepdiv);


                            // xmlized form of the code; left empty if conversion fails
                            Node xmlNode = null;
                            try {
                                xmlNode = CodeAsXML.xmlize(dom, codeText.toCharArray());
                            } catch (Exception e) {
                            }
                            if (xmlNode != null)
                                stepdiv.appendChild(xmlNode);

                            // create element which carries the code count
                            stepdiv= dom.createElement("mcode-count");
                            html.appendChild(stepdiv);
                            // Incremented before being written, so a walk begun with codeCount 0
                            // labels its first code block 1 and its second 2.
                            codeCount++;
                            stepdiv.appendChild(dom.createTextNode(Integer.toString(this.codeCount)));


                         }

                    }
                    break;
                case 7 :
                    // txt= TEXTNODE
                    {
                    txt=(CommonTree)match(input,TEXTNODE,FOLLOW_TEXTNODE_in_statement260); 

                    // A TEXTNODE leaf gives one DOM text node with the leaf's text. The parent
                    // alternatives later read it back through getTextContent.
                    html.appendChild(dom.createTextNode(txt!=null?txt.getText():null));

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            // Error recovery leaves html as the fragment built so far, often empty, so one bad
            // subtree does not stop the rest of the walk.
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return html;
    }
    // $ANTLR end "statement"


 

    public static final BitSet FOLLOW_statement_in_start80 = new BitSet(new long[]{0x0000000000000000L});
    /**
     * Follow sets passed to pushFollow and match, which the runtime uses in error recovery; each
     * name pairs a matched element with its rule.
     */
    public static final BitSet FOLLOW_EOF_in_start83 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_CELLDOCUMENT_in_statement114 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement119 = new BitSet(new long[]{0x000000000007F008L});
    public static final BitSet FOLLOW_CELL_in_statement136 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement141 = new BitSet(new long[]{0x000000000007F008L});
    public static final BitSet FOLLOW_SUBCELL_in_statement170 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement175 = new BitSet(new long[]{0x000000000007F008L});
    public static final BitSet FOLLOW_TITLE_in_statement201 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement205 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_DESCRIPTION_in_statement220 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement224 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_CODEINPUT_in_statement241 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement245 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_TEXTNODE_in_statement260 = new BitSet(new long[]{0x0000000000000002L});

}
