/*
 * Drives the agent-execution calls of GeneratedClient through the client field inherited from
 * StandInTest. The tests cover create, read, update, list and delete, control calls that each
 * return the updated phase, attachment storage and retrieval, usage counts by session, agent and
 * org, and not-found errors for unknown ids and keys. The counts asserted include every execution
 * in the org, so each test relies on starting with none there.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.agentic.agentexecution.v1.AgentExecutionPhase;
import ai.garvovan.agentic.agentexecution.v1.AgentExecutionUpdateStatusInput;
import ai.garvovan.agentic.agentexecution.v1.CancelAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.GetAgentUsageReportInput;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactContentRequest;
import ai.garvovan.agentic.agentexecution.v1.GetArtifactDownloadUrlRequest;
import ai.garvovan.agentic.agentexecution.v1.GetOrgUsageReportInput;
import ai.garvovan.agentic.agentexecution.v1.GetSessionUsageReportInput;
import ai.garvovan.agentic.agentexecution.v1.ListAgentExecutionsBySessionRequest;
import ai.garvovan.agentic.agentexecution.v1.ListAgentExecutionsRequest;
import ai.garvovan.agentic.agentexecution.v1.PauseAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.RecoverAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.ResumeAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.SubmitApprovalInput;
import ai.garvovan.agentic.agentexecution.v1.TerminateAgentExecutionInput;
import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentRequest;

import com.google.protobuf.ByteString;

import org.junit.jupiter.api.Test;

/** Agent executions through GeneratedClient against the stand-in: lifecycle, control, files, usage. */
class AgentExecutionTest extends StandInTest {

    /**
     * Creates an execution in the org with the given session and agent, and returns the id found
     * in the response metadata. Later calls address the execution by that id.
     */
    private String create(String name, String session, String agent) {
        var input = AgentExecutionInput.builder().name(name).org("acme").sessionId(session).agentId(agent).build();
        return client.agentExecution.create(input).getMetadata().getId();
    }

    @Test
    void executionsAreCreatedPendingReadUpdatedListedAndDeleted() {
        var id = create("Run", "s1", "ag");
        // A second execution in another session, so the org list counts 2 while the list for
        // session s1 counts only 1.
        create("Other", "s2", "ag");
        assertEquals(AgentExecutionPhase.pending, client.agentExecution.get(id).getStatus());
        // The update carries no id. The read by id that follows shows that the execution with this
        // name and org received the message.
        client.agentExecution.update(AgentExecutionInput.builder().name("Run").org("acme").sessionId("s1").message("go").build());
        assertEquals("go", client.agentExecution.get(id).getSpec().getMessage());

        assertEquals(2, client.agentExecution.list(ListAgentExecutionsRequest.newBuilder().setOrg("acme").build()).getItemsCount());
        var bySession = client.agentExecution.listBySession(ListAgentExecutionsBySessionRequest.newBuilder().setSessionId("s1").build());
        assertEquals(1, bySession.getItemsCount());
        assertEquals(id, bySession.getItems(0).getMetadata().getId());

        client.agentExecution.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.agentExecution.get(id)).isNotFound());
    }

    @Test
    void controlCallsMoveTheStoredPhaseAndSubscribeStreamsIt() {
        var id = create("Run", "s1", "ag");
        var ae = client.agentExecution;
        // Each control call returns the execution with its stored phase, so the chain traces the
        // transitions. Setting waiting_for_approval comes first, then approval moves the execution
        // to running.
        assertEquals(AgentExecutionPhase.waiting_for_approval, ae.updateStatus(AgentExecutionUpdateStatusInput.newBuilder()
            .setExecutionId(id).setStatus(AgentExecutionPhase.waiting_for_approval).build()).getStatus());
        assertEquals(AgentExecutionPhase.running,
            ae.submitApproval(SubmitApprovalInput.newBuilder().setExecutionId(id).setApproved(true).build()).getStatus());
        // approved is left unset, so it is false, and this rejection yields cancelled.
        assertEquals(AgentExecutionPhase.cancelled,
            ae.submitApproval(SubmitApprovalInput.newBuilder().setExecutionId(id).build()).getStatus());
        assertEquals(AgentExecutionPhase.paused, ae.pause(PauseAgentExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        assertEquals(AgentExecutionPhase.running, ae.resume(ResumeAgentExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        assertEquals(AgentExecutionPhase.cancelled, ae.cancel(CancelAgentExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        // recover brings a cancelled execution back to running.
        assertEquals(AgentExecutionPhase.running, ae.recover(RecoverAgentExecutionInput.newBuilder().setExecutionId(id).build()).getStatus());
        // The returned value is not checked here. The stream below confirms the terminated phase.
        ae.terminate(TerminateAgentExecutionInput.newBuilder().setExecutionId(id).build());

        // Subscribing to the terminated execution yields one update with that phase and then ends,
        // so hasNext is false.
        var stream = ae.subscribe(id);
        assertEquals(AgentExecutionPhase.terminated, stream.next().getStatus());
        assertFalse(stream.hasNext());
    }

    @Test
    void attachmentsAreStoredAndReadBackAndUsageCountsExecutions() {
        var ae = client.agentExecution;
        var key = ae.uploadAttachment(UploadAttachmentRequest.newBuilder()
            .setFilename("a.txt").setContent(ByteString.copyFromUtf8("hello")).build()).getStorageKey();
        // The download URL is the storage key placed under /artifacts/.
        assertEquals("/artifacts/" + key,
            ae.getArtifactDownloadUrl(GetArtifactDownloadUrlRequest.newBuilder().setStorageKey(key).build()).getUrl());
        assertEquals("hello",
            ae.getArtifactContent(GetArtifactContentRequest.newBuilder().setStorageKey(key).build()).getContent().toStringUtf8());

        // Worked counts: session s1 holds One and Two, giving 2. Agent ag1 holds only One, giving
        // 1. The org holds all three, giving 3.
        create("One", "s1", "ag1");
        create("Two", "s1", "ag2");
        create("Three", "s2", "ag2");
        assertEquals(2, ae.getSessionUsageReport(GetSessionUsageReportInput.newBuilder().setSessionId("s1").build()).getExecutionCount());
        assertEquals(1, ae.getAgentUsageReport(GetAgentUsageReportInput.newBuilder().setAgentId("ag1").build()).getExecutionCount());
        assertEquals(3, ae.getOrgUsageReport(GetOrgUsageReportInput.newBuilder().setOrg("acme").build()).getExecutionCount());
    }

    @Test
    void unknownExecutionsAndKeysAreNotFoundAndReportsOverNoneCountZero() {
        var ae = client.agentExecution;
        assertTrue(assertThrows(GarvovanException.class,
            () -> ae.cancel(CancelAgentExecutionInput.newBuilder().setExecutionId("nope").build())).isNotFound());
        assertTrue(assertThrows(GarvovanException.class,
            () -> ae.submitApproval(SubmitApprovalInput.newBuilder().setExecutionId("nope").build())).isNotFound());
        // subscribe does not fail for an unknown id. The not-found error surfaces on the first
        // hasNext, when the stream is read.
        var stream = ae.subscribe("nope");
        assertTrue(assertThrows(GarvovanException.class, stream::hasNext).isNotFound());
        assertTrue(assertThrows(GarvovanException.class,
            () -> ae.getArtifactDownloadUrl(GetArtifactDownloadUrlRequest.newBuilder().setStorageKey("k").build())).isNotFound());
        // With no executions created, the org report gives 0 rather than an error.
        assertEquals(0, ae.getOrgUsageReport(GetOrgUsageReportInput.newBuilder().setOrg("acme").build()).getExecutionCount());
    }
}
