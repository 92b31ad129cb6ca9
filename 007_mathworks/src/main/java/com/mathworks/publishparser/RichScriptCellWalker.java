package com.mathworks.publishparser;

import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * TreeParser used to walk a syntax tree built from the
 * richscript file format, and generate the corresponding DOM Fragment.
 */
public class RichScriptCellWalker extends TreeParser {
    /**
     * Each name's index equals its token type, as used in error messages. The array and the
     * constants below must change together.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "PERCENT", "TRIPLEPERCENT", "WS", "CR", "LF", "NEW_LINE", "DOUBLEPERCENT", "ANYTHING", "CELLDOCUMENT", "CELL", "SUBCELL", "TITLE", "DESCRIPTION", "CODEINPUT", "TEXTNODE"
    };
    /**
     * These values must match the token types of the tree that is passed in. Statement dispatch
     * and the child-range test depend on them.
     */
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
     * The per-section flags are overwritten as each child of a CELL is classified. The previous
     * flags hold the merged result for the preceding child, which the section-break test compares
     * against.
     */
    boolean currentSectionContainsCode;
    boolean currentSectionContainsText;
    boolean currentSectionContainsHeader;
    boolean currentSectionContainsTitle;
    boolean previousSectionContainsCode;
    boolean previousSectionContainsText;
    boolean previousSectionContainsHeader;
    Document dom;
    boolean previousSectionContainsTitle;
    /**
     * This counts the SUBCELLs walked so far. Zero means the document-title cell is still being
     * walked.
     */
    int cellNumber;
    Set<String> fImageSet;
    String fParentDir;
    /**
     * Block mode, carried from one CELL into the next and also turned on by titles.
     */
    boolean isSingleSection;


    public RichScriptCellWalker(TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }
    public RichScriptCellWalker(TreeNodeStream input, RecognizerSharedState state) {
        super(input, state);
     
    }
        

    public String[] getTokenNames() { return RichScriptCellWalker.tokenNames; }
    public String getGrammarFileName() { return "RichScriptCellWalker.g"; }



    // Helper functions

    // The Lexer and Parsers for Paragraphs might throw eceptions
    // if they encounter unexpected token. In order to handle this situation,
    // we wrap the call in a try/catch and return an empty DOM fragment when we
    // catch an exception
    private static DocumentFragment getParagraphFragment(Document dom,
                                                         String text,
                                                         Set<String> imageSet,
                                                         String parentDir) {
        DocumentFragment response = dom.createDocumentFragment();
        try {
            // Get an ANTLR Stream from our Paragraph String,
            // terminated by two new lines
            ANTLRStringStream in = new ANTLRStringStream(text + "\n\n");
            // Initialize the Lexer with the ANTLRStringStream
            ParagraphLexer lexer = new ParagraphLexer(in);
            // Take the lexer and wrap into a TokenStream so the parser
            // Knows where it's at in the Stream
            CommonTokenStream tokenStream = new CommonTokenStream(lexer);
            // Initialize the parser with the tokenStream
            ParagraphParser parser = new ParagraphParser(tokenStream);
            // start building an AST
            ParserRuleReturnScope r2 = parser.start();
            // Get a Node - basically a token that
            // keeps track of its parent and knows its children
            CommonTree t = (CommonTree)r2.getTree();
            // Get a tree node stream to get a stream of nodes
            CommonTreeNodeStream nodes = new CommonTreeNodeStream(t);
            // intialize walker with the stream of nodes,
            // and then we invoke the function that represents
            // the rule that we passed it
            RichScriptParagraphWalker w = new RichScriptParagraphWalker(nodes);
            // response is replaced only after the whole lex, parse and walk pipeline completes.
            // Any Exception or other Throwable leaves the empty fragment created at the start, and
            // nothing is partly appended.
            response = w.start(dom, imageSet, parentDir);
        } catch (Exception e) {
            // Do nothing, just return the empty fragment
        } catch (Throwable t) {
            // Do nothing, just return the empty fragment
        }
        return response;
    }
    
    // The Lexer and Parsers for Block might throw eceptions
    // if they encounter unexpected token. In order to handle this situation,
    // we wrap the call in a try/catch and return an empty DOM fragment when we
    // catch an exception
    private static DocumentFragment getBlockFragment(Document dom, String text) {
        DocumentFragment response = dom.createDocumentFragment();
        try {
            // Get an ANTLR Stream from our Paragraph String
            ANTLRStringStream in = new ANTLRStringStream(text);
            // Initialize the Lexer with the ANTLRStringStream
            BlockLexer lexer = new BlockLexer(in);
            // Take the lexer and wrap into a TokenStream so the parser
            // Knows where it's at in the Stream
            CommonTokenStream tokenStream = new CommonTokenStream(lexer);
            // Initialize the parser with the tokenStream
            BlockParser parser = new BlockParser(tokenStream);
            // start building an AST
            ParserRuleReturnScope r2 = parser.paragraph_contents();
            // Get a Node - basically a token that
            // keeps track of its parent and knows its children
            CommonTree t = (CommonTree)r2.getTree();
            // Get a tree node stream to get a stream of nodes
            CommonTreeNodeStream nodes = new CommonTreeNodeStream(t);
            // intialize walker with the stream of nodes,
            // and then we invoke the function that represents
            // the rule that we passed it
            RichScriptBlockWalker w = new RichScriptBlockWalker(nodes);
            // Same rule as for paragraphs: the empty fragment is returned unless the block walker
            // finishes.
            response = w.start(dom);
        } catch (Exception e) {
            // Do nothing, just return the empty fragment
        } catch (Throwable t) {
            // Do nothing, just return the empty fragment
        }
        return response;
    }

    private static DocumentFragment buildCodeFragment(Document dom, String code) {
        DocumentFragment response = dom.createDocumentFragment();
        response.appendChild(RichScriptUtils.createCodeParagraph(dom, code));
        return response;
    }

    /**
     * The patterns are compiled without MULTILINE, so ^ and $ match only the ends of the whole
     * string. Indentation on the first code line is kept. For example, "  \n\n  x = 1;  \n"
     * becomes "\n  x = 1;  \n" after the first step. The second step leaves it unchanged. The
     * third step gives "  x = 1;  \n", and the last step gives "  x = 1;".
     */
    public static String trimCode(String code) {
        String response = code;
        // Here we replace empty lines containing space character
        // We first convert empty lines containing space characters
        // into empty lines that do not containing any space character
        response = response.replaceAll("^\\s*\\n", "\n");
        // We then suppress leading new lines that immediatly follow an empty line
        response = response.replaceAll("^\\n\\s*\\n", "\n");
        // We then suppress the leading new lines
        response = response.replaceAll("^\\n*", "");
        // If we do no have an enclosing CDATA section we remove trailing space characters
        // If we have an enclosing CDATA section we cannot remove the trailing new line
        // Since it's used to terminate this enclosing CDATA section
        if (!response.contains("]]>")){
            response = response.replaceAll("\\s*$", "");
        }
        
        return response;
    }


    // $ANTLR start "start"
    public final DocumentFragment start(Document dom, Set<String> imageSet, String parentDir) throws RecognitionException {
        DocumentFragment r = null;


        DocumentFragment statement1 = null;

         // All walk state is reset here, so the same walker can run start more than once.
         // cellNumber restarts at 0, which decides which TITLE is the document title.
         this.dom = dom; this.cellNumber = 0; this.fImageSet = imageSet; this.fParentDir = parentDir;
                this.currentSectionContainsCode = false; this.currentSectionContainsText = false;
                this.currentSectionContainsHeader = false; this.currentSectionContainsTitle = false;
                this.previousSectionContainsCode = false; this.previousSectionContainsText = false;
                this.previousSectionContainsHeader = false; this.previousSectionContainsTitle = false;
                 this.isSingleSection = false; 
        try {
            {
            // Each pushFollow must be paired with the _fsp decrement after the call, or the follow
            // stack used for error recovery drifts.
            pushFollow(FOLLOW_statement_in_start79);
            statement1=statement();
            state._fsp--;

            // If EOF does not match, the error is reported and r is never assigned, so start
            // returns null rather than a fragment.
            match(input,EOF,FOLLOW_EOF_in_start82); 
            r =statement1;

                        // An input with no usable content still yields one empty code paragraph,
                        // so callers never receive an empty fragment from a successful walk.
                        if (r.getChildNodes().getLength() == 0) {
                            r.appendChild(buildCodeFragment(this.dom, ""));
                        }
                    

            }

        }
        catch (RecognitionException e) {
             reportError(e);
             recover(input,e);
        }
        finally {
        }
        return r;
    }
    // $ANTLR end "start"


    // $ANTLR start "statement"
    public final DocumentFragment statement() throws RecognitionException {
        DocumentFragment r = null;


        CommonTree TEXTNODE2=null;
        DocumentFragment statement3 = null;

        DocumentFragment statement4 = null;

        DocumentFragment statement5 = null;

        DocumentFragment statement6 = null;

        DocumentFragment statement7 = null;

        DocumentFragment statement8 = null;

     // Both fragments are fresh on every call. A CELLDOCUMENT, CELL or SUBCELL with no children
     // has no DOWN token, so it returns this empty r instead of section.
     r = dom.createDocumentFragment(); DocumentFragment section = dom.createDocumentFragment();   
        try {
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
                    // ^( CELLDOCUMENT ( statement )* )
                    {
                    match(input,CELLDOCUMENT,FOLLOW_CELLDOCUMENT_in_statement110); 

                    if ( input.LA(1)==Token.DOWN ) {
                        match(input, Token.DOWN, null); 
                        loop1:
                        do {
                            int alt1=2;
                            int LA1_0 = input.LA(1);

                            // This relies on the statement token types CELLDOCUMENT through
                            // TEXTNODE being the contiguous range 12..18. Renumbering them would
                            // stop children from being walked.
                            if ( ((LA1_0>=CELLDOCUMENT && LA1_0<=TEXTNODE)) ) {
                                alt1=1;
                            }


                            switch (alt1) {
                        	case 1 :
                        	    {
                        	    pushFollow(FOLLOW_statement_in_statement115);
                        	    statement3=statement();
                        	    state._fsp--;

                        	     section.appendChild(statement3); 

                        	    }
                        	    break;

                        	default :
                        	    break loop1;
                            }
                        } while (true);

                         r = section; 
                        match(input, Token.UP, null); 
                    }

                    }
                    break;
                case 2 :
                    // ^( CELL ( statement )* )
                    {
                    match(input,CELL,FOLLOW_CELL_in_statement136); 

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
                        	    pushFollow(FOLLOW_statement_in_statement142);
                        	    statement4=statement();
                        	    state._fsp--;

                         
                                            // Runs after each child of a CELL has been walked, so
                                            // the "current" flags describe that child and the
                                            // "previous" flags describe the child before it. When
                                            // the pair matches one of these patterns, an empty w:p
                                            // holding w:pPr/w:sectPr is appended before the
                                            // child's content, which closes the preceding section.
                                            // The checks on isSingleSection stop most of these
                                            // breaks once a text-only cell or a title has put the
                                            // walk into block mode. The header case has no such
                                            // check.
                                            if ((previousSectionContainsTitle && previousSectionContainsCode && 
                                                 (currentSectionContainsHeader || currentSectionContainsCode) && !isSingleSection) ||
                                                (previousSectionContainsText && !previousSectionContainsHeader && !previousSectionContainsTitle &&
                                                 currentSectionContainsCode && !isSingleSection) || 
                                                (previousSectionContainsCode && currentSectionContainsCode && !isSingleSection) ||
                                                ((previousSectionContainsCode ||
                                                (previousSectionContainsText && !previousSectionContainsHeader && !previousSectionContainsTitle)) && 
                                                currentSectionContainsHeader) ||
                                                (currentSectionContainsText && previousSectionContainsCode &&
                                                    !isSingleSection && !currentSectionContainsTitle)) {
                                                org.w3c.dom.Element newParagraph = dom.createElement("w:p");
                                                org.w3c.dom.Element pProperties = dom.createElement("w:pPr");
                                                org.w3c.dom.Element sectPr = dom.createElement("w:sectPr");
                                                newParagraph.appendChild(pProperties);
                                                pProperties.appendChild(sectPr);
                                                section.appendChild(newParagraph);
                                                // The previous flags are cleared after a break, so
                                                // the merge rules below cannot join this child to
                                                // the section that was just closed.
                                                previousSectionContainsCode = false;
                                                previousSectionContainsText = false;
                                                previousSectionContainsHeader = false;
                                                previousSectionContainsTitle = false;
                                            }

                                            // Text following a header-only section is treated as part of that header section
                                            if (previousSectionContainsHeader && !previousSectionContainsCode && 
                                                currentSectionContainsText && !currentSectionContainsCode) {
                                                currentSectionContainsHeader = true;
                                            }

                                            // Plain text following a code section is treated as part of a code section
                                            if (!currentSectionContainsCode && !currentSectionContainsHeader && !currentSectionContainsTitle &&
                                                currentSectionContainsText && previousSectionContainsCode) {
                                                currentSectionContainsCode = true;
                                            }

                                            // A section without code or header that follows a title section
                                            // is treated as part of that title section
                                            if (!currentSectionContainsCode && !currentSectionContainsHeader && !previousSectionContainsCode &&
                                                 previousSectionContainsTitle) {
                                                currentSectionContainsTitle = true;
                                            }

                                            // The current flags move into the previous flags and
                                            // are then cleared. Each child is judged on its own
                                            // flags, compared with the merged flags of the child
                                            // before it. Leaving out the reset would carry flags
                                            // over from one child to the next.
                                            previousSectionContainsCode = currentSectionContainsCode;
                                            previousSectionContainsHeader = currentSectionContainsHeader;
                                            previousSectionContainsText = currentSectionContainsText;
                                            previousSectionContainsTitle = currentSectionContainsTitle;
                                            currentSectionContainsCode = false;
                                            currentSectionContainsHeader = false;
                                            currentSectionContainsText = false;
                                            currentSectionContainsTitle = false;
                                        
                        	     section.appendChild(statement4); 

                        	    }
                        	    break;

                        	default :
                        	    break loop2;
                            }
                        } while (true);

                         
                                        // If the last section contains text but no code
                                        // we need to know this information at the start of a new
                                        // cell. We set "isSingleSection" to true in this situation.
                                        if (previousSectionContainsText && !previousSectionContainsCode) {
                                            isSingleSection = true;
                                        } else {
                                            isSingleSection = false;   
                                        }
                                    
                         r = section; 
                        match(input, Token.UP, null); 
                    }

                    }
                    break;
                case 3 :
                    // ^( SUBCELL ( statement )* )
                    {
                    match(input,SUBCELL,FOLLOW_SUBCELL_in_statement162); 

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
                        	    pushFollow(FOLLOW_statement_in_statement167);
                        	    statement5=statement();
                        	    state._fsp--;

                        	     section.appendChild(statement5); 

                        	    }
                        	    break;

                        	default :
                        	    break loop3;
                            }
                        } while (true);

                         // The section is corrected using the index this SUBCELL had before the
                         // increment. Because the counter moves only here, a TITLE inside the
                         // first SUBCELL sees cellNumber 0 and is styled as the document title
                         // rather than a heading.
                         RichScriptUtils.correctSectionStart(dom, section, cellNumber); cellNumber++; 
                         r = section; 
                        match(input, Token.UP, null); 
                    }

                    }
                    break;
                case 4 :
                    // ^( TITLE statement )
                    {
                    match(input,TITLE,FOLLOW_TITLE_in_statement187); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_statement_in_statement191);
                    statement6=statement();
                    state._fsp--;

                    match(input, Token.UP, null); 
                     
                                    // Trailing whitespace is removed before the emptiness test, so
                                    // a title made only of blanks produces no paragraph.
                                    String theContent = statement6.getTextContent().replaceAll("\\s*$", "");
                                    // In cell 0 the title flag and block mode are set even when
                                    // the trimmed title is empty. The flag lets the merge rules
                                    // fold the sections that follow into this title section.
                                    if (cellNumber == 0) {
                                        // If the Title is the first statement that is contained in our SubCell
                                        // we have a block mode section for sure
                                        isSingleSection = true;
                                        // The title for the cell 0 is a book title - we should not
                                        // take it into account
                                        currentSectionContainsTitle = true;
                                    }
                                    if (theContent.length() != 0) {
                                        org.w3c.dom.Element paragraph = dom.createElement("w:p");
                                        org.w3c.dom.Element pProperties = dom.createElement("w:pPr");
                                        org.w3c.dom.Element styleNode = dom.createElement("w:pStyle");
                                        // A non-empty title in a later cell marks a header only
                                        // when block mode is not already on. A second title in a
                                        // block-mode run is still styled "heading" but does not
                                        // set the header flag.
                                        if (cellNumber > 0) {
                                            // We skip the first cell of the document, since it
                                            // is supposed to mark the title of the document.
                                            // We have a block mode section for sure
                                            if (!isSingleSection) {
                                                isSingleSection = true;
                                                currentSectionContainsHeader = true;
                                            }
                                            styleNode.setAttribute("w:val", "heading");
                                        } else {
                                            styleNode.setAttribute("w:val", "title");
                                        }
                                        pProperties.appendChild(styleNode);
                                        paragraph.appendChild(pProperties);
                                        // Just to make sure that the title paragraph is not
                                        // ill-formed, we add a space character at the
                                        // beginning of the Paragraph
                                        paragraph.appendChild(getBlockFragment(dom, " " + PublishParserUtils.findUrl(theContent)));
                                        r.appendChild(paragraph);
                                    }
                                

                    }
                    break;
                case 5 :
                    // ^( DESCRIPTION statement )
                    {
                    match(input,DESCRIPTION,FOLLOW_DESCRIPTION_in_statement205); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_statement_in_statement209);
                    statement7=statement();
                    state._fsp--;

                    match(input, Token.UP, null); 

                            String theContent = statement7.getTextContent();
                            // An empty description leaves the text flag unset, so it does not
                            // affect section breaks.
                            if (theContent.length() != 0) {
                                currentSectionContainsText = true;
                                r.appendChild(getParagraphFragment(dom, theContent, fImageSet, fParentDir));
                            }
                        

                    }
                    break;
                case 6 :
                    // ^( CODEINPUT statement )
                    {
                    match(input,CODEINPUT,FOLLOW_CODEINPUT_in_statement224); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_statement_in_statement228);
                    statement8=statement();
                    state._fsp--;

                    match(input, Token.UP, null); 

                            String theContent = statement8.getTextContent();
                            theContent = trimCode(theContent);
                            if (theContent.length() != 0) {
                                // Only code that is non-empty after trimCode counts as code. A
                                // CODEINPUT holding only blank lines adds nothing and leaves the
                                // section flags unchanged.
                                currentSectionContainsCode = true;
                                r.appendChild(buildCodeFragment(dom, theContent));
                            }
                        

                    }
                    break;
                case 7 :
                    // TEXTNODE
                    {
                    TEXTNODE2=(CommonTree)match(input,TEXTNODE,FOLLOW_TEXTNODE_in_statement241); 

                     // Control characters in the raw text leaf are encoded before they become a
                     // DOM text node.
                     r.appendChild(dom.createTextNode(PublishParserUtils.encodeControlCharacters((TEXTNODE2!=null?TEXTNODE2.getText():null)))); 

                    }
                    break;

            }
        }
        catch (RecognitionException e) {
             reportError(e);
             recover(input,e);
        }
        finally {
        }
        return r;
    }
    // $ANTLR end "statement"


 

    public static final BitSet FOLLOW_statement_in_start79 = new BitSet(new long[]{0x0000000000000000L});
    public static final BitSet FOLLOW_EOF_in_start82 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_CELLDOCUMENT_in_statement110 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement115 = new BitSet(new long[]{0x000000000007F008L});
    public static final BitSet FOLLOW_CELL_in_statement136 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement142 = new BitSet(new long[]{0x000000000007F008L});
    public static final BitSet FOLLOW_SUBCELL_in_statement162 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement167 = new BitSet(new long[]{0x000000000007F008L});
    public static final BitSet FOLLOW_TITLE_in_statement187 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement191 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_DESCRIPTION_in_statement205 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement209 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_CODEINPUT_in_statement224 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_statement_in_statement228 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_TEXTNODE_in_statement241 = new BitSet(new long[]{0x0000000000000002L});

}
