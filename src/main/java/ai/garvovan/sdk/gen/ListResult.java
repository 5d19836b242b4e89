package ai.garvovan.sdk.gen;

import ai.garvovan.search.v1.SearchEntry;

import java.util.List;

/**
 * One page of list results together with the totals reported by the server.
 */
public final class ListResult {
    private final List<SearchEntry> entries;
    private final int totalCount;
    private final int totalPages;

    /**
     * The entries list is kept by reference, not copied.
     */
    ListResult(List<SearchEntry> entries, int totalCount, int totalPages) {
        this.entries = entries;
        this.totalCount = totalCount;
        this.totalPages = totalPages;
    }

    public List<SearchEntry> getEntries() {
        return entries;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

}
