/*
 * Pages through the approval tasks waiting for an approver, answered as
 * EntityGetWaitingApprovalTaskList.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetWaitingApprovalTaskList;

/**
 * 当前审批人的待审批任务列表，分页.
 */
public class GetWaitingApprovalTaskList extends BaseRequest<EntityGetWaitingApprovalTaskList> {

    public GetWaitingApprovalTaskList(Callback<EntityGetWaitingApprovalTaskList> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "approval/getWaitingApprovalTaskList";
    }

    public static class Body {
        /**
         * pageNow and pageSize are primitive ints, so an unset one holds 0 rather than null.
         */
        public int pageNow;
        public int pageSize;
        public String pin;
    }
}
