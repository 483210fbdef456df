package io.arenadata.adpgc.core.utils;

import lombok.experimental.UtilityClass;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@UtilityClass
public class RestUtil {

    /**
     * @return the name of the user of the current request, or null outside an authenticated request
     */
    public static String getAuthenticationName() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication == null ? null : authentication.getName();
    }
}
