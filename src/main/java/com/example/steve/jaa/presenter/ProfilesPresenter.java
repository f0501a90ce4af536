/*
 * Manages the profile list screen over the shared client's profiles. start renders client.profiles
 * and the current wheel type, and sends the user back to login on status 2. toggleRegion flips the
 * type used for new profiles, and addProfile creates a profile on the server and appends it
 * locally. selectProfile asks the server to select a profile and then opens it. List positions in
 * the view match indices in client.profiles because showProfiles keeps their order.
 */
package com.example.steve.jaa.presenter;

import com.example.steve.roulette.Roulette;
import com.example.steve.jaa.gson.RpcMessage;
import com.example.steve.jaa.rpc.RpcApi;
import com.example.steve.jaa.view.ProfilesActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfilesPresenter extends BasePresenter<ProfilesActivity> {
    private RpcApi client = RpcApi.getInstance();
    /**
     * Wheel type given to the next created profile; it starts at Roulette.DEFAULT_WHEEL and
     * changes only through toggleRegion.
     */
    private Roulette.WheelType region = Roulette.DEFAULT_WHEEL;
    private Subscription loadSubscription = null;
    private Subscription addSubscription = null;
    private Subscription selectSubscription = null;

    public ProfilesPresenter() {
    }

    public void selectProfile(int index) {
        // Out-of-range positions are ignored without a message. The id is read before the request,
        // so the callback opens the profile that was tapped.
        if (index >= 0 && index < client.profiles.size()) {
            final int profileId = client.profiles.get(index).id;

            // Cancelling the earlier selection means a slower earlier reply cannot open a second
            // profile screen.
            if (selectSubscription != null) {
                selectSubscription.unsubscribe();
            }

            selectSubscription = client.selectProfile(profileId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            view.showInvalidProfile();
                        }

                        @Override
                        public void onNext(Void v) {
                            view.openProfile(profileId);
                        }
                    });
        }
    }

    public void showRegion(final Roulette.WheelType region) {
        // Any type other than EU is labelled "am".
        String name = region == Roulette.WheelType.EU ? "eu" : "am";
        view.setTypeLabel(name);
    }

    public void addProfile(final String name) {
        if (addSubscription != null) {
            addSubscription.unsubscribe();
        }

        addSubscription = client.create(name, region)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        view.showInvalidProfile();
                    }

                    @Override
                    public void onNext(Integer id) {
                        // The returned id, the entered name and the current region form a local
                        // profile, which is appended to client.profiles before the whole list is
                        // redrawn.
                        RpcMessage.RpcProfile profile = new RpcMessage.RpcProfile(id, name, region);
                        client.profiles.add(profile);
                        showProfiles(client.profiles);
                    }
                });
    }

    public void showProfiles(List<RpcMessage.RpcProfile> profiles) {
        // If typeToString returns "EU", a profile named "A" is listed as "A(EU)".
        List<String> labels = new ArrayList<>(profiles.size());

        for (RpcMessage.RpcProfile profile : profiles) {
            labels.add(profile.name + "(" + RpcMessage.RpcProfile.typeToString(profile.type) + ")");
        }

        view.showProfiles(labels);
    }

    public void toggleRegion() {
        // The button label is refreshed right away from the new value.
        region = region.opposite();
        showRegion(region);
    }

    public void start() {
        loadSubscription = client.getStatus()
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
        // The label and list are redrawn on every start, which also picks up profiles loaded by
        // the login screen.
        showRegion(region);
        showProfiles(client.profiles);
    }

    public void stop() {
        if (selectSubscription != null) {
            selectSubscription.unsubscribe();
        }
        
        if (addSubscription != null) {
            addSubscription.unsubscribe();
        }
        
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }
}
