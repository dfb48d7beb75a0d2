package com.cybezo.base.widget.addmember;

import com.cybezo.model.user.User;

import java.util.ArrayList;

/**
 * The page that holds a member selection; EditMemberPresenter hands it what the member pages
 * return.
 */
public interface AddMemberContainerInterface {
    /**
     * @param fromSelectedList true when the selection comes from the selected-member list
     */
    void updateSelectedMembers(ArrayList<User> selectedList, boolean fromSelectedList);
}
