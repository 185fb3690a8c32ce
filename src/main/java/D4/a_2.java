/*
 * Abstract i_2.b_2 that stores the key given to its constructor and returns it from getKey, while
 * A0, M, d and u0 each pass this object to the matching static helper in i_2.b_2.a_2.
 */
package D4;

import N4.p_2;

import O4.m_2;

public abstract class a_2 implements i_2.b_2 {
    private final i_2.c_2 a_5;

    public a_2(i_2.c_2 key) {
        m_2.e(key, "key");
        a_5 = key;
    }

    @Override
    public i_2 A0(i_2 context) {
        return i_2.b_2.a_2.d(this, context);
    }

    @Override
    public i_2 M(i_2.c_2 key) {
        return i_2.b_2.a_2.c(this, key);
    }

    @Override
    public i_2.b_2 d(i_2.c_2 key) {
        return i_2.b_2.a_2.b(this, key);
    }

    @Override
    public i_2.c_2 getKey() {
        return a_5;
    }

    @Override
    public Object u0(Object initial, p_2 operation) {
        return i_2.b_2.a_2.a(this, initial, operation);
    }
}
