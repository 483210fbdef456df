/*
 * Declares, through MapStruct annotations, how session rows, API sessions and gRPC sessions
 * convert into one another, and supplies the default helper methods the implementation calls for
 * each field. Strings pass through emptyToNull, states and wait event types go through their
 * literal strings, and gRPC ints and timestamp strings become null when zero or blank.
 * getSortFields turns the API sort choice into jOOQ ORDER BY fields for the session table.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.core.api.model.Session;
import io.arenadata.adpgc.core.api.model.SessionSettings;
import io.arenadata.adpgc.core.api.model.SessionState;
import io.arenadata.adpgc.core.api.model.SessionWaitEventType;
import io.arenadata.adpgc.core.api.model.SessionsSortColumn;
import io.arenadata.adpgc.core.api.model.TableSortDirection;
import io.arenadata.adpgc.core.model.tables.records.SessionRecord;
import io.arenadata.adpgc.core.model.tables.records.SessionSettingsRecord;
import io.arenadata.adpgc.grpc.common.Common;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jooq.Field;
import org.jooq.SortField;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SessionMapper {

    /**
     * MapStruct's factory loads the SessionMapperImpl class by name, so callers without dependency
     * injection can use this shared instance.
     */
    SessionMapper INSTANCE = Mappers.getMapper(SessionMapper.class);

    /**
     * The collection interval used when no stored settings exist; see defaultSessionSettings.
     */
    int DEFAULT_COLLECTION_INTERVAL = 5;

    /**
     * The record's queryTimeMs column fills the API queryTime; other properties are matched by
     * name.
     */
    @Mapping(target = "queryTime", source = "queryTimeMs")
    Session toSession(SessionRecord record);

    @Mapping(target = "queryTime", source = "queryTimeMs")
    Session toSession(Common.Session session);

    @Mappings({
            // The dot target spreads all of the session's properties onto the record, while
            // clusterId matches the record's column by name; queryTime must be renamed explicitly.
            @Mapping(target = ".", source = "session"),
            @Mapping(target = "queryTimeMs", source = "session.queryTime"),
    })
    SessionRecord toSessionRecord(UUID clusterId, Session session);

    SessionSettings toSessionSettings(SessionSettingsRecord record);

    /**
     * Collection is off and the interval is DEFAULT_COLLECTION_INTERVAL; toSessionSettings starts
     * from this object before overwriting both values.
     */
    default SessionSettings defaultSessionSettings() {
        return new SessionSettings()
                .collectionEnabled(false)
                .collectionInterval(DEFAULT_COLLECTION_INTERVAL);
    }

    default SessionState toSessionState(io.arenadata.adpgc.core.model.enums.SessionState state) {
        if (state == null) {
            return null;
        }
        // The conversion goes through the database enum's literal, so the two enums must share a
        // literal string for each state.
        return SessionState.fromValue(state.getLiteral());
    }

    default SessionState toSessionState(String state) {
        // A blank string gives null. Any other string first becomes a database state, where an
        // unrecognised one turns into unknown, and is then converted to the API state.
        io.arenadata.adpgc.core.model.enums.SessionState dbState = toDbSessionState(state);
        return dbState == null ? null : toSessionState(dbState);
    }

    default io.arenadata.adpgc.core.model.enums.SessionState toDbSessionState(SessionState state) {
        // The API value is looked up as a database literal, and the lookup result is returned as
        // is, with no fallback to unknown as in the String overload.
        return state == null ? null : io.arenadata.adpgc.core.model.enums.SessionState.lookupLiteral(state.getValue());
    }

    // Blank input yields null; an unrecognised literal maps to the "unknown" state.
    default io.arenadata.adpgc.core.model.enums.SessionState toDbSessionState(String state) {
        if (StringUtils.isBlank(state)) {
            return null;
        }
        io.arenadata.adpgc.core.model.enums.SessionState dbState = io.arenadata.adpgc.core.model.enums.SessionState.lookupLiteral(state);
        return dbState == null ? io.arenadata.adpgc.core.model.enums.SessionState.unknown : dbState;
    }

    default SessionWaitEventType toSessionWaitEventType(io.arenadata.adpgc.core.model.enums.SessionWaitEventType waitEventType) {
        if (waitEventType == null) {
            return null;
        }
        // Uses the same literal-based conversion as for states.
        return SessionWaitEventType.fromValue(waitEventType.getLiteral());
    }

    default SessionWaitEventType toSessionWaitEventType(String waitEventType) {
        io.arenadata.adpgc.core.model.enums.SessionWaitEventType dbWaitEventType = toDbSessionWaitEventType(waitEventType);
        return dbWaitEventType == null ? null : toSessionWaitEventType(dbWaitEventType);
    }

    default io.arenadata.adpgc.core.model.enums.SessionWaitEventType toDbSessionWaitEventType(SessionWaitEventType waitEventType) {
        return waitEventType == null ? null : io.arenadata.adpgc.core.model.enums.SessionWaitEventType.lookupLiteral(waitEventType.getValue());
    }

    // Blank input yields null; an unrecognised literal maps to the "Unknown" wait event type.
    default io.arenadata.adpgc.core.model.enums.SessionWaitEventType toDbSessionWaitEventType(String waitEventType) {
        if (StringUtils.isBlank(waitEventType)) {
            return null;
        }
        io.arenadata.adpgc.core.model.enums.SessionWaitEventType dbWaitEventType = io.arenadata.adpgc.core.model.enums.SessionWaitEventType.lookupLiteral(waitEventType);
        return dbWaitEventType == null ? io.arenadata.adpgc.core.model.enums.SessionWaitEventType.Unknown : dbWaitEventType;
    }

    /**
     * Whitespace-only strings count as blank and become null too.
     */
    default String emptyToNull(String value) {
        return StringUtils.isBlank(value) ? null : value;
    }

    // Zero and negative values are treated as absent.
    default Integer nonPositiveIntToNull(int value) {
        // For example, a gRPC pid of 0 gives null and 4321 gives 4321.
        return value > 0 ? value : null;
    }

    default List<SortField<?>> getSortFields(TableSortDirection sortDirection, SessionsSortColumn sortColumn) {
        // With no column chosen, the newest backends come first (nulls last) and pid breaks ties;
        // the direction is ignored.
        if (sortColumn == null) {
            return List.of(
                    io.arenadata.adpgc.core.model.tables.Session.SESSION.BACKEND_START.desc().nullsLast(),
                    io.arenadata.adpgc.core.model.tables.Session.SESSION.PID.asc()
            );
        }
        // The switch expression has no default, so a new SessionsSortColumn constant must be added
        // here or the interface no longer compiles.
        Field<?> sortField = switch (sortColumn) {
            case PID -> io.arenadata.adpgc.core.model.tables.Session.SESSION.PID;
            case DATNAME -> io.arenadata.adpgc.core.model.tables.Session.SESSION.DATNAME;
            case USENAME -> io.arenadata.adpgc.core.model.tables.Session.SESSION.USENAME;
            case STATE -> io.arenadata.adpgc.core.model.tables.Session.SESSION.STATE;
            case CLIENTADDR -> io.arenadata.adpgc.core.model.tables.Session.SESSION.CLIENT_ADDR;
            case CLIENTPORT -> io.arenadata.adpgc.core.model.tables.Session.SESSION.CLIENT_PORT;
            case APPLICATIONNAME -> io.arenadata.adpgc.core.model.tables.Session.SESSION.APPLICATION_NAME;
            case BACKENDSTART -> io.arenadata.adpgc.core.model.tables.Session.SESSION.BACKEND_START;
            case QUERYSTART -> io.arenadata.adpgc.core.model.tables.Session.SESSION.QUERY_START;
            case QUERYTIME -> io.arenadata.adpgc.core.model.tables.Session.SESSION.QUERY_TIME_MS;
            case WAITEVENTTYPE -> io.arenadata.adpgc.core.model.tables.Session.SESSION.WAIT_EVENT_TYPE;
            case WAITEVENT -> io.arenadata.adpgc.core.model.tables.Session.SESSION.WAIT_EVENT;
        };
        // Only DESC sorts descending; ASC and a null direction both sort ascending. Nulls go last
        // either way, e.g. DESC on QUERYTIME orders by QUERY_TIME_MS descending with null times at
        // the end.
        SortField<?> order = TableSortDirection.DESC.equals(sortDirection) ? sortField.desc().nullsLast() : sortField.asc().nullsLast();
        // Sorting by pid needs no tie-breaker.
        if (SessionsSortColumn.PID.equals(sortColumn)) {
            return List.of(order);
        }
        // PID as a tie-breaker keeps the ordering stable
        return List.of(order, io.arenadata.adpgc.core.model.tables.Session.SESSION.PID.asc());
    }

    default OffsetDateTime toOffsetDateTime(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // Expects an ISO-8601 date-time with an offset; malformed text throws
        // DateTimeParseException instead of returning null.
        return OffsetDateTime.parse(value);
    }
}
