package com.mathworks.mwt.latex.nodes;

class FontSizeNode extends Node {
	String size;
	int fontSize;
	
    /**
     * The point size is scaled by 1.33 and raised to at least 13: "12" becomes 16, "8" becomes 11,
     * then 13.
     */
    FontSizeNode(Node right, String fontSize) {
		this.right = right;
		size = fontSize;
		try{
			this.fontSize = Integer.parseInt(fontSize);
			this.fontSize = (int)Math.round(this.fontSize * 1.33);

			if(this.fontSize < 13)
				this.fontSize = 13;

		}catch(NumberFormatException e){
			//should not happen
		}
    }
    void setSize(int fontSize){

		try{
			// This node's own size replaces the inherited one for the whole subtree, unless it did not parse.
			right.setSize(this.fontSize > 0 ? this.fontSize : fontSize);

			width = right.width;
			ascent = right.ascent;
			descent = right.descent;

		}catch(NullPointerException e){
			//should not happen
		}
    }

	public String generateCode(){
		return new StringBuffer().append("\\fontsize{").append(size).append("}{").append(right.generateCode()).append("}").toString();
	}
}
