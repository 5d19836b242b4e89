package ai.garvovan.sdk.gen;

/**
 * Non-proto input wrapper for {@code IdentityProvider}.
 *
 * <p>Constructed by the user via {@link #builder()}.
 *
 * <p>The only things in this wrapper are the user-set values.
 * Kind and apiVersion are stamped by {@link #toProto()}, never by the user.
 */
public final class IdentityProviderInput {

  private final String name;
  private final String org;
  private final String slug;
  private final java.util.Map<String, String> labels;
  private final String displayName;
  private final String jwksUri;
  private final java.util.List<String> allowedIssuers;
  private final String expectedAudience;
  private final int rateLimitBudget;
  private final String userinfoEndpoint;
  private final boolean isSsoProvider;
  private final String oidcClientId;
  private final boolean autoProvisionAccounts;
  private final boolean autoGrantOnOrg;
  private final ai.garvovan.iam.v1.IamRole autoGrantRole;
  private final String tenantOrgClaim;

  private IdentityProviderInput(Builder builder) {
    this.name = builder.name;
    this.org = builder.org;
    this.slug = builder.slug;
    this.labels = builder.labels;
    this.displayName = builder.displayName;
    this.jwksUri = builder.jwksUri;
    // The issuers list, like the labels map, is kept by reference; later edits to it are seen by
    // toProto().
    this.allowedIssuers = builder.allowedIssuers;
    this.expectedAudience = builder.expectedAudience;
    this.rateLimitBudget = builder.rateLimitBudget;
    this.userinfoEndpoint = builder.userinfoEndpoint;
    this.isSsoProvider = builder.isSsoProvider;
    this.oidcClientId = builder.oidcClientId;
    this.autoProvisionAccounts = builder.autoProvisionAccounts;
    this.autoGrantOnOrg = builder.autoGrantOnOrg;
    this.autoGrantRole = builder.autoGrantRole;
    this.tenantOrgClaim = builder.tenantOrgClaim;
  }

  /**
   * Builds the {@code IdentityProvider} proto. Name, org and the primitive
   * fields are always set; reference fields are set only when not null,
   * and the allowed issuers only when not empty.
   */
  ai.garvovan.iam.identityprovider.v1.IdentityProvider toProto() {
    // The spec is always attached, and it always carries the primitive fields even when nothing
    // was set.
    ai.garvovan.iam.identityprovider.v1.IdentityProviderSpec.Builder spec = ai.garvovan.iam.identityprovider.v1.IdentityProviderSpec.newBuilder();
    if (this.displayName != null) {
      spec.setDisplayName(this.displayName);
    }
    if (this.jwksUri != null) {
      spec.setJwksUri(this.jwksUri);
    }
    // A null list and an empty list give the same result: no issuers on the spec.
    if (this.allowedIssuers != null && !this.allowedIssuers.isEmpty()) {
      spec.addAllAllowedIssuers(this.allowedIssuers);
    }
    if (this.expectedAudience != null) {
      spec.setExpectedAudience(this.expectedAudience);
    }
    // Always written. An untouched builder sends 0, and the server cannot tell that from an
    // explicit 0. Negative values are passed through unchecked.
    spec.setRateLimitBudget(this.rateLimitBudget);
    if (this.userinfoEndpoint != null) {
      spec.setUserinfoEndpoint(this.userinfoEndpoint);
    }
    // This and the two flags below are always sent; each is false when its setter was never
    // called.
    spec.setIsSsoProvider(this.isSsoProvider);
    if (this.oidcClientId != null) {
      spec.setOidcClientId(this.oidcClientId);
    }
    spec.setAutoProvisionAccounts(this.autoProvisionAccounts);
    spec.setAutoGrantOnOrg(this.autoGrantOnOrg);
    // Nothing here ties the role to autoGrantOnOrg. With autoGrantOnOrg true and a null role, the
    // default enum value is sent; a role set while autoGrantOnOrg is false is still sent.
    if (this.autoGrantRole != null) {
      spec.setAutoGrantRole(this.autoGrantRole);
    }
    if (this.tenantOrgClaim != null) {
      spec.setTenantOrgClaim(this.tenantOrgClaim);
    }

    // Protobuf setters reject null with a NullPointerException, so name and org must be set before
    // toProto() runs. build() does not check them.
    ai.garvovan.commons.apiresource.ApiResourceMetadata.Builder metaBuilder = ai.garvovan.commons.apiresource.ApiResourceMetadata.newBuilder().setName(this.name).setOrg(this.org);
    if (this.slug != null) {
      metaBuilder.setSlug(this.slug);
    }
    if (this.labels != null) {
      metaBuilder.putAllLabels(this.labels);
    }
    return ai.garvovan.iam.identityprovider.v1.IdentityProvider.newBuilder()
      .setApiVersion("iam.garvovan.ai/v1")
      .setKind("IdentityProvider")
      .setMetadata(metaBuilder.build())
      .setSpec(spec.build())
      .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for {@code IdentityProviderInput}. All value fields start
   * unset (null references / zero-valued primitives).
   */
  public static final class Builder {

    private String name;
    private String org;
    private String slug;
    private java.util.Map<String, String> labels;
    private String displayName;
    private String jwksUri;
    private java.util.List<String> allowedIssuers;
    private String expectedAudience;
    private int rateLimitBudget;
    private String userinfoEndpoint;
    private boolean isSsoProvider;
    private String oidcClientId;
    private boolean autoProvisionAccounts;
    private boolean autoGrantOnOrg;
    private ai.garvovan.iam.v1.IamRole autoGrantRole;
    private String tenantOrgClaim;

    private Builder() {
    }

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

    /**
     * Human-readable name of the identity provider.
     */
    public Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    /**
     * JSON Web Key Set endpoint.
     */
    public Builder jwksUri(String jwksUri) {
      this.jwksUri = jwksUri;
      return this;
    }

    /**
     * JWT {@code iss} values accepted by this provider.
     */
    public Builder allowedIssuers(java.util.List<String> allowedIssuers) {
      this.allowedIssuers = allowedIssuers;
      return this;
    }

    /**
     * Expected JWT {@code aud} claim.
     */
    public Builder expectedAudience(String expectedAudience) {
      this.expectedAudience = expectedAudience;
      return this;
    }

    /**
     * Rate limit budget for this provider.
     */
    public Builder rateLimitBudget(int rateLimitBudget) {
      this.rateLimitBudget = rateLimitBudget;
      return this;
    }

    /**
     * UserInfo endpoint of the provider.
     */
    public Builder userinfoEndpoint(String userinfoEndpoint) {
      this.userinfoEndpoint = userinfoEndpoint;
      return this;
    }

    /**
     * Whether this IdentityProvider serves as an SSO provider.
     */
    public Builder isSsoProvider(boolean isSsoProvider) {
      this.isSsoProvider = isSsoProvider;
      return this;
    }

    /**
     * OAuth 2.0 / OIDC client_id.
     */
    public Builder oidcClientId(String oidcClientId) {
      this.oidcClientId = oidcClientId;
      return this;
    }

    /**
     * Whether accounts are provisioned automatically for this provider.
     */
    public Builder autoProvisionAccounts(boolean autoProvisionAccounts) {
      this.autoProvisionAccounts = autoProvisionAccounts;
      return this;
    }

    /**
     * Whether auto-provisioned accounts receive a grant on the org.
     */
    public Builder autoGrantOnOrg(boolean autoGrantOnOrg) {
      this.autoGrantOnOrg = autoGrantOnOrg;
      return this;
    }

    /**
     * IamRole to grant when {@code autoGrantOnOrg} is set.
     */
    public Builder autoGrantRole(ai.garvovan.iam.v1.IamRole autoGrantRole) {
      this.autoGrantRole = autoGrantRole;
      return this;
    }

    /**
     * JWT claim that holds the tenant org.
     */
    public Builder tenantOrgClaim(String tenantOrgClaim) {
      this.tenantOrgClaim = tenantOrgClaim;
      return this;
    }

    /**
     * build() checks nothing; a missing name or org only fails when toProto() runs.
     */
    public IdentityProviderInput build() {
      return new IdentityProviderInput(this);
    }
  }
}
