/*
 * Exposes an actuator write operation that calls resetStatus on every ResettableHealthIndicator
 * bean and returns the names of the beans it reset. The constructor collects those beans once,
 * keyed by bean name, so the operation only reaches indicators that existed in the context when
 * this endpoint was built.
 */
package de.braretix.jdoc.actuator;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.jdoc.services.monitoring.ResettableHealthIndicator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.boot.actuate.endpoint.annotation.Endpoint;
import org.springframework.boot.actuate.endpoint.annotation.WriteOperation;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
@Endpoint(id = "monitoringQueueReset")
@ParametersAreNonnullByDefault
public class HealthResetEndpoint {
    private final ImmutableMap<String, ResettableHealthIndicator> _healthIndicators;

    @SuppressFBWarnings(value = "CT_CONSTRUCTOR_THROW", justification = "false positive")
    public HealthResetEndpoint(ApplicationContext appContext) {
        // the health indicators are looked up by bean name via the application context
        String[] beanNamesForType = appContext.getBeanNamesForType(ResettableHealthIndicator.class);

        // ImmutableMap keeps the order of the names from getBeanNamesForType, and the reset list
        // later follows that same order.
        this._healthIndicators = Arrays.stream(beanNamesForType)
                .collect(ImmutableMap.toImmutableMap(
                        Functions.identity(),
                        name -> appContext.getBean(name, ResettableHealthIndicator.class))
                );
    }

    @Nonnull
    @WriteOperation
    public Map<String, Object> reset() {
        final HashMap<String, Object> resultMap = Maps.newHashMap();

        // The response is a single-entry map whose value is the list of reset bean names, or an
        // empty list when no indicators were found.
        resultMap.put("cleared monitoring queues",
                _healthIndicators.entrySet()
                        .stream()
                        .map(entry -> {
                            // Resetting happens as a side effect inside map, one indicator at a
                            // time; if one reset throws, the remaining indicators are not reset
                            // and the exception leaves the operation.
                            entry.getValue().resetStatus();
                            return entry.getKey();
                        })
                        .collect(Collectors.toList())
        );

        return resultMap;
    }
}
