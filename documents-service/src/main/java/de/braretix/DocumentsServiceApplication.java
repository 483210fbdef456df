/*
 * Boots the Spring Boot service, and @EnableAsync turns on Spring's handling of @Async methods in
 * its beans.
 */
package de.braretix;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Starts the document-conversion service.
 */
@SpringBootApplication
@EnableAsync
public class DocumentsServiceApplication {

    public static void main(final String[] args) {
        SpringApplication.run(DocumentsServiceApplication.class, args);
    }
}
