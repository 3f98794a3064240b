package com.torravan.common.model.group;

import android.content.Context;

import com.torravan.common.R;
import com.torravan.common.context.StaticContext;
import com.torravan.common.model.group.empty.AEmptyGroup;
import com.torravan.common.model.group.empty.AEmptyGroupManager;
import com.torravan.common.model.group.empty.AEmptyIAResourceGroup;
import com.torravan.common.model.group.empty.AEmptyPickupMonthGroup;
import com.torravan.common.model.group.empty.AEmptyPickupTimeGroup;
import com.torravan.common.model.group.empty.AEmptyServNameGroup;
import com.torravan.common.model.group.job.AJobGroup;
import com.torravan.common.model.group.job.AJobIAResourceGroup;
import com.torravan.common.model.group.job.AJobPickupMonthGroup;
import com.torravan.common.model.group.job.AJobPickupTimeGroup;
import com.torravan.common.model.job.ADateTimeRange;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.model.job.filter.AJobIAResourceFilter;
import com.torravan.common.model.job.filter.AJobPickupDateFilter;
import com.torravan.common.model.job.filter.AJobServiceNameFilter;
import com.torravan.common.model.job.filter.AJobUpdateMonthFilter;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Abstract Base factory class used for creating specific Address Arrangement Method (e.g.
 * by Driver header or Pick-up Time) and creating Groups for it.
 * 
 * @see {@link AGroup} for defining specific groups
 */
public enum AGroupBy {
	/**
	 * Each constant ties together a group class, an order for the groups and the filter class its
	 * manager looks up. pickupTimeASC and pickupTime differ only in comparator direction and in
	 * the manager's name.
	 */
	pickupTimeASC {
		@Override
		public ArrayList<AJobGroup> getJobGroups(ArrayList<AJobResponse> jobs) {
			return createJobGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs) {
			return createEmptyGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs, AGroupManager groupManager) {
			return createEmptyGroups(jobs, this, groupManager);
		}

		@Override
		public Comparator<AGroup> getGroupComparator() {
			return new Comparator<AGroup>() {

				@Override
				public int compare(AGroup arg0, AGroup arg1) {
					ADateTimeRange date0 = (ADateTimeRange) arg0.getGroupInfo();
					ADateTimeRange date1 = (ADateTimeRange) arg1.getGroupInfo();

					// The arguments are swapped relative to pickupTime, so groups come out in the
					// reverse of pickupTime's order.
					return ADateTimeRange.compareDate(date1.from, date0.from);
				}
			};
		}

		@Override
		public AJobGroup createJobGroup(AJobResponse job) {
			return new AJobPickupTimeGroup(job);
		}
		
		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job) {
			return new AEmptyPickupTimeGroup(job);
		}

		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job, AGroupManager groupManager) {
			return new AEmptyPickupTimeGroup(job, groupManager);
		}

		@Override
		public boolean isFilterBelongToGroup(AJobFilter filter) {
			return filter instanceof AJobPickupDateFilter;
		}

		@Override
		public AJobFilter findFilterBelongToGroup(ArrayList<AJobFilter> filterList) {
			// The first matching filter in the list wins. When none matches, this returns null and
			// AGroupManager falls back to getFilterInstance(). The same holds for every constant.
			AJobFilter groupFilter = null;

			for(int x = 0; x < filterList.size(); x++) {
				if(isFilterBelongToGroup(filterList.get(x))) {
					groupFilter = filterList.get(x);
					break;
				}
			}

			return groupFilter;
		}

		@Override
		public AJobFilter getFilterInstance() {
			return new AJobPickupDateFilter();
		}

		@Override
		public AEmptyGroupManager createEmptyGroupManager(Context context, ArrayList<AJobResponse> jobs, ArrayList<AJobFilter> filters) {
			// The name is a literal rather than a string resource, and the manager's group type is
			// pickupTimeASC. Both constants use AJobPickupDateFilter, so the filter lookup gives the
			// same result.
			return new AEmptyGroupManager("Days", pickupTimeASC, 0, filters, jobs);
		}
	}, pickupTime {
		@Override
		public ArrayList<AJobGroup> getJobGroups(ArrayList<AJobResponse> jobs) {
			return createJobGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs) {
			return createEmptyGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs, AGroupManager groupManager) {
			return createEmptyGroups(jobs, this, groupManager);
		}

		@Override
		public Comparator<AGroup> getGroupComparator() {
			return new Comparator<AGroup>() {

				@Override
				public int compare(AGroup arg0, AGroup arg1) {
					ADateTimeRange date0 = (ADateTimeRange) arg0.getGroupInfo();
					ADateTimeRange date1 = (ADateTimeRange) arg1.getGroupInfo();

					return ADateTimeRange.compareDate(date0.from, date1.from);
				}
			};
		}

		@Override
		public AJobGroup createJobGroup(AJobResponse job) {
			return new AJobPickupTimeGroup(job);
		}
		
		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job) {
			return new AEmptyPickupTimeGroup(job);
		}

		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job, AGroupManager groupManager) {
			return new AEmptyPickupTimeGroup(job, groupManager);
		}

		@Override
		public boolean isFilterBelongToGroup(AJobFilter filter) {
			return filter instanceof AJobPickupDateFilter;
		}

		@Override
		public AJobFilter findFilterBelongToGroup(ArrayList<AJobFilter> filterList) {
			AJobFilter groupFilter = null;

			for(int x = 0; x < filterList.size(); x++) {
				if(isFilterBelongToGroup(filterList.get(x))) {
					groupFilter = filterList.get(x);
					break;
				}
			}

			return groupFilter;
		}

		@Override
		public AJobFilter getFilterInstance() {
			return new AJobPickupDateFilter();
		}

		@Override
		public AEmptyGroupManager createEmptyGroupManager(Context context, ArrayList<AJobResponse> jobs, ArrayList<AJobFilter> filters) {
			return new AEmptyGroupManager(context.getString(R.string.days), pickupTime, 0, filters, jobs);
		}
	}, drivers {
		@Override
		public Comparator<AGroup> getGroupComparator() {
			// The user is read once, when the comparator is made, so one sort uses a single
			// snapshot of the logged-in user.
			final AUserDetail userInfo = StaticContext.getLoggedInUserDetail();

			return new Comparator<AGroup>() {

				@Override
				public int compare(AGroup groupA, AGroup groupB) {
					IAssignResourceInfo infoA = (IAssignResourceInfo) groupA.getGroupInfo();
					IAssignResourceInfo infoB = (IAssignResourceInfo) groupB.getGroupInfo();
					// This stays 0 if anything below throws, so a failing comparison treats the
					// two groups as equal and the sort goes on.
					int result = 0;

					try {
						// place the self header at the first group
						// 1. if first job is assigned to self driver
						// 2. otherwise compare sort identity, then name
						if(infoA.getSortIndentity() == IAssignResourceIdentity.Driver &&
								infoA.getID().equals(userInfo.userId)) {
							// The logged-in driver's own group sorts first. infoA is tested first,
							// so if both groups match the result is -1.
							result = -1;
						}

						else if(infoB.getSortIndentity() == IAssignResourceIdentity.Driver &&
								infoB.getID().equals(userInfo.userId)) {
							result = 1;
						}

						else {
							// The remaining groups are ordered by the identity's compareTo, then
							// by name ignoring case, e.g. "alice" before "Bob".
							result = infoA.getSortIndentity().compareTo(infoB.getSortIndentity());
							if(result == 0)
								result = infoA.getName().compareToIgnoreCase(infoB.getName());
						}
					}

					catch (NullPointerException e) {
						e.printStackTrace();
						Log.e(e.getMessage() + " At getGroupComparator(...) of AJobIAResource");
					}

					catch (Exception e) {
						e.printStackTrace();
						Log.e(e.getMessage() + " At getGroupComparator(...) of AJobIAResource");
					}

					return result;
				}
			};
		}
		
		@Override
		public ArrayList<AJobGroup> getJobGroups(ArrayList<AJobResponse> jobs) {
			return createJobGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs) {
			return createEmptyGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs, AGroupManager groupManager) {
			return createEmptyGroups(jobs, this, groupManager);
		}

		@Override
		public AJobGroup createJobGroup(AJobResponse job) {
			return new AJobIAResourceGroup(job);
		}
		
		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job) {
			return new AEmptyIAResourceGroup(job);
		}

		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job, AGroupManager groupManager) {
			return new AEmptyIAResourceGroup(job, groupManager);
		}

		@Override
		public boolean isFilterBelongToGroup(AJobFilter filter) {
			return filter instanceof AJobIAResourceFilter;
		}

		@Override
		public AJobFilter findFilterBelongToGroup(ArrayList<AJobFilter> filterList) {
			AJobFilter groupFilter = null;

			for(int x = 0; x < filterList.size(); x++) {
				if(isFilterBelongToGroup(filterList.get(x))) {
					groupFilter = filterList.get(x);
					break;
				}
			}

			return groupFilter;
		}

		@Override
		public AJobFilter getFilterInstance() {
			return new AJobIAResourceFilter();
		}

		@Override
		public AEmptyGroupManager createEmptyGroupManager(Context context, ArrayList<AJobResponse> jobs, ArrayList<AJobFilter> filters) {
			// Index 2; pickupTime uses 0 and serviceName 1.
			return new AEmptyGroupManager(context.getString(R.string.assigned_couriers), drivers, 2, filters, jobs);
		}
	}, serviceName {
		@Override
		public ArrayList<AJobGroup> getJobGroups(ArrayList<AJobResponse> jobs) {
			// do nothing
			return new ArrayList<>();
		}

		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs) {
			return createEmptyGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs, AGroupManager groupManager) {
			return createEmptyGroups(jobs, this, groupManager);
		}

		@Override
		public Comparator<AGroup> getGroupComparator() {
			return new Comparator<AGroup>() {

				@Override
				public int compare(AGroup arg0, AGroup arg1) {
					// Groups are ordered by the service order of the job that opened each group.
					return arg0.getGroupIdentifierJob().getServiceOrder().compareTo(arg1.getGroupIdentifierJob().getServiceOrder());
				}
			};
		}

		@Override
		public AJobGroup createJobGroup(AJobResponse job) {
			// do nothing
			return null;
		}
		
		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job) {
			return new AEmptyServNameGroup(job);
		}

		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job, AGroupManager groupManager) {
			return new AEmptyServNameGroup(job, groupManager);
		}

		@Override
		public boolean isFilterBelongToGroup(AJobFilter filter) {
			return filter instanceof AJobServiceNameFilter;
		}

		@Override
		public AJobFilter findFilterBelongToGroup(ArrayList<AJobFilter> filterList) {
			AJobFilter groupFilter = null;

			for(int x = 0; x < filterList.size(); x++) {
				if(isFilterBelongToGroup(filterList.get(x))) {
					groupFilter = filterList.get(x);
					break;
				}
			}

			return groupFilter;
		}

		@Override
		public AJobFilter getFilterInstance() {
			return new AJobServiceNameFilter();
		}

		@Override
		public AEmptyGroupManager createEmptyGroupManager(Context context, ArrayList<AJobResponse> jobs, ArrayList<AJobFilter> filters) {
			return new AEmptyGroupManager(context.getString(R.string.services), serviceName, 1, filters, jobs);
		}
	}, pickupMonth {
		@Override
		public ArrayList<AJobGroup> getJobGroups(ArrayList<AJobResponse> jobs) {
			return createJobGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs) {
			return createEmptyGroups(jobs, this);
		}
		
		@Override
		public ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs, AGroupManager groupManager) {
			return createEmptyGroups(jobs, this, groupManager);
		}

		@Override
		public Comparator<AGroup> getGroupComparator() {
			return new Comparator<AGroup>() {

				@Override
				public int compare(AGroup arg0, AGroup arg1) {
					Calendar date0 = (Calendar) arg0.getGroupInfo();
					Calendar date1 = (Calendar) arg1.getGroupInfo();

					// date1 is passed first, the reverse of compareMonth(date0, date1), so month
					// groups sort in the reverse of that method's order.
					return ISO8601DateFormatter.compareMonth(date1, date0);
				}
			};
		}

		@Override
		public AJobGroup createJobGroup(AJobResponse job) {
			return new AJobPickupMonthGroup(job);
		}
		
		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job) {
			return new AEmptyPickupMonthGroup(job);
		}

		@Override
		public AEmptyGroup createEmptyGroup(AJobResponse job, AGroupManager groupManager) {
			return new AEmptyPickupMonthGroup(job, groupManager);
		}

		@Override
		public boolean isFilterBelongToGroup(AJobFilter filter) {
			// Month groups match AJobUpdateMonthFilter, not AJobPickupDateFilter.
			return filter instanceof AJobUpdateMonthFilter;
		}

		@Override
		public AJobFilter findFilterBelongToGroup(ArrayList<AJobFilter> filterList) {
			AJobFilter groupFilter = null;

			for(int x = 0; x < filterList.size(); x++) {
				if(isFilterBelongToGroup(filterList.get(x))) {
					groupFilter = filterList.get(x);
					break;
				}
			}

			return groupFilter;
		}

		@Override
		public AJobFilter getFilterInstance() {
			return new AJobUpdateMonthFilter();
		}

		@Override
		public AEmptyGroupManager createEmptyGroupManager(Context context, ArrayList<AJobResponse> jobs, ArrayList<AJobFilter> filters) {
			// No index is given, so the manager gets index 0, the same as pickupTime.
			return new AEmptyGroupManager(context.getString(R.string.months), pickupMonth, filters, jobs);
		}
	};

	/**
	 * Create job groups based on the jobs and this grouping method.<p>
	 * 
	 * @param jobs an {@code ArrayList} of AJobResponse objects to organize into groups.
	 * @return an {@code ArrayList} of {@link AJobGroup} containing the jobs.
	 */
	private static ArrayList<AJobGroup> createJobGroups(ArrayList<AJobResponse> jobs, AGroupBy group) {
		// Groups are built in one pass in order of first appearance, then sorted. An empty job
		// list gives an empty result.
		ArrayList<AJobGroup> groupList = new ArrayList<>();
		AJobGroup lastKnownGroup = null;

		// 1. create job groups
		for(int x = 0; x < jobs.size(); x++) {
			AJobResponse job = jobs.get(x);

			// 1.1 try to find if job is supposed to belong in a group
			if(lastKnownGroup == null || !lastKnownGroup.jobBelongToGroup(job)) {
				
				// 1.1.1 check in previous groups to see if job can be put in one of them
				lastKnownGroup = tryFindingInPreviousJobGroups(groupList, job);
				
				// 1.1.2 create new group if can't put job in any of the group
				if(lastKnownGroup == null) {
					// The job that opens a group becomes its identifier, so group order can depend
					// on which job came first.
					lastKnownGroup = group.createJobGroup(job);
					groupList.add(lastKnownGroup);
				}
			}

			// 1.2 add job to group
			lastKnownGroup.addJob(job);
		}

		// 2. sort groups
		Collections.sort(groupList, group.getGroupComparator());

		// 3. sort jobs
		for(int x = 0; x < groupList.size(); x++) {
			// Jobs were added in input order; each group sorts its own jobs only after all of them
			// are placed.
			groupList.get(x).sortJobs();
		}

		return groupList;
	}

	/**
	 * Create empty groups based on the jobs and this grouping method, without a group manager.<p>
	 * 
	 * @param jobs an {@code ArrayList} of AJobResponse objects to count into groups.
	 * @return an {@code ArrayList} of {@link AEmptyGroup} holding job counts.
	 */
	private static ArrayList<AEmptyGroup> createEmptyGroups(ArrayList<AJobResponse> jobs, AGroupBy group) {
		// Groups made this way have no manager, so haveManager() is false on them.
		return createEmptyGroups(jobs, group, null);
	}

	/**
	 * Create empty groups based on the jobs and this grouping method.<p>
	 * 
	 * @param jobs an {@code ArrayList} of AJobResponse objects to count into groups.
	 * @return an {@code ArrayList} of {@link AEmptyGroup} holding job counts.
	 */
	private static ArrayList<AEmptyGroup> createEmptyGroups(ArrayList<AJobResponse> jobs, AGroupBy group, AGroupManager groupManager) {
		// This works like createJobGroups, but groups keep only a count. E.g. jobs in groups A, A,
		// B, A give A a count of 3 and B a count of 1. The fourth job misses B, the last group
		// used, and is found again by the scan.
		ArrayList<AEmptyGroup> groupList = new ArrayList<>();
		AEmptyGroup lastKnownGroup = null;

		// 1. create job groups
		for(int x = 0; x < jobs.size(); x++) {
			AJobResponse job = jobs.get(x);

			// 1.1 try to find if job is supposed to belong in a group
			if(lastKnownGroup == null || !lastKnownGroup.jobBelongToGroup(job)) {

				// 1.1.1 check in previous groups to see if job can be put in one of them
				lastKnownGroup = tryFindingInPreviousEmptyGroups(groupList, job);
				
				// 1.1.2 create new group if can't put job in any of the group
				if(lastKnownGroup == null) {
					// Every new group gets the same groupManager, which may be null.
					lastKnownGroup = group.createEmptyGroup(job, groupManager);
					groupList.add(lastKnownGroup);
				}
			}

			// 1.2 count job in group
			lastKnownGroup.incJobCount();
		}

		// 2. sort groups
		Collections.sort(groupList, group.getGroupComparator());

		return groupList;
	}

	/**
	 * Try to find an existing group the job belongs to.<p>
	 * 
	 * @param groups an {@code ArrayList} of {@link AJobGroup}
	 * @param job an {@code AJobResponse} object to place.
	 * @return The first group the job belongs to, or null if none found.
	 */
	private static AJobGroup tryFindingInPreviousJobGroups(ArrayList<AJobGroup> groups, AJobResponse job) {
		AJobGroup groupFound = null;

		// This is a linear scan in creation order; if a job fits several groups, the earliest one
		// wins.
		for(int x = 0; x < groups.size(); x++) {
			AJobGroup group = groups.get(x);

			if(group.jobBelongToGroup(job)) {
				groupFound = group;
				break;
			}
		}

		return groupFound;
	}

	/**
	 * Try to find an existing group the job belongs to.<p>
	 * 
	 * @param groups an {@code ArrayList} of {@link AEmptyGroup}
	 * @param job an {@code AJobResponse} object to place.
	 * @return The first group the job belongs to, or null if none found.
	 */
	private static AEmptyGroup tryFindingInPreviousEmptyGroups(ArrayList<AEmptyGroup> groups, AJobResponse job) {
		AEmptyGroup groupFound = null;

		// The same scan as for job groups: creation order, earliest match wins.
		for(int x = 0; x < groups.size(); x++) {
			AEmptyGroup group = groups.get(x);

			if(group.jobBelongToGroup(job)) {
				groupFound = group;
				break;
			}
		}

		return groupFound;
	}

	/**
	 * Create {@code ArrayList<AJobGroup>} based on sorting method.
	 */
	public abstract ArrayList<AJobGroup> getJobGroups(ArrayList<AJobResponse> jobs);
	
	/**
	 * Create {@code ArrayList<AEmptyGroup>} based on sorting method.
	 */
	public abstract ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs);
	
	/**
	 * Create {@code ArrayList<AEmptyGroup>} based on sorting method.
	 */
	public abstract ArrayList<AEmptyGroup> getEmptyGroups(ArrayList<AJobResponse> jobs, AGroupManager groupManager);
	
	/**
	 * Create {@code Comparator<AGroup>} based on sorting method.
	 */
	public abstract Comparator<AGroup> getGroupComparator();

	/**
	 * Create a new {@link AJobGroup} based on how AJobGroup.jobBelongToGroup(job)
	 * will be interpreted within the group.
	 */
	public abstract AJobGroup createJobGroup(AJobResponse job);
	
	public abstract AEmptyGroup createEmptyGroup(AJobResponse job);
	
	public abstract AEmptyGroup createEmptyGroup(AJobResponse job, AGroupManager groupManager);
	
	public abstract boolean isFilterBelongToGroup(AJobFilter filter);
	
	public abstract AJobFilter findFilterBelongToGroup(ArrayList<AJobFilter> filterList);
	
	public abstract AJobFilter getFilterInstance();

	public abstract AEmptyGroupManager createEmptyGroupManager(Context context, ArrayList<AJobResponse> jobs, ArrayList<AJobFilter> filters);
}
