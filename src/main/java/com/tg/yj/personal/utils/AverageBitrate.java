package com.tg.yj.personal.utils;

import java.util.ArrayDeque;

/**
 * The bit rate of a stream over the last second, from the sizes of the frames pushed into it.
 */
public class AverageBitrate {

    private static final long WINDOW_MS = 1000;

    /** Each entry is {time in ms, bytes}. */
    private final ArrayDeque<long[]> samples = new ArrayDeque<long[]>();
    private long bytes;

    /** Adds a frame of size bytes (0 for a frame not sent). */
    public synchronized void push(int size) {
        long now = System.nanoTime() / 1000000;
        samples.addLast(new long[] { now, size });
        bytes += size;
        drop(now);
    }

    /** Bits per second over the last second. */
    public synchronized int average() {
        drop(System.nanoTime() / 1000000);
        return (int) (bytes * 8 * 1000 / WINDOW_MS);
    }

    private void drop(long now) {
        while (!samples.isEmpty() && now - samples.peekFirst()[0] >= WINDOW_MS) {
            bytes -= samples.removeFirst()[1];
        }
    }
}
