package com.luciad.tea.viewshed;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.ILcdTileDecoder;
import com.luciad.format.raster.ILcdTileInfo;
import com.luciad.format.raster.TLcdBufferedTile;
import com.luciad.format.raster.TLcdSingleTileRaster;
import com.luciad.format.raster.TLcdTileInfo;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.ILcdBuffer;
import com.luciad.util.ILcdBufferSegment;
import com.luciad.util.TLcdCache;
import com.luciad.util.TLcdCodecException;
import com.luciad.util.height.ILcdHeightProvider;

import java.awt.image.IndexColorModel;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The {@code TLcdViewshedMultilevelRaster} implements the {@link ILcdMultilevelRaster}
 * to add a viewshed overlay to a Lucy view.<br>
 * This implementation lazily calculates the tiles based on the supplied {@link com.luciad.tea.viewshed.ILcdViewshed}
 * the moment it gets requested. This calculation occurs using multiple threads and in a tiled manner.
 */
public class TLcdViewshedMultilevelRaster implements ILcdMultilevelRaster {

  /**
   * The pool is static and shared by all instances, with at most 2 threads; on a single processor
   * it has 1.
   */
  private static int threadCount = Math.min(Runtime.getRuntime().availableProcessors(), 2);
  private static ExecutorService executor = Executors.newFixedThreadPool(threadCount);

  private ILcdRaster[] rasters;
  private ILcdBounds fBounds;
  private ILcdViewshed viewshed;
  private ILcdModelModelTransformation modelToCartesianTransformation;
  private ILcdHeightProvider heightProvider;
  private double targetHeight;
  private ILcdBuffer fBuffer;
  private transient TLcdCache cache;

  /**
   * Create an instance of a {@code ILcdMultilevelRaster} that contains a viewshed.
   *
   * @param aBounds                            the bounds of the raster, in model coordinates
   * @param aViewshed                          the {@code ILcdViewshed} implementation
   * @param aRasterToViewshedTransformation    this is a transformation that transforms from the raster coordinates to the model coordinates in which
   *                                           the {@code ILcdViewshed} is expressed
   * @param aColorModel                        color model of the rasters based on the viewshed
   * @param aBuffer                            buffer allocating bytes for decoding the tiles
   *
   * @see #TLcdViewshedMultilevelRaster(ILcdBounds, ILcdViewshed, ILcdModelModelTransformation, IndexColorModel, ILcdBuffer, int, int, int, int, int, int)
   */
  public TLcdViewshedMultilevelRaster(ILcdBounds aBounds,
                                      ILcdViewshed aViewshed,
                                      ILcdModelModelTransformation aRasterToViewshedTransformation,
                                      IndexColorModel aColorModel,
                                      ILcdBuffer aBuffer) {
    // The defaults are 5 levels, each 4 times smaller than the next, with 32768 by 32768 pixels at
    // the finest level in 128 by 128 subtiles.
    this(aBounds, aViewshed, aRasterToViewshedTransformation, aColorModel, aBuffer,
         5, 4, 32768, 32768, 128, 128);
  }

  /**
   * Creates an instance of a {@code ILcdMultilevelRaster} that contains a viewshed.
   *
   * @param aBounds                            the bounds of the raster, in model coordinates
   * @param aViewshed                          the {@code ILcdViewshed} implementation
   * @param aRasterToViewshedTransformation    this is a transformation that transforms from the raster coordinates to the model coordinates in which
   *                                           the {@code ILcdViewshed} is expressed
   * @param aColorModel                        color model of the rasters based on the viewshed
   * @param aBuffer                            buffer allocating bytes for decoding the tiles
   * @param aLevelCount                        number of levels of the multilevel raster
   * @param aLevelScaleFactor                  the scale factor between levels
   * @param aStepSize                          the size of the steps taken between samples
   *
   * @see #TLcdViewshedMultilevelRaster(ILcdBounds, ILcdViewshed, ILcdModelModelTransformation, IndexColorModel, ILcdBuffer, int, int, int, int, int, int)
   */
  public TLcdViewshedMultilevelRaster(ILcdBounds aBounds,
                                      ILcdViewshed aViewshed,
                                      ILcdModelModelTransformation aRasterToViewshedTransformation,
                                      IndexColorModel aColorModel,
                                      ILcdBuffer aBuffer,
                                      int aLevelCount,
                                      int aLevelScaleFactor,
                                      double aStepSize) {
    // The pixel count is rounded up; bounds 1000 wide with a step of 3 give 334 pixels.
    this(aBounds, aViewshed, aRasterToViewshedTransformation, aColorModel, aBuffer,
         aLevelCount, aLevelScaleFactor,
         (int) Math.ceil(aBounds.getWidth() / aStepSize),
         (int) Math.ceil(aBounds.getHeight() / aStepSize),
         128, 128);
  }

  /**
   * Creates an instance of a {@code ILcdMultilevelRaster} that contains a viewshed.
   *
   * @param aBounds                            the bounds of the raster, in model coordinates
   * @param aViewshed                          the {@code ILcdViewshed} implementation
   * @param aRasterToViewshedTransformation    this is a transformation that transforms from the raster coordinates to the model coordinates in which
   *                                           the {@code ILcdViewshed} is expressed
   * @param aColorModel                        color model of the rasters based on the viewshed. Must have at most 256 colors.
   * @param aBuffer                            buffer allocating bytes for decoding the tiles
   * @param aLevelCount                        number of levels of the multilevel raster
   * @param aLevelScaleFactor                  the scale factor between levels
   * @param aTileWidth                         the width of the tiles
   * @param aTileHeight                        the height of the tiles
   * @param aSubtileWidth                      the width of the subtiles
   * @param aSubtileHeight                     the height of the subtiles
   * @throws IllegalArgumentException when aColorModel contains more than 256 color entries.
   */
  public TLcdViewshedMultilevelRaster(ILcdBounds aBounds,
                                      ILcdViewshed aViewshed,
                                      ILcdModelModelTransformation aRasterToViewshedTransformation,
                                      IndexColorModel aColorModel,
                                      ILcdBuffer aBuffer,
                                      int aLevelCount,
                                      int aLevelScaleFactor,
                                      int aTileWidth, int aTileHeight, int aSubtileWidth, int aSubtileHeight) {
    // Tiles hold one byte per pixel, so a color index above 255 cannot be stored.
    if (aColorModel != null && aColorModel.getMapSize() > 256) {
      throw new IllegalArgumentException("IndexColorModel instances with more than 256 colors not supported");
    }

    fBounds = aBounds;
    viewshed = aViewshed;
    modelToCartesianTransformation = aRasterToViewshedTransformation;
    fBuffer = aBuffer;

    rasters = createRasters(aBounds, aColorModel, aLevelCount, aLevelScaleFactor, aTileWidth, aTileHeight, aSubtileWidth, aSubtileHeight);
  }

  /**
   * Returns the model-to-cartesian transformation.
   * @return The model-to-cartesian transformation.
   */
  public ILcdModelModelTransformation getModelToCartesianTransformation() {
    return modelToCartesianTransformation;
  }

  /**
   * Set the <code>ILcdHeightProvider</code> which is used in the viewshed process.
   *
   * @param aHeightProvider the height provider which is used in the viewshed process
   */
  public void setHeightProvider(ILcdHeightProvider aHeightProvider) {
    heightProvider = aHeightProvider;
  }

  /**
   * Get the <code>ILcdHeightProvider</code> which is used in the viewshed process.
   *
   * @return the height provider which is used in the viewshed process
   */
  public ILcdHeightProvider getHeightProvider() {
    return heightProvider;
  }

  /**
   * When determining visibility, the points of the terrain will be raised by this amount.
   *
   * @param aTargetHeight the height to raise the points by
   */
  public void setTargetHeight(double aTargetHeight) {
    targetHeight = aTargetHeight;
  }

  /**
   * Returns the height by which the points of the terrain are raised.
   *
   * @return the height by which the points of the terrain are raised
   */
  public double getTargetHeight() {
    return targetHeight;
  }

  @Override
  public int getRasterCount() {
    return rasters.length;
  }

  @Override
  public ILcdRaster getRaster(int aLevel) {
    return rasters[aLevel];
  }

  @Override
  public ILcdBounds getBounds() {
    return fBounds;
  }

  private ILcdRaster[] createRasters(ILcdBounds aBounds, IndexColorModel aColorModel, int aLevelCount,
                                     int aLevelScaleFactor, int aTileWidth, int aTileHeight,
                                     int aSubtileWidth, int aSubtileHeight) {

    ILcdRaster[] rasters = new ILcdRaster[aLevelCount];

    // The last index is the most detailed level; each lower index divides the size by the scale
    // factor, with 32768 and factor 4 giving 32768, 8192, 2048, 512 and 128.
    for (int index = aLevelCount - 1; index >= 0; index--) {
      rasters[index] = createTileRaster(aBounds, aColorModel, aTileWidth, aTileHeight, aSubtileWidth, aSubtileHeight);

      aTileWidth = aTileWidth / aLevelScaleFactor;
      aTileHeight = aTileHeight / aLevelScaleFactor;

      // Integer division can reach 0 for deep levels or large factors, so each side stays at least
      // one pixel.
      if (aTileWidth == 0) {
        aTileWidth = 1;
      }

      if (aTileHeight == 0) {
        aTileHeight = 1;
      }
    }

    return rasters;
  }

  private ILcdRaster createTileRaster(ILcdBounds aBounds,
                                      IndexColorModel aColorModel, int aTileWidth,
                                      int aTileHeight,
                                      int aSubtileWidth, int aSubtileHeight) {
    TileDecoder decoder = new TileDecoder(aTileWidth, aTileHeight);
    ILcdTile tile = new TLcdBufferedTile("", 0, aTileWidth, aTileHeight,
                                         aSubtileWidth, aSubtileHeight, decoder,
                                         fBuffer, 8, 0, aColorModel);

    return new TLcdSingleTileRaster(aBounds, tile, 0, aColorModel);
  }

  private class TileDecoder implements ILcdTileDecoder {

    private int tileWidth;
    private int fTileHeight;

    public TileDecoder(int aTilewidth, int aTileHeight) {
      tileWidth = aTilewidth;
      fTileHeight = aTileHeight;
    }

    public ILcdTileInfo readTile(String aFileName, int aImageIndex,
                                 int aSubTileWidth, int aSubTileHeight,
                                 int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer) throws TLcdCodecException {
      return decodeTile(aSubTileWidth, aSubTileHeight, aSubTileRowIndex, aSubTileColumnIndex, aBuffer);
    }

    public ILcdTileInfo readTile(URL aURL, int aImageIndex,
                                 int aSubTileWidth, int aSubTileHeight,
                                 int aSubTileRowIndex, int aSubTileColumnIndex,
                                 ILcdBuffer aBuffer) throws TLcdCodecException {
      return decodeTile(aSubTileWidth, aSubTileHeight, aSubTileRowIndex, aSubTileColumnIndex, aBuffer);
    }

    private ILcdTileInfo decodeTile(int aSubTileWidth, int aSubTileHeight,
                                    int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer) throws TLcdCodecException {

      // One byte per pixel; a 128 by 128 subtile needs 16384 bytes.
      int count = aSubTileWidth * aSubTileHeight;
      ILcdBufferSegment buffer_segment = aBuffer.allocateBufferSegment(count);
      int offset = buffer_segment.getOffset();

      byte[] values = buffer_segment.getBuffer().getByte();

      ArrayList<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
      // All tasks write disjoint row bands of the same byte array, so no locking is needed on
      // values.
      for (int index = 0; index < threadCount; index++) {
        tasks.add(new DecodeTask(aSubTileWidth, aSubTileHeight, aSubTileRowIndex, aSubTileColumnIndex,
                                 values, offset, index, threadCount));
      }

      try {
        // invokeAll waits for every task; an exception thrown inside a task, including its own
        // interrupt, is read back from its future and ends this method.
        List<Future<Object>> futures = executor.invokeAll(tasks);
        for (Future<Object> future : futures) {
          future.get();
        }
      }
      catch (InterruptedException e) {
        throw new TLcdCodecException();
      }
      catch (ExecutionException e) {
        TLcdCodecException exception = new TLcdCodecException();
        exception.initCause(e.getCause());
        throw exception;
      }

      return new TLcdTileInfo(aSubTileWidth, aSubTileHeight, 0, 8, 0, false, null, buffer_segment);
    }

    private class DecodeTask implements Callable<Object> {
      private int fSubTileWidth;
      private int fSubTileHeight;

      private int subTileRowIndex;
      private int subTileColumnIndex;
      private byte[] values;
      private int fOffset;
      private int taskIndex;
      private int taskCount;

      public DecodeTask(int aSubTileWidth, int aSubTileHeight,
                        int aSubTileRowIndex, int aSubTileColumnIndex,
                        byte[] aValues, int aOffset, int aTaskIndex, int aTaskCount) {
        fSubTileWidth = aSubTileWidth;
        fSubTileHeight = aSubTileHeight;

        subTileRowIndex = aSubTileRowIndex;
        subTileColumnIndex = aSubTileColumnIndex;
        values = aValues;
        fOffset = aOffset;
        taskIndex = aTaskIndex;
        taskCount = aTaskCount;
      }

      @Override
      public Object call() throws Exception {
        int x0 = 0;
        // The last subtile column may reach past the tile edge, so x1 is clipped to the pixels
        // left; a 300 wide tile with 128 wide subtiles leaves 44 in column 2.
        int x1 = Math.min(fSubTileWidth, tileWidth - subTileColumnIndex * fSubTileWidth);

        // Rows are split evenly and the last task also takes the remainder; 128 rows over 3 tasks
        // give 42, 42 and 44.
        int lineCount = fSubTileHeight / taskCount;

        int y0 = taskIndex * lineCount;
        // y1 is also clipped at the bottom edge of the tile, so a band may be empty.
        int y1 = Math.min((taskIndex + 1) * lineCount +
                          (taskIndex == taskCount - 1 ? fSubTileHeight % taskCount : 0), fTileHeight - subTileRowIndex * fSubTileHeight);

        // Each task starts at the first byte of its own band inside the shared segment.
        fOffset += y0 * fSubTileWidth;
        int offset = fOffset;

        ILcdBounds bounds = getBounds();

        double bx = bounds.getLocation().getX();
        double by = bounds.getLocation().getY();
        double bw = bounds.getWidth();
        double bh = bounds.getHeight();

        TLcdXYZPoint viewshedModelPoint = new TLcdXYZPoint();
        TLcdXYZPoint viewshedPoint = new TLcdXYZPoint();

        for (int y = y0; y < y1; y++) {
          if (Thread.interrupted()) {
            throw new InterruptedException();
          }

          for (int x = x0; x < x1; x++) {
            // calculate the raster coordinates
            double relx = (subTileColumnIndex * fSubTileWidth + x + 0.5) / tileWidth;
            double rely = (subTileRowIndex * fSubTileHeight + y + 0.5) / fTileHeight;

            // calculate the model coordinates in which the height provider works
            // note that the y axis is flipped for raster based images
            double modelx = bx + relx * bw;
            // Raster rows run downwards while model y runs upwards, so row 0 maps to the top of
            // the bounds.
            double modely = by + (1 - rely) * bh;

            viewshedModelPoint.move3D(modelx, modely, 0);

            // Without a height provider, or where it returns NaN, points sit at targetHeight above
            // zero.
            double modelz = targetHeight;

            // calculate the z coordinates
            if (heightProvider != null) {
              //synchronize on the height provider, it is shared between the tasks.
              synchronized (heightProvider) {
                double height = heightProvider.retrieveHeightAt(viewshedModelPoint);
                if (!Double.isNaN(height)) {
                  modelz += height;
                }
              }
            }

            viewshedModelPoint.translate3D(0, 0, modelz);

            // transform to the coordinates in which the viewshed is expressed
            // synchronize on the transformation, it is shared between the tasks
            synchronized (modelToCartesianTransformation) {
              modelToCartesianTransformation.sourcePoint2destinationSFCT(viewshedModelPoint, viewshedPoint);
            }

            //get the visibility, and put it in the raster
            double visibility = viewshed.getVisibility(viewshedPoint);

            // Visibility 0 to 1 maps to bytes 0 to 255, used as an index into the color model; 0.5
            // gives 127.
            values[offset++] = (byte) (visibility * 255);
          }

          // Skips the bytes past x1 so every row starts fSubTileWidth bytes after the previous
          // one, even in clipped edge subtiles.
          offset += fSubTileWidth - x1;
        }

        return null;
      }
    }
  }

  @Override
  public void insertIntoCache(Object aKey, Object aObject) {
    // The cache is created only on the first insert and dropped again once empty, so lookups must
    // allow for a null cache.
    if (cache == null) {
      cache = new TLcdCache();
    }
    cache.insertIntoCache(aKey, aObject);
  }

  @Override
  public Object getCachedObject(Object aKey) {
    return cache == null ? null : cache.getCachedObject(aKey);
  }

  public Object removeCachedObject(Object aKey) {
    Object value = null;
    if (cache != null) {
      value = cache.removeCachedObject(aKey);
      // Dropping an empty cache lets it be collected; the next insert creates a fresh one.
      if (cache.size() == 0) {
        cache = null;
      }
    }
    return value;
  }

  public void clearCache() {
    cache = null;
  }
}
