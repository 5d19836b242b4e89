package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.workflowexecution.v1.CancelWorkflowExecutionInput;
import ai.garvovan.agentic.workflowexecution.v1.ListWorkflowExecutionsByWorkflowRequest;
import ai.garvovan.agentic.workflowexecution.v1.ListWorkflowExecutionsRequest;
import ai.garvovan.agentic.workflowexecution.v1.PauseWorkflowExecutionInput;
import ai.garvovan.agentic.workflowexecution.v1.RecoverWorkflowExecutionInput;
import ai.garvovan.agentic.workflowexecution.v1.ResumeWorkflowExecutionInput;
import ai.garvovan.agentic.workflowexecution.v1.SendSignalInput;
import ai.garvovan.agentic.workflowexecution.v1.SubmitWorkflowApprovalInput;
import ai.garvovan.agentic.workflowexecution.v1.SubscribeWorkflowExecutionRequest;
import ai.garvovan.agentic.workflowexecution.v1.TerminateWorkflowExecutionInput;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecution;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionCommandControllerGrpc;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionId;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionList;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionQueryControllerGrpc;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionUpdateStatusInput;
import ai.garvovan.commons.apiresource.ApiResourceId;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

import java.util.Iterator;

/**
 * Client for the WorkflowExecution service.
 *
 * <p>Wraps two gRpc stubs;
 * all methods translate {@link StatusRuntimeException}
 * to {@link GarvovanException}.
 */
public final class WorkflowExecutionClient {
    private final WorkflowExecutionCommandControllerGrpc.WorkflowExecutionCommandControllerBlockingStub command;
    private final WorkflowExecutionQueryControllerGrpc.WorkflowExecutionQueryControllerBlockingStub query;

    /**
     * Both stubs share the given channel, and this client never closes it.
     */
    WorkflowExecutionClient(Channel channel) {
        this.command = WorkflowExecutionCommandControllerGrpc.newBlockingStub(channel);
        this.query = WorkflowExecutionQueryControllerGrpc.newBlockingStub(channel);
    }

    /** Create a new WorkflowExecution. */
    public WorkflowExecution create(WorkflowExecutionInput input) {
        // toProto runs inside the try. A missing name or org fails there with
        // NullPointerException, which is not wrapped into GarvovanException.
        try {
            return command.create(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Update an existing WorkflowExecution. */
    public WorkflowExecution update(WorkflowExecutionInput input) {
        try {
            return command.update(input.toProto());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Update the status of a WorkflowExecution. */
    public WorkflowExecution updateStatus(WorkflowExecutionUpdateStatusInput input) {
        // The request message is sent unchanged; only the error type is translated. The same holds
        // for the other command and list methods below that take request messages directly.
        try {
            return command.updateStatus(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Submit approval for a workflow execution. */
    public WorkflowExecution submitApproval(SubmitWorkflowApprovalInput input) {
        try {
            return command.submitApproval(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Delete a WorkflowExecution. */
    public WorkflowExecution delete(String id) {
        try {
            // Delete takes the generic ApiResourceId, while get uses WorkflowExecutionId. Both
            // carry the id string in value.
            return command.delete(ApiResourceId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Send a signal to a workflow execution. */
    public WorkflowExecution sendSignal(SendSignalInput input) {
        try {
            return command.sendSignal(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Cancel a workflow execution. */
    public WorkflowExecution cancel(CancelWorkflowExecutionInput input) {
        try {
            return command.cancel(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Terminate a workflow execution. */
    public WorkflowExecution terminate(TerminateWorkflowExecutionInput input) {
        try {
            return command.terminate(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Recover a workflow execution. */
    public WorkflowExecution recover(RecoverWorkflowExecutionInput input) {
        try {
            return command.recover(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Pause a workflow execution. */
    public WorkflowExecution pause(PauseWorkflowExecutionInput input) {
        try {
            return command.pause(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Resume a workflow execution. */
    public WorkflowExecution resume(ResumeWorkflowExecutionInput input) {
        try {
            return command.resume(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Fetch a WorkflowExecution by id. */
    public WorkflowExecution get(String id) {
        try {
            return query.get(WorkflowExecutionId.newBuilder().setValue(id).build());
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** List WorkflowExecutions. */
    public WorkflowExecutionList list(ListWorkflowExecutionsRequest input) {
        try {
            return query.list(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** List WorkflowExecutions for a specific workflow. */
    public WorkflowExecutionList listByWorkflow(ListWorkflowExecutionsByWorkflowRequest input) {
        try {
            return query.listByWorkflow(input);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }

    /** Server-streaming: receive execution updates as they occur. */
    public GarvovanStream<WorkflowExecution> subscribe(SubscribeWorkflowExecutionRequest input) {
        try {
            // This catch only covers failures raised while starting the call. Errors arriving
            // later surface through the iterator, which GarvovanStream translates.
            Iterator<WorkflowExecution> iter = query.subscribe(input);
            // The stream is read lazily. Each hasNext may block until the server sends the next
            // update or ends the stream.
            return new GarvovanStream<>(iter);
        } catch (StatusRuntimeException e) {
            throw GarvovanException.wrap(e);
        }
    }
}
