/*
 * Spring Security login provider that looks up each username in the user table with jOOQ. It hands
 * the stored hash and role to DaoAuthenticationProvider, which checks the presented password with
 * the injected encoder.
 */
package io.arenadata.adpgc.core.security;

import org.jooq.DSLContext;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

import static io.arenadata.adpgc.core.model.tables.User.USER;

/**
 * Authenticates against the user table. Stored passwords are hashes of the PasswordEncoder bean;
 * the role becomes the authority ROLE_&lt;role&gt;.
 */
@Component
public class UserAuthenticationProvider extends DaoAuthenticationProvider {

    public UserAuthenticationProvider(DSLContext dsl, PasswordEncoder passwordEncoder) {
        // An unknown name raises UsernameNotFoundException, which the parent class by default
        // reports as bad credentials.
        super(username -> dsl.selectFrom(USER)
                .where(USER.USERNAME.eq(username))
                .fetchOptional()
                .map(user -> User.withUsername(user.getUsername())
                        .password(user.getPassword())
                        .roles(user.getRole().name())
                        .build())
                .orElseThrow(() -> new UsernameNotFoundException("User [%s] was not found".formatted(username))));
        // This must be the same encoder that hashed the stored passwords; otherwise no login
        // matches.
        setPasswordEncoder(passwordEncoder);
    }
}
