/*
 * A fixed-capacity list stored in a ring buffer. Logical index i maps to slot (i + head) %
 * modulus. Adding to a full list evicts the first element, so it keeps only the most recent
 * capacity() items. Removals shift the elements before the removed one to the right and then
 * advance head.
 */
package com.calvitia.positioning.core.models.math;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public class CircularArrayList <E> extends AbstractList<E> implements RandomAccess
{
    // head is the first element
    // tail is the first unused space
    private final int modulus;  //  1 + the max size of the container
    private final List<E> elements;
    private int head = 0;
    private int tail = 0;

    public CircularArrayList(int maxSize)
    {
        modulus = maxSize + 1;
        // The backing list is filled with nulls up front, and its length never changes afterwards.
        elements = new ArrayList<>(Collections.nCopies(modulus, null));
    }

    public int capacity() {return modulus - 1;}

    private void shiftRight(int i, int j)
    {
        // The loop writes through set(), which uses logical indices, so index j must already be
        // inside size(). Callers grow the list or pick j within range before calling.
        assert j > i;
        // shift elements i..j-1 one place to the right
        for (int k = j - 1; k >= i; k--)
        {
            set(k + 1, get(k));
        }
    }

    @Override
    public int size() {return (tail - head) + ((tail < head) ? modulus : 0);}

    @Override
    public E get(int i) {
        if (i < 0 || i >= size())
        {
            throw new IndexOutOfBoundsException();
        }

        int abs = (i + head) % modulus;

        if (abs < 0)
        {
            abs += modulus;
        }

        return elements.get(abs);
    }

    @Override
    public E set(int i, E object)
    {
        if (i < 0 || i >= size())
        {
            throw new IndexOutOfBoundsException();
        }

        int abs = (i + head) % modulus;

        if (abs < 0)
        {
            abs += modulus;
        }

        return elements.set(abs, object);
    }

    @Override
    public void add(int i, E object)
    {
        int size = size();
        if (i < 0 || i > size)
        {
            throw new IndexOutOfBoundsException();
        }

        // Through AbstractList.add(E), which appends at size(), this makes appending to a full
        // list drop the oldest item.
        if (size == capacity())
        {
            // remove the first element to make space for a new element
            remove(0);
            // Removing element 0 moves every later index down by one, so the insert position moves
            // down too. Position 0 stays 0.
            if (i > 0)
            {
                --i;
            }
            size = size();
        }

        if (i < 0 || i > size)
        {
            throw new IndexOutOfBoundsException();
        }

        // Advancing tail first grows size() by one, so shiftRight and set can reach the new last
        // index. With capacity 3, adding d at 3 to [a,b,c] evicts a, sets i to 2, then stores d,
        // giving [b,c,d].
        tail = (tail + 1) % modulus;

        if (tail < 0)
        {
            tail += modulus;
        }

        if (i < size)
        {
            shiftRight(i, size);
        }

        set(i, object);
    }

    @Override
    public E remove(int i)
    {
        int size = size();
        if (i < 0 || i >= size)
        {
            throw new IndexOutOfBoundsException();
        }

        // Elements 0..i-1 move one place right, overwriting slot i, and then head moves past the
        // stale first slot. With [a,b,c], remove(1) gives [a,a,c], then [a,c].
        E object = get(i);

        if (i > 0)
        {
            shiftRight(0, i);
        }

        head = (head + 1) % modulus;

        if (head < 0)
        {
            head += modulus;
        }

        return object;
    }
}
