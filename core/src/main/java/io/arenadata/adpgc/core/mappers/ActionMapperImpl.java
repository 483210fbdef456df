/*
 * Implements ActionMapper with field-by-field copies and enum switches, delegating time conversion
 * to the shared CommonMapper instance. toDto copies a record into a ClusterAction and then runs
 * the interface's two after-mapping hooks in a fixed order. toActionDetails builds the details
 * view with the parent id and the JSON request and result as text, but with no progress. Each enum
 * translation returns null for null input, matches constants by name, and throws
 * IllegalArgumentException for a constant its switch does not list.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.common.ActionKind;
import io.arenadata.adpgc.core.api.model.ClusterAction;
import io.arenadata.adpgc.core.api.model.ClusterActionDetails;
import io.arenadata.adpgc.core.api.model.ClusterActionStatus;
import io.arenadata.adpgc.core.api.model.ClusterActionType;
import io.arenadata.adpgc.core.model.enums.ActionStatus;
import io.arenadata.adpgc.core.model.enums.ActionType;
import io.arenadata.adpgc.core.model.tables.records.ActionRecord;

public class ActionMapperImpl implements ActionMapper {

    /**
     * Start and update times are converted through this shared instance rather than a new mapper.
     */
    private final CommonMapper commonMapper = CommonMapper.INSTANCE;

    @Override
    public ClusterAction toDto(ActionRecord actionRecord) {
        // A null record maps to null instead of an empty DTO.
        if ( actionRecord == null ) {
            return null;
        }

        ClusterAction clusterAction = new ClusterAction();

        // Progress must be set before setHostProgress runs, because that hook attaches host data
        // to this progress object and returns early when it is null.
        clusterAction.setProgress( mapProgress( actionRecord.getProgress() ) );
        clusterAction.setId( actionRecord.getId() );
        clusterAction.setName( actionRecord.getName() );
        clusterAction.setType( actionTypeToClusterActionType( actionRecord.getType() ) );
        clusterAction.setStatus( actionStatusToClusterActionStatus( actionRecord.getStatus() ) );
        clusterAction.setUsername( actionRecord.getUsername() );
        clusterAction.setHostname( actionRecord.getHostname() );
        clusterAction.setStartTime( commonMapper.map( actionRecord.getStartTime() ) );
        clusterAction.setUpdateTime( commonMapper.map( actionRecord.getUpdateTime() ) );

        // The hooks run last so they see the fully populated DTO; setTopologyNodeName throws if
        // the record name is not an ActionKind constant.
        setHostProgress( clusterAction, actionRecord );
        setTopologyNodeName( clusterAction, actionRecord );

        return clusterAction;
    }

    @Override
    public ActionType map(ClusterActionType value) {
        if ( value == null ) {
            return null;
        }

        ActionType actionType;

        // Example: ClusterActionType.ADBM becomes ActionType.ADBM; the default branch fires only
        // for a constant missing from this switch.
        switch ( value ) {
            case TOPOLOGY: actionType = ActionType.TOPOLOGY;
            break;
            case ADBM: actionType = ActionType.ADBM;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + value );
        }

        return actionType;
    }

    @Override
    public ActionStatus map(ClusterActionStatus value) {
        if ( value == null ) {
            return null;
        }

        ActionStatus actionStatus;

        // Each API status maps to the internal status of the same name, e.g. FAILED to FAILED.
        switch ( value ) {
            case RUNNING: actionStatus = ActionStatus.RUNNING;
            break;
            case DONE: actionStatus = ActionStatus.DONE;
            break;
            case FAILED: actionStatus = ActionStatus.FAILED;
            break;
            case INITIATED: actionStatus = ActionStatus.INITIATED;
            break;
            case UNKNOWN: actionStatus = ActionStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + value );
        }

        return actionStatus;
    }

    @Override
    public ActionType map(ActionKind.Type actionType) {
        if ( actionType == null ) {
            return null;
        }

        ActionType actionType1;

        // Turns the type nested in ActionKind into the stored action type, by constant name.
        switch ( actionType ) {
            case TOPOLOGY: actionType1 = ActionType.TOPOLOGY;
            break;
            case ADBM: actionType1 = ActionType.ADBM;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + actionType );
        }

        return actionType1;
    }

    @Override
    public ClusterActionDetails toActionDetails(ActionRecord actionRecord) {
        if ( actionRecord == null ) {
            return null;
        }

        // childActions stays unset, following the ignore rule on the interface method; progress
        // and topology node name are not copied into the details either.
        ClusterActionDetails clusterActionDetails = new ClusterActionDetails();

        clusterActionDetails.setId( actionRecord.getId() );
        clusterActionDetails.setParentId( actionRecord.getParentId() );
        clusterActionDetails.setName( actionRecord.getName() );
        clusterActionDetails.setType( actionTypeToClusterActionType( actionRecord.getType() ) );
        clusterActionDetails.setStatus( actionStatusToClusterActionStatus( actionRecord.getStatus() ) );
        clusterActionDetails.setUsername( actionRecord.getUsername() );
        clusterActionDetails.setHostname( actionRecord.getHostname() );
        clusterActionDetails.setStartTime( commonMapper.map( actionRecord.getStartTime() ) );
        clusterActionDetails.setUpdateTime( commonMapper.map( actionRecord.getUpdateTime() ) );
        // The request and result JSONB columns become their JSON text, or null when the column is
        // null.
        clusterActionDetails.setRequest( map( actionRecord.getRequest() ) );
        clusterActionDetails.setResult( map( actionRecord.getResult() ) );

        return clusterActionDetails;
    }

    @Override
    public ActionStatus toActionStatus(ClusterActionStatus actionStatus) {
        if ( actionStatus == null ) {
            return null;
        }

        ActionStatus actionStatus1;

        // Gives the same results as map(ClusterActionStatus) for every constant.
        switch ( actionStatus ) {
            case RUNNING: actionStatus1 = ActionStatus.RUNNING;
            break;
            case DONE: actionStatus1 = ActionStatus.DONE;
            break;
            case FAILED: actionStatus1 = ActionStatus.FAILED;
            break;
            case INITIATED: actionStatus1 = ActionStatus.INITIATED;
            break;
            case UNKNOWN: actionStatus1 = ActionStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + actionStatus );
        }

        return actionStatus1;
    }

    /**
     * Translates the stored action type back to the API type used by both DTOs.
     */
    protected ClusterActionType actionTypeToClusterActionType(ActionType actionType) {
        if ( actionType == null ) {
            return null;
        }

        ClusterActionType clusterActionType;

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
     * Reverse of map(ClusterActionStatus): each stored status maps to the API status of the same
     * name.
     */
    protected ClusterActionStatus actionStatusToClusterActionStatus(ActionStatus actionStatus) {
        if ( actionStatus == null ) {
            return null;
        }

        ClusterActionStatus clusterActionStatus;

        switch ( actionStatus ) {
            case RUNNING: clusterActionStatus = ClusterActionStatus.RUNNING;
            break;
            case DONE: clusterActionStatus = ClusterActionStatus.DONE;
            break;
            case FAILED: clusterActionStatus = ClusterActionStatus.FAILED;
            break;
            case INITIATED: clusterActionStatus = ClusterActionStatus.INITIATED;
            break;
            case UNKNOWN: clusterActionStatus = ClusterActionStatus.UNKNOWN;
            break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + actionStatus );
        }

        return clusterActionStatus;
    }
}
