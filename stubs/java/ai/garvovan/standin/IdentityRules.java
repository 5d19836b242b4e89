package ai.garvovan.standin;

import ai.garvovan.commons.apiresource.ApiResourceAuditActor;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.iam.iampolicy.v1.IamPolicy;
import ai.garvovan.iam.iampolicy.v1.IamPolicySpec;
import ai.garvovan.iam.identityaccount.v1.CreateFederatedAccountInput;
import ai.garvovan.iam.identityaccount.v1.IdentityAccount;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountProvisioningMode;
import ai.garvovan.iam.identityaccount.v1.IdentityAccountSpec;
import ai.garvovan.iam.identityprovider.v1.IdentityProvider;
import ai.garvovan.iam.identityprovider.v1.SsoProviderInfo;
import ai.garvovan.iam.invitation.v1.Invitation;
import ai.garvovan.iam.invitation.v1.InvitationPreview;
import ai.garvovan.iam.invitation.v1.InvitationStatus;
import ai.garvovan.iam.platformclient.v1.MintUserTokenRequest;
import ai.garvovan.iam.platformclient.v1.PlatformClient;
import ai.garvovan.iam.platformclient.v1.PlatformClientCreateResponse;
import ai.garvovan.tenancy.organization.v1.Organization;

import com.google.protobuf.Message;

import io.grpc.Status;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.HexFormat;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Part of the stand-in for the platform server (see StandInServer): rules for organizations,
 * platform clients, identity providers and accounts, invitations and IAM policies.
 */
final class IdentityRules {
    private final SecureRandom random = new SecureRandom();

    void register(Map<String, Rule> rules) {
        rules.put("OrganizationQueryController/FindMyOrganizations", call -> {
            var account = accountOf(call);
            return one(call, call.store.all(Organization.getDescriptor()).stream().filter(o -> policies(call.store)
                .map(IamPolicy::getSpec).anyMatch(p -> p.getPrincipal().getId().equals(account)
                    && p.getResource().getKind().equals("organization") && p.getResource().getId().equals(Store.metadata(o).getId())))
                .toList());
        });

        rules.put("PlatformClientCommandController/Create", call -> {
            var created = (PlatformClient) call.store.create(call.request);
            var spec = created.getSpec().toBuilder();
            if (spec.getClientId().isEmpty()) spec.setClientId(created.getMetadata().getId());
            return withNewSecret(call.store, created.toBuilder().setSpec(spec).build());
        });
        rules.put("PlatformClientCommandController/RotateSecret", call -> withNewSecret(call.store,
            (PlatformClient) call.store.get(PlatformClient.getDescriptor(), Store.targetId(call.request))));
        rules.put("PlatformClientCommandController/Update", call -> {
            var update = call.request.toBuilder();
            var stored = call.store.existing(call.request);
            for (var field : new String[] {"client_id", "client_secret_hash", "secret_fingerprint"}) {
                if (stored instanceof PlatformClient && "".equals(Store.read(call.request, field))) {
                    Store.write(update, field, Store.read(stored, field));
                }
            }
            return call.store.update(update.build());
        });
        rules.put("PlatformClientTokenController/MintUserToken", call -> {
            var request = (MintUserTokenRequest) call.request;
            var hash = sha256(request.getClientSecret());
            if (call.store.all(PlatformClient.getDescriptor()).stream().map(c -> ((PlatformClient) c).getSpec()).noneMatch(
                    s -> s.getClientId().equals(request.getClientId()) && s.getClientSecretHash().equals(hash))) {
                throw Call.error(Status.UNAUTHENTICATED, "invalid client id or secret");
            }
            call.store.get(IdentityAccount.getDescriptor(), request.getAccountId());
            var token = secret();
            call.store.tokens.put(token, request.getAccountId());
            return one(call, token);
        });

        rules.put("IdentityProviderQueryController/GetSsoProvider", call -> call.store
            .matching(IdentityProvider.getDescriptor(), call.request).stream().map(IdentityProvider.class::cast)
            .filter(p -> p.getSpec().getIsSsoProvider()).findFirst()
            .map(p -> SsoProviderInfo.newBuilder().setIdentityProviderId(p.getMetadata().getId())
                .setDisplayName(p.getSpec().getDisplayName()).setOidcClientId(p.getSpec().getOidcClientId()).build())
            .orElseThrow(() -> Call.error(Status.NOT_FOUND, "no SSO provider in org " + call.str("org"))));

        rules.put("IdentityAccountCommandController/CreateFederatedAccount", call -> {
            var request = (CreateFederatedAccountInput) call.request;
            var account = account(request.getEmail(), request.getIdentityProviderRef().getOrg(), IdentityAccountProvisioningMode.federated);
            account.getSpecBuilder().setIdpId(request.getIdpId()).setIdentityProviderRef(request.getIdentityProviderRef());
            return call.store.create(account.build());
        });
        rules.put("IdentityAccountCommandController/DeprovisionFederatedAccount",
            call -> call.store.remove(IdentityAccount.getDescriptor(), Store.targetId(call.request)));
        rules.put("IdentityAccountCommandController/SimulateSignupWebhook", call -> {
            call.store.create(account(call.str("email"), "", IdentityAccountProvisioningMode.self_signup).build());
            return call.reply().build();
        });
        rules.put("IdentityAccountQueryController/WhoAmI", call -> call.store.get(IdentityAccount.getDescriptor(), accountOf(call)));
        rules.put("IdentityAccountQueryController/GetByIdpId", call -> call.store.all(IdentityAccount.getDescriptor()).stream()
            .filter(a -> ((IdentityAccount) a).getSpec().getIdpId().equals(call.str("value"))).findFirst()
            .orElseThrow(() -> Call.error(Status.NOT_FOUND, "no account with idp id " + call.str("value"))));
        rules.put("IdentityAccountQueryController/GetActorInfo", call -> {
            var account = (IdentityAccount) call.store.get(IdentityAccount.getDescriptor(), Store.targetId(call.request));
            var spec = account.getSpec();
            return ApiResourceAuditActor.newBuilder().setId(account.getMetadata().getId())
                .setName((spec.getFirstName() + " " + spec.getLastName()).trim()).setEmail(spec.getEmail()).build();
        });

        rules.put("InvitationCommandController/Create", call -> call.store.create(((Invitation) call.request).toBuilder()
            .setStatus(InvitationStatus.newBuilder().setToken(secret())).build()));
        rules.put("InvitationCommandController/Revoke", call -> {
            var invitation = (Invitation) call.store.get(Invitation.getDescriptor(), Store.targetId(call.request));
            return call.store.put(invitation.toBuilder().setStatus(invitation.getStatus().toBuilder().setRevoked(true)).build());
        });
        rules.put("InvitationCommandController/Redeem", call -> {
            var invitation = invitation(call);
            var spec = invitation.getSpec();
            var status = invitation.getStatus();
            if (status.getRevoked()) throw Call.error(Status.FAILED_PRECONDITION, "invitation revoked");
            if (spec.hasExpiresAt() && spec.getExpiresAt().getSeconds() < Instant.now().getEpochSecond()) {
                throw Call.error(Status.FAILED_PRECONDITION, "invitation expired");
            }
            if (spec.getMaxRedemptions() > 0 && status.getRedemptionCount() >= spec.getMaxRedemptions()) {
                throw Call.error(Status.FAILED_PRECONDITION, "invitation used up");
            }
            return call.store.put(invitation.toBuilder()
                .setStatus(status.toBuilder().setRedemptionCount(status.getRedemptionCount() + 1)).build());
        });
        rules.put("InvitationQueryController/GetByToken", call -> {
            var invitation = invitation(call);
            return InvitationPreview.newBuilder().setOrg(invitation.getMetadata().getOrg())
                .setRole(invitation.getSpec().getRole()).setLabel(invitation.getSpec().getLabel()).build();
        });

        rules.put("IamPolicyCommandController/Create", call -> {
            if (policy(call) != null) throw Call.error(Status.ALREADY_EXISTS, "the policy exists");
            return call.store.insert(IamPolicy.newBuilder().setSpec((IamPolicySpec) call.request).build(), ApiResourceMetadata.newBuilder());
        });
        rules.put("IamPolicyCommandController/BootstrapPolicy",
            call -> policy(call) != null ? policy(call) : rules.get("IamPolicyCommandController/Create").answer(call));
        rules.put("IamPolicyCommandController/Delete", call -> {
            if (policy(call) == null) throw Call.error(Status.NOT_FOUND, "no such policy");
            return call.store.resources.remove(policy(call).getMetadata().getId());
        });
        rules.put("IamPolicyCommandController/CleanupResourcePolicies", call -> {
            policies(call.store).filter(p -> p.getSpec().getResource().equals(call.request))
                .forEach(p -> call.store.resources.remove(p.getMetadata().getId()));
            return call.reply().build();
        });
        rules.put("IamPolicyCommandController/RevokeOrgAccess", call -> {
            matching(call).forEach(p -> call.store.resources.remove(p.getMetadata().getId()));
            return call.reply().build();
        });
        rules.put("IamPolicyQueryController/CheckAuthorization", call -> one(call, matching(call).findAny().isPresent()));
        rules.put("IamPolicyQueryController/ListAuthorizedResourceIds",
            call -> one(call, specs(call).map(s -> s.getResource().getId()).distinct().toList()));
        rules.put("IamPolicyQueryController/ListAuthorizedPrincipalIds",
            call -> one(call, specs(call).map(s -> s.getPrincipal().getId()).distinct().toList()));
        rules.put("IamPolicyQueryController/ListResourceAccessByPrincipal", call -> one(call, specs(call).toList()));
        rules.put("IamPolicyQueryController/GetPrincipalResourceRoles",
            call -> one(call, specs(call).map(IamPolicySpec::getRelation).distinct().toList()));
        rules.put("IamPolicyQueryController/GetPrincipalsCount",
            call -> one(call, (int) specs(call).map(IamPolicySpec::getPrincipal).distinct().count()));
    }

    /** The account of the caller's bearer token, which the stand-in must have minted. */
    private static String accountOf(Call call) {
        var account = call.bearer == null ? null : call.store.tokens.get(call.bearer);
        if (account == null) throw Call.error(Status.UNAUTHENTICATED, "no valid bearer token");
        return account;
    }

    /** Gives the client a new random secret, kept only as its SHA-256 and shown once in the reply. */
    private PlatformClientCreateResponse withNewSecret(Store store, PlatformClient client) {
        var secret = secret();
        var hash = sha256(secret);
        var stored = store.put(client.toBuilder().setSpec(client.getSpec().toBuilder()
            .setClientSecretHash(hash).setSecretFingerprint(hash.substring(0, 8))).build());
        return PlatformClientCreateResponse.newBuilder().setPlatformClient((PlatformClient) stored).setClientSecret(secret).build();
    }

    private String secret() {
        var bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account named by its email. */
    private static IdentityAccount.Builder account(String email, String org, IdentityAccountProvisioningMode mode) {
        return IdentityAccount.newBuilder().setMetadata(ApiResourceMetadata.newBuilder().setName(email).setOrg(org))
            .setSpec(IdentityAccountSpec.newBuilder().setEmail(email).setProvisioningMode(mode));
    }

    /** The invitation of the request's token. */
    private static Invitation invitation(Call call) {
        return call.store.all(Invitation.getDescriptor()).stream().map(Invitation.class::cast)
            .filter(i -> i.getStatus().getToken().equals(call.str("token"))).findFirst()
            .orElseThrow(() -> Call.error(Status.NOT_FOUND, "no invitation with that token"));
    }

    private static Stream<IamPolicy> policies(Store store) {
        return store.all(IamPolicy.getDescriptor()).stream().map(IamPolicy.class::cast);
    }

    /** The stored policy of the request's spec, or null. */
    private static IamPolicy policy(Call call) {
        return policies(call.store).filter(p -> p.getSpec().equals(call.request)).findFirst().orElse(null);
    }

    /**
     * The stored policies whose spec has the request's set fields (principal, resource, relation),
     * whose resource is of the resource_kind asked for, or is the organization of the org_id.
     */
    private static Stream<IamPolicy> matching(Call call) {
        return policies(call.store).filter(p -> call.request.getAllFields().entrySet().stream().allMatch(e -> {
            var resource = p.getSpec().getResource();
            switch (e.getKey().getName()) {
                case "resource_kind": return e.getValue().equals(resource.getKind());
                case "org_id": return resource.getKind().equals("organization") && e.getValue().equals(resource.getId());
                default: return e.getValue().equals(Store.read(p.getSpec(), e.getKey().getName()));
            }
        }));
    }

    private static Stream<IamPolicySpec> specs(Call call) {
        return matching(call).map(IamPolicy::getSpec);
    }

    /** A reply of its one field. */
    private static Message one(Call call, Object value) {
        var reply = call.reply();
        return reply.setField(reply.getDescriptorForType().getFields().get(0), value).build();
    }
}
