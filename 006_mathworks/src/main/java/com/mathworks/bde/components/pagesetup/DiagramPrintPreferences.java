/*
 * Holds the settings for printing diagrams: which diagrams to print, the frame, the scaling mode
 * and its values, header, footer and notes, and the page-annotation fields. Choices are stored as
 * display strings from the public arrays, and the int constants are indices into those arrays.
 * This lets combo boxes built from the same arrays select a stored value directly. The constructor
 * applies both reset methods. reset restores the print and notes settings and
 * resetAnnotationPreferences restores the annotation fields, so either group can be restored on
 * its own. Setters store values as given, with no range or membership check.
 */
package com.mathworks.bde.components.pagesetup;

public class DiagramPrintPreferences {
	
	/**
	 * Indexed by CURRENT_DIAGRAM through ALL_DIAGRAMS, so reordering the entries changes what
	 * those constants select.
	 */
	public static final String[] DIAGRAMS_TO_PRINT = { "Current diagram", "Current diagram and parent diagrams", 
	    "Current diagrams and subdiagrams", "All diagrams in model session",  
	};
	/**
	 * Indexed by the NOTES_LOCATION constants below.
	 */
	public static final String[] NOTES_LOC = {"Include notes above the diagram", "Include notes below the diagram", "Don't include notes"};
	public static final int NOTES_LOCATION_ABOVE = 0;
	public static final int NOTES_LOCATION_BELOW = 1;
	public static final int NOTES_LOCATION_DONT_INCLUDE = 2;

	/**
	 * Offered by the annotation dialog's date combo box; the first entry is the default.
	 */
	public static final String[] DATE_FORMATS = {"mm-dd-yyyy", "mm/dd/yyyy", "mm-dd-yy", 
		"mm/dd/yy", "dd/mm", "dd-mm", "dd-mm-yyyy", "dd/mm/yyyy", "dd-mm-yy", "dd/mm/yy", 
		"dd-mm-yyyy:HH:MM:SS", "mm-dd-yyyy:HH:MM:SS"};	

	/**
	 * Page-number patterns offered by the annotation dialog; the first entry is the default.
	 */
	public static final String[] PAGE_NUMBER_FORMATS = {"Page No. #", "No. #", "#", "Page No. # of #"};

	public static final int CURRENT_DIAGRAM = 0;
	public static final int CURRENT_AND_PARENTS = 1;
	public static final int CURRENT_AND_SUBDIAGRAMS = 2;
	public static final int ALL_DIAGRAMS = 3;
	// diagrams
	private String diagramsToPrint;
	private boolean printFrame;

	// scaling parameters
	private boolean isScaleInPercent;
	private long scalePercent;
	private long pagesWidth;
	private long pagesHeight;

	// notes    
	private String header;
	private String footer;
	private String notes;
	/**
	 * Holds one of the NOTES_LOC strings rather than an index.
	 */
	private String notesLocation;
	private boolean diagramNotesOnFirstPageOnly;

	// page annotation preferences
	private String companyName;
	private String authorName;
	private String dateformat;
	private String pageFormat;	

	public DiagramPrintPreferences(){
		reset();
		resetAnnotationPreferences();
	}    

	/**
	 * Leaves the four annotation fields untouched.
	 */
	public void reset(){
		diagramsToPrint = DIAGRAMS_TO_PRINT[CURRENT_DIAGRAM];
		printFrame = true;

		isScaleInPercent = true;
		scalePercent = 100;
		pagesWidth = 1;
		pagesHeight = 1;

		header = "";
		footer = "";
		notes = "";
		// By default notes are left out of the printout.
		notesLocation = NOTES_LOC[NOTES_LOCATION_DONT_INCLUDE];
		diagramNotesOnFirstPageOnly = true;
	}

	public void resetAnnotationPreferences(){
		companyName = "My Company";
		authorName = "My Name";
		dateformat = DATE_FORMATS[0];
		pageFormat = PAGE_NUMBER_FORMATS[0];
	}

	/**
	 * Returns the diagramNotesOnFirstPageOnly.
	 * @return boolean
	 */
	public boolean isDiagramNotesOnFirstPageOnly() {
		return diagramNotesOnFirstPageOnly;
	}

	/**
	 * Sets the diagramNotesOnFirstPageOnly.
	 * @param diagramNotesOnFirstPageOnly The diagramNotesOnFirstPageOnly to set
	 */
	public void setDiagramNotesOnFirstPageOnly(boolean diagramNotesOnFirstPageOnly) {
		this.diagramNotesOnFirstPageOnly = diagramNotesOnFirstPageOnly;
	}

	public String getDiagramsToPrint() {
		return diagramsToPrint;
	}

	public void setDiagramsToPrint(String diagramsToPrint) {
		this.diagramsToPrint= diagramsToPrint;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header= header;
	}

	public boolean isScaleInPercent() {
		return isScaleInPercent;
	}

	public void setScaleInPercent(boolean isScaleInPercent) {
		this.isScaleInPercent = isScaleInPercent;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes= notes;
	}

	public String getNotesLocation() {
		return notesLocation;
	}

	public void setNotesLocation(String notesLocation) {
		this.notesLocation = notesLocation;
	}

	public long getPagesHeight() {
		return pagesHeight;
	}

	public long getPagesWidth() {
		return pagesWidth;
	}

	public boolean isPrintFrameEnabled() {
		return printFrame;
	}

	public void setPrintFrame(boolean printFrame) {
		this.printFrame = printFrame;
	}

	public long getScalePercent() {
		return scalePercent;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDateformat() {
		return dateformat;
	}

	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}

	public String getPageFormat() {
		return pageFormat;
	}

	public void setPageFormat(String pageFormat) {
		this.pageFormat = pageFormat;
	}

	public void setPagesHeight(long pagesHeight) {
		this.pagesHeight = pagesHeight;
	}

	public void setPagesWidth(long pagesWidth) {
		this.pagesWidth = pagesWidth;
	}

	public void setScalePercent(long scalePercent) {
		this.scalePercent = scalePercent;
	}

}
