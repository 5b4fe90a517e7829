package com.jd.cdyjy.vsp.json.entity;

/**
 * 审批任务的结果（只有头部）.
 */
public class EntityApprovalTask extends EntityBase {
}
