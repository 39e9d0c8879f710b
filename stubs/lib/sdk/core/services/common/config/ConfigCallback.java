// Stand-in for the crash-reporting SDK's config callback: a hook the SDK applies to a config value.
package lib.sdk.core.services.common.config;

public interface ConfigCallback {
    Object apply(ConfigData data);
}
