package ai.garvovan.standin;

import java.util.Map;

/**
 * Part of the stand-in for the platform server (see StandInServer): rules for environments,
 * skills and MCP servers with their OAuth connections.
 */
final class ConnectionRules {

    void register(Map<String, Rule> rules) {
    }
}
