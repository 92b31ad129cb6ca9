package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferHeader extends TransferDataItem {

    /**
     * The serialized length of the serialized object.
     */
    public long fSerializedLength;

    /**
     * The number of blocks that will actually contain object data.
     */
    public long fNumberOfBlocks;

    /**
     * Both values must be positive; the public fields are not protected after construction.
     */
    public TransferHeader(long transferSeqNum, long serializedObjectLength,
        long numberOfBlocks) {
        super(transferSeqNum);

        assert serializedObjectLength > 0 : "Serialized length must be > 0.";
        assert numberOfBlocks > 0 : "Number of blocks must be > 0.";

        fNumberOfBlocks = numberOfBlocks;
        fSerializedLength = serializedObjectLength;
    }
}
