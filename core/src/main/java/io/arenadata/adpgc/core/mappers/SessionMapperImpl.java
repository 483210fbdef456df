/*
 * Implements SessionMapper field by field, relying on its default helpers: database rows and gRPC
 * sessions become API sessions, and API sessions become database rows tagged with a cluster id.
 * Each converter returns null only when all its inputs are null. Optional text fields pass through
 * emptyToNull in every direction, so blank strings are turned into null both when stored and when
 * returned.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.core.api.model.Session;
import io.arenadata.adpgc.core.api.model.SessionSettings;
import io.arenadata.adpgc.core.model.tables.records.SessionRecord;
import io.arenadata.adpgc.core.model.tables.records.SessionSettingsRecord;
import io.arenadata.adpgc.grpc.common.Common;

import java.util.UUID;

public class SessionMapperImpl implements SessionMapper {

    @Override
    public Session toSession(SessionRecord record) {
        if ( record == null ) {
            return null;
        }

        Session session = new Session();

        // Pid and port are already nullable on the record and are copied as is. The record's state
        // and wait event type are database enums, converted through their literals.
        session.setQueryTime( record.getQueryTimeMs() );
        session.setPid( record.getPid() );
        session.setDatname( emptyToNull( record.getDatname() ) );
        session.setUsename( emptyToNull( record.getUsename() ) );
        session.setState( toSessionState( record.getState() ) );
        session.setClientAddr( emptyToNull( record.getClientAddr() ) );
        session.setClientPort( record.getClientPort() );
        session.setApplicationName( emptyToNull( record.getApplicationName() ) );
        session.setBackendType( emptyToNull( record.getBackendType() ) );
        session.setBackendStart( record.getBackendStart() );
        session.setQueryStart( record.getQueryStart() );
        session.setWaitEventType( toSessionWaitEventType( record.getWaitEventType() ) );
        session.setWaitEvent( emptyToNull( record.getWaitEvent() ) );
        session.setQueryText( emptyToNull( record.getQueryText() ) );

        return session;
    }

    @Override
    public Session toSession(Common.Session session) {
        if ( session == null ) {
            return null;
        }

        Session session1 = new Session();

        // From gRPC, a zero or negative pid or port becomes null, and timestamps are parsed from
        // strings. State and wait event strings go through the String overloads, so an
        // unrecognised value is first turned into the database unknown constant.
        session1.setQueryTime( session.getQueryTimeMs() );
        session1.setPid( nonPositiveIntToNull( session.getPid() ) );
        session1.setDatname( emptyToNull( session.getDatname() ) );
        session1.setUsename( emptyToNull( session.getUsename() ) );
        session1.setState( toSessionState( session.getState() ) );
        session1.setClientAddr( emptyToNull( session.getClientAddr() ) );
        session1.setClientPort( nonPositiveIntToNull( session.getClientPort() ) );
        session1.setApplicationName( emptyToNull( session.getApplicationName() ) );
        session1.setBackendType( emptyToNull( session.getBackendType() ) );
        session1.setBackendStart( toOffsetDateTime( session.getBackendStart() ) );
        session1.setQueryStart( toOffsetDateTime( session.getQueryStart() ) );
        session1.setWaitEventType( toSessionWaitEventType( session.getWaitEventType() ) );
        session1.setWaitEvent( emptyToNull( session.getWaitEvent() ) );
        session1.setQueryText( emptyToNull( session.getQueryText() ) );

        return session1;
    }

    @Override
    public SessionRecord toSessionRecord(UUID clusterId, Session session) {
        // A record is built when either argument is present; with only clusterId, every session
        // column stays unset and just the cluster id is filled.
        if ( clusterId == null && session == null ) {
            return null;
        }

        SessionRecord sessionRecord = new SessionRecord();

        if ( session != null ) {
            sessionRecord.setQueryTimeMs( session.getQueryTime() );
            sessionRecord.setPid( session.getPid() );
            sessionRecord.setDatname( emptyToNull( session.getDatname() ) );
            sessionRecord.setUsename( emptyToNull( session.getUsename() ) );
            // API enums go back to database enums by literal lookup, the reverse of
            // toSession(SessionRecord).
            sessionRecord.setState( toDbSessionState( session.getState() ) );
            sessionRecord.setClientAddr( emptyToNull( session.getClientAddr() ) );
            sessionRecord.setClientPort( session.getClientPort() );
            sessionRecord.setApplicationName( emptyToNull( session.getApplicationName() ) );
            sessionRecord.setBackendType( emptyToNull( session.getBackendType() ) );
            sessionRecord.setBackendStart( session.getBackendStart() );
            sessionRecord.setQueryStart( session.getQueryStart() );
            sessionRecord.setWaitEventType( toDbSessionWaitEventType( session.getWaitEventType() ) );
            sessionRecord.setWaitEvent( emptyToNull( session.getWaitEvent() ) );
            sessionRecord.setQueryText( emptyToNull( session.getQueryText() ) );
        }
        // Set outside the session guard, so the record carries the given cluster id even when
        // session is null.
        sessionRecord.setClusterId( clusterId );

        return sessionRecord;
    }

    @Override
    public SessionSettings toSessionSettings(SessionSettingsRecord record) {
        if ( record == null ) {
            return null;
        }

        // The defaults only supply the starting object: collectionEnabled and collectionInterval
        // are both then overwritten with the record's values.
        SessionSettings sessionSettings = defaultSessionSettings();

        sessionSettings.setCollectionEnabled( record.getCollectionEnabled() );
        sessionSettings.setCollectionInterval( record.getCollectionInterval() );

        return sessionSettings;
    }
}
