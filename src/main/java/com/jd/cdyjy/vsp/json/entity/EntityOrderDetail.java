/*
 * Holds the full detail of one order: its states and approval state, and whether the current user
 * may approve it. It also holds the receiver's contact and address, the skus, payment, invoice,
 * remark and money.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class EntityOrderDetail extends EntityBase {

    public OrderInfo orderInfo;

    public static class OrderInfo {
        public long jdOrderId;
        public String pin;
        /** 0 已取消，1 有效，2 待审核 */
        public int orderState;
        public int jdOrderState;
        public String jdOrderStateName;
        public int auditStatus;
        public String auditStatusName;
        /** 审批状态：1 审批中，2 通过，3 驳回 */
        public int approvalStatus;
        /** 当前用户是否为当前审批人 */
        public boolean currentApprovalRole;
        /** 是否有审批流程可看 */
        public boolean showApprovalProcess;
        /** 审核剩余时间 */
        public long timeLeft;

        // 收货人
        public String name;
        public String mobile;
        public String phone;
        public String email;
        public String province;
        public String city;
        public String county;
        public String town;
        public String address;

        /**
         * Uses the cart's sku type, as the order lists do, so
         * EntityOrderList.Order.fillByEntityOrderDetail can hand this list over as it is.
         */
        public ArrayList<EntityGetCart.CartInfo.Sku> skuList;

        public int paymentType;
        public String paymentTypeName;
        public InvoiceInfo invoiceInfo;
        public String remark;

        /**
         * orderPrice and payMoney are doubles here, while the list order keeps payMoney as text.
         * fillByEntityOrderDetail formats payMoney to two decimals when it copies it.
         */
        public double orderPrice;
        public String freight;
        public String remoteRegionFreightTotal;
        public double payMoney;
        /**
         * The list order copies this one time into both its created and createTime fields.
         */
        public long createOrderTime;
    }

    public static class InvoiceInfo {
        /** 1 普通发票，2 增值税发票 */
        public int invoiceType;
        public String invoiceTypeName;
        /** 4 个人，5 单位 */
        public int selectedInvoiceTitle;
        public String selectedInvoiceTitleName;
        public String companyName;
        public String invoiceContentTypeName;
        public String code;
        public String regAddr;
        public String regPhone;
        public String regBank;
        public String regBankAccount;
        public String invoiceMethodName;
    }
}
