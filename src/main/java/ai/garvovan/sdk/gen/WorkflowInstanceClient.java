/*
 * Maps each workflow instance operation onto one call of one of two blocking stubs built over the
 * same channel. Writes (apply, create, update, delete) go to the command controller, and reads
 * (get, getByReference) go to the query controller. Each request proto is built inside the
 * method's try block, just before the call. Every method returns the server's WorkflowInstance
 * reply without changing it.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.agentic.workflowinstance.v1.WorkflowInstance;
import ai.garvovan.agentic.workflowinstance.v1.WorkflowInstanceCommandControllerGrpc;
import ai.garvovan.agentic.workflowinstance.v1.WorkflowInstanceId;
import ai.garvovan.agentic.workflowinstance.v1.WorkflowInstanceQueryControllerGrpc;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

/**
 * Blocking gRPC wrapper for workflow instances. Each method waits for the reply. Only
 * StatusRuntimeException is turned into GarvovanException. Anything else, such as a
 * NullPointerException while building the request, passes through unchanged.
 */
public final class WorkflowInstanceClient {

    /**
     * Both stubs use the channel passed to the constructor, and nothing in this class shuts that
     * channel down.
     */
    private final WorkflowInstanceCommandControllerGrpc.WorkflowInstanceCommandControllerBlockingStub command;
    private final WorkflowInstanceQueryControllerGrpc.WorkflowInstanceQueryControllerBlockingStub query;

    WorkflowInstanceClient(Channel channel) {
        this.command = WorkflowInstanceCommandControllerGrpc.newBlockingStub(channel);
        this.query = WorkflowInstanceQueryControllerGrpc.newBlockingStub(channel);
    }

    /**
     * apply, create and update differ only in which command RPC receives the same converted input.
     * How each one treats an instance that already exists is left to the server.
     */
    public WorkflowInstance apply(WorkflowInstanceInput input) {
        try {
            return command.apply(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public WorkflowInstance create(WorkflowInstanceInput input) {
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public WorkflowInstance update(WorkflowInstanceInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /**
     * The id goes into the value field of WorkflowInstanceId unchanged. A null id makes the
     * protobuf setter throw NullPointerException before any request is sent, and get behaves the
     * same way.
     */
    public WorkflowInstance delete(String id) {
        try {
            return command.delete(WorkflowInstanceId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public WorkflowInstance get(String id) {
        try {
            return query.get(WorkflowInstanceId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    public WorkflowInstance getByReference(ResourceRef ref) {
        try {
            // The kind is forced to workflow_instance because ResourceRef has no kind. Any kind
            // already on the converted reference is replaced.
            return query.getByReference(
                ref.toProto().toBuilder().setKind(ApiResourceKind.workflow_instance).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

}
