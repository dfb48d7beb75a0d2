/*
 * Describes a MixedRecyclerView's sections with addItem, then creates and removes them. attach
 * turns each ItemInfo into a live section, reusing a fragment already added under its tag, and
 * hands it the list. reset removes the fragments and clears every section. attach must run before
 * reset, and before getItem can return a section, because both use what attach sets.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a MixedRecyclerView, in the order they show. A section is a fragment class,
 * added to the activity under its tag, or any other MixedListItemInterface class with a no-arg
 * constructor; dependsOn names the tag whose rows it needs before its own show.
 */
public class MixedManager {
    final List<MixedRecyclerView.ItemInfo> itemInfos = new ArrayList<>();
    private FragmentManager fragmentManager;

    public MixedManager addItem(String tag, Class<? extends MixedListItemInterface> clz, Bundle args, String dependsOn) {
        itemInfos.add(new MixedRecyclerView.ItemInfo(tag, clz, args, dependsOn));
        return this;
    }

    /**
     * Returns the first section with the tag, or null when none matches or attach has not run.
     */
    MixedListItemInterface getItem(String tag) {
        for (MixedRecyclerView.ItemInfo info : itemInfos) {
            if (info.tag.equals(tag)) {
                return info.getListItem();
            }
        }
        return null;
    }

    /**
     * Creates each section (a fragment found under its tag is reused) and hands it the list.
     */
    void attach(Context context, MixedListInterface mixedList) {
        // The context must be a FragmentActivity; sections are added to its fragment manager, not
        // to a child one.
        fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (MixedRecyclerView.ItemInfo info : itemInfos) {
            Object item = fragmentManager.findFragmentByTag(info.tag);
            try {
                if (item == null && Fragment.class.isAssignableFrom(info.fragmentClass)) {
                    item = Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
                    // Added without a container, so the fragment's view is not placed anywhere and
                    // the fragment serves only as a section.
                    transaction.add((Fragment) item, info.tag);
                } else if (item == null) {
                    // Non-fragment classes need an accessible no-arg constructor; a failure
                    // surfaces as a RuntimeException.
                    item = info.fragmentClass.newInstance();
                }
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            info.setListItem((MixedListItemInterface) item);
            info.getListItem().setMixedList(mixedList);
        }
        // All new fragments are committed together, once every section has the list.
        transaction.commitNow();
    }

    /**
     * Removes the sections' fragments and forgets every section, until the next attach.
     */
    void reset() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (MixedRecyclerView.ItemInfo info : itemInfos) {
            if (info.getListItem() instanceof Fragment) {
                transaction.remove((Fragment) info.getListItem());
            }
            info.setListItem(null);
        }
        transaction.commitNow();
    }
}
