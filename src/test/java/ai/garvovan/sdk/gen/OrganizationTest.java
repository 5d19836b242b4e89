/*
 * Tests organizations through the client's organization calls. An organization is created, updated
 * by org and name, read back, joined by a second one, and found by listing and by external id. An
 * account then gets an owner policy on the first organization. A client signed in as that account
 * sees only that organization from findMyOrganizations, and the organization is deleted at the
 * end. The second test shows findMyOrganizations refuses both a missing token and a token the
 * server did not mint.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.commons.apiresource.FindApiResourcesRequest;
import ai.garvovan.iam.iampolicy.v1.ApiResourceRef;
import ai.garvovan.iam.iampolicy.v1.IamPolicySpec;
import ai.garvovan.tenancy.organization.v1.OrganizationExternalLookup;

import java.util.List;

import org.junit.jupiter.api.Test;

class OrganizationTest extends StandInTest {

    @Test
    void organizationsAreManagedAndFoundByTheirMembers() {
        var id = client.organization.create(OrganizationInput.builder().name("Acme").org("acme").build()).getMetadata().getId();
        // The update matches "Acme" under "acme" by name. It sets the external id that the later
        // lookup uses, along with the new description.
        client.organization.update(OrganizationInput.builder().name("Acme").org("acme").externalOrgId("ext-1").description("v2").build());
        assertEquals("v2", client.organization.get(id).getSpec().getDescription());
        client.organization.apply(OrganizationInput.builder().name("Beta").org("acme").build());
        // Both "Acme" and "Beta" were created with org "acme", so the search finds 2.
        assertEquals(2, client.organization.find(FindApiResourcesRequest.newBuilder().setOrg("acme").build()).getItemsCount());
        assertEquals(id, client.organization.getByExternalOrgId(
            OrganizationExternalLookup.newBuilder().setExternalOrgId("ext-1").build()).getMetadata().getId());

        var account = client.identityAccount.create(IdentityAccountInput.builder().name("ana").org("acme").build()).getMetadata().getId();
        // The owner policy on this organization's id is what puts it into the signed-in account's
        // organization list.
        client.iamPolicy.create(IamPolicySpec.newBuilder().setRelation("owner")
            .setPrincipal(ApiResourceRef.newBuilder().setKind("identity_account").setId(account))
            .setResource(ApiResourceRef.newBuilder().setKind("organization").setId(id)).build());
        var mine = PlatformClientTest.signedIn(client, channel, account).organization.findMyOrganizations().getItemsList();
        // Only the owned organization comes back; "Beta" has no policy for the account.
        assertEquals(List.of(id), mine.stream().map(o -> o.getMetadata().getId()).toList());

        client.organization.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.organization.get(id)).isNotFound());
    }

    @Test
    void findingMyOrganizationsNeedsATokenTheServerMinted() {
        // The default client sends no bearer token, so the call is rejected as unauthenticated.
        assertTrue(assertThrows(GarvovanException.class, () -> client.organization.findMyOrganizations()).isUnauthenticated());
        assertTrue(assertThrows(GarvovanException.class,
            () -> PlatformClientTest.withToken(channel, "forged").organization.findMyOrganizations()).isUnauthenticated());
    }
}
