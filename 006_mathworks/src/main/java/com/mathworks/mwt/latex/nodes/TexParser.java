/*
 * Turns a string of TeX-like markup into a tree of Node objects and gives the root a default font
 * size. lexan reads one token at a time into the nextToken* fields, and the recursive-descent
 * methods texExpr, sub_superscript, brace, bracket and term read those fields and call lexan to
 * move on, so each parsing method expects the next token to be already read when it starts.
 * Backslash commands are found by a binary search over static parallel tables sorted by name,
 * which give each command its token type, code character and ascent and descent flags. After ^ or
 * _ the lexer returns a single character, so an unbraced script takes just one character.
 * Malformed commands throw IllegalArgumentException.
 */
package com.mathworks.mwt.latex.nodes;

public class TexParser {
    /**
     * Size applied to the root node by parse; nested FontSizeNode subtrees carry their own size
     * text.
     */
    int defaultFontSize;
    
    /**
     * Only stores the input; nothing is read until parse, which can be called again because it
     * resets index and prevChar each time.
     */
    public TexParser(String s,int size) {
      this.s = s;
      this.defaultFontSize = size;
    }
 
   /**
    * Returns an EmptyNode instead of null when the input yields no node, so callers always get a
    * node to size and draw.
    */
   public Node parse() {
	     index = 0;
	     prevChar = false;
	     // Primes the lookahead; texExpr and everything below it read nextTokenType without lexing
	     // first.
	     lexan();
	     Node n = texExpr();
	     // Reached when the first token is one term() does not handle and nothing consumes it, for
	     // example an empty string or a leading closing brace.
	     if(n == null)
	    	 return new EmptyNode();
	     n.setSize(defaultFontSize);
	     return n;
	}
	
	
	/**
	 * Parses a run of items until a closing brace or bracket, the end of input or an invalid
	 * token, and leaves that stopping token unconsumed for the caller to step over.
	 */
	private Node texExpr() {
		Node result = sub_superscript();
		while(!(nextTokenType == TexParser.END_OF_STRING
				|| nextTokenType == TexParser.RIGHT_BRACE
				|| nextTokenType == TexParser.INVALID_TOKEN_TYPE
				|| nextTokenType == TexParser.RIGHT_BRACKET))
		{
			// The recursion makes the tree lean right: "a b" lexes as LETTERS, WHITESPACE, LETTERS
			// and becomes ExprNode(a, ExprNode(space, b)).
			result = newExprNode(result,texExpr());
		}
		return result;
	}

	/**
	 * Joins two optional nodes, dropping a null side, so items for which term() returned null add
	 * no empty ExprNode.
	 */
	private Node newExprNode(Node a, Node b) {
		if(a == null)
			return b;
		if(b == null)
			return a;
		return new ExprNode(a, b);
	}

	/**
	 * Parses one base item and then any chain of ^ and _ scripts attached to it, storing the
	 * superscript in the node's right field and the subscript in its s field.
	 */
	private Node sub_superscript() {
		Node result = brace();
		while(nextTokenType == TexParser.CARET 
				|| nextTokenType == TexParser.UNDERSCORE)
		{
			boolean subscript = false;
			if(nextTokenType == TexParser.UNDERSCORE)
				subscript = true;
			// The ^ or _ token set prevChar, so this lexan reads in single-character mode: "x^ab"
			// puts only a in the superscript and b becomes a separate LETTERS item.
			lexan();
	
			Node superNode = Node.Empty;
			Node subNode = Node.Empty;
			Node newNode = Node.Empty;
			// Letters get terminalType 0 and digits, listed punctuation or whitespace get 1, as
			// set by lexan in single-character mode.
			if(nextTokenType == TexParser.ONE_LETTER)
			{ 
				newNode = new Terminal(nextTokenValue,terminalType,true,false,nextTokenValue);
				lexan();
			}
			else if(nextTokenType == TexParser.ONE_TERM)
			{
				// ONE_TERM left index on the backslash, so this lexan now reads the whole command
				// and term() builds its node, as in x^\alpha.
				lexan();
				newNode = term();
			}
			else if(nextTokenType == TexParser.LEFT_BRACE)
			{
				// "{" read in single-character mode is still LEFT_BRACE, and brace() parses the
				// whole group because term() returns null for a brace.
				newNode = brace();
			}
			// If none of the three forms follows the ^ or _, newNode keeps its Node.Empty value.
			if(subscript)
				subNode = newNode;
			else
				superNode = newNode;
			// Fills a free slot of an existing Supersubscript instead of nesting: x^2_i first
			// builds Supersubscript(x, 2, Empty) and the _i pass then sets s to i. x^2^3 has no
			// free super slot, so it nests a new Supersubscript around the first.
			if(result instanceof Supersubscript && ((result.right instanceof EmptyNode && !(superNode instanceof EmptyNode)) 
					|| ((result.s instanceof EmptyNode && !(subNode instanceof EmptyNode)))))
			{
				if(!(superNode instanceof EmptyNode))
					result.right  = superNode;
				else
					result.s = subNode;
			}
			else
				result = new Supersubscript(result,superNode,subNode);
		}
		return result;
	}

	/**
	 * Parses an item and, if a brace group follows, joins the group's contents after it, so "a{b}"
	 * gives ExprNode(a, b).
	 */
	private Node brace() {
		Node result = bracket();
		if(nextTokenType == TexParser.LEFT_BRACE)
		{
			// Steps over the "{" before parsing the group's contents.
			lexan();
			Node arg = texExpr();
			// Steps over the token that stopped texExpr, normally the matching "}", without
			// checking its type.
			lexan();
			result = newExprNode(result,arg);
		}
		return result;
	}

	/**
	 * Same as brace() for a square-bracket group; because brace() calls bracket() first, "a[b]{c}"
	 * takes the bracket group before the brace group.
	 */
	private Node bracket() {
		Node result = term();
		if(nextTokenType == TexParser.LEFT_BRACKET)
		{
			lexan();
			Node arg = texExpr();
			lexan();
			result = newExprNode(result,arg);
		}
		return result;
	}

	/**
	 * Parses one token or command and its arguments into a node, or returns null without consuming
	 * anything when the token starts no term.
	 */
	private Node term() {		
		// The token fields are copied before lexan overwrites them, so each node is built from the
		// token that started it and not from its lookahead.
		String tval = nextTokenValue;
		char tcode = nextTokenCode;
		boolean tascent = nextTokenAscent;
		boolean tdescent = nextTokenDescent;
		Node superNode = Node.Empty;
		Node subNode = Node.Empty;
		switch(nextTokenType)
		{
		// A whole run of letters becomes one Terminal, so "xy" is a single text node and not two.
		case TexParser.LETTERS:
			{
			lexan();
			return new Terminal(tval,0,true,true,tval); 
			}	
		// Runs of digits and the listed punctuation arrive here as one token, so "2+3=5" becomes a
		// single Terminal.
		case TexParser.NUMBERS:
			{
			lexan();
			return new Terminal(tval,1,true,false,tval);
			}   
		// Whitespace is kept as a Terminal with both flags false, not dropped.
		case TexParser.WHITESPACE:
			{
			lexan();
			return new Terminal(tval,0,false,false,tval);
			}
		// Escaped punctuation such as \{ or \_ arrives here, so it is drawn as a symbol instead of
		// opening a group or a script.
		case TexParser.SPECIAL:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),10,tascent,tdescent, tval);
			}
		// Each glyph family below passes the table's code character as the text and its own
		// integer type to Terminal, with the command name last.
		case TexParser.GLYPHMSAM:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),5,tascent,tdescent, tval);
			}
		case TexParser.GLYPHCMMI:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),7,tascent,tdescent, tval);
			}
		case TexParser.GLYPHCMTI:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),8,tascent,tdescent, tval);
			}
		case TexParser.GLYPHCMEX:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),9,tascent,tdescent, tval);
			}
		case TexParser.GREEK:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),2,tascent,tdescent, tval);
			}
		case TexParser.GLYPHCMSY:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),3,tascent,tdescent, tval); 
			}
		case TexParser.GLYPHSYM:
			{
			lexan();
			return new Terminal(String.valueOf(tcode),6,tascent,tdescent, tval); 
			}
		// The "\," entry is the only SPACE command and becomes a SpaceNode.
		case TexParser.SPACE:
			{
			lexan();
			return new SpaceNode();
			}
		// The weight command's table code is passed to FontWeightNode. With a brace only that
		// group is affected; without one the rest of the expression up to the next closer is.
		case TexParser.WEIGHT:
			{
			char font_weight = tcode;
			lexan();
			Node n = null;
			if(nextTokenType == LEFT_BRACE)
				n = getBraceNode();
			else
			{
				// Discards exactly one token whatever its type, normally the whitespace after the
				// command. The lexan after texExpr then steps over the closer that ended it.
				getWhiteSpace();
				n = texExpr();
				lexan();
			}
			return new FontWeightNode(n,font_weight);
			}
		// Reads a size argument and then a body. The size text is read from nextTokenValue, which
		// lexan leaves unchanged for brace, bracket, caret and underscore tokens.
		case TexParser.FONTSIZE:
			{
			String font_size;
			Node n = null;
			lexan();
			if(nextTokenType == LEFT_BRACE)
			{
				n = getBraceNode();
				// For "\fontsize{12}{x}" the closing brace was read by match and the next token is
				// "{", neither of which sets nextTokenValue, so font_size is still "12".
				font_size = nextTokenValue;
			}
			else
			{
				   // Without a brace two more tokens are skipped before the size expression is
				   // parsed, and the size text is whatever value is left when that expression
				   // stops.
				   lexan();
				   getWhiteSpace(); 
				   n = texExpr();
				   font_size = nextTokenValue;
				   lexan();
			}
		
			// The body is parsed here and replaces the size expression in n; a braced body covers
			// only the group, otherwise it runs to the next closer.
			if(nextTokenType == LEFT_BRACE)
				n = getBraceNode();
			else
				n = texExpr();
					
			return new FontSizeNode(n,font_size);
			}	
		// Takes the single token value right after "{" as the colour name, then a body parsed the
		// same way as for the size command. The colour stays the empty string when no brace
		// follows.
		case TexParser.COLOR:
			{
			lexan();
			String color = "";
			if(nextTokenType == TexParser.LEFT_BRACE)
			{
				lexan();
				color = nextTokenValue;
				// Reads past the name token; the "}" is skipped only if it comes straight after
				// that one token.
				lexan();
				if(nextTokenType == TexParser.RIGHT_BRACE)
				{
					lexan();
				}
			}
			else
			{
				// Allows one token, normally whitespace, between the command and its brace.
				getWhiteSpace();
				if(nextTokenType == TexParser.LEFT_BRACE)
				{
					lexan();
					color = nextTokenValue;
					lexan();
					if(nextTokenType == TexParser.RIGHT_BRACE)
						lexan();
				}
			}
			Node n = null;
			if(nextTokenType == LEFT_BRACE)
				n = getBraceNode();
			else
				n = texExpr();
			return new FontColorNode(color,n);
			}
		
		// Accepts limits in either order, _ then ^ or ^ then _, by checking for _ before and after
		// ^. Each limit must be braced: getBraceNode throws for "\int_a" because the
		// single-character lexing after _ gives ONE_LETTER, not "{".
		case TexParser.INTEGRAL:
			{
			lexan();
			if(nextTokenType == TexParser.UNDERSCORE)
			{
				lexan();
				subNode = getBraceNode();
			}
			if(nextTokenType == TexParser.CARET)
			{
				lexan();
				superNode = getBraceNode();
			}
			if(nextTokenType == TexParser.UNDERSCORE)
			{
				lexan();
				subNode = getBraceNode();
			}
			// IntNode takes the subscript first, while SPNode below takes the superscript first.
			return new IntNode(subNode,superNode, tcode);
			}
		

		// Same limit handling as the integral case.
		case TexParser.SUM_ETC:
			{
			lexan();
			if(nextTokenType == TexParser.UNDERSCORE)
			{
				lexan();
				subNode = getBraceNode();
			}
			if(nextTokenType == TexParser.CARET)
			{
				lexan();
				superNode = getBraceNode();
			}
			if(nextTokenType == TexParser.UNDERSCORE)
			{
				lexan();
				subNode = getBraceNode();
			}
			return new SPNode(superNode, subNode, tcode);
			}

		// Takes only an optional braced subscript; a ^ after the command is left for
		// sub_superscript.
		case TexParser.LIM:
			{
			lexan();
			if(nextTokenType == TexParser.UNDERSCORE)
			{
				lexan();
				subNode = getBraceNode();
			}
			return new LimNode(subNode);
			}
	
		
		// The optional [..] index goes into subNode and the braced radicand into superNode; either
		// stays Node.Empty when absent.
		case TexParser.SQRT:
			{
			lexan();
			if(nextTokenType == LEFT_BRACKET)
			{
				lexan();
				// "\sqrt[]" leaves the index empty; the lexan after it steps over the token that
				// ended the index, normally "]".
				if(nextTokenType != RIGHT_BRACKET)
					subNode = texExpr();
				lexan();
			}
			
			if(nextTokenType == LEFT_BRACE)
				superNode = getBraceNode();
			// Without a following "{" the radicand stays Node.Empty and nothing more is consumed.
			return new SqrtNode(subNode, superNode);
			}
			
		// The argument must be braced or match throws IllegalArgumentException.
		case TexParser.ACCENT:
			{
			lexan();
			return new AccentNode(getBraceNode(), tcode, tval);
			}
			
		// Java evaluates arguments left to right, so the first group becomes the numerator and the
		// second the denominator.
		case TexParser.FRAC:
			{
			lexan();
			return new FracNode(getBraceNode(), getBraceNode());
			}
		// Function-name commands fall out of the switch and are drawn as their names below.
		case TexParser.TRIG:
			break;
		// Each branch compares the command name, since the three LINE commands share one token
		// type.
		case TexParser.LINE:
			{
			if(tval.equals("underline"))
			{
				lexan();
				return new LineNode(getBraceNode(), tval);
			}
			if(tval.equals("overline"))
			{
				lexan();
				return new LineNode(getBraceNode(), tval);
			}
			if(tval.equals("widehat"))
			{
				lexan();
				return new WideHatNode(getBraceNode());
			}
			break;
			}
		// Braces, brackets, scripts, the end of input and invalid tokens all land here; returning
		// null without lexing lets brace, bracket and sub_superscript act on the same token.
		default:
			return null;
		}
		// function names and unknown line commands are drawn as plain text
		lexan();
		// The ascent and descent flags were copied before lexan(), so they are this command's
		// own values even when the next token is itself a command.
		return new Terminal(tval,4,tascent,tdescent,tval);
	}
	

	/**
	 * Consumes the current token only if it has the expected type, otherwise throws; getBraceNode
	 * uses it to require "{" and "}".
	 */
	private void match(int token) {
	    if (nextTokenType == token)
	    lexan();
	    else
	    throw new IllegalArgumentException("Invalid Tex command");
	  }
	/**
	 * Characters that join digits into one NUMBERS run and count as single characters after ^ or
	 * _. Braces, brackets, ^, _ and backslash are absent, so they always end a run.
	 */
	String nonSpecialChar = "+-!=#$%&~@*()\',;:<.>|/?`\"";
	/**
	 * Token type codes kept in nextTokenType and the tokenType table; the two negative codes are
	 * never stored in the table and, with the closing brace and bracket, stop texExpr.
	 */
	private static final int END_OF_STRING = -2;
	private static final int INVALID_TOKEN_TYPE = -1;
	private static final int LEFT_BRACE = 0;
	private static final int RIGHT_BRACE = 1;
	private static final int LEFT_BRACKET = 2;
	private static final int RIGHT_BRACKET = 3;
	private static final int CARET = 4;
	private static final int UNDERSCORE = 5;
	/**
	 * Codes up to ONE_LETTER come from the lexer itself; the rest are reached only through the
	 * command table, apart from ONE_TERM, which lexan sets after ^ or _.
	 */
	private static final int LETTERS = 6;
	private static final int NUMBERS = 7;
	private static final int WHITESPACE = 8;
	private static final int ONE_LETTER = 9;
	private static final int GREEK = 10;
	private static final int GLYPHCMSY = 11;
	private static final int WEIGHT = 12;
	private static final int SUM_ETC = 13;
	private static final int SQRT = 14;
	private static final int FRAC = 15;
	private static final int TRIG = 16;
	private static final int ACCENT = 17;
	private static final int FONTSIZE = 18;
	private static final int NAME = 19;
	private static final int COLOR = 20;
	private static final int INTEGRAL = 21;
	private static final int LINE = 22;
	private static final int LIM = 23;
	private static final int GLYPHMSAM = 24;
	private static final int ONE_TERM = 25;
	private static final int GLYPHSYM = 26;
	private static final int SPACE = 27;
	private static final int GLYPHCMMI = 28;
	private static final int GLYPHCMTI = 29;
	private static final int GLYPHCMEX = 30;
	private static final int SPECIAL = 31;

	/**
	 * Reads the token at index into the nextToken* fields and advances index past it. Only the
	 * run, ONE_LETTER and command branches set nextTokenValue; punctuation tokens keep the
	 * previous value, which the size command relies on.
	 */
	private void lexan() {
		// A character that none of the branches below handles leaves this value, and index still
		// moves past it, so texExpr stops there instead of looping.
		nextTokenType = TexParser.INVALID_TOKEN_TYPE;

		if(s.length() == index)
		{
			nextTokenType = TexParser.END_OF_STRING;
			return;
		}

		char c = s.charAt(index);

		// Single-character mode, entered after ^ or _: one letter, digit, listed punctuation or
		// whitespace character is returned alone.
		if(prevChar)
		{
			if(Character.isLetter(c)
					| Character.isDigit(c)
					| -1 != nonSpecialChar.indexOf(c)
					| Character.isWhitespace(c)) 
			{
				prevChar = false;
				index++;
				nextTokenType =  TexParser.ONE_LETTER;
				if(Character.isLetter(c))
					terminalType = 0;
				else 
					terminalType = 1;
				nextTokenValue = String.valueOf(c);
				return;
			}
			// index is not advanced, so the next lexan, now in normal mode, reads the backslash
			// again as a whole command.
			if(c == '\\')
			{
				prevChar = false;
				nextTokenType = ONE_TERM;
				return;
			}
		}
		else				
		{
			// In normal mode same-class characters are grouped: "abc12" gives LETTERS "abc" then
			// NUMBERS "12".
			int start = index;
			if(Character.isLetter(c)) 
			{
				while(s.length() != index && Character.isLetter(s.charAt(index)))
					index++;
				nextTokenType =  TexParser.LETTERS;
				nextTokenValue = s.substring(start,index);
				return;
			}
			if(Character.isDigit(c) | -1 != nonSpecialChar.indexOf(c))
			{
				// Letters are not part of a NUMBERS run, so "2x" lexes as "2" then "x".
				while(s.length() != index && ( Character.isDigit(s.charAt(index)) 
						| -1 != nonSpecialChar.indexOf(s.charAt(index))))
					index++;
				nextTokenType =  TexParser.NUMBERS;
				nextTokenValue = s.substring(start,index);
				return;
			}
			if(Character.isWhitespace(c)) 
			{
				while(s.length() != index && Character.isWhitespace(s.charAt(index))) 
					index++;
				nextTokenType =  WHITESPACE;
				nextTokenValue = s.substring(start,index);
				return;
			}
		}

		// index is advanced before the switch, so each single-character token consumes exactly one
		// character.
		switch( s.charAt( index++ ) ) {
		// Only "{" clears prevChar here, so "x^{ab}" reads ab in normal mode as one LETTERS run.
		case '{': nextTokenType = LEFT_BRACE;
			prevChar = false;
			return;
		case '}': nextTokenType = RIGHT_BRACE;
			return;
		case '[': nextTokenType = LEFT_BRACKET;
			return;
		case ']': nextTokenType = RIGHT_BRACKET;
			return;
		// Sets single-character mode for the script argument that follows.
		case '^': nextTokenType = CARET;
			prevChar = true;
			return;
		case '_': nextTokenType = UNDERSCORE;
			prevChar = true;
			return;
		// Steps back onto the backslash because getTexCommand expects index to point at it.
		case '\\': --index;
			getTexCommand();
			if(prevChar)
				prevChar = false;
			// Every backslash must start a known command; "\foo" or a trailing backslash throws
			// here instead of being drawn.
			if(nextTokenType == TexParser.INVALID_TOKEN_TYPE)
				throw new IllegalArgumentException("Invalid Tex command");
			return;
		}
	}

	/**
	 * Looks up the command name after the backslash and, on success, moves index past the
	 * backslash and the matched name and fills every token field from the table entry. On failure
	 * nothing changes, so lexan's invalid type remains.
	 */
	private void getTexCommand() {
		if(!s.substring(index).startsWith("\\"))
			return;
		// lookupTex matches by prefix, so "\alphax" yields the alpha command and leaves "x" to be
		// lexed as letters.
		int ind = lookupTex(s.substring(index+1));
		if(ind != -1)
		{
			// The +1 covers the backslash: "\alpha" advances index by 6.
			index += validTex[ind].length()+1;
			nextTokenType = tokenType[ind];
			nextTokenValue = validTex[ind];
			nextTokenCode = unicodechar[ind];
			nextTokenAscent = ascent[ind];
			nextTokenDescent = descent[ind];
			return;

		}

	}

	/**
	 * Discards one token of any type; it does not check that the token is whitespace.
	 */
	private void getWhiteSpace() {
		lexan();
	}

	/**
	 * Requires a "{", parses to the matching "}", and consumes both; "{}" gives an EmptyNode, and
	 * a missing brace throws IllegalArgumentException from match.
	 */
	private Node getBraceNode() {
		match(LEFT_BRACE);
		Node n;
		// texExpr is skipped for an empty group so that an EmptyNode, not null, is returned.
		if (nextTokenType != RIGHT_BRACE)
			n = texExpr();
		else
			n = new EmptyNode();
		match(RIGHT_BRACE);
		return n;
	}

	/**
	 * Binary search over validTex, which must stay sorted by Java char order, for the entry that
	 * is a prefix of the text after the backslash. Returns its index or -1.
	 */
	private int lookupTex(String s) {
		int lo = 0;
		// The search starts at entry 100 and then takes the midpoint of lo and hi, with hi
		// exclusive.
		int i = 100;
		int hi = numSymbols;

		// The loop ends when the midpoint no longer moves past lo, which means entry 0 is never
		// compared inside it.
		while(lo != i)
		{
			int r = 0;
			int len = validTex[i].length();
			// When the entry is longer than the input, only the input's length is compared and r
			// starts at 1, so an input that is a proper prefix of an entry sorts before it: "s" at
			// the end of input searches below "sin".
			if(len > s.length())
			{
				len = s.length();
				r = 1;
			}
			// Stops at the first differing character. If all compared characters agree and the
			// entry is no longer than the input, r stays 0 and the entry is a prefix of the input.
			for(int k = 0; k < len; k++)
			{
				char ctab = validTex[i].charAt(k);
				char c = s.charAt(k);
				if(ctab < c)
				{
					r = -1;
					break;
				}
				if(ctab > c)
				{
					r = 1;
					break;
				}
			}
			if(r < 0)
			{
				lo = i;
				i = (lo+hi)/2;
			}
			else if(r > 0)
			{
				hi = i;
				i = (lo+hi)/2;
			}
			else
			{
				// the command is a prefix of the input; prefer a longer entry that follows it
				if(s.startsWith("P") | s.startsWith("O") | s.startsWith("in"))
				{
					// Names starting with P, O or in have up to three longer entries right after
					// the shortest one, as in, inf, infty, int. Searching for "int" may first hit
					// "in", and entry i+3 "int" is then returned.
					if(s.startsWith(validTex[i+3]))
						return i+3;
					if(s.startsWith(validTex[i+2])) 
						return i+2;	
					if(s.startsWith(validTex[i+1]))
						return i+1;
					return i;
				}
				// Guards the i+1 lookup for the last table entry.
				if(i == numSymbols-1)
					return i;
				if(s.startsWith(validTex[i+1]))
					return i+1;
				return i;
			}
		}

		// Entry 0, the "," command, is checked here because the loop exits before comparing it
		// when the search narrows to the start.
		if(i == 0 && s.startsWith(","))
			return 0;
		return -1;
	}

	
	/**
	 * Lookahead state written by lexan and getTexCommand and read by the parsing methods.
	 */
	int nextTokenType;
	String nextTokenValue;
	char nextTokenCode;
	/**
	 * Initial flags for the case where term() reads them before any command has set them.
	 */
	boolean nextTokenAscent = true;
	boolean nextTokenDescent = false;
	/**
	 * Input text set by the constructor; index walks it from 0 up to its length.
	 */
	String s;
	String s1;
	int index;
	/**
	 * True right after ^ or _ until the next token is read.
	 */
	boolean prevChar;
	/**
	 * Letter or non-letter flag for ONE_LETTER tokens, passed to Terminal by sub_superscript.
	 */
	int terminalType = 0;
	/**
	 * Capacity of every parallel table below; lookupTex uses it as the upper bound of its search.
	 */
	static int numSymbols = 253;
	/**
	 * Parallel tables indexed together: command name, token type, code character, ascent and
	 * descent flags. Insert a new command in sorted position in all five.
	 */
	static String validTex[] = new String[numSymbols];
	static char tokenType[] = new char[numSymbols];
	static char unicodechar[] = new char[numSymbols];
	static boolean ascent[] = new boolean[numSymbols];
	static boolean descent[] = new boolean[numSymbols];

	static {
		// Each block ends with unicodechar[i++], so that assignment must stay last or the block's
		// later fields go into the next entry.
		int i = 0;

		// "\," is the only SPACE command; lookupTex reaches this first entry only through its
		// check after the loop.
		validTex[i] = ",";
		tokenType[i] = TexParser.SPACE;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d8;

		validTex[i] = "0";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c2;

		validTex[i] = "AE";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c0;

		validTex[i] = "Box";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a4;

		validTex[i] = "Delta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "Diamond";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00e0;

		validTex[i] = "Downarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00df;

		validTex[i] = "Gamma";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a1;

		validTex[i] = "Im";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c1;

		validTex[i] = "Lambda";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a4;

		validTex[i] = "Leftarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00dc;

		validTex[i] = "Leftrightarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00db;

		validTex[i] = "O";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c2;

		validTex[i] = "OE";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c1;

		validTex[i] = "Omega";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ad;

		// Upper-case names sort before lower-case ones and before the escaped punctuation,
		// following char order, as the binary search needs.
		validTex[i] = "P";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007b;

		validTex[i] = "Phi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a9;

		validTex[i] = "Pi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a6;

		validTex[i] = "Pr";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "Psi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00aa;

		validTex[i] = "Re";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c2;

		validTex[i] = "Rightarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00de;

		validTex[i] = "S";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0078;

		validTex[i] = "Sigma";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a7;

		validTex[i] = "Theta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a3;

		validTex[i] = "Uparrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00dd;

		validTex[i] = "Updownarrow";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006d;

		validTex[i] = "Upsilon";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a8;

		validTex[i] = "Xi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a5;

		// Escaped bracket, backslash, caret and underscore sort between the upper- and lower-case
		// names in char order.
		validTex[i] = "[";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005b;

		validTex[i] = "\\";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005c;

		validTex[i] = "]";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005d;

		validTex[i] = "^";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005e;

		validTex[i] = "_";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005f;

		validTex[i] = "acute";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b6;

		validTex[i] = "ae";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bd;

		validTex[i] = "aleph";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0040;

		validTex[i] = "alpha";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ae;

		validTex[i] = "angle";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d0;

		validTex[i] = "approx";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bc;

		// For TRIG, LINE, LIM, FRAC, SQRT, FONTSIZE and COLOR entries, term() does not use the
		// code character.
		validTex[i] = "arccos";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "arcsin";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "arctan";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "arg";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "ast";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a4;

		validTex[i] = "asymp";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b3;

		validTex[i] = "backslash";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006e;

		validTex[i] = "bar";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b9;

		validTex[i] = "beta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00af;

		// For WEIGHT entries the code character is what term() passes to FontWeightNode.
		validTex[i] = "bf";
		tokenType[i] = TexParser.WEIGHT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0062;

		validTex[i] = "bigcap";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0054;

		validTex[i] = "bigcirc";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b0;

		validTex[i] = "bigcup";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0053;

		validTex[i] = "bigodot";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x004a;

		validTex[i] = "bigoplus";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x004c;

		validTex[i] = "bigotimes";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x004e;

		validTex[i] = "bigsqcup";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0046;

		validTex[i] = "bigtriangledown";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x0035;

		validTex[i] = "bigtriangleup";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0034;

		validTex[i] = "biguplus";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0055;

		validTex[i] = "bigvee";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0057;

		validTex[i] = "bigwedge";
		tokenType[i] = TexParser.GLYPHCMEX;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0056;

		validTex[i] = "bot";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x003f;

		validTex[i] = "breve";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b8;

		validTex[i] = "bullet";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b2;

		validTex[i] = "cap";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005c;

		validTex[i] = "cdot";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d7;

		validTex[i] = "chi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00c2;

		validTex[i] = "circ";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b1;

		validTex[i] = "clubsuit";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007c;

		validTex[i] = "cong";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0040;

		validTex[i] = "coprod";
		tokenType[i] = TexParser.SUM_ETC;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0060;

		validTex[i] = "copyright";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d3;

		validTex[i] = "cos";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "cosh";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "cot";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "coth";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "csc";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "cup";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005b;

		// dag and dagger have the same type, code and flags, so they build Terminals that differ
		// only in the name passed last; ddag and ddagger are paired the same way.
		validTex[i] = "dag";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0079;

		validTex[i] = "dagger";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0079;

		validTex[i] = "dashv";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0061;

		validTex[i] = "ddag";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007a;

		validTex[i] = "ddagger";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007a;

		validTex[i] = "ddot";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c4;

		validTex[i] = "deg";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "delta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b1;

		validTex[i] = "det";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "diamond";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007d;

		validTex[i] = "diamondsuit";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007d;

		validTex[i] = "dim";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "div";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b8;

		validTex[i] = "dot";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005f;

		validTex[i] = "downarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00af;

		validTex[i] = "ell";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0060;

		validTex[i] = "emptyset";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x003b;

		validTex[i] = "epsilon";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b2;

		validTex[i] = "equiv";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b4;

		validTex[i] = "eta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b4;

		validTex[i] = "exists";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0024;

		validTex[i] = "exp";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "flat";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005b;

		// The colour command's name must match exactly; the entry's code is not used.
		validTex[i] = "fontcolor";
        tokenType[i] = TexParser.COLOR;
        ascent[i] = true;
        descent[i] = false;
        unicodechar[i++] = (char)0x00a2;
		   
		validTex[i] = "fontsize";
		   tokenType[i] = TexParser.FONTSIZE;
		   ascent[i] = true;
		   descent[i] = false;
		   unicodechar[i++] = (char)0x00a2;

		validTex[i] = "forall";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0022;

		validTex[i] = "frac";
		tokenType[i] = TexParser.FRAC;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "frown";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0061;

		validTex[i] = "gamma";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b0;

		validTex[i] = "gcd";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "geq";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b3;

		validTex[i] = "gg";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00c0;

		validTex[i] = "grave";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b5;

		validTex[i] = "hat";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005e;

		validTex[i] = "heartsuit";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x007e;

		validTex[i] = "hom";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "imath";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x007b;

		// The four entries from in to int share a prefix, which is why lookupTex checks up to
		// three entries ahead for names starting with "in".
		validTex[i] = "in";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0032;

		validTex[i] = "inf";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "infty";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0031;

		validTex[i] = "int";
		tokenType[i] = TexParser.INTEGRAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005a;

		validTex[i] = "iota";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b6;

		validTex[i] = "it";
		tokenType[i] = TexParser.WEIGHT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0069;

		validTex[i] = "jmath";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x007c;

		validTex[i] = "kappa";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b7;

		validTex[i] = "ker";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "lambda";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b8;

		validTex[i] = "langle";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0068;

		validTex[i] = "lceil";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0064;

		validTex[i] = "ldots";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bc;

		validTex[i] = "leftarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ac;

		validTex[i] = "leftharpoondown";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0029;

		validTex[i] = "leftharpoonup";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0028;

		validTex[i] = "leftrightarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ab;

		validTex[i] = "leftrightharpoons";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ae;

		validTex[i] = "leq";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a3;

		validTex[i] = "lfloor";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0062;

		validTex[i] = "lg";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "lhd";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0043;

		validTex[i] = "lim";
		tokenType[i] = TexParser.LIM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "ll";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00bf;

		validTex[i] = "ln";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "log";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "max";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "mid";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00bd;

		validTex[i] = "min";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "models";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b2;

		validTex[i] = "mp";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a8;

		validTex[i] = "mu";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b9;

		validTex[i] = "nabla";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d1;

		validTex[i] = "natural";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x005c;

		validTex[i] = "nearrow";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0025;

		validTex[i] = "neg";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d8;

		validTex[i] = "neq";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b9;

		validTex[i] = "ni";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0033;

		validTex[i] = "nu";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ba;

		validTex[i] = "nwarrow";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x002d;

		validTex[i] = "o";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bf;

		validTex[i] = "odot";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00af;

		validTex[i] = "oe";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00be;

		validTex[i] = "oint";
		tokenType[i] = TexParser.INTEGRAL;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0049;

		validTex[i] = "omega";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0021;

		validTex[i] = "ominus";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00aa;

		validTex[i] = "oplus";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a9;

		validTex[i] = "oslash";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00ae;

		validTex[i] = "otimes";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00ad;

		validTex[i] = "overline";
		tokenType[i] = TexParser.LINE;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "parallel";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006b;

		validTex[i] = "partial";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b6;

		validTex[i] = "perp";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x003f;

		validTex[i] = "phi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00c1;

		validTex[i] = "pi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bc;

		validTex[i] = "pm";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a7;

		validTex[i] = "pounds";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0024;

		validTex[i] = "prec";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c1;

		validTex[i] = "preceq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b9;

		validTex[i] = "prime";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0030;

		validTex[i] = "prod";
		tokenType[i] = TexParser.SUM_ETC;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0051;

		validTex[i] = "propto";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b5;

		validTex[i] = "psi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00c3;

		validTex[i] = "rangle";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0069;

		validTex[i] = "rceil";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0065;

		validTex[i] = "rfloor";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0063;

		validTex[i] = "rhd";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0042;

		validTex[i] = "rho";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00bd;

		validTex[i] = "rightarrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ae;

		validTex[i] = "rightharpoondown";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x002b;

		validTex[i] = "rightharpoonup";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x002a;

		validTex[i] = "rightleftharpoons";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ad;

		validTex[i] = "searrow";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0026;

		validTex[i] = "sec";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "setminus";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006e;

		validTex[i] = "sharp";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x005d;

		validTex[i] = "sigma";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00be;

		validTex[i] = "sim";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bb;

		validTex[i] = "simeq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0027;

		validTex[i] = "sin";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "sinh";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "smile";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0060;

		validTex[i] = "spadesuit";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00c4;

		validTex[i] = "sqcap";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0075;

		validTex[i] = "sqcup";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0074;

		validTex[i] = "sqrt";
		tokenType[i] = TexParser.SQRT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "sqsubset";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0040;

		validTex[i] = "sqsubseteq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0076;

		validTex[i] = "sqsupset";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0041;

		validTex[i] = "sqsupseteq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0077;

		validTex[i] = "ss";
		tokenType[i] = TexParser.GLYPHCMTI;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00bc;

		validTex[i] = "star";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x003f;

		validTex[i] = "subset";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bd;

		validTex[i] = "subseteq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b5;

		validTex[i] = "succ";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c2;

		validTex[i] = "succeq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00ba;

		validTex[i] = "sum";
		tokenType[i] = TexParser.SUM_ETC;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0050;

		validTex[i] = "sup";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "supset";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00be;

		validTex[i] = "supseteq";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b6;

		validTex[i] = "surd";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00d6;

		validTex[i] = "swarrow";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x002e;

		validTex[i] = "tan";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "tanh";
		tokenType[i] = TexParser.TRIG;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "tau";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00bf;

		validTex[i] = "theta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b5;

		validTex[i] = "tilde";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x007e;

		validTex[i] = "times";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00b4;

		validTex[i] = "top";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x003e;

		validTex[i] = "triangle";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x004d;

		validTex[i] = "triangleleft";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x002f;

		validTex[i] = "triangleright";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x002e;

		validTex[i] = "underline";
		tokenType[i] = TexParser.LINE;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "unlhd";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0045;

		validTex[i] = "unrhd";
		tokenType[i] = TexParser.GLYPHMSAM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x0044;

		validTex[i] = "uparrow";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00ad;

		validTex[i] = "updownarrow";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006c;

		validTex[i] = "uplus";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005d;

		validTex[i] = "upsilon";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x00c0;

		validTex[i] = "varepsilon";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0022;

		validTex[i] = "varphi";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x0027;

		validTex[i] = "varpi";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = false;
		unicodechar[i++] = (char)0x0024;

		validTex[i] = "varrho";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x0025;

		validTex[i] = "varsigma";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = false;
		descent[i] = true;
		unicodechar[i++] = (char)0x0026;

		validTex[i] = "vartheta";
		tokenType[i] = TexParser.GLYPHCMMI;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0023;

		validTex[i] = "vdash";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x0060;

		validTex[i] = "vec";
		tokenType[i] = TexParser.ACCENT;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x007c;

		validTex[i] = "vee";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005f;

		validTex[i] = "wedge";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x005e;

		validTex[i] = "widehat";
		tokenType[i] = TexParser.LINE;
		ascent[i] = true;
		descent[i] = false;
		unicodechar[i++] = (char)0x00a2;

		validTex[i] = "wp";
		tokenType[i] = TexParser.GLYPHSYM;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00c3;

		validTex[i] = "wr";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006f;

		validTex[i] = "xi";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00bb;

		validTex[i] = "zeta";
		tokenType[i] = TexParser.GREEK;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x00b3;

		// Escaped braces sort after all lower-case names and are SPECIAL, so \{ and \} draw as
		// symbols and do not open or close a group.
		validTex[i] = "{";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007b;

		// Unlike the escaped braces, \| is a GLYPHCMSY symbol.
		validTex[i] = "|";
		tokenType[i] = TexParser.GLYPHCMSY;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x006b;

		validTex[i] = "}";
		tokenType[i] = TexParser.SPECIAL;
		ascent[i] = true;
		descent[i] = true;
		unicodechar[i++] = (char)0x007d;
	}

}
