// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import javax.xml.transform.ErrorListener;
import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.lib.SchemaURIResolver;

public class PipelineConfiguration {
    private final Configuration config;
    private Controller controller;
    private int hostLanguage = 50;
    private final ParseOptions parseOptions = new ParseOptions();
    private SchemaURIResolver schemaURIResolver;
    private boolean useXsiSchemaLocation = true, recover;

    public PipelineConfiguration(Configuration config) { this.config = config; }

    public Configuration getConfiguration() { return config; }
    public Controller getController() { return controller; }
    public void setController(Controller controller) { this.controller = controller; }
    public int getHostLanguage() { return hostLanguage; }
    public void setHostLanguage(int language) { hostLanguage = language; }
    public ParseOptions getParseOptions() { return parseOptions; }
    /**
     * The listener is dropped, unlike in Saxon's PipelineConfiguration, which keeps it for the
     * pipeline.
     */
    public void setErrorListener(ErrorListener listener) { }
    public void setRecoverFromValidationErrors(boolean recover) { this.recover = recover; }
    public boolean isRecoverFromValidationErrors() { return recover; }
    public void setUseXsiSchemaLocation(boolean use) { useXsiSchemaLocation = use; }
    public boolean isUseXsiSchemaLocation() { return useXsiSchemaLocation; }
    public void setSchemaURIResolver(SchemaURIResolver resolver) { schemaURIResolver = resolver; }
    public SchemaURIResolver getSchemaURIResolver() { return schemaURIResolver; }
    /**
     * Nothing is stored, unlike in Saxon, which keeps named components for getComponent.
     */
    public void setComponent(String name, Object value) { }
}
