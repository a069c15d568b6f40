/*
 * Fixed-capacity char deque over a power-of-two array, where every index wraps by ANDing with a
 * mask. It never grows: addLast on a full buffer drops the first char and addFirst drops the last,
 * so it keeps the latest capacity chars written at either end.
 */
package com.mivorio.dev557766.app517772;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
    final char[] buffer;
    int head;
    int size;
    /**
     * tail is the index mask, capacity - 1, not an end position.
     */
    int tail;
    
    public CharRingBuffer(final int minimumCapacity) {
        super();
        int initialCapacity = 4;
        // Capacities below 4 become 4; otherwise the bit smearing rounds up to a power of two,
        // e.g. 5 gives n = 4, smeared to 7, capacity 8, while 8 stays 8.
        if (minimumCapacity >= 4) {
            // Round up to the next power of two
            int n = minimumCapacity - 1;
            n |= n >>> 1;
            n |= n >>> 2;
            n |= n >>> 4;
            n |= n >>> 8;
            n |= n >>> 16;
            initialCapacity = n + 1;
        }
        this.buffer = new char[initialCapacity];
        this.tail = this.buffer.length - 1;
    }
    
    public final int available() {
        return this.buffer.length - this.size;
    }
    
    public final void addFirst(final char value) {
        this.buffer[this.head = (this.head - 1 & this.tail)] = value;
        if (this.size != this.buffer.length) {
            ++this.size;
        }
    }
    
    public final boolean startsWith(final CharSequence prefix) {
        boolean startsWith = false;
        if (this.size >= prefix.length()) {
            final int prefixLength = prefix.length();
            // index is the first of the last prefix.length chars, so this compares the end of the
            // contents; e.g. contents "abcd" match prefix "cd".
            int index = this.head + (this.size - prefix.length());
            for (int i = 0; i < prefixLength; ++i) {
                if (this.buffer[index + i & this.tail] != prefix.charAt(i)) {
                    return startsWith;
                }
            }
            startsWith = true;
        }
        return startsWith;
    }
    
    public final boolean startsWith(final char[] prefix) {
        boolean startsWith = false;
        if (this.size >= prefix.length) {
            final int prefixLength = prefix.length;
            int index = this.head + (this.size - prefix.length);
            for (int i = 0; i < prefixLength; ++i) {
                if (this.buffer[index + i & this.tail] != prefix[i]) {
                    return startsWith;
                }
            }
            startsWith = true;
        }
        return startsWith;
    }
    
    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        final char value = this.buffer[this.head];
        this.head = (this.head + 1 & this.tail);
        --this.size;
        return value;
    }
    
    public final boolean addLast(final char value) {
        // The slot after the last char; when full it is the head slot, so the first char is
        // overwritten and head moves past it.
        final int index = this.head + this.size & this.tail;
        this.buffer[index] = value;
        if (this.size == this.buffer.length) {
            this.head = (this.head + 1 & this.tail);
        }
        else {
            ++this.size;
        }
        return true;
    }
    
    public final char peekFirst() {
        // Unlike removeFirst, both peeks return the null char on an empty buffer instead of
        // throwing.
        return (this.size == 0) ? '\0' : this.buffer[this.head];
    }
    
    public final char peekLast() {
        return (this.size == 0) ? '\0' : this.buffer[this.head + this.size - 1 & this.tail];
    }
    
    @Override
    public final String toString() {
        final char[] chars = new char[this.size];
        if (this.size > 0) {
            // end is the slot after the last char; e.g. capacity 8, head 6, size 4 gives end 2, so
            // slots 6..7 and then 0..1 are copied.
            final int end = this.head + this.size & this.tail;
            if (this.head < end) {
                System.arraycopy(this.buffer, this.head, chars, 0, this.size);
            }
            else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, chars, 0, this.size);
            }
            else if (this.head >= end) {
                final int firstLength = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, chars, 0, firstLength);
                System.arraycopy(this.buffer, 0, chars, firstLength, end);
            }
        }
        return new String(chars);
    }
}
