/*
 * Runs a short demonstration against a locally started server. StandInServer.start(0) starts the
 * server, a GeneratedClient connects to it over a plaintext channel, and the code creates a
 * project, an agent and a workflow. It then reads the agent back by reference, counts the agents
 * in one org, and prints the code and message of a failed get.
 */
package example;

import ai.garvovan.sdk.gen.AgentInput;
import ai.garvovan.sdk.gen.GarvovanException;
import ai.garvovan.sdk.gen.GeneratedClient;
import ai.garvovan.sdk.gen.ListParams;
import ai.garvovan.sdk.gen.ProjectInput;
import ai.garvovan.sdk.gen.ResourceRef;
import ai.garvovan.sdk.gen.WorkflowInput;
import ai.garvovan.standin.StandInServer;

import io.grpc.ManagedChannelBuilder;

/**
 * Starts the stand-in platform server on a free localhost port, connects a GeneratedClient to it
 * over a plaintext channel, and makes a few calls across clients.
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the server pick a free port, which is read back through getPort, so the
        // channel can only be built after start returns. The try-with-resources block closes the
        // server when main leaves it.
        try (var server = StandInServer.start(0)) {
            var channel = ManagedChannelBuilder.forAddress("localhost", server.getPort()).usePlaintext().build();
            var client = new GeneratedClient(channel);

            var project = client.project.create(ProjectInput.builder().name("Support Desk").org("acme").build());
            System.out.println("created project " + project.getMetadata().getSlug() + " with id " + project.getMetadata().getId());

            client.agent.create(AgentInput.builder().name("Triage").org("acme").description("sorts tickets").build());
            client.workflow.create(WorkflowInput.builder().name("Escalation").org("acme").build());
            var agent = client.agent.getByReference(ResourceRef.of("acme", "triage"));
            System.out.println("agent acme/triage: " + agent.getSpec().getDescription());

            var agents = client.agent.list(ListParams.builder().org("acme").build());
            System.out.println("agents in acme: " + agents.getTotalCount());

            // The failure is caught so the program reaches its end. The clients turn gRPC status
            // errors into GarvovanException, which carries the code printed below.
            try {
                client.project.get("no-such-project");
            } catch (GarvovanException e) {
                System.out.println("get of an unknown project failed: " + e.getCode() + ": " + e.getMessage());
            }
            // Shuts the channel down before the server is closed at the end of the try block.
            channel.shutdownNow();
        }
    }
}
