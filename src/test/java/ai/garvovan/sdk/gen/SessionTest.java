/*
 * Creates two sessions in acme and changes one of them through update, updateSubject and
 * updateSandboxId. It then lists them by org and by agent instance and deletes one.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.agentic.session.v1.ListSessionsByAgentRequest;
import ai.garvovan.agentic.session.v1.ListSessionsRequest;
import ai.garvovan.agentic.session.v1.UpdateSessionSandboxIdRequest;
import ai.garvovan.agentic.session.v1.UpdateSessionSubjectRequest;

import org.junit.jupiter.api.Test;

/** Sessions through GeneratedClient against the stand-in: kept, changed, listed, deleted. */
class SessionTest extends StandInTest {

    @Test
    void sessionsAreKeptChangedListedAndDeleted() {
        var id = client.session.create(SessionInput.builder().name("Chat").org("acme").agentInstanceId("a1").build())
            .getMetadata().getId();
        // A second session on instance a2, so the org list counts two while listing by a1 finds
        // only Chat.
        client.session.apply(SessionInput.builder().name("Other").org("acme").agentInstanceId("a2").build());
        // Update finds Chat by org and name and adds threadId t1.
        client.session.update(SessionInput.builder().name("Chat").org("acme").agentInstanceId("a1").threadId("t1").build());
        // updateSubject and updateSandboxId address the session by id, and each sets a single
        // field.
        client.session.updateSubject(UpdateSessionSubjectRequest.newBuilder().setSessionId(id).setSubject("Hi").build());
        client.session.updateSandboxId(UpdateSessionSandboxIdRequest.newBuilder().setSessionId(id).setSandboxId("sb").build());
        var spec = client.session.get(id).getSpec();
        // One joined string checks all three fields; the threadId from update must survive the two
        // single-field calls after it.
        assertEquals("t1 Hi sb", spec.getThreadId() + " " + spec.getSubject() + " " + spec.getSandboxId());

        assertEquals(2, client.session.list(ListSessionsRequest.newBuilder().setOrg("acme").build()).getItemsCount());
        // Only sessions whose agentInstanceId is a1 are expected, which leaves Chat alone.
        var byAgent = client.session.listByAgent(ListSessionsByAgentRequest.newBuilder().setAgentInstanceId("a1").build());
        assertEquals(id, byAgent.getItems(0).getMetadata().getId());
        assertEquals(1, byAgent.getItemsCount());

        client.session.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.session.get(id)).isNotFound());
    }
}
