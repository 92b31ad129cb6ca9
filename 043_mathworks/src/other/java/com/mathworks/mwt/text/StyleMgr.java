/*
 * Keeps the styling of a text buffer as runs sorted by start position, each a start and a style,
 * between a leading run at -1 and a trailing run at the text length, both in the default style.
 * runIndexFromPos finds a position's run through a one-entry cache and a binary search. setStyle
 * splits, merges and drops runs to style a range, while the insert and delete callbacks remove
 * runs a deletion swallows and shift later starts. Styles set through setStyle are interned so
 * equal styles share one instance, which morphStyles changes in place; check verifies the run
 * invariants.
 */
package com.mathworks.mwt.text;

import com.mathworks.util.ObjBuffer;
import com.mathworks.util.QEUnitTest;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Maintains a set of style runs for a MWText object.
 */

class StyleMgr extends MWTextAdapter
{
	//--------------------------------------------------------------------------------------------
	//	Contructors--
	//--------------------------------------------------------------------------------------------

	public StyleMgr(MWTextModel text)
	{
		// fText is read only by check, which compares the trailing run's start against the text
		// length.
		fText = text;
		// clear is the only place fRuns is created, so it must run before any other method touches
		// the runs.
		clear();
	}

//--------------------------------------------------------------------------------------------
	private ObjBuffer getRuns()		{return fRuns;}
	public void setGrowthFactor(int factor)	{fRuns.setGrowthFactor(factor);}
	public int numRuns()		{return fRuns.length();}
	/**
	 * Valid for indices 0 through numRuns()-1; for valid runs the last index gives the text
	 * length, held by the trailing run.
	 */
	public int getRunStart(int index)	{return getRunRecAt(index).pos;}
	public MWStyle getDefaultStyle()	{return fDefaultStyle;}
	/**
	 * A position at or past the trailing run's start resolves to the trailing run, so for valid
	 * runs it yields the default style.
	 */
	public MWStyle getStyleAt(int pos)	{return getRunRecAt(runIndexFromPos(pos)).style;}

	/**
	 * Fills and returns the caller's object instead of allocating one; the end is the next run's
	 * start, so index must be below numRuns()-1, and index 0 describes the leading run from -1.
	 */
	public MWTextModel.StyleRun getStyleRunAt(int index, MWTextModel.StyleRun run)
	{
		RunRec runrec = getRunRecAt(index);
		run.setStart(runrec.pos);
		run.setStyle(runrec.style);
		run.setEnd(getRunStart(index + 1));
		return run;
	}

//--------------------------------------------------------------------------------------------

	public int runIndexFromPos(int pos)
	{
	// Use run cache if in range
		if ((fRunCache < numRuns()) && (pos >= getRunStart(fRunCache))
			&& ((fRunCache == (numRuns() - 1)) || pos < getRunStart(fRunCache + 1)))
		{
			// The index from the last lookup is reused when pos still lies in that run; the test
			// uses current starts, so runs shifted by edits can only make the cache miss, never
			// return a wrong run.
			return fRunCache;
		}
	// Binary search of runs to find run containing this pos
		final int lastRun = numRuns();
		// high is exclusive, and the leading run at -1 means every pos of 0 or more is found.
		// Example with starts -1, 0, 4, 7 and pos 5: mid 2 starts at 4 and the next run at 7, so 2
		// is returned; for pos 7, low moves to 3, and mid 3 is the last run and is returned.
		int low = 0, high = lastRun, index = -1;
		while (low < high)
		{
			index = (low + high) / 2;
			if (pos < getRunStart(index))
			{
				high = index;
			}
			else if (index == (lastRun - 1) || pos < getRunStart(index + 1))
			{
				// Found: pos is at or after this start and either before the next start, or this
				// is the last run, which takes every position from its start on.
				break;
			}
			else
			{
				low = index + 1;
			}
		}
		return (fRunCache = index);
	}

//--------------------------------------------------------------------------------------------

	void morphStyles(MWStyle[] oldStyles, MWStyle[] newStyles)
	{
		// Old and new styles are paired by index up to the shorter array; an old style not in the
		// shared table, a null replacement or one already equal is skipped.
		if (oldStyles == null || newStyles == null)
			return;
		int limit = Math.min(oldStyles.length, newStyles.length);
		for (int i = 0; i < limit; i++)
		{
			// Finds the interned instance equal to the old style, which is the object setStyle and
			// clear store in runs.
			MWStyle shared = (MWStyle)fSharedStyles.get(oldStyles[i]);
			if (shared == null)
				continue;
			if (newStyles[i] == null)
				continue;
			if (shared.equals(newStyles[i]))
				continue;
			// Since the styles must hash in the same bucket to compare "equal", we
			// have to remove and add using our old hashcode (it will have a different
			// hashcode once morphed).
			fSharedStyles.remove(shared);
			// The instance is changed and re-keyed rather than replaced, so runs already holding
			// it keep the same object.
			shared.morph(newStyles[i]);
			fSharedStyles.put(shared, shared);
		}
	}

//--------------------------------------------------------------------------------------------

	public void setStyle(int startPos, int endPos, MWStyle style)
	{
		// Reversed bounds are swapped, so setStyle(5, 2, s) styles the same range as setStyle(2,
		// 5, s); endPos is the first position not restyled.
		if (startPos > endPos)
		{
			int temp = startPos;
			startPos = endPos;
			endPos = temp;
		}
		// endPos is looked up as a position: if it equals a run's start, endIndex is that later
		// run, so the single-run branch only sees ranges ending strictly inside one run.
		int startIndex = runIndexFromPos(startPos);
		int endIndex = runIndexFromPos(endPos);
		RunRec startRun = getRunRecAt(startIndex);
		RunRec endRun = getRunRecAt(endIndex);
		// An empty range or an unchanged style returns at once. When startPos is the run's start,
		// the preceding run is compared; for the first run that is the leading run, so default
		// style applied at 0 just moves the first run's start up to endPos.
		if (startIndex == endIndex)
		{
		// Just one run is being affected
			//   ===------------===
			//   start--end
			if (startPos == endPos || style.equals(startRun.style))
				return;
			else if (startPos > startRun.pos)
			{
			// Need to split run.
				//   ===------------===
				//       +++     ===>
				//   =^=^^^===^----===
				fRuns.insertSpace(startIndex + 1, 2);
				// Example: starts 0 red and 8 trailing; setStyle(3, 5, green) inserts two slots
				// after index 1, giving 0 red, 3 green, 5 red, 8. endPos lies strictly inside the
				// run, so the red tail is never empty.
				fRuns.setAt(startIndex + 1, new RunRec(startPos, getSharedStyle(style)));
				fRuns.setAt(startIndex + 2, new RunRec(endPos, startRun.style));
			}
			else if (style.equals(getRunRecAt(startIndex - 1).style))
			{
			// Can combine with preceding run.
				//   ===---------------===
				//   +++
				//   etc +*====----------===
				startRun.pos = endPos;
			}
			else
			{
			// Can't combine with preceding or trailing.  Just add a new run.
				//   ===------------===
				//   +++    ===>
				//   etc++  *===------===
				fRuns.insert(startIndex, new RunRec(startPos, getSharedStyle(style)));
				// The new run takes this run's old start while the existing record now begins at
				// endPos; with red from 0 to 4, setStyle(0, 2, green) gives 0 green and 2 red.
				startRun.pos = endPos;
			}
		}
		else
		{
		// See where new beginning run will be.
			int firstRemoved = startIndex + 1;
			// firstRemoved and lastRemoved bound the runs dropped at the end, lastRemoved being
			// the first index kept; at these values every run lying wholly inside the range is
			// removed. An end run with the new style is also removed so the styled run covers it,
			// except for the trailing run; otherwise the end run's start moves up to endPos.
			int lastRemoved = endIndex;
			// Example: starts 0 red, 8 green, 16 red, trailing 19; setStyle(0, 16, red) keeps the
			// first run, finds the end run already red and removes indices 2 and 3, leaving red
			// from 0 to 19.
			if (startPos > startRun.pos)
			{
				//   ===-----------===
				//     +**==
				//   ==+--=*==
				if (!style.equals(startRun.style))
				{
					// Starting mid-run with a new style, the start run keeps its head and a new
					// run begins at startPos; every later index shifts by one, so firstRemoved,
					// endIndex and lastRemoved move too, and endIndex still names endRun for the
					// trailing-run test. With the same style, the start run simply stretches once
					// the runs between are removed.
					fRuns.insert(startIndex + 1, new RunRec(startPos, getSharedStyle(style)));
					firstRemoved++;
					endIndex++;
					lastRemoved++;
				}
			}
			else
			{
				//   ===---------==
				//  +++
				//   *===-------==
				MWStyle prevStyle = getRunRecAt(startIndex - 1).style;
				// Starting at a run's start: if the preceding run already has the style it absorbs
				// the range and this run is removed with the others; otherwise this record is
				// restyled in place.
				if (style.equals(prevStyle))
				{
					// include first run in the deletion.
					firstRemoved--;
				}
				else
					startRun.style = getSharedStyle(style);
			}

		// See what to do with end run.
			//   ===-----===
			//          +++
			//   --------*==
			if (style.equals(endRun.style))
			{
				// remove it and merge with prev.
				if (endIndex < numRuns() - 1)
					lastRemoved++;
			}
			else if (endPos > endRun.pos)
			{
				//   ===---------===
				//            +++
				//   ---------*====
				endRun.pos = endPos;
			}
		// Delete the runs between first and last.
			if (firstRemoved < lastRemoved)
				fRuns.delete(firstRemoved, lastRemoved);
		}
	}

//--------------------------------------------------------------------------------------------

	private RunRec getRunRecAt(int index)	{return (RunRec)fRuns.getAt(index);}

//--------------------------------------------------------------------------------------------

	private MWStyle getSharedStyle(MWStyle templateStyle)
	{
		// Returns the table's instance equal to templateStyle, registering templateStyle itself
		// when none exists, so the caller's object can become the shared one and equal styles end
		// up as a single instance.
		MWStyle sharedStyle = (MWStyle)fSharedStyles.get(templateStyle);
		if (sharedStyle == null)
		{
			fSharedStyles.put(templateStyle, templateStyle);
			sharedStyle = templateStyle;
		}
		return sharedStyle;
	}

//--------------------------------------------------------------------------------------------

	private void clear()
	{
		// The table is emptied before the default style is interned again, so both boundary runs
		// hold fDefaultStyle itself, which check compares by identity.
		fSharedStyles.clear();
		fDefaultStyle.setAutoColor(true);
		fDefaultStyle.setColor(null);
		fRuns = new ObjBuffer(2, 512);
		fRuns.setGrowthMode(4);
		fRuns.insertSpace(0, 2);
		// The leading run at -1 makes every position of 0 or more fall in some run and gives index
		// 1 a preceding run to compare styles with.
		fRuns.setAt(0, new RunRec(-1, getSharedStyle(fDefaultStyle)));
		// The trailing run starts at the text length, 0 for empty text; inserts and deletes shift
		// it so it stays at the length.
		fRuns.setAt(1, new RunRec(0, getSharedStyle(fDefaultStyle)));
	}

//--------------------------------------------------------------------------------------------

	@Override
	public void textInserted(MWTextEvent evt)
	{
		// Runs are only shifted: inserted text takes the style of the run it lands in, and text
		// inserted exactly at a run's start joins the preceding run because this run's start moves
		// up. Example: starts 0 red, 5 green, trailing 10; one character inserted at 5 gives 0
		// red, 6 green, 11.
		bumpRuns(evt.getMinPos(), evt.getLength());
	}

//--------------------------------------------------------------------------------------------

	@Override
	public void textDeleted(MWTextEvent evt)
	{
		// deleteRuns must come first because it looks runs up by their pre-delete positions;
		// bumpRuns then pulls the remaining starts back by the deleted length.
		deleteRuns(evt.getMinPos(), evt.getMaxPos());
		bumpRuns(evt.getMinPos(), -evt.getLength());
	}

//--------------------------------------------------------------------------------------------

	/*
		If an insert/delete occurs at "startpos", then all runs starting
		at or greater than "startpos" need to be bumped up or down by
		"delta" chars, but never to a position before "startpos".  The
		run containing "startpos" keeps its start if that start lies
		before "startpos".
	*/

	private void bumpRuns(int startpos, int delta)
	{
		if (delta == 0)
			return;
		int startindex = runIndexFromPos(startpos);
		// The run holding startpos keeps its start when that start is earlier; a run starting
		// exactly at startpos moves with the edit.
		if (getRunRecAt(startindex).pos < startpos)
			startindex++;
		for (int i = startindex, limit = numRuns(); i < limit; i++)
		{
			RunRec run = getRunRecAt(i);
			// For deletes, starts that fell inside the removed range are clamped to startpos
			// rather than moving before it; after the [5, 7) delete traced in deleteRuns, only the
			// trailing start moves, from 13 to 11.
			run.pos = Math.max(startpos, run.pos + delta);
		}
	}

//--------------------------------------------------------------------------------------------

	/*
		If a delete occurs with "startpos" and "endpos", then all runs
		fully within that range need to be destroyed.  Also, if the
		character preceding startPos is the same style as any characters
		following endPos, then those two runs must be merged.
	*/

	private void deleteRuns(int startpos, int endpos)
	{
		// Empty deletions, and those that start and end in one run, remove no records; that run
		// just shrinks when bumpRuns shifts the later starts.
		if (startpos >= endpos)
			return;
		int startindex = runIndexFromPos(startpos);
		int endindex = runIndexFromPos(endpos);
		if (startindex >= endindex)
			return;
		int firstRemoved = startindex + 1;
		int lastRemoved = endindex;
		RunRec startrec = getRunRecAt(startindex);
		RunRec endrec = getRunRecAt(endindex);
		// A deletion starting at a run's start removes all of that run's text, since endpos is in
		// a later run, so the run is removed too and the run before it becomes the one to merge
		// with.
		if (startpos == startrec.pos)
		{
			startindex--;
			startrec = getRunRecAt(startindex);
			firstRemoved--;
		}
		// If the runs on either side of the gap have the same style, the later record is removed
		// so one run covers both sides; the trailing run is never removed. Example: starts 0
		// green, 5 red, 7 green, trailing 13, deleting [5, 7) removes indices 2 and 3, leaving
		// green from 0 and the trailing run.
		if (startrec.style.equals(endrec.style) && (endindex < numRuns() - 1))
			lastRemoved++;
		if (firstRemoved < lastRemoved)
			fRuns.delete(firstRemoved, lastRemoved);
	}

	//--------------------------------------------------------------------------------------------
	//	Class RunRec--
	//--------------------------------------------------------------------------------------------

	private static class RunRec
	{
		/**
		 * Start offset of the run, which covers text up to the next record's start; -1 for the
		 * leading run.
		 */
		public int pos;
		/**
		 * Interned through getSharedStyle when set by setStyle or clear; the test helpers store
		 * their own instances directly.
		 */
		public MWStyle	style;

		/**
		 * Empty record filled in later by the test decoder.
		 */
		public RunRec()
		{}

		public RunRec(int pos, MWStyle style)
		{
			this.pos = pos;
			this.style =style;
		}

		@Override
		public String toString()
		{
			return "<RunRec " + pos + "/" + style + ">";
		}
	}

	/**
	 * Maps each style to its single shared instance; key and value are the same object.
	 */
	private Hashtable fSharedStyles = new Hashtable();
	private MWStyle fDefaultStyle = new MWStyle(true);
	/**
	 * Index found by the last runIndexFromPos; only a hint, rechecked on every use.
	 */
	private int fRunCache = 0;
	/**
	 * Sorted by pos; index 0 and the last index are the boundary runs.
	 */
	private ObjBuffer fRuns;
	private MWTextModel fText;

//--------------------------------------------------------------------------------------------

	public void check()
	{
		int numRuns = numRuns();
		int len = fText.length();
		RunRec last = null;

		// The first broken invariant is printed with a dump of the runs instead of propagating;
		// the exceptions only jump to that report.
		try
		{
			if (numRuns < 2)
				throw new IllegalStateException("missing start or end run.");
			else
			{
				last = getRunRecAt(0);
				if (last.pos != -1 || last.style != fDefaultStyle)
					throw new IllegalStateException("start run is invalid.");

				// Interior runs must start before the text end and strictly after the previous
				// run, have a style and differ from the previous style; the first interior run is
				// compared with the leading run, so it cannot hold the default style.
				for (int i = 1; i < (numRuns - 1); i++)
				{
					RunRec cur = getRunRecAt(i);

					// out of bounds
					if (cur.pos >= len)
					{
						throw new IllegalStateException("run starts at or after EOF.  "
									+ "Run " + i + "(" + cur + "), length=" + len);
					}
					// too short
					else if (cur.pos <= last.pos)
					{
						throw new IllegalStateException("run length less than one.  "
									+ "Run " + (i-1) + "(" + last + ")  Run "
									+ i + "(" + cur + ")");
					}
					// null style
					else if (cur.style == null)
					{
						throw new IllegalStateException("null style.  Run " + i
									+ "(" + cur + ")");
					}
					// identical to previous
					else if (cur.style.equals(last.style))
					{
						throw new IllegalStateException("matching styles abut.  "
									+ "Run " + (i-1) + "(" + last + ")  "
									+ "Run " + i + "(" + cur + ")");
					}

					last = cur;
				}

				RunRec end = getRunRecAt(numRuns - 1);
				// The trailing run must start exactly at the text length and hold fDefaultStyle
				// itself.
				if (end.pos != len || end.style != fDefaultStyle)
					throw new IllegalStateException("end run is invalid.");
			}
		}
		catch (IllegalStateException ise)
		{
			System.out.println(ise.getMessage());
			System.out.println(toString());
			ise.printStackTrace();
		}
	}

//--------------------------------------------------------------------------------------------

	public String toString()
	{
		// One line per run, boundary runs included.
		String result = "";
		for (int i = 0, limit = numRuns(); i < limit; i++)
			result += getRunRecAt(i).toString() + "\n";
		return result;
	}

//--------------------------------------------------------------------------------------------
    static class UnitTest extends QEUnitTest
    {
        private static MWTextModel fText;
        private static StyleMgr fStyleMgr;

        private static	MWStyle red = new MWStyle(Color.red);
        private static	MWStyle green = new MWStyle(Color.green);
        private static	MWStyle blue = new MWStyle(Color.blue);
        private static	MWStyle deleteStyle = new MWStyle();
        private static	MWStyle insertStyle = new MWStyle();

        public static boolean checkin()
        {
            // Runs every change, initial and expected triple against one model and its style
            // manager, printing each failing triple and returning false if any failed.
            fText = new MWTextModel();
            fStyleMgr = fText.getStyleMgr();
            boolean passed = true;
            if ((styleTests.length % 3) != 0)
                throw new IllegalStateException("Tests formatted incorrectly (must be multiple of 3 " + "strings per test).");
            else
            {
                for (int i = 0, limit = styleTests.length/3; i < limit; i++)
                {
                    if (!runStyleTest(styleTests[i*3], styleTests[i*3+1], styleTests[i*3+2]))
                    {
                        System.out.println("   Test " + i + " failed");
                        System.out.println("        " + styleTests[i*3]);
                        System.out.println("      + " + styleTests[i*3+1]);
                        System.out.println("      = " + styleTests[i*3+2]);
                        System.out.println();
                        passed = false;
                    }
                }
                return passed;
            }
        }

        private static boolean runStyleTest(String insert, String initialRuns, String finalRuns)
        {
            try
            {
                fText.setText("");
                // The text is emptied first, so resetting leaves the two boundary runs that match
                // empty text.
                fStyleMgr.clear();
                // Digits supply as many characters as the initial run string is long; a string
                // over 40 characters makes substring throw, which the catch reports as a failure.
                fText.insert(0, "0123456789012345678901234567890123456789".substring(0, initialRuns.length()));
                // Decoded runs are placed between the boundary runs without going through
                // setStyle, so they are not interned.
                fillInRuns(initialRuns);

                // Now make the change to the buffer
                RunRec runrec = new RunRec();
                // The change string holds one run: its marker picks delete, insert or a style, its
                // column the start and its end the exclusive end; for example "   r--  " styles
                // positions 3 to 5 red.
                int endPos = decodeNextRun(insert, 0, runrec);
                // The delete and insert markers are matched by identity, not equals.
                if (runrec.style == deleteStyle)
                    fText.delete(runrec.pos, endPos);
                else if (runrec.style == insertStyle)
                    fText.insert(runrec.pos, "abcdefghijklmnopqrstuvwxyz".substring(0, (endPos-runrec.pos)));
                else
                    fText.setStyle(runrec.pos, endPos, runrec.style);

                // Check the result against the expected run string.
                compareRuns(finalRuns);
                return true;
            }
            catch (Exception e)
            {
                System.out.println(fStyleMgr.getRuns());
                e.printStackTrace();
                return false;
            }
        }

        private static void fillInRuns(String string)
        {
            RunRec run;
            for (int i = 0, index = 1; i < string.length();)
            {
                run = new RunRec();
                i = decodeNextRun(string, i, run);
                if (i == -1)
                    return;
                // Inserted in order from index 1, ahead of the trailing run.
                fStyleMgr.getRuns().insert(index++, run);
            }
        }

        private static void compareRuns(String string)
        {
            RunRec expected = new RunRec();
            RunRec actual;

            // Index 1 is the first interior run; actual runs are read in step with the decoded
            // expected runs.
            int index = 1;
            for (int i = 0; i < string.length();)
            {
                i = decodeNextRun(string, i, expected);
                if (i == -1)
                {
                    // Only spaces remain: the test passes only if every interior run has been
                    // matched, meaning the next record is the trailing run.
                    if (index == (fStyleMgr.numRuns()-1))
                        return;
                    else
                        throw new IllegalStateException("'" + string + "' is a bad run string.");
                }
                actual = fStyleMgr.getRunRecAt(index++);
                if (expected.pos != actual.pos || (!expected.style.equals(actual.style)))
                    throw new IllegalStateException("mismatched run: wanted " + expected + ", got " + actual);
            }
            // A string that ends on a run still requires the next record to be the trailing run,
            // so extra runs fail.
            if ((index + 1) != fStyleMgr.numRuns())
                throw new IllegalStateException("more runs exist, but we didn't want any more.");
        }

        // Reads one style marker and the '-' chars extending it; returns the
        // position after the run, or -1 if only spaces remain.
        private static int decodeNextRun(String string, int index, RunRec startRun)
        {
            while (index < string.length() && string.charAt(index) == ' ')
                index++;
            if (index == string.length())
                return -1;
            int i = index;
            switch (string.charAt(i++))
            {
                case 'd':
                    startRun.style = fStyleMgr.getDefaultStyle();
                    break;
                case 'r':
                    startRun.style = red;
                    break;
                case 'b':
                    startRun.style = blue;
                    break;
                case 'g':
                    startRun.style = green;
                    break;
                case 'x':
                    startRun.style = deleteStyle;
                    break;
                case 'i':
                    startRun.style = insertStyle;
                    break;
                default:
                    throw new IllegalStateException("bad style marker.");
            }
            // The start is the marker's column, so leading spaces set the position: in "r---g--"
            // red starts at 0 and green at 4, and the calls return 4 and then 7.
            startRun.pos = index;
            while (i < string.length() && string.charAt(i) == '-')
                i++;
            return i;
        }

        /**
         * In initial strings trailing spaces only lengthen the last run, and in expected strings
         * they end the comparison; the 'd' marker stands for the manager's default style.
         */
        private static String[] styleTests =
        {
            // Change, initial runs, final runs ('x' deletes, 'i' inserts)
            "r   ", "r---", "r---",
            "r-  ", "r---", "r---",
            "r-- ", "r---", "r---",
            "r---   ", "r---g--", "r---g--",
            "g   ", "r---", "gr--",
            "g-  ", "r---", "g-r-",
            "g-- ", "r---", "g--r",
            "g---   ", "r---g--", "g------",
            "    d--", "r------", "r---d--",
            "d--    ", "r------", "   r---",
            "d------", "r------", "       ",
            "r----   ", "r-------", "r-------",
            "r-------   ", "r-------g--", "r-------g--",
            "r------------   ", "r-------g-------", "r------------g--",
            "r---------------   ", "r-------g-------b--", "r---------------b--",
            "r---------------   ", "r-------g-------r--", "r------------------",
            "r--------------------   ", "r-------g-------b-------", "r--------------------b--",
            "r-------------------   ", "r-------g-------r------", "r----------------------",
            "r-----------------------   ", "r-------g-------b-------g--", "r-----------------------g--",
            "r-----------------------   ", "r-------g-------b-------r--", "r--------------------------",
            "r-----------------------   ", "r-------g-------r-------g--", "r-----------------------g--",
            "   r--  ", "r-------", "r-------",
            "   r----   ", "r-------g--", "r-------g--",
            "   r---------   ", "r-------g-------", "r------------g--",
            "   r------------   ", "r-------g-------b--", "r---------------b--",
            "   r------------   ", "r-------g-------r--", "r------------------",
            "   r-----------------   ", "r-------g-------b-------", "r--------------------b--",
            "   r----------------   ", "r-------g-------r------", "r----------------------",
            "   r--------------------   ", "r-------g-------b-------g--", "r-----------------------g--",
            "   r--------------------   ", "r-------g-------b-------r--", "r--------------------------",
            "   r--------------------   ", "r-------g-------r-------g--", "r-----------------------g--",
            "r---    ", "g-------", "r---g---",
            "r-------   ", "g-------b--", "r-------b--",
            "r-------   ", "g-------r--", "r----------",
            "r------------   ", "g-------b-------", "r------------b--",
            "r------------   ", "g-------r-------", "r---------------",
            "r---------------   ", "g-------b-------g--", "r---------------g--",
            "r---------------   ", "g-------b-------r--", "r------------------",
            "r---------------   ", "g-------r-------g--", "r---------------g--",
            "r--------------------   ", "g-------b-------g-------", "r--------------------g--",
            "r-------------------   ", "g-------b-------r------", "r----------------------",
            "r-------------------   ", "g-------r-------b------", "r-------------------b--",
            "r-----------------------   ", "g-------b-------g-------b--", "r-----------------------b--",
            "r-----------------------   ", "g-------b-------g-------r--", "r--------------------------",
            "r-----------------------   ", "g-------b-------r-------g--", "r-----------------------g--",
            "r-----------------------   ", "g-------r-------b-------g--", "r-----------------------g--",
            "r-----------------------   ", "g-------r-------b-------r--", "r--------------------------",
            "        r-------   ", "r-------g----------", "r---------------g--",
            "        r-------   ", "r-------g-------b--", "r---------------b--",
            "        r-------   ", "r-------g-------r--", "r------------------",
            "        r------------   ", "r-------g-------b-------", "r--------------------b--",
            "        r------------   ", "r-------g-------r-------", "r-----------------------",
            "        r---------------   ", "r-------g-------b-------g--", "r-----------------------g--",
            "        r---------------   ", "r-------g-------b-------r--", "r--------------------------",
            "        r---------------   ", "r-------g-------r-------g--", "r-----------------------g--",
            "        r--------------------   ", "r-------g-------b-------g-------", "r----------------------------g--",
            "        r-------------------   ", "r-------g-------b-------r------", "r------------------------------",
            "        r-------------------   ", "r-------g-------r-------g------", "r---------------------------g--",
            "        r-----------------------   ", "r-------g-------b-------g-------b--", "r-------------------------------b--",
            "        r-----------------------   ", "r-------g-------b-------g-------r--", "r----------------------------------",
            "        r-----------------------   ", "r-------g-------b-------r-------g--", "r-------------------------------g--",
            "        r-----------------------   ", "r-------g-------r-------b-------g--", "r-------------------------------g--",
            "        r-----------------------   ", "r-------g-------r-------b-------r--", "r----------------------------------",
            "   r----  ", "g---------", "g--r----g-",
            "   r----   ", "g-------b--", "g--r----b--",
            "   r----   ", "g-------r--", "g--r-------",
            "   r---------   ", "g-------b-------", "g--r---------b--",
            "   r---------   ", "g-------r-------", "g--r------------",
            "   r------------   ", "g-------b-------g--", "g--r------------g--",
            "   r------------   ", "g-------b-------r--", "g--r---------------",
            "   r------------   ", "g-------r-------g--", "g--r------------g--",
            "   r-----------------   ", "g-------b-------g-------", "g--r-----------------g--",
            "   r----------------   ", "g-------b-------r------", "g--r-------------------",
            "   r----------------   ", "g-------r-------g------", "g--r----------------g--",
            "   r--------------------   ", "g-------b-------g-------b--", "g--r--------------------b--",
            "   r--------------------   ", "g-------b-------g-------r--", "g--r-----------------------",
            "   r--------------------   ", "g-------b-------r-------g--", "g--r--------------------g--",
            "   r--------------------   ", "g-------r-------g-------b--", "g--r--------------------b--",
            "   r--------------------   ", "g-------r-------g-------r--", "g--r-----------------------",
            "x    ", "r----", "r--- ",
            "x-   ", "r----", "r--  ",
            "x--  ", "r----", "r-   ",
            "x--- ", "r----", "r    ",
            " x   ", "r----", "r--- ",
            " x-  ", "r----", "r--  ",
            " x-- ", "r----", "r-   ",
            "     x--     ", "g----r--g----", "g---------   ",
            "     x-----  ", "g----r--g----", "g------      ",
            "     x--     ", "b----r--g----", "b----g----   ",
            "     x-----  ", "b----r--g----", "b----g-      ",
            "   x----     ", "g----r--g----", "g-------     ",
            "   x-------  ", "g----r--g----", "g----        ",
            "   x----     ", "b----r--g----", "b--g----     ",
            "   x-------  ", "b----r--g----", "b--g-        ",
            "     x--------     ", "g----r--g--r--g----", "g---------         ",
            "     x-----------  ", "g----r--g--r--g----", "g------            ",
            "     x--------     ", "b----r--g--r--g----", "b----g----         ",
            "     x-----------  ", "b----r--g--r--g----", "b----g-            ",
            "   x----------     ", "g----r--g--r--g----", "g-------           ",
            "   x-------------  ", "g----r--g--r--g----", "g----              ",
            "   x----------     ", "b----r--g--r--g----", "b--g----           ",
            "   x-------------  ", "b----r--g--r--g----", "b--g-              ",
            "    i      ", "r----g---- ", "r-----g----",
            "    i-      ", "r----g----  ", "r------g----",
            "     i     ", "r----g---- ", "r-----g----",
            "     i-     ", "r----g----  ", "r------g----",
            "      i    ", "r----g---- ", "r----g-----",
            "      i-    ", "r----g----  ", "r----g------",
            " i    ", "r---- ", "r-----",
            "    i ", "r---- ", "r-----",
            "     i", "r---- ", "r-----"
        };
    }
}
