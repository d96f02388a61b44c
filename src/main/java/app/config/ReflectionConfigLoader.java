/*
 * Chooses the ReflectionProvider to use from an optional properties file given as a URL. Without a
 * URL it returns the default pure Java provider. With a URL it reads the file, takes the provider
 * class name from it or falls back to the default's name, and creates that class through its
 * no-argument constructor.
 */
package app.config;

import errors.LinkException;
import net.vidageek.mirror.provider.ReflectionProvider;
import app.mirror.reflect.MirrorFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.vidageek.mirror.provider.java.DefaultMirrorReflectionProvider;

public final class ReflectionConfigLoader {

    private final URL url;

    public ReflectionConfigLoader(URL url) {
        this.url = url;
    }

    /**
     * Seeds each key with its default first, so a file lacking a key still yields a complete map;
     * a value that is present is trimmed, so " x.Provider " becomes "x.Provider".
     */
    private Map<ConfigKey, String> loadProperties(URL configFile) {
        Map<ConfigKey, String> source = new HashMap<ConfigKey, String>();
        source.put(ConfigKey.REFLECTION_PROVIDER, DefaultMirrorReflectionProvider.class.getName());
        try {
            Properties properties = new Properties();
            // Going through File means the URL must name a local file; the finally block closes
            // the stream even when load throws.
            FileInputStream in = new FileInputStream(new File(configFile.toURI()));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            for (ConfigKey key : ConfigKey.values()) {
                if (properties.containsKey(key.getPropertyKey())) {
                    source.put(key, properties.getProperty(key.getPropertyKey()).trim());
                }
            }
        } catch (IOException e) {
            // Read failures and a URL that is not a valid URI both surface as the same unchecked
            // LinkException, which carries the cause.
            throw new LinkException("could not ready file " + configFile, e);
        } catch (URISyntaxException e) {
            throw new LinkException("could not ready file " + configFile, e);
        }
        return source;
    }

    public ReflectionProvider createProvider() {
        if (this.url == null) {
            return new DefaultMirrorReflectionProvider();
        }
        // Reached only with a non-null URL, so a missing or unreadable file fails with
        // LinkException rather than falling back to the default provider.
        final Map<ConfigKey, String> props = loadProperties(this.url);
        // Resolves the configured class name through a factory backed by the pure Java provider.
        // The returned target is cast to ReflectionProvider, so a configured class that is not one fails
        // here with ClassCastException.
        return (ReflectionProvider) new MirrorFactory(new DefaultMirrorReflectionProvider())
                .typedByName(props.get(ConfigKey.REFLECTION_PROVIDER))
                .getRootMirrorOf()
                .constructor()
                .withoutArgs();
    }

}
