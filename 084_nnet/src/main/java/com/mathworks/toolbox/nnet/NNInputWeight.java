package com.mathworks.toolbox.nnet;

// INPUT WEIGHT IW{i,j}: FROM INPUT j TO LAYER i.
public class NNInputWeight extends NNWeight {
  public NNInputWeight(NetworkCanvas canvas,int x,int y,int index,int secondIndex) {
    super(canvas,x,y,4,2,index,secondIndex);
  }
  String getName() {
    return "IW{" + i + "," + j + "}";
  }
}
