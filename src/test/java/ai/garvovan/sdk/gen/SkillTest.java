/*
 * Pushes one skill twice under the same name, changes its visibility and reads it and its
 * artifact. It then pushes a second skill from a file uploaded through the agent-execution client,
 * and deletes the first.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.agentic.agentexecution.v1.UploadAttachmentRequest;
import ai.garvovan.agentic.skill.v1.GetArtifactRequest;
import ai.garvovan.agentic.skill.v1.PushSkillFromExecutionArtifactRequest;
import ai.garvovan.agentic.skill.v1.PushSkillRequest;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;

import com.google.protobuf.ByteString;

import org.junit.jupiter.api.Test;

class SkillTest extends StandInTest {

    @Test
    void skillsArePushedReadAndDeleted() {
        // The builder is reused, so each push below changes only the tag and the SKILL.md content.
        var push = PushSkillRequest.newBuilder().setOrg("acme").setName("Code Review");
        var id = client.skill.push(push.setTag("v1").setSkillMd("# v1").build()).getMetadata().getId();
        // A push to the same org and name returns the same id, so it replaces the content instead
        // of adding a skill.
        assertEquals(id, client.skill.push(push.setTag("v2").setSkillMd("# v2").build()).getMetadata().getId());
        client.skill.updateVisibility(UpdateVisibilityInput.newBuilder().setResourceId(id).setIsPublic(true).build());
        assertTrue(client.skill.getByReference(ResourceRef.of("acme", "code-review")).getMetadata().getIsPublic());
        assertEquals("v2", client.skill.get(id).getSpec().getTag());
        // getArtifact is expected to return the latest SKILL.md, from the v2 push, as bytes.
        var artifact = client.skill.getArtifact(GetArtifactRequest.newBuilder().setSkillId(id).build());
        assertEquals("# v2", artifact.getContent().toStringUtf8());

        // The upload returns a storage key, and pushFromExecutionArtifact then reads that file as
        // the new skill's SKILL.md.
        var key = client.agentExecution.uploadAttachment(UploadAttachmentRequest.newBuilder()
            .setFilename("SKILL.md").setContent(ByteString.copyFromUtf8("# triage")).build()).getStorageKey();
        var fromRun = client.skill.pushFromExecutionArtifact(PushSkillFromExecutionArtifactRequest.newBuilder()
            .setOrg("acme").setName("Triage").setStorageKey(key).build());
        assertEquals("# triage", fromRun.getSpec().getSkillMd());

        // Delete returns the deleted skill, so its id can be compared.
        assertEquals(id, client.skill.delete(id).getMetadata().getId());
        assertTrue(assertThrows(GarvovanException.class, () -> client.skill.get(id)).isNotFound());
    }
}
