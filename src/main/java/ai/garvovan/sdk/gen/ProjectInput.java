/*
 * Collects project fields through a builder and converts them into the Project message that the
 * project client sends. Builder values are copied once into final fields. toProto then fills a
 * spec and resource metadata, sets optional values only when they are non-null, and stamps a fixed
 * apiVersion and kind.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.tenancy.project.v1.Project;
import ai.garvovan.tenancy.project.v1.ProjectSpec;

import java.util.List;
import java.util.Map;

public final class ProjectInput {
    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String entryPoint;
    private final String description;
    /**
     * This list is the same object given to the builder and is read only when toProto runs, so
     * edits made to it after build still show up.
     */
    private final List<ResourceRef> members;

    private ProjectInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.entryPoint = builder.entryPoint;
        this.description = builder.description;
        this.members = builder.members;
    }

    Project toProto() {
        var spec = ProjectSpec.newBuilder();
        // The null checks matter because protobuf setters reject null. A skipped field keeps the
        // message default, such as an empty string.
        if (entryPoint != null) spec.setEntryPoint(entryPoint);
        if (description != null) spec.setDescription(description);
        if (members != null) {
            for (var item : members) {
                spec.addMembers(item.toProto());
            }
        }
        // Name and org have no null check, so leaving either unset makes toProto throw a
        // NullPointerException.
        var metaBuilder = ApiResourceMetadata.newBuilder()
            .setName(name)
            .setOrg(org);
        if (slug != null) metaBuilder.setSlug(slug);
        if (labels != null) metaBuilder.putAllLabels(labels);

        // Each call starts from fresh builders, so calling toProto twice gives two equal messages
        // rather than doubled members.
        return Project.newBuilder()
            .setApiVersion("tenancy.garvovan.ai/v1")
            .setKind("Project")
            .setMetadata(metaBuilder.build())
            .setSpec(spec.build())
            .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter overwrites the previous value, and passing null returns the field to unset.
     */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private Map<String, String> labels;
        private String entryPoint;
        private String description;
        private List<ResourceRef> members;

        private Builder() {}

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder org(String org) {
            this.org = org;
            return this;
        }

        public Builder slug(String slug) {
            this.slug = slug;
            return this;
        }

        public Builder labels(Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder entryPoint(String entryPoint) {
            this.entryPoint = entryPoint;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder members(List<ResourceRef> members) {
            this.members = members;
            return this;
        }



        public ProjectInput build() {
            return new ProjectInput(this);
        }
    }
}
