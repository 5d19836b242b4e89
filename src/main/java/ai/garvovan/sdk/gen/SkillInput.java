/*
 * Collects the fields of a Skill through a fluent Builder and turns them into the protobuf Skill
 * message in toProto. The builder only records values and build runs no check, so a missing name
 * or org first fails inside toProto. Every Skill produced carries the fixed apiVersion and kind
 * strings, and optional fields are copied only when they are non-null.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.agentic.skill.v1.Skill;
import ai.garvovan.agentic.skill.v1.SkillSpec;
import ai.garvovan.commons.apiresource.ApiResourceMetadata;

import java.util.Map;

/**
 * Builder/Input record for constructing a {@link Skill}.
 */
public final class SkillInput {

    private final String name;
    private final String org;
    private final String slug;
    private final Map<String, String> labels;
    private final String skillMd;
    private final String tag;
    private final String description;

    /**
     * Fields are taken by reference, so a labels map the caller changes after build is seen by a
     * later toProto.
     */
    private SkillInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.skillMd = builder.skillMd;
        this.tag = builder.tag;
        this.description = builder.description;
    }

    /** Convert to protobuf resource. */
    Skill toProto() {
        SkillSpec.Builder spec = SkillSpec.newBuilder();
        // Spec fields are set only when non-null because protobuf setters throw
        // NullPointerException on null; an unset field keeps the empty default.
        if (skillMd != null) {
            spec.setSkillMd(skillMd);
        }
        if (tag != null) {
            spec.setTag(tag);
        }
        if (description != null) {
            spec.setDescription(description);
        }
        // name and org are set without a null check, so leaving either unset makes this throw
        // NullPointerException.
        ApiResourceMetadata.Builder metaBuilder = ApiResourceMetadata.newBuilder()
                .setName(name)
                .setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }
        // apiVersion and kind are constants, not inputs, so no builder call can change them.
        return Skill.newBuilder()
                .setApiVersion("agentic.garvovan.ai/v1")
                .setKind("Skill")
                .setMetadata(metaBuilder.build())
                .setSpec(spec.build())
                .build();
    }

    /** Create a new builder. */
    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link SkillInput}. */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private Map<String, String> labels;
        private String skillMd;
        private String tag;
        private String description;

        /**
         * Private so that builder() is the only entry point.
         */
        private Builder() {}

        /** Set the required name. */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Set the required org. */
        public Builder org(String org) {
            this.org = org;
            return this;
        }

        /** Set the slug (optional). */
        public Builder slug(String slug) {
            this.slug = slug;
            return this;
        }

        /** Set the labels (optional). */
        public Builder labels(Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        /** Set the skillMd. */
        public Builder skillMd(String skillMd) {
            this.skillMd = skillMd;
            return this;
        }

        /** Set the tag. */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Set the description. */
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /** Build the {@link SkillInput}. */
        public SkillInput build() {
            // Nothing is validated here; the same Builder can be reused, and each build returns a
            // new SkillInput holding the values set so far.
            return new SkillInput(this);
        }
    }
}
