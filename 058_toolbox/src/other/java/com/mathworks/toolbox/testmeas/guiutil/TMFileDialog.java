package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * <p>
 * This class is an extension of MJFileChooser that provides {@code .mat} filters by default. It
 * sets up the dialog based on user preference, specifically whether users want to choose
 * {@code .mat}-files or {@code .m} files through the dialog.
 * 
 */
public class TMFileDialog extends MJFileChooser {
	private static final long serialVersionUID = 1L;
	/** (Type) Specifies that {@code .mat} files should be shown in the dialog. */
	public static final int MAT = 0;
	/** (Type) Specifies that {@code .m} files should be shown in the dialog. */
	public static final int M = 1;
	/** Define the choice of showDialog methods. */
	public static final int SAVE = 0, LOAD = 1;
	/** The resource bundle obtained for this file. */
	static final ResourceBundle sFileDialogResources = ResourceBundle.getBundle("com.mathworks.toolbox.testmeas.guiutil.resources.RES_FileDialog");

	/**
	 * Constructs a {@code TMFileDialog} based on the specified type (see constant types in {@link TMFileDialog})
	 * that specifies which type of file should be displayed. No filter is set if an invalid type
	 * is entered.
	 */
	public TMFileDialog(final int type) {
		// Delegates with an empty title.
		this("", type);
	}

	/**
	 * Constructs a {@code TMFileDialog} based on the specified type (see constant types in {@link TMFileDialog})
	 * that specifies which type of file should be displayed. No filter is set if an invalid type is
	 * entered. Additionally, sets the dialog title.
	 */
	public TMFileDialog(final String title, final int type) {
		setup(title, type);
	}

	/**
	 * The extension is compared with the text after the last period, so it must be given without
	 * the period, e.g. "mat" and not ".mat".
	 */
	public TMFileDialog(final String title, final String extensionName, final String description) {
		super();
		final MFileFilter fileFilter = new MFileFilter(extensionName, description);
		setFileFilter(fileFilter);
		setDialogTitle(title);
	}

	/**
	 * MFileFilter keeps this array by reference, so later changes by the caller change what the
	 * filter accepts.
	 */
	public TMFileDialog(final String title, final String[] allowableExtensions, final String description) {
		super();
		final MFileFilter fileFilter = new MFileFilter(allowableExtensions, description);
		setFileFilter(fileFilter);
		setDialogTitle(title);
	}

	/**
	 * Brings up the current file dialog as a save or open dialog based on the specified type
	 * ({@link #SAVE} or {@link #LOAD}).
	 * This is an overloaded method that allows developers to use Save and Load labels on buttons in
	 * the GUI/Dialog.
	 */
	public int showDialog(final int type, final MJFrame frame) throws TMException {
		final int retVal;
		switch (type) {
			case SAVE:
				retVal = showSaveDialog(frame);
				break;
			case LOAD:
				retVal = showOpenDialog(frame);
				break;
			default:
				// Any value other than SAVE or LOAD throws before a dialog is shown. The message
				// comes from the resource bundle.
				throw new TMException(sFileDialogResources.getString("TMFileDialog.InvalidType"));
		}
		// The chooser's own result code, such as JFileChooser.APPROVE_OPTION.
		return retVal;
	}

	/**
	 * As specified by the type in the parameter, this method sets up the file filter and title for
	 * {@code .mat} and {@code .m} files.
	 * 
	 * @param title
	 * @param type
	 * 
	 */
	private void setup(final String title, final int type) {

		// For an unknown type this is null, and it is passed to setFileFilter as it is.
		final FileFilter fileFilter = getMSaveFilter(type);
		setFileFilter(fileFilter);
		setDialogTitle(title);
	}

	/**
	 * Returns a {@code MFileFilter} object based on the specified type parameter that indicates
	 * the type of file that should be shown. Returns {@code null} 
	 * for an unknown type.
	 * 
	 * @param type
	 * 
	 * @return MFileFilter mFileFilter
	 * 
	 */
	private FileFilter getMSaveFilter(final int type) {
		final TMFileDialog.MFileFilter msaveFileFilter;
		switch (type) {
			case MAT:
				// The bundle's extension values must also be written without the leading period
				// for accept to match them.
				msaveFileFilter = new MFileFilter(sFileDialogResources.getString("MATFile.FilterExtension"), sFileDialogResources.getString("MATFile.FilterDescription"));
				break;
			case M:
				msaveFileFilter = new MFileFilter(sFileDialogResources.getString("MFile.FilterExtension"), sFileDialogResources.getString("MFile.FilterDescription"));
				break;
			default:
				msaveFileFilter = null;
				break;
		}
		return msaveFileFilter;
	}

	/**
	 * This class filters files based on the specified extension. It only displays the file names if
	 * their file format is the specified format by an extension. This class follows the
	 * FileFilter convention.
	 * 
	 */
	public class MFileFilter extends FileFilter {

		/**
		 * Inner (non-static) class, so code outside TMFileDialog needs an enclosing dialog
		 * instance to create one.
		 */
		private String[] extension;
		/**
		 * Both constructors overwrite this default.
		 */
		private String description = sFileDialogResources.getString("MATFile.FilterDescription");

		public MFileFilter(final String singleExtension, final String descriptionOfExtension) {

			super();
			extension = new String[1];
			extension[0] = singleExtension;
			description = descriptionOfExtension;
		}

		public MFileFilter(final String allowableExtensions[], final String descriptionOfExtensions) {

			super();
			extension = allowableExtensions;
			description = descriptionOfExtensions;
		}

		/**
		 * Whether the given file is accepted by this filter. Directories are always accepted and files must
		 * have one of the specified extensions.
		 * 
		 * @param file
		 * @return boolean isFileAccepted
		 * 
		 */
		@Override
		public boolean accept(final File file) {

			boolean isFileAccepted = false;

			// Directories always pass so the user can still navigate into them.
			if (file.isDirectory()) {
				isFileAccepted = true;
			} else {
				final String extensionOfFile = this.getExtensionOfFile(file);

				// Names with no usable extension, such as "README", ".mat" or "data.", are
				// rejected.
				if (extensionOfFile == null) {
					isFileAccepted = false;
				} else {
					for (int i = 0; i < extension.length; i++) {
						// This method accepts extensions without regards to letter case.
						if (extension[i].equalsIgnoreCase(extensionOfFile)) {
							isFileAccepted = true;
						}
					}
				}
			}
			return isFileAccepted;
		}

		/**
		 * Returns the extension of the file object passed in (the correct extension is after the last period (.)).
		 * 
		 * @param aFile
		 * @return String extension
		 * 
		 */
		public String getExtensionOfFile(final File aFile) {

			String extension = null;
			final String fileName = aFile.getName();
			final int indexOfLastPeriod = fileName.lastIndexOf('.');

			// Requiring an index above 0 rejects names that only start with a period, and the
			// upper bound rejects a trailing period. E.g. "run.Data.MAT" has its last period at 8
			// and yields "mat".
			final boolean isLastPeriodAfterFileName = ((indexOfLastPeriod > 0) & (indexOfLastPeriod < fileName.length() - 1));

			if (isLastPeriodAfterFileName) {
				extension = fileName.substring(indexOfLastPeriod + 1).toLowerCase();
			}					
			return extension;
		}

		/**
		 * Returns the description of this filter.
		 * 
		 * @return String description
		 * 
		 */
		@Override
		public String getDescription() {
			return description;
		}
	}
}
