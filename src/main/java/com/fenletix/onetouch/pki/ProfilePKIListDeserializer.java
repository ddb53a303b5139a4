/*
 * Jackson deserializer that reads a whole JSON object into a tree and builds a ProfilePKIList from
 * the elements of its "array" field. Each element is written back to JSON text and parsed on its
 * own by Profile.parseJson. A missing "array" field yields an empty list.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenletix.onetouch.profile.Profile;

import java.io.IOException;

class ProfilePKIListDeserializer extends JsonDeserializer<ProfilePKIList>
{
	@Override
	public ProfilePKIList deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
		ProfilePKIList profileList = new ProfilePKIList();
		ObjectCodec oc = jp.getCodec();
		JsonNode root = oc.readTree(jp);
		JsonNode arrayNode = root.get("array");
		if (arrayNode != null) {
			for (JsonNode profileNode : arrayNode) {
				profileList.array.add(Profile.parseJson(profileNode.toString().getBytes()));
			}
		}
		return profileList;
	}
}
