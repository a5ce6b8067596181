/*
 * Wraps FragmentManager transactions for screens that place fragments into a container.
 * addFragment queues an add, and clearFragments empties the manager in two steps.
 */
package com.dalvanix.weather.forecast.realtime.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Adds and clears the fragments of a FragmentManager.
 */
public class FragmentHelper {

    /**
     * Pops the whole back stack, then removes every fragment left.
     */
    public static void clearFragments(FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and popping immediately
        // means getFragments below already sees the result. Fragments added without a back-stack
        // entry survive the pop and are removed by the loop.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        // commitNow finishes the removal before returning, so a fragment added right afterwards
        // lands in an empty manager.
        transaction.commitNow();
    }

    public static void addFragment(Fragment fragment, boolean addToBackStack, String tag,
                                   FragmentManager fragmentManager, int containerId) {
        // The tag names both the fragment and the back-stack entry. commit runs later, so the
        // fragment cannot be found by tag until the transaction executes.
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
