/*
 * Reads ahead from a wrapped source on a worker thread into a ring of 20 slots, so callers get
 * buffers that are already decoded. The worker fills the slot at readIndex and then advances it,
 * while readBuffer advances writeIndex and returns that slot's buffer. The two indexes are never
 * equal, and each side waits on a lock with a timeout when it would catch up with the other. A
 * seek reaches the worker as a SeekRequest through pendingRequest, and readBuffer discards slots
 * until one carries the matching request. The worker starts on the first read and stops when the
 * source returns null or stop is called.
 */
package app.sollelia;

import com.gartetec.speedadjuster.audio.AudioBufferSource;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class PrefetchSource implements AudioBufferSource {

    /**
     * sequence holds the seek position, and startOffset holds a generation count that rises with
     * each seek made after a request has been served.
     */
    static class SeekRequest {
        final long sequence;
        final long startOffset;

        SeekRequest(long sequence, long startOffset) {
            this.sequence = sequence;
            this.startOffset = startOffset;
        }
    }

    private final AtomicReference pendingRequest = new AtomicReference<>();
    /**
     * The latest request the worker has served; its startOffset seeds the next generation.
     */
    private final AtomicReference lastRequest = new AtomicReference<>();

    static class Slot {

        Slot() {
            buffer = FloatBuffer.allocate(2048);
        }

        long startSample;
        double samplePeriod;


        SeekRequest request;
        FloatBuffer buffer;

        /**
         * Copies newData into the slot's own buffer, enlarging it when needed, so the slot does
         * not share the source's buffer. A null newData leaves the slot's buffer null, which marks
         * the end of data.
         */
        public void fill(SeekRequest request, FloatBuffer newData, long startSample, double samplePeriod) {
            if (newData != null && this.buffer.capacity() < newData.remaining()) {
                this.buffer = FloatBuffer.allocate(newData.limit());
            }
            this.buffer.clear();

            if (newData != null) {
                this.buffer.put(newData);
                this.buffer.flip();
            } else {
                this.buffer = null;
            }

            this.startSample = startSample;
            this.samplePeriod = samplePeriod;
            this.request = request;
        }
    }
    private final Slot[] slots = new Slot[20];
    private final AudioBufferSource source;
    /**
     * readIndex is the slot the worker fills next, and writeIndex is the slot readBuffer last
     * handed out; starting them one apart keeps them distinct.
     */
    private volatile int readIndex = 1;
    private volatile int writeIndex = 0;

    private final Object readLock = new Object();
    private final Object writeLock = new Object();

    private final Thread worker;

    private boolean running = true;
    public PrefetchSource(AudioBufferSource source) {

        this.source = source;

        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }

        worker = new Thread(this::runWorker);
    }

    private void runWorker() {
        while(running) {
            Slot slot = slots[readIndex];

            // Takes any pending seek exactly once; without one, the worker keeps reading with -1.
            SeekRequest request = (SeekRequest)pendingRequest.getAndSet(null);
            long position = -1;
            if(request != null) {
                position = request.sequence;
            }

            FloatBuffer chunk = source.readBuffer(position);
            slot.fill(request, chunk, source.getSampleTime(), source.getSampleDuration());

            if (request != null) {
                lastRequest.set(request);
            }

            // With the ring full, the worker waits, rechecking every 200 ms, until the reader
            // moves writeIndex.
            int nextReadIndex  = (readIndex + 1) % slots.length;
            if (nextReadIndex == writeIndex) {
                synchronized (readLock) {
                    while(running && nextReadIndex == writeIndex) {
                        try {
                            readLock.wait(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }

            // The advance is skipped if stop ended the wait; a filled slot becomes visible to the
            // reader only once readIndex moves past it.
            if (nextReadIndex != writeIndex ) {
                readIndex = nextReadIndex;
                synchronized (writeLock) {
                    writeLock.notify();
                }
            }

            // A null chunk stops the worker only after its slot has been published, so the reader
            // still receives the end.
            if(slot.buffer == null) {
                running = false;
            }
        }
    }

    @Override
    public long getTimeBase() {
        return source.getTimeBase();
    }

    @Override
    public int getSampleRate() {
        return source.getSampleRate();
    }

    @Override
    public long getSampleTime() {
        // Time of the slot last handed out, not of the wrapped source, which runs ahead.
        return slots[writeIndex].startSample;
    }

    @Override
    public double getSampleDuration() {
        return slots[writeIndex].samplePeriod;
    }

    private boolean firstRead = true;

    @Override
    public FloatBuffer readBuffer(long position) {
        // The generation the caller waits for: 0 on the first read or before any request was
        // served, otherwise one more than the last served request.
        long baseOffset = 0;
        if (position >= 0) {
            if (firstRead) {
                pendingRequest.set(new SeekRequest(position, 0));
            } else {
                SeekRequest last = (SeekRequest)lastRequest.get();
                if (last != null) {
                    baseOffset = last.startOffset + 1;
                }

                pendingRequest.set(new SeekRequest(position, baseOffset));
            }
        }

        // The worker starts only here, so a seek made on the first read is already pending when it
        // begins.
        if (firstRead) {
            worker.start();
        }

        firstRead = false;

        int slotRead = (writeIndex + 1) % slots.length;
        // Loops until a usable slot is found, or until the worker has stopped and every filled
        // slot has been consumed.
        while (running || slotRead != readIndex) {
            // Caught up with the worker: wait, rechecking every 2 s, for it to publish a slot.
            if (slotRead == readIndex) {
                synchronized (writeLock) {
                    while (running && slotRead == readIndex) {
                        try {
                            writeLock.wait(2000);
                        } catch (InterruptedException e) {
                            return null;
                        }
                    }
                }
            }

            if (slotRead != readIndex) {
                writeIndex = slotRead;
                slotRead++;
                slotRead %= slots.length;

                // Frees a slot, so a worker blocked on a full ring can continue.
                synchronized (readLock) {
                    readLock.notify();
                }

                Slot slot = slots[writeIndex];

                // Continuing reads take the next slot whatever request filled it.
                if(position < 0) {
                    return slot.buffer;
                }

                // Skip slots filled before the latest seek request
                if (slot.request != null && baseOffset == slot.request.startOffset) {
                    return slot.buffer;
                }
            }
        }

        return null;
    }

    @Override
    public int getChannelCount() {
        return source.getChannelCount();
    }

    @Override
    public Exception getError() {
        return source.getError();
    }

    @Override
    public void stop() {
        // The worker is woken and joined before the wrapped source is stopped, so none of its
        // reads overlap the stop.
        running = false;
        synchronized (readLock) {
            readLock.notify();
        }

        try {
            worker.join();
        } catch (InterruptedException ignore) {

        }

        source.stop();
    }
}
