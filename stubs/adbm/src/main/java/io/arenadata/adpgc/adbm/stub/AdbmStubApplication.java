/*
 * Stand-in for the backup manager (an outside server that commands backup agents on the database hosts). It
 * serves, in memory, the backup-manager API that the cluster-control service's client is generated from.
 */
package io.arenadata.adpgc.adbm.stub;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpHeaders;
import org.springframework.web.filter.OncePerRequestFilter;

@SpringBootApplication
public class AdbmStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(AdbmStubApplication.class, args);
    }

    /**
     * HTTP Basic: with adbm-stub.username empty every caller is accepted, otherwise only that user and password.
     */
    @Bean
    OncePerRequestFilter basicAuthentication(@Value("${adbm-stub.username:}") String username,
                                             @Value("${adbm-stub.password:}") String password) {
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        return new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws ServletException, IOException {
                if (username.isEmpty() || expected.equals(request.getHeader(HttpHeaders.AUTHORIZATION))) {
                    chain.doFilter(request, response);
                    return;
                }
                response.setHeader(HttpHeaders.WWW_AUTHENTICATE, "Basic realm=\"adbm\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        };
    }
}
