/*
 * Converts cluster data between the database layer and the API model: toCluster and
 * toClusterDetails read a ClusterRecord into API objects, and the map overloads turn API enums and
 * action kinds into their database or API counterparts. Each enum conversion is a switch over
 * same-named constants that returns null for null and throws IllegalArgumentException for any
 * constant it does not list. toClusterDetails repeats the field copying of toCluster and adds the
 * available and active actions. The class holds no fields.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.api.model.Cluster;
import io.arenadata.adpgc.core.api.model.ClusterAction;
import io.arenadata.adpgc.core.api.model.ClusterActionType;
import io.arenadata.adpgc.core.api.model.ClusterDetails;
import io.arenadata.adpgc.core.model.enums.ClusterStatus;
import io.arenadata.adpgc.core.model.enums.ClusterType;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClusterMapperImpl implements ClusterMapper {

    @Override
    public Cluster toCluster(ClusterRecord clusterRecord) {
        if ( clusterRecord == null ) {
            return null;
        }

        // A null record gives null. Otherwise each column below is copied one to one, and type and
        // status are converted from the database enums through clusterTypeToClusterType and
        // clusterStatusToClusterStatus.
        Cluster cluster = new Cluster();

        // The message is not read from a message column; it is derived from the record's
        // services-to-upgrade value through the matching map overload.
        cluster.setMessage( map( clusterRecord.getServicesToUpgrade() ) );
        cluster.setId( clusterRecord.getId() );
        cluster.setName( clusterRecord.getName() );
        cluster.setType( clusterTypeToClusterType( clusterRecord.getType() ) );
        cluster.setStatus( clusterStatusToClusterStatus( clusterRecord.getStatus() ) );
        cluster.setPgMinorVersion( clusterRecord.getPgMinorVersion() );
        cluster.setBundleVersion( clusterRecord.getBundleVersion() );
        cluster.setPatroniMinorVersion( clusterRecord.getPatroniMinorVersion() );
        cluster.setAdbmEnabled( clusterRecord.getAdbmEnabled() );

        return cluster;
    }

    @Override
    public ClusterType map(io.arenadata.adpgc.core.api.model.ClusterType clusterType) {
        if ( clusterType == null ) {
            return null;
        }

        ClusterType clusterType1;

        // The direction is API to database, e.g. API PG becomes database PG. A constant added to
        // the API enum but not listed here reaches default and throws IllegalArgumentException.
        switch ( clusterType ) {
            case EE: clusterType1 = ClusterType.EE;
                break;
            case EE_1C: clusterType1 = ClusterType.EE_1C;
                break;
            case ADPG_X: clusterType1 = ClusterType.ADPG_X;
                break;
            case PG: clusterType1 = ClusterType.PG;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + clusterType );
        }

        return clusterType1;
    }

    @Override
    public ClusterStatus map(io.arenadata.adpgc.core.api.model.ClusterStatus clusterStatus) {
        if ( clusterStatus == null ) {
            return null;
        }

        ClusterStatus clusterStatus1;

        // API status to database status; only UP, DOWN and PAUSED are mapped, and any other
        // constant throws.
        switch ( clusterStatus ) {
            case UP: clusterStatus1 = ClusterStatus.UP;
                break;
            case DOWN: clusterStatus1 = ClusterStatus.DOWN;
                break;
            case PAUSED: clusterStatus1 = ClusterStatus.PAUSED;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + clusterStatus );
        }

        return clusterStatus1;
    }

    @Override
    public ClusterDetails toClusterDetails(ClusterRecord clusterRecord, Map<ActionKind.Type, List<ActionKind>> availableActions, List<ClusterAction> activeActions) {
        // Returns null only when all three inputs are null. A null record with non-null actions
        // still yields details that carry only the actions.
        if ( clusterRecord == null && availableActions == null && activeActions == null ) {
            return null;
        }

        ClusterDetails clusterDetails = new ClusterDetails();

        // This is the same copying as in toCluster, so both must be kept in step when a column is
        // added.
        if ( clusterRecord != null ) {
            clusterDetails.setMessage( map( clusterRecord.getServicesToUpgrade() ) );
            clusterDetails.setId( clusterRecord.getId() );
            clusterDetails.setName( clusterRecord.getName() );
            clusterDetails.setType( clusterTypeToClusterType( clusterRecord.getType() ) );
            clusterDetails.setStatus( clusterStatusToClusterStatus( clusterRecord.getStatus() ) );
            clusterDetails.setPgMinorVersion( clusterRecord.getPgMinorVersion() );
            clusterDetails.setBundleVersion( clusterRecord.getBundleVersion() );
            clusterDetails.setPatroniMinorVersion( clusterRecord.getPatroniMinorVersion() );
            clusterDetails.setAdbmEnabled( clusterRecord.getAdbmEnabled() );
        }
        // Called whether or not availableActions is null; unlike activeActions, it is not guarded
        // here.
        clusterDetails.setAvailableActions( map( availableActions ) );
        List<ClusterAction> list = activeActions;
        if ( list != null ) {
            // A new ArrayList copies the caller's list, so later changes to activeActions do not
            // reach the details. When the list is null, the setter is skipped and the field keeps
            // its initial value.
            clusterDetails.setActiveActions( new ArrayList<ClusterAction>( list ) );
        }

        return clusterDetails;
    }

    @Override
    public ClusterActionType map(ActionKind.Type actionType) {
        if ( actionType == null ) {
            return null;
        }

        ClusterActionType clusterActionType;

        // Turns an action kind's type into the API action type; TOPOLOGY and ADBM are the only
        // accepted values.
        switch ( actionType ) {
            case TOPOLOGY: clusterActionType = ClusterActionType.TOPOLOGY;
                break;
            case ADBM: clusterActionType = ClusterActionType.ADBM;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + actionType );
        }

        return clusterActionType;
    }

    /**
     * Converts a database cluster type to the API type, the reverse of map(ClusterType); e.g.
     * database EE_1C becomes API EE_1C, and null stays null.
     */
    protected io.arenadata.adpgc.core.api.model.ClusterType clusterTypeToClusterType(ClusterType clusterType) {
        if ( clusterType == null ) {
            return null;
        }

        io.arenadata.adpgc.core.api.model.ClusterType clusterType1;

        switch ( clusterType ) {
            case EE: clusterType1 = io.arenadata.adpgc.core.api.model.ClusterType.EE;
                break;
            case EE_1C: clusterType1 = io.arenadata.adpgc.core.api.model.ClusterType.EE_1C;
                break;
            case ADPG_X: clusterType1 = io.arenadata.adpgc.core.api.model.ClusterType.ADPG_X;
                break;
            case PG: clusterType1 = io.arenadata.adpgc.core.api.model.ClusterType.PG;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + clusterType );
        }

        return clusterType1;
    }

    /**
     * Converts a database status to an API status, the reverse of map(ClusterStatus); both
     * toCluster and toClusterDetails use it.
     */
    protected io.arenadata.adpgc.core.api.model.ClusterStatus clusterStatusToClusterStatus(ClusterStatus clusterStatus) {
        if ( clusterStatus == null ) {
            return null;
        }

        io.arenadata.adpgc.core.api.model.ClusterStatus clusterStatus1;

        switch ( clusterStatus ) {
            case UP: clusterStatus1 = io.arenadata.adpgc.core.api.model.ClusterStatus.UP;
                break;
            case DOWN: clusterStatus1 = io.arenadata.adpgc.core.api.model.ClusterStatus.DOWN;
                break;
            case PAUSED: clusterStatus1 = io.arenadata.adpgc.core.api.model.ClusterStatus.PAUSED;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + clusterStatus );
        }

        return clusterStatus1;
    }
}
