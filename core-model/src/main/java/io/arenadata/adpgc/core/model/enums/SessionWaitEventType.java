/*
 * Mirrors the database enum type session_wait_event_type with eleven wait-event categories, each
 * literal matching its constant name exactly.
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum SessionWaitEventType implements EnumType {

    // Constants keep the literals' mixed case, such as LWLock and IPC, so the Java name and the
    // stored text are identical.
    Unknown("Unknown"),

    Activity("Activity"),

    BufferPin("BufferPin"),

    Client("Client"),

    Extension("Extension"),

    InjectionPoint("InjectionPoint"),

    IO("IO"),

    IPC("IPC"),

    Lock("Lock"),

    LWLock("LWLock"),

    Timeout("Timeout");

    private final String literal;

    private SessionWaitEventType(String literal) {
        this.literal = literal;
    }

    @Override
    public Catalog getCatalog() {
        return getSchema().getCatalog();
    }

    @Override
    public Schema getSchema() {
        return Adpgc.ADPGC;
    }

    @Override
    public String getName() {
        return "session_wait_event_type";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Matches the stored text against each literal, so "BufferPin" returns BufferPin.
    public static SessionWaitEventType lookupLiteral(String literal) {
        return EnumType.lookupLiteral(SessionWaitEventType.class, literal);
    }
}
