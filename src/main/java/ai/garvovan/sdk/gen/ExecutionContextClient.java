/*
 * Thin client for execution contexts. One command stub and one query stub share the channel, and
 * each method turns its input into a request proto, makes one call and returns the reply.
 * Resources are written through apply, create and delete, and read by id, by reference or by
 * execution id. The class holds no state beyond the two stubs.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.executioncontext.v1.ExecutionContext;
import ai.garvovan.agentic.executioncontext.v1.ExecutionContextCommandControllerGrpc;
import ai.garvovan.agentic.executioncontext.v1.ExecutionContextExecutionIdInput;
import ai.garvovan.agentic.executioncontext.v1.ExecutionContextId;
import ai.garvovan.agentic.executioncontext.v1.ExecutionContextQueryControllerGrpc;
import ai.garvovan.commons.apiresource.ApiResourceDeleteInput;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking wrapper over the execution-context services. It offers no update call. gRPC status
 * failures are rethrown as GarvovanException.
 */
public final class ExecutionContextClient {

    private final ExecutionContextCommandControllerGrpc.ExecutionContextCommandControllerBlockingStub command;
    private final ExecutionContextQueryControllerGrpc.ExecutionContextQueryControllerBlockingStub query;

    ExecutionContextClient(final Channel channel) {
        this.command = ExecutionContextCommandControllerGrpc.newBlockingStub(channel);
        this.query = ExecutionContextQueryControllerGrpc.newBlockingStub(channel);
    }

    public ExecutionContext apply(final ExecutionContextInput input) {
        try {
            // apply and create both send the message from ExecutionContextInput.toProto and differ
            // only in the RPC.
            return command.apply(input.toProto());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ExecutionContext create(final ExecutionContextInput input) {
        try {
            return command.create(input.toProto());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * The request is built as in EnvironmentClient.delete. Force is always sent, and the version
     * message only when non-null, because protobuf setters reject null.
     */
    public ExecutionContext delete(final DeleteResourceInput input) {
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

    public ExecutionContext get(final String id) {
        try {
            // The id is wrapped in ExecutionContextId, not the shared ApiResourceId that
            // EnvironmentClient uses.
            return query.get(ExecutionContextId.newBuilder().setValue(id).build());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ExecutionContext getByReference(final ResourceRef ref) {
        try {
            // Kind is forced to execution_context, replacing whatever kind the reference carried.
            return query.getByReference(
                ref.toProto().toBuilder().setKind(ApiResourceKind.execution_context).build());
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public ExecutionContext getByExecutionId(final ExecutionContextExecutionIdInput input) {
        try {
            // The lookup request is passed through unchanged; no conversion happens here.
            return query.getByExecutionId(input);
        } catch (final StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }
}
