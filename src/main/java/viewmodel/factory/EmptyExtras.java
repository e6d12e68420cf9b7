/*
 * One shared instance of the extras, reached through INSTANCE.
 */
package viewmodel.factory;

public final class EmptyExtras extends CreationExtras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();
}
