package com.dalrirex.minecrafthouses.login;

/**
 * Reports an IOException as status -999999 with a null registered flag.
 */
class CheckEmailErrorCallback implements Runnable {
    final CheckEmailTask task;

    CheckEmailErrorCallback(CheckEmailTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (UserAccountPresenter.getView(task.presenter) != null)
            UserAccountPresenter.getView(task.presenter).onCheckEmailResult(-999999, null, task.user, task.checkCode);
    }
}
