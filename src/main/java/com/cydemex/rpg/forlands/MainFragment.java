/*
 * Shows a test screen whose five buttons each trigger one OctoMob SDK call: login followed by the
 * actions menu, a purchase of a fixed product, a pay call with null arguments for the shop, an
 * analytics event, and a server change. Listeners are wired in onActivityCreated because the
 * buttons are looked up through the host activity's views. None of the calls returns a result
 * here; outcomes reach the callbacks MainActivity registered.
 */
package com.cydemex.rpg.forlands;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.HashMap;

import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.network.request.billing.BillingTransitData;

public class MainFragment extends Fragment {

    private MainViewModel mViewModel;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        Log.i("INFO", "ACTIVITY CREATED");

        // Found through the activity, which works because this fragment's view is already in the
        // activity's hierarchy by now; button2 is shop, button3 event, button4 server, button5
        // pay.
        Button login = getActivity().findViewById(R.id.button);
        Button shop = getActivity().findViewById(R.id.button2);
        Button event = getActivity().findViewById(R.id.button3);
        Button server = getActivity().findViewById(R.id.button4);
        Button pay = getActivity().findViewById(R.id.button5);

        View.OnClickListener oclBtnLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Button pressed LOGIN");
                OctoMobHelper.getInstance().getAuth().auth();
                OctoMobHelper.getInstance().showActionsMenu();
            }


        };

        View.OnClickListener payClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Button pressed PAY");
                // Raw map mixing string and integer values, wrapped in BillingTransitData and sent
                // along with the product id.
                HashMap params = new HashMap<>();
                params.put("extension", "extension");
                params.put("platform", 9004);
                params.put("partner", 2);
                params.put("cp_order_id", 757545);
                BillingTransitData billingTransitData = new BillingTransitData(params);
                OctoMobHelper.getInstance().getPay().pay("com.emagroups.ea2.60",billingTransitData);
            }
        };

        View.OnClickListener shopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Button pressed SHOP");
                // Same pay call as the PAY button, but with no product id and no transit data.
                OctoMobHelper.getInstance().getPay().pay(null,null);
            }
        };

        View.OnClickListener eventClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Button pressed EVENT");
                OctoMobHelper.getInstance().getAnalytic().pubEvent("game.levelUp",9);
            }
        };

        View.OnClickListener serverClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("INFO", "Button pressed SERVER");
                // The server id is passed as a string; the result comes back through
                // MainActivity's onServerChanged or onServerChangeError.
                OctoMobHelper.getInstance().getServer().changeServer("9");
            }
        };

        login.setOnClickListener(oclBtnLogin);
        pay.setOnClickListener(payClickListener);
        event.setOnClickListener(eventClickListener);
        server.setOnClickListener(serverClickListener);
        shop.setOnClickListener(shopClickListener);
    }

}
