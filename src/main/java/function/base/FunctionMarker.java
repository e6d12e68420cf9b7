package function.base;

import lambdas.FunctionBase;

/**
 * Declares no methods of its own and only ties implementers to FunctionBase.
 */
public interface FunctionMarker extends FunctionBase {
}
