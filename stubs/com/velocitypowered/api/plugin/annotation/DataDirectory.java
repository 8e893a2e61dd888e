// Stand-in for the Velocity proxy API: marks the injected path of the plugin's data directory.
package com.velocitypowered.api.plugin.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataDirectory {
}
