package com.mathworks.toolbox.nnet;

// LAYER WEIGHT LW{i,j}: FROM LAYER j TO LAYER i.
public class NNLayerWeight extends NNWeight {
  public NNLayerWeight(NetworkCanvas canvas,int x,int y,int index,int secondIndex) {
    super(canvas,x,y,4,2,index,secondIndex);
  }
  String getName() {
    return "LW{" + i + "," + j + "}";
  }
}
