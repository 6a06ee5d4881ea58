// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import java.util.HashMap;
import java.util.Map;
import javax.xml.transform.ErrorListener;
import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.lib.SchemaURIResolver;

public class PipelineConfiguration {
    private final Configuration config;
    private Controller controller;
    private ErrorListener errorListener;
    private int hostLanguage = 50;
    private boolean recoverFromValidationErrors;
    private boolean useXsiSchemaLocation;
    private SchemaURIResolver schemaURIResolver;
    private final ParseOptions parseOptions = new ParseOptions();
    private final Map<String, Object> components = new HashMap<>();

    public PipelineConfiguration(Configuration config) {
        this.config = config;
        errorListener = config.getErrorListener();
        useXsiSchemaLocation = config.getBooleanProperty("http://saxon.sf.net/feature/useXsiSchemaLocation");
    }

    public Configuration getConfiguration() { return config; }
    public Controller getController() { return controller; }
    public void setController(Controller controller) { this.controller = controller; }
    public ErrorListener getErrorListener() { return errorListener; }
    public void setErrorListener(ErrorListener listener) { errorListener = listener; }
    public int getHostLanguage() { return hostLanguage; }
    public void setHostLanguage(int language) { hostLanguage = language; }
    public boolean isRecoverFromValidationErrors() { return recoverFromValidationErrors; }
    public void setRecoverFromValidationErrors(boolean recover) { recoverFromValidationErrors = recover; }
    public boolean isUseXsiSchemaLocation() { return useXsiSchemaLocation; }
    public void setUseXsiSchemaLocation(boolean use) { useXsiSchemaLocation = use; }
    public SchemaURIResolver getSchemaURIResolver() { return schemaURIResolver; }
    public void setSchemaURIResolver(SchemaURIResolver resolver) { schemaURIResolver = resolver; }
    public ParseOptions getParseOptions() { return parseOptions; }
    public Object getComponent(String name) { return components.get(name); }
    public void setComponent(String name, Object value) { components.put(name, value); }
}
