package com.cybezo.base.widget.addmember;

import java.io.Serializable;

/**
 * What the colleague picker is asked for; it travels to the picker as the "contact_select_params"
 * extra.
 */
public class ContactSelectParams implements Serializable {
}
