/*
 * Wraps one child and maps the letter 'b', 'i' or 'p' to a Font style constant; any other letter
 * leaves weight at 0, the value of Font.PLAIN.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;

class FontWeightNode extends Node {
	int weight;
	FontWeightNode (Node r, char w) {
		right = r;
		switch (w) {
			case 'b':
				weight = Font.BOLD;
				break;
			case 'i':
				weight = Font.ITALIC;
				break;
			case 'p':
				weight = Font.PLAIN;
				break;
			default:
				break;
			}
	}
	void setFont (Font f) {
		new Font (f.getName(), f.getStyle() + weight, f.getSize());
	}
}
