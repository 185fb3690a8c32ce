/*
 * Declares a single lookup that turns a string id into a Result.
 */
package app.library;

import app.effects.params.Result;

public interface SourceResolver {
    Result resolve(String id);
}
