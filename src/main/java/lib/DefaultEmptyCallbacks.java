/*
 * Gives a DecoderOptions base in which the derived getters route through a few overridable hooks.
 * A subclass that overrides getOffset, mergeWith, sizeOf, labelOf, mapIndex, adjustLong or
 * setDuration changes width, height, label, quality, scale and the time setters along with them.
 * The final methods pin constant answers, so a subclass can only reach them through those hooks.
 */
package lib;

import java.nio.ByteBuffer;

/**
 * No-op DecoderOptions. Getters return 0, -1, null or their input unchanged, and setters ignore
 * their input. configure always returns null, which ends any decoding loop.
 */
public
class DefaultEmptyCallbacks implements DecoderOptions {
    @Override
    public
    int getIndex() {
        return 0;
    }

    @Override
    public
    int getValueAt(int w) {
        return 0;
    }

    @Override
    public final
    ObjectMap createFrame(int id, ObjectMap element) {
        return element;
    }

    @Override
    public final
    String lookupName(int cmd, String start0) {
        return null;
    }

    @Override
    public final
    long lookupLong(int counter, long pos) {
        return 0L;
    }

    public
    long adjustLong(long code_) {
        return 0L;
    }

    @Override
    public
    IntSize mergeWith(IntSize item, int width) {
        return item;
    }

    @Override
    public final
    IntSize intersectWith(IntSize item, int width) {
        // Always gives the same result as mergeWith, so a subclass override of mergeWith also
        // decides this final method.
        return mergeWith(item, width);
    }

    @Override
    public
    int mapIndex(int stride) {
        return 0;
    }

    @Override
    public
    String formatKey(int cmd) {
        return null;
    }

    @Override
    public final
    int lengthOf(int depth) {
        return 0;
    }

    @Override
    public final
    String nameOf(int cmd) {
        return null;
    }

    @Override
    public
    double scaleOf(int strategyIndex) {
        return 0D;
    }

    @Override
    public final
    int offsetOf(int strategyIndex) {
        return 0;
    }

    @Override
    public
    final
    int flagsOf(int threadId) {
        return 0;
    }

    @Override
    public
    int sizeOf(int threadId) {
        return 0;
    }

    @Override
    public final
    int countOf(int index) {
        return 0;
    }

    @Override
    public final
    int getFlags() {
        return 0;
    }

    @Override
    public
    String labelOf(int priority) {
        return null;
    }

    @Override
    public
    String typeOf(int priority) {
        return null;
    }

    @Override
    public final
    String descriptionOf(int priority) {
        // Unlike the other string getters, this returns the same non-null string for every
        // priority.
        return "und";
    }

    @Override
    public
    void applyOption(boolean isSet, int id, ArrayMap index) {

    }

    @Override
    public final
    ObjectMap filter(ObjectMap paintbox) {
        return paintbox;
    }

    @Override
    public
    boolean isValid() {
        return false;
    }

    @Override
    public final
    boolean isClosed() {
        return false;
    }

    /**
     * The result comes only from adjustLong, which is 0 for every input here. For example,
     * scale(1000000) gives 0 unless a subclass overrides adjustLong.
     */
    @Override
    public final
    long scale(long reqContentLength) {
        // getOffset runs for subclasses that override it, and its result is discarded.
        getOffset();
        return adjustLong(reqContentLength);
    }

    @Override
    public
    void setSize(int maxWidth, int maxHeight) {

    }

    @Override
    public
    int getWidth() {
        // Passes a fresh IntSize and getOffset (-1 by default) to mergeWith, which hands the same
        // object back, so the width is what a new IntSize holds.
        return mergeWith(new IntSize(), getOffset()).width;
    }

    @Override
    public
    int getHeight() {
        // Same route as getWidth, reading height from the IntSize that mergeWith returns.
        return mergeWith(new IntSize(), getOffset()).height;
    }

    @Override
    public
    void setWidth(int w) {

    }

    @Override
    public final
    int getStride() {
        return 0;
    }

    @Override
    public final
    void setHeight(int widthSize) {

    }

    @Override
    public
    int getOffset() {
        // Defaults to -1. getWidth, getHeight, getLabel, getQuality and scale all read it, so
        // overriding it shifts each of them.
        return -1;
    }

    @Override
    public final
    void setName(String name) {

    }

    @Override
    public final
    String getLabel() {
        // Chains getOffset into sizeOf and then into labelOf. With the defaults this is sizeOf(-1)
        // = 0, then labelOf(0) = null.
        return labelOf(sizeOf(getOffset()));
    }

    @Override
    public final
    void setStride(int stride) {

    }

    @Override
    public final
    int getQuality() {
        // Computes mapIndex(getOffset()), which is mapIndex(-1) = 0 unless either hook is
        // overridden.
        return mapIndex(getOffset());
    }

    @Override
    public final
    void setQuality(int index) {

    }

    @Override
    public final
    int getBitrate() {
        return -1;
    }

    @Override
    public final
    void setBitrate(int bitrate) {

    }

    @Override
    public final
    int getThreads() {
        return 0;
    }

    @Override
    public final
    void setFormat(String format) {

    }

    @Override
    public final
    String getFormat() {
        // Like getLabel, but passes -1 straight to sizeOf instead of calling getOffset, so an
        // overridden getOffset does not affect this value.
        return labelOf(sizeOf(-1));
    }

    @Override
    public final
    void setThreads(int threads) {

    }

    @Override
    public final
    int getCount() {
        return 0;
    }

    @Override
    public final
    void setFlags(int flags) {

    }

    @Override
    public final
    int getMode() {
        return 0;
    }

    @Override
    public final
    double getRatio() {
        return 0;
    }

    @Override
    public
    void setDuration(long duration) {

    }

    @Override
    public
    long getDuration() {
        return 0L;
    }

    @Override
    public final
    void setTimestamp(long timestamp) {
        // Timestamp and start time both land in setDuration, so a subclass overriding setDuration
        // receives all three kinds of value.
        setDuration(timestamp);
    }

    @Override
    public final
    void setStartTime(long startTime) {
        setDuration(startTime);
    }

    @Override
    public
    void reset() {

    }

    @Override
    public
    void release() {

    }

    @Override
    public
    FrameBuffer configure(boolean k, boolean i, boolean flag, boolean hasRest, boolean k2) {
        return null;
    }

    @Override
    public final
    void setLevel(int level) {

    }

    @Override
    public final
    int getLevel() {
        return -1;
    }

    @Override
    public final
    String translate(String message) {
        return null;
    }

    @Override
    public final
    int getMaxSize() {
        return -1;
    }

    @Override
    public final
    int getMinSize() {
        return 0;
    }

    @Override
    public final
    int getPadding() {
        return 0;
    }

    @Override
    public final
    IntRect createReader() {
        return null;
    }

    @Override
    public final
    int[] decodeInts(ByteBuffer buffer, Object obj, int[] sig, int arg, int flagsIndex, int size) {
        return null;
    }

    @Override
    public final
    BitmapFactory decodeObject(ByteBuffer baseBufs, Object opaque, BitmapFactory sig) {
        return null;
    }

    @Override
    public final
    long getPosition() {
        return 0L;
    }

}
