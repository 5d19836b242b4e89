/*
 * Groups platform client operations over three blocking gRPC stubs on one channel: command for
 * create, update, delete and secret rotation, query for lookups, and token for minting user
 * tokens. create and rotateSecret return a PlatformClientCreateResponse instead of the resource
 * itself, and this client has no apply method. Every call converts a StatusRuntimeException into a
 * GarvovanException. The stubs are the only state, so calls have no required order.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceDeleteInput;
import ai.garvovan.commons.apiresource.ApiResourceId;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.iam.platformclient.v1.ListPlatformClientsByOrgInput;
import ai.garvovan.iam.platformclient.v1.MintUserTokenRequest;
import ai.garvovan.iam.platformclient.v1.MintUserTokenResponse;
import ai.garvovan.iam.platformclient.v1.PlatformClient;
import ai.garvovan.iam.platformclient.v1.PlatformClientCommandControllerGrpc;
import ai.garvovan.iam.platformclient.v1.PlatformClientCreateResponse;
import ai.garvovan.iam.platformclient.v1.PlatformClientId;
import ai.garvovan.iam.platformclient.v1.PlatformClientQueryControllerGrpc;
import ai.garvovan.iam.platformclient.v1.PlatformClientTokenControllerGrpc;
import ai.garvovan.iam.platformclient.v1.PlatformClients;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Typed client for {@code PlatformClient}: command, query, and lifecycle operations.
 */
public final class PlatformClientClient {

    private final PlatformClientCommandControllerGrpc.PlatformClientCommandControllerBlockingStub command;
    private final PlatformClientQueryControllerGrpc.PlatformClientQueryControllerBlockingStub query;
    /**
     * A third stub, separate from command and query, used only by mintUserToken.
     */
    private final PlatformClientTokenControllerGrpc.PlatformClientTokenControllerBlockingStub token;

    /**
     * All three stubs are created at once from the same channel; no call is made until a method
     * runs.
     */
    PlatformClientClient(Channel channel) {
        this.command = PlatformClientCommandControllerGrpc.newBlockingStub(channel);
        this.query = PlatformClientQueryControllerGrpc.newBlockingStub(channel);
        this.token = PlatformClientTokenControllerGrpc.newBlockingStub(channel);
    }

    // --- Command ---

    public PlatformClientCreateResponse create(PlatformClientInput input) {
        try {
            // Returns the create response type rather than PlatformClient; other exceptions from
            // toProto, such as a failure to parse expiresAt, reach the caller unwrapped.
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public PlatformClient update(PlatformClientInput input) {
        try {
            // update returns the plain resource, not the create response.
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Lifecycle ---

    public PlatformClient delete(DeleteResourceInput input) {
        // Only StatusRuntimeException is converted through GarvovanException.wrap. A null version
        // message is skipped because protobuf setters reject null.
        try {
            // Resource id and force flag are always copied into the request.
            ApiResourceDeleteInput.Builder req = ApiResourceDeleteInput.newBuilder()
                    .setResourceId(input.getResourceId())
                    .setForce(input.isForce());
            if (input.getVersionMessage() != null) {
                req.setVersionMessage(input.getVersionMessage());
            }
            return command.delete(req.build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Command ---

    public PlatformClientCreateResponse rotateSecret(String id) {
        try {
            // Sends the id as a PlatformClientId, not the ApiResourceId used by get, and returns
            // the same response type as create.
            return command.rotateSecret(PlatformClientId.newBuilder()
                    .setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Query ---

    public PlatformClient get(String id) {
        try {
            // A null id makes the protobuf builder throw NullPointerException before any call is
            // made.
            return query.get(ApiResourceId.newBuilder()
                    .setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public PlatformClient getByReference(ResourceRef ref) {
        try {
            // The kind is forced to platform_client, overwriting whatever kind the reference
            // carried.
            return query.getByReference(ref.toProto().toBuilder()
                    .setKind(ApiResourceKind.platform_client)
                    .build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public PlatformClients listByOrg(ListPlatformClientsByOrgInput input) {
        try {
            // The request is passed through unchanged.
            return query.listByOrg(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    // --- Subresource ---

    public MintUserTokenResponse mintUserToken(MintUserTokenRequest input) {
        try {
            // Goes through the token stub, and the request is sent as given.
            return token.mintUserToken(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
