package com.mathworks.toolbox.nnet;

import java.awt.Graphics;

// BLOCK ON THE NETWORK CANVAS: A BOX OF w BY h GRID CELLS AT CELL (x, y).
public abstract class NNBlock {
  NetworkCanvas canvas;
  int x,y,w,h;
  public NNBlock(NetworkCanvas canvas,int x,int y,int w,int h) {
    this.canvas = canvas;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    // The block adds itself to canvas.blocks on construction.
    canvas.blocks.addElement(this);
  }
  abstract void paint(Graphics g,int blockSize);
}
