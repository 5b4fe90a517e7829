/*
 * POSTs to order/approvalRecords and parses the reply into EntityApprovalRecordInfo; Body gives
 * the approver's pin, the page and an optional status.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityApprovalRecordInfo;

/**
 * 审批人的审批记录（分页，可按审批状态过滤）
 */
public class ApprovalRecordInfoRequest extends BaseRequest<EntityApprovalRecordInfo> {

    public ApprovalRecordInfoRequest(Callback<EntityApprovalRecordInfo> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/approvalRecords";
    }

    public static class Body {
        /**
         * Left null for no status filter, since Gson by default drops null fields from the JSON.
         */
        public Integer approvalStatus;
        public String pin;
        public int pageNow;
        public int pageSize;
    }
}
