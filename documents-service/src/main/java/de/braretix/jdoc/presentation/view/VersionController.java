/*
 * Answers GET and HEAD requests on the version URL with the application version as plain text and
 * status 200. The version is read from the injected environment on every request.
 */
package de.braretix.jdoc.presentation.view;

import static de.braretix.jdoc.rest.JustDocumentsRESTConstants.URL_VERSION;

import de.braretix.jdoc.configuration.JustDocumentsEnvironment;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller for getting the application's version
 */
@Controller
@ParametersAreNonnullByDefault
public class VersionController {

    /**
     * Set once by constructor injection; the only source of the version string.
     */
    private final JustDocumentsEnvironment _env;

    @Autowired
    public VersionController(final JustDocumentsEnvironment env) {
        _env = env;
    }

    /**
     * Returns the application's version with status ok (200)
     * 
     * @return the application's version
     */
    @Nonnull
    @ResponseBody
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = URL_VERSION, method = { RequestMethod.GET,
            RequestMethod.HEAD }, produces = "text/plain")
    public String getApplicationVersion() {
        // The value is fetched from the environment on each call; nothing here caches it.
        return _env.getVersion();
    }

}
