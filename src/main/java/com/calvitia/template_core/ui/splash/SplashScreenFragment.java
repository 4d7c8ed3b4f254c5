package com.calvitia.template_core.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.template_core.R;
import com.calvitia.template_core.ui.MallmAppViewModel;
import com.calvitia.template_core.ui.base.BaseFragment;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.map.UserPositionInitResult;

/**
 * Start destination. It first reports no new version, which makes the activity start the SDK, shows
 * the start-up progress messages, and calls back {@link SplashScreenFragmentListener#onAppOpen()}
 * once the start-up has a result, so the activity opens the home that matches it. When the SDK
 * refuses to start because this version is too old, it reports a forced update instead.
 */
public class SplashScreenFragment extends BaseFragment {

    public interface SplashScreenFragmentListener {
        /**
         * The app may open: the start-up has finished, successfully or not.
         */
        void onAppOpen();

        /**
         * Whether a newer version exists; true when it must be installed before going on.
         */
        void onHasNewVersion(boolean hasForceUpdate);
    }

    private SplashScreenFragmentListener listener;
    private boolean appOpened;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (SplashScreenFragmentListener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_screen_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activityHandler != null) {
            activityHandler.hideToolbar();
            activityHandler.hideBottombar();
        }

        MallmAppViewModel viewModel = new ViewModelProvider(requireActivity(), MallmAppViewModel.createProvider(
                requireActivity().getApplication(),
                ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi())).get(MallmAppViewModel.class);

        TextView message = view.findViewById(R.id.tv_splash_message);
        viewModel.getStartupProgressMessageLiveData().observe(getViewLifecycleOwner(), message::setText);
        // Success, error or SDK failure: the app opens once, on the first result, unless it must
        // be updated first.
        viewModel.getUserPositionInitResult().observe(getViewLifecycleOwner(), result -> {
            if (result != null && !appOpened && listener != null) {
                appOpened = true;
                if (result.getResultType() == UserPositionInitResult.ResultType.FORCE_UPDATE) {
                    listener.onHasNewVersion(true);
                } else {
                    listener.onAppOpen();
                }
            }
        });

        listener.onHasNewVersion(false);
    }
}
