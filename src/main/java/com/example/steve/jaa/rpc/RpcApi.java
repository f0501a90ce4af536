/*
 * Exposes the RPC calls of one shared connection as RxJava 1 Observables, plus a stream of
 * connection statuses. Each request method returns a cold Observable. On every subscribe it
 * registers a one-shot RpcListener, ties that listener's removal to the subscription, and only
 * then sends the request, so a quick reply cannot arrive before anyone listens. The listener turns
 * the callback's status into onNext followed by onCompleted, or into onError. Replies are matched
 * only by the method's fixed id, so two overlapping subscriptions to the same call both react to
 * the first reply of that kind.
 */
package com.example.steve.jaa.rpc;

import com.example.steve.roulette.Roulette;
import com.example.steve.jaa.gson.Coeffs;
import com.example.steve.jaa.gson.RpcMessage;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.Subscriptions;

public class RpcApi {

    private RpcConnection connection = new RpcConnection();
    /**
     * Serialized so that status events raised on the socket's threads reach subscribers one at a
     * time. As a PublishSubject it holds no current value, so a subscriber sees only statuses
     * emitted after it subscribes.
     */
    private Subject<Integer, Integer> statusSubject = RpcApi.createSubject();

    // status: 0 - connected, 1 - connection failed, 2 - connection lost
    RpcListener listener = new RpcListener() {
        // Attached once in getInstance, this is the only listener here that is not tied to a
        // subscription.
        @Override
        public void onConnectionLost() {
            statusSubject.onNext(2);
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            statusSubject.onNext(connected ? 0 : 1);
        }
    };

    private static RpcApi instance;

    /**
     * Wraps a PublishSubject in a SerializedSubject, which orders concurrent onNext calls so the
     * subject's contract is kept.
     */
    private static <T> Subject<T, T> createSubject() {
        return new SerializedSubject<>(PublishSubject.<T>create());
    }

    private RpcApi() {
    }

    /**
     * Creates the instance on the first call and attaches the status listener at the same time, so
     * the status stream follows the connection from before any connect call.
     */
    public static RpcApi getInstance() {
        if (instance == null) {
            instance = new RpcApi();
            instance.connection.addListener(instance.listener);
        }

        return instance;
    }

    public String token = "";

    public ArrayList<RpcMessage.RpcProfile> profiles = new ArrayList<>();

    /**
     * Emits a single null value when the server confirms the selection, since the Observable is
     * typed Void. A reply carrying an error becomes onError.
     */
    public Observable<Void> selectProfile(final int id) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {

                // Overrides only onSelected. The other callbacks keep their empty defaults, so
                // replies to other methods pass this listener by.
                RpcListener listener = new RpcListener() {
                    @Override
                    public void onSelected(boolean status) {

                        if (status) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new Throwable("select error"));
                        }
                    }
                };

                connection.addListener(listener);

                // Removal runs when the subscription ends, which RxJava's subscribe triggers after
                // onCompleted or onError, and also on an explicit unsubscribe. Without it, every
                // past call would keep reacting to later replies.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        connection.removeListener(listener);
                    }
                }));

                // Sent after the listener is in place. If no socket exists, the request is dropped
                // and the Observable never emits.
                connection.selectProfile(id);
            }
        });
    }


    public Observable<int[]> predict(final int id, final int clockwise, final int startnumber, final int riskThresholdMultiplied) {

        return Observable.create(new Observable.OnSubscribe<int[]>() {
            @Override
            public void call(final Subscriber<? super int[]> subscriber) {

                RpcListener listener = new RpcListener() {
                    @Override
                    public void onPredicted(boolean status, int sectors[]) {

                        if (status) {
                            // Forwards the integer array parsed from the reply's result unchanged.
                            subscriber.onNext(sectors);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new Throwable("predict error"));
                        }
                    }
                };

                connection.addListener(listener);

                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        connection.removeListener(listener);
                    }
                }));

                connection.predict(id, clockwise, startnumber, riskThresholdMultiplied);
            }
        });
    }


    public Observable<Coeffs> save(
            final int id,
            final int clockwise,
            final int startnumber,
            final int newsession,
            final int scatterreference,
            final int winningnumber,
            final int timer1,
            final int timer2,
            final int diamond
    ) {

        return Observable.create(new Observable.OnSubscribe<Coeffs>() {
            @Override
            public void call(final Subscriber<? super Coeffs> subscriber) {

                RpcListener listener = new RpcListener() {
                    @Override
                    public void onSaved(boolean status, Coeffs result) {

                        if (status) {
                            // The Coeffs object comes straight from the reply; its direction
                            // fields are null if the result lacks them.
                            subscriber.onNext(result);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new Throwable("save error"));
                        }
                    }
                };

                connection.addListener(listener);

                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        connection.removeListener(listener);
                    }
                }));

                connection.save(
                        id,
                        clockwise,
                        startnumber,
                        newsession,
                        scatterreference,
                        winningnumber,
                        timer1,
                        timer2,
                        diamond
                );
            }
        });
    }


    public Observable<Integer> create(final String name, final Roulette.WheelType type) {

        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {

                RpcListener listener = new RpcListener() {
                    @Override
                    public void onCreated(boolean status, int id) {

                        if (status) {
                            // Emits the integer that the server returned as the reply's result.
                            subscriber.onNext(id);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new Throwable("create error"));
                        }
                    }
                };

                connection.addListener(listener);

                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        connection.removeListener(listener);
                    }
                }));

                connection.create(name, type);
            }
        });
    }


    /**
     * As with the other calls, the credentials are sent only on subscribe, and sent again on each
     * further subscription.
     */
    public Observable<RpcMessage.RpcProfile[]> login(final String login, final String password) {

        return Observable.create(new Observable.OnSubscribe<RpcMessage.RpcProfile[]>() {
            @Override
            public void call(final Subscriber<? super RpcMessage.RpcProfile[]> subscriber) {

                RpcListener listener = new RpcListener() {
                    @Override
                    public void onLoggedIn(boolean status, RpcMessage.RpcProfile[] profiles) {

                        if (status) {
                            subscriber.onNext(profiles);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new Throwable("login error"));
                        }
                    }
                };

                connection.addListener(listener);

                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        connection.removeListener(listener);
                    }
                }));

                connection.login(login, password);
            }
        });
    }

    /**
     * For an open socket, the library's disconnect callback then emits status 2 on the status
     * stream.
     */
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * Replaces any current socket; the outcome arrives later on the status stream as 0 or 1.
     */
    public void connect(String hostname, int port) {
        connection.connect(hostname, port);
    }

    public Observable<Integer> getStatus() {
        return statusSubject;
    }
}
