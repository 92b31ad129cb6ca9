/*
 * Draws a radical Symbol with the radicand in right, the index in left at 72% size, and a dashed
 * overbar across the radicand. generateCode writes this back as \sqrt[left]{right}. The radical's
 * size depends on the radicand's ascent through getSymbolFontSize, so right is sized before s.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class SqrtNode extends Node {

	SqrtNode(Node left, Node right) {
		this.left = left;
		this.right = right;		
		s = new Symbol('p');
	}

	void setSize(int mySize) {

		this.mySize = mySize;

		try{

			left.setSize((int)(mySize * 0.72));
			right.setSize(mySize);

			// With a radicand, the symbol is scaled to fit its height. With an EmptyNode radicand,
			// the symbol takes mySize.
			if(!(right instanceof EmptyNode))
				s.setSize((int)(1.333*getSymbolFontSize()));
			else
				s.setSize(mySize);

			int f = this.mySize/10;

			if(!(left instanceof EmptyNode))
				width = right.width + f + max(s.width, left.width) ;
			else
				width = s.width + right.width + f;

			ascent = s.ascent;
			descent = s.descent;

		}catch(NullPointerException e){
			//should not happen
		}
	}

	protected void setPosition(int x, int y) {
		int tmp = 0, tmp2 = 0;
		xPosition = x;
		yPosition = y;

		// When the index is wider than the symbol, tmp moves the symbol and radicand right by the
		// excess, leaving room for the index.
		if(left.width > s.width)
			tmp = left.width-s.width;

		if(tmp == 0)
			tmp2 = (s.width-left.width)/2;

		s.setPosition(xPosition+tmp, yPosition);
		right.setPosition(xPosition+tmp+s.width, yPosition);
		left.setPosition(xPosition+mySize/3, yPosition-s.ascent/2);
	}
	
	
	/**
	 * Normally returns mySize/1.333. When the symbol, measured at its previous size, stands no
	 * more than a quarter of that above the radicand, it returns right's ascent plus a third of it
	 * instead. Example: mySize 40 gives symFS 30, and with s.ascent 25 and right.ascent 20, symAdj
	 * is 5, which is at most 7, so the result is 20+10.
	 */
	private int getSymbolFontSize(){
		int symFS = (int)(mySize/1.333);
		int symAdj = s.ascent-right.ascent;
		
		if(symAdj <= symFS/4)
			return (right.ascent+(int)(symFS/3));
		else
			return symFS;
	}
	
	
	  public void draw(Graphics g) {
		       int thinFs, size, i;
		       Font font;

		       super.draw(g);

		       font = g.getFont();
		       g.setFont(new Font(font.getName(), font.getStyle(), max(mySize/2, 5)));
		       thinFs = max(mySize/15, 1);
		       size = (int) Math.ceil(right.width/(double)thinFs);

		       // Dashes start past the wider of the symbol and the index.
		       for(i=0; i < size; i++)
			   g.drawString("-", xPosition+max(s.width, left.width) + i*thinFs, yPosition - s.ascent +  mySize/6);

		       g.setFont(font);

		 }

	public String generateCode(){
		return new StringBuffer().append("\\sqrt[").append(left.generateCode()).
		append("]{").append(right.generateCode()).append("}").toString();
	}

}
