/*
 * Keeps a text model's character styles as a sorted list of run records, each giving the offset
 * where a run starts and its style; a run lasts until the next record's offset. clear sets up two
 * boundary records, one at -1 and one at the text length, both holding the default style, and
 * check requires them to stay that way. setStyle rewrites the records for a range and merges it
 * with neighbours of the same style, while the text insert and delete callbacks shift or drop
 * records to follow edits. Most members find runs through runIndexFromPos, a cached binary search,
 * and equal styles are interned in one table so runs share instances that morphStyles can change
 * in place. A nested test replays edits described by compact run strings and compares the
 * resulting records.
 */
package com.mathworks.mwt.text;

import com.mathworks.util.ObjBuffer;
import com.mathworks.util.QEUnitTest;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Receives the model's insert and delete events as a text adapter; the model itself is read only
 * by check, for its length.
 */
class StyleMgr extends MWTextAdapter
{
    /**
     * Both boundary records hold this exact instance, and check compares them to it by identity.
     */
    private MWStyle fDefaultStyle = new MWStyle ( true );
    /**
     * Holds RunRec objects in ascending start order; index 0 is the start boundary and the last
     * index is the end boundary.
     */
    private ObjBuffer fRuns;
    private MWTextModel fText;

    /**
     * Maps each style to the single instance that runs share, found through equals, so each key is
     * also its own value.
     */
    private Hashtable fSharedStyles = new Hashtable ();
    
    /**
     * Only a hint: runIndexFromPos checks it against the current records before using it, so a
     * value left stale by edits to fRuns costs a search but never gives a wrong index.
     */
    private int fRunCache = 0;

    public StyleMgr ( MWTextModel text )
    {
        fText = text;
        // Must run before any event arrives, because fRuns is created only in clear.
        clear ();
    }

    private ObjBuffer getRuns ()
    {
	return fRuns;
    }

    private void clear ()
    {
	// Emptying the table first makes getSharedStyle below register fDefaultStyle itself, which is
	// what lets check's identity test on the boundaries pass.
	fSharedStyles.clear ();

        fDefaultStyle.setAutoColor    ( true );
	fDefaultStyle.setColor        ( null );

        fRuns = new ObjBuffer ( 2, 512 );
        fRuns.setGrowthMode   ( 4 );
        // Opens the two slots for the boundary records.
        fRuns.insertSpace     ( 0, 2 );
 
        // The start boundary sits at -1, so every offset of 0 or more lies at or after it, and a
        // record at idx1 - 1 exists whenever idx1 is at least 1.
        fRuns.setAt ( 0, new RunRec ( - 1, getSharedStyle ( fDefaultStyle ) ) );
        // The end boundary starts at 0 for empty text and is moved by bumpRuns as text is
        // inserted.
        fRuns.setAt ( 1, new RunRec (   0, getSharedStyle ( fDefaultStyle ) ) );
    }

    public void setGrowthFactor ( int percent )
    {
        fRuns.setGrowthFactor ( percent );
    }

    public int numRuns ()
    {
        return fRuns.length ();
    }

    /**
     * idx is a record index, not a text offset.
     */
    public int getRunStart ( int idx )
    {
        return getRunRecAt ( idx ).pos;
    }

    public MWStyle getDefaultStyle ()
    {
        return fDefaultStyle;
    }
    
    public MWStyle getStyleAt ( int pos )
    {
	return getRunRecAt ( runIndexFromPos ( pos ) ).style;
    }

    /**
     * The argument is used as a record index: the start and style come from that record and the
     * end from the next record, so it must be below the last index.
     */
    public MWTextModel.StyleRun getStyleRunAt ( int pos, MWTextModel.StyleRun run )
    {
	RunRec rec = getRunRecAt ( pos );
	
	run.setStart ( rec.pos );
	run.setStyle ( rec.style );
	run.setEnd ( getRunStart ( pos + 1 ) );
	
	return run;
    }


    /**
     * Returns the index of the record whose start is at or before pos while the next start is
     * after it; the last record matches any pos at or past its start. With starts -1, 0, 4, 8 and
     * pos 5, the first probe is index 2 (start 4), and since 5 is below 8 the result is 2.
     */
    public int runIndexFromPos ( int pos )
    {
	int idx = -1;

        // Speed hack
	
        if (   fRunCache < numRuns () 
	    && pos >= getRunStart ( fRunCache ) 
	    && (   fRunCache == numRuns () - 1 
	        || pos < getRunStart ( fRunCache + 1 ) ) )
	{
            return fRunCache;
        }

        // hi is exclusive; each probe either narrows the range or stops on the matching record.
        int lo = 0, hi = numRuns ();

        while ( lo < hi )
        {
            int pos2 = getRunStart ( idx = ( ( lo + hi ) / 2 ) );

            if ( pos < pos2 )
            {
                hi = idx;
            }
            else if ( idx == numRuns () - 1 || pos < getRunStart ( idx + 1 ) )
            {
                    break;
            }
            else
            {
                lo = idx + 1;
            }
        }

        // Stores the result so repeated lookups in the same run skip the search.
        return fRunCache = idx;
    }

    /**
     * Changes shared instances in place, so every run using an old style takes the new look
     * without any record being edited.
     */
    void morphStyles ( MWStyle [] oldStyles, MWStyle [] newStyles )
    {
	// if there are a differing number of styles, just use the smallest number.
	if ( oldStyles == null || newStyles == null )
	{
	    return; // early bail!
	}
	
	// Pairs beyond the shorter array are ignored.
	int count = Math.min ( oldStyles.length, newStyles.length );
	
	for ( int i = 0; i < count; i++ )
	{
	    // Finds the interned instance that equals the old style; styles never interned are
	    // skipped.
	    MWStyle style = ( MWStyle ) fSharedStyles.get ( oldStyles [i] );
	    if ( style != null &&
	         newStyles [i] != null &&
	        !style.equals ( newStyles [i] ) )
	    {
		// The entry is removed before morph and put back after it, so it is found under the hash
		// it was stored with and filed again under whatever equals and hashCode give once morphed.
		fSharedStyles.remove ( style );
		style.morph ( newStyles [i] );
		fSharedStyles.put ( style, style );
	    }
	}
    }

    /**
     * Applies style to offsets start up to end and merges with neighbours of the same style.
     * Applying g to 0..1 over one r run at 0 on "0123" takes the else branch below: a g record at
     * 0 is inserted and the r record moves to 1.
     */
    public void setStyle ( int start, int end, MWStyle style )
    {
	int temp;

        // Swapped bounds give the same range.
        if ( start > end )
        {
	    temp = start; start = end; end = temp;
	}

	int idx1, idx2;

        idx1 = runIndexFromPos ( start );

	RunRec rec1 = getRunRecAt ( idx1 );

	// Both ends fall in one run; when end equals the next run's start, idx2 is that next run, so
	// this branch always leaves a non-empty tail of the old style.
	if ( idx1 == ( idx2 = runIndexFromPos ( end ) ) )
	{
	    // An empty range or the run's own style changes nothing.
	    if ( start != end && !style.equals ( rec1.style ) )
	    {
                if ( start > rec1.pos )
		{
		    // Start inside the run: split it into head, the new run, and a tail at end that keeps
		    // the old style.
		    fRuns.insertSpace ( idx1 + 1, 2 );
		    fRuns.setAt ( idx1 + 1, new RunRec ( start, getSharedStyle ( style ) ) );
		    fRuns.setAt ( idx1 + 2, new RunRec ( end,   rec1.style ) );
	        }
		else if ( style.equals ( getRunRecAt ( idx1 - 1 ).style ) )
		{
		    // Start on the run's first offset and the previous run already has this style: moving
		    // this run's start to end lets the previous run cover the range.
		    rec1.pos = end;
		}
		else
		{
		    // Otherwise a new record takes the head of the run and the old run now starts at end.
		    fRuns.insert ( idx1, new RunRec ( start, getSharedStyle ( style ) ) );
		    rec1.pos = end;
		}
	    }
	}
        else
	{
	    RunRec rec2 = getRunRecAt ( idx2 );
	    // The records from idx3 up to but not including idx4 are deleted at the end; at first that
	    // is every record strictly between the two end runs.
	    int idx3 = idx1 + 1, idx4 = idx2;

            if ( start > rec1.pos )
	    {
		if ( !style.equals ( rec1.style ) )
		{
		    fRuns.insert ( idx1 + 1, new RunRec ( start, getSharedStyle ( style ) ) );
		    // The insert shifts every later index by one, so the bounds and idx2 are moved to
		    // match.
		    idx3++; idx4++; idx2++;
		}
	    }
            else
	    {
		if ( style.equals ( getRunRecAt ( idx1 - 1 ).style ) )
		{
		    // The previous run already has this style, so rec1's record is deleted as well and the
		    // previous run spans the range.
		    idx3--;
		}
		else
		{
		    // rec1 starts exactly at start, so it is restyled in place.
		    rec1.style = getSharedStyle ( style );
		}
	    }

            if ( style.equals ( rec2.style ) )
	    {
                // A run at end with the same style is deleted so the new run continues through it,
                // but the end boundary is never deleted even when it holds the same default style.
                if ( idx2 < numRuns () - 1 )
		{
		    idx4++;
                }
	    }
            else if ( end > rec2.pos )
	    {
		// A different style past end keeps its tail by moving its start to end; if end already
		// equals its start nothing moves.
		rec2.pos = end;
	    }

            if ( idx3 < idx4 )
	    {
		// Applying g to 0..4 over r at 0 and g at 4 restyles the r record and deletes the g record
		// at index 2, leaving one g run.
		fRuns.delete ( idx3, idx4 );
	    }
        }
    }

    /**
     * Interns by equals: returns the stored equal instance, or stores and returns the given one,
     * so equal styles in the runs are one object.
     */
    private MWStyle getSharedStyle ( MWStyle in )
    {
	MWStyle out = ( MWStyle ) fSharedStyles.get ( in );
	if ( out == null )
	{
	    fSharedStyles.put ( in, in );
	    out = in;
	}
	return out;
    }

    public void textInserted ( MWTextEvent evt )
    {
        // Text is inserted at min, so run starts from there on move forward by the inserted
        // length.
        bumpRuns ( evt.getMinPos (), evt.getLength () );
    }

    public void textDeleted ( MWTextEvent evt )
    {
        // Records inside the deleted range are dropped first, while offsets still match the old
        // text, and only then are the rest shifted back.
        deleteRuns ( evt.getMinPos (), evt.getMaxPos () );
	bumpRuns ( evt.getMinPos (), -evt.getLength () );
    }

    /**
     * Shifts by count every record from the first one starting at startPos or later, including the
     * end boundary. Inserting one character at 5 with r at 0 and g at 5 moves g to 6, so inserted
     * text at a run's first offset takes the style of the run before it.
     */
    private void bumpRuns ( int startPos, int count )
    {
        if ( count == 0 )
	{
	    return;
	}

        int idx = runIndexFromPos ( startPos );
	RunRec rec = getRunRecAt ( idx );

	// A run that starts before startPos contains the edit point and only changes length, so its
	// start stays.
	if ( rec.pos < startPos )
	{
	    idx++;
	}

	int end = numRuns ();

        for ( int i = idx; i < end; i++ )
        {
            rec = getRunRecAt ( i );
            // For a deletion, a start that falls inside the removed span is clamped to startPos
            // instead of moving before it.
            rec.pos = Math.max ( startPos, rec.pos + count );
        }
    }

    /**
     * When start and end fall in one run nothing is dropped and bumpRuns alone shortens it.
     */
    private void deleteRuns ( int start, int end )
    {
        if ( start >= end )
	{
	    return;
	}

        int idx1 = runIndexFromPos ( start );
	int idx2 = runIndexFromPos ( end );

        if ( idx1 < idx2 )
        {
            int idx3 = idx1 + 1;
            int idx4 = idx2;
            RunRec rec1 = getRunRecAt ( idx1 ), rec2 = getRunRecAt ( idx2 );

            // A range that begins exactly at rec1's start removes rec1 entirely, so the run before
            // it becomes the one that will touch rec2.
            if ( start == rec1.pos )
	    {
		idx3--;
		rec1 = getRunRecAt ( idx1 - 1 );
	    }

            // If the surviving run before the gap has rec2's style, rec2 is dropped as well to
            // keep them from abutting, unless rec2 is the end boundary. Deleting 5..8 from g at 0,
            // r at 5, g at 8 drops r and the second g, leaving one g run.
            if ( rec1.style.equals ( rec2.style ) && idx2 < numRuns () - 1 )
	    {
		idx4++;
	    }

	    if ( idx3 < idx4 )
            {
		fRuns.delete ( idx3, idx4 );
            }
        }
    }


    /**
     * One run: pos is its first offset and style its shared style; the run ends where the next
     * record starts.
     */
    private static class RunRec
    {
	public int pos;
	public MWStyle style;

	/**
	 * Used by the test to fill records field by field.
	 */
	public RunRec () {}
	
	public RunRec ( int pos, MWStyle style )
	{
	    this.pos = pos;
	    this.style = style;
	}

	public String toString ()
	{
	    return new StringBuffer ( "<RunRec " )
		    .append ( pos ).append ( "/" ).append ( style )
		    .append ( ">" ).toString ();
	}
    }

    private RunRec getRunRecAt ( int idx )
    {
	return ( RunRec ) fRuns.getAt ( idx );
    }


    /**
     * Verifies the run invariants against the text length and prints the failing rule and all
     * records instead of throwing.
     */
    public void check ()
    {
	int lengthC;

        try
        {
            if ( ( lengthC = numRuns () ) < 2 )
	    {
		throw new IllegalStateException ( "missing start or end run." );
	    }

            int lengthT = fText.length ();
	    RunRec recP = getRunRecAt ( 0 );
            RunRec recC;

            // Identity, not equals: the boundary must hold fDefaultStyle itself.
            if ( recP.pos != -1 || recP.style != fDefaultStyle )
            {
                throw new IllegalStateException ( "start run is invalid." );
            }

            // Interior records must start inside the text, strictly increase, carry a style and
            // differ in style from the record before them.
            for ( int i=1; i<lengthC - 1; i++ )
	    {
                recC = getRunRecAt ( i );

		if ( recC.pos >= lengthT  )
		{
		    throw new IllegalStateException (
		        new StringBuffer ().append ( "run starts at or after EOF.  Run " )
			.append ( i ).append ( "(" ).append ( recC )
			.append ( "), length=" ).append ( lengthT ).toString () );
		}

		if ( recC.pos <= recP.pos )
		{
		    throw new IllegalStateException (
	                new StringBuffer ().append ( "run length less than one.  Run " )
			.append ( i - 1 ).append ( "(" ).append ( recP )
			.append ( ")  Run " ).append ( i ).append ( "(" )
			.append ( recC ).append ( ")" ).toString () );
		}

                if ( recC.style == null )
		{
		    throw new IllegalStateException (
	                new StringBuffer ().append ( "null style.  Run " ).append ( i )
			.append ( "(" ).append ( recC ).append ( ")" ).toString () );
		}

                if ( recC.style.equals ( recP.style ) )
                {
		    throw new IllegalStateException (
		        new StringBuffer ().append ( "matching styles abut.  Run " )
			.append ( i - 1 ).append ( "(" ).append ( recP )
			.append ( ")  Run " ).append ( i ).append ( "(" )
			.append ( recC ).append ( ")" ).toString () );
                }

                recP = recC;
            }

            recC = getRunRecAt ( lengthC - 1 );

            // The end boundary must sit exactly at the text length.
            if ( recC.pos != lengthT || recC.style != fDefaultStyle )
	    {
		throw new IllegalStateException ( "end run is invalid." );
            }
        }
        catch ( IllegalStateException e )
        {
            System.out.println ( e.getMessage () );
            System.out.println ( toString () );
            e.printStackTrace ();
        }
    }

    /**
     * One record per line, in index order.
     */
    public String toString ()
    {
        String out = "";
        int l = numRuns ();

        for ( int i=0; i<l; i++ )
	{
	    out = out + getRunRecAt ( i ).toString () + "\n";
	}

        return out;
    }

    /**
     * Each test is a triple of strings: the edit to make, the starting runs and the expected runs.
     */
    static class UnitTest extends QEUnitTest
    {
        private static MWTextModel fText;
        private static StyleMgr fStyleMgr;

        private static MWStyle r = new MWStyle ( Color.red );
        private static MWStyle g = new MWStyle ( Color.green );
        private static MWStyle b = new MWStyle ( Color.blue );
        /**
         * x and i carry no color and act only as markers for a delete and an insert, matched by
         * identity.
         */
        private static MWStyle x = new MWStyle ();
        private static MWStyle i = new MWStyle ();

        public static boolean checkin ()
        {
            fText = new MWTextModel ();
            fStyleMgr = fText.getStyleMgr ();

            boolean result = true;

	    // A length that is not a multiple of three would misalign every later triple.
	    if ( styleTests.length % 3 != 0 )
	    {
                throw new IllegalStateException ( "Tests formatted incorrectly (must be multiple of 3 strings per test)." );
	    }
	    
            int count = styleTests.length / 3;

            for ( int i = 0; i < count; i++ )
            {
                if ( !runStyleTest ( styleTests [i*3],
                                     styleTests [i*3 + 1],
                                     styleTests [i*3 + 2] ) )
                {
                    result = false;
                    System.out.println ( "   Test " + i + " failed" );
                    System.out.println ( "        " + styleTests [i*3] );
                    System.out.println ( "      + " + styleTests [i*3 + 1] );
                    System.out.println ( "      = " + styleTests [i*3 + 2] );
                    System.out.println (); 
                }
            }

            return result;
        }

        private static boolean runStyleTest ( String componentsSpec, String runsSpec, String resultSpec )
        {
            try
            {
                fText.setText ( "" );
                fStyleMgr.clear ();
                // The text gets one digit per character of the starting spec, so a spec longer
                // than the digit string makes substring throw and the test report a failure.
                fText.insert ( 0, "0123456789012345678901234567890123456789".substring ( 0, runsSpec.length () ) );

                // The starting runs are written straight into the buffer, not through setStyle, so
                // each spec must already satisfy the run invariants.
                fillInRuns ( runsSpec );
                
                RunRec rec = new RunRec ();
                // The edit spans from the marker's offset up to the index decodeNextRun returns.
                int idx = decodeNextRun ( componentsSpec, 0, rec );

                if ( rec.style == x )
                {
                    fText.delete ( rec.pos, idx );
                }
                else if ( rec.style == i )
                {
                    // Inserts one letter per character of the edit span.
                    fText.insert ( rec.pos, "abcdefghijklmnopqrstuvwxyz".substring ( 0, idx - rec.pos ) );
                }
                else
                {
                    fText.setStyle       ( rec.pos, idx, rec.style );
                }

                compareRuns ( resultSpec );

                return true;
            }
            catch ( Exception e )
            {
                System.out.println ( fStyleMgr.getRuns () );
                e.printStackTrace ();
                return false;
            }
        }

        /**
         * Each decoded record goes right before the end boundary, after the start boundary and any
         * earlier records.
         */
        private static void fillInRuns ( String runsSpec )
        {
	    int insertIndex = 1;
	    int startIndex = 0;

	    while ( startIndex < runsSpec.length () )
	    {
		RunRec rec = new RunRec ();
		
		startIndex = UnitTest.decodeNextRun ( runsSpec, startIndex, rec );
		if ( startIndex == -1 )
		{
		    return;
		}
		
		fStyleMgr.getRuns ().insert ( insertIndex++, rec );
	    }
        }

        /**
         * Compares decoded runs with records from index 1 on, by start and by style equality.
         */
        private static void compareRuns ( String runsSpec )
        {
	    int recIndex = 1;
	    int startIndex = 0;

	    RunRec recC, recT = new RunRec ();

	    while ( startIndex < runsSpec.length () )
	    {
		startIndex = UnitTest.decodeNextRun ( runsSpec, startIndex, recT );
		// The spec ended in spaces, so exactly the end boundary must be left.
		if ( startIndex == -1 )
		{
		    // no more runs in the spec.  Last run should be end run.
		    if ( recIndex == fStyleMgr.numRuns () - 1 )
		    {
			return;
		    }
		    else
		    {
			throw new IllegalStateException (
			    new StringBuffer ().append ( "'" ).append ( runsSpec )
			    .append ( "' is a bad run string." ).toString () );
		    }
		}

		// Advances past each matched record.
		recC = fStyleMgr.getRunRecAt ( recIndex++ );
		if ( recT.pos != recC.pos || !recT.style.equals ( recC.style ) )
		{
		    throw new IllegalStateException (
			new StringBuffer ().append ( "mismatched run: wanted " )
			.append ( recT ).append ( ", got " ).append ( recC )
			.toString () );
		}
	    }

	    // could be the end record
	    if ( recIndex + 1 != fStyleMgr.numRuns () )
	    {
		// The spec ended on a run character, so the next record must be the last one.
		throw new IllegalStateException ( "more runs exist, but we didn't want any more." );
	    }
        }

        /**
         * Skips spaces, reads a style letter whose offset becomes the run start, and skips dashes;
         * returns the offset after the run, or -1 when only spaces remain. For "  r--" it sets pos
         * 2 and returns 5.
         */
        private static int decodeNextRun ( String runsSpec, int startIndex, RunRec rec )
        {
	    while ( startIndex < runsSpec.length () && runsSpec.charAt ( startIndex ) == ' ' )
	    {
		startIndex++;
	    }

	    if ( startIndex == runsSpec.length () )
	    {
		return -1;
	    }

	    switch ( runsSpec.charAt ( startIndex ) )
	    {
		case 'x' : rec.style = x; break;
		case 'b' : rec.style = b; break;
		case 'g' : rec.style = g; break;
		case 'r' : rec.style = r; break;
                case 'i' : rec.style = i; break;
		case 'd' : rec.style = fStyleMgr.getDefaultStyle (); break;

		// Any other character makes the triple unusable.
		default  : throw new IllegalStateException ( "bad style marker." );
	    }

	    rec.pos = startIndex++;

	    while ( startIndex < runsSpec.length () && runsSpec.charAt ( startIndex ) == '-' )
	    {
		startIndex++;
            }

	    return startIndex;
        }

        /**
         * In a runs spec, spaces only separate records, so a run covers them until the next
         * letter; in an edit spec, x deletes, i inserts, and any other letter applies its style.
         */
        private static String [] styleTests = 
        {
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
"     i", "r---- ", "r-----",
        };
    }
}
