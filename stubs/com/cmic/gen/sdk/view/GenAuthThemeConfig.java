/*
 * Stand-in for the CM carrier sign-in SDK: com.cmic.gen.sdk.view.GenAuthThemeConfig, the look of
 * its login page. The project only builds the default one.
 */
package com.cmic.gen.sdk.view;

public class GenAuthThemeConfig {
    private GenAuthThemeConfig() {
    }

    public static class Builder {
        public GenAuthThemeConfig build() {
            return new GenAuthThemeConfig();
        }
    }
}
