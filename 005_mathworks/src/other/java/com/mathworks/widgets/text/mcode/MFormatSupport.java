/*
 * Computes M-code line indentation for the NetBeans formatter by pairing tokens with their opening
 * block tokens, using the numeric token ids of the M token context. findStatement walks backwards
 * to the nearest block boundary and caches the result per token. findStatementStartForEnd hops
 * across those boundaries with a nesting counter to reach the matching opener. findIndent uses
 * that opener, or counts openers and ends on the preceding statement's line, to choose a column.
 * indentLine adds or removes one shift width around continued lines before it calls findIndent and
 * changeLineIndent. The function indenting mode, read from the MFormatter, decides whether
 * function and nested-function tokens add a level.
 */
package com.mathworks.widgets.text.mcode;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtFormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

public class MFormatSupport extends ExtFormatSupport {
   private TokenContextPath tokenContextPath;
   /**
    * Maps each token to the result of findStatement. It is never cleared, so it is only valid
    * while the token chain this instance formats stays unchanged.
    */
   private final Map fStatementCache;

   public MFormatSupport(FormatWriter context) {
      this(context, MTokenContext.contextPath);
   }

   public MFormatSupport(FormatWriter context, TokenContextPath tokenContextPath) {
      super(context);
      this.tokenContextPath = tokenContextPath;
      fStatementCache = new HashMap();
   }

   public TokenContextPath getTokenContextPath() {
      return tokenContextPath;
   }

   public boolean isComment(TokenItem item, int offset) {
      TokenID tokenID = item.getTokenID();
      // The context path is compared by identity, so tokens from an embedded or other context
      // never count as comments here.
      return item.getTokenContextPath() == tokenContextPath && (tokenID == MTokenContext.LINE_COMMENT || tokenID == MTokenContext.BLKCOM || tokenID == MTokenContext.BLKEND || tokenID == MTokenContext.BLKSTART || tokenID == MTokenContext.CPAD || tokenID == MTokenContext.PRAGMA);
   }

   public TokenID getWhitespaceTokenID() {
      return MTokenContext.WHITESPACE;
   }

   public TokenContextPath getWhitespaceTokenContextPath() {
      return tokenContextPath;
   }

    public boolean canModifyWhitespace(TokenItem token) {
        // This tests against the static M context path, not the path given to the constructor, and
        // allows only the listed numeric ids.
        if (token.getTokenContextPath() == MTokenContext.contextPath) {
            switch(token.getTokenID().getNumericID()) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 115:
                case 116:
                    return true;
            }
        }

        return false;
    }

   /**
    * Walks backwards from the token before the given one. An ordinary important token is
    * remembered, with each further step back replacing it. The first block-start, block-end or
    * indent-start token found is returned at once. With no such token, the result is the earliest
    * important token. A null result stays uncached and is recomputed on every call.
    */
   private TokenItem findStatement(TokenItem token) {
      TokenItem statement = (TokenItem)fStatementCache.get(token);
      if(statement == null) {
         for(TokenItem current = getPreviousToken(token); current != null; current = current.getPrevious()) {
            if(current.getTokenContextPath() == tokenContextPath) {
               if(!isStatementBlockStart(current.getTokenID().getNumericID()) && !isStatementBlockEnd(current.getTokenID().getNumericID()) && !isIndentBlockStart(current.getTokenID().getNumericID())) {
                  if(isImportant(current, 0)) {
                     statement = current;
                  }
               } else {
                  statement = current;
                  break;
               }
            }
         }

         fStatementCache.put(token, statement);
      }

      return statement;
   }

   /**
    * Each hop lands on the previous boundary. An end raises the nesting and a start at nesting
    * zero is the match. For an end that closes one inner block, the hops meet the inner end (level
    * 1), then the inner start (back to 0), then the outer start, which is returned. Indent-only
    * starts change no level and are just passed over.
    */
   private TokenItem findStatementStartForEnd(TokenItem token) {
      int nestedLevel = 0;

      while(true) {
         token = findStatement(token);
         if(token == null) {
            return null;
         }

         if(isStatementBlockStart(token.getTokenID().getNumericID())) {
            if(nestedLevel == 0) {
               return token;
            }

            --nestedLevel;
            if(nestedLevel < 0) {
               return null;
            }
         } else if(isStatementBlockEnd(token.getTokenID().getNumericID())) {
            ++nestedLevel;
         }
      }
   }

   private TokenItem findIf(TokenItem token) {
      if(token == null || !tokenEquals(token, MTokenContext.ELSE, tokenContextPath) && !tokenEquals(token, MTokenContext.ELSEIF, tokenContextPath)) {
         throw new IllegalArgumentException("Only accept 'else' or 'elseif'.");
      } else {
         // The matching opener is returned only when its numeric id is 3. Any other opener yields
         // null.
         return this.findSpecialTokenID(3, token);
      }
   }

   private TokenItem findTry(TokenItem token) {
      if(token != null && tokenEquals(token, MTokenContext.CATCH, tokenContextPath)) {
         return this.findSpecialTokenID(5, token);
      } else {
         throw new IllegalArgumentException("Only accept \'catch\'");
      }
   }

   private TokenItem findSpecialTokenID(int id, TokenItem token) {
      TokenItem start = findStatementStartForEnd(token);
      // Returns null when no opener exists or when the opener has a different numeric id than the
      // one requested.
      return start != null && start.getTokenID().getNumericID() == id?start:null;
   }

   private boolean isANestedFunction(TokenItem token) {
      // True only for a token with id 1 in a document that isNewStyle reports as new style, and
      // only when an enclosing opener with id 1 also exists. Each call re-runs isNewStyle, which
      // re-tokenizes the document's last row.
      return token.getTokenID().getNumericID() != 1?false:(!isNewStyle()?false:findFunction(token) != null);
   }

   private boolean isInsideNested(TokenItem token) {
      TokenItem func = findFunction(token);
      return func == null?false:isANestedFunction(func);
   }

   private TokenItem findFunction(TokenItem token) {
      if(token != null && (tokenEquals(token, MTokenContext.FUNCTION, tokenContextPath) || tokenEquals(token, MTokenContext.NESTED, tokenContextPath))) {
         return this.findSpecialTokenID(1, token);
      } else {
         throw new IllegalArgumentException("Only accept \'function\' or \'nested.");
      }
   }

   private TokenItem findSwitch(TokenItem token) {
      if(token != null && (tokenEquals(token, MTokenContext.CASE, tokenContextPath) || tokenEquals(token, MTokenContext.OTHERWISE, tokenContextPath))) {
         return this.findSpecialTokenID(4, token);
      } else {
         throw new IllegalArgumentException("Only accept \'case\' or \'otherwise\'.");
      }
   }

   private int getTokenIndent(TokenItem token) {
      FormatTokenPosition pos = this.getPosition(token, 0);
      FormatTokenPosition fntbPos = this.findLineFirstNonWhitespace(pos);
      if(fntbPos != null) {
         pos = fntbPos;
      }

      // Gives the visual column of the first non-whitespace token on the token's line, which is
      // the line's indent and not the token's own column.
      return this.getVisualColumnOffset(pos);
   }

   private int getIndentLevelBasedOnPos(TokenItem begin) {
      FormatTokenPosition pos = this.getPosition(begin, 0);
      FormatTokenPosition fntbPos = this.findLineFirstNonWhitespace(pos);
      // When the token begins its line, its line indent is used. Otherwise the indent is computed
      // recursively as if that token started a line.
      return fntbPos.getToken() == begin?this.getTokenIndent(begin):this.findIndent(begin, 0);
   }

   private int findIndent(TokenItem startToken, int offset) {
      int indent = -1;
      if(startToken != null) {
         TokenItem els;
         TokenItem nestedStart;
         // Tokens that close or continue a block align with their opener. Ids 22 and 23 sit one
         // shift width inside their opener, and so do nested functions. Other id-1 tokens align
         // with their opener only in AllFunctionIndent mode. Any other case falls through with
         // indent -1.
         switch(startToken.getTokenID().getNumericID()) {
            case 1:
               if(this.isANestedFunction(startToken)) {
                  els = this.findFunction(startToken);
                  if(els != null) {
                     indent = this.getIndentLevelBasedOnPos(els) + this.getShiftWidth();
                  }
               } else if(this.getFunctionIndentingType().equals("AllFunctionIndent")) {
                  els = this.findFunction(startToken);
                  if(els != null) {
                     indent = this.getIndentLevelBasedOnPos(els);
                  }
               }
               break;
            case 8:
               els = this.findStatementStartForEnd(startToken);
               if(els != null) {
                  indent = this.getIndentLevelBasedOnPos(els);
               }
               break;
            case 9:
            case 10:
               els = this.findIf(startToken);
               if(els != null) {
                  indent = this.getIndentLevelBasedOnPos(els);
               }
               break;
            case 20:
               els = this.findTry(startToken);
               if(els != null) {
                  indent = this.getIndentLevelBasedOnPos(els);
               }
               break;
            case 22:
            case 23:
               els = this.findSwitch(startToken);
               if(els != null) {
                  indent = this.getIndentLevelBasedOnPos(els) + this.getShiftWidth();
               }
         }
      }

      if(indent < 0) {
         // Fallback: indent relative to the nearest important token before the line.
         TokenItem statementStart = this.findImportantToken(startToken, null, true);
         if(startToken == null) {
            this.getLastToken();
         }

         if(statementStart != null) {
            FormatTokenPosition statementPos = this.findLineFirstNonWhitespace(this.getPosition(statementStart, 0));
            // A block end that begins its own line fixes the new line at that end's indent. When
            // the end closes a nested function, the indent moves out one level, always in
            // ClassicFunctionIndent mode and in MixedFunctionIndent mode only when that function
            // is not itself inside a nested function.
            if(this.isStatementBlockEnd(statementStart.getTokenID().getNumericID()) && statementStart == statementPos.getToken()) {
               indent = this.getTokenIndent(statementStart);
               String funcType = this.getFunctionIndentingType();
               if(funcType.equals("MixedFunctionIndent") || funcType.equals("ClassicFunctionIndent")) {
                  TokenItem els2 = this.findStatementStartForEnd(statementPos.getToken());
                  if(els2 != null && this.isANestedFunction(els2) && (funcType.equals("ClassicFunctionIndent") || !this.isInsideNested(els2))) {
                     indent -= this.getShiftWidth();
                  }
               }
            } else if(statementPos != null) {
               int funCount = 0;
               String funcType = this.getFunctionIndentingType();

               // Steps back through the important tokens of the previous statement's line toward
               // its first token. Openers that indent add a level and ends subtract one. With
               // shift width 4, a line at column 4 whose first token is an indenting opener gives
               // 4 + 1*4 = 8.
               for(TokenItem current = statementStart; current != null; current = this.findImportantToken(statementStart, statementPos.getToken(), true)) {
                  statementStart = current;
                  if(this.isIndentBlockStart(statementStart.getTokenID().getNumericID())) {
                     // Function tokens (id 1) add a level only in AllFunctionIndent mode, or, for
                     // nested functions, in any mode except ClassicFunctionIndent.
                     if(statementStart.getTokenID().getNumericID() != 1 || funcType.equals("AllFunctionIndent") || this.isANestedFunction(statementStart) && !funcType.equals("ClassicFunctionIndent")) {
                        if(statementStart == statementPos.getToken()) {
                           ++funCount;
                        } else if(this.isStatementBlockStart(statementStart.getTokenID().getNumericID())) {
                           ++funCount;
                        }
                     }
                  } else if(this.isStatementBlockEnd(statementStart.getTokenID().getNumericID()) && statementStart != statementPos.getToken()) {
                     --funCount;
                     // In mixed mode, an end that closes a top-level nested function removes one
                     // extra level, matching the extra level its opener added.
                     if(this.getFunctionIndentingType().equals("MixedFunctionIndent")) {
                        nestedStart = this.findStatementStartForEnd(statementStart);
                        if(nestedStart != null && this.isANestedFunction(nestedStart) && !this.isInsideNested(nestedStart)) {
                           --funCount;
                        }
                     }
                  }
               }

               indent = this.getTokenIndent(statementStart) + funCount * this.getShiftWidth();
            }
         }

         // The offset is the continuation adjustment from indentLine and is added only in this
         // fallback path, not to opener-aligned indents.
         indent += offset;
      }

      // Negative results, from a failed lookup or from subtracting levels, are clamped to column
      // 0.
      if(indent < 0) {
         indent = 0;
      }

      return indent;
   }

   public FormatTokenPosition indentLine(FormatTokenPosition pos, int cursorOffset) {
      int newIndent = 0;
      BaseDocument doc = (BaseDocument)this.getFormatWriter().getDocument();
      Utilities.MarkInfo offset = null;
      // A cursor offset of -1 skips the syntax-mark lookup, so no continuation adjustment applies.
      if(cursorOffset != -1) {
         offset = Utilities.getLeftSyntaxMark(doc, cursorOffset);
      }

      int diagnostic = 0;
      Utilities.MarkInfo previousStart = null;
      // When the cursor's mark is in a continuation state, only the first continued line gets an
      // extra shift width. When the mark before it is also in a continuation state, the line keeps
      // the indent computed from the preceding line and the shift is not added again.
      if(offset != null && MLexer.isContinLine(((MSyntax.MStateInfo)offset.getStateInfo()).getStateInfo())) {
         boolean foundStart = true;
         if(offset.getStartPos() > 0) {
            previousStart = Utilities.getLeftSyntaxMark(doc, offset.getStartPos() - 1);
         }

         if(previousStart != null && previousStart.getLineNum() - 1 >= 0 && MLexer.isContinLine(((MSyntax.MStateInfo)previousStart.getStateInfo()).getStateInfo())) {
            offset = previousStart;
            foundStart = false;
         }

         if(offset != null && foundStart) {
            diagnostic = this.getShiftWidth();
         }
      } else if(offset != null && offset.getStateInfo() != null && !MLexer.isContinLine(((MSyntax.MStateInfo)offset.getStateInfo()).getStateInfo())) {
         try {
            boolean done = false;

            // Steps back over blank rows to the last real line before the cursor. When the state
            // there is a continuation, this line follows the end of a continued statement and
            // moves out one shift width. The loop stops at a non-blank row or at the start of the
            // document.
            while(!done) {
               boolean isEmptyLine = Utilities.isRowWhite(doc, Utilities.getRowStartFromLineOffset(doc, offset.getLineNum() - 1));
               int doCont = offset.getStartPos();
               offset = null;
               if(doCont > 0) {
                  offset = Utilities.getLeftSyntaxMark(doc, doCont - 1);
               }

               if(offset != null && offset.getStateInfo() != null && MLexer.isContinLine(((MSyntax.MStateInfo)offset.getStateInfo()).getStateInfo())) {
                  diagnostic = -this.getShiftWidth();
                  done = true;
               } else if(!isEmptyLine || offset == null) {
                  done = true;
               }
            }
         } catch (BadLocationException ex) {
            // Location errors are swallowed, and the stack trace is printed only when the
            // netbeans.debug.exceptions system property is true. Indenting then goes on with no
            // adjustment.
            if(Boolean.getBoolean("netbeans.debug.exceptions")) {
               ex.printStackTrace();
            }
         }
      }

      FormatTokenPosition firstnWS = this.findLineFirstNonWhitespace(pos);
      if(firstnWS != null) {
         // The line is indented from its first non-whitespace token. A blank line uses the token
         // at the position instead.
         newIndent = this.findIndent(firstnWS.getToken(), diagnostic);
      } else {
         TokenItem currentToken = pos.getToken();
         newIndent = this.findIndent(currentToken, diagnostic);
      }

      return this.changeLineIndent(pos, newIndent);
   }

   private boolean isStatementBlockStart(int id) {
      // True only for the fourteen listed numeric ids, which findStatement and
      // findStatementStartForEnd treat as block openers.
      return id != 7 && id != 13 && id != 3 && id != 6 && id != 5 && id != 4 && id != 1 && id != 25 && id != 28 && id != 31 && id != 30 && id != 27 && id != 26 && id != 29?false:true;
   }

   private boolean isIndentBlockStart(int id) {
      // Indent starts are every statement start plus six more ids. The extra ones stop the
      // statement search but do not change the nesting level.
      return this.isStatementBlockStart(id)?true:(id != 9 && id != 10 && id != 20 && id != 23 && id != 22 && id != 32?false:true);
   }

   private boolean isStatementBlockEnd(int id) {
      return id == 8;
   }

   public boolean isImportant(TokenItem token, int offset) {
      // Whitespace is never important, and a comment is important only when it is the first
      // non-whitespace token on its line, so trailing comments do not decide indentation.
      return this.isWhitespace(token, offset)?false:(!this.isComment(token, offset) || this.findLineFirstNonWhitespace(this.getPosition(token, offset)).getToken() == token);
   }

   private String getFunctionIndentingType() {
      MFormatter mf = (MFormatter)this.getFormatWriter().getFormatter();
      return mf.getFunctionIndentingType();
   }

   private boolean isNewStyle() {
      BaseDocument doc = (BaseDocument)this.getFormatWriter().getDocument();
      int docLength = doc.getLength();
      if(docLength == 0) {
         return false;
      } else {
         // The lexer state at the last syntax mark is carried through the document's final row,
         // and the state after that row decides whether the document is new style. An empty
         // document or a missing mark gives false.
         Utilities.MarkInfo mi = Utilities.getLeftSyntaxMark(doc, docLength - 1);
         if(mi == null) {
            return false;
         } else {
            try {
               int rowStart = Utilities.getRowStart(doc, docLength - 1);
               MLexer.LineTokenizationInfo lineTokenizationInfo = null;
               lineTokenizationInfo = MLexer.tokenizeLines(((MSyntax.MStateInfo)mi.getStateInfo()).getStateInfo(), doc.getText(rowStart, docLength - rowStart).toCharArray(), 0, docLength - rowStart);
               return MLexer.isNewStyle(lineTokenizationInfo.getNewState());
            } catch (BadLocationException ex) {
               if(Boolean.getBoolean("netbeans.debug.exceptions")) {
                  ex.printStackTrace();
               }

               return false;
            }
         }
      }
   }
}
