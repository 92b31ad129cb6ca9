/*
 * Backs a nine-column table of joint primitives: each row holds a clone of one JointPrimitive plus
 * the choice lists its cells edit through (ID, reference frame, offset units, velocity and
 * velocity units). getData refreshes a row's choice objects from its primitive before returning
 * them. setData writes cell edits back into the primitive and rebuilds the row's choice objects
 * when its type changes. addRows, removeRows and switchRows keep six per-row arrays the same
 * length and in the same row order, and renumber or rebuild the LocalEnum of each moved row.
 * LocalEnum reads the other rows' names to offer only unused primitives and to keep spherical and
 * revolute choices apart.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.beans.EnumPair;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.EnumWithState;
import com.mathworks.mwt.table.StaticEnumWithState;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmutil.AngleUnitsEnum;
import com.mathworks.toolbox.physmod.pmutil.AngularVelocityUnitsEnum;
import com.mathworks.toolbox.physmod.pmutil.DistanceUnitsEnum;
import com.mathworks.toolbox.physmod.pmutil.VelocityUnitsEnum;

import java.util.Vector;

public class JointData extends TableData
{
	/**
	 * Row primitives; index i is table row i, and each of the five editor arrays below has that
	 * row's entry at the same index.
	 */
	private JointPrimitive[] fData = null;
	/**
	 * Only stored by setCustom and returned by isCustom; nothing else in this class reads it.
	 */
	private boolean fCustomJoint = false;

    private DynamicEnumWithState[] fOffsetUnits  = null;
    private DynamicEnumWithState[] fVelocityUnits  = null;
    private DynamicEnumWithState[] fVelocity  = null;
    private JointReferenceFrameEnum[] fFrames = null;
    /**
     * Per-row ID choice lists; each knows its own row so it can leave that row out when collecting
     * names already taken.
     */
    private LocalEnum[] fEnums = null;

    /**
     * Column indices switched on by getData and setData; the four-argument setData has no COL_PRIM
     * case, so a write to that column only fires the cell event.
     */
    public static final int COL_ID_ENUM = 0;                                 // ID enum
	public static final int COL_NAME    = 1;                                // name
	public static final int COL_PRIM    = 2;                                    // Primitive
	public static final int COL_POS     = 3;                                     // axes
	public static final int COL_CSYS    = 4;
	public static final int COL_OFF    = 5;
	public static final int COL_OFFU    = 6;
	public static final int COL_VEL    = 7;
	public static final int COL_VELU    = 8;

	/**
	 * Returned by getWidth; it matches the nine COL_ constants above.
	 */
	private static final int COL_COUNT  = 9;

	/**
	 * Stored in a primitive's velocity when it is unspecified; the table shows the Unspecified
	 * label instead.
	 */
	private static final String NaN = "NaN";


    /**
     * Frame choices built once in the constructor, each valued by its position in the frames
     * argument, and shared by every row's JointReferenceFrameEnum.
     */
    private EnumPair[] FRAMES = null;

	/**
	 * Every primitive ID the table can offer, as "<name> - <type label>", in prismatic, revolute,
	 * spherical order.
	 */
	protected static EnumPair[] kMasterList = null;

    static
    {
        kMasterList = new EnumPair[ PMData.PRIMITIVE_P_NAMES.length +
                                    PMData.PRIMITIVE_R_NAMES.length +
                                    PMData.PRIMITIVE_S_NAMES.length   ];
        // kMasterList[n] is evaluated before the argument n++, so each entry is stored at n with
        // value n; e.g. with two prismatic names the first revolute entry lands at index 2 with
        // value 2.
        int n = 0;

        for ( int i = 0; i < PMData.PRIMITIVE_P_NAMES.length; i++ )
            kMasterList[ n ] = new EnumPair( PMData.PRIMITIVE_P_NAMES[i] +
                                             " - " +
                                             PMData.getLabel( "Joint.Choice.Prismatic" ),
                                             n++);
        for ( int i = 0; i < PMData.PRIMITIVE_R_NAMES.length; i++ )
            kMasterList[ n ] = new EnumPair( PMData.PRIMITIVE_R_NAMES[i] +
                                             " - " +
                                             PMData.getLabel( "Joint.Choice.Revolute" ),
                                             n++);

        for ( int i = 0; i < PMData.PRIMITIVE_S_NAMES.length; i++  )
            kMasterList[ n ] = new EnumPair( PMData.PRIMITIVE_S_NAMES[i] +
                                             " - " +
                                             PMData.getLabel( "Joint.Choice.Spherical" ),
                                             n++);
    }

    /**
     * fData is the prims array itself, so the setData loop stores each clone back into the
     * caller's array. The five editor arrays must exist before that loop, since setData fills one
     * slot of each.
     */
    public JointData(JointPrimitive[] prims, String[] frames)
    {
		fData = prims;

        FRAMES = new EnumPair[ frames.length ];

        for (int i=0; i<frames.length; i++)
            FRAMES[i] = new EnumPair(frames[i], i);

        fOffsetUnits  = new DynamicEnumWithState[ prims.length ];
        fVelocityUnits  = new DynamicEnumWithState[ prims.length ];
        fVelocity  = new DynamicEnumWithState[ prims.length ];
        fFrames       = new JointReferenceFrameEnum[ prims.length ];
        fEnums        = new LocalEnum[ prims.length ];


		for (int i=0; i<fData.length; i++)
			setData(i, fData[i]);

    }

	/**
	 * Returns the live array, so changes made through it reach the table without any event.
	 */
	public JointPrimitive[] getPrimitives() {
		return fData;
	}

    protected JointPrimitive getPrimitive( int i )
    {
        return fData[ i ];
    }

	public void setCustom(boolean custom) {

		if (fCustomJoint != custom) {
			fCustomJoint = custom;
		}
	}

	public boolean isCustom() {
		return fCustomJoint;
	}

	/**
	 * Allows another row only while there are fewer than six; with four or five rows, any
	 * spherical row (type 2) also blocks it. E.g. three rows including a spherical one give true,
	 * four such rows give false.
	 */
	public boolean roomForMore()
	{
		boolean roomForMore = getHeight() < 6;

		if ( roomForMore && getHeight() > 3 ) // some primitives, check for spherical
		{
			int i = 0;
			while ( roomForMore && i < getHeight() )
			{
				roomForMore = ( getPrimitive( i++ ).getType() != 2 ); // 2: spherical
			}
		}

		return roomForMore;
	}


    /**
     * Null comes back for a row outside the table, a null primitive, an unknown column or, in
     * COL_PRIM, an unknown type. Choice columns return the row's shared enum object after setting
     * its current string from the primitive, so the cell shows the primitive's present value.
     */
    public Object getData(int row, int col) {

        Object result = null;

        if ( row >= 0 && row < fData.length  &&
			 fData[row] != null )
        {
            switch (col) {

                case COL_ID_ENUM:
                        result = fEnums[ row ];    // ID (enum)
                    break;

                case COL_NAME:
                        result = getPrimitive( row ).getName();        // Name (text)
                    break;
                case COL_PRIM :
					switch(getPrimitive(row).getType())
					{
						case 0 :
							result = PMData.getLabel("Joint.Choice.Revolute");
							break;
						case 1 :
							result = PMData.getLabel("Joint.Choice.Prismatic");
							break;
						case 2 :
							result = PMData.getLabel("Joint.Choice.Spherical");
							break;
						case 3 :
							result = PMData.getLabel("Joint.Choice.Weld");
							break;
					}
					break;

                case COL_POS  :
					switch(getPrimitive(row).getType())
					{
						case 2: // spherical
							result = "n/a";
							break;
						case 3: // weld
							result = "n/a";
							break;
						default:
							result = getPrimitive(row).getAxes();
					}
                    break;

                case COL_CSYS  :
					switch(getPrimitive(row).getType())
					{
						case 2: // spherical
							result = "n/a";
							break;
						case 3: // weld
							result = "n/a";
							break;
						default:
                            fFrames[ row ].setCurrentString(getPrimitive(row).getReferenceFrame());
                            result = fFrames[ row ];
					}
                    break;

                case COL_OFF    :
                    result = ( fData[ row ] ).getOffset();
                    break;

                case COL_OFFU    :
                    fOffsetUnits[ row ].setCurrentString( ( fData[ row ] ).getOffsetUnits() );
                    result = fOffsetUnits[ row ];
                    break;

                case COL_VEL:
                    String velocity = ( fData[ row ] ).getVelocity();
                    fVelocity[ row ].setCurrentString( convertFromNaN( velocity ));
					result = fVelocity[ row ];
					break;

				case COL_VELU:
					DynamicEnumWithState en = fVelocityUnits[ row ];
					en.setCurrentString( ( fData[ row ] ).getVelocityUnits() );
					result = en;
					break;
			}
		}

		return result;
	}

    /**
     * A JointPrimitive replaces the whole row whatever col is; any other value is a single-cell
     * edit, skipped when the row's primitive is null. The one-cell event fires in both cases, but
     * an out-of-range row does nothing.
     */
    public void setData(int row, int col, Object data) {

		if (row >= 0 && row < fData.length) {
			if (data instanceof JointPrimitive)
				setData(row, (JointPrimitive) data);

            else if ( getPrimitive(row) != null )
                setData( row, col, data, this );

			fireDataEvent(new TableDataEvent(col, row, 1, 1));
		}
	}

    /**
     * Enum columns expect an EnumWithState and text columns a String; any other type throws
     * ClassCastException.
     */
    protected void setData( int row, int col, Object data, JointData dummy )
    {
        
        switch ( col )
        {
            case COL_ID_ENUM:
                // The label reads "<name> - <type label>": the name is the text before the space
                // preceding the first hyphen, and without a hyphen substring throws. The type is
                // chosen by matching the label's first character against each name list's first
                // character.
                String prim = ((EnumWithState)data).getCurrentString() ;
                int oldType = getPrimitive(row).getType();

                getPrimitive(row).setName( prim.substring(0, prim.indexOf("-") - 1 ) );

                if  ( prim.charAt(0) ==  PMData.PRIMITIVE_R_NAMES[0].charAt(0) )
                    getPrimitive(row).setType(0); // revolute

                else if ( prim.charAt(0) ==  PMData.PRIMITIVE_P_NAMES[0].charAt(0) )
                    getPrimitive(row).setType(1); // prismatic

                else if ( prim.charAt(0) ==  PMData.PRIMITIVE_S_NAMES[0].charAt(0) )
                    getPrimitive(row).setType(2); // spherical

                else if ( prim.charAt(0) ==  PMData.PRIMITIVE_W_NAMES[0].charAt(0) )
                    getPrimitive(row).setType(3); // weld

                // setType has already reset the units; the row's unit enums and velocity
                // editability follow the new type only when the row is rebuilt.
                if ( getPrimitive(row).getType() != oldType )
                    setData( row, getPrimitive(row) );

                break;


            case COL_NAME:
                getPrimitive(row).setName( (String)data );
                break;


            case COL_POS:
                getPrimitive(row).setAxes( (String)data );
                break;

            case COL_CSYS:
                getPrimitive(row).setReferenceFrame( ( ( EnumWithState ) data ).getCurrentString() );
                break;

            case COL_OFF:
                getPrimitive(row).setOffset( (String)data );
                break;

            case COL_OFFU:
                getPrimitive(row).setOffsetUnits( ( ( EnumWithState ) data ).getCurrentString() );
                break;

            case COL_VEL:
                String vel = ( ( EnumWithState ) data ).getCurrentString();
                getPrimitive( row ).setVelocity( convertToNaN(vel) );
                break;

            case COL_VELU:
                getPrimitive(row).setVelocityUnits( ( ( EnumWithState ) data ).getCurrentString() );
				break;
        }
    }

    // the following two methods map the "unspecified" velocity label shown
    // in the cell to and from the "NaN" string stored in the primitive.

    private String convertToNaN( String s )
    {
        // Exact string match only; any other input, null included, is returned as it is.
        return PMData.getLabel( "Joint.Choice.Unspecified" ).equals( s ) ? NaN : s ;
    }

    private String convertFromNaN( String s )
    {
        return NaN.equals( s ) ? PMData.getLabel( "Joint.Choice.Unspecified" ) : s;
    }


    /**
     * Installs a clone of prim at row and builds fresh editors for it, replacing the row's
     * previous objects; addRows and switchRows rely on this to give a moved row a LocalEnum
     * holding its new index.
     */
    protected void setData(int row, JointPrimitive prim)
    {
        // Velocity choices are the current value, shown as Unspecified when it is "NaN", and the
        // Unspecified label, so a NaN velocity gives two equal entries.
        String[] list = { convertFromNaN( prim.getVelocity() ), PMData.getLabel( "Joint.Choice.Unspecified" ) };

        fData[row] = ( JointPrimitive ) prim.clone();
        fEnums[ row ] = new LocalEnum(this, row);
        fFrames[ row ] = new JointReferenceFrameEnum(this);
        fVelocity[ row ] = new DynamicEnumWithState( list );

        // Selects the first master entry whose label contains the primitive's name; if none does,
        // the new LocalEnum keeps its initial value.
        for ( int i = 0; i < kMasterList.length; i++ )
            if ( kMasterList[ i ].getName().indexOf( prim.getName() ) >= 0 )
            {
                fEnums[ row ].setCurrentValue(  i );
                break;
            }

		// Revolute rows take angle units and prismatic rows distance units; any other type gets
		// single "N/A" unit lists and a non-editable velocity.
		if (prim.getType() == 0) // revolute
        {
	    	fOffsetUnits[row] = new AngleUnitsEnum( prim.getOffsetUnits() );
	    	fVelocityUnits[row] = new AngularVelocityUnitsEnum( prim.getVelocityUnits() );
            fVelocity[row].setEditable( true );
		}
		else if (prim.getType() == 1) // prismatic
        {
	    	fOffsetUnits[row] = new DistanceUnitsEnum( prim.getOffsetUnits() );
	    	fVelocityUnits[row] = new VelocityUnitsEnum( prim.getVelocityUnits() );
            fVelocity[row].setEditable( true );
		}
		else {
			// non-movable primitive; cannot set units on it
            fOffsetUnits[row] = new DynamicEnumWithState( new String[] {"N/A"});
            fVelocityUnits[row] = new DynamicEnumWithState( new String[] {"N/A"});
            fVelocity[row].setEditable( false );
		}

	}

    /**
     * Ignored, like setWidth, addColumns and removeColumns, so the layout stays at COL_COUNT
     * columns.
     */
    public void setPort(Object port, int row, int col, int rows, int cols) {
    }



    public int getWidth() {
        return COL_COUNT;
    }

    public void setWidth(int width) {
    }

    public int getHeight() {
        return fData.length;
    }


	/**
	 * Negative heights are ignored; growing appends at the end and shrinking drops the last rows,
	 * e.g. 5 to 3 calls removeRows(3, 2). Growing an empty table throws, because addRows rejects
	 * it.
	 */
	public void setHeight(int height)
	{
		if (height >= 0)
		{
			int rowsToAdd = height - getHeight();
			if (rowsToAdd > 0)
				addRows(-1, rowsToAdd);

			else if (rowsToAdd < 0)
				removeRows(getHeight() - Math.abs(rowsToAdd), Math.abs(rowsToAdd));
		}
	}

	/**
	 * Inserts count new rows after the row at index; -1 appends them at the end.
	 */
    public void addRows(int index, int count)
	{
		// An index of -1 or past the end becomes the last row, so on an empty table it is -1 and
		// the check below throws.
		if (index == -1 || index >= getHeight())
			index = getHeight() - 1;

		if (count <= 0 || index < 0)
        	throw new IllegalArgumentException( "Both index (" + index +
                                                ") and count (" + count +
                                                ") must be greater than zero." );

        int total = getHeight() + count;
		JointPrimitive[] newData = new JointPrimitive[total];

        JointReferenceFrameEnum[] newFrames = new JointReferenceFrameEnum[total];

        LocalEnum[] newEnums = new LocalEnum[total];

        DynamicEnumWithState[] newOffsetUnits = new DynamicEnumWithState[total];
        DynamicEnumWithState[] newVelocityUnits = new DynamicEnumWithState[total];
        DynamicEnumWithState[] newVelocity = new DynamicEnumWithState[total];

		// Rows 0..index keep their places; e.g. height 3 with addRows(0, 2) keeps row 0, creates
		// rows 1 and 2, and moves old rows 1 and 2 to 3 and 4.
		int i=0;

		if (index + 1 > 0) {
			System.arraycopy(fData, 0, newData, 0, index+1);
            System.arraycopy(fFrames, 0, newFrames, 0, index+1);
            System.arraycopy(fEnums, 0, newEnums, 0, index+1);
            System.arraycopy(fOffsetUnits, 0, newOffsetUnits, 0, index+1);
            System.arraycopy(fVelocityUnits, 0, newVelocityUnits, 0, index+1);
            System.arraycopy(fVelocity, 0, newVelocity, 0, index+1);
		}



		// fData grows by one slot per new primitive so the next LocalEnum(-1) sees it, and is
		// restored afterwards because the tail copy below indexes the old array.
		JointPrimitive[] oldData = fData;
		for (i = index + 1; i < index + 1 + count; i++)
		{
            // With row -1 no row is skipped, so each new primitive takes the first master entry
            // still allowed by every existing row and every row inserted before it.
            String type = new LocalEnum( this, -1 ).getCurrentString();

            if ( type == null )
                type = "NA";

            JointPrimitive prim1 = null;

            try
            {
                if  ( type.charAt(0) ==  PMData.PRIMITIVE_R_NAMES[0].charAt(0) )
                    prim1 = JointPrimitive.newPrimitive( 0 ); // revolute

                else if ( type.charAt(0) ==  PMData.PRIMITIVE_P_NAMES[0].charAt(0) )
                    prim1 = JointPrimitive.newPrimitive( 1 ); // prismatic

                else if ( type.charAt(0) ==  PMData.PRIMITIVE_S_NAMES[0].charAt(0) )
                    prim1 = JointPrimitive.newPrimitive( 2 ); // spherical

                else if ( type.charAt(0) ==  PMData.PRIMITIVE_W_NAMES[0].charAt(0) )
                    prim1 = JointPrimitive.newPrimitive( 3 ); // weld

                else
                    throw  ( new Exception( "Invalid Primitive found." ));
            }
            catch ( Exception e )
            {
            }

            // The row name is the first two characters of the master label, the same key LocalEnum
            // compares names on.
            prim1.setName( type.substring(0,2) );
            newData[i] = prim1;
            JointPrimitive[] grown = new JointPrimitive[ fData.length + 1 ];
            System.arraycopy( fData, 0, grown, 0, fData.length );
            grown[ fData.length ] = prim1;
            fData = grown;
		}
		fData = oldData;

		// index now marks the first inserted row, and oldIndex walks the old rows that followed
		// the insertion point.
		int oldIndex = ++index;
		for ( ; i<total; i++)
		{
			newData[i] = fData[oldIndex];
            newFrames[i] = fFrames[oldIndex];
            newEnums[i] = fEnums[oldIndex];
            newOffsetUnits[i] = fOffsetUnits[oldIndex];
            newVelocityUnits[i] = fVelocityUnits[oldIndex];
            newVelocity[i] = fVelocity[oldIndex];
            // The moved row's choice list must skip its new position, not its old one.
            newEnums[ i ].setRow( i );
			oldIndex++;
		}

		fData = newData;
        fFrames = newFrames;
        fEnums = newEnums;
        fOffsetUnits = newOffsetUnits;
        fVelocityUnits = newVelocityUnits;
        fVelocity = newVelocity;

        // Builds editors for the inserted rows and rebuilds every moved row, which also clones
        // their primitives again.
        for ( i = index; i<getHeight(); i++ )
            setData( i, newData[i]);

		// Listeners get an event for the inserted range, then one carrying the new width and
		// height.
		fireDataEvent(new TableDataEvent(2, index, count));
        fireDataEvent(new TableDataEvent(getWidth(), fData.length ));

    }

    public void addColumns(int index, int count) {
    }

	/**
	 * Returns silently for an out-of-range index or a non-positive count; index + count must not
	 * exceed the height, or the copy reads past the old arrays. Surviving rows keep their editors,
	 * and each shifted LocalEnum only gets its new row number. E.g. height 5 with removeRows(1, 2)
	 * keeps row 0 and moves rows 3 and 4 to 1 and 2.
	 */
	public void removeRows(int index, int count) {

		// check parameters
		if ( index < 0 || index >= fData.length || count <=
0)
			return;

		int length = getHeight() - count;
		JointPrimitive[] newData = new JointPrimitive[length];

        JointReferenceFrameEnum[] newFrames = new JointReferenceFrameEnum[length];
        LocalEnum[] newEnums = new LocalEnum[length];

        DynamicEnumWithState[] newOffsetUnits = new DynamicEnumWithState[length];
        DynamicEnumWithState[] newVelocityUnits = new DynamicEnumWithState[length];
        DynamicEnumWithState[] newVelocity = new DynamicEnumWithState[length];

		// copy contents, skipping the removed ones
		int x = 0;
		for (x = 0; x < index; x++) {
			newData[x] = fData[x];
            newFrames[x] = fFrames[x];
            newEnums[x] = fEnums[x];
            newOffsetUnits[x] = fOffsetUnits[x];
            newVelocityUnits[x] = fVelocityUnits[x];
            newVelocity[x] = fVelocity[x];
		}

		int i = count + index;
		for ( ; x < length; x++) {
			newData[x] = fData[i];
            newFrames[x] = fFrames[i];
            newEnums[x] = fEnums[i];
            newOffsetUnits[x] = fOffsetUnits[i];
            newVelocityUnits[x] = fVelocityUnits[i];
            newVelocity[x] = fVelocity[i];
            i++;

            newEnums[ x ].setRow( x );
        }

		fData = newData;
        fFrames = newFrames;
        fEnums = newEnums;
        fOffsetUnits = newOffsetUnits;
        fVelocityUnits = newVelocityUnits;
        fVelocity = newVelocity;


		// notify listeners
		fireDataEvent(new TableDataEvent(3, index, count));
        fireDataEvent(new TableDataEvent(getWidth(), fData.length ));

	}

    public void removeColumns(int index, int count) {
    }


    /**
     * Only index1 >= 0 and index2 < height are checked. Both rows are rebuilt through setData
     * after the swap because the swapped LocalEnums still hold their old row numbers; equal
     * indices just rebuild that row.
     */
    public void switchRows(int index1, int index2)
    {
		int height = getHeight();

		if (index1 >= 0 && index2 < height)
		{
            JointPrimitive tempPrim = fData[index1];

			fData[index1] = fData[index2];
			fData[index2] = tempPrim;

            JointReferenceFrameEnum tempFrame = fFrames[ index1 ];

            fFrames[ index1 ] = fFrames[ index2 ];
            fFrames[ index2 ] = tempFrame;

            LocalEnum tempEnum = fEnums[ index1 ];

            fEnums[ index1 ] = fEnums[ index2 ];
            fEnums[ index2 ] = tempEnum;

            DynamicEnumWithState tempOffsetUnits  = fOffsetUnits[ index1 ];

            fOffsetUnits[ index1 ]   = fOffsetUnits[ index2 ];
            fOffsetUnits[ index2 ]   = tempOffsetUnits;

            DynamicEnumWithState tempVelocityUnits  = fVelocityUnits[ index1 ];

            fVelocityUnits[ index1 ]   = fVelocityUnits[ index2 ];
            fVelocityUnits[ index2 ]   = tempVelocityUnits;

            DynamicEnumWithState tempVel  = fVelocity[ index1 ];

            fVelocity[ index1 ]   = fVelocity[ index2 ];
            fVelocity[ index2 ]   = tempVel;



            setData( index1, fData[ index1 ] );
            setData( index2, fData[ index2 ] );

	    	fireDataEvent(new TableDataEvent(getWidth(), fData.length ));

		}
		else
			throw new IllegalArgumentException("Index (" + index1 +
											   ") must be greater than zero and index (" +
											   index2 + ") must be less than height of the table.");
    }


    /**
     * ID choice list for one row; myRow is the row left out when collecting taken names, and -1
     * leaves none out, which addRows uses to find the next free ID.
     */
    private static class LocalEnum extends StaticEnumWithState
    {
        private int myRow = -1;
        private final JointData jointData;

        public LocalEnum ( JointData jData, int r )
        {
            jointData = jData;
            myRow = r;
        }

        public void setRow( int row )
        {
            myRow = row;
        }

        /**
         * Drops master entries whose two-character key another row already uses, compared with
         * Vector.contains and so by equals. A row counts as revolute or spherical by its first
         * character. A spherical row excludes revolute entries and, since it also sets rev,
         * spherical ones too, while a revolute row excludes spherical entries. The result keeps
         * master-list order and may be empty.
         */
        public EnumPair[] getEnumPairs()
        {
            EnumPair[] list = null;
            boolean[] include = new boolean[ kMasterList.length ];

            boolean rev = false;
            boolean sph = false;

            Vector names = new Vector( jointData.getHeight() );

            // determine the ones that are already added.

            for ( int i = 0; i < jointData.getHeight(); i++ )
            {
                if ( i != myRow ) // skip this "row" since we are collecting values for this row
                {
                    names.addElement( jointData.fData[ i ].getName() ) ;

                    if (jointData.fData[i].getName().charAt(0) == PMData.PRIMITIVE_R_NAMES[0].charAt(0) )
                        rev = true;

                    if (jointData.fData[i].getName().charAt(0) == PMData.PRIMITIVE_S_NAMES[0].charAt(0) )
                    {
                        rev = true;
                        sph = true;
                    }
                }
            }

            int cnt = 0; // count the number of enum pairs

            // mark the available ones for the enum list

            for ( int j = 0; j < kMasterList.length; j++ )
            {
                include[ j ] = !names.contains( kMasterList[ j ].getName().substring(0,2) );

                if ( include[ j ] ) // not found
                {
                    if ( sph && kMasterList[ j ].getName().charAt( 0 ) == PMData.PRIMITIVE_R_NAMES[0].charAt(0) )
                        include[ j ] = false;

                   else if ( rev && kMasterList[ j ].getName().charAt( 0 ) == PMData.PRIMITIVE_S_NAMES[0].charAt(0) )
                        include[ j ] = false;
                }

                if ( include[ j ] )
                    cnt++;
             }

            // now copy the ones that are included into the list

            list = new EnumPair[ cnt ];

            cnt = 0;

            for ( int i = 0; i < include.length; i++ )
            {
                if ( include[ i ] )
                    list[ cnt++ ] = kMasterList[ i ];
            }

            return list;
        }
    }


    /**
     * Gives every row the same frame list, the owning table's FRAMES.
     */
    static private class JointReferenceFrameEnum extends StaticEnumWithState
    {
        private final JointData jointData;

        public JointReferenceFrameEnum( JointData jData )
        {
            jointData = jData;
        }

        public EnumPair[] getEnumPairs()
        {
            return jointData.FRAMES;
        }

    }
}
