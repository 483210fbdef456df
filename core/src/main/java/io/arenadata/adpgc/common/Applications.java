package io.arenadata.adpgc.common;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Service ids under which the applications are found through discovery.
 */
@Getter
@RequiredArgsConstructor
public enum Applications {
    AGENT("adpgc-agent"),
    ADBM("adbm");

    private final String applicationName;
}
