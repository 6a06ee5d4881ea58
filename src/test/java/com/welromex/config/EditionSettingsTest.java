/*
 * Checks how EnterpriseConfiguration stores feature properties under the shared feature prefix.
 * Accepted values read back as given, some in converted form, and rejected values raise
 * IllegalArgumentException while the previous value stays in place. The nested Resolver is a
 * do-nothing SchemaURIResolver, set both as an instance and by class name.
 */
package com.welromex.config;

import static org.junit.jupiter.api.Assertions.*;

import javax.xml.transform.Source;
import net.sf.saxon.Configuration;
import net.sf.saxon.lib.SchemaURIResolver;
import org.junit.jupiter.api.Test;

class EditionSettingsTest {
    private static final String F = "http://saxon.sf.net/feature/";

    /**
     * Public and static so it can be named by class in the schemaURIResolverClass setting as well
     * as passed as an object.
     */
    public static class Resolver implements SchemaURIResolver {
        public void setConfiguration(Configuration config) {
        }

        public Source[] resolve(String targetNamespace, String baseURI, String[] locations) {
            return new Source[0];
        }
    }

    @Test
    void J01_editionSettings() {
        EnterpriseConfiguration config = new EnterpriseConfiguration();
        assertEquals("EE", config.getEditionCode());
        config.setConfigurationProperty(F + "occurrenceLimits", "10,50");
        // The string "10,50" is parsed into the int array {10, 50}, and reading the property back
        // returns the original string form.
        assertArrayEquals(new int[]{10, 50}, config.getOccurrenceLimits());
        assertEquals("10,50", config.getConfigurationProperty(F + "occurrenceLimits"));
        // The streamability property already reads "off" before anything is set, and setting "off"
        // again is accepted without change.
        assertEquals("off", config.getConfigurationProperty(F + "streamability"));
        config.setConfigurationProperty(F + "streamability", "off");
        assertEquals("off", config.getConfigurationProperty(F + "streamability"));
        config.setConfigurationProperty(F + "resultDocumentThreads", "3");
        // The thread count goes in as the string "3" but comes back as the integer 3, so the
        // expected value here is an int.
        assertEquals(3, config.getConfigurationProperty(F + "resultDocumentThreads"));
        config.setConfigurationProperty(F + "debugByteCodeDir", "out/bc");
        assertEquals("out/bc", config.getConfigurationProperty(F + "debugByteCodeDir"));
        Resolver resolver = new Resolver();
        config.setConfigurationProperty(F + "schemaURIResolver", resolver);
        // The same resolver object comes back, as assertSame requires.
        assertSame(resolver, config.getConfigurationProperty(F + "schemaURIResolver"));
        config.setConfigurationProperty(F + "schemaURIResolverClass", Resolver.class.getName());
        assertEquals(Resolver.class.getName(), config.getConfigurationProperty(F + "schemaURIResolverClass"));
    }

    @Test
    void refusedSettingsLeaveTheOldValue() {
        EnterpriseConfiguration config = new EnterpriseConfiguration();
        // Each value is refused: "0,5" starts at zero, "5,5" has equal bounds, ",5" has no first
        // number and "10" has only one number.
        for (String bad : new String[]{"0,5", "5,5", ",5", "10"}) {
            assertThrows(IllegalArgumentException.class,
                    () -> config.setConfigurationProperty(F + "occurrenceLimits", bad), bad);
        }
        // After all four refusals the default "100,250" is still in force.
        assertEquals("100,250", config.getConfigurationProperty(F + "occurrenceLimits"));
        assertThrows(IllegalArgumentException.class,
                () -> config.setConfigurationProperty(F + "streamability", "Standard"));
        assertThrows(IllegalArgumentException.class,
                () -> config.setConfigurationProperty(F + "schemaURIResolver", "not a resolver"));
        // java.lang.String does not implement SchemaURIResolver, so the class-name form is refused
        // as well.
        assertThrows(IllegalArgumentException.class,
                () -> config.setConfigurationProperty(F + "schemaURIResolverClass", "java.lang.String"));
        // Neither refused resolver setting replaced the default StandardSchemaResolver.
        assertEquals("StandardSchemaResolver",
                config.getSchemaURIResolver().getClass().getSimpleName());
    }
}
