package com.mathworks.toolbox.coder.mlfb;

import org.jetbrains.annotations.NotNull;

/**
 * Default, Java-backed BlockId implementation.
 */
@SuppressWarnings( "RedundantIfStatement" )
public final class DefaultBlockId extends BlockId
{
    /** Sentinel value for models or invalid SID numbers */
    private static final String NO_SID_NUMBER_SENTINEL = "";



    private final String fSidNumber;
    private final double fModelHandle;
    private final String fUniqueKey;



    /**
     * Creates a new DefaultBlockId.
     *
     * @param sidNumber ID of this block within the current model
     * @param modelHandle Handle of the model containing this block
     */
    private DefaultBlockId( String sidNumber, double modelHandle )
    {
        fSidNumber   = sidNumber;
        fModelHandle = modelHandle;
        // The key is built once because both fields are final. %f prints the handle with six
        // decimals, so 3.5 with SID "12" gives "[model=3.500000][sid=12]".
        fUniqueKey   = String.format( "[model=%f][sid=%s]", fModelHandle, fSidNumber );
    }

    /**
     * Creates a new block ID.
     *
     * @param sidNumber the SID number for the block
     * @param modelHandle the handle of the model to which this SID number belongs
     * @return the block ID
     */
    public static @NotNull BlockId newBlockId( String sidNumber, double modelHandle )
    {
        // A block must never carry the model sentinel, or isModel() would report it as a model.
        // The check runs only when assertions are enabled.
        assert !sidNumber.equals( NO_SID_NUMBER_SENTINEL );
        return new DefaultBlockId( sidNumber, modelHandle );
    }

    /**
     * Creates a new model ID.
     *
     * @param modelHandle the handle of the model to which this block ID belongs
     * @return the block ID
     */
    public static @NotNull BlockId newModelId( double modelHandle )
    {
        // Model IDs are told apart from block IDs only by this sentinel.
        return new DefaultBlockId( NO_SID_NUMBER_SENTINEL, modelHandle );
    }



    /**
     * Returns a unique number identifying this block within the model that contains it.
     *
     * @return a uniquely-identifying SID number for this block
     */
    public @NotNull String getSidNumber(){ return fSidNumber; }

    /**
     * Returns the handle of the model containing this block. This could be the top-level model or a
     * referenced model.
     *
     * @return the handle of the model containing this block
     */
    public double getModelHandle(){ return fModelHandle; }

    /**
     * Gets whether or not this ID represents a model or a block.
     *
     * @return {@code true} if a model, {@code false} otherwise
     */
    public boolean isModel(){ return this.getSidNumber().equals( NO_SID_NUMBER_SENTINEL ); }

    @Override
    @NotNull
    String getUniqueKey(){ return fUniqueKey; }
}
