package function.base;

import kotlin.Function;

/**
 * Declares no methods of its own and only ties implementers to FunctionBase.
 */
public interface FunctionMarker extends Function {
}
