/*
 * A fixed integer view id assigned in a static initializer.
 */
package app.resources.refs;

public abstract class IdResourceIds
{

	public static final int viewId;

	static
	{
		viewId = 2131362219;
	}
}
