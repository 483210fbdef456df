/*
 * Starts the core service as a Spring Boot application and binds every @ConfigurationProperties
 * class found by scanning this package and the packages below it.
 */
package io.arenadata.adpgc.core;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;

@SpringBootApplication
@ConfigurationPropertiesScan
public class CoreApplication {

    public static void main(String[] args) {
        SpringApplication.run(CoreApplication.class, args);
    }
}
