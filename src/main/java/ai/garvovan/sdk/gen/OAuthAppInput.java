/*
 * Holds the fields of an OAuth app as an immutable value filled through a nested builder, and
 * turns them into the OAuthApp protobuf message that the client sends on apply, create and update.
 * toProto splits the fields into metadata (name, org, slug, labels) and spec (provider,
 * credentials, endpoint URLs, scopes, vendor approval). It copies each optional field only when it
 * is non-null and stamps a fixed apiVersion and kind. Builder setters only record values, so
 * nothing is checked until toProto runs.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceMetadata;
import ai.garvovan.iam.oauthapp.v1.OAuthApp;
import ai.garvovan.iam.oauthapp.v1.OAuthAppSpec;
import ai.garvovan.iam.oauthapp.v1.VendorApprovalStatus;

/**
 * Input wrapper for {@code OAuthApp} create and update operations.
 */
public final class OAuthAppInput {

    /**
     * toProto passes only name and org to protobuf without a null check, so both must be non-null
     * by the time it runs.
     */
    private final String name;
    private final String org;
    private final String slug;
    /**
     * Collections are kept by reference from the builder, not copied, so changes the caller makes
     * to the map or list after build show up in the next toProto.
     */
    private final java.util.Map<String, String> labels;
    private final String provider;
    private final String clientId;
    private final String clientSecret;
    private final String authorizationUrl;
    private final String tokenUrl;
    private final java.util.List<String> scopes;
    private final String userinfoUrl;
    private final String scopeParameterName;
    /**
     * An enum; null leaves the spec field at its protobuf default.
     */
    private final VendorApprovalStatus vendorApprovalStatus;
    private final String vendorApprovalDocsUrl;

    private OAuthAppInput(Builder builder) {
        this.name = builder.name;
        this.org = builder.org;
        this.slug = builder.slug;
        this.labels = builder.labels;
        this.provider = builder.provider;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.authorizationUrl = builder.authorizationUrl;
        this.tokenUrl = builder.tokenUrl;
        this.scopes = builder.scopes;
        this.userinfoUrl = builder.userinfoUrl;
        this.scopeParameterName = builder.scopeParameterName;
        this.vendorApprovalStatus = builder.vendorApprovalStatus;
        this.vendorApprovalDocsUrl = builder.vendorApprovalDocsUrl;
    }

    /**
     * Builds a fresh message on each call, so the same input can be sent more than once. It runs
     * inside the client's try block, but a NullPointerException from a missing name or org is not
     * a StatusRuntimeException and passes through unwrapped.
     */
    OAuthApp toProto() {
        OAuthAppSpec.Builder spec = OAuthAppSpec.newBuilder();
        // Each null check skips the setter because protobuf setters throw NullPointerException on
        // null; an empty string is not skipped and is sent as is.
        if (provider != null) {
            spec.setProvider(provider);
        }
        if (clientId != null) {
            spec.setClientId(clientId);
        }
        if (clientSecret != null) {
            spec.setClientSecret(clientSecret);
        }
        if (authorizationUrl != null) {
            spec.setAuthorizationUrl(authorizationUrl);
        }
        if (tokenUrl != null) {
            spec.setTokenUrl(tokenUrl);
        }
        // An empty list is skipped like a null one, and adding it would add nothing either way; a
        // null element inside the list makes addAllScopes throw NullPointerException.
        if (scopes != null && !scopes.isEmpty()) {
            spec.addAllScopes(scopes);
        }
        if (userinfoUrl != null) {
            spec.setUserinfoUrl(userinfoUrl);
        }
        if (scopeParameterName != null) {
            spec.setScopeParameterName(scopeParameterName);
        }
        if (vendorApprovalStatus != null) {
            spec.setVendorApprovalStatus(vendorApprovalStatus);
        }
        if (vendorApprovalDocsUrl != null) {
            spec.setVendorApprovalDocsUrl(vendorApprovalDocsUrl);
        }

        // setName and setOrg throw NullPointerException if either value was never set on the
        // builder.
        ApiResourceMetadata.Builder metaBuilder = ApiResourceMetadata.newBuilder()
                .setName(name)
                .setOrg(org);
        if (slug != null) {
            metaBuilder.setSlug(slug);
        }
        // Labels are merged into the metadata map; a null key or value makes putAllLabels throw
        // NullPointerException.
        if (labels != null) {
            metaBuilder.putAllLabels(labels);
        }

        // apiVersion and kind are fixed constants, so this input always describes an OAuthApp in
        // the iam group.
        return OAuthApp.newBuilder()
                .setApiVersion("iam.garvovan.ai/v1")
                .setKind("OAuthApp")
                .setMetadata(metaBuilder.build())
                .setSpec(spec.build())
                .build();
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable and unsynchronized; each setter overwrites the previous value and returns the same
     * builder for chaining. build can be called repeatedly, each time copying the current field
     * values into a new input, though lists and maps stay shared by reference.
     */
    public static final class Builder {
        private String name;
        private String org;
        private String slug;
        private java.util.Map<String, String> labels;
        private String provider;
        private String clientId;
        private String clientSecret;
        private String authorizationUrl;
        private String tokenUrl;
        private java.util.List<String> scopes;
        private String userinfoUrl;
        private String scopeParameterName;
        private VendorApprovalStatus vendorApprovalStatus;
        private String vendorApprovalDocsUrl;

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

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder authorizationUrl(String authorizationUrl) {
            this.authorizationUrl = authorizationUrl;
            return this;
        }

        public Builder tokenUrl(String tokenUrl) {
            this.tokenUrl = tokenUrl;
            return this;
        }

        public Builder scopes(java.util.List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder userinfoUrl(String userinfoUrl) {
            this.userinfoUrl = userinfoUrl;
            return this;
        }

        public Builder scopeParameterName(String scopeParameterName) {
            this.scopeParameterName = scopeParameterName;
            return this;
        }

        public Builder vendorApprovalStatus(VendorApprovalStatus vendorApprovalStatus) {
            this.vendorApprovalStatus = vendorApprovalStatus;
            return this;
        }

        public Builder vendorApprovalDocsUrl(String vendorApprovalDocsUrl) {
            this.vendorApprovalDocsUrl = vendorApprovalDocsUrl;
            return this;
        }

        public OAuthAppInput build() {
            return new OAuthAppInput(this);
        }
    }
}
