// Stand-in for the crash-reporting SDK's config data: the text the SDK would show when asking the user.
package lib.sdk.core.services.common.config;

public class ConfigData {
    public String prompt;

    public ConfigData(String prompt) {
        this.prompt = prompt;
    }
}
