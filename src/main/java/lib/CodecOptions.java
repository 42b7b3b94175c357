/*
 * Adds per-opcode lookups to the encoder settings: each query takes an integer opcode and returns
 * one attribute for it, such as description, size, scale or name.
 */
package lib;

public interface CodecOptions extends EncoderOptions
{
    /**
     * Returns nothing, so any effect of an option lands in the implementing object's own state.
     */
    void applyOption(boolean useCycle,int opcode,ArrayMap args);
     String descriptionOf(int opcode);
     String typeOf(int opcode);
     String labelOf(int opcode);
     int sizeOf(int opcode);
     int flagsOf(int opcode);
     int offsetOf(int opcode);
     double scaleOf(int opcode);
     int countOf(int opcode);
     String nameOf(int opcode);
     int lengthOf(int opcode);
     String formatKey(int opcode);
     int mapIndex(int opcode);
     IntSize intersectWith(IntSize g,int flags);
     IntSize mergeWith(IntSize g,int flags);
     long lookupLong(int mode,long sample);
     String lookupName(int mode,String sample);
     ObjectMap createFrame(int type,ObjectMap t);
     int getValueAt(int opcode);
    public int getIndex();
}
