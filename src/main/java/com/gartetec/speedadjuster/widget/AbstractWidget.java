/*
 * Empty abstract base type that declares no members or behaviour.
 */
package com.gartetec.speedadjuster.widget;

public abstract class AbstractWidget {
}
