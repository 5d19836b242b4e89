package ai.garvovan.sdk.gen;

import ai.garvovan.standin.StandInServer;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.io.IOException;

/** Each test gets a fresh stand-in server and a GeneratedClient on a plaintext channel to it. */
abstract class StandInTest {
    StandInServer server;
    ManagedChannel channel;
    GeneratedClient client;

    @BeforeEach
    void connect() throws IOException {
        server = StandInServer.start(0);
        channel = ManagedChannelBuilder.forAddress("localhost", server.getPort()).usePlaintext().build();
        client = new GeneratedClient(channel);
    }

    @AfterEach
    void disconnect() {
        channel.shutdownNow();
        server.close();
    }
}
