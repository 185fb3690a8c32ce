/*
 * Every Conductor Controller built on this gets a Bundle, because a null or missing argument
 * becomes an empty one.
 */
package navigation;

import android.os.Bundle;

import com.bluelinelabs.conductor.Controller;

/** A Conductor screen handed non-null arguments. */
public abstract class BaseController extends Controller {
    protected BaseController() {
        this(null);
    }

    protected BaseController(Bundle args) {
        super(args != null ? args : new Bundle());
    }
}
