/*
 * Builds a new ClusterRecord from a cluster creation request, copying the request's fields one to
 * one and converting the API cluster type to the database enum.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.core.api.model.PostClusterRequest;
import io.arenadata.adpgc.core.model.enums.ClusterType;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

public class RecordMapperImpl implements RecordMapper {

    @Override
    public ClusterRecord map(PostClusterRequest postClusterRequest) {
        if ( postClusterRequest == null ) {
            return null;
        }

        // Only the fields below are copied; status and services-to-upgrade are not set here and
        // stay unset on the new record.
        ClusterRecord clusterRecord = new ClusterRecord();

        clusterRecord.setId( postClusterRequest.getId() );
        clusterRecord.setName( postClusterRequest.getName() );
        clusterRecord.setType( clusterTypeToClusterType( postClusterRequest.getType() ) );
        clusterRecord.setPgMinorVersion( postClusterRequest.getPgMinorVersion() );
        clusterRecord.setBundleVersion( postClusterRequest.getBundleVersion() );
        clusterRecord.setPatroniMinorVersion( postClusterRequest.getPatroniMinorVersion() );
        clusterRecord.setAdbmEnabled( postClusterRequest.getAdbmEnabled() );

        return clusterRecord;
    }

    protected ClusterType clusterTypeToClusterType(io.arenadata.adpgc.core.api.model.ClusterType clusterType) {
        if ( clusterType == null ) {
            return null;
        }

        ClusterType clusterType1;

        // Same-named constants map across, e.g. API ADPG_X becomes database ADPG_X. An unlisted
        // constant throws IllegalArgumentException rather than storing a wrong type.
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
}
