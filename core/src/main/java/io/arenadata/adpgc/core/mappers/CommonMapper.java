package io.arenadata.adpgc.core.mappers;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.mapstruct.Mapper;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;
import org.openapitools.jackson.nullable.JsonNullable;

@Mapper
public interface CommonMapper {

    CommonMapper INSTANCE = Mappers.getMapper(CommonMapper.class);

    /**
     * Stored times are local times of the UTC clock.
     */
    default OffsetDateTime map(LocalDateTime value) {
        return value == null ? null : value.atOffset(ZoneOffset.UTC);
    }

    /**
     * An absent value and an explicit null both give null.
     */
    @Named("fromJsonNullableToValueOrNull")
    default <T> T mapFromJsonNullable(JsonNullable<T> value) {
        return value == null || !value.isPresent() ? null : value.get();
    }
}
