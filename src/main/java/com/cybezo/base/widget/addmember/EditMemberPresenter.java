/*
 * Opens three contact screens for a result and feeds the member list they send back into the page:
 * a colleague picker, a removal list and a selected-member list. Each static launcher picks its
 * route by page type. A Fragment page goes through FragmentResultRouter on that fragment; any
 * other page navigates by ARouter from its base activity with the same extras and slide-in
 * transition. Each screen has its own request code, 203, 205 or 204, and onActivityResult accepts
 * only these three, handing the returned "selected_list" to the container interface. The two
 * static getters read the same two list keys back out of a Bundle.
 */
package com.cybezo.base.widget.addmember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.R;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.ext.router.FragmentResultRouter;
import com.cybezo.model.user.User;

import java.util.ArrayList;

public class EditMemberPresenter extends BaseEventPresenter {

    /**
     * Receives every accepted result; it is set once, in the constructor.
     */
    private AddMemberContainerInterface containerInterface;

    public EditMemberPresenter(@NonNull BasePageInterface pageInterface, @NonNull AddMemberContainerInterface containerInterface) {
        super(pageInterface);
        this.containerInterface = containerInterface;
    }

    /**
     * Returns null when the bundle is null or has no "selected_list" entry; the unchecked cast
     * throws ClassCastException if the key holds some other Serializable type.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<User> getSelectedList(Bundle bundle) {
        return bundle != null ? (ArrayList<User>) bundle.getSerializable("selected_list") : null;
    }

    /**
     * Works like getSelectedList, but for the "disable_list" key.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<User> getDisableList(Bundle bundle) {
        return bundle != null ? (ArrayList<User>) bundle.getSerializable("disable_list") : null;
    }


    /**
     * Opens the colleague picker under request code 203, whose result is handled in
     * onActivityResult.
     */
    public static void startColleagueSelect(BasePageInterface pageInterface, ArrayList<User> selectedList,
                                            ArrayList<User> disableList, ContactSelectParams contactParams) {
        // When disabled users exist, selected then disabled users are sent together as the
        // selection. For example, selected [A, B] and disabled [C] send selected_list [A, B, C]
        // and disable_list [C]. Otherwise selectedList is sent as it is, null included, and addAll
        // removes no duplicates.
        ArrayList<User> allList = null;
        if (disableList != null && !disableList.isEmpty()) {
            allList = new ArrayList<>();
            if (selectedList != null && !selectedList.isEmpty())
                allList.addAll(selectedList);
            allList.addAll(disableList);
        }

        // Both branches send the same extras; only the router and the object that starts the
        // screen differ.
        if (pageInterface instanceof Fragment) {
            FragmentResultRouter.Companion.build((Fragment) pageInterface, "/contacts/activity/AllColleagueSelectActivityV2")
                    .withSerializable("disable_list", disableList)
                    .withSerializable("selected_list", allList != null ? allList : selectedList)
                    .withSerializable("contact_select_params", contactParams)
                    .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .startForResult(203);
        } else {
            ARouter.getInstance().build("/contacts/activity/AllColleagueSelectActivityV2")
                    .withSerializable("disable_list", disableList)
                    .withSerializable("selected_list", allList != null ? allList : selectedList)
                    .withSerializable("contact_select_params", contactParams)
                    .withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .navigation(pageInterface.getBaseActivity(), 203);
        }

    }

    /**
     * Opens the removal screen under request code 205. Unlike the other launchers, selectedList is
     * sent unmerged, disable_list is added only when non-null and empty_text_hint only when the
     * hint is non-empty, so missing values are left out rather than sent as null.
     */
    public static void startRemoveSelectedList(BasePageInterface pageInterface, ArrayList<User> selectedList,
                                               ArrayList<User> disableList, String emptyTextHint) {
        if (pageInterface instanceof Fragment) {
            FragmentResultRouter postcard = FragmentResultRouter.Companion.build((Fragment) pageInterface, "/contacts/activity/RemoveSelectedListActivity")
                    .withSerializable("selected_list", selectedList);
            if (disableList != null) {
                postcard.withSerializable("disable_list", disableList);
            }
            if (!TextUtils.isEmpty(emptyTextHint)) {
                postcard.withString("empty_text_hint", emptyTextHint);
            }
            postcard.withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .startForResult(205);
        } else {
            Postcard postcard = ARouter.getInstance().build("/contacts/activity/RemoveSelectedListActivity")
                    .withSerializable("selected_list", selectedList);
            if (disableList != null) {
                postcard.withSerializable("disable_list", disableList);
            }
            if (!TextUtils.isEmpty(emptyTextHint)) {
                postcard.withString("empty_text_hint", emptyTextHint);
            }
            postcard.withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .navigation(pageInterface.getBaseActivity(), 205);
        }
    }

    /**
     * 显示已选列表
     */
    public static void startSelectedMemberList(BasePageInterface pageInterface,
                                               ArrayList<User> selectedList, ArrayList<User> disableList) {
        // Merges as startColleagueSelect does, adding disabled users after selected ones only when
        // disableList is non-empty. disable_list is still attached when it is an empty list,
        // because that check tests only for null. Request code 204.
        if (pageInterface instanceof Fragment) {
            FragmentResultRouter postcard = FragmentResultRouter.Companion.build((Fragment) pageInterface, "/contacts/activity/SelectedMemberListActivity");
            if (disableList != null && !disableList.isEmpty()) {
                ArrayList<User> selecteds = new ArrayList<>();
                if (selectedList != null && !selectedList.isEmpty())
                    selecteds.addAll(selectedList);
                selecteds.addAll(disableList);
                postcard.withSerializable("selected_list", selecteds);
            } else {
                postcard.withSerializable("selected_list", selectedList);
            }
            if (disableList != null) {
                postcard.withSerializable("disable_list", disableList);
            }
            postcard.withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .startForResult(204);
        } else {
            Postcard postcard = ARouter.getInstance().build("/contacts/activity/SelectedMemberListActivity");
            if (disableList != null && !disableList.isEmpty()) {
                ArrayList<User> selecteds = new ArrayList<>();
                if (selectedList != null && !selectedList.isEmpty())
                    selecteds.addAll(selectedList);
                selecteds.addAll(disableList);
                postcard.withSerializable("selected_list", selecteds);
            } else {
                postcard.withSerializable("selected_list", selectedList);
            }
            if (disableList != null) {
                postcard.withSerializable("disable_list", disableList);
            }
            postcard.withTransition(R.anim.slide_bottom_in, R.anim.anim_activity_no_change)
                    .navigation(pageInterface.getBaseActivity(), 204);
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check comes first, so a null Intent returns false even for one of the three request
        // codes.
        if (data == null) return false;
        // Any other request code, or a result other than RESULT_OK, returns false.
        if ((203 == requestCode
                || 205 == requestCode
                || 204 == requestCode)
                && resultCode == Activity.RESULT_OK) {
            // A matched OK result with no "selected_list" extra still returns true and leaves the
            // container untouched.
            if (data.hasExtra("selected_list")) {
                ArrayList<User> selectedList = (ArrayList<User>) data.getSerializableExtra("selected_list");
                // The flag is true only for 204, the code used by startSelectedMemberList.
                containerInterface.updateSelectedMembers(selectedList, 204 == requestCode);
            }
            return true;
        }
        return false;
    }
}
