package com.torravan.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torravan.common.constants.Constants;
import com.torravan.common.utility.Log;

import java.util.List;

/**
 * Work shared by the activity and fragment bases of this package: Back routing, the "closed by
 * Back" result and child-fragment navigation.
 */
final class ManagerHelper {

	/**
	 * ACTIVITY_RESULT of an activity left with Back; MainActivity then finishes too.
	 */
	static final int BACK_RESULT = Constants.RESULT_QUIT;

	private ManagerHelper() {
	}

	/**
	 * Gives Back to the top visible FragmentX (the deepest one in the top-most chain).
	 * @return false when there is none.
	 */
	static boolean offerBackToFragments(FragmentManager manager) {
		FragmentX fragment = findTopFragmentX(manager);
		if (fragment == null) {
			return false;
		}
		fragment.onBackButtonPressed();
		return true;
	}

	private static FragmentX findTopFragmentX(FragmentManager manager) {
		List<Fragment> fragments = manager.getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			// Dialogs take their own Back; pager pages that are not current have no menu or user hint.
			if (fragment == null || !fragment.isAdded() || fragment.isHidden() || fragment instanceof DialogFragment
					|| !fragment.isMenuVisible() || !fragment.getUserVisibleHint()) {
				continue;
			}
			FragmentX child = findTopFragmentX(fragment.getChildFragmentManager());
			if (child != null) {
				return child;
			}
			if (fragment instanceof FragmentX) {
				return (FragmentX) fragment;
			}
		}
		return null;
	}

	static void finishWithBackResult(Activity activity) {
		Intent data = new Intent();
		data.putExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), BACK_RESULT);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}

	/**
	 * The activity's own Back, without offering it to the fragments again.
	 */
	static void defaultBackOperation(Activity activity) {
		if (activity instanceof ActivityManager) {
			((ActivityManager) activity).defaultBackOperation();
		} else if (activity instanceof FragmentActivityManager) {
			((FragmentActivityManager) activity).defaultBackOperation();
		} else if (activity instanceof AppCompatActivityManager) {
			((AppCompatActivityManager) activity).defaultBackOperation();
		} else if (activity != null) {
			activity.onBackPressed();
		}
	}

	static String backStackName(Fragment fragment) {
		return fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
	}

	/**
	 * Adds (or replaces with) a child into a container of the parent's view, on the parent's child back stack.
	 * @return false when the parent is not attached, has no such container, or the child is already added.
	 * From the parent's onCreateView (no view yet) the container is looked up once that view exists.
	 */
	static boolean addChildFragment(Fragment parent, int containerId, Fragment fragment, boolean replace) {
		if (parent == null || fragment == null || !parent.isAdded() || fragment.isAdded()
				|| (parent.getView() != null && parent.getView().findViewById(containerId) == null)) {
			return false;
		}
		try {
			FragmentTransaction transaction = parent.getChildFragmentManager().beginTransaction();
			if (replace) {
				transaction.replace(containerId, fragment);
			} else {
				transaction.add(containerId, fragment);
			}
			transaction.addToBackStack(backStackName(fragment));
			transaction.commitAllowingStateLoss();
			return true;
		} catch (IllegalStateException e) {
			Log.e(e.getMessage() + " at addChildFragment(...) of ManagerHelper");
			return false;
		}
	}

	/**
	 * The fragment of the top entry of the manager's back stack, or the last added one when no
	 * fragment matches that entry.
	 */
	static Fragment topBackStackFragment(FragmentManager manager) {
		List<Fragment> fragments = manager.getFragments();
		int count = manager.getBackStackEntryCount();
		String name = count > 0 ? manager.getBackStackEntryAt(count - 1).getName() : null;
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && backStackName(fragment).equals(name)) {
				return fragment;
			}
		}
		return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
	}

	/**
	 * Takes the fragment off the screen: pops its own back stack entry, or an unnamed top entry it
	 * sits on, or removes it when it was added over another fragment of the same container.
	 * @return false when the fragment is a screen of its own that cannot be closed this way.
	 */
	static boolean close(Fragment fragment) {
		FragmentManager manager = fragment.getFragmentManager();
		if (manager == null || !fragment.isAdded()) {
			return false;
		}
		if (manager.isStateSaved()) {
			Log.d("Fragment not closed after the state was saved : " + fragment);
			return true;
		}
		String name = backStackName(fragment);
		int count = manager.getBackStackEntryCount();
		for (int i = count - 1; i >= 0; i--) {
			if (name.equals(manager.getBackStackEntryAt(i).getName())) {
				manager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return true;
			}
		}

		// Pager pages share their container but are never overlays.
		View view = fragment.getView();
		if (view != null && view.getParent() instanceof ViewPager) {
			return false;
		}
		List<Fragment> fragments = manager.getFragments();
		int index = fragments.indexOf(fragment);
		if (count > 0 && manager.getBackStackEntryAt(count - 1).getName() == null && index == fragments.size() - 1) {
			manager.popBackStack();
			return true;
		}
		for (int i = 0; i < index; i++) {
			Fragment below = fragments.get(i);
			if (below != null && below.getId() == fragment.getId()) {
				manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
				return true;
			}
		}
		return false;
	}
}
