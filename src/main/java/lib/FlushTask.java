/*
 * Pool job that compresses one encoded page, appends it to the shared sink, then returns its
 * compressor and buffers to their queues for reuse.
 */
package lib;

final
class FlushTask implements Job {

    private final long offset;
    private final QueueList queue;
    private final GrowableByteBuffer outputBuffer;
    private final GrowableByteBuffer inputBuffer;
    private final ArrayMap positions;
    private final QueueList returnQueue;
    private final Pair entry;
    private final ByteSink lock;
    private final CountingOutputStream output;

    public
    FlushTask(long offset, QueueList queue, GrowableByteBuffer outputBuffer,
              GrowableByteBuffer inputBuffer, ArrayMap positions,
              QueueList returnQueue, Pair entry, ByteSink lock, CountingOutputStream output) {

        this.offset = offset;
        this.queue = queue;
        this.outputBuffer = outputBuffer;
        this.inputBuffer = inputBuffer;
        this.positions = positions;
        this.returnQueue = returnQueue;
        this.entry = entry;
        this.lock = lock;
        this.output = output;
    }

    @Override
    public
    void execute() {
        // Takes a compressor from the shared queue and resets it, so no two running tasks use the
        // same one.
        Compressor coder = ((Compressor)this.queue.poll2()).reset();
        int oldLimit = this.outputBuffer.size;

        int newLimit = coder.compress(
                this.inputBuffer.buffer, this.inputBuffer.size, this.outputBuffer.buffer);

        this.outputBuffer.advance(newLimit);

        // Writing and recording the range under one lock keeps each index entry equal to the bytes
        // just written when several tasks finish at once; pages land in the order the tasks get
        // the lock.
        synchronized (this.lock) {
            // write contents.
            final long offs = this.output.count;
            this.lock.write(this.outputBuffer.buffer, 0, this.outputBuffer.size);
            // A null index map means the page is written but not indexed.
            if (this.positions != null) {
                this.positions.putChained(this.offset, new Pair(offs, this.output.count));
            }
        }

        // Returning the coder and the buffer set lets a later page reuse them.
        this.queue.offer2(coder);
        this.returnQueue.offer2(this.entry);
    }
}
