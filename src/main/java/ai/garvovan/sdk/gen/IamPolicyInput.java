package ai.garvovan.sdk.gen;

/**
 * Non-proto input wrapper for {@code IamPolicy}.
 *
 * <p>Constructed by the user via {@link #builder()}. The principal and
 * resource references are themselves wrappers ({@link ApiResourceRefInput})
 * whose flat fields the user sets directly.
 *
 * <p>The only things in this wrapper are the user-set values.
 * Kind and apiVersion are stamped by {@link #toProto()}, never by the user.
 */
public final class IamPolicyInput {

  private final String name;
  private final String org;
  private final String slug;
  private final java.util.Map<String, String> labels;
  private final ApiResourceRefInput principal;
  private final ApiResourceRefInput resource;
  private final String relation;

  /**
   * Copies the builder's values once, so later builder calls do not change this instance. The
   * labels map is kept by reference, though, so edits to that map after build() still show up in
   * toProto().
   */
  private IamPolicyInput(Builder builder) {
    this.name = builder.name;
    this.org = builder.org;
    this.slug = builder.slug;
    this.labels = builder.labels;
    this.principal = builder.principal;
    this.resource = builder.resource;
    this.relation = builder.relation;
  }

  /**
   * Builds the {@code IamPolicy} proto. Name and org are always set on the
   * metadata; every other field is set only when it is not null.
   */
  ai.garvovan.iam.iampolicy.v1.IamPolicy toProto() {
    // The spec is always attached, even when principal, resource and relation are all null; in
    // that case it is an empty spec.
    ai.garvovan.iam.iampolicy.v1.IamPolicySpec.Builder spec = ai.garvovan.iam.iampolicy.v1.IamPolicySpec.newBuilder();
    if (this.principal != null) {
      spec.setPrincipal(this.principal.toProto());
    }
    if (this.resource != null) {
      spec.setResource(this.resource.toProto());
    }
    if (this.relation != null) {
      // This is the policy's own relation, separate from the relation each ApiResourceRefInput may
      // carry.
      spec.setRelation(this.relation);
    }

    // Protobuf setters reject null with a NullPointerException, so name and org must be set on the
    // builder before toProto() runs. build() itself does not check them.
    ai.garvovan.commons.apiresource.ApiResourceMetadata.Builder metaBuilder = ai.garvovan.commons.apiresource.ApiResourceMetadata.newBuilder().setName(this.name).setOrg(this.org);
    if (this.slug != null) {
      metaBuilder.setSlug(this.slug);
    }
    if (this.labels != null) {
      // Labels are merged into a fresh metadata builder; an empty map adds nothing.
      metaBuilder.putAllLabels(this.labels);
    }
    return ai.garvovan.iam.iampolicy.v1.IamPolicy.newBuilder()
      .setApiVersion("iam.garvovan.ai/v1")
      .setKind("IamPolicy")
      .setMetadata(metaBuilder.build())
      .setSpec(spec.build())
      .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for {@code IamPolicyInput}. All fields start as null; null
   * fields other than name and org are left off the proto.
   */
  public static final class Builder {

    private String name;
    private String org;
    private String slug;
    private java.util.Map<String, String> labels;
    private ApiResourceRefInput principal;
    private ApiResourceRefInput resource;
    private String relation;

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
     * {@code principal} — reference to the principal of the policy.
     */
    public Builder principal(ApiResourceRefInput principal) {
      this.principal = principal;
      return this;
    }

    /**
     * {@code resource} — reference to the resource the policy applies to.
     */
    public Builder resource(ApiResourceRefInput resource) {
      this.resource = resource;
      return this;
    }

    /**
     * {@code relation} — relation granted by the policy.
     */
    public Builder relation(String relation) {
      this.relation = relation;
      return this;
    }

    /**
     * No validation happens here; a missing name or org only fails later, in toProto().
     */
    public IamPolicyInput build() {
      return new IamPolicyInput(this);
    }
  }

  /**
   * Non-proto value wrapper mirroring {@code ApiResourceRef}.
   * Holds the values the user has set; renders to the flat
   * proto on materialization.
   */
  public static final class ApiResourceRefInput {

    private final String kind;
    private final String id;
    private final String relation;

    private ApiResourceRefInput(Builder builder) {
      this.kind = builder.kind;
      this.id = builder.id;
      this.relation = builder.relation;
    }

    /**
     * Every field is optional here; a reference built with no values becomes a default
     * ApiResourceRef with all strings empty.
     */
    ai.garvovan.iam.iampolicy.v1.ApiResourceRef toProto() {
      ai.garvovan.iam.iampolicy.v1.ApiResourceRef.Builder builder = ai.garvovan.iam.iampolicy.v1.ApiResourceRef.newBuilder();
      if (this.kind != null) {
        builder.setKind(this.kind);
      }
      if (this.id != null) {
        builder.setId(this.id);
      }
      if (this.relation != null) {
        builder.setRelation(this.relation);
      }
      return builder.build();
    }

    public static Builder builder() {
      return new Builder();
    }

    /**
     * Builder for {@code ApiResourceRefInput}. Call
     * {@link #build()} to materialize.
     */
    public static final class Builder {

      private String kind;
      private String id;
      private String relation;

      private Builder() {
      }

      /**
       * {@code kind} — Kind of the target resource.
       */
      public Builder kind(String kind) {
        this.kind = kind;
        return this;
      }

      /**
       * {@code id} — Id of the target resource.
       */
      public Builder id(String id) {
        this.id = id;
        return this;
      }

      /**
       * {@code relation} — Relation on the referenced resource.
       */
      public Builder relation(String relation) {
        this.relation = relation;
        return this;
      }

      public ApiResourceRefInput build() {
        return new ApiResourceRefInput(this);
      }
    }
  }
}
