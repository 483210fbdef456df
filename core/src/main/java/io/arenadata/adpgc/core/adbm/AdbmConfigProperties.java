package io.arenadata.adpgc.core.adbm;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("adpgc.core.adbm")
public class AdbmConfigProperties {
    /**
     * Whether clusters are registered in the backup manager and its endpoints are served.
     */
    private boolean enabled;
    /**
     * Basic credentials for the backup manager; none are sent when the username is empty.
     */
    private String username;
    private String password;
}
