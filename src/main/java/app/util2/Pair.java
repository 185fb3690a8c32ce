/*
 * Immutable holder of two values, where equality and hashing use both fields.
 */
package app.util2;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<>(a, b);
    }

    @Override
    public boolean equals(Object object) {
        // Any Pair, including a subclass, can compare equal. Null and other types return false.
        if (!(object instanceof Pair)) {
            return false;
        } else {
            Pair<?, ?> other = (Pair<?, ?>)object;
            return ObjectUtils.equal(other.first, this.first) && ObjectUtils.equal(other.second, this.second);
        }
    }

    @Override
    public int hashCode() {
        // XORs both hashes, counting null as 0. Swapped pairs hash alike, and Pair.of(x, x) hashes
        // to 0.
        return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
