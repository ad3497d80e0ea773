/*
 * Holds the static resource location and servlet context path from Spring properties, and derives
 * the logo file's path from the location.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import java.io.File;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class AdminConfig {
    @Value("${spring.resources.static-locations:#{null}}")
    private String resourcesStaticLocations;
    @Value("${server.servlet.context-path:#{''}}")
    private String serverContextPath;

    public String getLogoFilePath() {
        // Drops the first five characters, so "file:/srv/static" becomes "/srv/static", and the
        // logo name becomes "/srv/static/logo/active.png" with the platform separator.
        return resourcesStaticLocations.substring(5);
    }

    public String getLogoFileName() {
        return getLogoFilePath() + File.separator + "logo" + File.separator + "active.png";
    }
}
