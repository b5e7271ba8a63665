package com.luciad.tea;

/**
 * The {@code TLcdLOSOptions} is a container that allows you to set algorithmic options for the
 * Line-of-Sight calculation. It is passed to the {@link TLcdLOSPropagationFunctionFixedHeight} and
 * {@link TLcdLOSRadarPropagationFunction} constructors of the respective propagation algorithms.
 *
 * <p>
 * The {@link TLcdLOSOptions.MemoryMode} memory mode setting allows you to optimize the 
 * internal data structures used by the algorithm for either speed or
 * memory usage.
 * </p>
 *
 * <p>
 * The {@link TLcdLOSOptions.DataType} data type setting allows you to choose the data type
 * of the coverage matrix result. By default, the coverage matrix uses the
 * {@link TLcdLOSOptions.DataType#DOUBLE} data type.
 * </p>
 *
 * <p>
 * You can use the {@link #newBuilder} method to create an instance of the container, setting
 * whatever options you wish. Use {@link #asBuilder()} if you wish to modify an existing set of
 * options.
 * </p>
 *
 */
public class TLcdLOSOptions {

  /**
   * The memory mode is passed on to the algorithm, which uses it to choose its internal data
   * structures.
   */
  public enum MemoryMode {

    /**
     * This memory mode reduces the memory usage of the LOS calculations.
     */
    LOW_MEMORY,

    /**
     * This memory mode optimizes the performance of the LOS calculations.
     */
    OPTIMIZED_PERFORMANCE
  }

  /**
   * Data type to use when storing the result of the LOS calculations into the coverage matrix.
   */
  public enum DataType {

    /**
     * Uses signed 16 bit integer to represent the result of the LOS calculations.
     */
    SHORT,

    /**
     * Uses signed 32 bit float data type to represent the result of the LOS calculations. 
     */
    FLOAT,

    /**
     * Uses signed 64 bit double data type to represent the result of the LOS calculations.
     */
    DOUBLE
  }

  private final MemoryMode memoryMode;
  private final DataType outputDataType;

  /**
   * The constructor is package-private so instances are made through the builder. The null checks
   * keep both fields non-null, since the setters accept null.
   */
  TLcdLOSOptions( Builder aBuilder ) {

    //we must enforce that any null value is not passed into here
    if ( aBuilder.memoryMode == null) {
      throw new IllegalArgumentException( "Memory mode can not be null." );
    }
    if ( aBuilder.outputDataType == null) {
      throw new IllegalArgumentException( "Data type can not be null." );
    }
    memoryMode = aBuilder.memoryMode;
    outputDataType = aBuilder.outputDataType;
  }

  /**
   * Creates a new instance of {@link Builder}.
   * @return The new builder instance.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Creates a new instance of {@link Builder} and initializes it with all properties
   * from the current options instance.
   *
   * @return The new builder instance.
   */
  public Builder asBuilder() {
    // The builder starts from defaults and then copies both fields, so the new options equal this
    // instance until changed.
    return TLcdLOSOptions.newBuilder().copyFrom( this );
  }

  /**
   * The selected memory mode.
   * @return The selected memory mode.
   */
  public MemoryMode getMemoryMode() {
    return memoryMode;
  }

  /**
   * The data type used to store the result of the LOS calculations.
   * @return The data type
   */
  public DataType getOutputDataType() {
    return outputDataType;
  }

  /**
   * Indicates whether some other object is "equal to" this line of sight option settings.
   * @param o the reference object with which to compare.
   * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
   */
  @Override
  public boolean equals( Object o ) {
    if ( this == o ) return true;
    if ( !( o instanceof TLcdLOSOptions ) ) return false;

    TLcdLOSOptions that = (TLcdLOSOptions) o;

    // Enum constants are singletons, so comparing them by reference is enough.
    if ( memoryMode != that.memoryMode ) return false;
    return outputDataType == that.outputDataType;

  }

  /**
   * Returns a hash code value for the object.
   * @return A hash code value for the object.
   */
  @Override
  public int hashCode() {
    // The null guards are never needed given the constructor's checks, but they keep the hash
    // consistent with equals.
    int result = ( memoryMode != null ? memoryMode.hashCode() : 0 );
    result = 31 * result + ( outputDataType != null ? outputDataType.hashCode() : 0 );
    return result;
  }

  /**
   * Builder for Line-Of-Sight options.
   *
   * By default, this builder uses {@link MemoryMode#OPTIMIZED_PERFORMANCE} and
   * {@link DataType#DOUBLE}. When memory usage is a concern, one should set the
   * {@link #memoryMode(MemoryMode)} to {@link MemoryMode#LOW_MEMORY}.
   */
  public static class Builder {
    private MemoryMode memoryMode;
    private DataType outputDataType;

    /**
     * The defaults are OPTIMIZED_PERFORMANCE and DOUBLE.
     */
    Builder() {
      //set the default values for each parameter
      memoryMode = MemoryMode.OPTIMIZED_PERFORMANCE;
      outputDataType = DataType.DOUBLE;
    }

    /**
     * Sets the memory mode for the result of the LOS calculation.
     *
     * @param aMemoryMode The memory mode option to set. This setting must not be null.
     * @return The builder instance.
     */
    public Builder memoryMode( MemoryMode aMemoryMode ) {
      // Null is stored without a check here; build() rejects it with IllegalArgumentException.
      memoryMode = aMemoryMode;
      return this;
    }

    /**
     * Sets the data type of the result of the LOS calculations.
     *
     * @param aOutputDataType The data type option to set. This setting must not be null.
     * @return The builder instance.
     */
    public Builder outputDataType( DataType aOutputDataType ) {
      outputDataType = aOutputDataType;
      return this;
    }

    Builder copyFrom( TLcdLOSOptions aLOSOptions ) {
      // A null source leaves the current values of the builder unchanged.
      if( aLOSOptions != null ) {
        TLcdLOSOptions losOptions = aLOSOptions;
        memoryMode = losOptions.getMemoryMode();
        outputDataType = losOptions.getOutputDataType();
      }
      return this;
    }

    /**
     * <p>Creates a new instance of {@link TLcdLOSOptions} with the current builder settings.
     * After calling this method, this builder can be used again to create other
     * {@code TLcdLOSOptions} instances.</p>
     *
     * <p>For example:</p>
     * <code>
     * TLcdLOSOptions settings = TLcdLOSOptions.newBuilder()<br>
     * .memoryMode(MemoryMode.LOW_MEMORY)<br>
     * .build();<br>
     * </code>
     *
     * @return The created {@code TLcdLOSOptions} instance.
     */
    public TLcdLOSOptions build() {
      // Each call creates a new immutable instance, so the builder can be reused afterwards.
      return new TLcdLOSOptions( this );
    }
  }

}
