/*
 * Walks a tree of paragraph nodes with the ANTLR tree-parser runtime and builds a DOM
 * DocumentFragment of HTML-like elements from it. start stores the target Document in the dom
 * field and then calls statement. statement picks a branch from the node type under the cursor,
 * recurses into that node's children, and wraps their combined text in an element such as p, pre,
 * ul, ol, li, img, or an html, latex, equation or code element. Paragraph and list-item text is
 * passed through findUrl and then re-parsed by getBlockFragment, which chains BlockLexer,
 * BlockParser and BlockWalker over the same Document. Recognition errors are reported and
 * recovered from inside each rule, so callers get back whatever was built so far.
 */
package com.mathworks.publishparser;

import com.mathworks.widgets.CodeAsXML;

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
import org.w3c.dom.Node;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ParagraphWalker extends TreeParser {
	// Indexed by token type: each constant below equals the position of its name here, so
	// PARAGRAPHS is 4 and entry 4 is "PARAGRAPHS". The first four entries are the runtime's
	// reserved types. getTokenNames hands this array to the runtime, which uses it when it writes
	// error messages.
	public static final String[] tokenNames = new String[] {
		"<invalid>", "<EOR>", "<DOWN>", "<UP>", "PARAGRAPHS", "PARAGRAPH", "FORMATTED_PARAGRAPH", 
		"NON_FORMATTED_PARAGRAPH", "TEXTNODE", "BULLETED_LIST", "NUMBERED_LIST", 
		"LIST_ITEM", "WHITE_SPACE", "HTML_BLOCK_END", "HTML_BLOCK", "IMAGE_START", 
		"IMAGE_BLOCK", "LATEX_BLOCK", "LATEX_BLOCK_START", "LATEX_BLOCK_END", 
		"INCLUDE_BLOCK", "INCLUDE_BLOCK_START", "INCLUDE_BLOCK_END", "MATH_BLOCK", 
		"MATH_BLOCK_START", "CODE_BLOCK", "CODE_START", "MATH_BLOCK_END", "PARAGRAPH_SEPARATOR", 
		"LIST_ORD_SECOND", "LEADING_WHITE_SPACES", "NEW_LINE", "FORMATTED_PARAGRAPH_START", 
		"LIST_ORD_START", "LIST_UNORD_START", "LIST_UNORD_SECOND", "HTML_BLOCK_START", 
		"IMAGE_END", "CR", "LF", "ANYTHING"
	};
	// Matches the runtime's end-of-stream type, which start requires after the single top-level
	// statement.
	public static final int EOF=-1;
	public static final int PARAGRAPHS=4;
	public static final int PARAGRAPH=5;
	public static final int FORMATTED_PARAGRAPH=6;
	public static final int NON_FORMATTED_PARAGRAPH=7;
	public static final int TEXTNODE=8;
	public static final int BULLETED_LIST=9;
	public static final int NUMBERED_LIST=10;
	public static final int LIST_ITEM=11;
	public static final int WHITE_SPACE=12;
	public static final int HTML_BLOCK_END=13;
	public static final int HTML_BLOCK=14;
	public static final int IMAGE_START=15;
	public static final int IMAGE_BLOCK=16;
	public static final int LATEX_BLOCK=17;
	public static final int LATEX_BLOCK_START=18;
	public static final int LATEX_BLOCK_END=19;
	public static final int INCLUDE_BLOCK=20;
	public static final int INCLUDE_BLOCK_START=21;
	public static final int INCLUDE_BLOCK_END=22;
	public static final int MATH_BLOCK=23;
	public static final int MATH_BLOCK_START=24;
	public static final int CODE_BLOCK=25;
	public static final int CODE_START=26;
	public static final int MATH_BLOCK_END=27;
	public static final int PARAGRAPH_SEPARATOR=28;
	public static final int LIST_ORD_SECOND=29;
	public static final int LEADING_WHITE_SPACES=30;
	public static final int NEW_LINE=31;
	public static final int FORMATTED_PARAGRAPH_START=32;
	public static final int LIST_ORD_START=33;
	public static final int LIST_UNORD_START=34;
	public static final int LIST_UNORD_SECOND=35;
	public static final int HTML_BLOCK_START=36;
	public static final int IMAGE_END=37;
	public static final int CR=38;
	public static final int LF=39;
	public static final int ANYTHING=40;


	// Starts with a fresh RecognizerSharedState, which holds the follow-set stack that pushFollow
	// and state._fsp work on.
	public ParagraphWalker(TreeNodeStream input) {
		this(input, new RecognizerSharedState());
	}
	public ParagraphWalker(TreeNodeStream input, RecognizerSharedState state) {
		super(input, state);
	}

	@Override public String[] getTokenNames() { return ParagraphWalker.tokenNames; }
	@Override public String getGrammarFileName() { return "ParagraphWalker.g"; }


	// Target document for every node that statement creates. It is set only by start, so statement
	// must not run before start has been called.
	Document dom;
	// Parses blockContent as inline paragraph content through the block lexer, parser and walker,
	// and returns the nodes created in dom_rd.
	public static DocumentFragment getBlockFragment(Document dom_rd, String blockContent) {
		DocumentFragment df = dom_rd.createDocumentFragment();
		try {
			BlockLexer blockLex = new BlockLexer(new ANTLRStringStream(blockContent));
			BlockParser bRd = new BlockParser(new CommonTokenStream(blockLex));
			CommonTree blockRoot = (CommonTree)bRd.paragraph_contents().getTree();
			CommonTreeNodeStream ctns_block = new CommonTreeNodeStream(blockRoot);
			BlockWalker bW = new BlockWalker(ctns_block);
			df = bW.start(dom_rd);
		}
		catch(Exception e) {
			return df;
		}
		catch(Throwable e) {
			// Catching Throwable as well means errors such as StackOverflowError on deeply nested
			// input also end in the empty-fragment result.
			return df;
		}
		return df;
	}



	// $ANTLR start "start"
	public final DocumentFragment start(Document dom) throws RecognitionException {
		DocumentFragment df = null;


		DocumentFragment s =null;


		// Must come before statement, which reads this field for every node it creates.
		this.dom = dom;
		try {
			{
			pushFollow(FOLLOW_statement_in_start78);
			s=statement();
			state._fsp--;

			// Requires that the whole tree is consumed by a single statement. Any trailing node
			// makes this match fail and sends control to the catch.
			match(input,EOF,FOLLOW_EOF_in_start81); 
			df = s;
			}

		}

		catch (RecognitionException re) {
 	reportError(re); 
    recover(input,re);
	}
		return df;
	}
	// $ANTLR end "start"



	// $ANTLR start "statement"
	public final DocumentFragment statement() throws RecognitionException {
		DocumentFragment df = null;


		CommonTree w=null;
		DocumentFragment s =null;



		   // df is the result of every branch. df1 collects the children's output only in the
		   // PARAGRAPHS, BULLETED_LIST and NUMBERED_LIST branches.
		   df = dom.createDocumentFragment();
		    DocumentFragment df1 = dom.createDocumentFragment();

		try {
			// Chooses one of 13 branches from the type of the next node only. The initial value is
			// always overwritten or the default case throws.
			int alt4=13;
			switch ( input.LA(1) ) {
			case PARAGRAPHS:
				{
				alt4=1;
				}
				break;
			case NON_FORMATTED_PARAGRAPH:
				{
				alt4=2;
				}
				break;
			case HTML_BLOCK:
				{
				alt4=3;
				}
				break;
			case LATEX_BLOCK:
				{
				alt4=4;
				}
				break;
			case MATH_BLOCK:
				{
				alt4=5;
				}
				break;
			case IMAGE_BLOCK:
				{
				alt4=6;
				}
				break;
			case INCLUDE_BLOCK:
				{
				alt4=7;
				}
				break;
			case FORMATTED_PARAGRAPH:
				{
				alt4=8;
				}
				break;
			case BULLETED_LIST:
				{
				alt4=9;
				}
				break;
			case NUMBERED_LIST:
				{
				alt4=10;
				}
				break;
			case LIST_ITEM:
				{
				alt4=11;
				}
				break;
			case TEXTNODE:
				{
				alt4=12;
				}
				break;
			case CODE_BLOCK:
				{
				alt4=13;
				}
				break;
			default:
				NoViableAltException nvae =
					new NoViableAltException("", 4, 0, input);
				throw nvae;
			}
			switch (alt4) {
				case 1 :
					{
					match(input,PARAGRAPHS,FOLLOW_PARAGRAPHS_in_statement105); 
					if ( input.LA(1)==Token.DOWN ) {
						match(input, Token.DOWN, null); 
						loop1:
						while (true) {
							int alt1=2;
							int LA1_0 = input.LA(1);
							// The accepted types are exactly the 13 node types that statement's
							// first switch handles. The loop runs once for each such child and
							// stops at the UP marker.
							if ( (LA1_0==PARAGRAPHS||(LA1_0 >= FORMATTED_PARAGRAPH && LA1_0 <= LIST_ITEM)||LA1_0==HTML_BLOCK||(LA1_0 >= IMAGE_BLOCK && LA1_0 <= LATEX_BLOCK)||LA1_0==INCLUDE_BLOCK||LA1_0==MATH_BLOCK||LA1_0==CODE_BLOCK) ) {
								alt1=1;
							}

							switch (alt1) {
							case 1 :
								{
								pushFollow(FOLLOW_statement_in_statement110);
								s=statement();
								state._fsp--;

								// Appending a DocumentFragment moves its children into df1 in
								// order and leaves s empty, so the children's output is
								// concatenated.
								df1.appendChild(s);
								}
								break;

							default :
								break loop1;
							}
						}

						// Hands back the accumulated children as a flat fragment, without any
						// wrapping element.
						df =  df1;
						match(input, Token.UP, null); 
					}

					}
					break;
				case 2 :
					{
					match(input,NON_FORMATTED_PARAGRAPH,FOLLOW_NON_FORMATTED_PARAGRAPH_in_statement126); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement131);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					            // Uses the child's combined text, not its nodes. If the text is
					            // empty, nothing is appended and the branch returns an empty
					            // fragment.
					            String urlContent = s.getTextContent();
					            if (urlContent.length() != 0) {
					                Element el = dom.createElement("p");
					                // A space is prepended to the findUrl result before it is
					                // re-parsed. The resulting block nodes become the children of
					                // the p element.
					                DocumentFragment blockFragment = getBlockFragment(dom, " " + PublishParserUtils.findUrl(urlContent));
					                el.appendChild(blockFragment);
					                df.appendChild(el);
					            }
					        
					}
					break;
				case 3 :
					{
					match(input,HTML_BLOCK,FOLLOW_HTML_BLOCK_in_statement142); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement148);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           // The child text is stored twice, once as the text attribute and
					           // once as a text node, and the html element is wrapped in a p.
					           Element el1 = dom.createElement("html");
					           el1.setAttribute("text", s.getTextContent());
					           el1.appendChild(dom.createTextNode(s.getTextContent()));
					           Element pEl = dom.createElement("p");
					           pEl.appendChild(el1);
					           df.appendChild(pEl);
					        
					}
					break;
				case 4 :
					{
					match(input,LATEX_BLOCK,FOLLOW_LATEX_BLOCK_in_statement160); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement166);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           // Same layout as the html branch, but with a latex element.
					           Element el1 = dom.createElement("latex");
					           el1.setAttribute("text", s.getTextContent());
					           el1.appendChild(dom.createTextNode(s.getTextContent()));
					           Element pEl = dom.createElement("p");
					           pEl.appendChild(el1);
					           df.appendChild(pEl);
					        
					}
					break;
				case 5 :
					{
					match(input,MATH_BLOCK,FOLLOW_MATH_BLOCK_in_statement178); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement184);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           Element el1 = dom.createElement("equation");
					           // The text is framed in double dollar signs for both the attribute
					           // and the text node. For example, child text x^2 becomes $$x^2$$.
					           el1.setAttribute("text", "$$" + s.getTextContent() + "$$");
					           el1.appendChild(dom.createTextNode("$$" + s.getTextContent() + "$$"));
					           Element pEl = dom.createElement("p");
					           pEl.appendChild(el1);
					           df.appendChild(pEl);
					        
					}
					break;
				case 6 :
					{
					match(input,IMAGE_BLOCK,FOLLOW_IMAGE_BLOCK_in_statement195); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement199);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           Element el1 = dom.createElement("img");
					           // The child's whole text content becomes the src attribute. The img
					           // element has no children and is wrapped in a p.
					           el1.setAttribute("src", s.getTextContent());
					           Element pEl = dom.createElement("p");
					           pEl.appendChild(el1);
					           df.appendChild(pEl);
					        
					}
					break;
				case 7 :
					{
					match(input,INCLUDE_BLOCK,FOLLOW_INCLUDE_BLOCK_in_statement210); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement214);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           Element el1 = dom.createElement("mcode-xmlized-post");
					           Node mCodeNode = null;
					           // If xmlize throws, mCodeNode stays null. The element is still
					           // appended, but it has no children.
					           try {
					        	   mCodeNode = CodeAsXML.xmlize(dom, s.getTextContent().toCharArray());
					           }catch(Exception e) {
					        	   // ignored, the node stays null
					           }
					           if (mCodeNode != null) {
					        	   el1.appendChild(mCodeNode);
					           }
					           df.appendChild(el1);
					        
					}
					break;
				case 8 :
					{
					match(input,FORMATTED_PARAGRAPH,FOLLOW_FORMATTED_PARAGRAPH_in_statement233); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement239);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           // The text is kept verbatim in a single text node. Unlike paragraph
					           // text, it is not passed through findUrl or getBlockFragment.
					           Element el = dom.createElement("pre");
					           String fString = s.getTextContent();
					           el.appendChild(dom.createTextNode(fString));
					           df.appendChild(el);
					        
					}
					break;
				case 9 :
					{
					match(input,BULLETED_LIST,FOLLOW_BULLETED_LIST_in_statement250); 
					// With no children there is no DOWN marker, so no ul element is created and df
					// stays empty.
					if ( input.LA(1)==Token.DOWN ) {
						match(input, Token.DOWN, null); 
						loop2:
						while (true) {
							int alt2=2;
							int LA2_0 = input.LA(1);
							if ( (LA2_0==PARAGRAPHS||(LA2_0 >= FORMATTED_PARAGRAPH && LA2_0 <= LIST_ITEM)||LA2_0==HTML_BLOCK||(LA2_0 >= IMAGE_BLOCK && LA2_0 <= LATEX_BLOCK)||LA2_0==INCLUDE_BLOCK||LA2_0==MATH_BLOCK||LA2_0==CODE_BLOCK) ) {
								alt2=1;
							}

							switch (alt2) {
							case 1 :
								{
								pushFollow(FOLLOW_statement_in_statement255);
								s=statement();
								state._fsp--;

								df1.appendChild(s);
								}
								break;

							default :
								break loop2;
							}
						}

						        // Appending df1 moves all of the collected children's output into
						        // the ul element, in order.
						        Element ulEl = dom.createElement("ul");
						        ulEl.appendChild(df1);
						        df.appendChild(ulEl);
								match(input, Token.UP, null); 
					}

					}
					break;
				case 10 :
					{
					match(input,NUMBERED_LIST,FOLLOW_NUMBERED_LIST_in_statement271); 
					// Same flow as the bulleted list, but the result goes into an ol element.
					if ( input.LA(1)==Token.DOWN ) {
						match(input, Token.DOWN, null); 
						loop3:
						while (true) {
							int alt3=2;
							int LA3_0 = input.LA(1);
							if ( (LA3_0==PARAGRAPHS||(LA3_0 >= FORMATTED_PARAGRAPH && LA3_0 <= LIST_ITEM)||LA3_0==HTML_BLOCK||(LA3_0 >= IMAGE_BLOCK && LA3_0 <= LATEX_BLOCK)||LA3_0==INCLUDE_BLOCK||LA3_0==MATH_BLOCK||LA3_0==CODE_BLOCK) ) {
								alt3=1;
							}

							switch (alt3) {
							case 1 :
								{
								pushFollow(FOLLOW_statement_in_statement276);
								s=statement();
								state._fsp--;

								df1.appendChild(s);
								}
								break;

							default :
								break loop3;
							}
						}

						        Element olEl = dom.createElement("ol");
						        olEl.appendChild(df1);
						        df.appendChild(olEl);
								match(input, Token.UP, null); 
					}

					}
					break;
				case 11 :
					{
					match(input,LIST_ITEM,FOLLOW_LIST_ITEM_in_statement292); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement297);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					          // Follows the same path as a non-formatted paragraph, but wraps the
					          // result in li instead of p. Empty text produces no li element.
					          String urlContent = s.getTextContent();
					          if (urlContent.length() != 0) {
					            Element el = dom.createElement("li");
					            DocumentFragment blockFragment = getBlockFragment(dom, " " + PublishParserUtils.findUrl(urlContent));
					            el.appendChild(blockFragment);
					            df.appendChild(el);
					          }
					        
					}
					break;
				case 12 :
					{
					w=(CommonTree)match(input,TEXTNODE,FOLLOW_TEXTNODE_in_statement307); 
					// A leaf node: its token text becomes one text node, with no DOWN or UP to
					// match.
					df.appendChild(dom.createTextNode((w!=null?w.getText():null))); 
					}
					break;
				case 13 :
					{
					match(input,CODE_BLOCK,FOLLOW_CODE_BLOCK_in_statement317); 
					match(input, Token.DOWN, null); 
					pushFollow(FOLLOW_statement_in_statement323);
					s=statement();
					state._fsp--;

					match(input, Token.UP, null); 

					           Element el = dom.createElement("mcode-xmlized");
					           Node cNode = null;
					           try {
					        	   // A failed xmlize leaves cNode null, so an empty mcode-xmlized
					        	   // element is still appended.
					        	   cNode = CodeAsXML.xmlize(dom, s.getTextContent().toCharArray());
					           }catch(Exception e) {
					        	   // ignored, the node stays null
					           }
					           if (cNode != null) {
					        	   el.appendChild(cNode);
					           }
					           df.appendChild(el);
					        
					}
					break;

			}
		}
		catch (RecognitionException re) {
 	reportError(re); 
    recover(input,re);
	}
		// Contains whatever was appended before any error, possibly nothing.
		return df;
	}
	// $ANTLR end "statement"



	public static final BitSet FOLLOW_statement_in_start78 = new BitSet(new long[]{0x0000000000000000L});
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
	public static final BitSet FOLLOW_statement_in_statement214 = new BitSet(new long[]{0x0000000000000008L});
	public static final BitSet FOLLOW_FORMATTED_PARAGRAPH_in_statement233 = new BitSet(new long[]{0x0000000000000004L});
	public static final BitSet FOLLOW_statement_in_statement239 = new BitSet(new long[]{0x0000000000000008L});
	public static final BitSet FOLLOW_BULLETED_LIST_in_statement250 = new BitSet(new long[]{0x0000000000000004L});
	public static final BitSet FOLLOW_statement_in_statement255 = new BitSet(new long[]{0x0000000002934FD8L});
	public static final BitSet FOLLOW_NUMBERED_LIST_in_statement271 = new BitSet(new long[]{0x0000000000000004L});
	public static final BitSet FOLLOW_statement_in_statement276 = new BitSet(new long[]{0x0000000002934FD8L});
	public static final BitSet FOLLOW_LIST_ITEM_in_statement292 = new BitSet(new long[]{0x0000000000000004L});
	public static final BitSet FOLLOW_statement_in_statement297 = new BitSet(new long[]{0x0000000000000008L});
	public static final BitSet FOLLOW_TEXTNODE_in_statement307 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_CODE_BLOCK_in_statement317 = new BitSet(new long[]{0x0000000000000004L});
	public static final BitSet FOLLOW_statement_in_statement323 = new BitSet(new long[]{0x0000000000000008L});
}
