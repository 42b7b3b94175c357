/*
 * Adds decoding on top of the codec options: calls that read a ByteBuffer into ints or a
 * BitmapFactory, plus level, size, padding and position accessors.
 */
package lib;

import java.nio.ByteBuffer;

public interface DecoderOptions extends CodecOptions
{
     int getLevel();
     void setLevel(int v);
     int getMinSize();
     int[] decodeInts(ByteBuffer src,Object dest,int[] out,int fg,int from,int to);
     int getMaxSize();
     BitmapFactory decodeObject(ByteBuffer src,Object dest,BitmapFactory obj);
     int getPadding();
     long getPosition();
     IntRect createReader();
     String translate(String text);
}
