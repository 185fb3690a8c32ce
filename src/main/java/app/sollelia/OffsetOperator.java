/*
 * UnaryOperator for an AtomicReference that adds a fixed offset to a Double, treating null as
 * zero.
 */
package app.sollelia;

import java.util.function.UnaryOperator;

public final class OffsetOperator implements UnaryOperator {
    public final double offset;

    public OffsetOperator(double offset) {
        this.offset = offset;
    }

    @Override
    public final Object apply(Object obj) {
        return FileDecoder.addOffset(offset, (Double) obj);
    }
}
