/*
 * Reads system-wide settings from the versioned settings table with jOOQ and exposes the action
 * timeout as an ISO-8601 string.
 */
package io.arenadata.adpgc.core.service;

import io.arenadata.adpgc.core.exception.ResourceNotFoundException;

import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.jooq.DSLContext;
import org.springframework.stereotype.Service;

import static io.arenadata.adpgc.core.model.tables.SystemSettings.SYSTEM_SETTINGS;

@Service
@RequiredArgsConstructor
public class SystemSettingsService {

    private final DSLContext dsl;

    /**
     * The settings are versioned; the row with the highest version is the current one.
     */
    public Settings getSettings() {
        // When there is no row at all, the call fails as not found instead of falling back to a
        // default; e.g. a 90-minute interval gives PT1H30M.
        return dsl.selectFrom(SYSTEM_SETTINGS)
                .orderBy(SYSTEM_SETTINGS.VERSION.desc())
                .limit(1)
                .fetchOptional()
                .map(record -> new Settings(record.getActionTimeout().toDuration().toString()))
                .orElseThrow(() -> new ResourceNotFoundException("System settings were not found"));
    }

    @Value
    public static class Settings {
        /**
         * ISO-8601 duration, e.g. PT30M.
         */
        String actionTimeout;
    }
}
