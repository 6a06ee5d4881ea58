// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import java.io.InputStream;
import java.net.URL;
import net.sf.saxon.Configuration;
import org.xml.sax.InputSource;

public class StandardEntityResolver {
    public static InputSource fetch(String resourceName, Configuration config) {
        ClassLoader loader = Configuration.class.getClassLoader();
        URL url = loader.getResource(resourceName);
        InputStream in = loader.getResourceAsStream(resourceName);
        if (in == null) {
            return null;
        }
        InputSource is = new InputSource(in);
        is.setSystemId(url.toString());
        return is;
    }
}
