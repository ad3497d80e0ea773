/*
 * Adds Spring MVC static resource mappings taken from the extension service. Each map key is a URL
 * pattern, and its value is the resource location served for it.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.torritro.ishare.eip.admin.service.sys.extend.AdminExtendService;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class StaticResourceConfig implements WebMvcConfigurer {
    @Autowired
    private AdminExtendService adminExtendService;

    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        final Map<String, String> resourceHandlerRegistryMap = adminExtendService.getResourceHandlerRegistryMap();
        // A null map registers no extra handlers.
        if (resourceHandlerRegistryMap == null) {
            return;
        }
        final Set<Map.Entry<String, String>> entrySet = resourceHandlerRegistryMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            registry.addResourceHandler(entry.getKey())
                    .addResourceLocations(entry.getValue());
        }
    }
}
