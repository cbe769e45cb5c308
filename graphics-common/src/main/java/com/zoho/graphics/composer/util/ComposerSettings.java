package com.zoho.graphics.composer.util;

import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.composer.ComposerStore;

public class ComposerSettings {

    /** @return a new instance of the product's ComposerStore, the class named by the setting ComposerStore */
    public static ComposerStore getComposerStore() throws Exception {
        // Creates a new instance on each call through the public no-argument constructor. A
        // missing setting or class throws.
        String className = ConfigurationUtil.getProperty("ComposerStore");
        return (ComposerStore) Class.forName(className).getConstructor().newInstance();
    }
}
