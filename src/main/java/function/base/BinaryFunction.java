/*
 * Two-argument function contract over Object values, typed as kotlin.Function.
 */
package function.base;

import kotlin.Function;

public interface BinaryFunction extends Function {
    Object apply(Object first, Object second);
}
