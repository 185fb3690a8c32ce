/*
 * A fixed integer layout id assigned in a static initializer.
 */
package app.resources.refs;

public abstract class LayoutResourceIds
{

	public static final int layoutId;

	static
	{
		layoutId = 2130969604;
	}
}
