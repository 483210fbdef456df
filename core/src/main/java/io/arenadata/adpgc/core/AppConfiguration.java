/*
 * Defines the application's security, web routing, locale and JSON beans. Authentication runs
 * through a manager built from every AuthenticationProvider bean. The filter chain takes the 401
 * entry point, the session-backed context repository and the cookie CSRF repository defined here
 * and wires them together. Paths that are neither API nor static are routed to the single-page
 * app's index.html. Locale is resolved per session, and the primary ObjectMapper writes dates as
 * ISO strings.
 */
package io.arenadata.adpgc.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.arenadata.adpgc.core.security.CsrfTokenRequestHandlerBuilder;

import java.time.Clock;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.IteratorUtils;
import org.openapitools.jackson.nullable.JsonNullableModule;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.function.RequestPredicate;
import org.springframework.web.servlet.function.RouterFunction;
import org.springframework.web.servlet.function.ServerResponse;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

import static com.fasterxml.jackson.databind.SerializationFeature.WRITE_DATES_AS_TIMESTAMPS;
import static org.springframework.security.web.csrf.CsrfFilter.DEFAULT_CSRF_MATCHER;
import static org.springframework.security.web.util.matcher.AntPathRequestMatcher.antMatcher;
import static org.springframework.web.servlet.function.RequestPredicates.path;
import static org.springframework.web.servlet.function.RouterFunctions.route;

@Slf4j
@EnableCaching
@Configuration
public class AppConfiguration {
    /**
     * Used as the resolver default and as the fallback when none of the request's locales is in
     * AVAILABLE_LOCALES; plain English has no country, so "en-GB" does not match it.
     */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    public static final Set<Locale> AVAILABLE_LOCALES = Set.of(Locale.ENGLISH, Locale.US);

    @Bean
    public Clock systemClock() {
        // Beans that inject Clock read instants in UTC rather than in the host's zone.
        return Clock.systemUTC();
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // Stored hashes carry an algorithm prefix such as {bcrypt}, so hashes made with different
        // encoders can still be checked, while new passwords are encoded with the default bcrypt.
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }

    @Bean
    public AuthenticationManager authenticationManager(
            HttpSecurity http,
            Collection<AuthenticationProvider> authenticationProviders
    ) throws Exception {
        // Uses the HttpSecurity shared builder, registers each provider bean in collection order,
        // and clears the parent, so a failure from every provider ends authentication with no
        // delegation to a parent manager.
        AuthenticationManagerBuilder auth = http.getSharedObject(AuthenticationManagerBuilder.class);
        authenticationProviders.forEach(auth::authenticationProvider);
        auth.parentAuthenticationManager(null);
        return auth.build();
    }

    @Bean
    public HttpSessionSecurityContextRepository securityContextRepository() {
        // Keeps the SecurityContext in the HTTP session, so an authenticated user stays logged in
        // across requests; the filter chain below loads it from here.
        return new HttpSessionSecurityContextRepository();
    }

    @Bean
    public AuthenticationEntryPoint basicAuthenticationEntryPoint() {
        // Answers with a bare 401 and the "Unauthorized" reason phrase, without adding a
        // WWW-Authenticate challenge header.
        return (request, response, authException) ->
                response.sendError(HttpStatus.UNAUTHORIZED.value(), HttpStatus.UNAUTHORIZED.getReasonPhrase());
    }

    @Bean
    public CsrfTokenRepository csrfTokenRepository() {
        // The CSRF cookie is readable by JavaScript, so client code can copy the token into a
        // request header.
        return CookieCsrfTokenRepository.withHttpOnlyFalse();
    }

    @Bean
    public SecurityFilterChain filterChain(
            HttpSecurity http,
            AuthenticationEntryPoint basicAuthenticationEntryPoint,
            HttpSessionSecurityContextRepository securityContextRepository,
            CsrfTokenRepository csrfTokenRepository
    ) throws Exception {
        return http
                .csrf(csrf -> csrf
                        // CSRF protection applies only to requests carrying a session cookie
                        .requireCsrfProtectionMatcher(request -> DEFAULT_CSRF_MATCHER.matches(request) && request.isRequestedSessionIdFromCookie())
                        .csrfTokenRequestHandler(CsrfTokenRequestHandlerBuilder.withLoadTokenOnEveryRequest())
                        .csrfTokenRepository(csrfTokenRepository)
                )
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED))
                .securityContext(context -> context.securityContextRepository(securityContextRepository))
                .authorizeHttpRequests(auth -> auth
                        .requestMatchers(
                                        "/adpgc/api/v1/currentUser",
                                        "/adpgc/api/v1/login",
                                        "/adpgc/api/v1/logout"
                                ).permitAll()
                                .requestMatchers(antMatcher("/adpgc/api/**"))
                                .authenticated()
                                .anyRequest().permitAll()
                )
                .httpBasic(basic -> basic.authenticationEntryPoint(basicAuthenticationEntryPoint))
                .logout(logout -> logout.logoutUrl("/logout"))
                .build();
    }

    @Bean
    public RouterFunction<ServerResponse> spaRouter() {
        // Any path outside the excluded API, asset, error and docs paths gets index.html. For
        // example, /clusters/5 returns index.html, while /assets/app.js falls through to normal
        // static handling.
        ClassPathResource index = new ClassPathResource("static/index.html");
        RequestPredicate spaPredicate = path("/adpgc/api/**")
                .or(path("/assets/**"))
                .or(path("/favicon.ico"))
                .or(path("/error"))
                .or(path("/swagger-ui/**"))
                .or(path("/v3/api-docs/**"))
                .or(path("/v3/api-docs.yaml"))
                .negate();
        return route().resource(spaPredicate, index).build();
    }

    @Bean
    public LocaleResolver localeResolver() {
        SessionLocaleResolver sessionLocaleResolver = new SessionLocaleResolver();
        sessionLocaleResolver.setDefaultLocale(DEFAULT_LOCALE);
        // Runs only when the session holds no locale yet. It walks the request locales in
        // Accept-Language preference order and returns the first supported one. For example, "fr,
        // en-US" skips fr and returns Locale.US, while "de" logs the list and returns English.
        sessionLocaleResolver.setDefaultLocaleFunction(request -> {
            List<Locale> locales = IteratorUtils.toList(request.getLocales().asIterator());
            for (Locale locale : locales) {
                if (AVAILABLE_LOCALES.contains(locale)) {
                    return locale;
                }
            }
            log.debug("Unsupported locales requested: {}. Default locale used.", locales);
            return DEFAULT_LOCALE;
        });
        return sessionLocaleResolver;
    }

    @Bean
    public JsonNullableModule jsonNullableModule() {
        return new JsonNullableModule();
    }

    @Bean
    @Primary
    public ObjectMapper objectMapper() {
        // Being @Primary, this mapper is the one injected by type, for example into
        // AdbmApiFactory. JavaTimeModule with timestamps disabled writes java.time values as
        // ISO-8601 strings, and a separate JsonNullableModule instance is registered here instead
        // of the bean above.
        return Jackson2ObjectMapperBuilder.json()
                .modules(new JavaTimeModule(), new JsonNullableModule())
                .featuresToDisable(WRITE_DATES_AS_TIMESTAMPS)
                .build();
    }
}
