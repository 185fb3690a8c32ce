/*
 * Builds an e_2 from block, receiver and completion through E4.b_2.a, then E4.b_2.c, and calls its
 * i at once.
 */
package D4;

import N4.p_2;

import O4.m_2;

import z4.k_2;
import z4.q_2;

public abstract class g_2 {
    public static final void a(p_2 block, Object receiver, e_2 completion) {
        m_2.e(block, "<this>");
        m_2.e(completion, "completion");
        e_2 continuation = E4.b_2.c(E4.b_2.a(block, receiver, completion));
        continuation.i(k_2.b(q_2.a));
    }
}
