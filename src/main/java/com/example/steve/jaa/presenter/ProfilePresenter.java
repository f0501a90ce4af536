/*
 * Serves ProfileActivity for one profile chosen by id. start watches the shared client's status,
 * returning to login on status 2, and looks up the profile in client.profiles to title the screen.
 * predict and requestCoefficients each send one RPC for that profile and hand the result or an
 * error to the view on the main thread. Each cancels its previous request first, so only the
 * newest answer reaches the view. stop cancels all three subscriptions.
 */
package com.example.steve.jaa.presenter;

import com.example.steve.roulette.AppSettings;
import com.example.steve.roulette.Roulette;
import com.example.steve.jaa.gson.Coeffs;
import com.example.steve.jaa.gson.RpcMessage;
import com.example.steve.jaa.rpc.RpcApi;
import com.example.steve.jaa.view.ProfileActivity;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfilePresenter extends BasePresenter<ProfileActivity> {
    private RpcApi client = RpcApi.getInstance();
    private Subscription connectionSubscription = null;
    private Subscription predictSubscription = null;
    private Subscription coeffSubscription = null;
    /**
     * Set by start from client.profiles when an entry matches the view's id; otherwise it keeps
     * its earlier value, which is null at first.
     */
    public RpcMessage.RpcProfile profile = null;

    public ProfilePresenter() {
    }

    public void predict(int clockwise, int startnumber) {
        int profileId = view.getProfileId();
        // The risk threshold is read anew on every call rather than cached in the presenter.
        AppSettings settings = new AppSettings(view);
        int risk = settings.getRiskThreshold().getValue();

        if (predictSubscription != null) {
            predictSubscription.unsubscribe();
        }

        predictSubscription = client.predict(profileId, clockwise, startnumber, risk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<int[]>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        view.showPredictionError();
                        // Passes an empty array so the view still receives a prediction result on
                        // failure.
                        view.showPredictions(new int[]{});
                    }

                    @Override
                    public void onNext(int[] predictions) {
                        view.showPredictions(predictions);
                    }
                });
    }

    public void requestCoefficients(final int clockwise, final int startnumber, final int newsession, final int scatterreference, final int winningnumber, final int timer1, final int timer2, final int diamond) {
        int profileId = view.getProfileId();

        if (coeffSubscription != null) {
            coeffSubscription.unsubscribe();
        }

        // The eight values go to client.save in the order they arrive. A Coeffs reply is shown
        // with success true; a failure is shown as false with no coefficients.
        coeffSubscription = client.save(profileId, clockwise, startnumber, newsession, scatterreference, winningnumber, timer1, timer2, diamond)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Coeffs>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        view.showSendError();
                        view.showCoefficients(false, null);
                    }

                    @Override
                    public void onNext(Coeffs coeffs) {
                        view.showDataSent();
                        view.showCoefficients(true, coeffs);
                    }
                });
    }

    /**
     * Falls back to the EU wheel while no profile has been found, for example before start or when
     * the id matched nothing.
     */
    public Roulette.WheelType getRegion() {
        if (profile == null) {
            return Roulette.WheelType.EU;
        } else {
            return profile.type;
        }
    }

    public void start() {
        connectionSubscription = client.getStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer status) {
                // 2: disconnected
                if (status.intValue() == 2) {
                    view.showDisconnected();
                    view.openLogin();
                }
            }
        });

        int profileId = view.getProfileId();

        // The loop variable shadows the field, so only this.profile is assigned; after the loop,
        // profile refers to the field again.
        for (RpcMessage.RpcProfile profile : client.profiles) {
            if (profile.id == profileId) {
                this.profile = profile;
                break;
            }
        }

        if (profile != null) {
            view.setTitle(profile.name + "(" + RpcMessage.RpcProfile.typeToString(profile.type) + ")");
        }
    }

    public void stop() {
        if (coeffSubscription != null) {
            coeffSubscription.unsubscribe();
        }
        
        if (predictSubscription != null) {
            predictSubscription.unsubscribe();
        }

        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
        }
    }
}
