/*
 * Exposes Workflow operations as blocking gRPC calls over one channel. apply, create, update and
 * delete go to the command stub, and get and getByReference go to the query stub. Each method
 * makes one call and rethrows StatusRuntimeException as GarvovanException via wrap; any other
 * exception, including one from input.toProto(), passes through.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.workflow.v1.Workflow;
import ai.garvovan.agentic.workflow.v1.WorkflowCommandControllerGrpc;
import ai.garvovan.agentic.workflow.v1.WorkflowId;
import ai.garvovan.agentic.workflow.v1.WorkflowQueryControllerGrpc;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Client for the Workflow service.
 *
 * <p>Wraps two gRpc stubs;
 * all methods translate {@link StatusRuntimeException}
 * to {@link GarvovanException}.
 */
public final class WorkflowClient {
    private final WorkflowCommandControllerGrpc.WorkflowCommandControllerBlockingStub command;
    private final WorkflowQueryControllerGrpc.WorkflowQueryControllerBlockingStub query;

    WorkflowClient(Channel channel) {
        this.command = WorkflowCommandControllerGrpc.newBlockingStub(channel);
        this.query = WorkflowQueryControllerGrpc.newBlockingStub(channel);
    }

    /** Apply a Workflow. */
    public Workflow apply(WorkflowInput input) {
        try {
            // The input is converted to its protobuf form inside the try, before the call; apply,
            // create and update differ only in which command RPC receives it.
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Create a new Workflow. */
    public Workflow create(WorkflowInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Update an existing Workflow. */
    public Workflow update(WorkflowInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Delete a Workflow. */
    public Workflow delete(String id) {
        try {
            // A null id makes the WorkflowId setter throw NullPointerException, which is not
            // converted.
            return command.delete(WorkflowId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Fetch a Workflow by id. */
    public Workflow get(String id) {
        try {
            return query.get(WorkflowId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Fetch a Workflow by reference. */
    public Workflow getByReference(ResourceRef ref) {
        try {
            // The reference's kind is forced to workflow, overriding whatever kind the caller's
            // ResourceRef carried.
            return query.getByReference(ref.toProto().toBuilder().setKind(ApiResourceKind.workflow).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
