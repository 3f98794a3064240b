/*
 * Maps each log type constant to the ActivityLog subclass that represents it. Every constant
 * overrides getInstance to call one subclass constructor with the given JSON, so a caller holding
 * a constant gets a fully parsed entry back. Each call creates a new object. Declaration order
 * fixes the order of ordinal() and values(), so appending new constants at the end keeps existing
 * ordinals. Enum.valueOf with a name that is not listed throws IllegalArgumentException. Several
 * constants build classes whose names do not match the constant name, so check the body before
 * assuming which class comes back.
 */
package com.torravan.common.model.job.acvititylog;

import org.json.JSONObject;

public enum ActivityLogType {

    ApplyCouponLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ApplyCouponLog(src);
        }
    },
    /**
     * The names differ here: this constant builds AssignDriverLog, which shows the fa_male icon
     * like TakeLog.
     */
    AssignLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new AssignDriverLog(src);
        }
    },
    AssignToNetworkLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new AssignNetworkLog(src);
        }
    },
    BoostCourierLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new BoostCourierLog(src);
        }
    },
    CancelJobLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new CancelJobLog(src);
        }
    },
    CheckPaymentBalanceLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new CheckPaymentBalanceLog(src);
        }
    },
    /**
     * Builds CompleteSignLog, which shows the same fa_check_circle icon as ForceCompleteLog and
     * ApproveLog.
     */
    CompleteSignatureLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new CompleteSignLog(src);
        }
    },
    ForceCompleteLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ForceCompleteLog(src);
        }
    },
    ForcePickupLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ForcePickupLog(src);
        }
    },
    IgnoreQueueLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new IgnoreQueueLog(src);
        }
    },
    /**
     * The company credit, free pass, PayPal and Braintree constants each build their own class,
     * but all four classes show the fa_ellipsis_h icon.
     */
    MakeCompanyCreditPaymentLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new CompanyCreditLog(src);
        }
    },
    MakeFreePassPaymentLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new FreePassLog(src);
        }
    },
    MakePaypalSimplePaymentLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new PayPalLog(src);
        }
    },
    MakeBraintreePaymentLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new BraintreePaymentLog(src);
        }
    },
    PassDeliveryTimeLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new PassDeliveryTimeLog(src);
        }
    },
    PassPickupTimeLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new PassPickupTimeLog(src);
        }
    },
    /**
     * Builds PickupSignLog, which shares the fa_truck icon with PickupLog and ForcePickupLog.
     */
    PickupSignatureLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new PickupSignLog(src);
        }
    },
    RejectLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new RejectLog(src);
        }
    },
    ReDeliveryLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ReDeliveryLog(src);
        }
    },
    PickupLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new PickupLog(src);
        }
    },
    RevertPickupLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new RevertPickupLog(src);
        }
    },
    ReviewLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ReviewLog(src);
        }
    },
    TakeLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new TakeLog(src);            
        }
    },
    /**
     * VerifyPaymentLog also shows fa_ellipsis_h, matching the other payment entries.
     */
    VerifyPaymentLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new VerifyPaymentLog(src);
        }
    },
    ReRouteLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ReRouteLog(src);
        }
    },
    TakeOverLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new TakeOverLog(src);
        }
    },
    PopNotificationLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new PopNotificationLog(src);
        }
    },
    RefundJobLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new RefundJobLog(src);
        }
    },
    ApproveLogResponse{
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new ApproveLog(src);
        }
    },
    DeliveryExceptionLogResponse {
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new DeliveryExceptionLog(src);
        }
    },
    /**
     * The last constant ends with the semicolon that closes the constant list; new constants must
     * go before it.
     */
    AdjustPriceLogResponse {
        @Override
        public ActivityLog getInstance(JSONObject src) {
            return new AdjustPriceLog(src);
        }
    };

    /**
     * Because this method is abstract, every constant must supply a body. A new constant without
     * one does not compile.
     */
    public abstract ActivityLog getInstance(JSONObject src);
}
