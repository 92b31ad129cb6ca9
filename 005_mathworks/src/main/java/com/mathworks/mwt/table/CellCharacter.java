package com.mathworks.mwt.table;

import com.mathworks.mwt.MWTextField;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Text cell for Character data. Input of one character is stored back as a Character.
 */
public class CellCharacter extends CellText {

	public CellCharacter(Table table) {
		super(table);
	}


	/*
	 * @see com.mathworks.mwt.table.Cell#render(Graphics, int, int, Rectangle,
	 *      Object, Style, boolean)
	 */
	public void render(Graphics g, int row, int column, Rectangle bounds,
		Object data, Style style, boolean selected) {
		
		// Data must be a Character
		if (!(data instanceof Character))
			return;

		// Just pass it onto CellText after we get the string value
		super.render(g, row, column, bounds, ((Character)data).toString(), style, selected);
	}


	/**
	 * Editing starts empty when the cell holds anything but a Character.
	 */
	protected String getInitialValue(int row, int column){
		String value = "";
		Object obj = getTable().getData().getData(row, column);
		if(obj instanceof Character){
			value = ((Character)obj).toString();
		}
		return value;
	}


	/*
	 * @see com.mathworks.mwt.table.CellText#commitEdit(int, int)
	 */
	public void commitEdit(int row, int col) {
		MWTextField	field = getField();
		
		if (field != null) {
			// A single character is stored as a Character, anything else as the raw text
			Object value;
			// Empty or longer text is committed as a String, which render then skips drawing.
			if(field.getText().length() == 1)
				value = new Character(field.getText().charAt(0));
			else
				value = field.getText();

			commitEdit(row, col, value);
		}
		else
			super.commitEdit(row, col);
	}




	protected void getPreferredCellSize(int row, int column, Dimension out) {
		if(null == out)
			return;
			
		// The base size comes first. Only Character data adds font height and text width, and
		// other data keeps the base size.
		super.getPreferredCellSize(row, column, out);

		// Add the font height and the width of the displayed string
		Font	font = getTable().getCellStyle(row, column).getFont();
		Object	cellData = getTable().getCellData(row, column);
		
		if (font != null && cellData instanceof Character) {
			String	string = ((Character) cellData).toString();
			FontMetrics	fm = getTable().getFontMetrics(font);
			
			out.height += fm.getHeight();
			out.width += fm.stringWidth(CellText.displayString(string));
		}
	}

}
