/*
 * Holds an org, a slug and an optional version that name another resource, and turns them into an
 * ApiResourceReference for requests. Kind is left for callers such as ProjectClient to fill in.
 */
package ai.garvovan.sdk.gen;

import ai.garvovan.commons.apiresource.ApiResourceReference;

public final class ResourceRef {
    private final String org;
    private final String slug;
    private final String version;

    private ResourceRef(String org, String slug, String version) {
        this.org = org;
        this.slug = slug;
        this.version = version;
    }

    /**
     * This form leaves version null, so toProto omits it.
     */
    public static ResourceRef of(String org, String slug) {
        return new ResourceRef(org, slug, null);
    }

    public static ResourceRef of(String org, String slug, String version) {
        return new ResourceRef(org, slug, version);
    }

    public String getOrg() {
        return org;
    }

    public String getSlug() {
        return slug;
    }

    public String getVersion() {
        return version;
    }

    ApiResourceReference toProto() {
        // Org and slug are set without a guard, so a null in either throws a NullPointerException
        // here.
        var builder = ApiResourceReference.newBuilder()
            .setOrg(org)
            .setSlug(slug);
        if (version != null) {
            builder.setVersion(version);
        }
        return builder.build();
    }

}
