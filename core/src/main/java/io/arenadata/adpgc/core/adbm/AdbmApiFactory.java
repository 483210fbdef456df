/*
 * Builds ADBM REST API clients on demand. Each getter looks up an ADBM instance through service
 * discovery and builds a fresh ApiClient aimed at it, so nothing is cached between calls. The
 * Optional getters return empty when ADBM is not registered, while the others throw
 * IllegalArgumentException with ADBM_NOT_AVAILABLE_ERROR, leaving callers to pick whether absence
 * is an error.
 */
package io.arenadata.adpgc.core.adbm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import io.arenadata.adpgc.adbm.api.ActionsApi;
import io.arenadata.adpgc.adbm.api.BackupConfigApi;
import io.arenadata.adpgc.adbm.api.BackupStorageApi;
import io.arenadata.adpgc.adbm.api.BackupsApi;
import io.arenadata.adpgc.adbm.api.ClusterApi;
import io.arenadata.adpgc.adbm.api.ControlPanelApi;
import io.arenadata.adpgc.adbm.api.RestoresApi;
import io.arenadata.adpgc.adbm.api.ScheduleApi;
import io.arenadata.adpgc.adbm.client.ApiClient;
import io.arenadata.adpgc.common.Applications;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class AdbmApiFactory {
    /**
     * Message carried by the exception from every throwing getter, so callers can recognise it.
     */
    public final static String ADBM_NOT_AVAILABLE_ERROR = "ADBM is not available";

    private final DiscoveryClient discoveryClient;
    private final AdbmConfigProperties properties;
    private final ObjectMapper objectMapper;

    public Optional<ClusterApi> getClusterApi() {
        return getApiClient().map(ClusterApi::new);
    }

    public Optional<ControlPanelApi> getControlPanelApiOpt() {
        return getApiClient().map(ControlPanelApi::new);
    }

    public ControlPanelApi getControlPanelApi() {
        // Throwing counterpart of getControlPanelApiOpt for callers that cannot proceed without
        // ADBM.
        return getApiClient().map(ControlPanelApi::new).orElseThrow(this::getNotAvailableException);
    }

    public Optional<ActionsApi> getActionsApi() {
        return getApiClient().map(ActionsApi::new);
    }

    public ScheduleApi getScheduleApi() {
        return getApiClient().map(ScheduleApi::new).orElseThrow(this::getNotAvailableException);
    }

    public BackupStorageApi getBackupStorageApi() {
        return getApiClient().map(BackupStorageApi::new).orElseThrow(this::getNotAvailableException);
    }

    public BackupConfigApi getBackupConfigApi() {
        return getApiClient().map(BackupConfigApi::new).orElseThrow(this::getNotAvailableException);
    }

    public BackupsApi getBackupApi() {
        return getApiClient().map(BackupsApi::new).orElseThrow(this::getNotAvailableException);
    }

    public RestoresApi getRestoresApi() {
        return getApiClient().map(RestoresApi::new).orElseThrow(this::getNotAvailableException);
    }

    private Optional<ApiClient> getApiClient() {
        // Takes the first instance in the order discovery returns them, with no balancing across
        // several instances.
        Optional<ServiceInstance> adbmOptional = discoveryClient.getInstances(Applications.ADBM.getApplicationName()).stream().findFirst();
        if (adbmOptional.isEmpty()) {
            log.error("Could not find ADBM service");
            return Optional.empty();
        }

        ServiceInstance adbm = adbmOptional.get();
        log.debug("ADBM service found: {}:{}", adbm.getHost(), adbm.getPort());
        // The only message converter is JSON with the injected primary ObjectMapper, so request
        // and response bodies use the same date and JsonNullable handling as the rest of the
        // application.
        ApiClient client = new ApiClient(new RestTemplateBuilder()
                .messageConverters(new MappingJackson2HttpMessageConverter(objectMapper))
                .build());
        client.setBasePath("http://%s:%s".formatted(adbm.getHost(), adbm.getPort()));

        // Basic credentials are set only when a username is configured. A null password then
        // becomes "", so a username with no password still sends credentials.
        if (!Strings.isNullOrEmpty(properties.getUsername())) {
            client.setUsername(properties.getUsername());
            client.setPassword(Strings.nullToEmpty(properties.getPassword()));
        }

        return Optional.of(client);
    }

    /**
     * Created lazily by orElseThrow, so no exception object is built when ADBM is found.
     */
    private IllegalArgumentException getNotAvailableException() {
        return new IllegalArgumentException(ADBM_NOT_AVAILABLE_ERROR);
    }
}
