/*
 * Builds a fixed lookup from subscriber class to its event handlers so EventBus can find them
 * without scanning each class by reflection; BaseApplication installs it as the index of the
 * default bus. A static block fills one HashMap with 23 entries, one per activity or fragment
 * class. Each entry names handler methods, the event type each one takes, and main-thread
 * delivery. EventBus calls getSubscriberInfo when an object registers, and a class absent from the
 * map yields null.
 */
package com.jd.cdyjy.vsp;

import android.os.Bundle;

import com.jd.cdyjy.vsp.json.entity.EntityAddAddress;
import com.jd.cdyjy.vsp.json.entity.EntityAddCart;
import com.jd.cdyjy.vsp.json.entity.EntityAddressList;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityBillingSuccess;
import com.jd.cdyjy.vsp.json.entity.EntityCartBrief;
import com.jd.cdyjy.vsp.json.entity.EntityCheckUserAuth;
import com.jd.cdyjy.vsp.json.entity.EntityDict;
import com.jd.cdyjy.vsp.json.entity.EntityGetBalance;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;
import com.jd.cdyjy.vsp.json.entity.EntityGetExtendInfoPage;
import com.jd.cdyjy.vsp.json.entity.EntityGetInvoicePageInfo;
import com.jd.cdyjy.vsp.json.entity.EntityGetJinCaiAccountInfo;
import com.jd.cdyjy.vsp.json.entity.EntityGetMergedStatInfo;
import com.jd.cdyjy.vsp.json.entity.EntityOrderDetail;
import com.jd.cdyjy.vsp.json.entity.EntityPaymentInfo;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.json.entity.EntitySearchResult;
import com.jd.cdyjy.vsp.json.entity.EntitySettlement;
import com.jd.cdyjy.vsp.json.entity.EntityTrack;
import com.jd.cdyjy.vsp.json.entity.EntityUpdate;
import com.jd.cdyjy.vsp.ui.activity.AddressEditActivity;
import com.jd.cdyjy.vsp.ui.activity.AddressManageActivity;
import com.jd.cdyjy.vsp.ui.activity.AuditOrderDetailActivity;
import com.jd.cdyjy.vsp.ui.activity.AuditOrderListActivity;
import com.jd.cdyjy.vsp.ui.activity.BaseDataActivity;
import com.jd.cdyjy.vsp.ui.activity.BillingActivity;
import com.jd.cdyjy.vsp.ui.activity.CategoryActivity;
import com.jd.cdyjy.vsp.ui.activity.FeedBackActivity;
import com.jd.cdyjy.vsp.ui.activity.HomeActivity;
import com.jd.cdyjy.vsp.ui.activity.InvoiceActivity;
import com.jd.cdyjy.vsp.ui.activity.JinCaiAccountActivity;
import com.jd.cdyjy.vsp.ui.activity.OrderDetailActivity;
import com.jd.cdyjy.vsp.ui.activity.OrderListActivity;
import com.jd.cdyjy.vsp.ui.activity.OrderRebutActivity;
import com.jd.cdyjy.vsp.ui.activity.PaymentMethodActivity;
import com.jd.cdyjy.vsp.ui.activity.ProductDetailActivity;
import com.jd.cdyjy.vsp.ui.activity.ProductListActivity;
import com.jd.cdyjy.vsp.ui.activity.PurchaseActivity;
import com.jd.cdyjy.vsp.ui.activity.SearchActivity;
import com.jd.cdyjy.vsp.ui.activity.SettingActivity;
import com.jd.cdyjy.vsp.ui.activity.TrajectoryActivity;
import com.jd.cdyjy.vsp.ui.fragment.ProductDetailFragment;
import com.jd.cdyjy.vsp.ui.fragment.ShoppingCartFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * The map is filled once in the static initializer and only read afterwards, so each lookup is a
 * single hash access keyed by the exact Class object.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The map must exist before the first putIndex call below, since putIndex writes into it.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry passes true as the second argument, which tells EventBus to go on and look up
        // the subscriber's superclass as well. Every method named here must be declared on that
        // class itself with exactly one parameter of the listed type. If it is not, EventBus
        // throws when it resolves the entry at registration. ThreadMode.MAIN runs each handler on
        // the Android main thread.
        putIndex(new SimpleSubscriberInfo(PaymentMethodActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaymentMethodEvent", EntityPaymentInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBalanceEvent", EntityGetBalance.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onStagePaymentEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
        }));

        // Four handlers here take EntityBase, so one posted EntityBase reaches all four while the
        // activity is registered: EventBus picks handlers by event type, not by method name.
        putIndex(new SimpleSubscriberInfo(OrderListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderListEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderDictEvent", EntityDict.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderRemindEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderCancle", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderDetailEvent", EntityBase.class, ThreadMode.MAIN),
        }));

        // The fully qualified EntityBase here is the same class as the imported EntityBase used in
        // the other entries.
        putIndex(new SimpleSubscriberInfo(FeedBackActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onFeedBackEvent", com.jd.cdyjy.vsp.json.entity.EntityBase.class, ThreadMode.MAIN),
        }));

        // Three handlers share EntityBase, so a posted EntityBase reaches all three.
        putIndex(new SimpleSubscriberInfo(AddressManageActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddressListEvent", EntityAddressList.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDefaultAddressEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDelAddressEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onStageAddressEvent", EntityBase.class, ThreadMode.MAIN),
        }));

        // Gets track data as EntityTrack and errors as a Bundle.
        putIndex(new SimpleSubscriberInfo(TrajectoryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTrackInfoEvent", EntityTrack.class, ThreadMode.MAIN),
        }));

        // onAuditOrderNotPassEvent appears twice with different event types; these are two
        // overloads, each resolved and registered on its own, so one name serves both an
        // EntityApprovalTask post and an EntityBase post.
        putIndex(new SimpleSubscriberInfo(OrderRebutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onOrderDetailEvent", EntityOrderDetail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAuditOrderNotPassEvent", EntityApprovalTask.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAuditOrderNotPassEvent", EntityBase.class, ThreadMode.MAIN),
        }));

        // This activity subscribes to no Bundle event; the fragment registered next handles the
        // product-detail response and its Bundle error events.
        putIndex(new SimpleSubscriberInfo(ProductDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAddCartEvent", EntityAddCart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBuyNowEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCartBriefRequest", EntityCartBrief.class, ThreadMode.MAIN),
        }));

        // The fragment class gets its own entry, since lookups match only the exact registering
        // class and its superclasses.
        putIndex(new SimpleSubscriberInfo(ProductDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onProductDetailEvent", EntityProductDetail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
        }));

        // onOrderAuditEvent is overloaded here for EntityBase and EntityApprovalTask, so both
        // kinds of post reach a method of that name.
        putIndex(new SimpleSubscriberInfo(AuditOrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderDetailEvent", EntityOrderDetail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderCancle", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderAuditEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderAuditEvent", EntityApprovalTask.class, ThreadMode.MAIN),
        }));

        // Same handlers as the audit detail entry above, except for the EntityApprovalTask
        // overload of onOrderAuditEvent.
        putIndex(new SimpleSubscriberInfo(OrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderDetailEvent", EntityOrderDetail.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderCancle", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderAuditEvent", EntityBase.class, ThreadMode.MAIN),
        }));

        // onUpdateAddressEvent and onDelAddressEvent both take EntityBase, so a posted EntityBase
        // calls both.
        putIndex(new SimpleSubscriberInfo(AddressEditActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateAddressEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAddAddressEvent", EntityAddAddress.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDelAddressEvent", EntityBase.class, ThreadMode.MAIN),
        }));

        // onUpdateEvent takes EntityUpdate, the same type HomeActivity subscribes to, so while
        // both are registered both get each update post.
        putIndex(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateEvent", EntityUpdate.class, ThreadMode.MAIN),
        }));

        // Mixes a typed page-info event with a generic EntityBase handler and a Bundle error
        // handler.
        putIndex(new SimpleSubscriberInfo(InvoiceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetUserInvoiceAuthEvent", EntityGetInvoicePageInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEntityBaseEvent", com.jd.cdyjy.vsp.json.entity.EntityBase.class, ThreadMode.MAIN),
        }));

        // Unlike most entries, the error handler here takes Exception rather than Bundle. It only
        // gets posts of Exception or, with EventBus's default event inheritance, a subclass of it,
        // so a posted Bundle never reaches it.
        putIndex(new SimpleSubscriberInfo(ProductListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSearchEvent", EntitySearchResult.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Exception.class, ThreadMode.MAIN),
        }));

        // The name string is matched exactly against the declared method, so it has to stay in
        // step with the activity's own spelling of onEntitiyBaseEvent.
        putIndex(new SimpleSubscriberInfo(PurchaseActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetExtendInfoEvent", EntityGetExtendInfoPage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEntitiyBaseEvent", com.jd.cdyjy.vsp.json.entity.EntityBase.class, ThreadMode.MAIN),
        }));

        // Six handlers, three of them on EntityBase, so each posted EntityBase calls
        // onOrderListEvent, onOrderAuditEvent and onOrderCancle together.
        putIndex(new SimpleSubscriberInfo(AuditOrderListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApprovalTaskEvent", EntityApprovalTask.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderListEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderDictEvent", EntityDict.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderAuditEvent", EntityBase.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOrderCancle", EntityBase.class, ThreadMode.MAIN),
        }));

        // The event type is the raw ArrayList class, so any posted ArrayList, whatever its
        // elements, goes to onHotSearchEvent while the activity is registered.
        putIndex(new SimpleSubscriberInfo(SearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onHotSearchEvent", ArrayList.class, ThreadMode.MAIN),
        }));

        // Gets the cart contents as EntityGetCart and errors as a Bundle.
        putIndex(new SimpleSubscriberInfo(ShoppingCartFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetCartEvent", EntityGetCart.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
        }));

        // Gets account info as EntityGetJinCaiAccountInfo and errors as a Bundle.
        putIndex(new SimpleSubscriberInfo(JinCaiAccountActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetAccountEvent", EntityGetJinCaiAccountInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
        }));

        // The event type is the nested EntityBaseWrapper class, so only posts of that wrapper
        // type, or its subtypes, reach onEventHttp.
        putIndex(new SimpleSubscriberInfo(BaseDataActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEventHttp", BaseDataActivity.EntityBaseWrapper.class, ThreadMode.MAIN),
        }));

        // Like ProductListActivity, its error handler takes Exception, not Bundle.
        putIndex(new SimpleSubscriberInfo(CategoryActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onCategoryEvent", EntityGetCategory.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Exception.class, ThreadMode.MAIN),
        }));

        // onAuthEvent subscribes to the nested IndexInfo type rather than EntityCheckUserAuth
        // itself, so only IndexInfo posts reach it.
        putIndex(new SimpleSubscriberInfo(HomeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAuthEvent", EntityCheckUserAuth.IndexInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMergedStatInfo", EntityGetMergedStatInfo.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateEvent", EntityUpdate.class, ThreadMode.MAIN),
        }));

        // Despite its name, onEntityBaseEvent here is registered for EntityBillingSuccess;
        // delivery follows the listed type.
        putIndex(new SimpleSubscriberInfo(BillingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSettlementEvent", EntitySettlement.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onExceptionEvent", Bundle.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEntityBaseEvent", EntityBillingSuccess.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Keys the entry by the class it describes; a second put for the same class would replace the
     * first.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Called by EventBus as each object registers and, because of the true flag, again for its
        // superclasses; a class missing from the map yields null, and EventBus then scans that
        // class by reflection instead.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
