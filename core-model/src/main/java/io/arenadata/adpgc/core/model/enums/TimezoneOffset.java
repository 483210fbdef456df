/*
 * Mirrors the database enum type timezone_offset: 27 whole-hour offsets from UTC-12 to UTC+14,
 * each stored as text such as "UTC+3".
 */
package io.arenadata.adpgc.core.model.enums;

import io.arenadata.adpgc.core.model.Adpgc;

import org.jooq.Catalog;
import org.jooq.EnumType;
import org.jooq.Schema;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public enum TimezoneOffset implements EnumType {

    // Declared west to east, so ordinal and compareTo follow the offset: UTC_12 has ordinal 0,
    // UTC_2b0 has ordinal 12 and UTC_2b14 has ordinal 26.
    UTC_12("UTC-12"),

    UTC_11("UTC-11"),

    UTC_10("UTC-10"),

    UTC_9("UTC-9"),

    UTC_8("UTC-8"),

    UTC_7("UTC-7"),

    UTC_6("UTC-6"),

    UTC_5("UTC-5"),

    UTC_4("UTC-4"),

    UTC_3("UTC-3"),

    UTC_2("UTC-2"),

    UTC_1("UTC-1"),

    UTC_2b0("UTC+0"),

    UTC_2b1("UTC+1"),

    UTC_2b2("UTC+2"),

    UTC_2b3("UTC+3"),

    UTC_2b4("UTC+4"),

    UTC_2b5("UTC+5"),

    UTC_2b6("UTC+6"),

    UTC_2b7("UTC+7"),

    UTC_2b8("UTC+8"),

    UTC_2b9("UTC+9"),

    UTC_2b10("UTC+10"),

    UTC_2b11("UTC+11"),

    UTC_2b12("UTC+12"),

    UTC_2b13("UTC+13"),

    UTC_2b14("UTC+14");

    private final String literal;

    private TimezoneOffset(String literal) {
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
        return "timezone_offset";
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    // Zero exists only as "UTC+0"; lookupLiteral("UTC+3") returns UTC_2b3, and because constant
    // names differ from the literals, valueOf cannot parse stored text.
    public static TimezoneOffset lookupLiteral(String literal) {
        return EnumType.lookupLiteral(TimezoneOffset.class, literal);
    }
}
