/*
 * Enables Swagger 2 documentation with the bootstrap UI and publishes one Docket bean. It uses the
 * extension service's Docket when one is provided, and otherwise a default group named basic. The
 * default documents only handler methods annotated with ApiOperation, on any path, and gives the
 * API a fixed title, version 1.0 and team contact.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.github.xiaoymin.swaggerbootstrapui.annotations.EnableSwaggerBootstrapUI;
import com.torritro.ishare.eip.admin.service.sys.extend.AdminExtendService;

import io.swagger.annotations.ApiOperation;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@EnableSwagger2
@EnableSwaggerBootstrapUI
@Configuration
public class SwaggerBootstrapConfig {
    @Bean
    public Docket createRestApi(AdminExtendService extendService) {
        // A non-null Docket from the extension replaces the default entirely rather than adding a
        // second group.
        if (extendService.getDocket() != null) {
            return extendService.getDocket();
        }
        return getDefault();
    }

    private Docket getDefault() {
        // Methods without ApiOperation are left out of the documentation even when their paths
        // match.
        return new Docket(DocumentationType.SWAGGER_2)
                .apiInfo(getApiInfo())
                .select()
                .apis(RequestHandlerSelectors.withMethodAnnotation(ApiOperation.class))
                .paths(PathSelectors.any())
                .build()
                .groupName("basic");
    }

    private ApiInfo getApiInfo() {
        return new ApiInfoBuilder()
                .title("基础开发框架")
                .termsOfServiceUrl("http://localhost/")
                .version("1.0")
                .contact(new Contact("EIP团队", "", ""))
                .description("基础开发框架接口文档")
                .build();
    }
}
