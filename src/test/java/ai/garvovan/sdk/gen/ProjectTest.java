/*
 * Runs the project client through one full lifecycle and through its failure cases, each time
 * against a fresh server from StandInTest. The first test expects a created project to get a
 * non-empty id and a slug built from its name. It must then be readable by id and by org and slug,
 * and gone after delete. The second test checks which error code each kind of mistake yields.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProjectTest extends StandInTest {

    @Test
    void projectsAreCreatedReadUpdatedAndDeleted() {
        var created = client.project.create(ProjectInput.builder().name("My App").org("acme").description("v1").build());
        var id = created.getMetadata().getId();
        assertFalse(id.isEmpty());
        // The name "My App" is expected to become the slug "my-app", lowercased and with the space
        // turned into a hyphen.
        assertEquals("my-app", created.getMetadata().getSlug());
        assertEquals("v1", client.project.get(id).getSpec().getDescription());

        // The input carries no id, so update has to find the project by its org and name.
        client.project.update(ProjectInput.builder().name("My App").org("acme").description("v2").build());
        assertEquals("v2", client.project.getByReference(ResourceRef.of("acme", "my-app")).getSpec().getDescription());
        // No project named Other exists yet, so apply creates one.
        var applied = client.project.apply(ProjectInput.builder().name("Other").org("acme").build());
        assertEquals("other", client.project.get(applied.getMetadata().getId()).getMetadata().getSlug());
        // A second apply with the same org and name keeps the id, so apply changes the existing
        // project instead of adding a duplicate.
        assertEquals(applied.getMetadata().getId(),
            client.project.apply(ProjectInput.builder().name("Other").org("acme").entryPoint("main").build()).getMetadata().getId());

        assertEquals(id, client.project.delete(id).getMetadata().getId());
        assertTrue(assertThrows(GarvovanException.class, () -> client.project.get(id)).isNotFound());
    }

    @Test
    void mistakesComeBackAsTheirErrorCodes() {
        client.project.create(ProjectInput.builder().name("App").org("acme").build());
        // A second create with the same org and name is refused with ALREADY_EXISTS.
        assertEquals(ErrorCode.ALREADY_EXISTS, assertThrows(GarvovanException.class,
            () -> client.project.create(ProjectInput.builder().name("App").org("acme").build())).getCode());
        // The same slug in another org is another project.
        client.project.create(ProjectInput.builder().name("App").org("globex").build());

        assertTrue(assertThrows(GarvovanException.class,
            () -> client.project.getByReference(ResourceRef.of("initech", "app"))).isNotFound());
        // Unlike apply, update does not create a project it cannot find; it reports not-found.
        assertTrue(assertThrows(GarvovanException.class,
            () -> client.project.update(ProjectInput.builder().name("Missing").org("acme").build())).isNotFound());
        assertTrue(assertThrows(GarvovanException.class, () -> client.project.delete("no-such-id")).isNotFound());
        // An empty name comes back as a GarvovanException carrying INVALID_ARGUMENT.
        assertEquals(ErrorCode.INVALID_ARGUMENT, assertThrows(GarvovanException.class,
            () -> client.project.create(ProjectInput.builder().name("").org("acme").build())).getCode());
        // A null name fails in the SDK before anything is sent.
        assertThrows(NullPointerException.class, () -> client.project.create(ProjectInput.builder().org("acme").build()));
    }
}
