/*
 * Text label at grid coordinates that adds itself to its canvas's labels when built.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
* Define a network label.
*/
public class NNLabel {
  NetworkCanvas owner;
  int x,y;
  String string;
  public NNLabel(NetworkCanvas owner, int x, int y, String string) {
    this.owner = owner;
    this.x = x;
    this.y = y;
    this.string = string;
    owner.labels.addElement(this);
  }
  void paint(Graphics g, int m) {
    g.setColor(Color.black);
    g.setFont(new Font("monoco",Font.PLAIN,14));
    int px = x * m;
    int py = y * m;
    // x*m, y*m is where the text baseline starts, not its top-left corner.
    g.drawString(string,px,py);
  }
}
