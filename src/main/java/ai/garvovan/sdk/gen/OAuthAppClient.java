/*
 * Wraps two blocking gRPC stubs, one for commands and one for queries, both built on the caller's
 * channel, behind plain methods that take SDK inputs and return protobuf OAuthApp messages. Writes
 * turn an OAuthAppInput into a full OAuthApp message through toProto, while reads build an id or
 * reference message first. Each call converts a StatusRuntimeException into a GarvovanException.
 * The two stubs are the only state, so calls have no required order.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceDeleteInput;
import ai.garvovan.commons.apiresource.ApiResourceId;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.iam.oauthapp.v1.ListOAuthAppsByOrgInput;
import ai.garvovan.iam.oauthapp.v1.OAuthApp;
import ai.garvovan.iam.oauthapp.v1.OAuthAppCommandControllerGrpc;
import ai.garvovan.iam.oauthapp.v1.OAuthAppQueryControllerGrpc;
import ai.garvovan.iam.oauthapp.v1.OAuthApps;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Typed client for {@code OAuthApp}: command, query, and lifecycle operations.
 */
public final class OAuthAppClient {

    /**
     * Serves apply, create, update and delete, while the query stub serves get, getByReference and
     * listByOrg.
     */
    private final OAuthAppCommandControllerGrpc.OAuthAppCommandControllerBlockingStub command;
    private final OAuthAppQueryControllerGrpc.OAuthAppQueryControllerBlockingStub query;

    /**
     * Package-private, so instances are made by code in this package; both stubs share the given
     * channel, and no call is issued until a method runs.
     */
    OAuthAppClient(Channel channel) {
        this.command = OAuthAppCommandControllerGrpc.newBlockingStub(channel);
        this.query = OAuthAppQueryControllerGrpc.newBlockingStub(channel);
    }

    // --- Lifecycle ---

    public OAuthApp apply(OAuthAppInput input) {
        // Only StatusRuntimeException is converted through GarvovanException.wrap. Any other
        // exception, such as one raised while building the request, reaches the caller unchanged.
        // Every method below follows the same pattern.
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Command ---

    public OAuthApp create(OAuthAppInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public OAuthApp update(OAuthAppInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Lifecycle ---

    public OAuthApp delete(DeleteResourceInput input) {
        try {
            // Resource id and force flag are always copied; a null resource id makes the protobuf
            // builder throw NullPointerException, which is not wrapped.
            ApiResourceDeleteInput.Builder req = ApiResourceDeleteInput.newBuilder()
                    .setResourceId(input.getResourceId())
                    .setForce(input.isForce());
            // A null version message is left unset instead of passed on, since protobuf setters
            // reject null.
            if (input.getVersionMessage() != null) {
                req.setVersionMessage(input.getVersionMessage());
            }
            return command.delete(req.build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Query ---

    public OAuthApp get(String id) {
        try {
            // Wraps the bare id string in an ApiResourceId; a null id throws NullPointerException
            // before any call is made.
            return query.get(ApiResourceId.newBuilder()
                    .setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public OAuthApp getByReference(ResourceRef ref) {
        try {
            // The kind is overwritten with oauth_app whatever the reference carried, so a
            // ResourceRef built for another kind still looks up an OAuth app.
            return query.getByReference(ref.toProto().toBuilder()
                    .setKind(ApiResourceKind.oauth_app)
                    .build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public OAuthApps listByOrg(ListOAuthAppsByOrgInput input) {
        try {
            // The request message is sent as given, with no conversion.
            return query.listByOrg(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
