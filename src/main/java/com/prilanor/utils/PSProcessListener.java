package com.prilanor.utils;

/** Told the running count of bytes written while a stream is saved. */
public interface PSProcessListener {
    /**
     * written is the running total, not the size of the last chunk.
     */
    void process(int written);
}
