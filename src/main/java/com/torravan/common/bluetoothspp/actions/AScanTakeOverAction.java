/*
 * Non-default scanner action matched only by the exact key TAKEOVER. It sorts third with sequence
 * 2 and has Success priority and a fixed, unlocalized display name.
 */
package com.torravan.common.bluetoothspp.actions;

import com.torravan.common.model.job.actions.PriorityType;

public class AScanTakeOverAction extends AScannerAction{
    @Override
    public String getActionName() {
        return "Take-Over";
    }

    @Override
    public Integer getActionSequence() {
        return 2;
    }

    @Override
    public PriorityType getPriority() {
        return PriorityType.Success;
    }

    @Override
    public boolean isDefaultAction() {
        return false;
    }

    @Override
    protected boolean actionMatched(String actionKey) {
       return "TAKEOVER".equals( actionKey);
    }
}
