/*
 * Mutable two-field tuple with null-tolerant equality, hashing and ordering, in which nulls equal
 * each other and sort before any value. Ordering compares the first fields and looks at the second
 * only on a tie.
 */
package com.valretia.osiki.extra;

public class Pair<FIRST, SECOND> implements Comparable {
    public FIRST first;
    public SECOND second;

    /** For libGDX Json, which reads the plain fields. */
    public Pair() {
    }

    public Pair(FIRST first, SECOND second) {
        this.first = first;
        this.second = second;
    }

    public FIRST getFirst() {
        return first;
    }

    public SECOND getSecond() {
        return second;
    }

    public void set(FIRST first, SECOND second) {
        this.first = first;
        this.second = second;
    }

    /**
     * other must be non-null; its two fields are copied by reference.
     */
    public void copyValues(Pair<FIRST, SECOND> other) {
        set(other.first, other.second);
    }

    private static int hashOf(Object a) {
        return a == null ? 0 : a.hashCode();
    }

    /**
     * Non-null values are cast to Comparable, so a component type that does not implement it
     * throws ClassCastException when both sides are non-null.
     */
    private static int compareNullable(Object a, Object b) {
        if(a == null) {
            return b == null ? 0 : -1;
        }
        if(b == null) {
            return 1;
        }

        return ( (Comparable) a ).compareTo(b);
    }

    private static boolean equalsNullable(Object a, Object b) {
        if(a == null) {
            return b == null ? true : false;
        }

        return a == b || a.equals(b);
    }

    @Override
    public int compareTo(final Object o) {
        // Comparing with anything other than a Pair throws ClassCastException here.
        final Pair<FIRST, SECOND> other = (Pair<FIRST, SECOND>) o;

        final int fc = compareNullable(first, other.first);

        return (fc != 0) ? fc : compareNullable(second, other.second);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        else if(this == o) {
            return true;
        }
        else {
            return equalsNullable(first, ( (Pair) o ).first) && equalsNullable(second, ( (Pair) o ).second);
        }
    }

    @Override
    public int hashCode() {
        // Example: component hashes 1 and 2 give 1*31+2 = 33, and a null component counts as 0.
        return hashOf(first) * 31 + hashOf(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
