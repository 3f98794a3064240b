/*
 * Non-default scanner action that takes a job whose key is PICKUP or SIGNPICKUP, so either string
 * selects it. It sorts second with sequence 1 and has Warning priority and a fixed display name.
 */
package com.torravan.common.bluetoothspp.actions;

import com.torravan.common.model.job.actions.PriorityType;

public class AScanPickupAction extends AScannerAction {
    @Override
    public boolean isDefaultAction() {
        return false;
    }

    @Override
    public String getActionName() {
        return "Pickup";
    }

    @Override
    public PriorityType getPriority() {
        return PriorityType.Warning;
    }

    @Override
    public Integer getActionSequence() {
        return 1;
    }

    @Override
    protected boolean actionMatched(String actionKey) {
        return "PICKUP".equals(actionKey) || "SIGNPICKUP".equals(actionKey);

    }


}
