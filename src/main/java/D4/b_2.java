package D4;

import N4.l_2;

import O4.m_2;

/**
 * Key that matches itself or its base key and casts elements through safeCast.
 */
public abstract class b_2 implements i_2.c_2 {
    private final l_2 a_5;
    private final i_2.c_2 b;

    public b_2(i_2.c_2 baseKey, l_2 safeCast) {
        m_2.e(baseKey, "baseKey");
        m_2.e(safeCast, "safeCast");
        a_5 = safeCast;
        // Nested keys share the base key of the key they were derived from.
        b = baseKey instanceof b_2 ? ((b_2) baseKey).b : baseKey;
    }

    public final boolean a(i_2.c_2 key) {
        m_2.e(key, "key");
        return key == this || b == key;
    }

    public final i_2.b_2 b(i_2.b_2 element) {
        m_2.e(element, "element");
        // The result of safeCast may be null when the element does not fit this key.
        return (i_2.b_2) a_5.k(element);
    }
}
