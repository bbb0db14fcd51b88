/*
 * Fixes GrantType as the enum type for the inherited EnumNameDeserializer and adds no logic of its
 * own.
 */
package com.calnelor.client.deserializer;

import io.geewit.core.jackson.databind.deserializer.EnumNameDeserializer;
import io.geewit.oltu.oauth2.common.message.types.GrantType;

public class GrantTypeDeserializer extends EnumNameDeserializer<GrantType> {
}
