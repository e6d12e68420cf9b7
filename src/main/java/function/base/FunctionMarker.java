package function.base;

import kotlin.Function;

/**
 * Declares no methods of its own and only ties implementers to kotlin.Function.
 */
public interface FunctionMarker extends Function {
}
