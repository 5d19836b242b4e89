/*
 * Exercises IAM policies through the client's iamPolicy calls, where each policy is a principal,
 * resource and relation triple. The static refs name two accounts, an organization and an agent.
 * The spec helper builds a policy from a triple, and allowed asks checkAuthorization whether a
 * triple is granted. One test grants three policies and reads them back through the check, list
 * and count queries. It then removes them in three ways: revoking org access, deleting one exact
 * triple, and cleaning up everything on the agent. The other test shows that an ungranted triple
 * is denied, a repeated create fails with ALREADY_EXISTS, and deleting an absent triple is not
 * found.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.iam.iampolicy.v1.ApiResourceRef;
import ai.garvovan.iam.iampolicy.v1.CheckAuthorizationInput;
import ai.garvovan.iam.iampolicy.v1.GetPrincipalsCountInput;
import ai.garvovan.iam.iampolicy.v1.IamPolicySpec;
import ai.garvovan.iam.iampolicy.v1.ListAuthorizedPrincipalIdsInput;
import ai.garvovan.iam.iampolicy.v1.ListAuthorizedResourceIdsInput;
import ai.garvovan.iam.iampolicy.v1.ListResourceAccessInput;
import ai.garvovan.iam.iampolicy.v1.PrincipalResourceInput;
import ai.garvovan.iam.iampolicy.v1.RevokeOrgAccessInput;

import java.util.List;

import org.junit.jupiter.api.Test;

class IamPolicyTest extends StandInTest {
    /**
     * Kinds are plain strings. The queries below filter on them, so "agent" here must match the
     * resource kind passed to listAuthorizedResourceIds.
     */
    private static final ApiResourceRef ANA = ref("identity_account", "ana"), BO = ref("identity_account", "bo");
    private static final ApiResourceRef ORG = ref("organization", "org-1"), AGENT = ref("agent", "agent-1");

    private static ApiResourceRef ref(String kind, String id) {
        return ApiResourceRef.newBuilder().setKind(kind).setId(id).build();
    }

    private static IamPolicySpec spec(ApiResourceRef principal, ApiResourceRef resource, String relation) {
        return IamPolicySpec.newBuilder().setPrincipal(principal).setResource(resource).setRelation(relation).build();
    }

    private boolean allowed(ApiResourceRef principal, ApiResourceRef resource, String relation) {
        return client.iamPolicy.checkAuthorization(CheckAuthorizationInput.newBuilder()
            .setPrincipal(principal).setResource(resource).setRelation(relation).build()).getAuthorized();
    }

    @Test
    void policiesGrantAccessThatQueriesReport() {
        var owner = client.iamPolicy.create(spec(ANA, ORG, "owner"));
        assertEquals(owner, client.iamPolicy.get(owner.getMetadata().getId()));
        // Bootstrapping a triple that already exists returns the policy create made, equal in
        // every field. The second test shows that a repeated create of the same triple fails
        // instead.
        assertEquals(owner, client.iamPolicy.bootstrapPolicy(spec(ANA, ORG, "owner")));
        client.iamPolicy.create(spec(ANA, AGENT, "viewer"));
        client.iamPolicy.create(spec(BO, AGENT, "editor"));

        assertTrue(allowed(ANA, ORG, "owner"));
        // ANA holds only the viewer policy on agent-1 among agent resources, so exactly one id
        // comes back.
        assertEquals(List.of("agent-1"), client.iamPolicy.listAuthorizedResourceIds(ListAuthorizedResourceIdsInput.newBuilder()
            .setPrincipal(ANA).setResourceKind("agent").build()).getResourceIdsList());
        assertEquals(List.of("bo"), client.iamPolicy.listAuthorizedPrincipalIds(ListAuthorizedPrincipalIdsInput.newBuilder()
            .setResource(AGENT).setRelation("editor").build()).getPrincipalIdsList());
        // ANA has two entries: owner of org-1 and viewer of agent-1.
        assertEquals(2, client.iamPolicy.listResourceAccessByPrincipal(
            ListResourceAccessInput.newBuilder().setPrincipal(ANA).build()).getItemsCount());
        assertEquals(List.of("viewer"), client.iamPolicy.getPrincipalResourceRoles(
            PrincipalResourceInput.newBuilder().setPrincipal(ANA).setResource(AGENT).build()).getRolesList());
        var agentCount = GetPrincipalsCountInput.newBuilder().setResource(AGENT).build();
        // Two principals hold agent-1, ANA as viewer and BO as editor. Deleting ANA's triple
        // leaves 1, and the resource cleanup then removes BO's policy too, leaving 0.
        assertEquals(2, client.iamPolicy.getPrincipalsCount(agentCount).getCount());

        // Revoking ANA's access to org id "org-1" removes its owner policy there, so the same
        // check now fails.
        client.iamPolicy.revokeOrgAccess(RevokeOrgAccessInput.newBuilder().setPrincipal(ANA).setOrgId("org-1").build());
        assertFalse(allowed(ANA, ORG, "owner"));
        client.iamPolicy.delete(spec(ANA, AGENT, "viewer"));
        assertEquals(1, client.iamPolicy.getPrincipalsCount(agentCount).getCount());
        client.iamPolicy.cleanupResourcePolicies(AGENT);
        assertEquals(0, client.iamPolicy.getPrincipalsCount(agentCount).getCount());
    }

    @Test
    void aCheckWithoutPolicyIsDeniedAndPoliciesAreUnique() {
        assertFalse(allowed(BO, ORG, "viewer"));
        client.iamPolicy.create(spec(BO, ORG, "owner"));
        assertEquals(ErrorCode.ALREADY_EXISTS,
            assertThrows(GarvovanException.class, () -> client.iamPolicy.create(spec(BO, ORG, "owner"))).getCode());
        // A delete must match the whole triple, so BO's "owner" policy on ORG does not satisfy a
        // delete naming "admin".
        assertTrue(assertThrows(GarvovanException.class, () -> client.iamPolicy.delete(spec(BO, ORG, "admin"))).isNotFound());
    }
}
