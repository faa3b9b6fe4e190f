/*
 * Sets the status of the VodKind a view holds under tag_extra; a view without one is left
 * unchanged.
 */
package com.prinolix.helpers;

import android.view.View;

import com.prinolix.db.datas.VodKind;

public class ViewHolderHelper {
    public static void changeKindStatusForViewTag(View v, int status) {
        VodKind kind = (VodKind) v.getTag(R.id.tag_extra);
        if (kind != null) {
            kind.setStatus(status);
        }
    }
}
