/*
 * A file chooser that installs an extension filter, picked either from a type code (MAT or M) or
 * from given extensions and a description, and shows itself as a save or open dialog according to
 * a second code. The filter admits directories and any file whose lowercased extension equals one
 * of its entries.
 */
package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TMFileDialog extends MJFileChooser {
	public static final int MAT = 0;
	public static final int M = 1;
	public static final int SAVE = 0;
	public static final int LOAD = 1;
	
	public TMFileDialog( int type ) {
		this( "", type );
	}
	
	public TMFileDialog( String title, int type ) {
		super();
		setup( title, type );
	}
	
	public TMFileDialog( String title, String extension, String description ) {
		super();
		setFileFilter( new MFileFilter( extension, description ) );
		setDialogTitle( title );
	}
	
	public TMFileDialog( String title, String[] extensions, String description ) {
		super();
		setFileFilter( new MFileFilter( extensions, description ) );
		setDialogTitle( title );
	}
	
	/**
	 * Presents a modal save or open dialog, depending on the type, parented
	 * to the specified frame.
	 */
	public int showDialog( int type, MJFrame parent ) throws TMException {
		// This switch reads SAVE/LOAD codes, which share the values 0 and 1 with MAT/M; any other
		// value throws TMException.
		switch ( type ) {
			case SAVE :
				return showSaveDialog( parent );
			case LOAD :
				return showOpenDialog( parent );
			default :
				throw new TMException( "Invalid type specified." );
		}
	}
	
	private void setup( String title, int type ) {
		setFileFilter( getMSaveFilter( type ) );
		setDialogTitle( title );
	}
	
	private FileFilter getMSaveFilter( int type ) {
		switch ( type ) {
			case MAT :
				return new MFileFilter( "mat", "MATLAB MAT-Files (*.mat)" );
			case M :
				return new MFileFilter( "m", "MATLAB M-Files (*.m)" );
			default :
				// Any type other than MAT or M yields no filter object.
				return null;
		}
	}		
	
	public class MFileFilter extends FileFilter {
		private String[] extension;
		private String description = "MATLAB MAT-Files (*.mat)";
		
		public MFileFilter( String extension, String description ) {
			// The single extension is wrapped in a one-element array so that accept can loop over
			// both constructor forms the same way.
			this.extension = new String[1];
			this.extension[0] = extension;
			this.description = description;
		}
		
		public MFileFilter( String[] extension, String description ) {
			this.extension = extension;
			this.description = description;
		}
		
		//Accept all directories and the file types specified in the constructor
		public boolean accept( File f ) {
			if ( f.isDirectory() ) {
				return true;
			}
			
			String extension = getExtensionOfFile( f );
			if ( extension == null ) {
				return false;
			}
			
			for ( int index = 0; index < this.extension.length; index++ ) {
				// The file's extension is lowercased before this comparison but the entries are
				// not, so an entry such as "MAT" never matches.
				if ( this.extension[index].equals( extension ) ) {
					return true;
				}
			}
			
			return false;
		}
		
		public String getExtensionOfFile( File f ) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf( '.' );
			
			// A dot at index 0 or at the end gives no extension: "data.MAT" gives "mat", while
			// ".mat" and "data." give null and are rejected.
			if ( ( i > 0 ) & ( i < s.length() - 1 ) ) {
				ext = s.substring( i + 1 ).toLowerCase();
			}
			
			return ext;
		}
		
		//The description of this filter
		public String getDescription() {
			return description;
		}
	}
}
