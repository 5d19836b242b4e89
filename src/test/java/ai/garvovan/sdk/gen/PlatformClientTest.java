/*
 * Tests platform clients and their user tokens, and provides two static helpers that other tests
 * also use. signedIn creates a new platform client under "acme" and mints a user token for an
 * account with that client's id and secret. It passes the token to withToken, which wraps the
 * channel so that each call sends an authorization bearer header. The first test checks that
 * creation returns a secret next to a stored client, whose client id equals its resource id and
 * whose stored hash differs from the secret. It goes on to update, look up, list, rotate and
 * delete. The second test shows that minting needs the newest secret and an account that exists.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.iam.platformclient.v1.ListPlatformClientsByOrgInput;
import ai.garvovan.iam.platformclient.v1.MintUserTokenRequest;

import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlatformClientTest extends StandInTest {

    /** A client whose calls carry a token minted for the account. */
    static GeneratedClient signedIn(GeneratedClient client, Channel channel, String accountId) {
        // The client id is read from the stored spec and the plain secret from the creation
        // response, and both go into the mint request.
        var created = client.platformclient.create(PlatformClientInput.builder().name("login " + accountId).org("acme").build());
        return withToken(channel, client.platformclient.mintUserToken(mint(created.getPlatformClient().getSpec().getClientId(),
            created.getClientSecret(), accountId)).getToken());
    }

    /** A client whose calls carry that bearer token. */
    static GeneratedClient withToken(Channel channel, String token) {
        var headers = new Metadata();
        // The header key is "authorization" and the value is "Bearer " plus the token. The
        // attach-headers interceptor adds these headers to each call on the wrapped channel, so
        // every stub the new GeneratedClient builds sends the token.
        headers.put(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER), "Bearer " + token);
        return new GeneratedClient(ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(headers)));
    }

    static MintUserTokenRequest mint(String clientId, String secret, String accountId) {
        return MintUserTokenRequest.newBuilder().setClientId(clientId).setClientSecret(secret).setAccountId(accountId).build();
    }

    @Test
    void platformClientsGetSecretsThatMintUserTokens() {
        var created = client.platformclient.create(PlatformClientInput.builder().name("Web App").org("acme").build());
        var stored = created.getPlatformClient();
        var id = stored.getMetadata().getId();
        assertEquals(id, stored.getSpec().getClientId());
        // The stored spec keeps a hash field whose value differs from the secret handed back at
        // creation.
        assertNotEquals(created.getClientSecret(), stored.getSpec().getClientSecretHash());

        var updated = client.platformclient.update(PlatformClientInput.builder().name("Web App").org("acme")
            .allowedOrigins(List.of("https://app.example")).build());
        // Clearing allowed origins from the updated spec gives back the original spec, which shows
        // the update changed only the origins.
        assertEquals(stored.getSpec(), updated.getSpec().toBuilder().clearAllowedOrigins().build());
        assertEquals(id, client.platformclient.getByReference(ResourceRef.of("acme", "web-app")).getMetadata().getId());
        assertEquals(1, client.platformclient.listByOrg(ListPlatformClientsByOrgInput.newBuilder().setOrg("acme").build()).getItemsCount());

        // Rotating returns a secret that differs from the one issued at creation.
        assertNotEquals(created.getClientSecret(), client.platformclient.rotateSecret(id).getClientSecret());

        client.platformclient.delete(DeleteResourceInput.builder().resourceId(id).build());
        assertTrue(assertThrows(GarvovanException.class, () -> client.platformclient.get(id)).isNotFound());
    }

    @Test
    void mintingNeedsTheCurrentSecretAndAnExistingAccount() {
        var created = client.platformclient.create(PlatformClientInput.builder().name("Cli").org("acme").build());
        var clientId = created.getPlatformClient().getSpec().getClientId();
        var account = client.identityAccount.create(IdentityAccountInput.builder().name("ana").org("acme").build()).getMetadata().getId();
        // Rotating before minting makes the creation-time secret stale, which the first refusal
        // below depends on.
        var secret = client.platformclient.rotateSecret(clientId).getClientSecret();
        assertFalse(client.platformclient.mintUserToken(mint(clientId, secret, account)).getToken().isEmpty());

        // The old secret is refused as unauthenticated, while an unknown account with the current
        // secret is reported as not found.
        assertTrue(assertThrows(GarvovanException.class, () -> client.platformclient.mintUserToken(
            mint(clientId, created.getClientSecret(), account))).isUnauthenticated());
        assertTrue(assertThrows(GarvovanException.class, () -> client.platformclient.mintUserToken(
            mint(clientId, secret, "no-such-account"))).isNotFound());
    }
}
