/*
 * Parses one job record from JSON into scalar fields, nested model objects and lists of
 * destinations, notifications, messages and custom properties. It then derives display values from
 * the last destination: package count, total weight and a template label. The raw JSON may be kept
 * for re-emission as bytes. A static map shared by all instances holds, per service name, the
 * highest service sort order seen, and getServiceOrder reads from it. visit routes the job to a
 * visitor method chosen by its state string, static factories supply list comparators, and the
 * filter listener methods delegate matching to AJobFilterMatcher.
 */
package com.torravan.common.model.job;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.IJobStateVisitor;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.customproperty.ACustomProperty;
import com.torravan.common.model.job.actions.AJobActions;
import com.torravan.common.model.job.filter.AJobCategoryFilter;
import com.torravan.common.model.job.filter.AJobFilterMatcher;
import com.torravan.common.model.job.filter.AJobIAResourceFilter;
import com.torravan.common.model.job.filter.AJobPickupDateFilter;
import com.torravan.common.model.job.filter.AJobServiceNameFilter;
import com.torravan.common.model.job.filter.AJobUpdateMonthFilter;
import com.torravan.common.model.job.spot.AJobSpot;
import com.torravan.common.model.servicematrix.AProvider;
import com.torravan.common.model.user.ACourierInfo;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.model.user.info.AUserInfo;
import com.torravan.common.model.user.info.AUserInfoDetail;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJobResponse extends JsonObj implements IJobStateVisitor.IJobState, AJobPickupDateFilter.AJobPickupDateFilterListener, AJobIAResourceFilter.AJobIAResourceFilterListener,
        AJobCategoryFilter.AJobCategoryFilterListener, AJobServiceNameFilter.AJobServiceNameFilterListener, AJobUpdateMonthFilter.AJobUpdateMonthFilterListener {

    private static final String TAG = "ash_job";
    public String id;
    public String jobNetwork;
    public String quickReference;
    public long timestamp;
    public String state;
    public String category;
    public AJobCategory stateCategory;
    public String localizedState;
    public String userNetworkRelationship;
    public Calendar createdAt;
    public Calendar updatedAt;
    public AUserInfoDetail driver;
    public AUserInfo orderBy;
    public ACourierInfo courier;
    public AJobAssignedResource jobAssignedResources;
    public APrice price;
    public int totalParcels;
    public String totalWeight;
    public AJobActions actions;
    public APrice dispatcherPrice, courierPrice;
    public String serviceName;
    private Integer serviceSortOrder;
    public String providerName;
    public AProvider provider;
    public AJobSpot pickup;
    public ADateTimeRange pickupCalculatedSchedule;
    public ArrayList<ADestinationResponse> destinations;
    public ArrayList<ANotification> notifications;
    public ArrayList<ACustomProperty> customProperties;
    public ArrayList<AJobMessage> messages;
    public String templateName;
    public AMoney amountDue;
    public AMoney amountCOD;
    public String trackingId;
    public ADestinationResponse lastDropOff;
    public boolean processing;
    public boolean courierLooked;
    public boolean courierLookInProcess;
    /**
     * Raw input JSON, kept only when caching is requested; clearModelData drops it, and
     * getModelData requires it to be present.
     */
    private JSONObject model;

    /**
     * cacheModel decides whether the raw JSON is retained for getModelData; the single-argument
     * constructor always retains it.
     */
    public AJobResponse(JSONObject json, boolean cacheModel) {
        super(json);
        initialize(json, cacheModel);
    }

    public AJobResponse(JSONObject json) {
        super(json);
        initialize(json, true);
    }

    private void initialize(JSONObject json, boolean cacheModel) {
        // With empty input every field stays at its Java default, so the lists and nested objects
        // are null rather than empty.
        if (!this.isEmpty) {
            model = cacheModel ? json : null;
            id = AJSONObject.optString(json, "id");
            quickReference = AJSONObject.optString(json, "quickReference", "");
            timestamp = AJSONObject.optLong(json, "timestamp", 0L);
            state = AJSONObject.optString(json, "state");
            category = AJSONObject.optString(json, "category", "");
            jobNetwork = AJSONObject.optString(json, "jobNetwork", "");
            localizedState = AJSONObject.optString(json, "localizedState");
            stateCategory = new AJobCategory(AJSONObject.optJSONObject(json, "stateCategory"));
            createdAt = ISO8601DateFormatter.parseToCalendar(AJSONObject.optString(json, "createdAt"));
            updatedAt = ISO8601DateFormatter.parseToCalendar(AJSONObject.optString(json, "updatedAt"));
            price = new APrice(AJSONObject.optJSONObject(json, "price"));
            jobAssignedResources = new AJobAssignedResource(AJSONObject.optJSONObject(json, "assignedResource"));
            courierPrice = new APrice(AJSONObject.optJSONObject(json, "courierPrice"));
            dispatcherPrice = new APrice(AJSONObject.optJSONObject(json, "dispatcherPrice"));
            pickup = AJobSpot.createJobSpot(AJSONObject.optJSONObject(json, "pickup"));
            pickupCalculatedSchedule = new ADateTimeRange(AJSONObject.optJSONObject(json, "pickupCalculatedSchedule"));
            providerName = AJSONObject.optString(json, "providerName");
            provider = new AProvider(AJSONObject.optJSONObject(json, "provider"));
            serviceName = AJSONObject.optString(json, "serviceName", "");
            serviceSortOrder = AJSONObject.optInt(json, "serviceSortOrder");
            userNetworkRelationship = AJSONObject.optString(json, "userNetworkRelationship");
            courier = new ACourierInfo(AJSONObject.optJSONObject(json, "courier"));
            driver = new AUserInfoDetail(AJSONObject.optJSONObject(json, "driver"));
            orderBy = AUserInfo.createUserInfo(AJSONObject.optJSONObject(json, "orderBy"));
            amountDue = new AMoney(AJSONObject.optJSONObject(json, "amountDue"));
            trackingId = AJSONObject.optString(json, "trackingId", "");

            actions = new AJobActions(AJSONObject.optJSONObject(json, "actions"));
            amountCOD = new AMoney(AJSONObject.optJSONObject(json, "cashOnDelivery"));
            // Each array is optional: a missing one yields an empty list, so the lists are
            // non-null after a non-empty parse. org.json optJSONObject gives null for entries that
            // are not objects, and that null is passed to the element constructor.
            JSONArray arr = AJSONObject.optJSONArray(json, "destinations");
            destinations = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    destinations.add(new ADestinationResponse(arr.optJSONObject(i)));
                }
            }
            arr = AJSONObject.optJSONArray(json, "notifications");
            notifications = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    notifications.add(new ANotification(arr.optJSONObject(i)));
                }
            }

            arr = AJSONObject.optJSONArray(json, "messages");
            messages = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    messages.add(new AJobMessage(arr.optJSONObject(i)));
                }
            }

            arr = AJSONObject.optJSONArray(json, "customProperties");
            customProperties = new ArrayList<>();
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    customProperties.add(ACustomProperty.create(arr.optJSONObject(i)));
                }
            }

            // Order matters here: getTotalParcels reads the lastDropOff field, so that field must
            // be assigned first, while getTemplateName and getTotalWeight look up the last
            // destination themselves. updateJobServiceOrder runs last so it sees the parsed
            // serviceName and serviceSortOrder.
            this.lastDropOff = getLastDropOff();
            this.templateName = getTemplateName();
            this.totalParcels = getTotalParcels();
            this.totalWeight = getTotalWeight();
            updateJobServiceOrder();
        }
    }

    @Override
    public JSONObject toJson() {
        // Writes only a subset of the parsed fields, with serviceSortOrder under the key
        // "serviceOrder". putOpt skips null values, and the nested toJson calls assume the
        // instance was populated by a non-empty parse.
        JSONObject o = super.toJson();
        try {
            o.putOpt("id", id);
            o.putOpt("localizedState", localizedState);
            o.putOpt("state", state);
            o.putOpt("stateCategory", stateCategory.toJson());
            o.putOpt("createdAt", ISO8601DateFormatter.fromCalendar(createdAt));
            o.putOpt("updatedAt", ISO8601DateFormatter.fromCalendar(updatedAt));
            o.putOpt("providerName", providerName);
            o.putOpt("serviceName", serviceName);
            o.putOpt("serviceOrder", serviceSortOrder);
            o.putOpt("price", price.toJson());
            o.putOpt("courierPrice", courierPrice.toJson());
            o.putOpt("dispatcherPrice", dispatcherPrice.toJson());
            o.putOpt("driver", driver.toJson());
            o.putOpt("pickup", pickup.toJson());
            o.putOpt("destinations", toJsonArray(destinations));
            o.putOpt("pickupCalculatedSchedule", pickupCalculatedSchedule.toJson());
            o.putOpt("amountDue", amountDue.toJson());
            if (trackingId != null) {
                o.putOpt("trackingId", trackingId);
            }
        } catch (JSONException e) {
            Log.d("ash_json", e.getMessage() + " at AJobResponse toJson Module!!");
            e.printStackTrace();
        }
        return o;
    }

    public void clearModelData() {
        this.model = null;
    }

    public boolean haveModelData() {
        return this.model != null;
    }

    /**
     * Serializes the cached JSON with the platform default charset; model is null after
     * clearModelData or when caching was off, so check haveModelData first.
     */
    public byte[] getModelData() {
        return this.model.toString().getBytes();
    }

    /**
     * Returns the final destination, e.g. index 2 of three. An empty list raises
     * IndexOutOfBoundsException and a null list raises NullPointerException; both are answered
     * with a placeholder built from null, so callers always get an object.
     */
    private ADestinationResponse getLastDropOff() {
        ADestinationResponse resp = null;
        try {
            resp = this.destinations.get(this.destinations.size() - 1);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At getLastDestination() of AJobResponse");
            resp = new ADestinationResponse(null);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At getLastDestination() of AJobResponse");
            resp = new ADestinationResponse(null);
        }
        return resp;
    }

    /**
     * Sums the package weights of the last destination and takes the unit from the first package;
     * a null along the way stops the sum and keeps the partial total. "#0.0#" keeps one or two
     * decimals, so 1.5 and 2 give 3.5, 1.234 and 1 give 2.23, and no packages give 0.0 followed by
     * a space.
     */
    private String getTotalWeight() {
        double _totalWeight = 0;
        String unit = new String();
        ADestinationResponse destination = getLastDropOff();
        try {
            for (JsonObj json : destination.packages) {
                ApackageResponse pkg = (ApackageResponse) json;
                _totalWeight += pkg.weight.value;
            }
            if (destination.packages.size() > 0) {
                ApackageResponse pkg = destination.packages.get(0);
                unit = pkg.weight.units.toString();
            }

        }catch(NullPointerException e){
            e.printStackTrace();
            Log.e(e.getMessage() + " At getTotalWeight() of AJobResponse");
        }
        return new DecimalFormat("#0.0#").format(_totalWeight) + " " + unit;
    }

    /**
     * Picks the courier when no driver is set or the user-network relationship equals the External
     * network state name; otherwise it picks the driver.
     */
    public IAssignResourceInfo getAssignedResouce() {
        return driver.isEmpty() || userNetworkRelationship.equals(NetworkStates.External.toString()) ? this.courier : this.driver;
    }

    public boolean haveMessages() {
        return this.messages.size() > 0;
    }

    /**
     * Case-insensitive substring match on each property's compatible value, stopping at the first
     * hit; commons-lang returns false when either side is null.
     */
    public boolean customPropertyListMatches(CharSequence value) {
        boolean status = false;
        for (ACustomProperty customProperty : this.customProperties) {
            if (StringUtils.containsIgnoreCase(customProperty.getCompatibleValue(), value)) {
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Same search, limited to properties flagged as ID properties.
     */
    public boolean customIDPropertyListMatches(CharSequence value) {
        boolean status = false;
        for (ACustomProperty customProperty : this.customProperties) {
            if (customProperty.isIDProperty() && StringUtils.containsIgnoreCase(customProperty.getCompatibleValue(), value)) {
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * Builds a label from the last destination's package names. One Box gives "Box ", three Box
     * packages give "3 x Box ", and Box plus Envelope give "2 x Parcel ", because differing names
     * switch to MULTIPLE_PARCELS. With no packages templateName stays null, and string
     * concatenation yields "null ".
     */
    private String getTemplateName() {
        ADestinationResponse destination = getLastDropOff();
        int i;
        ApackageResponse _package;
        String templateName = null;
        if (destination.packages != null && destination.packages.size() > 0) {
            ApackageResponse fPackage = destination.packages.get(0);
            templateName = fPackage.name;
            for (i = 0; i < destination.packages.size(); i++) {
                _package = destination.packages.get(i);
                if (!templateName.equals(_package.name)) {
                    templateName = AJobResponse.MULTIPLE_PARCELS;
                    break;
                }

            }
            if (destination.packages.size() > 1) {
                templateName = destination.packages.size() + " x " + templateName;
            }
        }
        return templateName + " ";
    }

    /**
     * Reads the lastDropOff field, so it is only valid after that field is set in initialize.
     */
    private int getTotalParcels() {
        return lastDropOff.packages != null ? lastDropOff.packages.size() : 0;
    }

    /**
     * Formats the start of the calculated pickup window with the pattern MMMM yyyy, a full month
     * name followed by a four-digit year.
     */
    public String monthName() {
        return Utils.DateToString("MMMM yyyy", this.pickupCalculatedSchedule.from);
    }

    /**
     * getAssignedResouce compares against External.toString(), which is the constant name
     * "External".
     */
    public enum NetworkStates {
        Internal,
        External
    }

    public enum JobStates {
        Queue,
        InProcess,
        Assigned,
        Completed
    }

    /**
     * State strings that visit compares with exact, case-sensitive equals; CANCELED's value is
     * spelled "Cancelled".
     */
    public static final String WAITING_PAYMENT = "WaitingPayment";
    public static final String QUEUE = "Queue";
    public static final String INPROCESS = "InProcess";
    public static final String REVIEW = "Review";
    public static final String COMPLETED = "Completed";
    public static final String CANCELED = "Cancelled";
    public static final String ASSIGNED = "Assigned";
    public static final String DISPATCH = "Dispatch";
    /**
     * Label used by getTemplateName when packages have differing names.
     */
    public static final String MULTIPLE_PARCELS = "Parcel";


    /**
     * Shared by every instance in the process; a ConcurrentHashMap permits concurrent get and put.
     * Nothing in this class removes entries or lowers a value.
     */
    private static ConcurrentHashMap<String, Integer> jobServiceOrders = new ConcurrentHashMap<>();

    /**
     * Keeps the highest sort order per service: jobs for the same service with orders 2, 5 and 3
     * leave 5 stored, because 3 is not greater than 5.
     */
    private void updateJobServiceOrder() {
        Integer serviceOrder = jobServiceOrders.get(serviceName);
        if (serviceOrder == null || serviceOrder.intValue() < serviceSortOrder.intValue()) {
            jobServiceOrders.put(serviceName, serviceSortOrder);
        }
    }

    /**
     * Returns the highest order recorded for this job's service, falling back to the job's own
     * value when the service has no entry, so jobs of one service share one value.
     */
    public Integer getServiceOrder() {
        Integer order = jobServiceOrders.get(serviceName);
        order = order != null ? order : this.serviceSortOrder;
        return order;
    }

    @Override
    public void visit(IJobStateVisitor visitor) {
        if (this.state.equals(WAITING_PAYMENT))
            visitor.visitWithPendingPaymentState(this);
        else if (this.state.equals(QUEUE))
            visitor.visitWithInQueueState(this);
        else if (this.state.equals(INPROCESS))
            visitor.visitWithInProgressState(this);
        else if (this.state.equals(REVIEW))
            visitor.visitWithReviewState(this);
        else if (this.state.equals(COMPLETED))
            visitor.visitWithCompletedState(this);
        else if (this.state.equals(CANCELED))
            visitor.visitWithCanceledState(this);
        else if (this.state.equals(ASSIGNED))
            visitor.visitWithAssignedState(this);
        else if (this.state.equals(DISPATCH))
            visitor.visitWithInDispatchState(this);
        else
            visitor.visitWithDefault(this);
    }

    /**
     * Ascending by parcel count. Subtraction is safe because both counts are list sizes or zero
     * and never negative, so the difference cannot overflow.
     */
    public static Comparator<AJobResponse> getParcelCountComparator() {
        return new Comparator<AJobResponse>() {
            @Override
            public int compare(AJobResponse job1, AJobResponse job2) {
                return job1.totalParcels - job2.totalParcels;
            }
        };
    }

    /**
     * Ascending, case-sensitive lexicographic order of tracking IDs.
     */
    public static Comparator<AJobResponse> getTrackingIDComparator() {
        return new Comparator<AJobResponse>() {
            @Override
            public int compare(AJobResponse job1, AJobResponse job2) {
                return job1.trackingId.compareTo(job2.trackingId);
            }
        };
    }

    /**
     * The arguments are swapped so the most recently updated job comes first.
     */
    public static Comparator<AJobResponse> getUpdatedTimeComparatorDesc() {
        return new Comparator<AJobResponse>() {
            @Override
            public int compare(AJobResponse job1, AJobResponse job2) {
                return job2.updatedAt.compareTo(job1.updatedAt);
            }
        };
    }

    /**
     * Ascending by the driver's user ID string.
     */
    public static Comparator<AJobResponse> getDriverIDComparator() {
        return new Comparator<AJobResponse>() {
            @Override
            public int compare(AJobResponse job1, AJobResponse job2) {
                return job1.driver.userId.compareTo(job2.driver.userId);
            }
        };
    }

    /**
     * Orders assignable resources by name, ignoring case.
     */
    public static Comparator<IAssignResourceInfo> getIResourceNameComparator() {
        return new Comparator<IAssignResourceInfo>() {
            @Override
            public int compare(IAssignResourceInfo user1, IAssignResourceInfo user2) {
                return user1.getName().compareToIgnoreCase(user2.getName());
            }
        };
    }

    /**
     * Each filter listener method delegates to the matching AJobFilterMatcher entry, passing this
     * job and either one criterion or a list of them.
     */
    @Override
    public boolean haveResourceInfo(ArrayList<IAssignResourceInfo> resInfoArray) {
        return AJobFilterMatcher.IAResource.matchContent(this, resInfoArray);
    }

    @Override
    public boolean haveResourceInfo(IAssignResourceInfo resInfo) {
        return AJobFilterMatcher.IAResource.matchContent(this, resInfo);
    }

    @Override
    public boolean havePickupDate(ArrayList<ADateTimeRange> pickupDateArr) {
        return AJobFilterMatcher.PickupDate.matchContent(this, pickupDateArr);
    }

    @Override
    public boolean havePickupDate(ADateTimeRange pickupDate) {
        return AJobFilterMatcher.PickupDate.matchContent(this, pickupDate);
    }

    @Override
    public boolean haveUpdateMonth(ArrayList<Calendar> updateDateArr) {
        return AJobFilterMatcher.UpdateMonth.matchContent(this, updateDateArr);
    }

    @Override
    public boolean haveUpdateMonth(Calendar updateDate) {
        return AJobFilterMatcher.UpdateMonth.matchContent(this, updateDate);
    }

    @Override
    public boolean haveCategory(ArrayList<String> categories) {
        return AJobFilterMatcher.category.matchContent(this, categories);
    }

    @Override
    public boolean haveCategory(String category) {
        return AJobFilterMatcher.category.matchContent(this, category);
    }

    @Override
    public boolean haveServiceName(ArrayList<String> servNameArray) {
        return AJobFilterMatcher.ServiceName.matchContent(this, servNameArray);
    }

    @Override
    public boolean haveServiceName(String servName) {
        return AJobFilterMatcher.ServiceName.matchContent(this, servName);
    }

}
