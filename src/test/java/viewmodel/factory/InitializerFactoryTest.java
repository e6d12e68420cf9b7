package viewmodel.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.O_2;

import org.junit.Test;

public class InitializerFactoryTest {
    @Test
    public void createsOnlyListedModelsThroughExtras() {
        InitializerFactory factory = new InitializerFactory(new ModelInitializer(O_2.class));
        MutableExtras given = new MutableExtras(0);
        given.map.put("clave", "valor");
        MutableExtras extras = new MutableExtras(given);
        assertEquals(given.map, extras.map);
        assertTrue(factory.b(O_2.class, extras) instanceof O_2);
        assertEquals("No initializer set for given class java.lang.String",
                assertThrows(IllegalArgumentException.class, () -> factory.b(String.class, extras)).getMessage());
        assertThrows(UnsupportedOperationException.class, () -> factory.a(O_2.class));
    }
}
