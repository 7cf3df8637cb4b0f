/*
 * Runs the email-registration check by calling the presenter's postCheckEmail on whatever thread
 * executes it, then posts the outcome through the presenter's mainThread. A normal reply goes out
 * as a CheckEmailSuccessCallback carrying the result map, and an ApiException goes out as a
 * CheckEmailErrorCallback. Both callbacks read this task's fields.
 */
package com.dalrirex.minecrafthouses.login;

import app.download.HousesApiClient;

import java.util.Map;

import models.User;

class CheckEmailTask implements Runnable {
    final UserAccountPresenter presenter;
    final User user;
    final int checkCode;

    CheckEmailTask(UserAccountPresenter presenter, User user, int state) {
        this.presenter = presenter;
        this.user = user;
        this.checkCode = state;
    }

    @Override
    public void run() {
        try {
            final Map result = UserAccountPresenter.callCheckEmail(presenter, user, checkCode);

            UserAccountPresenter.getMainThread(presenter).post(new CheckEmailSuccessCallback(this, result));

        } catch (HousesApiClient.ApiException e) {
            e.printStackTrace();

            UserAccountPresenter.getMainThread(presenter).post(new CheckEmailErrorCallback(this));
        }
    }
}
