/*
 * Converts a set of permission strings to and from a protobuf holder that stores each string as a
 * UTF-8 byte array; the untyped overrides cast their argument, throwing on any other type, and
 * delegate to the typed methods.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

internal class RemotePermissionsConverter: ProtobufConverter {

    fun toProto(remotePermissions: RemotePermissions): RemotePermissionsProto =
        RemotePermissionsProto().apply {
            permissions = remotePermissions.permissions.map { it.toByteArray() }.toTypedArray()
        }

    override fun fromModel(model: Any): Any =
        toProto(model as RemotePermissions)

    override fun toModel(model: Any): Any =
        fromProto(model as RemotePermissionsProto)

    /**
     * A null proto array becomes an empty set, and repeated entries collapse into one.
     */
    fun fromProto(remotePermissionsProto: RemotePermissionsProto): RemotePermissions =
        RemotePermissions(remotePermissionsProto.permissions?.map { String(it) }?.toSet() ?: emptySet())
}
