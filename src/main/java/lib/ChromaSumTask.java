/*
 * For each row, turns every pixel into a colour-difference pixel. neighborDifference fills three
 * channel sums, each sum is scaled by factor and capped at 255, and the result is packed into
 * image. The largest channel seen in the row is merged into maxk[0], which all tasks share.
 */
package lib;

public final class ChromaSumTask implements Listener {
   private final int scanWidthWords;
   private final int scanStartRow;
   private final int scanEndRow;
   private final float factor;
   private final int[] image;
   private final int[] maxk;


   public ChromaSumTask(int scanWidthWords, int scanStartRow, int scanEndRow, float factor, int[] image, int[] maxk) {
      this.scanWidthWords = scanWidthWords;
      this.scanStartRow = scanStartRow;
      this.scanEndRow = scanEndRow;
      this.factor = factor;
      this.image = image;
      this.maxk = maxk;
   }

   @Override
   public final void dispatch(int row, Object source, Object index) {
      int[] pixels = (int[])source;
      Integer rid = (Integer)index;
      int maxChannel = 0;
      int[] sums = new int[3];
      int rowStart = row * this.scanWidthWords;

      // Starts one past scanStartRow and stops before scanEndRow, so neither bound column is
      // written.
      for(int x = this.scanStartRow + 1; x < this.scanEndRow; ++x) {
         int offset = rowStart + x;
         int pixel = pixels[offset];
         int red = (pixel & 16711680) >>> 16;
         int green = (pixel & '\uff00') >>> 8;
         int blue = pixel & 255;
         ImageEffects.neighborDifference(pixels, this.scanWidthWords, offset, red, green, blue, sums);
         // Example: a sum of 150 with factor 2.0 gives 300, which is capped to 255.
         sums[0] = (int)MathUtil.min(255.0F, (float)sums[0] * this.factor);
         sums[1] = (int)MathUtil.min(255.0F, (float)sums[1] * this.factor);
         sums[2] = (int)MathUtil.min(255.0F, (float)sums[2] * this.factor);

         int pixelMax = MathUtil.max(sums[0], sums[1], sums[2]);
         maxChannel = MathUtil.max(maxChannel, pixelMax);
         this.image[offset] = ImageEffects.packOpaqueRgb(sums[0], sums[1], sums[2]);
      }

      // One locked merge per row keeps concurrent tasks from overwriting a larger maximum.
      synchronized(this.maxk) {
         this.maxk[0] = MathUtil.max(this.maxk[0], maxChannel);
      }
   }

}
