/*
 * Fills one server with agents in two orgs, an MCP server and a skill, then checks how list
 * narrows its results. It filters by org, by a name query, by public visibility across orgs and by
 * page. The expected slugs are in alphabetical order of name.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ai.garvovan.agentic.skill.v1.PushSkillRequest;
import ai.garvovan.commons.apiresource.UpdateVisibilityInput;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SearchTest extends StandInTest {

    /**
     * Maps each entry of a list result to its slug, keeping the order of the result.
     */
    private List<String> slugs(ListResult result) {
        return result.getEntries().stream().map(e -> e.getMetadata().getSlug()).collect(Collectors.toList());
    }

    @Test
    void listFiltersByOrgQueryVisibilityAndPage() {
        for (var name : List.of("Alpha", "Beta", "Gamma")) {
            client.agent.create(AgentInput.builder().name(name).org("acme").build());
        }
        // Shared is made public below while Hidden stays private, and both belong to globex.
        var shared = client.agent.create(AgentInput.builder().name("Shared").org("globex").build());
        client.agent.create(AgentInput.builder().name("Hidden").org("globex").build());
        client.agent.updateVisibility(UpdateVisibilityInput.newBuilder()
            .setResourceId(shared.getMetadata().getId()).setIsPublic(true).build());
        client.mcpServer.create(McpServerInput.builder().name("Alpha tools").org("acme").build());
        client.skill.push(PushSkillRequest.newBuilder().setOrg("acme").setName("Beta notes").build());

        assertEquals(List.of("alpha", "beta", "gamma"), slugs(client.agent.list(ListParams.builder().org("acme").build())));
        // crossOrgPublic adds the public agents of other orgs, so Shared joins acme's three.
        assertEquals(List.of("alpha", "beta", "gamma", "shared"),
            slugs(client.agent.list(ListParams.builder().org("acme").crossOrgPublic(true).build())));
        // excludePublic drops the public Shared from globex's own agents, leaving Hidden.
        assertEquals(List.of("hidden"), slugs(client.agent.list(ListParams.builder().org("globex").excludePublic(true).build())));
        // The query matches inside a name: "mm" occurs only in Gamma.
        assertEquals(List.of("gamma"), slugs(client.agent.list(ListParams.builder().org("acme").query("mm").build())));
        // With no org the query searches every org, and each client lists only its own kind, so
        // the agent Alpha is not returned here.
        assertEquals(List.of("alpha-tools"), slugs(client.mcpServer.list(ListParams.builder().query("alpha").build())));
        assertEquals(List.of("beta-notes"), slugs(client.skill.list(ListParams.builder().query("beta").build())));

        // Both arguments of Page.of are 2. Three acme agents split into pages [alpha, beta] and
        // [gamma], giving 3 in total over 2 pages.
        var page = client.agent.list(ListParams.builder().org("acme").page(Page.of(2, 2)).build());
        assertEquals(List.of("gamma"), slugs(page));
        assertEquals(3, page.getTotalCount());
        assertEquals(2, page.getTotalPages());
    }
}
