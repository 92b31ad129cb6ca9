/*
 * Parses a token stream of percent-marked text into an ANTLR CommonTree built from CELLDOCUMENT,
 * CELL, SUBCELL, TITLE, DESCRIPTION, CODEINPUT and TEXTNODE nodes. Parsing starts at cell_document
 * and descends through cells, cell or first_cell, statements and nested_cell into the leaf rules
 * title, description, codeinput and textsection; each rule returns a scope object holding its
 * subtree and its first and last tokens. Text after a DOUBLEPERCENT token opens a cell, text after
 * a TRIPLEPERCENT token opens a nested subcell, and PERCENT lines right after a title form its
 * description. Leaf rules set TEXTNODE text by joining the texts of the tokens they consumed,
 * after blanking the leading marker tokens so the markers drop out. All rules share the input
 * stream, the follow stack in state and the adaptor field, and every rule catches its own
 * RecognitionException and returns an error node instead of throwing.
 */
package com.mathworks.publishparser;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.RewriteRuleSubtreeStream;
import org.antlr.runtime.tree.RewriteRuleTokenStream;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * Recursive-descent parser over the ANTLR runtime. A caller normally calls cell_document once on a
 * fresh stream and reads getTree() from the result; the other public rule methods parse a fragment
 * starting at the stream's current position and leave the stream after the last token they
 * consumed.
 */
public class CellParser extends Parser
{
    /**
     * Index i holds the display name of token type i, so the order here must match the numeric
     * constants below; error reporting looks names up through getTokenNames().
     */
    public static final String[] tokenNames = new String[]
    {
                "<invalid>",
                "<EOR>",
                "<DOWN>",
                "<UP>",
                "PERCENT",
                "TRIPLEPERCENT",
                "WS",
                "CR",
                "LF",
                "NEW_LINE",
                "DOUBLEPERCENT",
                "ANYTHING",
                "CELLDOCUMENT",
                "CELL",
                "SUBCELL",
                "TITLE",
                "DESCRIPTION",
                "CODEINPUT",
                "TEXTNODE"
    };
    /**
     * Matches the runtime's end-of-input type, which is why the lookahead tests below check EOF
     * separately from the PERCENT..TEXTNODE ranges.
     */
    public static final int EOF=-1;
    /**
     * The numeric order of these types matters because the decisions test ranges rather than
     * single types, for example WS..TEXTNODE in codeinput or PERCENT..LF in textsection;
     * renumbering or inserting a type silently changes which tokens those ranges accept, and the
     * FOLLOW bit masks at the end of the class would also be out of step.
     */
    public static final int PERCENT=4;
    public static final int TRIPLEPERCENT=5;
    public static final int WS=6;
    public static final int CR=7;
    public static final int LF=8;
    public static final int NEW_LINE=9;
    public static final int DOUBLEPERCENT=10;
    public static final int ANYTHING=11;
    /**
     * CELLDOCUMENT through TEXTNODE label the nodes the rewrites create; they also fall inside the
     * ranges the text rules accept, so a token stream carrying these types would have them read as
     * ordinary text.
     */
    public static final int CELLDOCUMENT=12;
    public static final int CELL=13;
    public static final int SUBCELL=14;
    public static final int TITLE=15;
    public static final int DESCRIPTION=16;
    public static final int CODEINPUT=17;
    public static final int TEXTNODE=18;
    
    /**
     * Gives the parser its own shared state, with an empty follow stack and cleared error flags.
     */
    public CellParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }


    /**
     * Lets the caller pass in a RecognizerSharedState, so follow stack, backtracking level and
     * error flags can be shared with another recognizer working on the same input.
     */
    public CellParser(TokenStream input, RecognizerSharedState state)
    {
        super(input, state);
    }
    
    
    
    /**
     * Creates every node the rules build. Each rule casts the adaptor's results to CommonTree, so
     * a replacement adaptor must produce CommonTree nodes or the casts throw ClassCastException.
     */
    protected TreeAdaptor adaptor = new CommonTreeAdaptor();

    /**
     * Takes effect for rules called afterwards, because each rule builds its rewrite streams from
     * the current adaptor when it starts; swapping it during a parse would mix nodes from two
     * adaptors.
     */
    public void setTreeAdaptor(TreeAdaptor adaptor) {
        this.adaptor = adaptor;
    }
    public TreeAdaptor getTreeAdaptor() {
        return adaptor;
    }

    /**
     * Used by the inherited error reporting to turn token types in recognition exceptions into
     * readable names.
     */
    public String[] getTokenNames() { return CellParser.tokenNames; }
    public String getGrammarFileName() { return "CellParser.g"; }


    
    /**
     * Result of cell_document: start is the first token of the input, stop the last token
     * consumed, and tree the CELLDOCUMENT tree or an error node.
     */
    public static class cell_document_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Top-level entry point. Parses cells, then requires EOF, and rewrites the result as a single
     * CELLDOCUMENT root whose children are the CELL trees in input order.
     */
    public final CellParser.cell_document_return cell_document() throws RecognitionException
    {
        CellParser.cell_document_return retval = new CellParser.cell_document_return();
        // LT(1) taken before anything is consumed, so start is the first token of the document;
        // token boundaries and error nodes are measured from it.
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token EOF2 = null;
        CellParser.cells_return cells1;


        CommonTree EOF2_tree = null;
        // Rewrite streams collect the subtrees matched below so the rewrite step can reassemble
        // them under new roots.
        RewriteRuleTokenStream stream_EOF=new RewriteRuleTokenStream(adaptor,"token EOF");
        RewriteRuleSubtreeStream stream_cells=new RewriteRuleSubtreeStream(adaptor,"rule cells");
        try {
            // pushFollow records what may follow this call for error recovery inside cells(); the
            // state._fsp decrement afterwards pops it again, so the two must stay paired or the
            // follow stack drifts for every later rule.
            pushFollow(FOLLOW_cells_in_cell_document114);
            cells1=cells();
            state._fsp--;

            stream_cells.add(cells1.getTree());

            // Requiring EOF makes the whole stream part of the document; any token left after
            // cells() raises a mismatch that is reported and recovered from in the catch block
            // below.
            EOF2=(Token)match(input,EOF,FOLLOW_EOF_in_cell_document116);
            stream_EOF.add(EOF2);

            // AST REWRITE
            // elements: cells
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            // Builds ^(CELLDOCUMENT cells) on a fresh nil root, discarding the structure built
            // during matching.
            root_0 = (CommonTree)adaptor.nil();
            // -> ^( CELLDOCUMENT cells )
            {
                // ^( CELLDOCUMENT cells )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(CELLDOCUMENT, "CELLDOCUMENT")
                , root_1);

                // cells() returns a nil-rooted list, and adding a nil-rooted tree as a child adds
                // its children instead, so every CELL becomes a direct child of CELLDOCUMENT; with
                // one cell, rulePostProcessing in cells has already reduced the list to that CELL.
                adaptor.addChild(root_1, stream_cells.nextTree());

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            // rulePostProcessing collapses a nil root with one child into that child, so the
            // caller receives the CELLDOCUMENT node itself rather than a list wrapper.
            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    // Records the first and last token indices on the tree, so later code can map the node back to
    // its span of the input.
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            // Same handling in every rule: report the error, skip tokens until one in the follow
            // set, and return normally instead of throwing, so a caller always gets a result
            // object.
            reportError(e);
            recover(input,e);
        // After an error the tree is an error node covering the tokens from this rule's start to
        // the last one consumed, in place of the normal subtree; code walking the result must
        // allow for it at any level.
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of first_cell, holding the CELL tree built for input that does not open with a
     * DOUBLEPERCENT marker.
     */
    public static class first_cell_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Handles content before the first cell marker: code, then any number of TRIPLEPERCENT
     * subcells. The code is wrapped in a SUBCELL with empty TITLE and DESCRIPTION TEXTNODEs, so
     * the tree has the same shape as a marked cell and consumers need no special case for the
     * leading section.
     */
    public final CellParser.first_cell_return first_cell() throws RecognitionException
    {
        CellParser.first_cell_return retval = new CellParser.first_cell_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.codeinput_return codeinput3;
        CellParser.nested_cell_return nested_cell4;


        RewriteRuleSubtreeStream stream_codeinput=new RewriteRuleSubtreeStream(adaptor,"rule codeinput");
        RewriteRuleSubtreeStream stream_nested_cell=new RewriteRuleSubtreeStream(adaptor,"rule nested_cell");
        try {
            // Code comes first here because no title or description can precede it; codeinput
            // accepts an empty body when the next token is EOF or TRIPLEPERCENT.
            pushFollow(FOLLOW_codeinput_in_first_cell136);
            codeinput3=codeinput();
            state._fsp--;

            stream_codeinput.add(codeinput3.getTree());

            loop1:
            while (true) {
                int alt1=2;
                int LA1_0 = input.LA(1);

                // Only TRIPLEPERCENT continues the loop; any other token ends this cell and
                // control returns to cells(), which starts a new cell on DOUBLEPERCENT.
                if ( (LA1_0==TRIPLEPERCENT) ) {
                    alt1=1;
                }


                switch (alt1) {
            	case 1 :
            	    // nested_cell
            	    {
            	    pushFollow(FOLLOW_nested_cell_in_first_cell138);
            	    nested_cell4=nested_cell();
            	    state._fsp--;

            	    stream_nested_cell.add(nested_cell4.getTree());

            	    }
            	    break;

            	default :
            	    break loop1;
                }
            }


            // AST REWRITE
            // elements: nested_cell, codeinput
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            // Rewrite to ^(CELL ^(SUBCELL ^(TITLE TEXTNODE) ^(DESCRIPTION TEXTNODE) codeinput)
            // nested_cell*). The first SUBCELL always has three children in this fixed order.
            root_0 = (CommonTree)adaptor.nil();
            // -> ^( CELL ^( SUBCELL ( ^( TITLE TEXTNODE ) ) ( ^( DESCRIPTION TEXTNODE ) ) codeinput ) ( nested_cell )* )
            {
                // ^( CELL ^( SUBCELL ( ^( TITLE TEXTNODE ) ) ( ^( DESCRIPTION TEXTNODE ) ) codeinput ) ( nested_cell )* )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(CELL, "CELL")
                , root_1);

                // ^( SUBCELL ( ^( TITLE TEXTNODE ) ) ( ^( DESCRIPTION TEXTNODE ) ) codeinput )
                {
                CommonTree root_2 = (CommonTree)adaptor.nil();
                root_2 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(SUBCELL, "SUBCELL")
                , root_2);

                // ( ^( TITLE TEXTNODE ) )
                // ^( TITLE TEXTNODE )
                {
                CommonTree root_3 = (CommonTree)adaptor.nil();
                root_3 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(TITLE, "TITLE")
                , root_3);

                // The placeholder title text is the empty string, not null, so consumers can read
                // the text without a null check.
                adaptor.addChild(root_3, 
                (CommonTree)adaptor.create(TEXTNODE, "")
                );

                adaptor.addChild(root_2, root_3);
                }

                // ( ^( DESCRIPTION TEXTNODE ) )
                // ^( DESCRIPTION TEXTNODE )
                {
                CommonTree root_3 = (CommonTree)adaptor.nil();
                root_3 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(DESCRIPTION, "DESCRIPTION")
                , root_3);

                // The description gets the same empty-string placeholder as the title.
                adaptor.addChild(root_3, 
                (CommonTree)adaptor.create(TEXTNODE, "")
                );

                adaptor.addChild(root_2, root_3);
                }

                // nextTree() hands out the single codeinput subtree collected above; the stream
                // holds exactly one because codeinput is matched exactly once.
                adaptor.addChild(root_2, stream_codeinput.nextTree());

                adaptor.addChild(root_1, root_2);
                }

                // ( nested_cell )*
                while ( stream_nested_cell.hasNext() ) {
                    // Each matched nested_cell becomes a SUBCELL sibling after the first SUBCELL,
                    // in input order.
                    adaptor.addChild(root_1, stream_nested_cell.nextTree());

                }
                // reset lets the stream be read again if the rewrite ever visits it a second time.
                stream_nested_cell.reset();

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of cells: a nil-rooted list of CELL trees, or one CELL tree after post-processing.
     */
    public static class cells_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Picks between a document that starts with a cell marker and one that starts with unmarked
     * content, then collects following cells while the lookahead is DOUBLEPERCENT.
     */
    public final CellParser.cells_return cells() throws RecognitionException
    {
        CellParser.cells_return retval = new CellParser.cells_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.cell_return cell5;

        CellParser.first_cell_return first_cell6;

        CellParser.cell_return cell7;



        try {
            // ( cell ( cell )* | first_cell ( cell )* )
            int alt3=2;
            // One token of lookahead decides: DOUBLEPERCENT means the document opens with a titled
            // cell.
            int LA3_0 = input.LA(1);

            if ( (LA3_0==DOUBLEPERCENT) ) {
                alt3=1;
            }
            else if ( (LA3_0==EOF||(LA3_0>=PERCENT && LA3_0<=NEW_LINE)||(LA3_0>=ANYTHING && LA3_0<=TEXTNODE)) ) {
                // Every other token in the known range, EOF included, takes the first_cell path:
                // content before any marker, a leading TRIPLEPERCENT subcell, or an empty stream.
                // For an empty stream the result is one CELL whose TITLE, DESCRIPTION and
                // CODEINPUT TEXTNODEs are all empty.
                alt3=2;
            }
            else {
                // Reached only for token types outside EOF and PERCENT..TEXTNODE; the exception is
                // caught in this method, so the caller gets an error node.
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;

            }
            switch (alt3) {
                case 1 :
                    // cell ( cell )*
                    {
                    // No rewrite in this rule, so the cell trees are gathered under a nil root as
                    // a flat list that the parent splices in.
                    root_0 = (CommonTree)adaptor.nil();

                    pushFollow(FOLLOW_cell_in_cells186);
                    cell5=cell();
                    state._fsp--;

                    adaptor.addChild(root_0, cell5.getTree());

                    // ( cell )*
                    loop2:
                    while (true) {
                        int alt2=2;
                        int LA2_0 = input.LA(1);

                        // Only DOUBLEPERCENT starts another cell; anything else ends the list and
                        // returns to cell_document, which then expects EOF.
                        if ( (LA2_0==DOUBLEPERCENT) ) {
                            alt2=1;
                        }


                        switch (alt2) {
                    	case 1 :
                    	    // cell
                    	    {
                    	    pushFollow(FOLLOW_cell_in_cells198);
                    	    cell7=cell();
                    	    state._fsp--;

                    	    adaptor.addChild(root_0, cell7.getTree());

                    	    }
                    	    break;

                    	default :
                    	    break loop2;
                        }
                    }


                    }
                    break;
                case 2 :
                    // first_cell ( cell )*
                    {
                    // Same list-building as the first branch, but the first element is the
                    // unmarked leading cell.
                    root_0 = (CommonTree)adaptor.nil();

                    pushFollow(FOLLOW_first_cell_in_cells192);
                    first_cell6=first_cell();
                    state._fsp--;

                    adaptor.addChild(root_0, first_cell6.getTree());

                    // ( cell )*
                    loop4:
                    while (true) {
                        int alt4=2;
                        int LA4_0 = input.LA(1);

                        if ( (LA4_0==DOUBLEPERCENT) ) {
                            alt4=1;
                        }


                        switch (alt4) {
                    	case 1 :
                    	    // cell
                    	    {
                    	    pushFollow(FOLLOW_cell_in_cells198);
                    	    cell7=cell();
                    	    state._fsp--;

                    	    adaptor.addChild(root_0, cell7.getTree());

                    	    }
                    	    break;

                    	default :
                    	    break loop4;
                        }
                    }


                    }
                    break;

            }
            // stop is the last token consumed by the whole cell list, used for the boundaries set
            // below.
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of cell, holding one CELL tree.
     */
    public static class cell_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Parses a titled cell: a statements block (title, description, code) followed by zero or more
     * TRIPLEPERCENT subcells, rewritten as ^(CELL SUBCELL nested_cell*), where the SUBCELL comes
     * from statements.
     */
    public final CellParser.cell_return cell() throws RecognitionException
    {
        CellParser.cell_return retval = new CellParser.cell_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.statements_return statements8;
        CellParser.nested_cell_return nested_cell9;


        RewriteRuleSubtreeStream stream_statements=new RewriteRuleSubtreeStream(adaptor,"rule statements");
        RewriteRuleSubtreeStream stream_nested_cell=new RewriteRuleSubtreeStream(adaptor,"rule nested_cell");
        try {
            // statements must start with DOUBLEPERCENT; cells only calls this rule when that is
            // the lookahead.
            pushFollow(FOLLOW_statements_in_cell216);
            statements8=statements();
            state._fsp--;

            stream_statements.add(statements8.getTree());

            loop5:
            while (true) {
                int alt5=2;
                int LA5_0 = input.LA(1);

                // TRIPLEPERCENT is the only token that extends the cell with a nested subcell.
                if ( (LA5_0==TRIPLEPERCENT) ) {
                    alt5=1;
                }


                switch (alt5) {
            	case 1 :
            	    // nested_cell
            	    {
            	    pushFollow(FOLLOW_nested_cell_in_cell218);
            	    nested_cell9=nested_cell();
            	    state._fsp--;

            	    stream_nested_cell.add(nested_cell9.getTree());

            	    }
            	    break;

            	default :
            	    break loop5;
                }
            }


            // AST REWRITE
            // elements: nested_cell, statements
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            // The statements SUBCELL is always the first child of CELL, so the cell's own title,
            // description and code sit at child 0 and nested subcells follow from child 1.
            root_0 = (CommonTree)adaptor.nil();
            // -> ^( CELL statements ( nested_cell )* )
            {
                // ^( CELL statements ( nested_cell )* )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(CELL, "CELL")
                , root_1);

                adaptor.addChild(root_1, stream_statements.nextTree());

                // ( nested_cell )*
                while ( stream_nested_cell.hasNext() ) {
                    // Nested subcells are appended as siblings of the first SUBCELL, not nested
                    // inside it, so the tree has only one SUBCELL level under each CELL.
                    adaptor.addChild(root_1, stream_nested_cell.nextTree());

                }
                stream_nested_cell.reset();

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of statements, holding a SUBCELL tree.
     */
    public static class statements_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Parses title, description and code in that fixed order and rewrites them as ^(SUBCELL TITLE
     * DESCRIPTION CODEINPUT). Both description and codeinput accept empty input, so a cell that is
     * only a title line still gets all three children.
     */
    public final CellParser.statements_return statements() throws RecognitionException
    {
        CellParser.statements_return retval = new CellParser.statements_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.title_return title10;
        CellParser.description_return description11;
        CellParser.codeinput_return codeinput12;


        RewriteRuleSubtreeStream stream_title=new RewriteRuleSubtreeStream(adaptor,"rule title");
        RewriteRuleSubtreeStream stream_codeinput=new RewriteRuleSubtreeStream(adaptor,"rule codeinput");
        RewriteRuleSubtreeStream stream_description=new RewriteRuleSubtreeStream(adaptor,"rule description");
        try {
            // The title must come first; titletext matches DOUBLEPERCENT and anything else raises
            // a mismatch.
            pushFollow(FOLLOW_title_in_statements256);
            title10=title();
            state._fsp--;

            stream_title.add(title10.getTree());

            // description decides from one token: PERCENT starts description lines, anything else
            // yields an empty DESCRIPTION without consuming input.
            pushFollow(FOLLOW_description_in_statements258);
            description11=description();
            state._fsp--;

            stream_description.add(description11.getTree());

            pushFollow(FOLLOW_codeinput_in_statements260);
            codeinput12=codeinput();
            state._fsp--;

            stream_codeinput.add(codeinput12.getTree());

            // AST REWRITE
            // elements: codeinput, description, title
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            // Three children in fixed order; code reading SUBCELL nodes can rely on index 0 being
            // TITLE, 1 DESCRIPTION and 2 CODEINPUT.
            root_0 = (CommonTree)adaptor.nil();
            // -> ^( SUBCELL title description codeinput )
            {
                // ^( SUBCELL title description codeinput )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(SUBCELL, "SUBCELL")
                , root_1);

                adaptor.addChild(root_1, stream_title.nextTree());

                adaptor.addChild(root_1, stream_description.nextTree());

                adaptor.addChild(root_1, stream_codeinput.nextTree());

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of title, holding a ^(TITLE TEXTNODE) tree.
     */
    public static class title_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Matches a title line and replaces the token-level tree from titletext with ^(TITLE
     * TEXTNODE), where the TEXTNODE text is the joined text of every token the title consumed.
     */
    public final CellParser.title_return title() throws RecognitionException
    {
        CellParser.title_return retval = new CellParser.title_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.titletext_return titletext13;


        RewriteRuleSubtreeStream stream_titletext=new RewriteRuleSubtreeStream(adaptor,"rule titletext");
        try {
            // titletext blanks the DOUBLEPERCENT token's text in place before returning, which is
            // what keeps the marker out of the text taken below.
            pushFollow(FOLLOW_titletext_in_title288);
            titletext13=titletext();
            state._fsp--;

            stream_titletext.add(titletext13.getTree());

            // AST REWRITE
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            root_0 = (CommonTree)adaptor.nil();
            // -> ^( TITLE TEXTNODE )
            {
                // ^( TITLE TEXTNODE )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(TITLE, "TITLE")
                , root_1);

                // The stream's toString(start, stop) joins the texts of the tokens between them.
                // For tokens DOUBLEPERCENT "%%", WS " ", ANYTHING "Intro" and NEW_LINE "\n", the
                // marker is already blank, so the TEXTNODE text is " Intro\n", with the trailing
                // newline kept when one was matched.
                adaptor.addChild(root_1, 
                (CommonTree)adaptor.create(TEXTNODE, input.toString(retval.start,input.LT(-1)))
                );

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of titletext; its tree is only used by title, which discards it.
     */
    public static class titletext_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Matches DOUBLEPERCENT, the rest of the line and at most one NEW_LINE. Only one newline is
     * taken so that blank lines after the title reach codeinput rather than the title.
     */
    public final CellParser.titletext_return titletext() throws RecognitionException
    {
        CellParser.titletext_return retval = new CellParser.titletext_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token DOUBLEPERCENT14=null;
        Token NEW_LINE16=null;
        CellParser.textsection_return textsection15;


        CommonTree DOUBLEPERCENT14_tree=null;
        CommonTree NEW_LINE16_tree=null;

        try {
            // Token nodes are gathered under a nil root here, but title rebuilds its own tree from
            // the token range, so this structure never reaches the final tree.
            root_0 = (CommonTree)adaptor.nil();

            DOUBLEPERCENT14=(Token)match(input,DOUBLEPERCENT,FOLLOW_DOUBLEPERCENT_in_titletext324); 
            DOUBLEPERCENT14_tree = 
            (CommonTree)adaptor.create(DOUBLEPERCENT14)
            ;
            adaptor.addChild(root_0, DOUBLEPERCENT14_tree);

            // Blanking the marker token changes the shared token object itself, so every later
            // toString over a range containing it, in this rule's callers or elsewhere, also omits
            // the marker.
            DOUBLEPERCENT14.setText("");

            // textsection consumes up to, but not including, the next NEW_LINE or EOF; it may
            // consume nothing, giving a title of just the marker.
            pushFollow(FOLLOW_textsection_in_titletext327);
            textsection15=textsection();
            state._fsp--;

            adaptor.addChild(root_0, textsection15.getTree());

            // ( NEW_LINE )?
            int alt6=2;
            int LA6_0 = input.LA(1);

            // The newline is optional so that a title on the last line, followed directly by EOF,
            // still parses.
            if ( (LA6_0==NEW_LINE) ) {
                alt6=1;
            }
            switch (alt6) {
                case 1 :
                    // NEW_LINE
                    {
                    NEW_LINE16=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_titletext329); 
                    NEW_LINE16_tree = 
                    (CommonTree)adaptor.create(NEW_LINE16)
                    ;
                    adaptor.addChild(root_0, NEW_LINE16_tree);

                    }
                    break;

            }


            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of description, holding a ^(DESCRIPTION TEXTNODE) tree.
     */
    public static class description_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Produces ^(DESCRIPTION TEXTNODE) in every successful case: with the text of the PERCENT
     * lines when they follow, or with an empty TEXTNODE when they do not.
     */
    public final CellParser.description_return description() throws RecognitionException
    {
        CellParser.description_return retval = new CellParser.description_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.desctext_return desctext17;


        RewriteRuleSubtreeStream stream_desctext=new RewriteRuleSubtreeStream(adaptor,"rule desctext");
        try {
            // ( desctext | -> ^( DESCRIPTION TEXTNODE ) )
            int alt7=2;
            int LA7_0 = input.LA(1);

            // A PERCENT right after the title starts the description; desctext then keeps reading
            // as long as each new line begins with PERCENT.
            if ( (LA7_0==PERCENT) ) {
                alt7=1;
            }
            else if ( (LA7_0==EOF||(LA7_0>=TRIPLEPERCENT && LA7_0<=TEXTNODE)) ) {
                // Any other known token, EOF included, means there is no description; this branch
                // consumes nothing and leaves the token for codeinput or nested_cell_code.
                alt7=2;
            }
            else {
                // Reached only for token types outside EOF and PERCENT..TEXTNODE.
                NoViableAltException nvae =
                    new NoViableAltException("", 6, 0, input);

                throw nvae;

            }
            switch (alt7) {
                case 1 :
                    // desctext
                    {
                    pushFollow(FOLLOW_desctext_in_description347);
                    desctext17=desctext();
                    state._fsp--;

                    stream_desctext.add(desctext17.getTree());

                    // AST REWRITE
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

                    root_0 = (CommonTree)adaptor.nil();
                    // -> ^( DESCRIPTION TEXTNODE )
                    {
                        // ^( DESCRIPTION TEXTNODE )
                        {
                        CommonTree root_1 = (CommonTree)adaptor.nil();
                        root_1 = (CommonTree)adaptor.becomeRoot(
                        (CommonTree)adaptor.create(DESCRIPTION, "DESCRIPTION")
                        , root_1);

                        // Text spans from the first PERCENT to the last token desctext consumed.
                        // For lines "% a\n% b\n", tokenized as PERCENT, " a", NEW_LINE, PERCENT, "
                        // b", NEW_LINE with both PERCENT tokens blanked, the text is " a\n b\n".
                        adaptor.addChild(root_1, 
                        (CommonTree)adaptor.create(TEXTNODE, input.toString(retval.start,input.LT(-1)))
                        );

                        adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                    }
                    break;
                case 2 :
                    {
                    // AST REWRITE
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

                    root_0 = (CommonTree)adaptor.nil();
                    // -> ^( DESCRIPTION TEXTNODE )
                    {
                        // ^( DESCRIPTION TEXTNODE )
                        {
                        CommonTree root_1 = (CommonTree)adaptor.nil();
                        root_1 = (CommonTree)adaptor.becomeRoot(
                        (CommonTree)adaptor.create(DESCRIPTION, "DESCRIPTION")
                        , root_1);

                        // An empty-string TEXTNODE keeps the DESCRIPTION child present with the
                        // same shape when there is no description text.
                        adaptor.addChild(root_1, 
                        (CommonTree)adaptor.create(TEXTNODE, "")
                        );

                        adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                    }
                    break;

            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of desctext; its tree is discarded by description, which rebuilds from the token
     * range.
     */
    public static class desctext_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Matches one or more description lines, each a PERCENT, the rest of the line and an optional
     * NEW_LINE, blanking each PERCENT so only the line text remains.
     */
    public final CellParser.desctext_return desctext() throws RecognitionException
    {
        CellParser.desctext_return retval = new CellParser.desctext_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token PERCENT18=null;
        Token NEW_LINE20=null;
        CellParser.textsection_return textsection19;


        CommonTree PERCENT18_tree=null;
        CommonTree NEW_LINE20_tree=null;

        try {
            root_0 = (CommonTree)adaptor.nil();

            // ( PERCENT textsection ( NEW_LINE )? )+
            int cnt9=0;
            // Each pass takes one PERCENT line; the loop ends at the first token that is not
            // PERCENT, so a blank line or a code line ends the description.
            loop9:
            while (true) {
                int alt9=2;
                int LA9_0 = input.LA(1);

                if ( (LA9_0==PERCENT) ) {
                    alt9=1;
                }


                switch (alt9) {
            	case 1 :
            	    // PERCENT textsection ( NEW_LINE )?
            	    {
            	    PERCENT18=(Token)match(input,PERCENT,FOLLOW_PERCENT_in_desctext397); 
            	    PERCENT18_tree = 
            	    (CommonTree)adaptor.create(PERCENT18)
            	    ;
            	    adaptor.addChild(root_0, PERCENT18_tree);

            	    // Blanked after its node is created; because the node refers to the same
            	    // token, the node's text is blank too, and the range text built in description
            	    // leaves out every PERCENT.
            	    PERCENT18.setText("");

            	    pushFollow(FOLLOW_textsection_in_desctext400);
            	    textsection19=textsection();
            	    state._fsp--;

            	    adaptor.addChild(root_0, textsection19.getTree());

            	    // ( NEW_LINE )?
            	    int alt8=2;
            	    int LA8_0 = input.LA(1);

            	    // Only one NEW_LINE is taken per line; a second one ends the loop, since the
            	    // next token is then not PERCENT.
            	    if ( (LA8_0==NEW_LINE) ) {
            	        alt8=1;
            	    }
            	    switch (alt8) {
            	        case 1 :
            	            // NEW_LINE
            	            {
            	            NEW_LINE20=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_desctext403); 
            	            NEW_LINE20_tree = 
            	            (CommonTree)adaptor.create(NEW_LINE20)
            	            ;
            	            adaptor.addChild(root_0, NEW_LINE20_tree);

            	            }
            	            break;

            	    }


            	    }
            	    break;

            	default :
            	    // The loop must run at least once. description only calls this rule when the
            	    // lookahead is PERCENT, so on that path the early exit cannot be raised; it
            	    // can only occur when desctext is called directly.
            	    if ( cnt9 >= 1 ) break loop9;
                        EarlyExitException eee =
                            new EarlyExitException(8, input);
                        throw eee;
                }
                cnt9++;
            }


            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of codeinput, holding a ^(CODEINPUT TEXTNODE) tree.
     */
    public static class codeinput_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Skips leading NEW_LINE tokens, then either reads code text up to the next TRIPLEPERCENT or
     * EOF, or, when the code is empty, produces an empty TEXTNODE. Either way the result is
     * ^(CODEINPUT TEXTNODE).
     */
    public final CellParser.codeinput_return codeinput() throws RecognitionException
    {
        CellParser.codeinput_return retval = new CellParser.codeinput_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token NEW_LINE21=null;
        CellParser.codetext_return codetext22;


        CommonTree NEW_LINE21_tree=null;
        RewriteRuleTokenStream stream_NEW_LINE=new RewriteRuleTokenStream(adaptor,"token NEW_LINE");
        RewriteRuleSubtreeStream stream_codetext=new RewriteRuleSubtreeStream(adaptor,"rule codetext");
         String txt="";
        try {
            // ( NEW_LINE )* ( codetext | -> ^( CODEINPUT TEXTNODE ) )
            // ( NEW_LINE )*
            {
            // ( NEW_LINE )*
            loop10:
            while (true) {
                int alt10=2;
                int LA10_0 = input.LA(1);

                // Blank lines before the code are consumed here, so they never decide between code
                // and no code; for NEW_LINE NEW_LINE EOF both are consumed and the empty branch is
                // chosen.
                if ( (LA10_0==NEW_LINE) ) {
                    alt10=1;
                }


                switch (alt10) {
            	case 1 :
            	    // NEW_LINE
            	    {
            	    NEW_LINE21=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_codeinput424);  
            	    stream_NEW_LINE.add(NEW_LINE21);


            	    }
            	    break;

            	default :
            	    break loop10;
                }
            }


            // ( codetext | -> ^( CODEINPUT TEXTNODE ) )
            int alt11=2;
            int LA11_0 = input.LA(1);

            // PERCENT and WS..TEXTNODE start code text. TRIPLEPERCENT is excluded, which is what
            // stops a cell's code before a nested subcell; PERCENT and DOUBLEPERCENT are included,
            // so after a description has ended, lines with those markers are read as code.
            if ( (LA11_0==PERCENT||(LA11_0>=WS && LA11_0<=TEXTNODE)) ) {
                alt11=1;
            }
            else if ( (LA11_0==EOF||LA11_0==TRIPLEPERCENT) ) {
                // EOF or TRIPLEPERCENT right after the optional blank lines means the code is
                // empty.
                alt11=2;
            }
            else {
                // Reached only for token types outside the listed sets.
                NoViableAltException nvae =
                    new NoViableAltException("", 10, 0, input);

                throw nvae;

            }
            switch (alt11) {
                case 1 :
                    // codetext
                    {
                    pushFollow(FOLLOW_codetext_in_codeinput431);
                    codetext22=codetext();
                    state._fsp--;

                    stream_codetext.add(codetext22.getTree());

                    // AST REWRITE
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

                    root_0 = (CommonTree)adaptor.nil();
                    // -> ^( CODEINPUT TEXTNODE )
                    {
                        // ^( CODEINPUT TEXTNODE )
                        {
                        CommonTree root_1 = (CommonTree)adaptor.nil();
                        root_1 = (CommonTree)adaptor.becomeRoot(
                        (CommonTree)adaptor.create(CODEINPUT, "CODEINPUT")
                        , root_1);

                        // The range starts at this rule's first token, so leading blank lines are
                        // part of the text; for NEW_LINE "\n", ANYTHING "x", NEW_LINE "\n" the
                        // text is "\nx\n". nested_cell_code starts its range differently and drops
                        // leading blank lines.
                        adaptor.addChild(root_1, 
                        (CommonTree)adaptor.create(TEXTNODE, input.toString(retval.start,input.LT(-1)))
                        );

                        adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                    }
                    break;
                case 2 :
                    {
                    // AST REWRITE
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

                    root_0 = (CommonTree)adaptor.nil();
                    // -> ^( CODEINPUT TEXTNODE )
                    {
                         txt = input.toString(retval.start,input.LT(-1)); 
                        // ^( CODEINPUT TEXTNODE )
                        {
                        CommonTree root_1 = (CommonTree)adaptor.nil();
                        root_1 = (CommonTree)adaptor.becomeRoot(
                        (CommonTree)adaptor.create(CODEINPUT, "CODEINPUT")
                        , root_1);

                        // Empty code is stored as an empty string, so the CODEINPUT child is
                        // always present with a non-null TEXTNODE.
                        adaptor.addChild(root_1, 
                        (CommonTree)adaptor.create(TEXTNODE, "")
                        );

                        adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                    }
                    break;

            }
            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of codetext; its tree is discarded by codeinput, which rebuilds from the token range.
     */
    public static class codetext_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Consumes one or more code lines: a first token from the code set, the rest of the line, then
     * any run of NEW_LINEs, repeating until the lookahead is EOF or TRIPLEPERCENT.
     */
    public final CellParser.codetext_return codetext() throws RecognitionException
    {
        CellParser.codetext_return retval = new CellParser.codetext_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set23=null;
        Token NEW_LINE25=null;
        CellParser.textsection_return textsection24;


        CommonTree set23_tree=null;
        CommonTree NEW_LINE25_tree=null;

        try {
            root_0 = (CommonTree)adaptor.nil();

            // ( ( PERCENT | WS | CR | LF | NEW_LINE | DOUBLEPERCENT | ANYTHING | CELLDOCUMENT | CELL | SUBCELL | TITLE | DESCRIPTION | CODEINPUT | TEXTNODE ) textsection ( NEW_LINE )* )+
            int cnt13=0;
            loop13:
            while (true) {
                int alt13=2;
                int LA13_0 = input.LA(1);

                // Same set as the decision in codeinput, so every token except EOF and
                // TRIPLEPERCENT continues the code; this is what lets code run on across many
                // lines and across PERCENT or DOUBLEPERCENT lines.
                if ( (LA13_0==PERCENT||(LA13_0>=WS && LA13_0<=TEXTNODE)) ) {
                    alt13=1;
                }


                switch (alt13) {
            	case 1 :
            	    // ( PERCENT | WS | CR | LF | NEW_LINE | DOUBLEPERCENT | ANYTHING | CELLDOCUMENT | CELL | SUBCELL | TITLE | DESCRIPTION | CODEINPUT | TEXTNODE ) textsection ( NEW_LINE )*
            	    {
            	    // The first token of a line is taken from a set rather than a single type, so
            	    // its token is read before the set test and consumed directly.
            	    set23=input.LT(1);

            	    if ( input.LA(1)==PERCENT||(input.LA(1)>=WS && input.LA(1)<=TEXTNODE) ) {
            	        input.consume();
            	        adaptor.addChild(root_0, 
            	        (CommonTree)adaptor.create(set23)
            	        );
            	        // Clearing errorRecovery after a good match lets later errors be reported
            	        // again instead of being suppressed as part of an earlier recovery.
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    // The rest of the line, possibly empty, up to the next NEW_LINE or EOF.
            	    pushFollow(FOLLOW_textsection_in_codetext487);
            	    textsection24=textsection();
            	    state._fsp--;

            	    adaptor.addChild(root_0, textsection24.getTree());

            	    // ( NEW_LINE )*
            	    loop12:
            	    while (true) {
            	        // All consecutive newlines are taken here, so blank lines inside the code
            	        // stay part of the code text.
            	        int alt12=2;
            	        int LA12_0 = input.LA(1);

            	        if ( (LA12_0==NEW_LINE) ) {
            	            alt12=1;
            	        }


            	        switch (alt12) {
            	    	case 1 :
            	    	    // NEW_LINE
            	    	    {
            	    	    NEW_LINE25=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_codetext489); 
            	    	    NEW_LINE25_tree = 
            	    	    (CommonTree)adaptor.create(NEW_LINE25)
            	    	    ;
            	    	    adaptor.addChild(root_0, NEW_LINE25_tree);

            	    	    }
            	    	    break;

            	    	default :
            	    	    break loop12;
            	        }
            	    }


            	    }
            	    break;

            	default :
            	    // Ends the loop once at least one line was read; codeinput only calls this
            	    // rule after seeing a token from the code set, so on that path the early exit
            	    // cannot be raised.
            	    if ( cnt13 >= 1 ) break loop13;
                        EarlyExitException eee =
                            new EarlyExitException(12, input);
                        throw eee;
                }
                cnt13++;
            }


            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of textsection; only its token nodes are used, by parents that attach them to their
     * own token-level trees.
     */
    public static class textsection_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Consumes the rest of a line: every token except NEW_LINE and EOF, including marker tokens,
     * which count as plain text in mid-line. It may match nothing, so a marker followed directly
     * by a newline gives an empty line.
     */
    public final CellParser.textsection_return textsection() throws RecognitionException
    {
        CellParser.textsection_return retval = new CellParser.textsection_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set26=null;

        CommonTree set26_tree=null;

        try {
            root_0 = (CommonTree)adaptor.nil();

            // ( ( PERCENT | TRIPLEPERCENT | WS | CR | LF | DOUBLEPERCENT | ANYTHING | CELLDOCUMENT | CELL | SUBCELL | TITLE | DESCRIPTION | CODEINPUT | TEXTNODE ) )*
            loop14:
            while (true) {
                int alt14=2;
                // Every listed case continues the loop; NEW_LINE and EOF have no case and leave
                // alt14 at 2, which stops the loop without consuming them.
                switch ( input.LA(1) ) {
                case PERCENT:
                    {
                    alt14=1;
                    }
                    break;
                case TRIPLEPERCENT:
                    {
                    alt14=1;
                    }
                    break;
                case WS:
                    {
                    alt14=1;
                    }
                    break;
                case CR:
                    {
                    alt14=1;
                    }
                    break;
                case LF:
                    {
                    alt14=1;
                    }
                    break;
                case DOUBLEPERCENT:
                    {
                    alt14=1;
                    }
                    break;
                case ANYTHING:
                    {
                    alt14=1;
                    }
                    break;
                case CELLDOCUMENT:
                    {
                    alt14=1;
                    }
                    break;
                case CELL:
                    {
                    alt14=1;
                    }
                    break;
                case SUBCELL:
                    {
                    alt14=1;
                    }
                    break;
                case TITLE:
                    {
                    alt14=1;
                    }
                    break;
                case DESCRIPTION:
                    {
                    alt14=1;
                    }
                    break;
                case CODEINPUT:
                    {
                    alt14=1;
                    }
                    break;
                case TEXTNODE:
                    {
                    alt14=1;
                    }
                    break;

                }

                switch (alt14) {
            	case 1 :
            	    {
            	    set26=input.LT(1);

            	    // Rechecks the set as PERCENT..LF and DOUBLEPERCENT..TEXTNODE, the same tokens
            	    // as the switch above, so the mismatch branch cannot be taken after the switch
            	    // chose alternative 1.
            	    if ( (input.LA(1)>=PERCENT && input.LA(1)<=LF)||(input.LA(1)>=DOUBLEPERCENT && input.LA(1)<=TEXTNODE) ) {
            	        input.consume();
            	        adaptor.addChild(root_0, 
            	        (CommonTree)adaptor.create(set26)
            	        );
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    }
            	    break;

            	default :
            	    break loop14;
                }
            }


            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of nested_cell, holding a SUBCELL tree.
     */
    public static class nested_cell_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Parses one TRIPLEPERCENT subcell and wraps its title, description and code in a SUBCELL,
     * giving it the same three-child shape as the first SUBCELL of a cell.
     */
    public final CellParser.nested_cell_return nested_cell() throws RecognitionException
    {
        CellParser.nested_cell_return retval = new CellParser.nested_cell_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.nested_cell_content_return nested_cell_content27;


        RewriteRuleSubtreeStream stream_nested_cell_content=new RewriteRuleSubtreeStream(adaptor,"rule nested_cell_content");
        try {
            pushFollow(FOLLOW_nested_cell_content_in_nested_cell534);
            nested_cell_content27=nested_cell_content();
            state._fsp--;

            stream_nested_cell_content.add(nested_cell_content27.getTree());

            // AST REWRITE
            // elements: nested_cell_content
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            root_0 = (CommonTree)adaptor.nil();
            // -> ^( SUBCELL nested_cell_content )
            {
                // ^( SUBCELL nested_cell_content )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(SUBCELL, "SUBCELL")
                , root_1);

                // nested_cell_content returns a nil-rooted list of three trees; adding it splices
                // TITLE, DESCRIPTION and CODEINPUT in as direct children of SUBCELL.
                adaptor.addChild(root_1, stream_nested_cell_content.nextTree());

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of nested_cell_content: a nil-rooted list of the title, description and code trees.
     */
    public static class nested_cell_content_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Matches the subcell's title, description and code in fixed order without a rewrite, so its
     * parent decides the root.
     */
    public final CellParser.nested_cell_content_return nested_cell_content() throws RecognitionException
    {
        CellParser.nested_cell_content_return retval = new CellParser.nested_cell_content_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.nested_cell_title_return nested_cell_title28;

        CellParser.description_return description29;

        CellParser.nested_cell_code_return nested_cell_code30;



        try {
            // The nil root keeps the three trees as siblings rather than nesting them, which
            // nested_cell relies on when it adds them under SUBCELL.
            root_0 = (CommonTree)adaptor.nil();

            pushFollow(FOLLOW_nested_cell_title_in_nested_cell_content555);
            nested_cell_title28=nested_cell_title();
            state._fsp--;

            adaptor.addChild(root_0, nested_cell_title28.getTree());

            // Reuses the same description rule as titled cells, so PERCENT lines after a nested
            // title form its description, and without them the DESCRIPTION TEXTNODE is empty.
            pushFollow(FOLLOW_description_in_nested_cell_content557);
            description29=description();
            state._fsp--;

            adaptor.addChild(root_0, description29.getTree());

            pushFollow(FOLLOW_nested_cell_code_in_nested_cell_content559);
            // Unlike codeinput, this stops at the next TRIPLEPERCENT, so consecutive nested
            // subcells each get their own code.
            nested_cell_code30=nested_cell_code();
            state._fsp--;

            adaptor.addChild(root_0, nested_cell_code30.getTree());

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of nested_cell_title, holding a ^(TITLE TEXTNODE) tree.
     */
    public static class nested_cell_title_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Wraps the TEXTNODE from nested_cell_title_text under a TITLE node, matching the TITLE shape
     * that title() builds.
     */
    public final CellParser.nested_cell_title_return nested_cell_title() throws RecognitionException
    {
        CellParser.nested_cell_title_return retval = new CellParser.nested_cell_title_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        CellParser.nested_cell_title_text_return nested_cell_title_text31;


        RewriteRuleSubtreeStream stream_nested_cell_title_text=new RewriteRuleSubtreeStream(adaptor,"rule nested_cell_title_text");
        try {
            pushFollow(FOLLOW_nested_cell_title_text_in_nested_cell_title571);
            nested_cell_title_text31=nested_cell_title_text();
            state._fsp--;

            stream_nested_cell_title_text.add(nested_cell_title_text31.getTree());

            // AST REWRITE
            // elements: nested_cell_title_text
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            root_0 = (CommonTree)adaptor.nil();
            // -> ^( TITLE nested_cell_title_text )
            {
                // ^( TITLE nested_cell_title_text )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(TITLE, "TITLE")
                , root_1);

                // The child is the text node built from the subcell's title line.
                adaptor.addChild(root_1, stream_nested_cell_title_text.nextTree());

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of nested_cell_title_text, holding a single TEXTNODE.
     */
    public static class nested_cell_title_text_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Matches TRIPLEPERCENT, the rest of the line and at most one NEW_LINE, and produces a
     * TEXTNODE whose text is the joined token text with the marker blanked.
     */
    public final CellParser.nested_cell_title_text_return nested_cell_title_text() throws RecognitionException
    {
        CellParser.nested_cell_title_text_return retval = new CellParser.nested_cell_title_text_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token TRIPLEPERCENT33=null;
        Token NEW_LINE34=null;
        CellParser.textsection_return textsection32;


        RewriteRuleTokenStream stream_TRIPLEPERCENT=new RewriteRuleTokenStream(adaptor,"token TRIPLEPERCENT");
        RewriteRuleTokenStream stream_NEW_LINE=new RewriteRuleTokenStream(adaptor,"token NEW_LINE");
        RewriteRuleSubtreeStream stream_textsection=new RewriteRuleSubtreeStream(adaptor,"rule textsection");
        try {
            // ( TRIPLEPERCENT textsection ( NEW_LINE )? )
            // TRIPLEPERCENT textsection ( NEW_LINE )?
            {
            TRIPLEPERCENT33=(Token)match(input,TRIPLEPERCENT,FOLLOW_TRIPLEPERCENT_in_nested_cell_title_text591);  
            stream_TRIPLEPERCENT.add(TRIPLEPERCENT33);

            // Blanking the shared token keeps the marker out of the range text below: for
            // TRIPLEPERCENT, " Sub" and NEW_LINE "\n", the text is " Sub\n".
            TRIPLEPERCENT33.setText("");

            pushFollow(FOLLOW_textsection_in_nested_cell_title_text594);
            textsection32=textsection();
            state._fsp--;

            stream_textsection.add(textsection32.getTree());

            // ( NEW_LINE )?
            int alt15=2;
            int LA15_0 = input.LA(1);

            // At most one newline, so that further blank lines stay available to nested_cell_code,
            // which consumes them.
            if ( (LA15_0==NEW_LINE) ) {
                alt15=1;
            }
            switch (alt15) {
                case 1 :
                    // NEW_LINE
                    {
                    NEW_LINE34=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_nested_cell_title_text596);  
                    stream_NEW_LINE.add(NEW_LINE34);


                    }
                    break;

            }


            // AST REWRITE
            // rule labels: retval
            retval.tree = root_0;
            RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

            root_0 = (CommonTree)adaptor.nil();
            // -> ^( TEXTNODE )
            {
                // ^( TEXTNODE )
                {
                CommonTree root_1 = (CommonTree)adaptor.nil();
                // A TEXTNODE with no children becomes the whole result; rulePostProcessing then
                // unwraps the nil root, so nested_cell_title receives the node itself.
                root_1 = (CommonTree)adaptor.becomeRoot(
                (CommonTree)adaptor.create(TEXTNODE, input.toString(retval.start,input.LT(-1)))
                , root_1);

                adaptor.addChild(root_0, root_1);
                }

            }


            retval.tree = root_0;

            }

            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of nested_cell_code, holding a ^(CODEINPUT TEXTNODE) tree.
     */
    public static class nested_cell_code_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Same structure as codeinput, with leading NEW_LINEs skipped and empty code allowed, but the
     * text is taken only from the code lines themselves.
     */
    public final CellParser.nested_cell_code_return nested_cell_code() throws RecognitionException
    {
        CellParser.nested_cell_code_return retval = new CellParser.nested_cell_code_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token NEW_LINE36=null;
        CellParser.nested_cell_code_text_return nested_cell_code_text37;


        CommonTree NEW_LINE36_tree=null;
        RewriteRuleTokenStream stream_NEW_LINE=new RewriteRuleTokenStream(adaptor,"token NEW_LINE");
        RewriteRuleSubtreeStream stream_nested_cell_code_text=new RewriteRuleSubtreeStream(adaptor,"rule nested_cell_code_text");
        try {
            // ( NEW_LINE )* ( nested_cell_code_text | -> ^( CODEINPUT TEXTNODE ) )
            // ( NEW_LINE )*
            {
            // ( NEW_LINE )*
            loop16:
            while (true) {
                int alt16=2;
                int LA16_0 = input.LA(1);

                // Blank lines between the nested description and its code are consumed here and,
                // unlike in codeinput, do not appear in the TEXTNODE.
                if ( (LA16_0==NEW_LINE) ) {
                    alt16=1;
                }


                switch (alt16) {
            	case 1 :
            	    // NEW_LINE
            	    {
            	    NEW_LINE36=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_nested_cell_code615);  
            	    stream_NEW_LINE.add(NEW_LINE36);


            	    }
            	    break;

            	default :
            	    break loop16;
                }
            }


            // ( nested_cell_code_text | -> ^( CODEINPUT TEXTNODE ) )
            int alt17=2;
            int LA17_0 = input.LA(1);

            // Same start set as codeinput; the code ends only at EOF or TRIPLEPERCENT.
            if ( (LA17_0==PERCENT||(LA17_0>=WS && LA17_0<=TEXTNODE)) ) {
                alt17=1;
            }
            else if ( (LA17_0==EOF||LA17_0==TRIPLEPERCENT) ) {
                // EOF or a following TRIPLEPERCENT subcell right after the blank lines gives empty
                // code.
                alt17=2;
            }
            else {
                // Reached only for token types outside the listed sets.
                NoViableAltException nvae =
                    new NoViableAltException("", 16, 0, input);

                throw nvae;

            }
            switch (alt17) {
                case 1 :
                    // nested_cell_code_text
                    {
                    pushFollow(FOLLOW_nested_cell_code_text_in_nested_cell_code620);
                    nested_cell_code_text37=nested_cell_code_text();
                    state._fsp--;

                    stream_nested_cell_code_text.add(nested_cell_code_text37.getTree());

                    // AST REWRITE
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

                    root_0 = (CommonTree)adaptor.nil();
                    // -> ^( CODEINPUT TEXTNODE )
                    {
                        // ^( CODEINPUT TEXTNODE )
                        {
                        CommonTree root_1 = (CommonTree)adaptor.nil();
                        root_1 = (CommonTree)adaptor.becomeRoot(
                        (CommonTree)adaptor.create(CODEINPUT, "CODEINPUT")
                        , root_1);

                        // The range runs from the code text's own start to its stop, so for
                        // NEW_LINE, NEW_LINE, "y", NEW_LINE the text is "y\n" without the two
                        // leading newlines. The null check only matters if the subrule result is
                        // missing; the call above always assigns one.
                        adaptor.addChild(root_1, 
                        (CommonTree)adaptor.create(TEXTNODE, nested_cell_code_text37!=null?input.toString(nested_cell_code_text37.start,nested_cell_code_text37.stop):null)
                        );

                        adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                    }
                    break;
                case 2 :
                    {
                    // AST REWRITE
                    // rule labels: retval
                    retval.tree = root_0;
                    RewriteRuleSubtreeStream stream_retval=new RewriteRuleSubtreeStream(adaptor,"rule retval",retval!=null?retval.tree:null);

                    root_0 = (CommonTree)adaptor.nil();
                    // -> ^( CODEINPUT TEXTNODE )
                    {
                        // ^( CODEINPUT TEXTNODE )
                        {
                        CommonTree root_1 = (CommonTree)adaptor.nil();
                        root_1 = (CommonTree)adaptor.becomeRoot(
                        (CommonTree)adaptor.create(CODEINPUT, "CODEINPUT")
                        , root_1);

                        // Empty code is an empty string, keeping every nested SUBCELL's CODEINPUT
                        // child non-null.
                        adaptor.addChild(root_1, 
                        (CommonTree)adaptor.create(TEXTNODE, "")
                        );

                        adaptor.addChild(root_0, root_1);
                        }

                    }


                    retval.tree = root_0;

                    }
                    break;

            }
            }
            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    
    /**
     * Result of nested_cell_code_text; its tree is discarded by nested_cell_code.
     */
    public static class nested_cell_code_text_return extends ParserRuleReturnScope
    {
        CommonTree tree;
        public Object getTree() { return tree; }
    };


    /**
     * Same line-by-line matching as codetext, consuming code lines and blank lines until the
     * lookahead is EOF or TRIPLEPERCENT; it needs at least one line.
     */
    public final CellParser.nested_cell_code_text_return nested_cell_code_text() throws RecognitionException
    {
        CellParser.nested_cell_code_text_return retval = new CellParser.nested_cell_code_text_return();
        retval.start = input.LT(1);

        CommonTree root_0 = null;

        Token set38=null;
        Token NEW_LINE40=null;
        CellParser.textsection_return textsection39;


        CommonTree set38_tree=null;
        CommonTree NEW_LINE40_tree=null;

        try {
            root_0 = (CommonTree)adaptor.nil();

            // ( ( PERCENT | WS | CR | LF | NEW_LINE | DOUBLEPERCENT | ANYTHING | CELLDOCUMENT | CELL | SUBCELL | TITLE | DESCRIPTION | CODEINPUT | TEXTNODE ) textsection ( NEW_LINE )* )+
            int cnt19=0;
            loop19:
            while (true) {
                int alt19=2;
                int LA19_0 = input.LA(1);

                // The start set matches the decision in nested_cell_code, so the first pass always
                // succeeds when this rule is reached from there.
                if ( (LA19_0==PERCENT||(LA19_0>=WS && LA19_0<=TEXTNODE)) ) {
                    alt19=1;
                }


                switch (alt19) {
            	case 1 :
            	    // ( PERCENT | WS | CR | LF | NEW_LINE | DOUBLEPERCENT | ANYTHING | CELLDOCUMENT | CELL | SUBCELL | TITLE | DESCRIPTION | CODEINPUT | TEXTNODE ) textsection ( NEW_LINE )*
            	    {
            	    set38=input.LT(1);

            	    if ( input.LA(1)==PERCENT||(input.LA(1)>=WS && input.LA(1)<=TEXTNODE) ) {
            	        input.consume();
            	        adaptor.addChild(root_0, 
            	        (CommonTree)adaptor.create(set38)
            	        );
            	        state.errorRecovery=false;
            	    }
            	    else {
            	        MismatchedSetException mse = new MismatchedSetException(null,input);
            	        throw mse;
            	    }


            	    pushFollow(FOLLOW_textsection_in_nested_cell_code_text664);
            	    textsection39=textsection();
            	    state._fsp--;

            	    adaptor.addChild(root_0, textsection39.getTree());

            	    // ( NEW_LINE )*
            	    loop18:
            	    while (true) {
            	        // Blank lines inside the code are consumed and kept, so they count toward
            	        // stop and appear in the TEXTNODE text.
            	        int alt18=2;
            	        int LA18_0 = input.LA(1);

            	        if ( (LA18_0==NEW_LINE) ) {
            	            alt18=1;
            	        }


            	        switch (alt18) {
            	    	case 1 :
            	    	    // NEW_LINE
            	    	    {
            	    	    NEW_LINE40=(Token)match(input,NEW_LINE,FOLLOW_NEW_LINE_in_nested_cell_code_text666); 
            	    	    NEW_LINE40_tree = 
            	    	    (CommonTree)adaptor.create(NEW_LINE40)
            	    	    ;
            	    	    adaptor.addChild(root_0, NEW_LINE40_tree);

            	    	    }
            	    	    break;

            	    	default :
            	    	    break loop18;
            	        }
            	    }


            	    }
            	    break;

            	default :
            	    // At least one line is required; nested_cell_code only calls this rule after
            	    // seeing a token from the start set, so that path never raises this.
            	    if ( cnt19 >= 1 ) break loop19;
                        EarlyExitException eee =
                            new EarlyExitException(18, input);
                        throw eee;
                }
                cnt19++;
            }


            retval.stop = input.LT(-1);

            retval.tree = (CommonTree)adaptor.rulePostProcessing(root_0);
    adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

        }
        catch (RecognitionException e) {
            reportError(e);
            recover(input,e);
        retval.tree = (CommonTree)adaptor.errorNode(input, retval.start, input.LT(-1), e);
    }
    finally {
        }
        return retval;
    }
    


    
    /**
     * Follow sets, one per call site, pushed with pushFollow before a subrule call or passed to
     * match; a set bit at position n means token type n may come next, and error recovery uses
     * them to decide how many tokens to skip. They are tied to the numeric token types above and
     * must change together with them.
     */
    public static final BitSet FOLLOW_cells_in_cell_document114 = new BitSet(new long[]{0x0000000000000000L});
    public static final BitSet FOLLOW_EOF_in_cell_document116 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_codeinput_in_first_cell136 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_nested_cell_in_first_cell138 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_cell_in_cells186 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_first_cell_in_cells192 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_cell_in_cells198 = new BitSet(new long[]{0x0000000000000402L});
    public static final BitSet FOLLOW_statements_in_cell216 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_nested_cell_in_cell218 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_title_in_statements256 = new BitSet(new long[]{0x000000000007FFD0L});
    public static final BitSet FOLLOW_description_in_statements258 = new BitSet(new long[]{0x000000000007FFD0L});
    public static final BitSet FOLLOW_codeinput_in_statements260 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_titletext_in_title288 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DOUBLEPERCENT_in_titletext324 = new BitSet(new long[]{0x000000000007FFF0L});
    public static final BitSet FOLLOW_textsection_in_titletext327 = new BitSet(new long[]{0x0000000000000202L});
    public static final BitSet FOLLOW_NEW_LINE_in_titletext329 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_desctext_in_description347 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PERCENT_in_desctext397 = new BitSet(new long[]{0x000000000007FFF0L});
    public static final BitSet FOLLOW_textsection_in_desctext400 = new BitSet(new long[]{0x0000000000000212L});
    public static final BitSet FOLLOW_NEW_LINE_in_desctext403 = new BitSet(new long[]{0x0000000000000012L});
    public static final BitSet FOLLOW_NEW_LINE_in_codeinput424 = new BitSet(new long[]{0x000000000007FFD2L});
    public static final BitSet FOLLOW_codetext_in_codeinput431 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_codetext479 = new BitSet(new long[]{0x000000000007FFF0L});
    public static final BitSet FOLLOW_textsection_in_codetext487 = new BitSet(new long[]{0x000000000007FFD2L});
    public static final BitSet FOLLOW_NEW_LINE_in_codetext489 = new BitSet(new long[]{0x000000000007FFD2L});
    public static final BitSet FOLLOW_set_in_textsection513 = new BitSet(new long[]{0x000000000007FDF2L});
    public static final BitSet FOLLOW_nested_cell_content_in_nested_cell534 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_nested_cell_title_in_nested_cell_content555 = new BitSet(new long[]{0x000000000007FFD0L});
    public static final BitSet FOLLOW_description_in_nested_cell_content557 = new BitSet(new long[]{0x000000000007FFD0L});
    public static final BitSet FOLLOW_nested_cell_code_in_nested_cell_content559 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_nested_cell_title_text_in_nested_cell_title571 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_TRIPLEPERCENT_in_nested_cell_title_text591 = new BitSet(new long[]{0x000000000007FFF0L});
    public static final BitSet FOLLOW_textsection_in_nested_cell_title_text594 = new BitSet(new long[]{0x0000000000000202L});
    public static final BitSet FOLLOW_NEW_LINE_in_nested_cell_title_text596 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_NEW_LINE_in_nested_cell_code615 = new BitSet(new long[]{0x000000000007FFD2L});
    public static final BitSet FOLLOW_nested_cell_code_text_in_nested_cell_code620 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_nested_cell_code_text656 = new BitSet(new long[]{0x000000000007FFF0L});
    public static final BitSet FOLLOW_textsection_in_nested_cell_code_text664 = new BitSet(new long[]{0x000000000007FFD2L});
    public static final BitSet FOLLOW_NEW_LINE_in_nested_cell_code_text666 = new BitSet(new long[]{0x000000000007FFD2L});

}
