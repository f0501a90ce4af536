/*
 * Drives LoginActivity through a two-step login on the shared RpcApi client. attemptLogin stores
 * the credentials and only opens the connection. The status subscription made in start reacts to
 * status 0 by sending the login request, so start must run before attemptLogin. A successful login
 * refills client.profiles and sets client.token for later screens, and stop cancels both
 * subscriptions.
 */
package com.example.steve.jaa.presenter;

import com.example.steve.jaa.gson.RpcMessage;
import com.example.steve.jaa.rpc.RpcApi;
import com.example.steve.jaa.view.LoginActivity;

import java.util.Arrays;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<LoginActivity> {
    private RpcApi client = RpcApi.getInstance();
    private Subscription connectionSubscription = null;
    private Subscription profilesSubscription = null;
    /**
     * Kept from attemptLogin until the connected status arrives, because loadProfiles reads them
     * later from the status callback.
     */
    private String email = "";
    private String password = "";

    public LoginPresenter() {
    }

    private void loadProfiles() {
        // Cancelling an earlier request means only the latest login response reaches the view.
        if (profilesSubscription != null) {
            profilesSubscription.unsubscribe();
        }

        // Copied at request time, so the token recorded on success is the email actually sent,
        // even if attemptLogin runs again in the meantime.
        final String login = email;
        profilesSubscription = client.login(login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RpcMessage.RpcProfile[]>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        view.showInvalidLogin();
                        view.showProgress(false);
                    }

                    @Override
                    public void onNext(RpcMessage.RpcProfile[] profiles) {
                        // Replaces rather than appends, so repeated logins do not pile up profiles
                        // from earlier sessions.
                        client.profiles.clear();
                        client.profiles.addAll(Arrays.asList(profiles));
                        client.token = login;
                        view.openProfiles();
                    }
                });
    }

    public void attemptLogin(String server, int port, String email, String password) {
        view.showProgress(true);
        this.email = email;
        this.password = password;
        client.connect(server, port);
    }

    public void start() {
        connectionSubscription = client.getStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer status) {
                // 1: connection failed, 2: disconnected, 0: connected
                if (status.intValue() == 1) {
                    view.showProgress(false);
                    view.showConnectError();
                } else if (status.intValue() == 2) {
                    view.showProgress(false);
                    view.showDisconnected();
                } else if (status.intValue() == 0) {
                    loadProfiles();
                }
            }
        });
        // Each start drops the current connection and shows the form again, so returning to this
        // screen requires a new login.
        client.disconnect();
        view.showProgress(false);
    }

    public void stop() {
        if (profilesSubscription != null) {
            profilesSubscription.unsubscribe();
        }
        
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
        }
    }
}
