package viewmodel.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.SavedStateHandlesVM;

import org.junit.Test;

public class InitializerFactoryTest {
    @Test
    public void createsOnlyListedModelsThroughExtras() {
        InitializerFactory factory = new InitializerFactory(new ModelInitializer(SavedStateHandlesVM.class));
        MutableExtras given = new MutableExtras(0);
        given.map.put("clave", "valor");
        MutableExtras extras = new MutableExtras(given);
        assertEquals(given.map, extras.map);
        assertTrue(factory.create(SavedStateHandlesVM.class, extras) instanceof SavedStateHandlesVM);
        assertEquals("No initializer set for given class java.lang.String",
                assertThrows(IllegalArgumentException.class, () -> factory.create(String.class, extras)).getMessage());
        assertThrows(UnsupportedOperationException.class, () -> factory.create(SavedStateHandlesVM.class));
    }
}
