/*
 * Concrete CommonMapper; every method there is a default, so nothing is overridden.
 */
package io.arenadata.adpgc.core.mappers;

public class CommonMapperImpl implements CommonMapper {
}
