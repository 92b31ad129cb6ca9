package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * The native Vector CAN library's constants: frame types, channel ids and error codes, read from
 * the library when this class loads.
 */
public class VectorCAN {
  public final static int CAN_MESSAGE_STANDARD = VectorCANJNI.get_CAN_MESSAGE_STANDARD();
  public final static int CAN_MESSAGE_EXTENDED = VectorCANJNI.get_CAN_MESSAGE_EXTENDED();
  public final static int VIRTUAL_1 = VectorCANJNI.get_VIRTUAL_1();
  public final static int VIRTUAL_2 = VectorCANJNI.get_VIRTUAL_2();
  public final static int CANAC2PCI_1 = VectorCANJNI.get_CANAC2PCI_1();
  public final static int CANAC2PCI_2 = VectorCANJNI.get_CANAC2PCI_2();
  public final static int CANAC2_1 = VectorCANJNI.get_CANAC2_1();
  public final static int CANAC2_2 = VectorCANJNI.get_CANAC2_2();
  public final static int CANCARDX_1 = VectorCANJNI.get_CANCARDX_1();
  public final static int CANCARDX_2 = VectorCANJNI.get_CANCARDX_2();
  public final static int CANPARI = VectorCANJNI.get_CANPARI();
  public final static int CANCARDXL_1 = VectorCANJNI.get_CANCARDXL_1();
  public final static int CANCARDXL_2 = VectorCANJNI.get_CANCARDXL_2();
  public final static int DESIRED_BIT_TIMING_NOT_SET = VectorCANJNI.get_DESIRED_BIT_TIMING_NOT_SET();
}
