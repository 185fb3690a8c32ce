/*
 * Three quality levels, with ordinals 0, 1 and 2 in declared order.
 */
package app.effects.params;

public enum Quality {

    lq2,
    lq4,
    hq;

}
