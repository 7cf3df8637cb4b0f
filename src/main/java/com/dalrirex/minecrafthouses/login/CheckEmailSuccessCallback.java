package com.dalrirex.minecrafthouses.login;

import java.util.Map;

/**
 * postCheckEmail always sets Data, so the registered flag passed on here is never null.
 */
class CheckEmailSuccessCallback implements Runnable {
    final CheckEmailTask task;
    final Map result;

    CheckEmailSuccessCallback(CheckEmailTask task, Map result) {
        this.task  = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (UserAccountPresenter.getView(task.presenter) != null)
            UserAccountPresenter.getView(task.presenter).onCheckEmailResult((Integer) result.get("Status"), (Boolean) result.get("Data"), task.user, task.checkCode);
    }
}
