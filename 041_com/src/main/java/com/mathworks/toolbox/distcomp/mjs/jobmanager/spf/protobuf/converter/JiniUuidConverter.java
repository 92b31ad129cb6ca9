package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Common;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a Jini Uuid to a protobuf message of two longs. long1 holds the most significant bits and
 * long2 the least, in both directions.
 */
public final class JiniUuidConverter implements SymmetricProtoJavaConverter<Common.Uuid, Uuid> {

	// FYI - JavaDoc inherited from parent interface.
	@Override
	public Uuid fromProto(final Common.Uuid proto) {
		return convertFromProto(proto);
	}

	// FYI - JavaDoc inherited from parent interface.
	@Override
	@NotNull
	public Common.Uuid toProto(final Uuid o) {
		return convertToProto(o);
	}

	/**
	 * Convert a protobuf Uuid object into a jini.
	 */
	public static Uuid convertFromProto(Common.Uuid uuid) {
		// long1 must go in as the most significant half and long2 as the least. Swapping them
		// would silently produce a different Uuid.
		return UuidFactory.create(uuid.getLong1(), uuid.getLong2());
	}

	/**
	 * Convert a jini Uuid object into a protobuf.
	 */
	public static Common.Uuid convertToProto(Uuid uuid) {
		if (uuid == null) {
			// A protobuf field cannot hold null, so null becomes the default message. Reading that
			// back does not give null.
			return Common.Uuid.getDefaultInstance();
		} else {
			return Common.Uuid.newBuilder().setLong1(uuid.getMostSignificantBits()).setLong2(uuid.getLeastSignificantBits()).build();
		}
	}

	/**
	 * Keeps list order, so index i of the array matches element i of the list.
	 */
	public static Uuid[] convertFromProto(List<Common.Uuid> uuids) {
		return  uuids.stream().map(JiniUuidConverter::convertFromProto).toArray(Uuid[]::new);
	}

	/**
	 * Keeps array order. Null entries become default messages rather than being dropped, so the
	 * list is as long as the array.
	 */
	public static List<Common.Uuid> convertToProto(Uuid[] uuids) {
		return Arrays.stream(uuids).map(JiniUuidConverter::convertToProto).collect(Collectors.toList());
	}
}
