/*
 * Fixed integer resource ids assigned in a static initializer, not compile-time constants.
 */
package app.resources.ids;

public abstract class DimenResourceIds
{

	public static final int firstId;
	public static final int secondId;

	static
	{
		secondId = 2131099696;
		firstId = 2131099695;
	}
}
