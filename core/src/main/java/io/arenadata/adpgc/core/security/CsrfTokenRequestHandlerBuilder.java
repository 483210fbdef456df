package io.arenadata.adpgc.core.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRequestAttributeHandler;
import org.springframework.security.web.csrf.CsrfTokenRequestHandler;

@UtilityClass
public class CsrfTokenRequestHandlerBuilder {

    /**
     * The deferred token is loaded on every request, so the token repository writes the CSRF
     * cookie on the first response and the single-page client can echo it in a header. The token
     * is read from the header or parameter as sent.
     */
    public static CsrfTokenRequestHandler withLoadTokenOnEveryRequest() {
        CsrfTokenRequestAttributeHandler delegate = new CsrfTokenRequestAttributeHandler();
        return new CsrfTokenRequestHandler() {
            @Override
            public void handle(HttpServletRequest request, HttpServletResponse response, Supplier<CsrfToken> csrfToken) {
                delegate.handle(request, response, csrfToken);
                csrfToken.get();
            }

            @Override
            public String resolveCsrfTokenValue(HttpServletRequest request, CsrfToken csrfToken) {
                return delegate.resolveCsrfTokenValue(request, csrfToken);
            }
        };
    }
}
