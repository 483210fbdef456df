/*
 * Serves the per-cluster session endpoints: listing sessions, reading and changing
 * session-collection settings, and cancelling or terminating a single session. Every endpoint
 * first has ClustersService check that the cluster exists, then delegates to SessionsService.
 * Listing is refused with FunctionalityDisabledException when the cluster's settings have
 * collection turned off, which ErrorHandler turns into a 418. The constructor registers three
 * nested converters so that string query parameters bind to the API enums through their fromValue
 * methods.
 */
package io.arenadata.adpgc.core.rest;

import io.arenadata.adpgc.core.api.SessionsApi;
import io.arenadata.adpgc.core.api.model.GetClusterSessionsGetSessionsFilterParameter;
import io.arenadata.adpgc.core.api.model.Session;
import io.arenadata.adpgc.core.api.model.SessionSettings;
import io.arenadata.adpgc.core.api.model.SessionState;
import io.arenadata.adpgc.core.api.model.SessionWaitEventType;
import io.arenadata.adpgc.core.api.model.SessionsSortColumn;
import io.arenadata.adpgc.core.api.model.TableSortDirection;
import io.arenadata.adpgc.core.exception.FunctionalityDisabledException;
import io.arenadata.adpgc.core.service.ClustersService;
import io.arenadata.adpgc.core.service.SessionsService;

import java.util.List;
import java.util.UUID;

import org.springdoc.core.annotations.ParameterObject;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class SessionsController implements SessionsApi {
    private final SessionsService sessionsService;
    private final ClustersService clustersService;

    public SessionsController(SessionsService sessionsService,
                              ClustersService clustersService,
                              FormatterRegistry registry) {
        this.sessionsService = sessionsService;
        this.clustersService = clustersService;
        // Registering the converters in the constructor adds them to the shared registry, so the
        // enum conversion applies to every controller using these types, not just this one.
        registry.addConverter(new StringToSessionsSortColumnConverter());
        registry.addConverter(new StringToSessionStateConverter());
        registry.addConverter(new StringToSessionWaitEventTypeConverter());
    }

    @Override
    public ResponseEntity<List<Session>> getClusterSessions(UUID clusterId,
                                                            Integer limit,
                                                            Integer offset,
                                                            TableSortDirection sortDirection,
                                                            SessionsSortColumn sortColumn,
                                                            @ParameterObject GetClusterSessionsGetSessionsFilterParameter filter) {
        // The existence check comes before the settings lookup, so an unknown cluster never
        // reaches SessionsService.
        clustersService.validateClusterExists(clusterId);
        SessionSettings sessionsSettings = sessionsService.getClusterSessionsSettings(clusterId);
        // The settings are re-read on every list request, so turning collection off through the
        // patch endpoint takes effect on the next call.
        if (!sessionsSettings.getCollectionEnabled()) {
            throw new FunctionalityDisabledException("Session collection is disabled for the cluster [%s]".formatted(clusterId));
        }

        // Paging, sorting and filter values are passed through unchanged. Any defaults or limits
        // are applied by the service.
        List<Session> sessions = sessionsService.getClusterSessions(clusterId, limit, offset, sortDirection, sortColumn, filter);

        return new ResponseEntity<>(sessions, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<SessionSettings> getClusterSessionsSettings(UUID clusterId) {
        clustersService.validateClusterExists(clusterId);

        SessionSettings response = sessionsService.getClusterSessionsSettings(clusterId);

        return new ResponseEntity<>(response, HttpStatus.OK);
    }

    @Override
    public ResponseEntity<Void> patchClusterSessionsSettings(UUID clusterId, SessionSettings request) {
        clustersService.validateClusterExists(clusterId);

        // Only the enabled flag and the interval are taken from the request body, so any other
        // fields of SessionSettings are ignored here.
        sessionsService.patchClusterSessionsSettings(clusterId, request.getCollectionEnabled(), request.getCollectionInterval());

        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    @Override
    public ResponseEntity<Void> postClusterSessionCancel(UUID clusterId, Integer sessionId) {
        // Both session actions reply 204 with no body. The session id is not checked here, only
        // the cluster.
        clustersService.validateClusterExists(clusterId);

        sessionsService.cancelClusterSession(clusterId, sessionId);

        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    @Override
    public ResponseEntity<Void> postClusterSessionTerminate(UUID clusterId, Integer sessionId) {
        clustersService.validateClusterExists(clusterId);

        sessionsService.terminateClusterSession(clusterId, sessionId);

        return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    /**
     * The request value is converted through fromValue, so it must match the API's wire value
     * rather than the Java constant name. A failure here reaches ErrorHandler as a type-mismatch
     * error with status 400.
     */
    public static class StringToSessionsSortColumnConverter implements Converter<String, SessionsSortColumn> {
        @Override
        public SessionsSortColumn convert(String source) {
            return SessionsSortColumn.fromValue(source);
        }
    }

    public static class StringToSessionStateConverter implements Converter<String, SessionState> {
        @Override
        public SessionState convert(String source) {
            return SessionState.fromValue(source);
        }
    }

    public static class StringToSessionWaitEventTypeConverter implements Converter<String, SessionWaitEventType> {
        @Override
        public SessionWaitEventType convert(String source) {
            return SessionWaitEventType.fromValue(source);
        }
    }
}
