package com.jd.cdyjy.vsp.json.entity;

import java.util.List;

/**
 * Head of a paged answer: besides success/code/message, the server's pageInfo (the page it
 * answered, from 1, and how many there are). Subclasses hold the rows and hand them out through
 * {@link #getContentList()}.
 */
public abstract class EntityBasePage extends EntityBase {

    public static class PageInfo {
        public int pageNow;
        public int totalPage;
    }

    public PageInfo pageInfo;

    /** The rows of this page (BaseHolderBean items for the list screens). */
    @SuppressWarnings("rawtypes")
    public abstract List getContentList();

    /** True for the first page (or an answer without page info). */
    public boolean isInitalPage() {
        // A null pageInfo, or a pageNow of 0, also counts as the first page.
        return pageInfo == null || pageInfo.pageNow <= 1;
    }

    public boolean isContentEmpty() {
        List list = getContentList();
        // Null and an empty list both count as empty.
        return list == null || list.isEmpty();
    }

    /** True while pages after this one remain. */
    public boolean hasMore() {
        // Example: pageNow 2 of totalPage 3 gives true; 3 of 3, or totalPage 0, gives false.
        return pageInfo != null && pageInfo.pageNow < pageInfo.totalPage;
    }
}
