/*
 * Wraps the model Class that an initializer is for.
 */
package viewmodel.factory;

public final class ModelInitializer {
    public final Class modelClass;

    public ModelInitializer(Class modelClass) {
        this.modelClass = modelClass;
    }
}
