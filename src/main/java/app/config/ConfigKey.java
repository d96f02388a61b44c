/*
 * Names the settings read from the reflection configuration, each with its properties-file key.
 */
package app.config;

public enum ConfigKey {
    REFLECTION_PROVIDER("provider.class");

    private final String key;

    private ConfigKey(String key) {
        this.key = key;
    }

    public String getPropertyKey() {
        return this.key;
    }
}
