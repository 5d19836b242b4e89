/*
 * Covers identity providers and identity accounts. The first test creates two providers under
 * "acme" and turns "Corp Login" into the org's SSO provider by an update matched on org and name.
 * It then finds that provider by id, by reference and in the org listing, and shows the SSO lookup
 * fails once the provider is deleted. The second test updates a local account with names and an
 * idp id, then reads it by idp id, through actor info and through whoAmI on a signed-in client. It
 * also creates a federated account against a provider reference and finds it by external subject
 * and by email. Deprovisioning followed by a simulated signup webhook switches that account to
 * self-signup, and the first account is deleted at the end.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.commons.apiresource.ApiResourceReference;
import ai.garvovan.iam.identityaccount.v1.CreateFederatedAccountInput;
import ai.garvovan.iam.identityaccount.v1.DeprovisionFederatedAccountInput;
import ai.garvovan.iam.identityaccount.v1.ExternalSubLookup;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountEmail;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountProvisioningMode;
import ai.garvovan.iam.identityaccount.v1.UpdateFederatedAccountInput;
import ai.garvovan.iam.identityprovider.v1.ListIdentityProvidersByOrgInput;
import ai.garvovan.iam.identityprovider.v1.OrganizationSsoLookup;

import org.junit.jupiter.api.Test;

class IdentityTest extends StandInTest {

    @Test
    void identityProvidersAreManagedAndOneServesSso() {
        client.identityProvider.create(IdentityProviderInput.builder().name("Staff").org("acme").build());
        client.identityProvider.apply(IdentityProviderInput.builder().name("Corp Login").org("acme").build());
        // The update returns the stored resource, and get by its id must return an equal object.
        var sso = client.identityProvider.update(IdentityProviderInput.builder().name("Corp Login").org("acme")
            .isSsoProvider(true).oidcClientId("oidc-1").build());
        var id = sso.getMetadata().getId();
        assertEquals(sso, client.identityProvider.get(id));
        // The name "Corp Login" is reached through the slug "corp-login".
        assertEquals(id, client.identityProvider.getByReference(ResourceRef.of("acme", "corp-login")).getMetadata().getId());
        assertEquals(2, client.identityProvider.listByOrg(ListIdentityProvidersByOrgInput.newBuilder().setOrg("acme").build()).getItemsCount());
        var lookup = OrganizationSsoLookup.newBuilder().setOrg("acme").build();
        assertEquals(id, client.identityProvider.getSsoProvider(lookup).getIdentityProviderId());

        client.identityProvider.delete(DeleteResourceInput.builder().resourceId(id).build());
        assertTrue(assertThrows(GarvovanException.class, () -> client.identityProvider.getSsoProvider(lookup)).isNotFound());
    }

    @Test
    void accountsAreManagedLookedUpAndFederated() {
        var id = client.identityAccount.create(IdentityAccountInput.builder().name("ana").org("acme").build()).getMetadata().getId();
        client.identityAccount.update(IdentityAccountInput.builder().name("ana").org("acme")
            .firstName("Ana").lastName("Ruiz").idpId("sub-1").build());
        assertEquals(id, client.identityAccount.getByIdpId("sub-1").getMetadata().getId());
        // Actor info joins first and last name with a space, so "Ana" and "Ruiz" give "Ana Ruiz".
        assertEquals("Ana Ruiz", client.identityAccount.getActorInfo(id).getName());
        // signedIn mints a token for this account, so whoAmI on that client answers with the
        // account's id.
        assertEquals(id, PlatformClientTest.signedIn(client, channel, id).identityAccount.whoAmI().getMetadata().getId());

        var idp = ApiResourceReference.newBuilder().setOrg("acme").setSlug("corp-login").build();
        // The federated account names its provider by org and slug. The external-subject lookup
        // has to repeat that same reference together with the idp id "sub-2".
        var fedId = client.identityAccount.createFederatedAccount(CreateFederatedAccountInput.newBuilder()
            .setIdentityProviderRef(idp).setIdpId("sub-2").setEmail("bo@acme.test").build()).getMetadata().getId();
        assertEquals(fedId, client.identityAccount.getByExternalSub(
            ExternalSubLookup.newBuilder().setIdentityProviderRef(idp).setIdpId("sub-2").build()).getMetadata().getId());
        client.identityAccount.updateFederatedAccount(UpdateFederatedAccountInput.newBuilder()
            .setAccountId(fedId).setEmail("bo@acme.test").setFirstName("Bo").build());
        var email = IdentityAccountEmail.newBuilder().setEmail("bo@acme.test").build();
        var bo = client.identityAccount.getByEmail(email).getSpec();
        assertEquals("Bo", bo.getFirstName());
        assertEquals(IdentityAccountProvisioningMode.federated, bo.getProvisioningMode());
        // Deprovisioning and then the signup webhook for the same email change the mode from
        // federated to self_signup, as the next read shows.
        client.identityAccount.deprovisionFederatedAccount(DeprovisionFederatedAccountInput.newBuilder().setAccountId(fedId).build());
        client.identityAccount.simulateSignupWebhook(email);
        assertEquals(IdentityAccountProvisioningMode.self_signup, client.identityAccount.getByEmail(email).getSpec().getProvisioningMode());

        client.identityAccount.delete(id);
        assertTrue(assertThrows(GarvovanException.class, () -> client.identityAccount.get(id)).isNotFound());
    }
}
