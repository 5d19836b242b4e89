package ai.garvovan.standin;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import io.grpc.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the platform server (see StandInServer): what it holds, in memory.
 * Resources are messages with a metadata field, kept by id in the order they were made. Fields are
 * found by name in the resource itself, then in its metadata, spec and status.
 */
final class Store {
    private static final String[] PARTS = {"metadata", "spec", "status"};

    final Map<String, Message> resources = new LinkedHashMap<>();
    /** Uploaded files by storage key. */
    final Map<String, ByteString> files = new HashMap<>();
    /** Bearer tokens, with the id of the account that each one stands for. */
    final Map<String, String> tokens = new HashMap<>();

    static boolean isResource(Descriptor type) {
        var metadata = type.findFieldByName("metadata");
        return metadata != null && metadata.getMessageType() == ApiResourceMetadata.getDescriptor();
    }

    static ApiResourceMetadata metadata(Message resource) {
        return (ApiResourceMetadata) resource.getField(resource.getDescriptorForType().findFieldByName("metadata"));
    }

    static String slugOf(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /** The value of the first field, which names the resource a request is about. */
    static String targetId(Message request) {
        var value = request.getField(request.getDescriptorForType().getFields().get(0));
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            throw Call.error(Status.INVALID_ARGUMENT, "an id is required");
        }
        return (String) value;
    }

    /** A field of the resource or of its metadata, spec or status, by name; null when none has it. */
    static Object read(Message resource, String name) {
        var type = resource.getDescriptorForType();
        if (type.findFieldByName(name) != null) return resource.getField(type.findFieldByName(name));
        for (var part : PARTS) {
            var field = type.findFieldByName(part);
            if (field == null || field.getType() != FieldDescriptor.Type.MESSAGE) continue;
            var inner = (Message) resource.getField(field);
            if (inner.getDescriptorForType().findFieldByName(name) != null) {
                return inner.getField(inner.getDescriptorForType().findFieldByName(name));
            }
        }
        return null;
    }

    /** Sets a field found as read finds it; a map field takes the entries in addition. */
    static boolean write(Message.Builder resource, String name, Object value) {
        Message.Builder holder = resource;
        if (resource.getDescriptorForType().findFieldByName(name) == null) {
            holder = null;
            for (var part : PARTS) {
                var field = resource.getDescriptorForType().findFieldByName(part);
                if (field != null && field.getType() == FieldDescriptor.Type.MESSAGE
                        && field.getMessageType().findFieldByName(name) != null) {
                    holder = resource.getFieldBuilder(field);
                    break;
                }
            }
            if (holder == null) return false;
        }
        var field = holder.getDescriptorForType().findFieldByName(name);
        if (field.isMapField()) {
            for (var entry : (List<?>) value) holder.addRepeatedField(field, entry);
        } else {
            holder.setField(field, value);
        }
        return true;
    }

    List<Message> all(Descriptor type) {
        var found = new ArrayList<Message>();
        for (var resource : resources.values()) {
            if (resource.getDescriptorForType() == type) found.add(resource);
        }
        return found;
    }

    /** The resources of that type whose same-named fields equal the filter's set fields. */
    List<Message> matching(Descriptor type, Message filter) {
        var found = new ArrayList<Message>();
        for (var resource : all(type)) {
            boolean match = true;
            for (var entry : filter.getAllFields().entrySet()) {
                var value = read(resource, entry.getKey().getName());
                if (value != null && !value.equals(entry.getValue())) match = false;
            }
            if (match) found.add(resource);
        }
        return found;
    }

    Message get(Descriptor type, String id) {
        var resource = resources.get(id);
        if (resource == null || resource.getDescriptorForType() != type) {
            throw Call.error(Status.NOT_FOUND, type.getName() + " " + id + " not found");
        }
        return resource;
    }

    Message find(Descriptor type, String org, String slug) {
        for (var resource : all(type)) {
            var meta = metadata(resource);
            if (meta.getOrg().equals(org) && meta.getSlug().equals(slug)) return resource;
        }
        return null;
    }

    Message byReference(Descriptor type, String org, String slug) {
        var resource = find(type, org, slug);
        if (resource == null) throw Call.error(Status.NOT_FOUND, type.getName() + " " + org + "/" + slug + " not found");
        return resource;
    }

    Message remove(Descriptor type, String id) {
        get(type, id);
        return resources.remove(id);
    }

    /** Keeps the resource under its id, in place of what was there. */
    Message put(Message resource) {
        resources.put(metadata(resource).getId(), resource);
        return resource;
    }

    /** A new resource: an id, a slug from the name when none is given, unique per kind and org. */
    Message create(Message resource) {
        var meta = metadata(resource);
        if (meta.getName().isEmpty()) throw Call.error(Status.INVALID_ARGUMENT, "metadata.name is required");
        var slug = meta.getSlug().isEmpty() ? slugOf(meta.getName()) : meta.getSlug();
        var type = resource.getDescriptorForType();
        if (find(type, meta.getOrg(), slug) != null) {
            throw Call.error(Status.ALREADY_EXISTS, type.getName() + " " + meta.getOrg() + "/" + slug + " already exists");
        }
        return insert(resource, meta.toBuilder().setSlug(slug));
    }

    /** Keeps a resource under a new id. */
    Message insert(Message resource, ApiResourceMetadata.Builder meta) {
        var builder = resource.toBuilder();
        builder.setField(resource.getDescriptorForType().findFieldByName("metadata"), meta.setId(newId()).build());
        return put(builder.build());
    }

    /** The stored resource that an update or apply names: by id, else by org and slug (or name). */
    Message existing(Message resource) {
        var meta = metadata(resource);
        if (!meta.getId().isEmpty()) return resources.get(meta.getId());
        var slug = meta.getSlug().isEmpty() ? slugOf(meta.getName()) : meta.getSlug();
        return find(resource.getDescriptorForType(), meta.getOrg(), slug);
    }

    /** Replaces the stored resource, keeping its id, slug, visibility and status. */
    Message update(Message resource) {
        var old = existing(resource);
        var type = resource.getDescriptorForType();
        if (old == null || old.getDescriptorForType() != type) {
            throw Call.error(Status.NOT_FOUND, type.getName() + " " + metadata(resource).getName() + " not found");
        }
        var oldMeta = metadata(old);
        var builder = resource.toBuilder();
        builder.setField(type.findFieldByName("metadata"), metadata(resource).toBuilder()
            .setId(oldMeta.getId()).setSlug(oldMeta.getSlug()).setIsPublic(oldMeta.getIsPublic()).build());
        if (type.findFieldByName("status") != null) {
            builder.setField(type.findFieldByName("status"), old.getField(type.findFieldByName("status")));
        }
        return put(builder.build());
    }

    Message apply(Message resource) {
        return existing(resource) == null ? create(resource) : update(resource);
    }
}
