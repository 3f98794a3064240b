package com.torravan.common.model.job.paymentmethod;

import android.graphics.Bitmap;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.imagedownloader.ImageDownloader;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.job.ACompletionTasks;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 *     APaymentMethod is the model object for payment method info.
 *
 *     the model object for job payment method.
 * </p>
 */

public abstract class APaymentMethod extends JsonObj implements ImageDownloader.ImageDownloaderModel {

    /**
     * Each subclass calls its own IPaymentMethodVisitor method, so a new method type also needs a
     * new visitor method.
     */
    public abstract void visit(IPaymentMethodVisitor visitor);

    /**
     * APAYMENT_METHOD_INVOICE is string of the invoice.
     */
    static String APAYMENT_METHOD_INVOICE = "CompanyInvoice";

    /**
     * APAYMENT_METHOD_BRAINTREE is string of the brainTree.
     */
    static String APAYMENT_METHOD_BRAINTREE = "Braintree";

    /**
     * paymentMethodId is String of the payment method's id.
     */
    public String paymentMethodId;

    /**
     * paymentMethodName is String of the payment method's name.
     */
    public String paymentMethodName;

    /**
     * paymentMethodType is String of the payment method's type.
     */
    public String paymentMethodType;

    /**
     * paymentMethodTypeValue is integer of the payment method's type value.
     */
    public int paymentMethodTypeValue;

    /**
     * imageURL is String for the payment method's url.
     */
    public String imageURL;

    /**
     * image is Bitmap for the payment method's image.
     */
    public Bitmap image;

    /**
     * isDeletable shows whether this payment method is deletable or not.
     */
    public boolean isDeletable;

    /**
     * isdefaultMethod shows whether this payment method is default or not.
     */
    public boolean isdefaultMethod;

    /**
     * completionTasks is ACompletionTasks list for the payment method's tasks.
     */
    public ArrayList<ACompletionTasks> completionTasks;


    /**
     *     APaymentMethod Constructor.
     */
    APaymentMethod(JSONObject json){
        // Unlike the other models, there is no empty check. json must not be null, because
        // optBoolean is called on it directly.
        this.paymentMethodId = AJSONObject.optString(json, "id");
        this.paymentMethodName = AJSONObject.optString(json, "name");
        this.imageURL = AJSONObject.optString(json, "imageUrl");
        this.paymentMethodType = AJSONObject.optString(json, "paymentMethodTypeString");
        // Both the type name and its integer form are kept.
        this.paymentMethodTypeValue = AJSONObject.optInt(json, "paymentMethodType");
        this.isDeletable = json.optBoolean("allowDelete");
        this.isdefaultMethod = json.optBoolean("default");

        // completion tasks
        JSONArray completionTasksArray = AJSONObject.optJSONArray(json, "CompletionTasks");
        // The list is always created, so an absent "CompletionTasks" key leaves it empty rather
        // than null.
        this.completionTasks = new ArrayList<ACompletionTasks>();
        if (completionTasksArray != null) {
            for (int i = 0; i < completionTasksArray.length(); i++) {
                this.completionTasks.add(new ACompletionTasks(completionTasksArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Maps a type name to an order value, ignoring case. "CompanyInvoice" gives 2, "Braintree"
     * gives 1, and anything else gives 0. type must not be null.
     */
    public static int getSequenceForMethodType(String type) {
        int ret;
        if (type.equalsIgnoreCase(APAYMENT_METHOD_INVOICE)){
            ret = 2;
        } else if (type.equalsIgnoreCase(APAYMENT_METHOD_BRAINTREE)) {
            ret = 1;
        }
        else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Invoice and Braintree types get their subclass; any other type returns null.
     */
    public static APaymentMethod createPaymentMethodWithDict(JSONObject dict) {
        APaymentMethod ret = null;
        if (AJSONObject.optString(dict, "paymentMethodTypeString").equalsIgnoreCase(APAYMENT_METHOD_INVOICE)) {
            ret = new APaymentMethodInvoice(dict);
        }
        else if (AJSONObject.optString(dict, "paymentMethodTypeString").equalsIgnoreCase(APAYMENT_METHOD_BRAINTREE)){
            ret = new APaymentMethodBrainTree(dict);
        }
        return ret;
    }

    /*
     ImageDownloaderModel implementation
     */
    @Override
    public String imageURLInString() {
        return imageURL;
    }

    @Override
    public void setDownloadedImage(Bitmap decodedByte) {
        // Receives the decoded bitmap from the image downloader.
        this.image = decodedByte;
    }

    @Override
    public String retinaImageURLInString() {
        // Standard and retina requests both use the same imageURL.
        return imageURL;
    }
}
