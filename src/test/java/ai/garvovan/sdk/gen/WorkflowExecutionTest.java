/*
 * Creates two workflow executions, updates one and lists them by org and by workflow. It then
 * walks one execution through status changes, approval, a signal, pause, resume, cancel, recover
 * and terminate, asserting the phase each call returns. Last, it subscribes to the terminated
 * execution and deletes it. A second test expects a signal to an unknown execution to fail as
 * not-found.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionPhase;
import ai.garvovan.agentic.workflowexecution.v1.WorkflowExecutionUpdateStatusInput;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Workflow executions through GeneratedClient against the stand-in: lifecycle, control, signals. */
class WorkflowExecutionTest extends StandInTest {

    @Test
    void workflowExecutionsAreKeptControlledSignalledAndStreamed() {
        var we = client.workflowExecution;
        // The two executions use workflows w1 and w2 so that listByWorkflow can tell them apart.
        var id = we.create(WorkflowExecutionInput.builder().name("Run").org("acme").workflowId("w1").build()).getMetadata().getId();
        we.create(WorkflowExecutionInput.builder().name("Other").org("acme").workflowId("w2").build());
        // A new execution is expected to start in the pending phase.
        assertEquals(WorkflowExecutionPhase.pending, we.get(id).getStatus());
        // Trigger metadata set here is kept, and the signal below adds to it.
        we.update(WorkflowExecutionInput.builder().name("Run").org("acme").workflowId("w1")
            .triggerMetadata(Map.of("by", "me")).build());
        assertEquals(2, we.list(ListWorkflowExecutionsRequest.newBuilder().setOrg("acme").build()).getItemsCount());
        var byWorkflow = we.listByWorkflow(ListWorkflowExecutionsByWorkflowRequest.newBuilder().setWorkflowId("w1").build());
        assertEquals(1, byWorkflow.getItemsCount());

        // updateStatus sets the given phase; waiting_for_approval is what the approval call below
        // acts on.
        assertEquals(WorkflowExecutionPhase.waiting_for_approval, we.updateStatus(WorkflowExecutionUpdateStatusInput.newBuilder()
            .setExecutionId(id).setStatus(WorkflowExecutionPhase.waiting_for_approval).build()).getStatus());
        // An approval with approved set to true moves the execution on to running.
        assertEquals(WorkflowExecutionPhase.running, we.submitApproval(
            SubmitWorkflowApprovalInput.newBuilder().setExecutionId(id).setApproved(true).build()).getStatus());
        // The signal is expected to be recorded as one more trigger metadata entry, its name
        // mapped to its payload, next to "by".
        var signalled = we.sendSignal(SendSignalInput.newBuilder().setExecutionId(id).setSignalName("go").setPayload("{}").build());
        assertEquals(Map.of("by", "me", "go", "{}"), signalled.getSpec().getTriggerMetadataMap());
        // Pause gives paused and resume brings it back to running.
        assertEquals(WorkflowExecutionPhase.paused, we.pause(PauseWorkflowExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        assertEquals(WorkflowExecutionPhase.running, we.resume(ResumeWorkflowExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        // Cancel gives cancelled, and recover is expected to return even a cancelled execution to
        // running.
        assertEquals(WorkflowExecutionPhase.cancelled, we.cancel(CancelWorkflowExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        assertEquals(WorkflowExecutionPhase.running, we.recover(RecoverWorkflowExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        // The reply of terminate is not checked; the subscription below shows its effect.
        we.terminate(TerminateWorkflowExecutionInput.newBuilder().setExecutionId(id).build());

        // subscribe returns an iterator of updates, and for a terminated execution it yields one
        // update with that phase.
        var stream = we.subscribe(SubscribeWorkflowExecutionRequest.newBuilder().setExecutionId(id).build());
        assertEquals(WorkflowExecutionPhase.terminated, stream.next().getStatus());
        // The stream ends after that final update instead of staying open.
        assertFalse(stream.hasNext());

        we.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> we.get(id)).isNotFound());
    }

    @Test
    void signalToAnUnknownExecutionIsNotFound() {
        // No execution has the id "nope", so the signal is expected to fail as not-found.
        assertTrue(assertThrows(GarvovanException.class, () -> client.workflowExecution.sendSignal(
            SendSignalInput.newBuilder().setExecutionId("nope").setSignalName("go").build())).isNotFound());
    }
}
