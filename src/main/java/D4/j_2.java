/*
 * Shared instance a is an i_2 with no elements. A0 returns the other context unchanged, M returns
 * this object, d returns null for every key, and u0 returns initial without calling operation.
 * hashCode is always zero.
 */
package D4;

import N4.p_2;

import O4.m_2;

import java.io.Serializable;

public final class j_2 implements i_2, Serializable {
    public static final j_2 a = new j_2();

    private j_2() {}

    @Override
    public i_2 A0(i_2 context) {
        m_2.e(context, "context");
        return context;
    }

    @Override
    public i_2 M(i_2.c_2 key) {
        m_2.e(key, "key");
        return this;
    }

    @Override
    public i_2.b_2 d(i_2.c_2 key) {
        m_2.e(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object u0(Object initial, p_2 operation) {
        m_2.e(operation, "operation");
        return initial;
    }
}
