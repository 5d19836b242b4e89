package ai.garvovan.standin;

import java.util.Map;

/**
 * Part of the stand-in for the platform server (see StandInServer): rules for organizations,
 * platform clients, identity providers and accounts, invitations and IAM policies.
 */
final class IdentityRules {

    void register(Map<String, Rule> rules) {
    }
}
