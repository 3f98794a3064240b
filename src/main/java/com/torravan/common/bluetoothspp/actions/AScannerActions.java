/*
 * Builds new instances on every call. The list holds detail, pickup and take-over in that order,
 * matching their sequences 0 to 2, and the default is always a new detail action.
 */
package com.torravan.common.bluetoothspp.actions;

import android.content.Context;

import java.util.ArrayList;

public class AScannerActions {

    public static ArrayList<AScannerAction> getScannerActions(Context context) {
        ArrayList<AScannerAction> scannerActions = new ArrayList<>();

        scannerActions.add(new AScanDetailAction(context));
        scannerActions.add(new AScanPickupAction());
        scannerActions.add(new AScanTakeOverAction());


        return scannerActions;
    }

    public static AScannerAction getDefaultAction(Context context) {
        return new AScanDetailAction(context);
    }
}
