package lib;

public class SeekablePlayer extends SyncedPlayer
{
    /**
     * -1 means no block is pending.
     */
    private volatile long seekBase = -1;
    public SeekablePlayer(String path, int playerIndex) {
        super(path, playerIndex);
    }

    @Override
    protected final long addOffset(long dataTimestampMicros, long streamOffsetMillis) {
        // Once a block was committed, its timestamp is used instead
        return seekBase < 0 ? super.addOffset(dataTimestampMicros, streamOffsetMillis) : seekBase;
    }
    /**
     * The pending block's timestamp is kept so the next call completes that block under the same
     * timestamp.
     */
    @Override
    protected final void commitBlock(long dataTimestampMicros, float[][] data, int size) {
        this.seekBase = dataTimestampMicros;
        super.commitBlock(dataTimestampMicros, data, size);
    }

    @Override
    public void advance(long ms, boolean seek) {
        // Drops the stored timestamp so the offset is applied again after the seek, once the seek
        // is made, so a block that the playing thread ends meanwhile does not set it again.
        super.advance(ms, seek);
        seekBase = -1;
    }
}
