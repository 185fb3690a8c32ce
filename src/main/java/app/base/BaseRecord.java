/*
 * Abstract base type joining the Stream superclass with the Persistable contract.
 */
package app.base;

import data.Persistable;
import data.Stream;

public abstract class BaseRecord extends Stream implements Persistable {}
