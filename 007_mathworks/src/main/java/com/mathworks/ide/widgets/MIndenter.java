/*
 * Re-indents a range of lines by scanning each line's tokens and counting how blocks open,
 * continue and close. For each line, indent starts from the indentation of the nearest earlier
 * non-blank line. It adds the level change that line passes on, from contributionToNext, and the
 * change the current line applies to itself, from contributionToCurr. It then rewrites the leading
 * whitespace as tabs followed by spaces and moves the caller's range to match. Every helper reuses
 * the single scanner state fState and re-initialises it for each scan, and two switch/case flags
 * carry facts from one helper call to the next, so the order of calls in the loop matters.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

class MIndenter implements Indenter {
    private MWTextModel fModel;
    private MScannerState fState;
    /**
     * These are reusable buffers of spaces and tabs; the Max fields hold their lengths and are 0
     * before the first allocation.
     */
    private char[] fSpaces;
    private char[] fTabs;
    private int fSpacesMax;
    private int fTabsMax;
    private boolean fCRMode;
    /**
     * Set by contributionToNext and setSwitch when the line before holds a switch token (type 48),
     * and read in indent's loop.
     */
    private boolean fSwitchOnPrevLine;
    /**
     * Set by contributionToCurr when the current line's first token is a case (type 38).
     */
    private boolean fCaseOnCurrentLine;
    
    public MIndenter() {
        // Each helper passes the current fCRMode to fState.init, so a later setCRIsWhiteSpace
        // still takes effect for scans.
        fState= new MScannerState(fCRMode);
    }
    
    public void setModel(MWTextModel model) {
        fModel= model;    
    }
    
	public void setCRIsWhiteSpace(boolean crIsWhiteSpace) {
		fCRMode= crIsWhiteSpace;
	}
    
    public void indent(int startLine, int endLine, int indentSize, int tabSize, Range range) {
        int startLineOfRange= -1;
        int endLineOfRange= -1;
        int startColumn= -1;
        int endColumn= -1;
        
        if (fModel == null) {
            throw new IllegalStateException();
        }
        if (startLine > endLine) {
            throw new IllegalArgumentException();
        }
		
		// Both flags are reset so nothing carries over from an earlier call.
		fSwitchOnPrevLine= false;
		fCaseOnCurrentLine= false;
		
        // Range positions are turned into line and column so they can be rebuilt after the
        // whitespace in front of them changes length.
        if (range != null) {
            startLineOfRange= fModel.lineFromPos(range.getStart());
            endLineOfRange= fModel.lineFromPos(range.getEnd());
            startColumn= range.getStart() - fModel.getLineStart(startLineOfRange);
            endColumn= range.getEnd() - fModel.getLineStart(endLineOfRange);
        }
        
        int prevLine= IndenterSupport.findPreviousNonBlankLine(fModel, startLine);
        int prevIndent;
        int prevContribution;
        if (prevLine == -1) {
            prevIndent= 0;
            prevContribution= 0;
        } else {
            boolean adjacent= prevLine + 1 == startLine;
            
            int prevStart= fModel.getLineStart(prevLine);
            int prevEnd= IndenterSupport.findEndOfWhitespace(fModel, prevStart);
            // prevIndent is a width as returned by expandedWidthInChars, while currentIndent below
            // counts raw characters.
            prevIndent= fModel.expandedWidthInChars(prevStart, prevEnd, 0);
            // This is the level change the previous line passes on; adjacent tells
            // contributionToNext whether blank lines sit between the two lines.
            prevContribution= contributionToNext(prevLine, adjacent);
        }
        
        for (int lineNum= startLine; lineNum <= endLine; ++lineNum) {
			int line = lineNum;
			// Example: after "switch x" at indent 0 the previous line passes on +1, and a case
			// line gives -1 as a midpoint. The switch/case rule below then adds 1, so nLevel is 1
			// and with indentSize 4 the case sits at 4.
			int nLevel= contributionToCurr(line) + prevContribution;
			
			if(fSwitchOnPrevLine && fCaseOnCurrentLine) {
				nLevel++;
			}
			
            // Clamped at 0, so closing tokens at the top level cannot give a negative width.
            int currIndent= Math.max(0, prevIndent + nLevel * indentSize);
            
            int lineStart= fModel.getLineStart(line);
            int lineEnd= IndenterSupport.findEndOfWhitespace(fModel, lineStart);
            int currentIndent= lineEnd - lineStart;
            
            int tabs;
            int spaces;
            // Example: currIndent 10 with tabSize 4 gives 2 tabs and 2 spaces; a tabSize of 0 or
            // less means spaces only.
            if (tabSize > 0) {
                tabs= currIndent / tabSize; 
                spaces= currIndent - tabs * tabSize;
            } else {
                tabs= 0;
                spaces= currIndent;
            }
            
            // This is the character count of the new whitespace, which the range adjustment below
            // uses.
            int newIndent= tabs + spaces;
            if (line == startLineOfRange) {
                // A range start inside the old whitespace snaps to the end of the new indent;
                // otherwise it shifts by the change in length. For example, column 5 with old
                // whitespace 2 and new 4 moves to lineStart + 7.
                if (startColumn <= currentIndent) {
                    range.setStart(lineStart + newIndent);
                } else {
                    range.setStart(lineStart + startColumn + newIndent - currentIndent);
                }
            }
            if (line == endLineOfRange) {
                if (endColumn < (lineEnd - lineStart)) {
                    range.setEnd(lineStart + newIndent);
                } else {
                    range.setEnd(lineStart + endColumn + newIndent - currentIndent);
                }
            }
            
            // The buffer grows by doubling from 32 until it holds the needed count (for example,
            // 70 spaces give 32, 64, 128) and never shrinks.
            if (spaces > fSpacesMax) {
                if (fSpacesMax == 0) {
                    fSpacesMax= 32;
                }
                while (spaces > fSpacesMax) {
                    fSpacesMax <<= 1;
                }
                fSpaces= new char[fSpacesMax];
                for (int i= 0; i < fSpacesMax; ++i) {
                    fSpaces[i]= ' ';
                }
            }
            if (tabs > fTabsMax) {
                if (fTabsMax == 0) {
                    fTabsMax= 32;
                }
                while (tabs > fTabsMax) {
                    fTabsMax <<= 1;
                }
                fTabs= new char[fTabsMax];
                for (int i= 0; i < fTabsMax; ++i) {
                    fTabs[i]= '\t';
                }
            }
            
            // Replace the leading whitespace with tabs followed by spaces.
			int mlEnd= lineStart + tabs;
			// The tabs replace all the old whitespace, and lineEnd moves to just after them, so
			// the space step below inserts at an empty range instead of overwriting.
			if(tabs > 0) {
				fModel.replace(lineStart, lineEnd, fTabs, tabs);
				lineEnd= mlEnd;
			}
			
            if (spaces > 0) {
                fModel.replace(mlEnd, lineEnd, fSpaces, spaces);
            }
            
            // With neither tabs nor spaces, the old whitespace is simply removed.
            if (tabs == 0 && spaces == 0) {
                fModel.delete(lineStart, lineEnd);
            }
            
            // The rewritten line becomes the previous line for the next one, and its contribution
            // is measured on its new text; adjacency is true because lines in the range follow
            // each other.
            if (line < endLine) {
                prevIndent= currIndent;
                prevContribution= contributionToNext(line, true);
            }
        }
    }
    
    
    // Returns whether a line is blank or starts with a comment.
    private boolean isBlankOrCommentLine(int line) {
		// We'll check whether a line is entirely blank, or starts with a %:
		
		if(IndenterSupport.isBlankLine(fModel, line)) {
			return true;
		} else {
			// Look for a %:
			int lineStart= fModel.getLineStart(line);
            int lineEnd= IndenterSupport.findEndOfWhitespace(fModel, lineStart);
			
			// Only the first non-whitespace character is checked, so a line with code followed by
			// a % comment counts as substantive.
			if(fModel.charAt(lineEnd) == '%') {
				return true;
			}
		}
		
		// There's something actionable on this line:
		return false;
    }
    
    // Finds the closest line before the given line that is neither blank nor a comment line, or -1
    private int prevNonWhiteLine(int line) {
		// Walks upward one line at a time; going below 0 makes the result -1.
		do {
			if(--line < 0) break;
		} while(isBlankOrCommentLine(line));
		
		return ((line < 0) ? -1 : line);
	}
	
	// If the given line is blank or a comment line, notes whether the closest preceding
	// substantive line contains a switch
	private void setSwitch(int prevLine) {
		int prevToke;
		
		// The flag is cleared first, so a substantive line never inherits it from an earlier scan;
		// contributionToNext sets it again if that line itself has a switch.
		fSwitchOnPrevLine= false;
		
		if(!isBlankOrCommentLine(prevLine)) {
			return;
		}
		
		prevLine= prevNonWhiteLine(prevLine);
		
		if(prevLine == -1) {
			return;
		}
		
		// The whole substantive line is scanned, so a switch token anywhere on it, not only first,
		// sets the flag.
		fState.init(fModel.getRawCharBuf(), fModel.getLineStart(prevLine),
			fModel.getLineEndNoEOL(prevLine), fCRMode);
			
		while(true) {
			MScanner.getNextToken(fState);
			prevToke= fState.getTokenType();
			
			if(prevToke == 48) { // switch
				fSwitchOnPrevLine= true;
				break;
			}
			
			if(fState.isAtEndOfFile()) {
				break;
			}
		}
	}
	
    private int contributionToNext(int line, boolean countBlankLines) {
        int contribution;
        int prevToke;
        boolean prevHadContinuation;
        
        contribution= 0;
        
        // A line opening with a midpoint or end was pulled back one level by contributionToCurr,
        // so this +1 restores the level for the lines after it.
        if(startsWithMidpointOrEnd(line)) {
			contribution++;
		}
		
		setSwitch(line);
        
        fState.init(fModel.getRawCharBuf(), fModel.getLineStart(line),
            fModel.getLineEndNoEOL(line), fCRMode);
            
        while (true) {
            MScanner.getNextToken(fState);
            prevToke= fState.getTokenType();
            
			// With the flag true, types 22 and 26 also open a block and 23 and 27 also close one.
			if (isBlockStart(prevToke, true)) {
				contribution++;
				
				if (prevToke == 48) { // switch
					fSwitchOnPrevLine = true;
				}
			} else if (isBlockEnd(prevToke, true)) {
				contribution--;
			}
            
            if (fState.isAtEndOfFile()) {
                break;
            }
        }
        
        prevHadContinuation= false;
        if (line > 0) {
            prevHadContinuation= isContinuationLine(line - 1);
        }
        if (isContinuationLine(line)) {
            if (!prevHadContinuation) {
                if (countBlankLines) {
                    ++contribution;
                }
            } else {
                if (!countBlankLines) {
                    --contribution;
                }
            }
        } else if (prevHadContinuation) {
            --contribution;
        }
        
        return contribution;
    }
    
    public int contributionToCurr(int line) {
		boolean startsWithMidpointOrEnd= startsWithMidpointOrEnd(line);
		
		int firstToke= firstTokenInLine(line);
		
		fCaseOnCurrentLine= false;
		
		// The flag is set here, before indent checks it, so the switch/case bonus depends on
		// contributionToCurr running first.
		if(firstToke == 38) { // case
			fCaseOnCurrentLine= true;
		}		
		
		if (startsWithMidpointOrEnd) {
			//
			// If this "end" closes a switch statement, the line needs to de-indent twice
			//
			if (firstToke == 41 && isEndForSwitchStatement(line)) {
				return -2;
			} else {
				return -1;
			}
		}
        
        return 0;
    }

    /**
     * Answers true if the innermost open block before the given line, looking back at most
     * 1000 lines, is a switch.
     * 
     * @param line   line position of the cursor
     * @return  true if the enclosing block found is started by a switch
     */
	private boolean isEndForSwitchStatement(int line) {
		if (line == 0) {
			return false;
		}
		// The search looks back at most 1000 lines, so a switch opened farther up is not found and
		// the answer is false.
		int startScan= Math.max(0, line - 1000);
		int blockStartCount= 0;
		
		// Each block end decrements blockStartCount, and a block start met while the count is 0
		// decides the answer, true only for type 48. Any other start increments the count, and
		// type-54 tokens are skipped.
		for (int currentLine= line - 1; currentLine >= startScan; currentLine--) {
			int tokenStart= fModel.getLineStart(currentLine);
			tokenStart= IndenterSupport.findEndOfWhitespace(fModel, tokenStart);
			fState.init(fModel.getRawCharBuf(), tokenStart, fModel.getLineEndNoEOL(currentLine), fCRMode);
			while (true) {
				MScanner.getNextToken(fState);
				int prevToke = fState.getTokenType();
				if (prevToke == 54) {
					continue;
				}
				if (isBlockStart(prevToke, false)) {
					if (blockStartCount == 0) {
						if (prevToke == 48) {
							return true; // end that we are looking for
						} else {
							return false;
						}
					} else {
						blockStartCount++;
					}
					
				}
				if (isBlockEnd(prevToke, false)) {
					blockStartCount--;
				}

				if (fState.isAtEndOfFile()) {
					break;
				}
			}
		}
		return false;
	}

    private boolean isContinuationLine(int curLine) {
        int prevToke;
        
        fState.init(fModel.getRawCharBuf(), fModel.getLineStart(curLine),
            fModel.getLineEndNoEOL(curLine), fCRMode);
            
        while (true) {
            MScanner.getNextToken(fState);
            prevToke= fState.getTokenType();
            // A token of type 56 anywhere on the line marks the line as continued.
            if (prevToke == 56) {
                return true;
            }
            
            if (fState.isAtEndOfFile()) {
                break;
            }
        }
        
        return false;
    }
    
    private int firstTokenInLine(int line) {
		int firstToken= 0;
        int firstChar= fModel.getLineStart(line);
        int firstNonWhitespace= IndenterSupport.findEndOfWhitespace(fModel, firstChar);
		
        fState.init(fModel.getRawCharBuf(), firstNonWhitespace,
            fModel.getLineEndNoEOL(line), fCRMode);
            
		boolean foundFirstToken= false;
		// Tokens of type 54 are passed over, so the first token of any other type is returned.
		while(!foundFirstToken) {
			MScanner.getNextToken(fState);
			firstToken= fState.getTokenType();
			
			if(firstToken != 54) {
				foundFirstToken= true;
			}
		}
		
		return firstToken;
	}
    
    private boolean startsWithMidpointOrEnd(int line) {
        int prevToke;
        int firstChar;
        int firstNonWhitespace;

        firstChar= fModel.getLineStart(line);
        firstNonWhitespace= IndenterSupport.findEndOfWhitespace(fModel, firstChar);
        
        fState.init(fModel.getRawCharBuf(), firstNonWhitespace,
            fModel.getLineEndNoEOL(line), fCRMode);
            
        while (true) {
            MScanner.getNextToken(fState);
            prevToke= fState.getTokenType();
            if (prevToke != 54) {
                break;
            }
        }
        
        // Midpoints are types 38, 39, 40, 46 and 51, and ends use the wider set that includes 23
        // and 27.
        if (isBlockMidpoint(prevToke) || isBlockEnd(prevToke, true)) {
            return true;
        }
        return false;
    }
    
    private boolean isBlockStart(int prevToke, boolean handleSwitchOn) {
        // A true flag selects the wider set that adds 22 and 26; isEndForSwitchStatement uses the
        // narrower set.
        if(handleSwitchOn) {
			return (prevToke == 42
				|| prevToke == 45
				|| prevToke == 22
				|| prevToke == 49
				|| prevToke == 26
				|| prevToke == 48
				|| prevToke == 50);
		} else {
			return (prevToke == 42
				|| prevToke == 45
				|| prevToke == 49
				|| prevToke == 48
				|| prevToke == 50);
		}
    }
    
    private boolean isBlockMidpoint(int prevToke) {
        return (prevToke == 39
			|| prevToke == 40
			|| prevToke == 46
			|| prevToke == 38
			|| prevToke == 51);
    }
    
    private boolean isBlockEnd(int prevToke, boolean handleSwitchOff) {
        if(handleSwitchOff) {
			return (prevToke == 41
				|| prevToke == 23
				|| prevToke == 27);
		} else {
			return (prevToke == 41);
		}
    }
}
