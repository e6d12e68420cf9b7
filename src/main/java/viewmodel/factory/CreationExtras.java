/*
 * Holds extra creation values in a LinkedHashMap, which keeps insertion order.
 */
package viewmodel.factory;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {
    public final Map map = new LinkedHashMap();
}
