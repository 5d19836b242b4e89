/*
 * Thin client for environments. The constructor binds one command stub and one query stub to a
 * shared channel. Each method converts its SDK input into a proto where needed, makes one call and
 * returns the server's message. Writes (apply, create, update, delete and the variable changes) go
 * through the command stub, and reads go through the query stub. No deadline is set in this class,
 * so each call waits as long as the channel allows.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.environment.v1.Environment;
import ai.garvovan.agentic.environment.v1.EnvironmentCommandControllerGrpc;
import ai.garvovan.agentic.environment.v1.EnvironmentList;
import ai.garvovan.agentic.environment.v1.EnvironmentQueryControllerGrpc;
import ai.garvovan.agentic.environment.v1.EnvironmentSecretValueInput;
import ai.garvovan.agentic.environment.v1.EnvironmentValue;
import ai.garvovan.agentic.environment.v1.ListEnvironmentsRequest;
import ai.garvovan.agentic.environment.v1.RemoveEnvironmentVariablesRequest;
import ai.garvovan.agentic.environment.v1.UpdateEnvironmentVariablesRequest;
import ai.garvovan.commons.apiresource.ApiResourceDeleteInput;
import ai.garvovan.commons.apiresource.ApiResourceId;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking wrapper over the environment command and query services. Every call waits for the reply
 * and rethrows gRPC status failures as GarvovanException. Other runtime errors, such as a null
 * input, pass through unwrapped.
 */
public final class EnvironmentClient {

    /**
     * Created once in the constructor and shared by every command method.
     */
    private final EnvironmentCommandControllerGrpc.EnvironmentCommandControllerBlockingStub command;
    private final EnvironmentQueryControllerGrpc.EnvironmentQueryControllerBlockingStub query;

    EnvironmentClient(final Channel channel) {
        this.command = EnvironmentCommandControllerGrpc.newBlockingStub(channel);
        this.query = EnvironmentQueryControllerGrpc.newBlockingStub(channel);
    }

    public Environment apply(final EnvironmentInput input) {
        try {
            // apply, create and update all send the same Environment message built by
            // EnvironmentInput.toProto. Only the RPC chosen differs.
            return command.apply(input.toProto());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Environment create(final EnvironmentInput input) {
        try {
            return command.create(input.toProto());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Environment update(final EnvironmentInput input) {
        try {
            return command.update(input.toProto());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * Builds the delete request from the SDK input. Force is always sent, even when false. The
     * version message is set only when non-null, because protobuf setters reject null.
     */
    public Environment delete(final DeleteResourceInput input) {
        try {
            final ApiResourceDeleteInput.Builder req =
                ApiResourceDeleteInput.newBuilder()
                    .setResourceId(input.getResourceId())
                    .setForce(input.isForce());
            if (input.getVersionMessage() != null) {
                req.setVersionMessage(input.getVersionMessage());
            }
            return command.delete(req.build());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * The request proto is forwarded unchanged. Unlike apply, no SDK input type is involved.
     */
    public Environment updateVariables(final UpdateEnvironmentVariablesRequest input) {
        try {
            return command.updateVariables(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Environment removeVariables(final RemoveEnvironmentVariablesRequest input) {
        try {
            return command.removeVariables(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Environment get(final String id) {
        try {
            // Wraps the raw id string in an ApiResourceId before calling the query service.
            return query.get(ApiResourceId.newBuilder().setValue(id).build());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public Environment getByReference(final ResourceRef ref) {
        try {
            // The reference's kind is overwritten with environment, so a caller need not set it,
            // and any other kind it carried is replaced.
            return query.getByReference(
                ref.toProto().toBuilder().setKind(ApiResourceKind.environment).build());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public EnvironmentValue getSecretValue(final EnvironmentSecretValueInput input) {
        try {
            return query.getSecretValue(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * The list request is forwarded as given, so fields the caller left unset go out at their
     * proto defaults.
     */
    public EnvironmentList list(final ListEnvironmentsRequest input) {
        try {
            return query.list(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }
}
