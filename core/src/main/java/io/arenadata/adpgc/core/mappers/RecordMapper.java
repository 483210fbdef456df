/*
 * MapStruct mapper that turns a cluster registration request into a new cluster record; it is
 * reached through INSTANCE.
 */
package io.arenadata.adpgc.core.mappers;

import io.arenadata.adpgc.core.api.model.PostClusterRequest;
import io.arenadata.adpgc.core.model.tables.records.ClusterRecord;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface RecordMapper {

    RecordMapper INSTANCE = Mappers.getMapper(RecordMapper.class);

    ClusterRecord map(PostClusterRequest request);
}
