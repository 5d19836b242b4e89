/*
 * Collects organization fields in an immutable value filled through a nested builder, and toProto
 * converts them into the Organization message that OrganizationClient sends on apply, create and
 * update. Metadata gets name and org plus the optional slug and labels. The spec gets the optional
 * description, logo URL, management mode, identity provider reference and external org id, plus
 * the personal flag, which is written every time.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.tenancy.organization.v1.ManagementMode;
import ai.garvovan.tenancy.organization.v1.Organization;
import ai.garvovan.tenancy.organization.v1.OrganizationSpec;

/**
 * Input wrapper for {@code Organization} create and update operations.
 */
public final class OrganizationInput {

    private final String name;
    private final String org;
    private final String slug;
    private final java.util.Map<String, String> labels;
    private final String description;
    private final String logoUrl;
    private final ManagementMode managementMode;
    /**
     * Converted with its own toProto only when non-null, so that reference's conversion rules
     * apply inside the spec.
     */
    private final ResourceRef identityProviderRef;
    private final String externalOrgId;
    /**
     * A primitive, so it has no unset state: a builder that never calls isPersonal sends false.
     */
    private final boolean isPersonal;

    private OrganizationInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.description = builder.description;
        this.logoUrl = builder.logoUrl;
        this.managementMode = builder.managementMode;
        this.identityProviderRef = builder.identityProviderRef;
        this.externalOrgId = builder.externalOrgId;
        this.isPersonal = builder.isPersonal;
    }

    /**
     * Optional string, enum and reference fields are copied only when non-null because protobuf
     * setters throw NullPointerException on null; name and org are set without a check and so must
     * be present.
     */
    Organization toProto() {
        OrganizationSpec.Builder spec = OrganizationSpec.newBuilder();
        if (description != null) {
            spec.setDescription(description);
        }
        if (logoUrl != null) {
            spec.setLogoUrl(logoUrl);
        }
        if (managementMode != null) {
            spec.setManagementMode(managementMode);
        }
        if (identityProviderRef != null) {
            spec.setIdentityProviderRef(identityProviderRef.toProto());
        }
        if (externalOrgId != null) {
            spec.setExternalOrgId(externalOrgId);
        }
        // Written on every call, unlike the other spec fields, because a boolean cannot be null.
        spec.setIsPersonal(isPersonal);

        ApiResourceMetadata.Builder metaBuilder = ApiResourceMetadata.newBuilder()
                .setName(name)
                .setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        // Labels are read from the caller's map at this moment; the input keeps the map by
        // reference, so edits made after build affect this output.
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }

        // The tenancy apiVersion and Organization kind are fixed here, unlike the iam group used
        // by the OAuth app and platform client inputs.
        return Organization.newBuilder()
                .setApiVersion("tenancy.garvovan.ai/v1")
                .setKind("Organization")
                .setMetadata(metaBuilder.build())
                .setSpec(spec.build())
                .build();
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Setters overwrite and return the same builder; build copies the current values into a new
     * input and may be called more than once.
     */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private java.util.Map<String, String> labels;
        private String description;
        private String logoUrl;
        private ManagementMode managementMode;
        private ResourceRef identityProviderRef;
        private String externalOrgId;
        private boolean isPersonal;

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

        public Builder labels(java.util.Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder logoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public Builder managementMode(ManagementMode managementMode) {
            this.managementMode = managementMode;
            return this;
        }

        public Builder identityProviderRef(ResourceRef identityProviderRef) {
            this.identityProviderRef = identityProviderRef;
            return this;
        }

        public Builder externalOrgId(String externalOrgId) {
            this.externalOrgId = externalOrgId;
            return this;
        }

        public Builder isPersonal(boolean isPersonal) {
            this.isPersonal = isPersonal;
            return this;
        }

        public OrganizationInput build() {
            return new OrganizationInput(this);
        }
    }
}
