package com.torravan.common.model.group;

import com.torravan.common.model.job.AJobResponse;

/**
 * Abstract Base Group used for grouping AJobResponses
 */
public abstract class AGroup {
	/**
	 * Used to uniquely identify an {@code AGroup}
	 */
	protected AJobResponse identifier;

	/**
	 * May be null: the single-argument constructor passes null, so check haveManager() before
	 * using it.
	 */
	protected AGroupManager manager;

	public AGroup(AJobResponse job) {
		initialize(job, null);
	}

	public AGroup(AJobResponse job, AGroupManager groupManager) {
		initialize(job, groupManager);
	}
	
	private void initialize(AJobResponse job, AGroupManager groupManager) {
		// The job that opened the group is its identity; serviceName orders groups by this job's
		// service order.
		identifier = job;
		manager = groupManager;
	}

	public AJobResponse getGroupIdentifierJob() {
		return identifier;
	}

	public boolean haveManager() {
		return manager != null;
	}

	public AGroupManager getGroupManager() {
		return manager;
	}

	/**
	 * Find out if {@code job} is supposed to get under this group.
	 *
	 * @param job A job to test.
	 * @return True if this group can keep {@code job} under it.
	 */
	public abstract boolean jobBelongToGroup(AJobResponse job);

	/**
	 * The name of this group
	 */
	public abstract String getGroupName();

	/**
	 * Used by the {@code AGroupBy} that created this group to retrieve the
	 * general information of this group. Useful in any way you want depending
	 * on what classification method you used. e.g. in {@link AGroupBy#pickupTime}
	 * this returns an {@code ADateTimeRange} object used for sorting the groups.
	 */
	public abstract Object getGroupInfo();

}
