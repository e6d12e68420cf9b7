package function.base;

import lambdas.FunctionBase;

/**
 * A two-argument function that takes and returns untyped objects.
 */
public interface BinaryFunction extends FunctionBase {
    Object apply(Object first, Object second);
}
