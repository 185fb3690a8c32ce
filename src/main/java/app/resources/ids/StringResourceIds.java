/*
 * A fixed integer resource id set in a static initializer.
 */
package app.resources.ids;

public abstract class StringResourceIds
{

	public static final int stringId;

	static
	{
		stringId = 2132017450;
	}
}
