/*
 * Immutable set of search filters, built fluently and read by McpServerClient.list, which forwards
 * org, query and page only when they are non-null.
 */
package ai.garvovan.sdk.gen;

public final class ListParams {

	private final String org;
	private final String query;
	/**
	 * Both flags default to false when their setters are never called, and list always sends them.
	 */
	private final boolean excludePublic;
	private final boolean crossOrgPublic;
	/**
	 * Null leaves PageInfo out of the search request; otherwise list copies its num and size into
	 * PageInfo.
	 */
	private final Page page;

	private ListParams(Builder builder) {
		this.org = builder.org;
		this.query = builder.query;
		this.excludePublic = builder.excludePublic;
		this.crossOrgPublic = builder.crossOrgPublic;
		this.page = builder.page;
	}

	public String getOrg() {
		return org;
	}

	public String getQuery() {
		return query;
	}

	public boolean isExcludePublic() {
		return excludePublic;
	}

	public boolean isCrossOrgPublic() {
		return crossOrgPublic;
	}

	public Page getPage() {
		return page;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Setters may be called in any order or repeatedly, and the last value wins. Each build call
	 * returns a separate ListParams.
	 */
	public static final class Builder {

		private String org;
		private String query;
		private boolean excludePublic;
		private boolean crossOrgPublic;
		private Page page;

		private Builder() {
		}

		public Builder org(String org) {
			this.org = org;
			return this;
		}

		public Builder query(String query) {
			this.query = query;
			return this;
		}

		public Builder excludePublic(boolean excludePublic) {
			this.excludePublic = excludePublic;
			return this;
		}

		public Builder crossOrgPublic(boolean crossOrgPublic) {
			this.crossOrgPublic = crossOrgPublic;
			return this;
		}

		public Builder page(Page page) {
			this.page = page;
			return this;
		}

		public ListParams build() {
			return new ListParams(this);
		}
	}
}
