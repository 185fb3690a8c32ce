/*
 * Generic contract: f returns an i_2, and i takes one object.
 */
package D4;

public interface e_2<T> {
    i_2 f();

    void i(Object p0);
}
