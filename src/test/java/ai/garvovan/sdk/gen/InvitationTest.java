/*
 * Tests the invitation lifecycle under org "acme", always addressing an invitation by the token in
 * its status. The invite helper creates one with a redemption limit and an optional expiry and
 * returns its token, and redeem wraps a token in a request. The first test reads an invitation by
 * id and in the org listing, and previews it by token, which shows org, role and label. It then
 * redeems twice and revokes. The second test builds three tokens that must be refused with
 * FAILED_PRECONDITION, and shows that previewing an unknown token is not found.
 */
package ai.garvovan.sdk.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.garvovan.iam.invitation.v1.InvitationTokenInput;
import ai.garvovan.iam.invitation.v1.ListInvitationsByOrgInput;
import ai.garvovan.iam.invitation.v1.RedeemInvitationInput;
import ai.garvovan.iam.v1.IamRole;

import org.junit.jupiter.api.Test;

class InvitationTest extends StandInTest {

    private static RedeemInvitationInput redeem(String token) {
        return RedeemInvitationInput.newBuilder().setToken(token).build();
    }

    private String invite(String name, int max, String expiresAt) {
        return client.invitation.create(InvitationInput.builder().name(name).org("acme").maxRedemptions(max)
            .expiresAt(expiresAt).build()).getStatus().getToken();
    }

    @Test
    void invitationsArePreviewedRedeemedAndRevoked() {
        var created = client.invitation.create(InvitationInput.builder().name("Team").org("acme").role(IamRole.admin).label("ops").build());
        var id = created.getMetadata().getId();
        var token = created.getStatus().getToken();
        assertEquals(created, client.invitation.get(id));
        assertEquals(1, client.invitation.listByOrg(ListInvitationsByOrgInput.newBuilder().setOrg("acme").build()).getItemsCount());
        var preview = client.invitation.getByToken(InvitationTokenInput.newBuilder().setToken(token).build());
        assertEquals("acme", preview.getOrg());
        assertEquals(IamRole.admin, preview.getRole());
        assertEquals("ops", preview.getLabel());

        // The redemption count starts at zero and rises by one per redeem, giving 1 and then 2.
        // This invitation sets no maxRedemptions, and it accepts both.
        assertEquals(1, client.invitation.redeem(redeem(token)).getStatus().getRedemptionCount());
        assertEquals(2, client.invitation.redeem(redeem(token)).getStatus().getRedemptionCount());
        assertTrue(client.invitation.revoke(id).getStatus().getRevoked());
    }

    @Test
    void redeemingIsRefusedWhenUsedUpExpiredOrRevoked() {
        // The first token is used once against a limit of 1, the second carries an expiry in 2000,
        // and the third is revoked right after creation.
        var once = invite("Once", 1, null);
        client.invitation.redeem(redeem(once));
        var expired = invite("Old", 0, "2000-01-01T00:00:00Z");
        var revoked = client.invitation.create(InvitationInput.builder().name("Gone").org("acme").build());
        client.invitation.revoke(revoked.getMetadata().getId());

        // The enhanced-for variable is effectively final on each pass, which lets the lambda
        // capture it.
        for (var token : new String[] {once, expired, revoked.getStatus().getToken()}) {
            assertEquals(ErrorCode.FAILED_PRECONDITION,
                assertThrows(GarvovanException.class, () -> client.invitation.redeem(redeem(token))).getCode());
        }
        assertTrue(assertThrows(GarvovanException.class, () -> client.invitation.getByToken(
            InvitationTokenInput.newBuilder().setToken("unknown").build())).isNotFound());
    }
}
