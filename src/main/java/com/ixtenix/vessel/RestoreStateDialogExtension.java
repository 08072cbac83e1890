/*
 * Hooks that RestoreStateDialog calls to add extra fields and to allow or block its new-game
 * confirmation switches.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONObject;

public interface RestoreStateDialogExtension {
    void initialiseExtensionFields(JSONObject restoreJsonObject, Context context, Dialog dialog);

    boolean showNewGameConfirmOption(Dialog dialog);

    boolean closeNewGameConfirmOption(Dialog dialog);
}
