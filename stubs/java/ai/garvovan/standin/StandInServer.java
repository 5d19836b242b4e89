package ai.garvovan.standin;

import ai.garvovan.commons.apiresource.ApiResourceReference;
import ai.garvovan.commons.apiresource.apiresourcekind.ApiResourceKind;
import ai.garvovan.search.v1.SearchEntry;
import ai.garvovan.search.v1.SearchRequest;
import ai.garvovan.search.v1.SearchResponse;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.InsecureServerCredentials;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Server;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.ServerServiceDefinition;
import io.grpc.ServiceDescriptor;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform server, which runs agents on other machines and signs users in and so
 * is not rebuilt here. It serves every service of the platform's API (the generated *Grpc classes
 * of stubs/proto) on a localhost port, and answers each call from what it was sent and what it
 * holds in memory: resource calls by their name and types, and the rest by a short table of rules.
 */
public final class StandInServer implements AutoCloseable {
    private static final Metadata.Key<String> AUTHORIZATION =
        Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> BEARER = Context.key("bearer");
    /** The phase that each control call moves an execution to. */
    private static final Map<String, String> PHASES = Map.of(
        "Cancel", "cancelled", "Terminate", "terminated", "Pause", "paused", "Resume", "running", "Recover", "running");

    private final Store store = new Store();
    private final Map<String, Rule> rules = new HashMap<>();
    private final Server server;

    private StandInServer(int port) throws IOException {
        rules.put("SearchService/Search", this::search);
        new ExecutionRules().register(rules);
        new IdentityRules().register(rules);
        new ConnectionRules().register(rules);
        var builder = NettyServerBuilder.forAddress(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), port), InsecureServerCredentials.create());
        ServerInterceptor bearer = new ServerInterceptor() {
            @Override
            public <Q, A> io.grpc.ServerCall.Listener<Q> interceptCall(
                    io.grpc.ServerCall<Q, A> call, Metadata headers, io.grpc.ServerCallHandler<Q, A> next) {
                var value = headers.get(AUTHORIZATION);
                var token = value != null && value.startsWith("Bearer ") ? value.substring(7) : null;
                return Contexts.interceptCall(Context.current().withValue(BEARER, token), call, headers, next);
            }
        };
        for (var service : services()) {
            builder.addService(ServerInterceptors.intercept(serve(service), bearer));
        }
        server = builder.build().start();
    }

    /** Starts serving on that localhost port; 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public void close() {
        server.shutdownNow();
    }

    /** The service descriptors of every generated *Grpc class of the platform's API. */
    private static List<ServiceDescriptor> services() throws IOException {
        var found = new ArrayList<ServiceDescriptor>();
        var roots = StandInServer.class.getClassLoader().getResources("ai/garvovan");
        for (var url : Collections.list(roots)) {
            if (!url.getProtocol().equals("file")) continue;
            Path root;
            try {
                root = Path.of(url.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (var paths = Files.walk(root.resolve("ai/garvovan"))) {
                for (var path : (Iterable<Path>) paths::iterator) {
                    var file = root.relativize(path).toString();
                    if (!file.endsWith("Grpc.class")) continue;
                    var name = file.substring(0, file.length() - 6).replace('/', '.');
                    try {
                        found.add((ServiceDescriptor) Class.forName(name).getMethod("getServiceDescriptor").invoke(null));
                    } catch (ReflectiveOperationException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private ServerServiceDefinition serve(ServiceDescriptor service) {
        var definition = ServerServiceDefinition.builder(service);
        for (var method : service.getMethods()) {
            var typed = (MethodDescriptor<Message, Message>) method;
            var reply = ((MethodDescriptor.PrototypeMarshaller<Message>) typed.getResponseMarshaller()).getMessagePrototype();
            var name = service.getName().substring(service.getName().lastIndexOf('.') + 1) + "/" + typed.getBareMethodName();
            ServerCalls.UnaryMethod<Message, Message> handler = (request, observer) -> respond(name, request, reply, observer);
            definition.addMethod(typed, typed.getType() == MethodDescriptor.MethodType.SERVER_STREAMING
                ? ServerCalls.asyncServerStreamingCall(handler::invoke)
                : ServerCalls.asyncUnaryCall(handler));
        }
        return definition.build();
    }

    private void respond(String method, Message request, Message reply, StreamObserver<Message> observer) {
        Message answer;
        try {
            synchronized (store) {
                answer = answer(new Call(method, request, reply, store, BEARER.get()));
            }
        } catch (StatusRuntimeException e) {
            observer.onError(e);
            return;
        } catch (RuntimeException e) {
            observer.onError(Call.error(Status.INTERNAL, String.valueOf(e)));
            return;
        }
        observer.onNext(answer);
        observer.onCompleted();
    }

    /** A rule's answer where there is one; else the resource call that the name and types say. */
    private Message answer(Call call) {
        var rule = rules.get(call.method);
        if (rule != null) return rule.answer(call);
        Descriptor out = call.replyPrototype.getDescriptorForType();
        var request = call.request;
        var name = call.name();
        if (Store.isResource(out)) {
            if (request.getDescriptorForType() == out) {
                switch (name) {
                    case "Create": return store.create(request);
                    case "Update": return store.update(request);
                    case "Apply": return store.apply(request);
                    default: break;
                }
            }
            if (request instanceof ApiResourceReference) {
                var ref = (ApiResourceReference) request;
                return store.byReference(out, ref.getOrg(), ref.getSlug());
            }
            if (name.startsWith("Delete")) return store.remove(out, Store.targetId(request));
            if (name.equals("Get") || name.equals("Subscribe")) return store.get(out, Store.targetId(request));
            if (name.startsWith("Get")) {
                var found = store.matching(out, request);
                if (found.isEmpty()) throw Call.error(Status.NOT_FOUND, "no " + out.getName() + " matches " + request);
                return found.get(0);
            }
            return change(call, out);
        }
        var items = out.getFields().size() == 1 ? out.getFields().get(0) : null;
        if (items != null && items.isRepeated() && items.getType() == FieldDescriptor.Type.MESSAGE
                && Store.isResource(items.getMessageType())) {
            return call.reply().setField(items, store.matching(items.getMessageType(), request)).build();
        }
        throw Call.error(Status.UNIMPLEMENTED, call.method + " has no rule in the stand-in");
    }

    /**
     * A call that changes a stored resource: the request's first field names it, and its other
     * fields set the resource's same-named ones. A control call moves an execution's phase.
     */
    private Message change(Call call, Descriptor out) {
        var request = call.request;
        var builder = store.get(out, Store.targetId(request)).toBuilder();
        var fields = request.getDescriptorForType().getFields();
        for (var field : fields.subList(1, fields.size())) {
            Store.write(builder, field.getName(), request.getField(field));
        }
        var phase = PHASES.get(call.name());
        var status = out.findFieldByName("status");
        if (phase != null && status != null && status.getType() == FieldDescriptor.Type.ENUM) {
            builder.setField(status, status.getEnumType().findValueByName(phase));
        }
        return store.put(builder.build());
    }

    /**
     * Resources of the kinds asked for, of the org (and public ones of other orgs when asked),
     * whose name or slug holds the query, one page of them; a page counts from 1, and a size of 0
     * gives one page with everything.
     */
    private Message search(Call call) {
        var request = (SearchRequest) call.request;
        var found = new ArrayList<SearchEntry>();
        for (var resource : store.resources.values()) {
            var kindName = resource.getDescriptorForType().getName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
            var kind = ApiResourceKind.getDescriptor().findValueByName(kindName);
            if (kind == null || !request.getKindsList().isEmpty()
                    && !request.getKindsList().contains(ApiResourceKind.valueOf(kind))) continue;
            var meta = Store.metadata(resource);
            boolean ownOrg = request.getOrg().isEmpty() || meta.getOrg().equals(request.getOrg());
            if (!ownOrg && !(request.getCrossOrgPublic() && meta.getIsPublic())) continue;
            if (request.getExcludePublic() && meta.getIsPublic()) continue;
            if (!meta.getName().contains(request.getQuery()) && !meta.getSlug().contains(request.getQuery())) continue;
            found.add(SearchEntry.newBuilder().setKind(ApiResourceKind.valueOf(kind)).setMetadata(meta).build());
        }
        int size = request.getPage().getSize();
        int pages = size > 0 ? (found.size() + size - 1) / size : found.isEmpty() ? 0 : 1;
        int from = size > 0 ? Math.min(found.size(), (Math.max(request.getPage().getNum(), 1) - 1) * size) : 0;
        int to = size > 0 ? Math.min(found.size(), from + size) : found.size();
        return SearchResponse.newBuilder().addAllEntries(found.subList(from, to))
            .setTotalCount(found.size()).setTotalPages(pages).build();
    }
}
