package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.iam.apikey.v1.ApiKey;
import ai.garvovan.iam.apikey.v1.ApiKeyCommandControllerGrpc;
import ai.garvovan.iam.apikey.v1.ApiKeyId;
import ai.garvovan.iam.apikey.v1.ApiKeyQueryControllerGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking gRPC wrapper for API keys. Each method waits for the reply. Only StatusRuntimeException
 * is turned into GarvovanException. Anything else, such as a NullPointerException while building
 * the request, passes through unchanged.
 */
public final class ApiKeyClient {

    private final ApiKeyCommandControllerGrpc.ApiKeyCommandControllerBlockingStub command;
    private final ApiKeyQueryControllerGrpc.ApiKeyQueryControllerBlockingStub query;

    /**
     * Both stubs use the caller's channel. This class never closes it.
     */
    ApiKeyClient(Channel channel) {
        this.command = ApiKeyCommandControllerGrpc.newBlockingStub(channel);
        this.query = ApiKeyQueryControllerGrpc.newBlockingStub(channel);
    }

    public ApiKey apply(ApiKeyInput input) {
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ApiKey create(ApiKeyInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ApiKey update(ApiKeyInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ApiKey delete(String id) {
        try {
            // A null id throws in the protobuf builder before any call is sent, and is not
            // wrapped.
            return command.delete(ApiKeyId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ApiKey get(String id) {
        try {
            return query.get(ApiKeyId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ApiKey getByReference(ResourceRef ref) {
        try {
            // The kind is forced to api_key because ResourceRef has no kind. Any kind already on
            // the converted reference is replaced.
            return query.getByReference(
                ref.toProto().toBuilder().setKind(ApiResourceKind.api_key).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
