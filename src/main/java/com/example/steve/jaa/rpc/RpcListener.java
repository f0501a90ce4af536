/*
 * Supplies empty callbacks so a subscriber overrides only the ones it needs. RpcConnection calls
 * the matching method on every registered listener for each reply or connection event.
 */
package com.example.steve.jaa.rpc;

import com.example.steve.jaa.gson.Coeffs;
import com.example.steve.jaa.gson.RpcMessage;

public class RpcListener {

    public void onConnectionLost() {

    }

    public void onConnectionChanged(boolean status) {

    }

    public void onCreated(boolean status, int id) {

    }

    public void onSaved(boolean status, Coeffs coeffs) {

    }

    public void onPredicted(boolean status, int[] sectors) {

    }

    public void onLoggedIn(boolean status, RpcMessage.RpcProfile[] profiles) {

    }

    public void onSelected(boolean status) {

    }

    public void onDeleted(boolean status) {

    }
}
