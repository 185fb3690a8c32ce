/*
 * Observable subtype with no added members. ValueWrapper narrows its value to a List.
 */
package app.library;

public interface ListObservable extends Observable {

}
